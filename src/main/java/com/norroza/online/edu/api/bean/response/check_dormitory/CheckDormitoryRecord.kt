/*
 * Holds one dormitory check record; every constructor field defaults to zero or an empty string,
 * so it can be created with no arguments.
 */
package com.norroza.online.edu.api.bean.response.check_dormitory

/**
 * @Description: 查寝记录
 */
data class CheckDormitoryRecord(
    var accessControlTypeId: Int = 0,
    var accessControlTypeName: String = "",
    var createTime: Long = 0L,
    var detail: String = "",
    var dormitoryId: Int = 0,
    var dormitoryName: String = "",
    var dormitoryNumber: Int = 0,
    var fileUrl: String = "",
    var id: Long = 0L,
    var instructorName: String = "",
    var instructorPhone: String = "",
    var studentName: String = "",
    var studentPhone: String = "",
    var universityId: Int = 0
) {
    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore it.
     */
    var dutyUserName: String? = null
}
