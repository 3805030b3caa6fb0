package com.norroza.online.edu.api

/**
 * 过校码异常考勤api
 */
object ThroughCodeApi {

    /**
     * 获取学生过校码异常考勤
     */
    val GET_STU_THROUGH_CODE = "${Api().HOST}access/code/out"

    /**
     * 获取学生过校码记录
     */
    val GET_STU_THROUGH_RECORD = "${Api().HOST}access/student/record"

    /**
     * 刷新过校码
     */
    val REFRESH_CODE = "${Api().HOST}access/refresh"

    /**
     * 获取扫码用户信息
     */
    val GET_STAFF = "${Api().HOST}staff/%d"

    /**
     * 获取老师的过校码记录
     */
    val GET_T_THROUGH_RECORD = "${Api().HOST}access/instructor/record"

    /**
     * 获取扫码记录
     */
    val GET_SCAN_RECORD = "${Api().HOST}access/scan/record"

    /**
     * 过校码考勤
     */
    val SCAN_CODE = "${Api().HOST}access/scan/update"

    /**
     * 获取过校码列表
     *
     *     形参:
     *     studentNo：学号
     *     teachNo：教师工号
     *     leaveType:1.出校，2.未住宿入校，3.已住宿未续期返校，4.已住宿返校超时
     *     size:
     *     page：
     *
     *     返回:
     *     Object msg
     *     err_code:0 成功 ，1:失败
     */
    val GET_STU_THROUGH_CODE_ALL = "${Api().HOST}access/code/all"

    /**
     * 刷新离校通行码
     */
    val REFRESH_LEAVE_CODE = "${Api().HOST}access/refreshSchoolBack"

    /**
     * 离校通行码考勤
     */
    val SCAN_LEAVE_CODE = "${Api().HOST}access/scan/update-schoolBack"

    /**
     * 离校通行码扫码结果
     */
    val GET_DETAILS_WITH_LEAVE_CODE = "${Api().HOST}school-back/school-back/"
}
