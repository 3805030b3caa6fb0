/*
 * Endpoint URLs for dormitory checks: type lists, adding and listing checks, check details, the
 * universities listed for dorm patrol or duty users, checked lists, and feedback and handling.
 */
package com.norroza.online.edu.api

/**
 * GET_TYPES and GET_TYPES2 share the accessControlType prefix but end in list and list-app;
 * GET_SCHOOLS and GET_SCHOOLS2 likewise differ only in the university path.
 */
object CheckDormitoryApi {

    /**
     * 获取类型
     */
    val GET_TYPES = Api().HOST + "accessControlType/list"


    /**
     * 获取类型
     */
    val GET_TYPES2 = Api().HOST + "accessControlType/list-app"


    /**
     * 添加查寝
     */
    val ADD_CHECK = Api().HOST + "accessControlManagement"

    /**
     * 查寝详情
     */
    val GET_DETAILS = Api().HOST + "accessControlManagement/detail"

    /**
     * 查寝列表
     */
    val GET_CHECK_LIST = Api().HOST + "accessControlManagement/pageForApp"

    /**
     * 院系查寝、课堂考勤
     */
    val GET_SCHOOLS = Api().HOST + "university/dormPatrolOfUniversityList"


    /**
     * 管理层查寝、课堂考勤
     */
    val GET_SCHOOLS2 = Api().HOST + "university/dutyUserOfUniversityList"

    /**
     * 已查列表
     */
    val GET_CHECKED_LIST = Api().HOST + "accessControlManagement/pageForAppAndDuty"


    /**
     * 处理意见
     */
    val POST_FEEDBACK = Api().HOST + "accessControlManagement/feedback"


    /**
     * 查寝处理
     */
    val POST_HANDLE = Api().HOST + "accessControlManagement/handle"
}
