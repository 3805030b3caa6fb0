/*
 * Orders question detail records by their level, lowest first, for the question detail screen's
 * follow-up list.
 */
package com.norroza.online.edu.view.activity.president_ques

import com.norroza.online.edu.api.bean.response.president_ques.PresidentQuesDetails

/**
 * 按层级升序排序.
 */
internal class LevelComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T) = (o as PresidentQuesDetails).level.compareTo((o1 as PresidentQuesDetails).level)
}
