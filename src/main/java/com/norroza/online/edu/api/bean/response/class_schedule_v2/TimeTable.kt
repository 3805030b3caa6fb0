/*
 * Holds one timetable period: weekday, period number and name, start and end time strings, and its
 * TableCell list.
 */
package com.norroza.online.edu.api.bean.response.class_schedule_v2

/**
 * Every property has a default, so it can be built with no arguments; the Any fields each start as
 * a new Any().
 */
data class TimeTable(
    var courseTableDTO: Any=Any(),
    var dayWeek: Int=0,
    var dtoList: ArrayList<TableCell> = arrayListOf(),
    var endTime: String="",
    var period: Int=0,
    var periodName: String="",
    var startTime: String="",
    var times: Any=Any(),
    var wrDailyScheduleId: Any=Any(),
    var wrDailyScheduleName: Any=Any(),
    var wrPeriodId: Any=Any(),
    var wrPeriodName: Any=Any()
)
