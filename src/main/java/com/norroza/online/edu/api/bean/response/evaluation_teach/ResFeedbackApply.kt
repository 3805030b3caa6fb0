package com.norroza.online.edu.api.bean.response.evaluation_teach

/**
 * Only the student fields can be null; times are Long values and state is a raw Int code.
 */
data class ResFeedbackApply(
    val universityId: Int,// 院校id
    val userId: Long?,// 学生id
    val userName: String?,// 学生名称
    val phone: String?,// 学生手机号
    val startTime: Long,// 开始时间
    val endTime: Long,// 结束时间
    val applyForRemark: String,
    val remark: String,// 说明
    val createTime: Long,// 申请时间
    val examineTime: Long,// 审核时间
    val state: Int,// 状态
    val studentAppraiseApplyForId: Long// id
)
