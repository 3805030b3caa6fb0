/*
 * Data class holding one questionnaire result record: times, creating and updating user ids,
 * score, status, the nested question paper and lists of college and position entries.
 */
package com.norroza.online.edu.api.bean.response.questionnaire

/**
 * Every property is a mutable var with a default, so on the JVM Kotlin also generates a
 * no-argument constructor. Data-class equality covers all properties, and a default Any() equals
 * only itself.
 */
data class QuestionnaireResult(
    var commitTime: Long = 0L,
    var createTime: String = "",
    var createUser: Int = 0,
    var id: Int = 0,
    var instructorName: Any = Any(),
    var questionPaperDTO: QuestionPaperDTO = QuestionPaperDTO(),
    var questionnaireId: Int = 0,
    var questionnaireUserResultTargetId: Any = Any(),
    var role: Any = Any(),
    var roles: String = "",
    var score: Double = 0.0,
    var status: Int = 0,
    var updateTime: String = "",
    var updateUser: Int = 0,
    var userCollegeDTOs: List<UserCollegeDTO> = listOf(),
    var userId: Int = 0,
    var userName: String = "",
    var userPhone: String = "",
    var userPositionRelationDTOs: List<Any> = listOf(),
    var writeState: Int = 0
)
