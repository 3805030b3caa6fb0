/*
 * Summarizes notes per book; only picUrl may be null.
 */
package com.norroza.online.edu.api.bean.response.online_library

data class BookNotes(
    val author: String,
    val bookId: Long,
    val bookStatus: Int,
    val noteCount: Int,
    val picUrl: String?,
    val title: String
)
