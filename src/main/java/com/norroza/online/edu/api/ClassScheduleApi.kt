/*
 * Builds the endpoint URLs for timetables, term weeks and calendars, lesson changes and student
 * lesson appraisal, each as Api().HOST plus a relative path. Because the paths have no leading
 * slash, HOST must end with one for the URLs to be well formed. Callers only read these strings;
 * query parameters and request bodies are added elsewhere. Several entries share a path, so the
 * string alone does not tell them apart. For example, APPLY_CHANGE_LESSON and
 * GET_CHANGE_LESSON_LIST are equal.
 */
package com.norroza.online.edu.api

/**
 * As a Kotlin object, all fields are computed together once, on the first access to any of them,
 * and are kept for the life of the process.
 */
object ClassScheduleApi {
    /**
     * Each field constructs a new Api instance only to read HOST, so a later change to what
     * Api().HOST returns does not reach these already computed values.
     */
    val GET_STU_SCHOOLS: String = Api().HOST + "university/findStudentUniversityList"

    /**
     * This is the teacher-side counterpart of GET_STU_SCHOOLS, and EvaluationApi.GET_T_SCHOOLS
     * holds exactly the same string.
     */
    val GET_T_SCHOOLS: String = Api().HOST + "university/findTeachUniversityList"

    /**
     * 获取本学期周次列表
     */
    val GET_SCHOOL_WEEK: String = Api().HOST + "ctTermCalenderItems/currentTermOfWeekNumberList"

    /**
     * 获取当前周次
     */
    val GET_SCHOOL_WEEK_NUM: String = Api().HOST + "ctTermCalenderItems/currentWeekNumber"

    /**
     * 获取每日课程
     */
    val GET_SCHOOL_TIMETABLE: String = Api().HOST + "ctTerms/get-daily-schedule-detail"

    /**
     * 班级周课程表
     */
    val GET_CLASS_WEEK_TIMETABLE: String = Api().HOST + "course-table/queryClassCourseTableList"

    /**
     * 获取校历时间段
     */
    val GET_SCHOOL_CALENDAR: String = Api().HOST + "ctTermCalenderItems/getWeekNumberByTermId"

    /**
     * 获取课程表信息（学生）
     */
    val GET_CLASS_SCHEDULE_STU: String = Api().HOST + "course-table/student"

    /**
     * 获取课程表信息（老师）
     */
    val GET_CLASS_SCHEDULE_T: String = Api().HOST + "course-table/teacher"

    /**
     * 申请调课单
     */
    val APPLY_CHANGE_LESSON: String = Api().HOST + "adjust-course/teacher"

    /**
     * 调课单列表
     */
    val GET_CHANGE_LESSON_LIST: String = Api().HOST + "adjust-course/teacher"

    /**
     * 获取调课单详细信息
     */
    val GET_CHANGE_LESSON_OBJ: String = Api().HOST + "adjust-course/teacher/detail"

    /**
     * 目标老师课表状态
     */
    val GET_TARGET_TABLE_STATUS: String = Api().HOST + "adjust-course/check-timetable-collide"

    /**
     * 获取目标调课的课表
     */
    val CHECK_TARGET_LESSON: String = Api().HOST + "classes-timetable/checkAdjustCourse"

    /**
     * 选择要调换的课程
     */
    val GET_WORK_LESSONS: String = Api().HOST + "t/twork/releasable-timetable"
    /*     学生评价课表   --start-------------------------------------------------         */
    /**
     * 获取是否评价
     */
    val GET_CLASS_SCHEDULE_COMMENTS: String = Api().HOST + "student-appraise/getStudentAppraiseStatus"

    /**
     * This path differs from GET_CLASS_SCHEDULE_COMMENTS only by the trailing 2, so swapping the
     * two constants sends the request to a different handler.
     */
    val GET_CLASS_SCHEDULE_COMMENTS2: String = Api().HOST + "student-appraise/getStudentAppraiseStatus2"

    /**
     * Adds a new appraisal, while UPDATE_CLASS_SCHEDULE_COMMENTS below edits existing ones under
     * the same prefix.
     */
    val ADD_CLASS_SCHEDULE_COMMENTS: String = Api().HOST + "student-appraise/addAppraise"

    val UPDATE_CLASS_SCHEDULE_COMMENTS: String = Api().HOST + "student-appraise/updateStudentAppraises"

    /**
     * Despite the ADD prefix, this points at the score calculation path, not at addAppraise.
     */
    val ADD_CLASS_SCHEDULE_COMMENTS2: String = Api().HOST + "student-appraise/calculateStudentAppraiseScore"

    /**
     * Its path looks up a setting by university id. The id is supplied by the caller and is not
     * part of this string.
     */
    val GET_SWITCH_STATUS: String = Api().HOST + "student-appraise/getInstallByUniversityId"

    /**
     * 学生课程评价列表
     */
    val GET_STU_LESSON_LIST: String = Api().HOST + "student-appraise/listByStudentId"

    /**
     * 评价课程信息
     */
    val GET_LESSON_EVALUATION_INFO: String = Api().HOST + "student-appraise/listStudentAppraiseByStudentAppraiseRelationId"

    /**
     * Looks up appraisal data by class timetable. GET_T_FEEDBACK_LIST below uses the same path
     * with a trailing 2.
     */
    val GET_LESSON_EVALUATION_INFO2: String = Api().HOST + "student-appraise/getByClassesTimetable"

    /**
     * 今日课程（老师）
     */
    val GET_TODAY_LESSONS: String = Api().HOST + "student-appraise/getStudentAppraiseRelationByTeacherId"

    /**
     * 反馈评教课程列表（老师）
     */
    val GET_T_LESSON_LIST: String = Api().HOST + "student-appraise/getBySelectStudentAppraiseDTO"

    /**
     * 学生课程评教课程信息
     */
    val GET_T_FEEDBACK_LIST: String = Api().HOST + "student-appraise/getByClassesTimetable2"

    /**
     * 学生反馈申请列表
     */
    val GET_T_FEEDBACK_APPLY_LIST: String = Api().HOST + "course/routing/studentAppraiseApplyFor/listByApp"

    /**
     * 添加反馈申请
     */
    val ADD_FEEDBACK_APPLY: String = Api().HOST + "course/routing/studentAppraiseApplyFor/add"
    /*     学生评价课表   --end         */
}
