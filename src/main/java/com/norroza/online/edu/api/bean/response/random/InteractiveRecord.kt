/*
 * Mutable data class for one record; every field defaults to zero or an empty string.
 */
package com.norroza.online.edu.api.bean.response.random

data class InteractiveRecord(
    var classroomInteractionCourseId: Int = 0,
    var createTime: Long = 0,
    var id: Int = 0,
    var source: String = "",
    var type: Int = 0
)
