/*
 * Holds one video task's details as a mutable data class. Every field has a default, so an
 * instance can be built empty and filled in afterwards.
 */
package com.norroza.online.edu.api.bean.response.video_task

/**
 * endTime is a Long while publishTime is a String, so the two times come in different forms;
 * vtScriptDTO defaults to a no-argument VtScriptDTO.
 */
data class VideoTaskDetails(
    var createUser: Int = 0,
    var endTime: Long = 0,
    var id: Int = 0,
    var longTerm: Int = 0,
    var publishName: String = "",
    var publishNow: Int = 0,
    var publishTime: String = "",
    var requirement: String = "",
    var status: Int = 0,
    var taskScriptId: Int = 0,
    var taskState: Int = 0,
    var taskTheme: String = "",
    var taskTypeId: Int = 0,
    var taskTypeName: String = "",
    var type: Int = 0,
    var updateUser: Int = 0,
    var vtScriptDTO: VtScriptDTO = VtScriptDTO()
)
