/*
 * Immutable response: a bound flag, QR code string and user id.
 */
package com.norroza.online.edu.api.bean.response.user_info

data class ResOTP(
    val binded: Boolean,
    val qrCode: String,
    val userId: Long
)
