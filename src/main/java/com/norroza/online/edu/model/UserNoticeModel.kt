package com.norroza.online.edu.model

import com.norroza.online.edu.api.bean.response.RedPoint

/**
 * Keeps the last unread-message counts (red points) so the home page can show them again.
 */
class UserNoticeModel {

    companion object {
        private var instance: UserNoticeModel? = null

        @Synchronized
        fun getInstance(): UserNoticeModel {
            if (instance == null) {
                instance = UserNoticeModel()
            }
            return instance!!
        }
    }

    var redPointInfo: RedPoint? = null
}
