/*
 * Mutable response bean whose properties all have defaults, so it can be created with no
 * arguments.
 */
package com.norroza.online.edu.api.bean.response.source_disk

data class PrivateUpSource(
    var downloads: Int = 0,
    var educationalLevelStr: String = "",
    var frontCover: String = "",
    var great: Int = 0,
    var id: Int = 0,
    var name: String = "",
    var shelfTime: Long = 0,
    var subjectCategoryStr: String = ""
)
