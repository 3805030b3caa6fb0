package com.norroza.online.edu.api.bean.request.evaluation

/**
 * 评教反馈记录申请
 */
data class ReqApplyFeedBack(
    val universityId: Int,
    val userId: Long?,
    val userName: String?,
    val phone: String?,
    val startTime: Long,
    val endTime: Long,
    val applyForRemark: String
)
