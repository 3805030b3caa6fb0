/*
 * Endpoint URLs for arrears money details, call-notice records and sending owed-payment notices.
 */
package com.norroza.online.edu.api

/**
 * This is a class rather than an object, so each new instance builds its own copies of these
 * strings.
 */
class ArrearageApi {

    /**
     * 获取催缴费明细
     */
    val GET_DETAILS = Api().HOST + "call_record/queryMoneyDetailByCondition"

    /**
     * 获取催缴费通知及记录查询
     */
    val GET_ARREARAGE_RECORD = Api().HOST + "call_record/queryCallRecordByCondition"

    /**
     * 发送缴费通知
     */
    val SEND_MSG = Api().HOST + "call_record/sendOwedNotify"
}
