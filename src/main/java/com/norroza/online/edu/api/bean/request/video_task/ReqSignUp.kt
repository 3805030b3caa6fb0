/*
 * Mutable holder pairing phone, role, parent and university details with a video's size,
 * introduction text and URL; everything defaults to zero or empty.
 */
package com.norroza.online.edu.api.bean.request.video_task

data class ReqSignUp(
    var parentId: Int = 0,
    var phone: String = "",
    var type: Int = 0,
    var universityId: Int = 0,
    var universityName: String = "",
    var videoIntroduce: String = "",
    var roleName: String = "",
    var videoSize: Long = 0,
    var videoUrl: String = ""
)
