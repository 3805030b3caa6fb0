/*
 * Lets the user confirm or cancel a sign-in identified by a uuid passed in the launching Intent.
 * On start it shows a loading state and fetches the sign status, which enables or disables the
 * confirm button through showInView. At the same time LocationHelper begins filling lat, lng and
 * address. Confirm sends those location fields with the uuid as a JSON PUT after a 3000 ms delay.
 * Cancel sends a DELETE to the same endpoint. The helper is closed in onDestroy.
 */
package com.norroza.online.edu.view.activity.sign

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.location.LocationHelper
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import org.json.JSONObject
import unnamed.ToastUtils
import unnamed.txtRes

class TSignConfirmActivity : UIActivity() {
    var tag = javaClass.name
    /**
     * Falls back to an empty string when the extra is missing. It is sent as-is in the status
     * check, confirm and cancel requests.
     */
    private var uuid = ""
    /**
     * lat and lng stay 0.0 until the first location callback, so a confirm sent before any fix
     * carries 0.0 for both.
     */
    private var lat: Double = 0.0
    private var lng: Double = 0.0
    private var locationStr  ="";
    /**
     * While this is null, JSONObject.put("location", null) removes the key, so the confirm body
     * then has no location field at all.
     */
    private var address:String? = null;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_sign)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.签到确认),this)
        // With no extras, the status check never runs and uuid stays empty.
        intent.extras?.let {
            uuid = it.getString("uuid","")
            checkConfirm()
        }

        findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            showLoading(tag, "Waiting...")
            // doConfirm reads lat, lng and address only when the 3000 ms delay ends, so a location
            // update that arrives during the wait is included in the body.
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                  doConfirm()
                }
            }, 3000)
        }

        findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            doCancel()
        }
        // Started last in init. Its callback runs later and only overwrites the three location
        // fields.
        startLocation()
    }
    /**
     * Enables confirm with the confirm text in base_text_color3 when has is true. Otherwise it
     * disables confirm and shows the failure text in the err color.
     */
    private fun showInView(has: Boolean) {
        if (has) {
            findViewById<Button>(R.id.btnConfirm).setEnabled(true)
            findViewById<TextView>(R.id.tvT).txtRes(R.string.web_sign_confirm)
            findViewById<TextView>(R.id.tvT).setTextColor(resources.getColor(R.color.base_text_color3))
        } else {
            findViewById<Button>(R.id.btnConfirm).setEnabled(false)
            findViewById<TextView>(R.id.tvT).txtRes(R.string.web_sign_failed)
            findViewById<TextView>(R.id.tvT).setTextColor(resources.getColor(R.color.err))
        }
    }
    /**
     * On success the activity finishes. On failure the error is toasted and confirm is disabled
     * through showInView(false), so the user cannot retry from this screen.
     */
    fun doConfirm(){
        val param = JSONObject()

        param.put("location",address)
        param.put("longitude",lng)
        param.put("latitude",lat)
        param.put("uuid",uuid)
        OkHttpUtil.getInstance().putJson(Api().T_SIGN_CONFIRM,tag,object :NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                finish()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                showInView(false)
                dismissLoading()
            }
        },getToken(),param.toString())
    }
    private fun doCancel(){
        showLoading(tag, getString(R.string.正在取消))
        // Uses the same endpoint as confirm but the DELETE verb, passing uuid as a parameter. On
        // success the activity closes after 1000 ms.
        OkHttpUtil.getInstance().doDelete(Api().T_SIGN_CONFIRM,tag,object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.签到已取消)
                finishAtTime(1000)
                dismissLoading()
            }
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        },getToken(),Param("uuid",uuid))
    }
    private fun checkConfirm() {

        showLoading(tag, getString(R.string.正在检查签到状态))
        OkHttpUtil.getInstance().requestAsyncGet(Api().T_GET_SIGN_STATUS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {

                // Parses the data only if it is non-empty and is not the literal text "null". For
                // example, {"canceled":false} enables confirm, {"canceled":true} disables it, and
                // a missing key makes optBoolean return false, which enables confirm.
                if (!resp?.data.isNullOrEmpty() && resp?.data.toString() != "null") {
                    val js =  JSONObject(resp?.data)
                    val b = js.optBoolean("canceled")
                    showInView(!b)
                } else {
                    showInView(false)
                }
                dismissLoading()
            }
            override fun OnFailed(e: String?, code: Int) {
                // A failed status check closes the screen instead of showing the disabled state.
                finish()
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        },getToken(), Param("uuid", uuid))
    }
    private fun startLocation(){
        // The lambda parameters shadow the fields, so this. is needed to write the activity's
        // values.
        LocationHelper.start(this) { lat, lon, locationStr ->
            this.lat = lat
            this.lng = lon
            this.address = locationStr
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Closes the helper started in startLocation so no callbacks reach a destroyed activity.
        LocationHelper.close()
    }
}
