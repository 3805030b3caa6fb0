/*
 * Groups a list of BookExtendResource entries under one integer type, with a mutable selection
 * flag.
 */
package com.norroza.online.edu.api.bean.response.source_disk

data class ExtendSource(
    var bookExtendResourceList: List<BookExtendResource> = listOf(),
    var type: Int = 0,
    var isSelected: Boolean = false
)
