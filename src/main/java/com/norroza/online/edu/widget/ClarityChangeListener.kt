/*
 * Shows a toast reporting the outcome of a player track change, one message on success and another
 * on failure, ignoring the track and error details passed in.
 */
package com.norroza.online.edu.widget

import com.aliyun.player.IPlayer
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.nativeclass.TrackInfo
import unnamed.ToastUtils

class ClarityChangeListener : IPlayer.OnTrackChangedListener {
    override fun onChangedSuccess(p0: TrackInfo?) {
        ToastUtils.showFormattedToast("清晰度切换成功")
    }

    override fun onChangedFail(p0: TrackInfo?, p1: ErrorInfo?) {
        ToastUtils.showFormattedToast("清晰度切换失败")
    }
}
