package com.norroza.online.edu.api.bean.response.images_manage

/**
 * 教室信息
 */
data class TClassroomImage(
    var campus_id: Int = 0,//校区ID
    var classroomName: String = "",//教室名称
    var classroomNumber: Int = 0,//教室号
    var id: Long = 0,//表Id
    var instructorName: String = "",//辅导员名称
    var instructorUserId: Long = 0,//辅导员id
    var pictures: String = "",//图片
    var supplementaryNotes: String = "",//备注
    var universityId: Int = 0,   //学校ID
    var classroomAllotId: Int = 0,   //教室分配ID
    var uploadDate: Long = 0,   //上传时间
    var createTime: Long = 0//创建时间
) {}
