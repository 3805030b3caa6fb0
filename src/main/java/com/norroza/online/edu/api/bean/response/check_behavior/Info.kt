/*
 * Groups four integer tallies in an immutable data class, nested inside CheckBehaviorSign.
 */
package com.norroza.online.edu.api.bean.response.check_behavior

data class Info(
        val checkTotal: Int,
        val notPassTotal: Int,
        val notYet: Int,
        val passTotal: Int
)
