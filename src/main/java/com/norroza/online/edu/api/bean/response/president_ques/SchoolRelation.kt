/*
 * Mutable record of numeric ids, names and a creation time; each field defaults to zero or an
 * empty string.
 */
package com.norroza.online.edu.api.bean.response.president_ques

data class SchoolRelation(
    var administrationId: Int = 0,
    var administrationName: String = "",
    var createTime: String = "",
    var createUser: Int = 0,
    var id: Int = 0,
    var name: String = "",
    var universityId: Int = 0,
    var updateUser: Int = 0,
    var userId: Int = 0
)
