package com.norroza.online.edu.view.fragment.live

import unnamed.ToastUtils
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack


/**
 * Success is ignored; only a failure message is passed to ToastUtils.showToast.
 */
class InsertLogCallBack : NetCallBack {
    override fun OnSuccess(resp: BaseResp?) {

    }

    override fun OnFailed(e: String?, code: Int) {
        ToastUtils.showToast(e)
    }
}
