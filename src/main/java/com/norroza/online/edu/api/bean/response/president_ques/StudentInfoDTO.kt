/*
 * Holds four student-related names as strings, each defaulting to empty.
 */
package com.norroza.online.edu.api.bean.response.president_ques

data class StudentInfoDTO(
    var className: String = "",
    var facultyName: String = "",
    var majorName: String = "",
    var universityName: String = ""
)
