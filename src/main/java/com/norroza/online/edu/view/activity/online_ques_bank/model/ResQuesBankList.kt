/*
 * Holds one question bank record as an immutable value; being a data class, its equality, hashing
 * and copy all come from these constructor properties.
 */
package com.norroza.online.edu.view.activity.online_ques_bank.model

/**
 * deleteUserName, updateTime and updateUser are non-null Any, so callers must cast them before
 * use.
 */
data class ResQuesBankList(
    val allowEdit: Int,
    val courseCode: String,
    val courseId: Int,
    val courseName: String,
    val createTime: Long,
    val createUser: Int,
    val createUserName: String,
    val deleteUserName: Any,
    val educationalLevel: String,
    val educationalLevelArr: List<Int>,
    val id: Long,
    val publicConfig: Int,
    val questionBankName: String,
    val questionNum: Int,
    val semester: String,
    val subjectName: String,
    val universityId: Int,
    val updateTime: Any,
    val updateUser: Any
)
