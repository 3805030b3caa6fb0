/*
 * Holds one question category in mutable fields; text defaults to null and numbers to zero.
 */
package com.norroza.online.edu.api.bean.response.ques_manage

/**问题分类*/
class QuesType {
    var createTime: String? = null
    var createUser = 0
    var id = 0
    var issueCount = 0
    var labelText: String? = null
    var name: String? = null
    var status = 0
    var universityId = 0
    var updateTime: String? = null
    var updateUser = 0
}
