package com.norroza.online.edu.api.bean.response.live

/**
 * 直播课件
 */
data class LiveFileDTOS(
    var fileSize: String = "",
    var id: Long = 0,
    var liveCourseId: Int = 0,
    var name: String = "",
    var url: String = ""
)
