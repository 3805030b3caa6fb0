/*
 * Mutable record pairing a user and a university with solved and unsolved counts; every field has
 * a default.
 */
package com.norroza.online.edu.api.bean.response.president_ques

data class PresidentSchoolQues(
    var phone: String = "",
    var solvedIssuesNum: Int = 0,
    var submitRole: Int = 0,
    var universityId: Int = 0,
    var universityName: String = "",
    var unsolvedIssuesNum: Int = 0,
    var userId: Long = 0L,
    var userName: String = ""
)
