/*
 * Models a tree node; subList nests further SourceTree nodes to any depth.
 */
package com.norroza.online.edu.api.bean.response.source_disk

import java.util.ArrayList

/**
 * All fields have defaults; only chapterResourceList is nullable.
 */
data class SourceTree(
    var bookVersionId: Int = 0,
    var id: Int = 0,
    var level: Int = 0,
    var name: String = "",
    var parentId: Int = 0,
    var sequence: Int = 0,
    var isSelect: Boolean = false,
    var isOpen: Boolean = false,
    var subList: ArrayList<SourceTree> = arrayListOf(),
    var chapterResourceList: ArrayList<PointSource>? = arrayListOf()
)
