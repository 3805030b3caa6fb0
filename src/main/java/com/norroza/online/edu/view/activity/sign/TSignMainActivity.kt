/*
 * Teacher sign-in hub. Tapping the class-break or in-lesson tile checks location permission and,
 * if the server clock offset is still unknown, fetches it first. It then asks the server whether a
 * sign session is active. With no session it opens the list for the chosen kind. With an active
 * session it stores the session JSON in the shared bundle and opens the gesture page or the
 * regular sign page, depending on signMode. The startup call getTime(3) only records the offset,
 * and differenceTime2 doubles as the "already synced" flag for later taps.
 */
package com.norroza.online.edu.view.activity.sign

import android.Manifest
import android.os.Bundle
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.sign.SignDetail
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.LessonSignInActivity
import com.norroza.online.edu.widget.CustomTitleBar
import unnamed.DateUtils
import unnamed.LogUtil
import unnamed.ToastUtils

/**
 * 教师签到主页
 */

class TSignMainActivity : UIActivity() {

    /**
     * Reused by every getCurrentSign call, so its keys are overwritten each time; it is passed on
     * only for destinations 4 and 5.
     */
    private val bundle = Bundle()

    private var tag = javaClass.name
    /**
     * Round-trip duration of the server-time request; it is only used in the log line.
     */
    private var differenceTime = 0L
    /**
     * Server clock minus local clock at response time, in milliseconds. Zero means no sync has
     * succeeded yet, so the click handlers call getTime before querying sign state.
     */
    var differenceTime2 = 0L
    private var localTime1 = 0L
    private var localTime2 = 0L
    private var serviceTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_main_t)
        init()
    }


    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.sign), this)

        findViewById<TextView>(R.id.cdvClass).setOnClickListener {
            if (hasPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                // A nonzero offset means an earlier sync succeeded, so the time request is skipped
                // and sign state is queried directly.
                if (differenceTime2 == 0L) {
                    getTime(1)
                } else {
                    getCurrentSign(1)
                }
            } else {
                this.dialogPermission(getString(R.string.signLocationPermission)) {
                    requestPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                }
            }
        }
        findViewById<TextView>(R.id.cdvLesson).setOnClickListener {
            if (hasPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                if (differenceTime2 == 0L) {
                    getTime(2)
                } else {
                    getCurrentSign(2)
                }
            } else {
                this.dialogPermission(getString(R.string.signLocationPermission)) {
                    requestPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                }
            }
        }
        findViewById<TextView>(R.id.tvReSignRecord).setOnClickListener {
            startActivity(TReSignListActivity().javaClass)
        }
        findViewById<TextView>(R.id.tvSignRecord).setOnClickListener {
            startActivity(TSignListActivity().javaClass)
        }
        // Type 3 runs quietly: it shows no loading dialog and only stores the offset, without
        // querying sign state.
        getTime(3)
    }


    /**
     * 1：课间签到；2：课堂签到；3：查询签到信息
     */
    fun getCurrentSign(type: Int) {
        showLoading(true)
        val paramList = ArrayList<Param>()
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SIGN_STATE, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The server may send no data or the literal text "null"; both mean no active
                // session, so the list for the tapped kind opens.
                if (resp?.data == null || resp.data == "null") {
                    toActivity(type)
                } else {
                    // The full JSON is kept under "result" so the next page can parse the same
                    // session; type and mode are copied out for quick access.
                    val signDetail = GsonUtil.fromJson(resp.data, SignDetail().javaClass) as SignDetail
                    bundle.putString("result", resp.data)
                    bundle.putInt("type", signDetail.type)
                    bundle.putInt("mode", signDetail.signMode)
                    // signMode 2 leads to the gesture sign page (code 4); every other mode leads
                    // to the regular sign page (code 5).
                    if (signDetail.signMode == 2) {
                        toActivity(4)
                    } else {
                        toActivity(5)
                    }
                }
            }

            // Failure opens nothing; loading is dismissed here, while the success path dismisses
            // it inside toActivity.
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }

        }, getToken(), paramList)
    }

    private fun toActivity(type: Int) {
        // Dismissing here closes the dialog on every success path of getCurrentSign; codes outside
        // 1 to 5 only dismiss.
        dismissLoading()
        when (type) {
            1 -> this.startActivitys(TSignClassListActivity().javaClass) // 课间签到列表
            2 -> this.startActivitys(LessonSignInActivity().javaClass)   // 课堂签到列表
            3 -> this.startActivitys(TSignListActivity().javaClass)      // 签到记录列表
            4 -> this.startActivity(TeacherGestureActivity().javaClass, bundle)  // 进入手势签到页面
            5 -> this.startActivity(TDoSignInActivity().javaClass, bundle)           // 进入签到页面
        }
    }

    fun getTime(type: Int) {
        // Only the user-triggered types 1 and 2 show and later hide the loading dialog.
        if (type < 3) {
            showLoading(true)
        }
        // Taken before the request; together with localTime2 it brackets the round trip.
        localTime1 = System.currentTimeMillis()
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SERVICE_TIME, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (type < 3) {
                    dismissLoading()
                }
                // An empty reply leaves the offset unchanged, so the next tap retries the sync
                // instead of querying sign state.
                if (resp?.data.isNullOrEmpty()) {
                    ToastUtils.showResToast(R.string.服务器时间异常)
                } else {
                    localTime2 = System.currentTimeMillis()
                    // Treated as epoch milliseconds, since it is compared with
                    // System.currentTimeMillis.
                    serviceTime = resp?.data!!.toLong()
                    checkTime()
                    // Only tap-triggered syncs continue on to the sign-state query.
                    if (type < 3) {
                        getCurrentSign(type)
                    }
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                if (type < 3) {
                    dismissLoading()
                }
                ToastUtils.showToast(e)
            }
        }, getToken())
    }

    private fun checkTime() {
        // Example: localTime1=1000, localTime2=1300, serviceTime=5000 gives differenceTime=300 and
        // differenceTime2=3700. The log's local2 is then 1000+300+3700=5000, which matches the
        // server time.
        differenceTime = localTime2 - localTime1
        differenceTime2 = serviceTime - localTime2
        // Published app-wide so other screens can correct local time; skipped if the application
        // instance is null.
        MyApplication.getInstance()?.differenceTime2 = differenceTime2
        LogUtil.error(
            "local=${DateUtils.formatTimestamp(localTime1, "yyyy-MM-dd HH:mm:ss")}\n " +
                    "ser=${DateUtils.formatTimestamp(serviceTime, "yyyy-MM-dd HH:mm:ss")}\n  " +
                    "local2=${DateUtils.formatTimestamp(
                        localTime1 + differenceTime + differenceTime2,
                        "yyyy-MM-dd HH:mm:ss"
                    )}"
        )
    }

}
