/*
 * A section's subject with its files and unit tests; isPublic and isFree can be reassigned.
 */
package com.norroza.online.edu.api.bean.response

data class LessonSubject(
    val fileUrls: ArrayList<LessonFileUrl>,
    val id: Int,
    val status: Int,
    val subjectName: String,
    val subjectSeq: Int,
    var isPublic:Int,
    var isFree: Int,
    val unitTesting: List<UnitTesting>
)
