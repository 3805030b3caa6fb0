/*
 * Pairs a total count with a list of AllCourse entries.
 */
package com.norroza.online.edu.api.bean.response.online_course

import java.util.ArrayList

data class StudyRecord(
    val total: Int,
    val data: ArrayList<AllCourse>
)
