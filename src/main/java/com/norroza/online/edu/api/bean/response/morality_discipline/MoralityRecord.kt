/*
 * Holds one morality record item as an immutable value: id, name, two Float scores, a times count
 * and a unit string.
 */
package com.norroza.online.edu.api.bean.response.morality_discipline

data class MoralityRecord(
    val id: Long,
    val name: String,
    val score: Float,
    val scoreType: Int,
    val singleScore: Float,
    val times: Int,
    val unit: String
)
