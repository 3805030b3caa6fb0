/*
 * Faculty choice node holding FMajor children; as a plain class it lacks data-class equality and
 * copy.
 */
package com.norroza.online.edu.api.bean.response.authentication_teacher

import com.norroza.online.edu.base.BaseChoiceObj

import java.util.ArrayList

class AuthFaculty(
    val children: ArrayList<FMajor>,
    val label: String,
    val value: Int
) : BaseChoiceObj()
