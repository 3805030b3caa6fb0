/*
 * Handles the reply to the clear-status request: on success it empties the student model's message
 * code, and on failure it shows the error text as a toast.
 */
package com.norroza.online.edu.view.activity.userinfo

import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.model.StuUserInfoModel

import unnamed.ToastUtils

internal class ClearStatusCallBack : NetCallBack {
    override fun OnSuccess(resp: BaseResp) {
        StuUserInfoModel.getInstance().setMsgCode("")
    }

    override fun OnFailed(e: String, code: Int) {
        ToastUtils.showToast(e)
    }

}
