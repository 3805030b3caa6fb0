/*
 * Checks the user's name and 18-character ID card against the server, then shows a result panel
 * with a countdown before opening the info screen. A button click runs validateInputs, which calls
 * check; a successful check starts getUserInfo and queues the first countdown tick on
 * countdownHandler. Ticks share totalTime and isUpdate with the network callbacks. Navigation
 * happens only after the countdown reaches zero and getUserInfo has succeeded, whichever comes
 * last.
 */
package com.norroza.online.edu.view.activity.userinfo

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.UserAllInfo
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.InfoActivity
import com.norroza.online.edu.widget.CustomTitleBar
import org.json.JSONObject
import unnamed.TextStyleUtils
import unnamed.format2
import unnamed.ToastUtils

/**
 * 信息校验
 */
class CheckInfoActivity : UIActivity() {
    private val TAG = javaClass.name
    private var totalTime = 3 // 总时间，单位为秒
    private var isUpdate = false
    /**
     * Posts to the main looper, so each tick can update views directly; message 1 is the only code
     * handled, and it reschedules itself once a second.
     */
    private val countdownHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when {
                msg.what == 1 -> {
                    val userInfo = this@CheckInfoActivity.user_2
                    // Picks the role word from user_2's type (2 schoolmate, 1 teacher, 3 user);
                    // any other type or a null user leaves desc1 unchanged.
                    when {
                        userInfo?.type == 2 -> {
                            //学生
                            findViewById<TextView>(R.id.desc1).format2(
                                R.string.seeInfoMsg,
                                userInfo.name ?: "-",
                                getString(R.string.schoolmate)
                            )
                        }
                        userInfo?.type == 1 -> {
                            //老师
                            findViewById<TextView>(R.id.desc1).format2(
                                R.string.seeInfoMsg, userInfo.name ?: "-", getString(R.string.teacher)
                            )
                        }
                        userInfo?.type == 3 -> {
                            //社会人员
                            findViewById<TextView>(R.id.desc1).format2(
                                R.string.seeInfoMsg, userInfo.name ?: "-", getString(R.string.user)
                            )
                        }
                    }
                    // With totalTime 3, ticks one second apart show 2, 1, 0, and the next tick
                    // takes the else branch.
                    if (totalTime > 0) {
                        totalTime--
                        findViewById<TextView>(R.id.desc2).text = TextStyleUtils.highlightText(getString(R.string.seeInfo, totalTime), totalTime.toString(), "#09AD85", 1.0f)
                        sendEmptyMessageDelayed(1, 1000)
                    } else {
                        findViewById<TextView>(R.id.desc2).text = TextStyleUtils.highlightText(getString(R.string.seeInfo, totalTime), totalTime.toString(), "#09AD85", 1.0f)
                        // If user info has not arrived yet, the tick repeats at 0 every second
                        // until isUpdate turns true. A failed fetch never sets it, so the screen
                        // then stays here.
                        if (isUpdate) {
                            toInfo()
                        } else {
                            sendEmptyMessageDelayed(1, 1000)
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_info)
        setStatusBar(false, true)
        init()
    }

    override fun onDestroy() {
        // Drops pending ticks so none run against views of a destroyed activity.
        countdownHandler.removeMessages(1)
        super.onDestroy()
    }

    private fun init() {
        intent.extras
        findViewById<LinearLayout>(R.id.llContent).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llResult).visibility = View.GONE
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.checkRole), this)
        findViewById<Button>(R.id.btnCommit).setOnClickListener {
            validateInputs()
        }
    }

    /**
     * 验证输入
     **/
    private fun validateInputs() {
        // An empty or whitespace-only name shows the field's hint as the error toast.
        if (findViewById<AutoCompleteTextView>(R.id.edtName).text.trim().isEmpty()) {
            ToastUtils.showToast(findViewById<AutoCompleteTextView>(R.id.edtName).hint)
            return
        }
        // Only a minimum length is enforced: anything with at least 18 characters after trimming
        // passes, with no format check.
        if (findViewById<EditText>(R.id.edtCard).text.toString().trim().length < 18) {
            ToastUtils.showToast(findViewById<EditText>(R.id.edtCard).hint)
            return
        }
        check(findViewById<AutoCompleteTextView>(R.id.edtName).text.toString().trim(), findViewById<EditText>(R.id.edtCard).text.toString().trim())
    }

    /**
     * 信息校验
     **/
    private fun check(name: String, code: String) {
        val jsonObject = JSONObject()
        val userInfo = MyApplication.getInstance()?.userInfo
        jsonObject.put("username", name)
        jsonObject.put("userId", userInfo?.id)
        jsonObject.put("idCard", code)
        userInfo?.industry = name
        // The request body holds the trimmed name, the ID card and the current user's id, which is
        // sent as null when no user info is stored.
        OkHttpUtil.getInstance().requestPostJson(Api().REG_CHECK, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.信息校验成功)
                getUserInfo()
                findViewById<LinearLayout>(R.id.llContent).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llResult).visibility = View.VISIBLE
                // Swaps to the result panel and starts the countdown while the user-info fetch is
                // still in flight.
                countdownHandler.sendEmptyMessageDelayed(1, 1000)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), jsonObject.toString())
    }

    /**
     * 获取个人信息
     */
    private fun getUserInfo() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_USER_INFO, TAG, object : NetCallBack {
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

            override fun OnSuccess(resp: BaseResp?) {
                val userAllInfo = GsonUtil.fromJson(resp?.data, UserAllInfo().javaClass) as UserAllInfo
                MyApplication.getInstance()?.userAllInfo = userAllInfo
                // Lets the next countdown tick at zero leave for InfoActivity.
                isUpdate = true
            }
        }, getToken())
    }

    /**
     * 前往信息页面
     */
    private fun toInfo() {
        val bundle = Bundle()
        bundle.putInt("type", 3)
        startActivity(InfoActivity().javaClass, bundle)
        // Cancels the pending tick so the handler does not call toInfo again before the activity
        // finishes.
        countdownHandler.removeMessages(1)
        finish()
    }
}
