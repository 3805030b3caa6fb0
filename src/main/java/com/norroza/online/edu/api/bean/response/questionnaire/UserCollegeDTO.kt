/*
 * Holds one user's school, department, major and class placement, with an id and a display name
 * for each; every field is mutable and has a default of zero or empty.
 */
package com.norroza.online.edu.api.bean.response.questionnaire

/**
 * Because it is a data class, equality, hashCode and copy use all ten properties together.
 */
data class UserCollegeDTO(
    /**
     * 班级id
     */
    var classId: Int = 0,
    /**
     * 班级名称
     */
    var className: String = "",
    /**
     * 学生基础信息与学校信息关联id
     */
    var collegeRelationId: Int = 0,
    /**
     * 院系id
     */
    var departmentId: Int = 0,
    /**
     * 院系名称
     */
    var departmentName: String = "",
    /**
     * 专业id
     */
    var majorId: Int = 0,
    /**
     * 专业名称
     */
    var majorName: String = "",
    /**
     * 学校id
     */
    var schoolId: Int = 0,
    /**
     * 学校名称
     */
    var schoolName: String = "",
    /**
     * 用户id
     */
    var userId: Int = 0
)
