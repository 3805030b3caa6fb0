/*
 * Describes one file attached to a question and tied to it by questionId; optionKey is the only
 * field that may be null.
 */
package com.norroza.online.edu.view.activity.online_ques_bank.model

data class PaperFile(
    val dataType: Int,
    val fileLength: Long,
    val fileMd5: String,
    val fileName: String,
    val fileSuffix: String,
    val fileType: Int,
    val fileUrl: String,
    val id: Int,
    val optionKey: String?,
    val questionId: Long,
    val source: Int,
    val videoId: String
)
