/*
 * Mutable holder of one evaluation questionnaire's ids, title, teacher name and time values, every
 * field nullable and null by default.
 */
package com.norroza.online.edu.api.bean.response.stu_evaluation

class StuEvaluation {
    var questionId: Long? = null
    var studentId: Long? = null
    var teacherId: Long? = null
    var title: String? = null
    var teacherName: String? = null
    var startTime: Long? = null
    var endTime: Long? = null
    var submitTime: Long? = null
}
