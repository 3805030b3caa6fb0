/*
 * Holds one offline lesson record (class, course, teacher, faculty, major, room, timing and
 * appraise counts) plus a mutable list of Stu entries.
 */
package com.norroza.online.edu.api.bean.response.evaluation_teach

/**
 * Every parameter has a default, so StuLessons() with no arguments gives zero numbers, empty
 * strings and a new empty ArrayList for each instance.
 */
data class StuLessons(
    var appraiseCount: Int = 0,
    var appraiseTrueCount: Int = 0,
    var classesEndTime: Long = 0,
    var classesId: Int = 0,
    var classesName: String = "",
    var classesStartTime: Long = 0,
    var courseOfflineId: Int = 0,
    var courseOfflineName: String = "",
    var courseOfflineTeacher: String = "",
    var createTime: Long = 0,
    var updateTime: Long = 0,
    var dayWeek: Int = 0,
    var dtoList: ArrayList<Stu> = ArrayList(),
    var facultyId: Int = 0,
    var facultyName: String = "",
    var id: Long = 0L,
    var majorId: Int = 0,
    var majorName: String = "",
    var phone: String = "",
    var room: String = "",
    var status: Int = 0,
    var termId: Int = 0,
    var timeDay: Int = 0,
    var times: String = "",
    var timesName: String = "",
    var universityId: Int = 0,
    var userId: Int = 0,
    var weekNumber: Int = 0
)
