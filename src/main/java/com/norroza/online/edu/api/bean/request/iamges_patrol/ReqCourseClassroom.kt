package com.norroza.online.edu.api.bean.request.iamges_patrol

/**
 * 课堂巡查记录
 */
class ReqCourseClassroom {
    /**
     * Every field is nullable and starts null, so any subset can be set.
     */
    var  classesId: Int?=null//班级id
    var  classesName: String?=null//班级名字
    var  classroomId: Int?=null//教室id
    var  classroomName: String?=null 	//教室名称
    var  classroomNumber: String?=null//教室编码
    var  courseId: Long?=null//课程Id
    var  courseName: String?=null//课程名称
    /**
     * Course start and end times are strings, while patrolTime below is a Long.
     */
    var  courseStartTime: String?=null//上课时间
    var  courseEndTime: String?=null//下课时间
    var  pictureUrl: String?=null//图片路径
    var  universityId: Int?=null//学校id
    var  universityName: String?=null//学校名字
    var  campusId: Long?=null//校园id
    var  campusName: String?=null//校园名字
    var  patrolResult: Int?=null//巡查结果
    var  reason: String?=null//异常原因
    var courseSection :String?=null//上课节数
    var classTimetableId :Long?=null//课程表id
    var teacherId :Long?=null// 老师id
    var teacherName :String?=null// 老师名字
    var patrolTime :Long?=null// 巡检时间
}
