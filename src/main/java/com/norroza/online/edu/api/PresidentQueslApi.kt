/*
 * Lists the endpoints for the principal's mailbox: question sections and categories, submitting
 * and appending questions, history, details, feedback and status updates, plus a query of
 * non-admin relations. All but the last use the president-issue or president-issue-type prefixes
 * on the HOST of a new Api.
 */
package com.norroza.online.edu.api

object PresidentQueslApi {
    //增加问题 获取问题版块类型
    val GET_PRESIDENT_QUES_SECTION: String = Api().HOST + "president-issue-type/queryAllPlateAndType"
    //增加问题 获取问题分类
    val GET_PRESIDENT_QUES_TYPES: String = Api().HOST + "president-issue-type/queryPresidentIssueTypeByConditionAndPage"
    //提交问题
    val CREATE_PRESIDENT_QUES: String = Api().HOST + "president-issue/submit-issue"
    //提问历史查看列表
    val GET_CREATE_HIS: String = Api().HOST + "president-issue/queryHistoryIssue"
    //校长信箱问题详情
    val GET_PRESIDENT_OBJ: String = Api().HOST + "president-issue/queryPresidentIssueDetailById"
    /**
     * Student-side list, beside the issue-list mailbox endpoint below.
     */
    val GET_SCHOOL_QUES_STU: String = Api().HOST + "president-issue/stu-list"
    //校长信箱列表
    val GET_SCHOOL_STU_QUES: String = Api().HOST + "president-issue/issue-list"

    //确认反馈问题
    val FEEDBACK_QUES: String = Api().HOST + "president-issue/feedback"

    //继续提交问题
    val APPEND_QUES: String = Api().HOST + "president-issue/submit-continue"

    //更改问题状态
    val UPDATE_QUES: String = Api().HOST + "president-issue/type-update"


    //获取除管理员之外的其他人员
    val GET_USER_RELATIONS: String = Api().HOST + "administration-relation/list-admin-relation"
}
