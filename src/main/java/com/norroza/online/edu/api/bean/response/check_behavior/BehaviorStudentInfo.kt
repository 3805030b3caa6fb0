/*
 * Holds one student's account and academic placement (class, faculty, grade, major, university,
 * each as id and name) for a behavior-check response.
 */
package com.norroza.online.edu.api.bean.response.check_behavior

import com.norroza.online.edu.base.BaseChoiceObj

/**
 * Only studentName and phone are var and can change after construction.
 */
data class BehaviorStudentInfo(
    val classId: Int,
    val className: String,
    val facultyId: Int,
    val facultyName: String,
    val gradeId: Int,
    val gradeName: String,
    val majorId: Int,
    val majorName: String,
    val universityId: Int,
    val universityName: String,
    val userId: Long,
    val username: String,

    var studentName: String,
    var phone: String,
) : BaseChoiceObj()
