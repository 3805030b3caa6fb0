package com.norroza.online.edu.api

/**
 * 直播Api
 */
object TrainLiveApi {

    /**
     * 获取直播间列表
     */
    val GET_LIVE_ROOMS = "${Api().HOST}object/queryLiveListByUserId"

    /**
     * 获取直播间信息
     */
    val GET_LIVE_ROOM_INFO = "${Api().HOST}getLiveRoomInfo"

    /**
     * 获取直播间详情
     */
    val GET_LIVE_ROOM_DETAILS = "${Api().HOST}live/course/%s"

    /**
     * 获取聊天室token
     */
    val GET_CHAT_ROOM_TOKEN = "${Api().HOST}chat/getLoginToken?appKey=%s&deviceId=%s&userId=%s"


    /**
     * 插入日志
     */
    val INSERT_LIVE_LOG = "${Api().HOST}log/insertLiveObjectLog"


    /**
     * 获取直播间观看权限
     */
    val GET_LIVE_ROOM_AUTH = "${Api().HOST}object/queryUserWatchRight"

    /**
     * 获取直播间禁言
     */
    val GET_LIVE_CHAT_AUTH = "${Api().HOST}chat/queryForbiddenWordsToRoomUser"

    /**
     * 获取直播间黑名单
     */
    val GET_LIVE_BLACK_LIST = "${Api().HOST}chat/queryBlacklistToRoomUser"

    /**
     * 获取直播间历史课程
     */
    val GET_LIVE_PLAY_BACK = "${Api().HOST}live/course/queryLivePlayBackByLiveCourseIdAndPage"

    /**
     * 获取直播间课件
     */
    val GET_LIVE_FILE_LIST = "${Api().HOST}file/queryLiveFileById"

    /**
     * 校验直播间密码
     */
    val VERITY_ROOM_PWD = "${Api().HOST}live/course/verifyPassword"

    /**
     * 校验已输入过密码
     */
    val VERITY_HAS_INPUT_PWD = "${Api().HOST}chat/checkUserHasVerify"

    /**
     * 获取直播配置
     */
    val GET_LIVE_CONFIG = "${Api().HOST}getLiveConfigInfo"
}
