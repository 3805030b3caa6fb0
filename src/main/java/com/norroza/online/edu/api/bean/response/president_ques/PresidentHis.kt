/*
 * Summarises one history entry. Generated equality compares all seven properties, and each has a
 * default.
 */
package com.norroza.online.edu.api.bean.response.president_ques

data class PresidentHis(
    var createTime: Long = 0,
    var id: Int = 0,
    var solveTime: Long = 0, //解决时间
    var state: Int = 0,
    var status: Int = 0,
    var title: String = "",
    var typeName: String = "" //问题类型
)
