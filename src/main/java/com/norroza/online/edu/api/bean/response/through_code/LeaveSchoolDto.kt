package com.norroza.online.edu.api.bean.response.through_code

/**
 * 离校视图信息
 */
data class LeaveSchoolDto(
    val approvalIn: Any,
    val approvalInName: Any,
    val approvalInTime: Any,
    val approvalOut: Any,
    val approvalOutName: Any,
    val approvalOutTime: Any,
    val becareful: String,
    val classesId: Int,
    val classesName: String,
    val createTime: Any,
    val createUser: Any,
    val destination: String,
    val destinationAddress: String,
    val emergency: String,
    val emergencyPhone: String,
    val facultyId: Int,
    val facultyName: String,
    val id: Long,
    val instructorId: Int,
    val instructorName: String,
    val majorId: Int,
    val majorName: String,
    val name: String,
    val notifyState: Any,
    val phone: String,
    val remark: Any,
    val retentionPeriod: String,
    val scanState: Int, // 扫码状态
    val schoolBackId: Long, // 入校id
    val schoolLeaveEndTime: String,
    val schoolLeaveStartTime: String,
    val schoolLevalId: Int,
    val sourceType: Any,
    val sourceTypeId: Any,
    val state: Any,
    val status: Any,
    val studentEndTime: String,
    val studentId: Long,
    val studentName: String,
    val studentReturnConfirmationState: Any,
    val studentStartTime: String,
    val universityId: Int,
    val universityName: String,
    val updateTime: Any,
    val updateUser: Any,
    val verifyingState: Any
)
