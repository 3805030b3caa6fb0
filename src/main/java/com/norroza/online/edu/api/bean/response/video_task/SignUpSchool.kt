/*
 * Holds one sign-up record in mutable properties, each with a default, so an instance can be built
 * with no arguments and filled in afterwards.
 */
package com.norroza.online.edu.api.bean.response.video_task

/**
 * Unset fields read as empty text or zero, never null.
 */
data class SignUpSchool(

    var administrativeUnit: String = "",
    var auditTime: String = "",
    var className: String = "",
    var createTime: String = "",
    var createUser: Int = 0,
    var facultyName: String = "",
    var id: Int = 0,
    var isAdopt: Int = 0,
    var majorName: String = "",
    var phone: String = "",
    var reviewerId: Int = 0,
    var reviewerName: String = "",
    var roleName: String = "",
    var status: Int = 0,
    var type: Int = 0,
    var universityId: Int = 0,
    var universityName: String = "",
    var updateTime: String = "",
    var updateUser: Int = 0,
    var userId: Int = 0,
    var userName: String = ""
)
