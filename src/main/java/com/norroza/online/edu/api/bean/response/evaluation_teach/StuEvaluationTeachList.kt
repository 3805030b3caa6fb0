package com.norroza.online.edu.api.bean.response.evaluation_teach

/**
 * 教学评价-学生评价列表数据
 */

data class StuEvaluationTeachList(
    var appraiseCount: Int = 0,//已评价次数
    var appraiseTrueCount: Int = 0,//合格次数
    var classesEndTime: String = "",//班级结束时间
    var classesId: Int = 0,//班级ID
    var classesName: String = "",//班级
    var classesStartTime: String = "",//班级开始时间
    var courseOfflineId: Int = 0,//线下课程ID
    var courseOfflineName: String = "",//线下课程名称
    var courseOfflineTeacher: String = "",//任课老师
    var createTime: String = "",//创建时间
    var dayWeek: Int = 0,//周
    var dtoList: ArrayList<Stu> = arrayListOf(),
    var facultyId: Int = 0,//分院Id
    var facultyName: String = "",//分院
    var id: Int = 0,//ID
    var majorId: Int = 0,//专业Id
    var majorName: String = "",//专业
    var phone: String = "",//班级电话
    var room: String = "",//教室
    var status: Int = 0,//状态
    var termId: Int = 0,//期数Id
    var timeDay: Int = 0,//天
    var times: String = "",//时间
    var universityId: Int = 0,//学院Id
    var userId: Int = 0,//用户ID
    var weekNumber: Int = 0//周
)
