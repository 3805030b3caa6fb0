/*
 * Holds feedback text, an id, a state and attached files. Every parameter has a default, so it can
 * be built with no arguments.
 */
package com.norroza.online.edu.api.bean.response.president_ques

import com.norroza.online.edu.api.bean.request.president_ques.IssuesFileReq

import java.util.ArrayList

data class PresidentFeedBack(
    var backContent: String = "",
    var id: Int = 0,
    var issuesFileReq: ArrayList<IssuesFileReq> = ArrayList(),
    var state: Int = 0
)
