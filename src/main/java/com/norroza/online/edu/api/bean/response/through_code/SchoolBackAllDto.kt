/*
 * Holds one immutable record of student, instructor, class and timing values, with no behaviour
 * beyond what a Kotlin data class generates.
 */
package com.norroza.online.edu.api.bean.response.through_code

/**
 * Equality, hashCode, toString and copy cover every constructor property. Properties typed Any
 * accept any kind of value but never null, so readers must check or cast them before use.
 */
data class SchoolBackAllDto(
    val adddress: Any,
    val backSchoolTime: Any,
    val becareful: String,
    val classId: Int,
    val className: Any,
    val destination: String,
    val destinationAddress: String,
    val dormitory: String,
    val emergency: String,
    val emergencyPhone: String,
    val endTime: String,
    val id: Int,
    val instructorId: Int,
    val instructorName: String,
    val leaveSchoolTime: Any,
    val name: String,
    val nameendTime: String,
    val namestartTime: String,
    val notifyState: Any,
    val phone: String,
    val pushTime: Any,
    val remakeState: Any,
    val remark: Any,
    val retentionPeriod: String,
    val scanState: Any,
    val schoolLevalId: Int,
    val startTime: String,
    val state: Int,
    val studentCard: Any,
    val studentId: Int,
    val studentName: Any,
    val studentReturnConfirmationState: Any,
    val verifyingState: Int
)
