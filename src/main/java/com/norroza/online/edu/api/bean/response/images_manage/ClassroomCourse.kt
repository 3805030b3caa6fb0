/*
 * Response bean for one timetabled course of a class, with week, weekday, section, teacher and
 * start and end times.
 */
package com.norroza.online.edu.api.bean.response.images_manage

/**
 * 班级的课程
 */
data class ClassroomCourse(
    val changeTime: Int,
    val classTimetableId: Long,
    val classesId: Int,
    val classesName: String,
    val courseEndTime: String,
    val courseId: Long,
    val courseName: String,
    val courseStartTime: String,
    val dayWeek: Int,
    val sectionName: String,
    val teacherId: Long,
    val teacherName: String,
    val timeDay: Int,
    val weekNumber: Int){

    /**
     * Body property, left out of equals, hashCode and copy; null until set.
     */
    var courseSection: String? = null
}
