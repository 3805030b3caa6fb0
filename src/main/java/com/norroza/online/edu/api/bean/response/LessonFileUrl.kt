/*
 * One file entry of a LessonSubject; only isFree can be reassigned after construction.
 */
package com.norroza.online.edu.api.bean.response

data class LessonFileUrl(
    val dataName: String,
    val dataUrl: String,
    val id: Int,
    val status: Int,
    val type: Any,
    var isFree: Int
)
