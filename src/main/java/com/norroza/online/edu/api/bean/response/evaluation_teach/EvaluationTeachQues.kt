/*
 * Holds one question: title, score, order, and an answer that stays null until set.
 */
package com.norroza.online.edu.api.bean.response.evaluation_teach

data class EvaluationTeachQues(

    var answer: Int? = null,
    val score: Float,// 分值
    var order: Int,// 顺序
    val title: String // 题目

)
