/*
 * Handles the staff-list response: it keeps only records of type 14, stamps each with the number
 * kept, and caches them as JSON under "Security".
 */
package com.norroza.online.edu.view.fragment.login_reg

import com.norroza.online.edu.api.bean.response.user_info.UserStaff
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.utils.GsonUtil

import unnamed.PrefsCache
import unnamed.ToastUtils

class StaffListCallBack : NetCallBack {
    override fun OnSuccess(res: BaseResp?) {
        //只保留类型为14的人员
        val staffs = GsonUtil.parseList(res?.data, UserStaff::class.java).filter { it.type == 14 }
        staffs.forEach {
            it.count = staffs.size
        }
        // An empty result removes the "Security" entry so no earlier list remains; a failed
        // request only shows a toast.
        if (staffs.isNotEmpty()) {
            PrefsCache.getInstance().putString("Security", GsonUtil.toJson(staffs))//缓存保安信息
        }else{
            PrefsCache.getInstance().remove("Security")
        }
    }

    override fun OnFailed(e: String?, code: Int) {
        ToastUtils.showFormattedToast(e)
    }

}
