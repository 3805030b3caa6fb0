/*
 * Immutable record with no defaults, so every value must be supplied when it is built.
 */
package com.norroza.online.edu.api.bean.response.president_ques

data class PresidentQuesType(
    val example: String,
    val flag: Boolean,
    val id: Int,
    val name: String,
    val pageNum: Int,
    val pageSize: Int,
    val plateId: Int
)
