/*
 * Endpoint URLs for the authorization-code flow under user/routing/causer. They cover looking up
 * the code's department, class, admin and positions, reading approval records in plain or
 * encrypted form, checking approval status, submitting the application, and the phone-code and
 * phone-change steps.
 */
package com.norroza.online.edu.api

/**
 * The major and class URLs contain a %s placeholder, so they need String.format before use; with a
 * code of ABC, the major URL ends in major/ABC.
 */
object AuthenticationApi {

    /**
     * 授权码获取所在院系
     */
    val GET_MAJOR_FOR_AUTH_CODE = Api().HOST + "user/routing/causer/major/%s"

    /**
     * 授权码获取所在班级
     */
    val GET_CLASS_FOR_AUTH_CODE = Api().HOST + "user/routing/causer/class/%s"

    /**
     * 核实信息及审批记录
     */
    val GET_AUTHENTICATION_RECORD = Api().HOST + "user/routing/causer/approve/record"

    /**
     * 核实信息及审批记录
     */
    val GET_AUTHENTICATION_INFO = Api().HOST + "user/routing/causer/approve/info"


    /**
     * 核实信息及审批记录（加密）
     */
    val GET_AUTHENTICATION_INFO_ENCRYPTED = Api().HOST + "user/routing/causer/approve/encryption-info"

    /**
     * 获取学校管理员
     */
    val GET_ADMIN_FOR_AUTH_CODE = Api().HOST + "user/routing/causer/admin"

    /**
     * 获取授权人员岗位权限
     */
    val GET_JOBS_FROM_CODE = Api().HOST + "user/routing/causer/position"

    /**
     * 检验审批状态
     */
    val CHECK_APPROVE_STATUS = Api().HOST + "user/routing/causer/permit"

    /**
     * 授权码认证申请
     */
    val SUBMIT_AUTHENTICATION = Api().HOST + "user/routing/causer/submit"


    /**
     * 发送验证码
     */
    val SEND_CODE = Api().HOST + "user/routing/causer/phone-code"


    /**
     * 修改手机号
     */
    val MODIFY_PHONE = Api().HOST + "user/routing/causer/phone-update"
}
