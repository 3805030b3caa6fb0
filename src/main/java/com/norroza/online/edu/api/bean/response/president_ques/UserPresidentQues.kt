/*
 * Mutable record of one question entry; ids and state default to zero, while text and times are
 * strings defaulting to empty.
 */
package com.norroza.online.edu.api.bean.response.president_ques

data class UserPresidentQues(
    var id: Int = 0,
    var plateId: Int = 0,
    var plateName: String = "",
    var solvedTime: String = "",
    var state: Int = 0,
    var submitTime: String = "",
    var title: String = "",
    var typeId: Int = 0,
    var typeName: String = ""
)
