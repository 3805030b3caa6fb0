package com.norroza.online.edu.api.bean.response.online_course

import com.norroza.online.edu.base.BaseChoiceObj

/**
 * 教员证书
 */
data class TeacherCer(
    val grantTeacherName: String,
    val grantTeacherNumber: String
) : BaseChoiceObj() {
}
