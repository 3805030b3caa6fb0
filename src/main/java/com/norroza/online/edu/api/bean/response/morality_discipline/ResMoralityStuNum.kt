package com.norroza.online.edu.api.bean.response.morality_discipline

import com.norroza.online.edu.base.BaseChoiceObj

/**
 * 德育 所有学生
 */

data class ResMoralityStuNum (
    val current: Int,
    val id: Int
) : BaseChoiceObj()
