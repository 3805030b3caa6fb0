/*
 * Groups EvaluationTeachQues questions with a total score, a type and a mutable totalSum that
 * starts at -1.
 */
package com.norroza.online.edu.api.bean.response.evaluation_teach

import java.util.ArrayList

data class EvaluationTeachRecord(
    val title: ArrayList<EvaluationTeachQues>,
    val totalScore: Float,
    var totalSum: Float = -1f,
    var type: String
)
