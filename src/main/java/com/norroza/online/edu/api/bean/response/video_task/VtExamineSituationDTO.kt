package com.norroza.online.edu.api.bean.response.video_task

/**
 * 视频作业审核情况实体类
 */
data class VtExamineSituationDTO(
    var examineTime: String = "",//审核时间
    var examineUserId: Int = 0,//审核人id
    var id: Int = 0,
    var submitResultId: Int = 0,//提交结果ID
    var taskLevelId: Int = 0,//任务级别
    var userId: Int = 0,//用户id
    var userName: String = "",//用户姓名
    var videoTaskId: Int = 0//视频任务id
)
