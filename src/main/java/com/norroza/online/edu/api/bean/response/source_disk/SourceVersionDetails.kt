/*
 * Holds a book's details such as author, publisher and both ISBN forms, with a list of BookVersion
 * entries.
 */
package com.norroza.online.edu.api.bean.response.source_disk

import java.util.ArrayList

/**
 * All fields default to empty, false or zero, so no arguments are needed.
 */
data class SourceVersionDetails(
    var author: String = "",
    var bookVersionList: ArrayList<BookVersion> = arrayListOf(),
    var collect: Boolean = false,
    var downloads: Int = 0,
    var frontCover: String = "",
    var great: Int = 0,
    var id: Int = 0,
    var bookVersionId: Int = 0,
    var name: String = "",
    var publisher: String = "",
    var uploadUserName: String = "",
    var isbn10:String="",
    var isbn13:String="",
    var updateDate:Long =0L
)
