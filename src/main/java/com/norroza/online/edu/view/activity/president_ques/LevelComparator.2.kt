/*
 * Orders elements by their level field, ascending, casting each element to PresidentQuesDetails
 * before comparing.
 */
package com.norroza.online.edu.view.activity.president_ques

import com.norroza.online.edu.api.bean.response.president_ques.PresidentQuesDetails

import kotlin.comparisons.compareValues

class LevelComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as PresidentQuesDetails).level, (b as PresidentQuesDetails).level)
}
