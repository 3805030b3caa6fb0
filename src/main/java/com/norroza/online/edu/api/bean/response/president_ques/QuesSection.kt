/*
 * Mutable group holding a list of PresidentQuesType entries, which starts empty by default.
 */
package com.norroza.online.edu.api.bean.response.president_ques

data class QuesSection(
    var flag: Boolean = false,
    var id: Int = 0,
    var name: String = "",
    var presidentIssueTypes: ArrayList<PresidentQuesType> = arrayListOf()
)
