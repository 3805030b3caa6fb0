/*
 * Immutable response record holding class, course, teacher contact, room, start and end timestamps
 * and several numeric codes.
 */
package com.norroza.online.edu.api.bean.response.check_work_attendance

/**
 * Every property is a non-null val, so each must be supplied at construction. text and times are
 * typed Any and need casting. Equality and copy cover all fields.
 */
data class TeacherRemedyList(
    /* 班级名称 */
    val className: String,
    /* 课程名 */
    val courseName: String,
    /* 创建时间 */
    val createTime: Long,
    val dayWeek: Int,
    /* 结束时间 */
    val endTime: Long,
    val facultyId: Int,
    val facutlyName: String,
    val id: Long,
    val majorId: Long,
    val majorName: String,
    /* 教师名字 */
    val name: String,
    /* 教师电话 */
    val phone: String,
    /* 教师头像 */
    val photoUrl: String,
    /* 地点 */
    val room: String,
    /* 开始时间 */
    val startTime: Long,
    val state: Int,
    val text: Any,
    val timeDay: Int,
    /* 时间描述 */
    val timeStr: String,
    val times: Any,
    val timesArr: List<Int>,
    val type: Int,
    /* 大学 */
    val universityId: Long,
    /* 教师ID */
    val userId: Long,
    val weekNumber: Int
)
