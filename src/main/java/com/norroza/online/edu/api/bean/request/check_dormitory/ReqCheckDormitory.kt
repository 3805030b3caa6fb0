package com.norroza.online.edu.api.bean.request.check_dormitory

/**
 * @field [accessControlTypeId]类型ID
 * @field [accessControlTypeName]类型名称
 * @field [dormitoryId]宿舍楼id
 * @field [dormitoryName]宿舍名
 * @field [dormitoryNumber]宿舍号
 * @field [studentName]学生姓名
 * @field [studentPhone]学生号码
 * @field [instructorName]教官姓名
 * @field [instructorPhone]教官号码
 * @field [dutyUserName]当天值班人员姓名
 * @field [dutyUserId]当天值班人员id
 * @field [detail]备注信息
 * @field [fileUrl]图片路径
 * @field [universityId]学校id
 * */
data class ReqCheckDormitory(var accessControlTypeId: Int = 0,
                             var accessControlTypeName: String = "",
                             var detail: String = "",
                             var dormitoryId: Int = 0,
                             var dormitoryName: String = "",
                             var dormitoryNumber: String = "",
                             var fileUrl: String = "",
                             var instructorName: String = "",
                             var instructorPhone: String = "",
                             var studentName: String = "",
                             var studentPhone: String = "",
                             var universityId: Int = 0) {
    /**
     * Declared in the body, not the constructor, so this and dutyUserId are left out of equals,
     * hashCode, toString and copy; a copy() starts both at null.
     */
    var dutyUserName: String? = null
    /**
     * Null means no duty user was set, unlike the constructor fields, which default to 0 or an
     * empty string.
     */
    var dutyUserId: Long? = null
}
