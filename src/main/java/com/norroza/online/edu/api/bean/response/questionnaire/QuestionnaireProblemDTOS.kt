/*
 * Data class for one questionnaire problem; every property has a default, so it can be built with
 * no arguments, and its generated equals, hashCode and copy cover all sixteen properties.
 */
package com.norroza.online.edu.api.bean.response.questionnaire

import com.norroza.online.edu.base.BaseOption

import java.util.ArrayList

data class QuestionnaireProblemDTOS(
    var order: Int = 0,
    var answer: String = "",
    var userAnswer: String = "",
    var createTime: String = "",
    var createUser: Int = 0,
    var id: Int = 0,
    var options: String = "",
    var problemType: Int = 0,
    var questionnaireId: Int = 0,
    var score: Double = 0.0,
    var sequence: Int = 0,
    var status: Int = 0,
    var title: String = "",
    var updateTime: String = "",
    var updateUser: Int = 0,
    var baseOptions: ArrayList<BaseOption> = arrayListOf() //选项
)
