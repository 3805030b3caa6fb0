/*
 * Formats a chart axis value by returning the label at that value's index in the list.
 */
package com.norroza.online.edu.base

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

class ChartXLable : ValueFormatter {
    val list: ArrayList<String>

    constructor(list: ArrayList<String>) : super() {
        this.list = list
    }

    fun getDecimalDigits(): Int = 0

    /**
     * Float.toInt truncates toward zero, so 2.7 shows list[2], and an index outside the list
     * throws.
     */
    override fun getFormattedValue(value: Float, axis: AxisBase?): String = list[value.toInt()]

}
