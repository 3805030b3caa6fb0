/*
 * Holds one student's access record: in/out approvals with names and times, a start/end window,
 * the university, and a nested leave-school detail.
 */
package com.norroza.online.edu.api.bean.response.through_code

import com.norroza.online.edu.base.BaseChoiceObj

/**
 * Generated equals, hashCode and copy use only these constructor properties, not state inherited
 * from BaseChoiceObj; only approvalOutTime may be null.
 */
data class StuThroughCode(
    val accessId: Long,
    val approvalIn: Int,
    val approvalInName: String,
    val approvalInTime: String,
    val approvalOut: Int,
    val approvalOutName: String,
    val approvalOutTime: String?,
    val universityName: String,
    val endTime: String,
    val startTime: String,
    val studentId: Long,
    val type: Int,
    val leaveType: Int,
    val typeId: Long,
    val universityId: Int,
    val schoolBackDetailDTO: LeaveSchoolDto
) : BaseChoiceObj()
