package com.norroza.online.edu.api.bean.response.questionnaire

import java.util.ArrayList

/**
 * 试卷详情
 */
data class QuestionPaperDTO(
    var commitTime: Any = Any(),//提交时间
    var createTime: String = "",
    var createUser: Int = 0,
    var description: String = "",//描述
    var enableState: Any = Any(),
    var endTime: String = "",//结束时间
    var highestScore: Any = Any(),
    var id: Int = 0,
    var instructorId: Any = Any(),
    var instructorName: String = "",
    var lowestScore: Any = Any(),
    var name: String = "",
    var numbers: Any = Any(),
    var publishObject: String = "",
    var publisherId: Any = Any(),
    var questionnaireProblemDTOS: Any = Any(),//题目列表
    var questionnaireProblemResultDTOS: Any = Any(),
    var questionnaireType: Int = 0,//考试类型
    var questionnaireUserResultId: Any = Any(),
    var setScoreStatus: Int = 0,
    var startTime: String = "",//开始时间
    var state: Int = 0,
    var status: Int = 0,
    var totalScore: Double = 0.0,//总分
    var universityId: Int = 0,
    var updateTime: String = "",
    var updateUser: Int = 0,
    var userProblemAndResultDTOList: ArrayList<QuestionnaireProblemDTOS> = arrayListOf(),//问卷问题与结果对象列表
    var writeState: Any = Any()
)
