package com.norroza.online.edu.api.bean.response.class_schedule_v2

/**
 * 周的课程表
 */
data class WeekTimeTable(
    var dayWeek: Int = 0,
    var dtoList: ArrayList<Table> = arrayListOf(),
    var endTime: Any = Any(),
    var period: Long = 0,
    var periodName: String = "",
    var startTime: Any = Any(),
    var times: Any = Any(),
    var wrDailyScheduleId: Any = Any(),
    var wrDailyScheduleName: Any = Any(),
    var wrPeriodId: Any = Any(),
    var wrPeriodName: Any = Any()
)
