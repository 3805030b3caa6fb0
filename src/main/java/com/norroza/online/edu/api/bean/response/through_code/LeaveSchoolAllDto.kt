package com.norroza.online.edu.api.bean.response.through_code

/** 出校记录详情 */
data class LeaveSchoolAllDto(
    val accessRecordDetailDTO: StuThroughRecord,
    val schoolBackAllDto: SchoolBackAllDto
)
