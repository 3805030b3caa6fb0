/*
 * Holds one student discipline entry as an immutable value, with ids, names, handling details and
 * times stored as strings.
 */
package com.norroza.online.edu.api.bean.response.morality_discipline

/**
 * Only recordDetailDTO may be null; every other field must be present when an instance is built.
 */
data class DisciplineInfo(
    val classId: Int,
    val className: String,
    val course: String,
    val createTime: String,
    val createUser: Long,
    val descr: String,
    val handlerName: String,
    val handlerResult: String,
    val handlerTime: String,
    val handlingOpinions: String,
    val recordDetailDTO: MoralityRecord?,
    val recordId: Long,
    val remarks: String,
    val reportName: String,
    val state: Int,
    val studentName: String,
    val termId: Int,
    val termName: String,
    val type: Int,
    val userId: Long,
    val violatePlot: String,
    val violateTime: String)
