/*
 * Holds a list of Stu records plus a total, defaulting to empty and zero.
 */
package com.norroza.online.edu.api.bean.response.evaluation_teach

import java.util.ArrayList

data class EvaluationTeachInfo(
    var list: ArrayList<Stu> = arrayListOf(),
    var total: Int = 0
)
