package com.norroza.online.edu.api.bean.response.source_disk

/**
 * 共享对象
 */
data class SharedPerson(
    var createTime: String = "",
    var createUser: Int = 0,
    var id: Int = 0,
    var sharePermission: Int = 0, // 权限
    var stationShareFileId: Int = 0, // 共享文件 id
    var status: Int = 0,
    var updateTime: String = "",
    var updateUser: Int = 0,
    var userId: Int = 0,
    var userName: String = ""
)
