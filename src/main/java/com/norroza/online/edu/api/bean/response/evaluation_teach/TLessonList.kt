/*
 * Pairs a mutable ArrayList of TLessons with a separate total count.
 */
package com.norroza.online.edu.api.bean.response.evaluation_teach

import java.util.ArrayList

/**
 * Nothing here ties total to list.size.
 */
class TLessonList(var list: ArrayList<TLessons> = ArrayList(),
                  var total: Int=0)
