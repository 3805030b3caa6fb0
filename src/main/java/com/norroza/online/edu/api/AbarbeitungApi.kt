/*
 * Endpoint URLs for rectification records (list, area filter, details and submit), each a path
 * appended to a new Api instance's HOST.
 */
package com.norroza.online.edu.api

object AbarbeitungApi {

    /**
     * 查询整改记录
     */
    val GET_RECORD = Api().HOST + "getRectificationList"

    /**
     * 获取区域
     */
    val FILTER_AREA = Api().HOST + "getClassRoomOrDormitory"

    /**
     * 获取整改详情
     */
    val GET_DETAILS = Api().HOST + "rectificationDetails/"

    /**
     * 提交整改
     */
    val COMMIT_RECORD = Api().HOST + "rectificationIt"
}
