/*
 * Fetches a class authorization code from the server and counts down how long it stays valid. init
 * reads the class id from the intent extras and calls getAuthCode, whose success callback hands
 * the response data to showTime. showTime stores the expiry and, while more than a second remains,
 * shows the code, fills the six digit views and posts message 0 to the handler. The handler
 * recomputes the remaining time each second and reposts itself, or switches the screen to its
 * expired look; onDestroy clears pending messages so the ticks end with the activity.
 */
package com.norroza.online.edu.view.activity.check_info

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog

import unnamed.AppConfig
import unnamed.txtRes

import org.json.JSONObject

/**
 * The type Class auth activity t.
 */
class TClassAuthActivity : UIActivity() {
    private val tag = javaClass.name
    /**
     * Both are compared directly with System.currentTimeMillis, so they are milliseconds on the
     * same clock; start is refreshed on every tick and end holds the server's "expireTime".
     */
    private var start: Long = 0
    private var end: Long = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_auth_t)
        init()
    }

    override fun onDestroy() {
        // The handler keeps reposting itself, so its queue is cleared here to stop ticks from
        // updating views after the activity is gone.
        hd.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.班级授权码), this)
        val bundle: Bundle? = intent.extras
        // With no extras no request is sent; a missing "id" still sends -1.
        bundle?.let {
            val classId = it.getInt("id", -1)
            getAuthCode(classId)
        }

    }

    // Ticks the countdown once per second until the code expires.
    private val hd: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                start = System.currentTimeMillis()
                // The remaining time is recomputed from the clock each tick instead of being
                // decremented, so late deliveries cause no drift; for example, 3500 ms left
                // displays 3 seconds and schedules another tick.
                if (end - start > 1000) {
                    setTimeStyle((end - start) / 1000)
                    this.sendEmptyMessageDelayed(0, 1000)
                } else {
                    findViewById<TextView>(R.id.tvDesc).txtRes(R.string.授权码已失效)
                    findViewById<LinearLayout>(R.id.llTop).setBackgroundResource(R.mipmap.check_top2)
                    findViewById<LinearLayout>(R.id.llBottom).setBackgroundResource(R.mipmap.check_bottom2)
                    findViewById<TextView>(R.id.tvCode).setTextColor(Color.parseColor(AppConfig.colorRed))
                    findViewById<ImageView>(R.id.ivStatus).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.llTop).removeAllViews()
                    findViewById<TextView>(R.id.tvDesc).setTextColor(resources.getColor(R.color.base_text_color2))
                }
            }
        }
    }

    /**
     * Sets time style.
     *
     * @param mSeconds the m seconds
     */
    private fun setTimeStyle(mSeconds: Long) {
        // Each helper returns two digits plus a full-width colon, so substring(0, 1) and (1, 2)
        // pick the tens and ones digits; for example, 3725 seconds gives "01：", "02：" and "05：",
        // shown as 01 02 05. Hours above 99 give three digits, and only the first two are shown.
        findViewById<TextView>(R.id.h1).text = getH(mSeconds).substring(0, 1)
        findViewById<TextView>(R.id.h2).text = getH(mSeconds).substring(1, 2)
        findViewById<TextView>(R.id.m1).text = getMin(mSeconds).substring(0, 1)
        findViewById<TextView>(R.id.m2).text = getMin(mSeconds).substring(1, 2)
        findViewById<TextView>(R.id.s1).text = getSec(mSeconds).substring(0, 1)
        findViewById<TextView>(R.id.s2).text = getSec(mSeconds).substring(1, 2)
    }

    /**
     * Show time.
     *
     * @param result the result
     */
    fun showTime(result: String?) {
        val `object` = JSONObject(result)
        start = System.currentTimeMillis()
        end = `object`.optLong("expireTime")
        if (end - start > 1000) {
            // The code text is set only in this branch, so an already expired response leaves
            // tvCode unchanged.
            findViewById<TextView>(R.id.tvCode).setText(`object`.optString("authorizationCode"))
            setTimeStyle((end - start) / 1000)
            hd.sendEmptyMessageDelayed(0, 1000)
        } else {
            findViewById<TextView>(R.id.tvDesc).txtRes(R.string.授权码已失效)
            findViewById<LinearLayout>(R.id.llTop).setBackgroundResource(R.mipmap.check_top2)
            findViewById<LinearLayout>(R.id.llBottom).setBackgroundResource(R.mipmap.check_bottom2)
            findViewById<TextView>(R.id.tvCode).setTextColor(Color.parseColor(AppConfig.colorRed))
            findViewById<ImageView>(R.id.ivStatus).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llTop).removeAllViews()
            findViewById<TextView>(R.id.tvDesc).setTextColor(resources.getColor(R.color.base_text_color2))
        }
    }

    private fun getH(mSeconds: Long): String {
        return String.format("%02d：", mSeconds / 60 / 60)
    }

    private fun getMin(mSeconds: Long): String {
        return String.format("%02d：", mSeconds / 60 % 60)
    }

    private fun getSec(mSeconds: Long): String {
        return String.format("%02d：", mSeconds % 60)
    }


    private fun getAuthCode(classId: Int) {
        // The class id is formatted into the URL template, and the activity's class name is passed
        // as the request tag.
        val url = String.format(Api().CREATE_AUTH_CODE, classId)
        OkHttpUtil.getInstance().requestAsyncGet(url, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                showTime(resp?.data)
            }

            override fun OnFailed(e: String?, code: Int) {
                val listener = object : MessageDialog.ButtonClickListener {
                    override fun onClick(view: View, action: Int) {
                        // Only action 1 closes the activity, through finishAtTime(200); any other
                        // action just leaves the dialog's result unused.
                        if (action == 1) finishAtTime(200)
                    }
                }
                // When the failure carries no message, a local "failed to get code" string is
                // shown instead.
                this@TClassAuthActivity.showNoticeDlg(listener, e ?: getString(R.string.获取授权码失败))
            }

        }, getToken())
    }


}
