/*
 * Holds one join-class application record as an immutable Kotlin data class, with equality and
 * copy built from its constructor fields.
 */
package com.norroza.online.edu.api.bean.response.join_class

/**
 * Only className, createTime, instructorUser, sex, universityName and updateTime may be null.
 */
data class ResJoinClassApply(
    val approvalStatus: Int,
    val approvalTime: Long,
    val authorizationCode: String,
    val card: String,
    val className: String?,
    val classesId: Int,
    val createTime: Long?,
    val createUser: Int,
    val facultyName: String,
    val id: Long,
    val instructorUser: String?,
    val majorName: String,
    val phone: String,
    val sex: String?,
    val universityName: String?,
    val updateTime: Long?,
    val updateUser: Long,
    val userId: Long,
    val userName: String,
    val userType: Int
)
