/*
 * Read-only start and end time strings with a count of periods.
 */
package com.norroza.online.edu.api.bean.response.class_schedule_v2

data class TimeDTO(
    val endTime: String,
    val startTime: String,
    val times: Int // 节
)
