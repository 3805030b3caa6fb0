/*
 * Leaf choice node; most of its fields are untyped Any, and its value is a Long, unlike the Int
 * values on the other nodes.
 */
package com.norroza.online.edu.api.bean.response.authentication_teacher

import com.norroza.online.edu.base.BaseChoiceObj

data class AuthMajor(
    val children: Any,
    val code: Any,
    val introduction: Any,
    val label: String,
    val type: Any,
    val value: Long
):BaseChoiceObj()
