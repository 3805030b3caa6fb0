/*
 * Holds one live-course playback record; every field has a default, so it can be built without
 * arguments.
 */
package com.norroza.online.edu.api.bean.response.live

/**
 * Equality, hashing and copy cover all eleven fields, since each is declared in the primary
 * constructor.
 */
data class LivePlayBack(
    var coverUrl: String = "",
    var createTime: String = "",
    var createUser: Long = 0,
    var id: Long = 0,
    var liveCourseId: Long = 0,
    var status: Int = 0,
    var title: String = "",
    var updateTime: String = "",
    var updateUser: Long = 0,
    var videoId: String = "",
    var videoStatus: String = ""
)
