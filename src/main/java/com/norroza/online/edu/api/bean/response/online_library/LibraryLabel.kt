/*
 * Holds a mutable category node; childrenList nests further nodes, forming a tree.
 */
package com.norroza.online.edu.api.bean.response.online_library

class LibraryLabel {
    var id = 0L
    var isSelected = false
    var level = 0
    var parentId = 0L
    var status = 0
    var categoryDesc = ""
    var categoryName = ""
    var childrenList = ArrayList<LibraryLabel>()
}
