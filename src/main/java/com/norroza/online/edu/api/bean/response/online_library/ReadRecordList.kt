/*
 * Pairs a BaseSimpleList of ReadRecord items with three totals: readTotal, reallyTime and
 * totalTime.
 */
package com.norroza.online.edu.api.bean.response.online_library

import com.norroza.online.edu.base.BaseSimpleList

data class ReadRecordList(
    val pageInfo: BaseSimpleList<ReadRecord>,
    val readTotal: Int,
    val reallyTime: Long,
    val totalTime: Long
)
