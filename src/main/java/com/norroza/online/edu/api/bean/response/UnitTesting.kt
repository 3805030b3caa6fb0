/*
 * Holds one question record; only userAnswer is a var, so it can be changed after the object is
 * built.
 */
package com.norroza.online.edu.api.bean.response

data class UnitTesting(
    val explainText: String?,
    val id: Int,
    val options: String,
    val sanswer: String?,
    val status: Int,
    val title: String?,
    val type: Int,
    var userAnswer: String?,
)
