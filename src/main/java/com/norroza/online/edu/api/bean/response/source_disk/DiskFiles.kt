/*
 * Holds one entry of the material disk directory tree, with children nested in childNode, so the
 * result list of DiskFileTree can form a recursive tree.
 */
package com.norroza.online.edu.api.bean.response.source_disk

/**
 * Every field has a default, so an entry with no children holds an empty childNode list, never
 * null.
 */
data class DiskFiles(
    var bindStatus: Int = 0,
    var childNode: List<DiskFiles> = emptyList(),
    var fileInfoId: Int = 0,
    var fileLength: Int = 0,
    var fileName: String = "",
    var fileSuffix: String = "",
    var fileType: Int = 0,
    var fileUrl: String = "",
    var id: Int = 0,
    var parentId: Int = 0,
    var rootFolderId: Int = 0,
    var sharePermission: Int = 0,
    var sharedStatus: Int = 0,
    var updateTime: Long = 0L,
    var isSelected: Boolean = false
)
