package com.norroza.online.edu.api.bean.response.images_manage

/**
 * 宿舍信息
 */
data class TDormitoryImage(
    var campus_id: Int = 0,//校区ID
    var dormitoryName: String = "",//宿舍名称
    var dormitoryNumber: Int = 0,//房间号
    var id: Long = 0,//表ID
    var instructorName: String = "",//辅导员名称
    var instructorUserId: Int = 0,//辅导员id
    var pictures: String = "",//图片
    var supplementaryNotes: String = "",//备注
    var universityId: Int = 0,//学校ID
    var dormitoryAllotId: Int = 0,//宿舍分配ID
    var uploadDate: Long = 0,//上传时间
    var createTime: Long = 0//创建时间
) {}
