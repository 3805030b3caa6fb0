/*
 * Shows any server error text from a request as a formatted toast and ignores a successful
 * response.
 */
package com.norroza.online.edu.view.fragment

import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack

import unnamed.ToastUtils

class DeleteCallBack internal constructor() : NetCallBack {

    override fun OnFailed(e: String?, code: Int) {
        ToastUtils.showFormattedToast(e)
    }

    override fun OnSuccess(resp: BaseResp?) {

    }
}
