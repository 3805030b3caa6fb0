/*
 * Pairs a label string with an integer value and extends BaseChoiceObj.
 */
package com.norroza.online.edu.api.bean.response.authentication_teacher

import com.norroza.online.edu.base.BaseChoiceObj

class FClasses(
    val label: String,
    val value: Int
) : BaseChoiceObj()
