/*
 * Endpoint URLs for score appeals under the assess_appeal path: add, check the current status,
 * list by result, edit and revoke.
 */
package com.norroza.online.edu.api

/**
 * As an object, each URL string is built once, on first access.
 */
object AppealApi {

    /**
     * 新增成绩申诉
     */
    val ADD_RESULT = Api().HOST + "assess_appeal/addAssessAppeal"


    /**
     * 判断当前状态
     */
    val GET_APPEAL_STATUS = Api().HOST + "assess_appeal/determineMaxCountAppeal"

    /**
     * 获取申诉记录
     */
    val GET_APPEAL_RECORD = Api().HOST + "assess_appeal/getAppealListByResultId"

    /**
     * 修改成绩申诉
     */
    val EDIT_RESULT = Api().HOST + "assess_appeal/updateAssessAppeal"


    /**
     * 撤销申诉
     */
    val CANCEL_RESULT = Api().HOST + "assess_appeal/revokeAppeal"
}
