/*
 * Holds three teacher-related strings, each defaulting to an empty string.
 */
package com.norroza.online.edu.api.bean.response.president_ques

data class TeacherInfoDTO(
    var facultyName: String = "",
    var position: String = "",
    var universityName: String = ""
)
