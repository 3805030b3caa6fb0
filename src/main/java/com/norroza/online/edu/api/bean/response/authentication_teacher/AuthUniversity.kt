/*
 * Top choice node: a university whose children are AuthDepartment items, each holding AuthMajor
 * items, forming a three-level tree.
 */
package com.norroza.online.edu.api.bean.response.authentication_teacher

import com.norroza.online.edu.base.BaseChoiceObj

import java.util.ArrayList

data class AuthUniversity(
    val abbreviation: Any,
    val banner: Any,
    val children: ArrayList<AuthDepartment>,
    val description: Any,
    val label: String,
    val value: Int
):BaseChoiceObj()
