package com.norroza.online.edu.view.activity.sign

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.sign.SignDetail
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.gesturelock.GestureLockView

import org.json.JSONObject

import unnamed.AppConfig
import unnamed.TextStyleUtils
import unnamed.txtRes
import unnamed.ToastUtils

/**
 * 教师手势签到(签到模式 2)
 * Shows the gesture the students have to draw (signCode, one or more comma-separated patterns
 * that change every refreshTime seconds), the countdown and the number signed. Ending or
 * cancelling works as in TDoSignInActivity.
 */
class TeacherGestureActivity : UIActivity() {
    private val tag = javaClass.name
    private var result: SignDetail? = null
    private var allTimes = 0L
    private var index = 0
    private val signCodes = ArrayList<String>()
    /**
     * Poll interval for the sign count, in seconds.
     */
    private val notifyNum = 10L

    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    //切换手势
                    showGesture()
                    if (signCodes.size > 1) {
                        sendEmptyMessageDelayed(0, result!!.refreshTime * 1000L)
                    }
                }
                2 -> {
                    allTimes--
                    findViewById<TextView>(R.id.tvEndTime).text = TextStyleUtils.highlightText(
                        getString(R.string.倒计时) + "：${TextStyleUtils.formatSecondsAdaptive(allTimes)}",
                        TextStyleUtils.formatSecondsAdaptive(allTimes).toString(),
                        AppConfig.colorGreen,
                        1.2f
                    )
                    if (allTimes > 0) {
                        sendEmptyMessageDelayed(2, 1000L)
                    }
                }
                3 -> {
                    //签到结束处理
                    removeMessages(0)
                    removeMessages(2)
                    removeMessages(4)
                    findViewById<TextView>(R.id.tvCode).txtRes(R.string.签到已结束)
                    findViewById<TextView>(R.id.tvCode).setTextColor(resources.getColor(R.color.err))
                    findViewById<GestureLockView>(R.id.cvGes).visibility = View.INVISIBLE
                    toEnd()
                }
                4 -> {
                    //定时器 获取签到人数
                    refreshSignNum()
                    sendEmptyMessageDelayed(4, notifyNum * 1000)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_gesture)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitle(getString(R.string.图形签到))
        findViewById<CustomTitleBar>(R.id.cvTitle).leftImgView.setOnClickListener { showConfirm() }
        findViewById<CustomTitleBar>(R.id.cvTitle).setRightText(getString(R.string.seeDetail))
        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setOnClickListener {
            val args = Bundle()
            args.putString("result", GsonUtil.toJson(result))
            startActivity(TSignDetailActivity().javaClass, args)
        }
        // The pattern is only shown; the teacher cannot draw on it.
        findViewById<GestureLockView>(R.id.cvGes).setIsTouch(false)
        findViewById<GestureLockView>(R.id.cvGes).setAutoClear(false)
        findViewById<TextView>(R.id.tvEnd).setOnClickListener { showConfirm() }
        intent.extras?.apply {
            result = GsonUtil.fromJson(getString("result"), SignDetail().javaClass) as SignDetail
            showInView()
        }
    }

    private fun showInView() {
        result?.apply {
            allTimes = (deadline - getServerTime()) / 1000
            handler.sendEmptyMessageDelayed(3, allTimes * 1000)
            handler.sendEmptyMessageDelayed(4, notifyNum * 1000)
            handler.sendEmptyMessageDelayed(2, 1000L)
            findViewById<TextView>(R.id.tvSignNum).text = "${signStudentCount}/${totalStudentCount}"
            findViewById<TextView>(R.id.tvEnd).txtRes(if (signStudentCount > 0) R.string.signOver else R.string.cancelSign)
            signCodes.clear()
            signCode?.split(",")?.filter { it.isNotBlank() }?.let { signCodes.addAll(it) }
            handler.sendEmptyMessage(0)
        }
    }

    private fun showGesture() {
        if (signCodes.isEmpty()) return
        findViewById<GestureLockView>(R.id.cvGes).setPassword(signCodes[index % signCodes.size])
        index++
    }

    //取消 或者结束 二次确认
    private fun showConfirm() {
        if (findViewById<TextView>(R.id.tvCode).text.toString().trim().contains(getString(R.string.签到已结束))) {
            finish()
            return
        }
        val isCancel = findViewById<TextView>(R.id.tvEnd).text.toString().trim().contains(getString(R.string.cancel))
        val message = if (isCancel) "${getString(R.string.重新签到提示1)} ${getString(R.string.重新签到提示2)}"
        else getString(R.string.重新签到提示1)
        val dialog = MessageDialog.createWithButtons(
            getString(if (isCancel) R.string.取消确认 else R.string.结束确认),
            message,
            getString(R.string.cancel),
            getString(R.string.confirm),
            true
        )
        dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, index: Int) {
                dialog.dismiss()
                if (index == 1) {
                    if (findViewById<TextView>(R.id.tvEnd).text.toString().trim().contains(getString(R.string.cancel))) {
                        doCancel()
                    } else {
                        doFinish()
                    }
                }
            }
        })
        dialog.show(supportFragmentManager, tag)
    }

    /**
     * 取消签到
     */
    private fun doCancel() {
        OkHttpUtil.getInstance().requestPost(
            String.format(Api().CANCEL_SIGN_IN, result!!.signId, result!!.signBatchId), tag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    ToastUtils.showResToast(R.string.签到已取消)
                    finishAtTime(500)
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                }
            }, getToken(), Param("signBatchId", result!!.signBatchId)
        )
    }

    /**
     * 结束签到
     */
    private fun doFinish() {
        OkHttpUtil.getInstance().requestPost(
            "${Api().END_SIGN_IN}${result!!.signBatchId}", tag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    toEnd()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                }
            }, getToken(), Param("signBatchId", result!!.signBatchId)
        )
    }

    private fun refreshSignNum() {
        OkHttpUtil.getInstance().requestAsyncGet(
            String.format(Api().REFRESH_SIGN_NUM, result!!.signId, result!!.signBatchId), tag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    try {
                        val json = JSONObject(resp?.data)
                        // status 0 继续签到；1 结束签到；其他 取消签到；
                        when (json.optInt("finishStatus", 0)) {
                            0 -> {
                                findViewById<TextView>(R.id.tvSignNum).text =
                                    "${json.optInt("signStudentCount")}/${json.optInt("totalStudentCount")}"
                                if (json.optInt("signStudentCount") > 0) {
                                    findViewById<TextView>(R.id.tvEnd).txtRes(R.string.signOver)
                                }
                            }
                            1 -> handler.sendEmptyMessage(3)
                            else -> {
                                ToastUtils.showResToast(R.string.签到已取消)
                                finishAtTime(500)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                }
            }, getToken()
        )
    }

    /**
     * 跳转到结束 界面
     */
    private fun toEnd() {
        val args = Bundle()
        args.putString("result", GsonUtil.toJson(result))
        startActivity(TeachSignEndActivity().javaClass, args)
        finish()
    }

    override fun onDestroy() {
        handler.removeMessages(0)
        handler.removeMessages(2)
        handler.removeMessages(3)
        handler.removeMessages(4)
        super.onDestroy()
    }

    override fun onBackPressed() {
        //屏蔽 返回键 走结束确认
        showConfirm()
    }
}
