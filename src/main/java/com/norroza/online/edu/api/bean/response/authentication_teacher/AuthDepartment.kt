/*
 * Middle node of the choice tree: a department whose children list holds AuthMajor entries, each
 * with a label and a numeric value.
 */
package com.norroza.online.edu.api.bean.response.authentication_teacher

import com.norroza.online.edu.base.BaseChoiceObj

import java.util.ArrayList

data class AuthDepartment(
    val children: ArrayList<AuthMajor>,
    val label: String,
    val value: Int
) : BaseChoiceObj()
