/*
 * Network callback that does nothing with a successful response and shows the failure message as a
 * formatted toast.
 */
package com.norroza.online.edu.presenter

import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import unnamed.ToastUtils

class CourseAuthCallBack : NetCallBack {

    override fun OnSuccess(resp: BaseResp?) {
    }

    override fun OnFailed(res: String?, code: Int) {
        ToastUtils.showFormattedToast(res)
    }

}
