/*
 * Mutable patrol summary whose ids default to 0 and whose names default to null, so a new instance
 * has every field set.
 */
package com.norroza.online.edu.api.bean.response.patrol_manage

class SchoolPatrol {
    var areaId: Long = 0
    var areaName: String? = null
    var avatar: String? = null
    var campusId: Long = 0
    var campusName: String? = null
    var classroomId: Long = 0
    var classroomName: String? = null
    var createUser: Long = 0
    var createUserName: String? = null
    var dormitoryId: Long = 0
    var dormitoryName: String? = null
    var dutyUserId: Long = 0
    var dutyUserName: String? = null
    var isQualified: Int = 0
    var examineState: Int = 0
    /**
     * Only id and patrolDate are nullable Longs here, so an unset value reads null rather than 0.
     */
    var id: Long? = null
    var patrolDate: Long? = null
}
