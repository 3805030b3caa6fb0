package com.norroza.online.edu.api.bean.response.video_task

/**
 * 教师信息
 */
data class TeacherInfoDTO(
    var administrativeUnit: String = "",
    var post: String = "",
    var roleName: String = ""
)
