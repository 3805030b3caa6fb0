/*
 * Holds one video task entry with audit, level and submission fields; here endTime is a String,
 * not a Long.
 */
package com.norroza.online.edu.api.bean.response.video_task

/**
 * Every field defaults to zero or empty text, so a no-argument instance can be created.
 */
data class VideoTaskList(
    var auditStatus: Int = 0,
    var auditTime: String = "",
    var endTime: String = "",
    var id: Int = 0,
    var level: Int = 0,
    var levelName: String = "",
    var publishTime: String = "",
    var submitResultId: Int = 0,
    var submitTime: String = "",
    var taskTheme: String = "",
    var taskTypeName: String = ""
)
