/*
 * Holds the URLs for finding a timetable by name, for supervisor appraisal records (listed by
 * school or by teacher, created or edited) and for term teaching appraisal lists and records. Each
 * URL appends a path to Api().HOST, and its String type is inferred.
 */
package com.norroza.online.edu.api

/**
 * Every value is fixed when the object is first accessed.
 */
object EvaluationApi {
    /**
     * 按名称查询课表
     */
    val queryTable = Api().HOST + "classes-timetable/classesTimetableByName"

    /**
     * 学校督导表列表
     */
    val getSchoolRecord = Api().HOST + "supervisor-appraise/selectSupervisorAppraiseRelationPageListByUniversityId"

    /**
     * 教师督导表列表
     */
    val getTeacherRecord = Api().HOST + "supervisor-appraise/selectSupervisorAppraiseRelationPageListByUserId"

    /**
     * 新增督导表
     */
    val createRecord = Api().HOST + "supervisor-appraise/insertSupervisorAppraiseRelation"

    /**
     * 编辑督导表
     */
    val updateRecord = Api().HOST + "supervisor-appraise/updateSupervisorAppraiseRelation"

    /**
     * 学校列表
     */
    val GET_T_SCHOOLS = Api().HOST + "university/findTeachUniversityList"

    /**
     * 学期评教列表
     */
    val GET_TEACH_EVALUATION = Api().HOST + "teacher-appraise/teachAppraise"

    /**
     * 学期评教记录
     */
    val GET_TEACH_EVALUATION_DETAILS = Api().HOST + "teacher-appraise/teachAppraiseRecord"
}
