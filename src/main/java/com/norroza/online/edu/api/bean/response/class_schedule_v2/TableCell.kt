/*
 * Mutable cell of the class schedule grid: day, period, time strings, an optional course and
 * display flags.
 */
package com.norroza.online.edu.api.bean.response.class_schedule_v2

/**
 * All fields have defaults, so a blank cell can be made and filled in later.
 */
data class TableCell(
    var courseTableDTO: CourseTableDTO? = null,
    var dayWeek: Int = 0,
    var dtoList: Any = Any(),
    var endTime: String = "",
    var period: Int = 0,
    var periodName: Any = Any(),
    var startTime: String = "",
    var times: Int = 0,   // 占位的节
    var isEnable: Boolean = false,  //是否可以点击
    var isChild: Boolean = false,
    var wrDailyScheduleId: Long = 0L,
    var wrDailyScheduleName: String = "",
    var wrPeriodId: Long = 0L,
    var wrPeriodName: String = "",
    var timeDay: Int = 0,   //在日历中占位daySize
    var doubleHeight: Boolean = false,   //设置2倍的格子高度
    var isChecked: Boolean = false
)
