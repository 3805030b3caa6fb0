package com.norroza.online.edu.api

/**
 * 教师考勤打卡Api
 */
object TeacherSignApi {

    /**
     * 获取老师课时列表
     */
    val GET_TEACHER_LESSONS = "${Api().HOST}sign-teacher/getTeacherCheckWorkAttendanceNew"

    /**
     * 老师签到
     */
    val TEACH_SIGN_IN = "${Api().HOST}sign-teacher/send-sign-teacher-new"

    /**
     * 老师离线签到
     */
    val TEACH_SIGN_IN_OFFLINE = "${Api().HOST}sign-teacher/send-sign-teacher-offline"

    /**
     * 获取老师签到记录
     */
    val GET_TEACHER_SIGN_IN_RECORD = "${Api().HOST}sign-teacher/listSignTeacherdDTO"

    /**
     * 获取老师签到记录下拉数据
     */
    val GET_T_SIGN_IN_FILTER = "${Api().HOST}sign-teacher/getCourseOrClassDTO"

    /**
     * 上传图片地址
     */
    val UPDATE_T_SIGN_IMG = "${Api().HOST}sign-teacher/saveImgUrl/"


    /**
     * 获取补卡配置
     */
    val GET_REMEDY_NUM = "${Api().HOST}sign-teacher/getNum"

    /**
     * 获取补卡阔状态
     */
    val GET_REMEDY_STATUS = "${Api().HOST}sign-teacher/getState"

    /**
     * 补卡
     */
    val REMEDY = "${Api().HOST}sign-teacher/sendApply"

    /**
     * 获取补卡列表
     */
    val GET_REMEDY_LIST = "${Api().HOST}sign-teacher/getMakeUpCardApplyDTOList"


    /**
     * 获取补卡结果
     */
    val GET_REMEDY_DETAILS = "${Api().HOST}sign-teacher/getMakeUpCardApplyDTO"
}
