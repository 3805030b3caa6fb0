/*
 * Handles the clear-status reply: success sets the teacher model's message code to an empty
 * string, and failure shows the error text as a toast.
 */
package com.norroza.online.edu.view.fragment.authentication_teacher

import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.model.TeacherInfoModel

import unnamed.ToastUtils

class ClearUserStatusCallBack : NetCallBack {
    override fun OnSuccess(resp: BaseResp) {
        TeacherInfoModel.getInstance().setMsgCode("")
    }

    override fun OnFailed(e: String, code: Int) {
        ToastUtils.showFormattedToast(e)
    }

}
