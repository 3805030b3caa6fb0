/*
 * Mutable holder linking sign-up, task and user ids to a video's size, introduction text and URL.
 */
package com.norroza.online.edu.api.bean.request.video_task

data class ReqAddTask(
    var signUpId: Int = 0,
    var taskId: Int = 0,
    var type: Int = 0,
    var userId: Long = 0,
    var videoSize: Long = 0,
    var videoIntroduce: String = "",
    var videoUrl: String = ""
)
