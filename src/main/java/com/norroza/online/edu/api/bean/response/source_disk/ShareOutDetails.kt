package com.norroza.online.edu.api.bean.response.source_disk

/**
 * 外发 详情模型
 */
data class ShareOutDetails(
    var createTime: String = "",
    var createUser: Int = 0,
    var fileDirectoryId: Int = 0,
    var fileType: Int = 0,
    var id: Int = 0,
    var sharePermission: Int = 0,
    var sharePwd: String = "",
    var shareState: Int = 0,
    var shareUrl: String = "",
    var shareUserType: String = "",
    var status: Int = 0,
    var updateTime: String = "",
    var updateUser: Int = 0
)
