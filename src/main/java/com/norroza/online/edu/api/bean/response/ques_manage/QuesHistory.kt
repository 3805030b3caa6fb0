/*
 * Holds one page of records: a total count plus a list of ListBean entries, each carrying ids,
 * Int-coded flags and timestamps.
 */
package com.norroza.online.edu.api.bean.response.ques_manage

import java.util.ArrayList

/**
*
*问卷实体类
* */
class QuesHistory {
    var total: Int = 0

    /**
     * Starts as an empty list rather than null, so it can be iterated even when no entries are
     * filled in.
     */
    var list: ArrayList<ListBean> = ArrayList()

    class ListBean {
        // createTime and feedbackTime are Long values, while updateTime is a nullable String.
        var createTime: Long = 0
        var createUser: String? = null
        var feedbackTime: Long = 0
        var id = 0
        var initiatorUserId = 0
        var isAnonymity = 0
        var isReminder = 0
        var isSolve = 0
        var issueContentCount = 0
        var issueTypeId = 0
        var issueTypeName: String? = null
        var solveUserId = 0
        var status = 0
        var universityId = 0
        var classId = 0
        var updateTime: String? = null
        var updateUser = 0
    }
}
