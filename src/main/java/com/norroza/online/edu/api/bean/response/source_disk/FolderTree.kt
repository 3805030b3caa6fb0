/*
 * Holds one node of a folder and file tree as a mutable data class; every field has a default, so
 * a node can be built empty.
 */
package com.norroza.online.edu.api.bean.response.source_disk

data class FolderTree(var bindStatus: Int = 0,
                      var childNode: ArrayList<FolderTree> = ArrayList(),
                      var fileInfoId: Int = 0,
                      var fileLength: Int = 0,
                      var fileName: String = "",
                      var fileSuffix: String = "",
                      var fileType: Int = 0,
                      var fileUrl: String = "",
                      var id: Int = 0,
                      var parentId: Int = 0,
                      var sharePermission: Int = 0,
                      var sharedStatus: Int = 0,
                      var updateTime: String = "")
