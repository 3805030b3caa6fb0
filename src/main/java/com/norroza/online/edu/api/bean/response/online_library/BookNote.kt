/*
 * Holds one note on a book as fixed values, with two flags that can be changed in place without
 * copying.
 */
package com.norroza.online.edu.api.bean.response.online_library

data class BookNote(
    val author: String,
    val bookId: Long,
    val content: String,
    val createTime: Long,
    val id: Long,
    val pages: Int,
    val title: String,
    val universityId: Int,
    val userId: Int,
    val userType: Int,
    var isSelected : Boolean = false,
    var hasMore : Boolean? = null //是否有点击更多功能
)
