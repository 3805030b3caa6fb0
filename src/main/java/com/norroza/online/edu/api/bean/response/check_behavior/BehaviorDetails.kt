/*
 * Holds one checked-behavior record as a flat, read-only value, placing audit, deletion,
 * disciplinary, processing, student and school fields side by side with no logic of its own.
 */
package com.norroza.online.edu.api.bean.response.check_behavior

/**
 * As a data class, its equals, hashCode, toString and copy use all thirty constructor properties.
 * None of them is nullable, so every value must be supplied when an instance is built.
 */
data class BehaviorDetails(
    val auditStatus : Int,
    val auditorName : String,
    val auditorTime : Long,
    val checkUserName : String,
    val className : String,
    val commitTime : Long,
    val deleteName : String,
    val deleteReason : String,
    val deleteStatus : Int,
    val deleteTime : Long,
    val deleteUserId : Long,
    val disciplinaryContent : String,
    val disciplinaryInfo : String,
    val disciplinaryPhotoUrl : String,
    val disciplineName : String,
    val facultyName : String,
    val failureAuditInfo : String,
    val gradeName : String,
    val instructorName : String,
    val instructorTel : String,
    val majorName : String,
    val processNote : String,
    val processResult : String,
    val processStatus : Int,
    val checkId : Long,
    val processTime : Long,
    val studentName : String,
    val universityName : String,
    val username : String,

    val url : String
)
