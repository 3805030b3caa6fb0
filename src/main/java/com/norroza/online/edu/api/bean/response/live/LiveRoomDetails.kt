/*
 * Holds the details of one live room as a mutable data class, with a nested LiveRoomInfo and a
 * list of LiveFileDTOS.
 */
package com.norroza.online.edu.api.bean.response.live

import java.util.ArrayList

/**
 * Every property has a default, so the class can be built with no arguments. Each instance gets
 * its own empty list and new LiveRoomInfo. Time fields are strings that default to empty.
 */
data class LiveRoomDetails(
    var actualEndTime: String = "",
    var actualNum: Int = 0,
    var actualStartTime: String = "",
    var duration: Long = 0,
    var endTime: String = "",
    var facultyId: Int = 0,
    var id: Int = 0,
    var introduction: String = "",
    var liveFileDTOS: ArrayList<LiveFileDTOS> = arrayListOf(),
    var liveInfo: LiveRoomInfo = LiveRoomInfo(),
    var liveState: Int = 0,
    var liveTitle: String = "",
    var participationNum: Int = 0,
    var remind: Int = 0,
    var roomType: Int = 0,
    var startTime: String = "",
    var template: String = "",
    var universityId: Int = 0,
    var userId: Long = 0L,
    var userName: String = "",
    var chatRoomCode : String = ""
)
