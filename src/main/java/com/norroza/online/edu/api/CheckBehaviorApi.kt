/*
 * Endpoint URLs for daily patrol checks under the president path. They cover sign-in records,
 * school info, checking whether a student is in a class by name or phone, and discipline types.
 * They also cover patrol details, leader review with an automatic next item, and instructor
 * handling of disciplinary work orders.
 */
package com.norroza.online.edu.api

/**
 * Every value is a new Api instance's HOST plus a relative path, evaluated once when the object is
 * first used. GET_RECORD_FOR_NOTICE alone ends with a slash, so its URL is complete only once a
 * further path segment is appended.
 */
object CheckBehaviorApi {

    /**
     * 申请巡查签到
     */
    val ADD_SIGN_RECORD = Api().HOST + "president/addDailyCheck"

    /**
     * 修改巡查签到
     */
    val UPDATE_SIGN_RECORD = Api().HOST + "president/updateCheckBatchTime"

    /**
     * 巡查审批记录
     */
    val GET_SIGN_RECORD = Api().HOST + "president/viewOaRecordList"

    /**
     * 查看签到记录详情
     */
    val GET_SIGN_DETAILS = Api().HOST + "president/viewCheckBatchDetails"


    /**
     * 获取学校信息
     */
    val GET_SCHOOL_INFO = Api().HOST + "president/findSchoolInfo"

    /**
     * 老师核查学生是否在班级，查看当前学生是否在班级
     */

    val CHECK_STUDENT = Api().HOST + "president/checkStudentNameInClass"
    /**
     * 老师核查学生是否在班级，按手机号查询学生信息
     */
    val CHECK_STUDENT_BY_PHONE = Api().HOST + "president/selectUserInfoByUserPhone"
    /**
     * 获取违纪类型
     */
    val GET_DISCIPLINE_LIST = Api().HOST + "president/selectCheckDisciplineTypeByUniversityId"

    /**
     * 新增巡查明细
     */
    val POST_SCHOOL_CHECK_BEHAVIOR = Api().HOST + "president/addDailyCheckDetails"


    /**
     * 获取巡查记录
     */
    val GET_SCHOOL_CHECK_RECORD = Api().HOST + "president/findCollegeInspectionDetails"

    /**
     * 巡查明细
     */
    val GET_SCHOOL_CHECK_DETAILS = Api().HOST + "president/viewInspectionDetail"

    /**
     * 校领导 巡查记录
     */
    val GET_PATROL_LIST = Api().HOST + "president/selectSupervisorCheck"

    /**
     * 校领导 巡查审批
     */
    val GET_PATROL_APPROVE = Api().HOST + "president/checkAuditSelect"

    /**
     * 校领导 审批
     */
    val POST_APPROVED = Api().HOST + "president/checkToAudit"

    /**
     * 校领导 查看下一条
     */
    val GET_NEXT = Api().HOST + "president/automaticAuditNext"


    /**
     * 消息中心 查看审批
     */
    val GET_RECORD_FOR_NOTICE = Api().HOST + "president/messageViewing/"


    /**
     * 违纪处理
     * 校验工单
     */
    val CHECK_RECORD_STATUS = Api().HOST + "president/instructorCheckDelete"

    /**
     * 违纪处理
     */
    val DEAL_DISCIPLINE = Api().HOST + "president/instructorToProcess"

    /**
     * 班级领导 查看下一条
     */
    val GET_NEXT_DISCIPLINE = Api().HOST + "president/instructorAutomaticAuditNext"

    /**
     * 班级领导 违纪处理列表
     */
    val GET_CLASS_DISCIPLINE = Api().HOST + "president/instructorProcessPage"
}
