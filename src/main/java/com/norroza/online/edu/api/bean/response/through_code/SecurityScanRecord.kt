package com.norroza.online.edu.api.bean.response.through_code

/**
 * @param id 记录ID
 * @param sourceTypeId 来源ID
 * @param scanTime 扫码时间
 * @param studentId 学生ID
 * @param studentName 学生姓名
 * @param sourceType 来源类型
 * @param scanType 扫码类型
 * */
data class SecurityScanRecord(
    val id: Int,
    val scanTime: Long,
    val studentId: Int,
    val studentName: String,
    val sourceTypeId: Int,
    val sourceType: Int,
    var scanType: Int
)
