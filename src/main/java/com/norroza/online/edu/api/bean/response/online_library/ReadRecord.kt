/*
 * Holds one reading record for a book, with readStatus and isSelected the only mutable fields;
 * isSelected defaults to false, so callers may omit it.
 */
package com.norroza.online.edu.api.bean.response.online_library

/**
 * As a data class, equals and hashCode include isSelected, so toggling the selection changes
 * equality between otherwise identical records.
 */
data class ReadRecord(
    val author: String,
    val bookId: Long,
    val bookPages: Int,
    val bookStatus: Int,
    var readStatus: Int,
    val createTime: Long,
    val id: Long,
    val isbn: String,
    val issueDate: String,
    val overTime: Any,
    val picUrl: String?,
    val press: String,
    val readPages: Int,
    val readProgress: String,
    val readTime: Long,
    val reallyTime: Long,
    val startTime: Long,
    val status: Int,
    val title: String,
    val totalTime: Int,
    val universityId: Int,
    val userId: Int,
    val isDel: Int,
    var isSelected:Boolean=false,
)
