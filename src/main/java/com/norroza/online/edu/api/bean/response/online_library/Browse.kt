/*
 * Holds a count paired with a url string, neither of them nullable.
 */
package com.norroza.online.edu.api.bean.response.online_library

data class Browse(
    val count: Int,
    val url: String
)
