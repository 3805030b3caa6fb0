/*
 * Mutable data class with zero or empty defaults; create and update times are held as strings.
 */
package com.norroza.online.edu.api.bean.response.source_disk

data class ShareInDetails(
    var createTime: String = "",
    var createUser: Int = 0,
    var fileDirectoryId: Int = 0,
    var fileType: Int = 0,
    var id: Int = 0,
    var shareState: Int = 0,
    var status: Int = 0,
    var updateTime: String = "",
    var updateUser: Int = 0
)
