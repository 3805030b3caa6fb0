/*
 * One course section and its subjects; only isFree can be reassigned.
 */
package com.norroza.online.edu.api.bean.response

data class LessonSource(
    val courseId: Int,
    var isFree: Int,
    val sectionId: Int,
    val sectionName: String,
    val sectionSeq: Int,
    val status: Int,
    val subjectList: ArrayList<LessonSubject>
)
