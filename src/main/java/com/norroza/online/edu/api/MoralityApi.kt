package com.norroza.online.edu.api

/**
 * 校园德育 接口
 */
object MoralityApi {
    /**获取"功能设置"开关列表对象*/
    val GET_MORALITY_SWITCH = Api().HOST + "type-set/list"
    /**根据学年和学生id获取德育成绩列表*/
    val GET_MORALITY_STU_NUM = Api().HOST + "time-set/getSchoolYearList"

    /**根据学年和学生id对各项评分以及总分*/
    val GET_SCORE_FOR_STU_NUM = Api().HOST + "me/assess/result/grade"

    /**获取成绩列表*/
    val GET_MORALITY_ITEM = Api().HOST + "me/assess/item/list/get"

    /**教师端获取指定纪律处分详情*/
    val GET_DISCIPLINE_DETAILS = Api().HOST + "classroomDisciplines/getDetail"

    /**教师处理学生课堂违纪纪录处分*/
    val COMMIT_DISCIPLINE = Api().HOST + "classroomDisciplines/handle"

    /**教师按班级分页查询课堂纪律*/
    val GET_CLASS_DISCIPLINES: String = Api().HOST + "classroomDisciplines/pageOfTeacher"

}
