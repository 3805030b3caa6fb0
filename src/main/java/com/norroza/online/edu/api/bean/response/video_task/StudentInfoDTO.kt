package com.norroza.online.edu.api.bean.response.video_task

/**
 * 学生信息
 */
data class StudentInfoDTO(
    var className: String = "",
    var facultyName: String = "",
    var majorName: String = "",
    var roleName: String = "",
    var studentState: Int = 0,
    var universityName: String = ""
)
