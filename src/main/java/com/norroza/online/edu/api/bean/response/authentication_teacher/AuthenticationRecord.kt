/*
 * Immutable value holding apply and check date strings, an integer status, a Long id and reason
 * text.
 */
package com.norroza.online.edu.api.bean.response.authentication_teacher

data class AuthenticationRecord(
    val applyDate: String,
    val caStatus: Int,
    val checkDate: String,
    val id: Long,
    val reason: String
)
