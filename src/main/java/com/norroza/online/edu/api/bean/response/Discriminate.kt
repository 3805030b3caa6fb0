/*
 * Holds one discipline of a university: name, type id, status, delete type and creation time.
 */
package com.norroza.online.edu.api.bean.response

import com.norroza.online.edu.base.BaseChoiceObj

data class Discriminate(
    val createTime: Long,
    val deleteType: Int,
    val disciplineName: String,
    val disciplineTypeId: Int,
    val status: Int,
    val universityId: Int
) : BaseChoiceObj() {
}
