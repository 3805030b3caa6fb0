/*
 * Holds one university's sign-up record for a video task: two signing flags, a sign-up state and
 * ids.
 */
package com.norroza.online.edu.api.bean.response.video_task

/**
 * Every property has a default, so an instance can be created with no arguments.
 */
data class VtUniversitySignUpSate(
    var signAgreementState: Boolean = false, //知情同意书签署状态
    var signCommitmentLetterState: Boolean = false,//承诺书签署状态
    var signUpState: Int = 0,//报名状态
    var signUpId: Int = 0,//成功报名id
    var universityId: Int = 0,//大学id
    var universityName: String = "",//大学名称
)
