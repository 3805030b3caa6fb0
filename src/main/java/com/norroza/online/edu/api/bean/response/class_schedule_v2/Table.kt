package com.norroza.online.edu.api.bean.response.class_schedule_v2

/**
 * 时间表对象
 */

data class Table(
        var dayWeek: Int = 0,
        var dtoList: Any = Any(),
        var endTime: String = "",
        var period: Long = 0L,
        var startTime: String = "",
        var times: Int = 0,
        var wrDailyScheduleId: Long = 0L,
        var wrDailyScheduleName: String = "",
        var wrPeriodId: Long = 0L,
        var wrPeriodName: String = ""
)
