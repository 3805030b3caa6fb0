package com.norroza.online.edu.api

/**
 * 支部报名
 */
object VideoTaskApi {

    /**
     * 获取报名历史
     */
    val GET_SIGN_UP_HIS = "${Api().HOST}publicity/sign-up/querySignUpListByCondition"

    /**
     * 获取报名状态
     */
    val GET_SIGN_UP_STATUS = "${Api().HOST}publicity/sign-up/check/signup"

    /**
     * 获取个人报名记录
     */
    val GET_SIGN_UP_RECORD = "${Api().HOST}publicity/sign-up/list/history"

    /**
     * 获取报名详情
     * id	报名id	integer
     */
    val GET_SIGN_UP_DETAILS = "${Api().HOST}publicity/sign-up/querySignUpDetailById"

    /**
     * 获取高校列表
     * 状态 可报名
     * code_agency_id 当前用户学校id
     * include_user_sign_up 我的分组 0
     * include_user_sign_up_team 团队分组 1
     * page current 当前页
     * page size 每页条数
     */
    val GET_SIGN_UP_UNIVERSITY = "${Api().HOST}publicity/sign-up/querySignUpListByCondition"

    /**
     * 提交报名
     * (批量)
     * university[List] 高校list
     * agreementNo：协议号
     * signupid：报名id
     * universityid : 高校id
     * userid : 用户id
     */
    val SIGN_UP = "${Api().HOST}publicity/sign-up/submit"

    /**
     * 获取用户身份
     * signupid：报名id
     * userid : 用户id
     */
    val GET_USER_ROLE_INFO = "${Api().HOST}publicity/sign-up/getUserInfoByUniversityIdAndUserId"

    /**
     * 获取协议列表
     */
    val GET_AGREEMENT_LIST = "${Api().HOST}publicity/agreement/queryAgreementInfoByCondition"

    /**
     * 发送验证码
     * userid: 用户id
     * cardkey: 身份证号
     * phone: 手机号
     */
    val SEND_SMS = "${Api().HOST}publicity/agreement/user/send/msg"

    /**
     * 提交验证码
     */
    val SET_AGREEMENT = "${Api().HOST}publicity/agreement/user/sign"


    /**
     * 任务列表
     * code_agency_id
     * user_id
     */
    val GET_TASK_LIST = "${Api().HOST}publicity/task/list/condition"

    /**
     * 获取TODOliebiao 任务列表
     * code_agency_id
     * user_id
     */
    val GET_TASK_LIST1 = "${Api().HOST}publicity/task/list/todo"

    /**
     * 任务详情
     * id 任务id
     * user_id
     * code_agency_id
     */
    val GET_TASK_DETAILS = "${Api().HOST}publicity/task/queryVideoTaskById"

    /**
     * 提交任务
     */
    val ADD_TASK = "${Api().HOST}publicity/result/add"

    /**
     * 获取任务详情
     * id	记录id	integer
     * user_id	用户id	integer
     * code_agency_id
     */
    val GET_TASK_RESULT = "${Api().HOST}publicity/result/queryResultDetailById"

    /**
     * 检查协议
     */
    val CHECK_AGREEMENT = "${Api().HOST}publicity/agreement/user/check/new"

    /**
     * 获取我的协议
     */
    val GET_MY_AGREEMENT = "${Api().HOST}publicity/agreement/user/queryAgreementUserByCondition"

    /**
     * 获取海报图
     */
    val GET_POSTER_PIC = "${Api().HOST}publicity/pic/get"

}
