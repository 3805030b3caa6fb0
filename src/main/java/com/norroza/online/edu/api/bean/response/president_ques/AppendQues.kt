/*
 * Carries a parent id, text content and a list of attached file entries.
 */
package com.norroza.online.edu.api.bean.response.president_ques

import com.norroza.online.edu.api.bean.request.president_ques.IssuesFileReq

import java.util.ArrayList

class AppendQues {
    var parentId: Int = 0
    var content: String = ""
    val issuesFileReqs = ArrayList<IssuesFileReq>()
}
