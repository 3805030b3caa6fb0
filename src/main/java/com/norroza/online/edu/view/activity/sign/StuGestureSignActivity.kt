/*
 * Lets a student sign in to a batch by drawing a gesture pattern, which is sent as the sign code
 * together with the device id and the latest location. init reads the batch details passed in as
 * JSON, routes a finished gesture through check to doSignIn, and starts location updates that keep
 * overwriting lat, lng and address. doSignIn posts a StuSign JSON body under the activity's tag.
 * On success the response data goes to StuSignResultActivity; on failure the message is shown and
 * the pattern is cleared. Location updates stop in onStop.
 */
package com.norroza.online.edu.view.activity.sign

import android.os.Bundle
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.request.sign.StuSign
import com.norroza.online.edu.api.bean.response.sign.SignDetail
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.location.LocationHelper
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.gesturelock.GestureLockView
import unnamed.LogUtil
import unnamed.ToastUtils
import unnamed.DeviceUtils

//学生图形签到
class StuGestureSignActivity : UIActivity() {
    /**
     * lat and lng stay 0.0 and address stays null until the location callback delivers a fix.
     */
    private var lng = 0.0
    private var lat = 0.0
    private var address: String? = null
    /**
     * The class name is used as both the loading tag and the request tag, so go can remove the
     * request under the same key.
     */
    private val tag = javaClass.name
    private var result: SignDetail? = null// 上个页面标记结果

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stu_gesture_sign)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.图形签到), this)

        findViewById<GestureLockView>(R.id.cvGes).setOnGestureFinishListener { path -> check(path) }
        // Auto-clear is off so the drawn pattern stays on screen while the request runs; OnFailed
        // clears it with reset.
        findViewById<GestureLockView>(R.id.cvGes).setAutoClear(false)

            //接受上个页面签到信息
        intent.extras?.also {
            // The batch details arrive as a JSON string under "sign"; doSignIn takes signBatchId
            // from the parsed object.
            result = GsonUtil.fromJson(it.getString("sign"), SignDetail().javaClass) as SignDetail
        }
        startLocation()
    }

    //校验签到密码
    private fun check(path: String) {
        LogUtil.error("check----")
        doSignIn(path)
    }

    //签到请求数据
    private fun doSignIn(path: String) {
        showLoading(tag)
        val params = StuSign()
        params.signBatchId = result!!.signBatchId
        params.signMode = 2 //签到模式 2-图形签到
        params.phoneMark = DeviceUtils.getDeviceId(this)
        params.signCode = path //签到密码
        // Coordinates are read when the gesture finishes, so a sign-in before the first fix sends
        // 0.0/0.0 with a null position.
        params.latitude = lat
        params.longitude = lng
        params.position = address
        // No photo is attached in this mode, so photoUrl is sent as an empty string.
        params.photoUrl = ""

        OkHttpUtil.getInstance().requestPostJson(
            Api().SIGN_IN_STU, tag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    // The data string is passed to the result page unparsed.
                    go(resp?.data)
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showToast(e)
                    // Clearing the pattern lets the student draw again to retry.
                    findViewById<GestureLockView>(R.id.cvGes).reset()
                }
            }, getToken(), GsonUtil.toJson(params)
        )
    }

    //跳转签到成功
    private fun go(result: String?) {
        val bundle = Bundle()
        bundle.putString("result", result)
        startActivity(StuSignResultActivity().javaClass, bundle)

        //移除网络请求
        MyApplication.getInstance()?.removeObj(tag)
    }

    override fun onStop() {
        super.onStop()
        // Here startLocation is called only from init, so coming back to the page does not restart
        // updates.
        LocationHelper.close()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /*定位*/
    private fun startLocation() {
        // Each callback replaces all three fields, so the most recent fix is the one sent.
        LocationHelper.start(this) { lat, lng, address ->
            this.lat = lat
            this.lng = lng
            this.address = address
        }
    }
}
