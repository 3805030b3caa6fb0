package com.norroza.online.edu.api.bean.response.online_course

/**
 * 学习记录
 */
data class ResStudyRecord(
    val all: StudyRecord,
    val complete: StudyRecord,
    val notStart: StudyRecord
)
