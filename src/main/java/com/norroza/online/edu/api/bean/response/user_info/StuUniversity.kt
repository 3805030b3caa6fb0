/*
 * Immutable university record; only code is mutable and may stay null.
 */
package com.norroza.online.edu.api.bean.response.user_info

data class StuUniversity(
        val abbreviation: String,
        val id: Int,
        val name: String
) {
    var code: String? = null
}
