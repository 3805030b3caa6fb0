/*
 * Holds one owed-fee record: a student's payable, paid and owed amounts, with school, faculty,
 * major, class and teacher details.
 */
package com.norroza.online.edu.api.bean.response

/**
 * Every property has a default, so an empty record can be built and filled later; the three
 * amounts are stored, not computed from each other.
 */
data class OweRecord(
    var callType: String = "", //呼叫类型
    var classId: Int = 0, //班级ID
    var className: String = "", //班级名
    var createTime: Long = 0,  //提交时间
    var createUser: Int = 0,
    var facultyId: Int = 0, //院系ID
    var facultyName: String = "",
    var id: Int = 0, //记录id
    var majorId: Int = 0,
    var majorName: String = "",
    var owedMoney: Float = 0F, // 欠费金额
    var paidMoney: Float = 0F, //已付金额
    var schoolId: Int = 0, //学校id
    var schoolName: String = "",
    var shouldMoney: Float = 0F, //应付金额
    var status: Int = 0,  //状态
    var studentId: Int = 0, //学生ID
    var studentName: String = "", //学生姓名

    var teacherId: Int = 0,
    var teacherName: String = "",
    var teacherPhone: String = "",
    var updateTime: Long = 0,
    var updateUser: Long = 0
)
