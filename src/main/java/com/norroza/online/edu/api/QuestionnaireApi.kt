/*
 * Holds questionnaire endpoints on the HOST of a new Api. GET_QUESTIONNAIRE_DETAIL contains two %d
 * placeholders that must be filled, for example with String.format, before the URL is requested.
 */
package com.norroza.online.edu.api

object QuestionnaireApi {
    // 问卷英文
    val GET_QUESTIONNAIRE_LIST: String = Api().HOST + "questionnaire/getNotWriteQuestionnaireList"

    val GET_QUESTIONNAIRE_RECORD: String = Api().HOST + "questionnaire/getHistoryQuestionnaireList"

    val GET_QUESTIONNAIRE_DETAILS: String = Api().HOST + "questionnaire/writeResultStateQuestionnaire"

    /**
     * Resolves to the same URL as SUBMIT_QUESTIONNAIRE below.
     */
    val COMMIT_QUESTIONNAIRE = Api().HOST + "questionnaire/writeQuestionnaire"
    // 问卷中文
    val SUBMIT_QUESTIONNAIRE: String = Api().HOST + "questionnaire/writeQuestionnaire"
    // 获取所有大学名称
    val GET_UNIVERSITY: String = Api().HOST + "questionnaireUserResult/getAllUniversityName"
    //获取中文问卷详情
    val GET_QUESTIONNAIRE_DETAIL: String = Api().HOST + "questionnaireUserResult/notWrite/%d/%d"
    //获取问卷是否提交
    val GET_QUESTIONNAIRE_STATUS: String = Api().HOST + "questionnaire/getQuestionnaireState"
}
