/*
 * Holds one lesson record with class, course, faculty, major, teacher, term and timing values plus
 * a list of Student entries; every property has a default, so a no-argument instance can be built
 * and filled later.
 */
package com.norroza.online.edu.api.bean.response.random

/**
 * Equality and hashing cover all 24 properties, including studentList element by element, and
 * every property is var, so changing one changes the hash.
 */
data class LessonInteractiveRecord(
    var className: String = "",
    var classesId: Int = 0,
    var courseName: String = "",
    var courseOfflineId: Int = 0,
    var courseSource: Int = 0,
    var dayWeek: Int = 0,
    var endTime: Long = 0,
    var facultyId: Int = 0,
    var facultyName: String = "",
    var id: Int = 0,
    var interactionTimes: Int = 0,
    var majorId: Int = 0,
    var majorName: String = "",
    var startTime: Long = 0,
    var studentList: List<Student> = listOf(),
    var teacherName: String = "",
    var teacherPhone: String = "",
    var termId: Int = 0,
    var timeDay: Int = 0,
    var times: String = "",
    var universityId: Int = 0,
    var universityName: String = "",
    var userId: Int = 0,
    var weekNumber: Int = 0
)
