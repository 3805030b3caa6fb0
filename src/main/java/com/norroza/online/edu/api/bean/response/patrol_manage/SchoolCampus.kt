/*
 * Mutable campus record with timestamps kept as strings and an isSelected flag that starts false.
 */
package com.norroza.online.edu.api.bean.response.patrol_manage

class SchoolCampus {
    var id: Long = 0
    var status: Int = 0
    var universityId: Long = 0
    var campusName: String = ""
    var createTime: String = ""
    var updateTime: String = ""
    var isSelected: Boolean = false
}
