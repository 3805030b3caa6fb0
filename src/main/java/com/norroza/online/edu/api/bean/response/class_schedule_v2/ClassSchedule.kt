package com.norroza.online.edu.api.bean.response.class_schedule_v2

/**
 * 课程表对象
 */

data class ClassSchedule(
    var courseTableDTO: Any = Any(),
    var dayWeek: Int = 0,
    var dtoList: ArrayList<TimeTable> = arrayListOf(),
    var endTime: Any = Any(),
    var period: Any = Any(),
    var periodName: Any = Any(),
    var startTime: Any = Any(),
    var times: Any = Any(),
    var wrDailyScheduleId: Any = Any(),
    var wrDailyScheduleName: Any = Any(),
    var wrPeriodId: Any = Any(),
    var wrPeriodName: Any = Any()
)
