/*
 * Holds one page of submitter records: a total count plus a list of ListBean entries, each with
 * the submitter's id, name, phone, anonymity flag and issue count.
 */
package com.norroza.online.edu.api.bean.response.ques_manage

import java.util.ArrayList

/**
 *提交人（记录）实体类
TQuesRecord
 * */
class TQuesRecord {

    var total: Int = 0
    /**
     * "id": 0,
     * "initiatorUserId": 0,
     * "initiatorUserName": "string",
     * "initiatorUserPhone": "string",
     * "isAnonymity": 0,
     * "issueCount": 0
     * */
    var list: ArrayList<ListBean> = ArrayList()

    /**
     * The field names here match the keys listed in the comment on list.
     */
    class ListBean {
        var id = 0
        var initiatorUserId = 0
        var initiatorUserName: String? = null
        var initiatorUserPhone: String? = null
        var isAnonymity = 0
        var issueCount = 0
    }
}
