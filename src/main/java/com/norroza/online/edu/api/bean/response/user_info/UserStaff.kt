/*
 * Staff relation record extending BaseChoiceObj; every property is fixed after construction except
 * count, which callers can change later.
 */
package com.norroza.online.edu.api.bean.response.user_info

import com.norroza.online.edu.base.BaseChoiceObj

data class UserStaff(
    val id: Int,
    val positionId: Int,
    val positionName: String,
    val relationId: Int,
    val type: Int,
    val universityId: Int,
    val universityName: String,
    val userId: Int,
    var count: Int
): BaseChoiceObj()
