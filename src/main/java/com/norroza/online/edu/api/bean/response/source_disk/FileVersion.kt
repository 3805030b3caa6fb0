/*
 * Describes one version of a stored file: its creator, size, URL, version number, and current,
 * expired and selected flags. Every field has a default.
 */
package com.norroza.online.edu.api.bean.response.source_disk

data class FileVersion(
    var createTime: Long = 0,
    var createType: Int = 0,
    var createUser: Int = 0,
    var createUserName: String = "",
    var fileInfoId: Int = 0,
    var fileLength: Int = 0,
    var fileUrl: String = "",
    var hisVersion: Int = 0,
    var id: Int = 0,
    var isCurrent: Boolean = false,
    var isExpired: Boolean = false,
    var isSelected: Boolean = false
)
