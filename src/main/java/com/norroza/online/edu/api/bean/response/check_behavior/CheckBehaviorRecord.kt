/*
 * Holds one check record from an API response as immutable values covering audit, processing,
 * timing, student and organisational details; as a data class it gets value-based equals,
 * hashCode, toString and copy.
 */
package com.norroza.online.edu.api.bean.response.check_behavior

/**
 * Every property is non-nullable with no default, so building one directly needs all values
 * supplied.
 */
data class CheckBehaviorRecord(
    val auditStatus: Int,
    val auditorId: Long,
    val auditorName: String,
    val checkUserName: String,
    val checkDuration: Long,
    val checkId: Long,
    val classId: Int,
    val className: String,
    val commitTime: Long,
    val disciplineName: String,
    val facultyId: Int,
    val facultyName: String,
    val failureAuditInfo: String,
    val gradeId: Int,
    val gradeName: String,
    val instructorId: Long,
    val instructorName: String,
    val instructorTel: String,
    val isTimeOut: Int,
    val majorId: Int,
    val majorName: String,
    val processStatus: Int,
    val studentName: String,
    val username: String,
    val feedbackTime: Long,
    val processTime: Long,
    val auditorTime: Long
)
