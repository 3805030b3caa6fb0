/*
 * Mutable counterpart of the approval record that adds number, pictures, reason and
 * universityName, with every property defaulted so a no-argument constructor works.
 */
package com.norroza.online.edu.api.bean.response.patrol_manage

/**
 * Not a data class, so two instances are equal only when they are the same object.
 */
class PatrolApproveDetails {
    var areaId: Int = 0
    var areaName: String? = null
    var campusId: Int = 0
    var campusName: String? = null
    var classroomId: Int = 0
    var classroomName: String? = null
    var createTime: Long = 0
    var createUser: Long? = null
    var createUserName: String? = null
    /**
     * An unset dormitory id reads null, while an unset area or classroom id reads 0.
     */
    var dormitoryId: Int? = null
    var dormitoryName: String? = null
    var dutyUserId: Long? = null
    var dutyUserName: String? = null
    var examineState: Int = 0
    var examineTime: Long = 0
    var id: Long? = null
    var isQualified: Int = 0
    var number: String? = null
    var patrolDate: Long = 0
    var pictures: String? = null
    var reason: String? = null
    var universityId: Int? = null
    var universityName: String? = null
}
