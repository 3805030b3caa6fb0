/*
 * Holds the fields of a question request (text, title, ids, anonymity flag and attachments), each
 * defaulting to empty or zero.
 */
package com.norroza.online.edu.api.bean.request.president_ques

import java.util.ArrayList

/**
 * The attachment list is a val but still a mutable ArrayList, so entries are added to it in place.
 */
data class CreatePresidentQues(
    var content: String = "",
    var isAnonymous: Int = 0,
    val issuesFileReqs: ArrayList<IssuesFileReq> = ArrayList(),
    var level: Int = 0,
    var parentId: Int = 0,
    var plateId: Int = 0,
    var title: String = "",
    var typeId: Int = 0,
    var universityId: Int = 0,
    var universityName: String = ""
)
