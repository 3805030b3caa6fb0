/*
 * Holds one questionnaire's data in mutable properties that all have defaults, so
 * QuestionnaireList() with no arguments is valid; only highestScore and lowestScore can be null.
 */
package com.norroza.online.edu.api.bean.response.questionnaire

/**
 * As a data class, equals, hashCode and toString use every listed property, and copy is shallow:
 * both QuestionnaireProblemDTOS lists are shared with the copy, not duplicated.
 */
data class QuestionnaireList(
    var commitTime: String = "",
    var createTime: String = "",
    var createUser: Int = 0,
    var description: String = "",
    var enableState: Int = 0,
    var endTime: String = "",
    var highestScore: String? = null,
    var questionnaireUserResultId: Int = 0,
    var id: Int = 0,
    var instructorName: String = "",
    var instructorId: Long = 0,
    var lowestScore: String? = null,
    var name: String = "",
    var numbers: Int = 0,
    var publishObject: String = "",
    var publisherId: Int = 0,
    var questionnaireProblemDTOS: ArrayList<QuestionnaireProblemDTOS> = arrayListOf(),
    var questionnaireProblemResultDTOS: ArrayList<QuestionnaireProblemDTOS> = arrayListOf(),
    var questionnaireType: Int = 0,
    var setScoreStatus: Int = 0,
    var shouldWriteNum: Int = 0,
    var startTime: String = "",
    var state: Int = 0,
    var status: Int = 0,
    var totalScore: Double = 0.0,
    var universityId: Int = 0,
    var updateTime: String = "",
    var updateUser: Int = 0,
    var writeState: Int = 0
)
