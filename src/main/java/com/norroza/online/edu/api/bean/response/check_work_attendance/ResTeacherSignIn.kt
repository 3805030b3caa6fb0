/*
 * Holds one flat record of class, course, room, time and status values, plus nested FirstDto and
 * LastDto objects, with every property mutable and defaulted.
 */
package com.norroza.online.edu.api.bean.response.check_work_attendance

/**
 * Since every parameter has a default, the JVM class also gets a no-argument constructor, and the
 * generated equals, hashCode and copy cover all properties, nested ones included.
 */
data class ResTeacherSignIn(
    var classesId: Int = 0,
    var classesName: String = "",
    var courseOfflineId: Long = 0L,
    var courseOfflineName: String = "",
    var createTime: String = "",
    var createUser: Int = 0,
    var dayWeek: Int = 0,
    var endTime: Long = 0,
    var firstDto: FirstDto = FirstDto(),
    var id: Long = 0L,
    var lastDto: LastDto = LastDto(),
    var room: String = "",
    var signStatus: Int = 0,
    var startTime: Long = 0L,
    var status: Int = 0,
    var termId: Int = 0,
    var timeDay: Int = 0,
    var times: Int = 0,
    var timeStr: String = "",
    var timesArr: List<Int> = listOf(),
    var universityId: Long = 0L,
    var updateTime: String = "",
    var updateUser: Long = 0L,
    var userId: Long = 0L,
    var weekNumber: Int = 0
)
