/*
 * Sets up a screen with a title bar that has an empty title, a ring chart given two hex colors,
 * and click listeners on two text views. getObj wraps a GET request in a loading indicator and
 * parses the response body into ResTReSignList. Both callbacks end the indicator, and a failure
 * also shows the error text as a toast.
 */
package com.norroza.online.edu.view.activity.study_analyze

import android.os.Bundle
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.sign.ResTReSignList
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.SimpleRingChart
import unnamed.ToastUtils

class StuOnlineAnalyzeActivity : UIActivity() {
    private val TAG = javaClass.name
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stu_online_analyze)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack("", this)
        // Both chart colors are passed as hex strings.
        findViewById<SimpleRingChart>(R.id.cvRing).setCircleColor("#FFB308")
        findViewById<SimpleRingChart>(R.id.cvRing).setNoneColor("#409EFF")
        findViewById<TextView>(R.id.tvVideo).setOnClickListener {
        }
        findViewById<TextView>(R.id.tvWork).setOnClickListener {
        }
    }

    private fun getObj() {
        // The indicator is keyed by TAG and is dismissed in both OnSuccess and OnFailed, so it
        // closes on either outcome.
        showLoading(TAG)
        val req = ArrayList<Param>()
        // pageNum and pageSize are sent as empty strings.
        req.add(Param("pageNum", ""))
        req.add(Param("pageSize", ""))
        OkHttpUtil.getInstance().requestAsyncGet(Api().POST_T_RESIGN_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val res = GsonUtil.fromJson(resp?.data, ResTReSignList().javaClass) as ResTReSignList
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }
        }, getToken(), req)
    }
}
