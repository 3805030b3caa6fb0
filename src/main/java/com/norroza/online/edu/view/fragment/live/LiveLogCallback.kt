/*
 * Handles replies to the live-log POST sent by insertLog: success is ignored, and a failure shows
 * its error text as a toast.
 */
package com.norroza.online.edu.view.fragment.live

import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack

import unnamed.ToastUtils

class LiveLogCallback : NetCallBack {
    override fun OnSuccess(resp: BaseResp?) {

    }

    override fun OnFailed(e: String?, code: Int) {
        ToastUtils.showFormattedToast(e)
    }
}
