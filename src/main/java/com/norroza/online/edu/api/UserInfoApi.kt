/*
 * Holds the server URLs for teacher info modification codes, user info lookup, status clearing and
 * OTP checks, each built by prefixing the HOST read from a new Api instance.
 */
package com.norroza.online.edu.api

/**
 * Declared as a class, not an object, so callers must construct it to read these URLs, and each
 * construction runs every Api().HOST initializer again.
 */
class UserInfoApi {

    /**
     * 获取验证码
     */
    val GET_MSG_CODE = "${Api().HOST}teacher-info-modification-apply/getAllUserInfoValidCode"

    /**
     * 校验码
     */
    val CHECK_MSG_CODE = "${Api().HOST}teacher-info-modification-apply/verifyUserInfoValidCode"


    /**
     * 获取用户信息
     */
    val GET_USER_INFO = "${Api().HOST}teacher-info-modification-apply/user-info"

    /**
     * 清除用户错误状态
     */
    val CLEAR_USER_STATUS = "${Api().HOST}teacher-info-modification-apply/existUserCenterModel"

    /**
     * 校验opt码
     */
    val CHECK_OTP_CODE = "${Api().HOST}otp/valid"

    /**
     * 获取OPT绑定状态
     */
    val GET_OTP_CODE = "${Api().HOST}otp/status"

    /**
     * 解绑
     */
    val UNBIND_OTP_CODE = "${Api().HOST}otp/otp/deleteUserOtpKey"


}
