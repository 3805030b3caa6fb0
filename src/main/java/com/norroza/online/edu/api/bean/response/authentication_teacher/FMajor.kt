/*
 * A label-value item extending BaseChoiceObj whose children list of FClasses forms a two-level
 * tree.
 */
package com.norroza.online.edu.api.bean.response.authentication_teacher

import com.norroza.online.edu.base.BaseChoiceObj

import java.util.ArrayList

class FMajor(
    val children: ArrayList<FClasses>,
    val code: Any,
    val introduction: Any,
    val label: String,
    val type: Any,
    val value: Int
) : BaseChoiceObj()
