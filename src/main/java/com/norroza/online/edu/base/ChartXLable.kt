package com.norroza.online.edu.base

import unnamed.wa
import unnamed.wy

class ChartXLable : wy {
    val list: ArrayList<String>

    constructor(list: ArrayList<String>) : super() {
        this.list = list
    }

    fun getDecimalDigits(): Int = 0

    /**
     * The axis value is truncated to an index, so 2.7 shows list[2]; values outside 0..size-1
     * throw IndexOutOfBoundsException.
     */
    override fun getFormattedValue(value: Float, axis: wa?): String = list[value.toInt()]

}
