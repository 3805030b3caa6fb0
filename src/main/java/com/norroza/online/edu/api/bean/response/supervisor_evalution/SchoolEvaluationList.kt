/*
 * Holds one record as an immutable data class with no logic of its own; equality, hashing, copy
 * and toString are generated over all thirty constructor properties.
 */
package com.norroza.online.edu.api.bean.response.supervisor_evalution

/**
 * Only attachments and reviewState are nullable, and no property has a default, so every
 * constructor call must pass all thirty values.
 */
data class SchoolEvaluationList(
    val appraiseTime: Long,
    val attachments: String?,
    val classesEndTime: Long,
    val classesId: Int,
    val classesName: String,
    val classesStartTime: Long,
    val courseOfflineId: Int,
    val courseOfflineName: String,
    val courseOfflineTeacher: String,
    val createUser: Int,
    val dayWeek: Int,
    val facultyId: Int,
    val facultyName: String,
    val id: Int,
    val majorId: Int,
    val majorName: String,
    val phone: String,
    val reviewState: Int?,
    val room: String,
    val score: Double,
    val state: Int,
    val supervisorName: String,
    val supervisorPhone: String,
    val termId: Int,
    val timeDay: Int,
    val times: String,
    val timesName: String,
    val universityId: Int,
    val userId: Int,
    val weekNumber: Int
)
