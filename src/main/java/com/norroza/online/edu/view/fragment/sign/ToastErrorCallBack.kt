/*
 * A NetCallBack for requests whose result is not needed: success does nothing and failure shows
 * the error text as a toast.
 */
package com.norroza.online.edu.view.fragment.sign

import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import unnamed.ToastUtils

class ToastErrorCallBack : NetCallBack {
    override fun OnSuccess(resp: BaseResp?) {
    }

    override fun OnFailed(e: String?, code: Int) {
        ToastUtils.showFormattedToast(e)
    }
}
