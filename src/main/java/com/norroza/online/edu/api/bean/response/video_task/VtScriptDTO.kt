package com.norroza.online.edu.api.bean.response.video_task

/**
 * 视频作业脚本实体类
 */
data class VtScriptDTO(
    var id: Int = 0,
    var scriptName: String = "",//脚本名称
    var updateTime: String = "",//更新时间
    var url: String = ""//资源地址
)
