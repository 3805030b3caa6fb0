/*
 * Immutable holder for one record, carrying current state, photo and location alongside earlier
 * values of time, state and photo; it has no logic of its own.
 */
package com.norroza.online.edu.api.bean.response.check_work_attendance

/**
 * Fields typed Any have no fixed type, so callers must check the runtime type before using them.
 */
data class TeacherRemedyOA(
    val createTime: Long,
    val createUser: String,
    val id: Int,
    val photoUrl: String,
    val signTeacherDetailId: Any,
    val signTeacherId: Any,
    val state: Int,
    val status: Any,
    val text1: String,
    val text2: String,
    val type: Int,
    val universityId: Any,
    val universityName: Any,
    val updateTime: Long,
    val updateUser: Int,
    val updateUserName: String,
    val userId: Any,
    val beforePlayCardTime: Long,
    val beforeState: Int,
    val beforePhotoUrl: String,
    val location: String
)
