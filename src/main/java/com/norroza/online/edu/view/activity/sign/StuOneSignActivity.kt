/*
 * Signs a student in with one tap and posts a mode-3 StuSign with the current location. If the
 * request fails with any code other than 400 or 500, the attempt is stored locally instead. init
 * fills the fixed request fields once from the "sign" JSON extra. check copies the latest location
 * into the same shared params object, then either signs in directly or, with no fix, first shows a
 * notice dialog. doSignIn stamps a diff-adjusted time. Success hands the server data to the result
 * page. An offline-type failure saves params, builds a local result and opens the result page
 * flagged offline. Location starts in onResume and stops in onStop.
 */
package com.norroza.online.edu.view.activity.sign

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.request.sign.SignUtils
import com.norroza.online.edu.api.bean.request.sign.StuSign
import com.norroza.online.edu.api.bean.response.sign.SignDetail
import com.norroza.online.edu.api.bean.response.sign.StuSignResultBean
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.location.LocationHelper
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.SignMessageDialog
import com.bumptech.glide.Glide
import unnamed.FileLogger
import unnamed.ToastUtils
import unnamed.DeviceUtils

/**
 * 一键签到
 */
class StuOneSignActivity : UIActivity() {
    private val tag = javaClass.name
    private var result: SignDetail? = null// 上个页面标记结果
    /**
     * One request object is reused across taps: init sets the fixed fields, and each attempt
     * overwrites location and time, so a stored record carries that attempt's values.
     */
    private val params = StuSign()
    private var lng = 0.0
    private var lat = 0.0
    private var address: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        init()
    }


    private fun init() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        Glide.with(this).load(R.drawable.sign_stu_one).into(findViewById<ImageView>(R.id.ivBg))
        findViewById<TextView>(R.id.tvSign).setOnClickListener {
            // Both location permissions must be granted; otherwise this tap only requests them and
            // the student has to tap again.
            if (hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION))
                check()
            else
                requestPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        }

        //接受上个页面签到信息
        intent.extras?.also {
            result = GsonUtil.fromJson(it.getString("sign"), SignDetail().javaClass) as SignDetail
            // These fields do not change between attempts, so they are set once here rather than
            // in doSignIn.
            params.signBatchId = result!!.signBatchId
            params.signMode = 3 //签到模式 3-一键签到
            params.phoneMark = DeviceUtils.getDeviceId(this)
            params.signCode = "" //签到密码
        }
        startLocation()
    }

    private fun check() {
        // Location is copied at tap time. Without a fix it is 0.0/0.0, and the location notice is
        // shown before signing.
        params.latitude = lat
        params.longitude = lng
        params.position = address
        if (lat == 0.0 && lng == 0.0)
            showMessage()
        else
            doSignIn()
    }

    private fun showMessage() {
        val msg = SignMessageDialog.newInstance("温馨提示", resources.getString(R.string.signLocationNotice))
        msg.setOnMessageDialogListener(object : SignMessageDialog.OnMessageDialogListener {
            override fun onClick(view: View?, i: Int) {
                // Only button index 1 goes on with the sign-in; any other button just closes the
                // dialog.
                if (i == 1) {
                    doSignIn()
                }
                msg.dismiss()
            }
        })
        msg.show(supportFragmentManager, tag)
    }

    private fun doSignIn() {
        showLoading(tag)
        params.photoUrl = ""
        // The sign time is the device clock plus getDiffTime; for example, a clock of 1000 with a
        // diff of 50 sends 1050.
        params.signOfflineDate = System.currentTimeMillis() + getDiffTime()

        OkHttpUtil.getInstance().requestPostJson(
            Api().SIGN_IN_STU, tag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    go(resp?.data)
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    // Only 400 and 500 show the error message; any other failure code saves the
                    // attempt locally and continues as an offline sign-in.
                    if (code != 400 && code != 500) {
                        writeToLocal(params)
                        setLocalInfo()
                    } else {
                        ToastUtils.showToast(e)
                    }
                }
            }, getToken(), GsonUtil.toJson(params)
        )

    }

    private fun setLocalInfo() {
        // The result is built locally because there is no server response; the time uses the same
        // diff-adjusted clock as the request.
        val bean = StuSignResultBean()
        bean.signErrorType = "0"
        bean.signMode = 3
        bean.studentName = user_2?.name
        bean.studentSignTime = System.currentTimeMillis() + getDiffTime()
        MyApplication.getInstance()?.also {
            it.userAllInfo?.also {
                it.userCollegeInfoDTO?.also {
                    for (t in it) {
                        // An entry matches when its classId is in the batch's classIds, or when
                        // collegeType or dataType is 1. Every entry is checked, so the last match
                        // sets the names; with no match both stay unset.
                        if (result!!.classIds.contains((t.classId).toString()) || t.collegeType == 1 || t.dataType == 1) {
                            bean.className = t.className
                            bean.facultyName = t.departmentName
                        }
                    }
                }
            }
        }
        val bundle = Bundle()
        bundle.putString("result", GsonUtil.toJson(bean))
        // The offline flag goes to the result page along with the locally built JSON.
        bundle.putBoolean("offline", true)
        startActivity(StuSignResultActivity().javaClass, bundle)
        // Unlike go, this path also finishes this page.
        finish()
    }

    private fun writeToLocal(params: StuSign) {
        FileLogger.getInstance().writeLog("触发离线签到-----" + GsonUtil.toJson(params), MyApplication.getInstance()?.applicationContext)
        // The params are logged to a file first and then inserted as a sign record through
        // SignUtils.
        SignUtils().insertSignRecord(params)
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
        // Paired with onResume, which restarts location when the page shows again.
        LocationHelper.close()
    }

    // Also runs after the permission dialog closes, so a fix is taken once location is granted.
    override fun onResume() {
        super.onResume()
        startLocation()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun startLocation() {
        // Each callback replaces all three fields; check reads whatever is current when the
        // student taps.
        LocationHelper.start(this) { lat, lng, address ->
            this.lat = lat
            this.lng = lng
            this.address = address
        }
    }
}
