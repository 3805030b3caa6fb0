/*
 * Holds one student record as read-only fields: an in and an out approval, each with a number,
 * name and time text, plus student, class, faculty, major, university, instructor and source
 * references.
 */
package com.norroza.online.edu.api.bean.response.through_code

/**
 * As a data class it compares, hashes and copies by all twenty-one properties, and none is
 * nullable, so every value must be given to construct one.
 */
data class StuThroughRecord(
    val approvalIn: Int,
    val approvalInName: String,
    val approvalInTime: String,
    val approvalOut: Int,
    val approvalOutName: String,
    val approvalOutTime: String,
    val classesId: Int,
    val classesName: String,
    val facultyId: Int,
    val facultyName: String,
    val id: Int,
    val majorId: Int,
    val majorName: String,
    val sourceType: Int,
    val sourceTypeId: Long,
    val studentId: Int,
    val studentName: String,
    val universityId: Int,
    val universityName: String,
    val instructorId: Long,
    val instructorName: String
)
