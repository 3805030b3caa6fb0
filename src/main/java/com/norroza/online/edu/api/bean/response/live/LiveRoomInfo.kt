/*
 * Holds one live room's id, room code, status, online count, user id, and push and pull stream
 * addresses, plus a list of QualityList pull entries.
 */
package com.norroza.online.edu.api.bean.response.live

/**
 * Every field defaults to an empty string, zero or an empty list, so the class can be built with
 * no arguments, and all fields stay reassignable.
 */
data class LiveRoomInfo(
    var appName: String = "",
    var artcPushUrl: String = "",
    var flvPullUrl: String = "",
    var liveCourseId: Int = 0, //直播id,
    /***
     * 在线人数
     */
    var liveOnlineNum: Int = 0,
    var liveRoomCode: String = "", //直播房间号,
    var liveStatus: Int = 0, //直播状态,
    var m3u8PullUrl: String = "",
    var pullDomain: String = "",
    var pushDomain: String = "",
    var rtmpPullUrl: String = "",
    var rtmpPushUrl: String = "",
    var udpPulUrl: String = "",
    var userId: Long = 0,
    var pullAddressList: ArrayList<QualityList> = arrayListOf()
)
