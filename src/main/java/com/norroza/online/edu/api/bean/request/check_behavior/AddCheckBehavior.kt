package com.norroza.online.edu.api.bean.request.check_behavior

/**
 * Every field starts null, so only the fields that are assigned carry values. The two person ids
 * are Long, but the faculty, major, class, university and grade ids are Int.
 */
class AddCheckBehavior {
    var checkType: Int?= null//检查类型
    var disciplinaryContent: String?= null//违纪行为描述
    var disciplinaryInfo: String?= null//违规信息
    var disciplineTypeId: Int?= null//纪律处分
    var disciplinaryPhotoUrl: String?= null//相关资料
    var checkUserId: Long?= null//被检查人id
    var checkUserName: String?= null//被检查人姓名
    var facultyId: Int?= null//二级学院id
    var facultyName: String?= null//二级学院名称
    var majorId: Int?= null//专业id
    var majorName: String?= null//专业名称
    var classId: Int?= null//班级id
    var className: String?= null//班级名称
    var universityId: Int?= null//高校id
    var universityName: String?= null//高校名称
    var gradeId: Int?= null//年级id
    var gradeName: String?= null//年级名称
    var userId: Long?= null//用户id
    var studentName: String?= null//学生名称
    var auditStatus: Int?= null//审核状态
    var auditorTime: String?= null//审核时间
    var checkBatchId: Long?= null//检查事项id
    var commitTime: String?= null//提交时间
    var failureAuditInfo: String?= null//失败原因
    var phone: String?= null//联系方式
    var auditorId: Int?= null//审核人id
    var auditorName: String?= null//审核人
}
