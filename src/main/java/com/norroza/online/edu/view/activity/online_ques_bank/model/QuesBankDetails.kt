/*
 * Carries one question's full details: its stem, options, correct answer, analysis, attached files
 * and knowledge points.
 */
package com.norroza.online.edu.view.activity.online_ques_bank.model

import java.util.ArrayList

data class QuesBankDetails(
    val analysis: String,
    val correctAnswer: String,
    val difficulty: Int,
    val fileInfoList: ArrayList<PaperFile>,
    val id: Long,
    val knowledgePointList: List<KnowledgePoint>?,
    val options: String, //选项内容
    val questionBankId: Int,
    val questionText: String,
    val questionType: Int,
    val stem: String,
    val universityId: Int
)
