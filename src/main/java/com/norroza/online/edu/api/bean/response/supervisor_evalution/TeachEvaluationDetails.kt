/*
 * Immutable value holder that pairs a list of appraise records with term names and a time span.
 */
package com.norroza.online.edu.api.bean.response.supervisor_evalution

import java.util.ArrayList

/**
 * Nothing here checks that stratTime precedes endTime.
 */
data class TeachEvaluationDetails(
    val appraiseRecordDTOList: ArrayList<AppraiseRecordDTO>,
    val appraiseTermName: String,
    val endTime: Long,
    val stratTime: Long,
    val termName: String
)
