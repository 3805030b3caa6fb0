/*
 * Handles the reply to the status-clearing request: success empties the teacher model's message
 * code, and failure shows the error text in a toast.
 */
package com.norroza.online.edu.view.activity

import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.model.TeacherInfoModel
import unnamed.ToastUtils

class ClearStatusCallBack : NetCallBack {
    override fun OnSuccess(resp: BaseResp) {
        TeacherInfoModel.getInstance().setMsgCode("")
    }

    override fun OnFailed(e: String, code: Int) {
        ToastUtils.showFormattedToast(e)
    }
}
