/*
 * Holds one response record linking a picture URL to its campus, class, classroom, course,
 * teacher, supervisor and university, with a patrol result, reason and times.
 */
package com.norroza.online.edu.api.bean.response.images_manage

/**
 * All 26 properties are non-null, and every time stays an unparsed string.
 */
data class CourseClassroomImageList(
    val avatar: String,
    val campusId: Int,
    val campusName: String,
    val classTimetableId: Long,
    val classesId: Int,
    val classesName: String,
    val classroomId: Int,
    val classroomName: String,
    val classroomNumber: String,
    val courseEndTime: String,
    val courseId: Int,
    val courseName: String,
    val courseSection: String,
    val courseStartTime: String,
    val id: Long,
    val patrolResult: Int,
    val patrolTime: String,
    val pictureUrl: String,
    val reason: String,
    val submitTime: String,
    val supervisorId: Int,
    val supervisorName: String,
    val teacherId: Long,
    val teacherName: String,
    val universityId: Int,
    val universityName: String
)
