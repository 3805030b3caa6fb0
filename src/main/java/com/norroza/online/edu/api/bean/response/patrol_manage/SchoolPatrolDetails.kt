/*
 * Holds one patrol record for a place as mutable properties. Non-null fields default to 0 or an
 * empty string, and six nullable fields start as null.
 */
package com.norroza.online.edu.api.bean.response.patrol_manage

class SchoolPatrolDetails {
    var campusId: Long = 0
    var campusName: String = ""
    var createTime: Long = 0
    var createUser: Int = 0
    var createUserName: String = ""
    var dutyUserId: Long = 0
    var dutyUserName: String = ""
    var examineState: Int = 0
    var examineTime: Long = 0
    var placeId: Int = 0
    var placeName: String = ""
    /**
     * Typed Any with an Int 0 default, so readers must check its type before use.
     */
    var placeNumber: Any = 0
    var patrolDate: Long = 0
    var universityId: Int = 0
    var universityName: String = ""
    var reason: String? = null
    var examineUser: Long? = null
    var examineUserName: String? = null
    var qualified: Int = 0
    var pictures: String? = null
    var info: String? = null
    var id: Long? = null
}
