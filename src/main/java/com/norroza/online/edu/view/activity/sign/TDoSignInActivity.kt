/*
 * Runs the teacher's live sign-in screen for one sign-in batch, whose SignDetail arrives as JSON
 * in the launch extras. A main-looper Handler drives everything by message code: 0 redraws the QR
 * code every refreshTime seconds, 1 draws it once and starts the countdown, 2 ticks the countdown
 * each second, 3 ends the session, and 4 polls the server for the signed count every ten seconds.
 * QR mode (signMode 1) uses all of these codes, while one-tap mode shows a static image and only
 * counts down. Ending, cancelling and the back key all go through showConfirm, which chooses
 * cancel or end from the current tvEnd label.
 */
package com.norroza.online.edu.view.activity.sign

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.sign.SignDetail
import com.norroza.online.edu.api.bean.response.sign.SignQRCode
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog

import org.json.JSONObject

import unnamed.AppConfig
import unnamed.DateUtils
import com.bumptech.glide.Glide
import unnamed.LogUtil
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import unnamed.TextStyleUtils
import unnamed.txtRes
import unnamed.ToastUtils

class TDoSignInActivity : UIActivity() {
    /**
     * Used as the network request tag and as the dialog fragment tag.
     */
    private val tag = javaClass.name
    /**
     * Counts QR refreshes. It is only ever incremented.
     */
    private var index = 0

    //剩余时间 秒
    private var allTimes = 0L
    /**
     * Seconds left until the next QR refresh, shown in tvTime. Message 2 decrements it and message
     * 0 resets it to refreshTime.
     */
    private var changeTime = 0
    private var result: SignDetail? = null
    private var type = 1 //默认1 二维码
    /**
     * Only assigned from SignDetail. The network calls read result!!.signId instead.
     */
    private var signId = 0
    private val notifyNum = 10L
    private val signCodes = ArrayList<String>()
    /**
     * Prepended to every QR payload by createCode.
     */
    private val signPrefix = AppConfig.NATIVE_SIGN_CODE
    /**
     * Every branch touches views and calls result!!, so messages must run on the main thread while
     * result is set. init only parses result when extras exist, but onCreate does not require
     * them.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    // Message 0 reschedules itself, so after one send it repeats until removed. A
                    // fresh send without removeMessages(0) would start a second chain, which is
                    // why showTime and initCodeList clear it first.
                    index += 1
                    changeTime = result!!.refreshTime
                    findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(
                        QRCodeEncoder.syncEncodeQRCode(
                            createCode(),
                            200
                        )
                    )
                    sendEmptyMessageDelayed(0, result!!.refreshTime * 1000L)
                }
                1 -> {
                    findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(
                        QRCodeEncoder.syncEncodeQRCode(
                            createCode(),
                            200
                        )
                    )
                    // Starts the once-a-second countdown chain right after the first QR draw.
                    sendEmptyMessage(2)
                }
                2 -> {
                    allTimes--
                    changeTime--
                    //签到结束提示
                    findViewById<TextView>(R.id.tvEndTime).text = TextStyleUtils.highlightText(
                        getString(R.string.倒计时) + "：${TextStyleUtils.formatSecondsAdaptive(allTimes)}",
                        TextStyleUtils.formatSecondsAdaptive(allTimes).toString(),
                        AppConfig.colorGreen,
                        1.2f
                    )
                    if (result!!.signMode == 1) {
                        findViewById<TextView>(R.id.tvTime).text = "${changeTime}S"
                    }
                    // The chain stops at zero. For example, with allTimes 3 the ticks show 2, 1
                    // and 0, and then no message is sent after 0. Message 3 handles the actual
                    // ending separately.
                    if (allTimes > 0) {
                        sendEmptyMessageDelayed(2, 1000L)
                    }
                }
                3 -> {
                    //签到结束处理
                    removeMessages(2)
                    removeMessages(1)
                    removeMessages(0)
                    removeMessages(4)
                    removeMessages(5)

                    // showConfirm reads this text to know that the session is over and leaves
                    // without a dialog.
                    findViewById<TextView>(R.id.tvCode).txtRes(R.string.签到已结束)
                    findViewById<TextView>(R.id.tvCode)
                        .setTextColor(resources.getColor(R.color.err))
                    findViewById<ImageView>(R.id.ivQrCode).visibility = View.GONE
                    toEnd()
                }
                4 -> {
                    //定时器 10秒 获取签到人数
                    refreshSignNum()
                    sendEmptyMessageDelayed(4, notifyNum * 1000)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and screen recording of the window while it is shown,
        // which covers the rotating QR code.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_teacher_sign_in)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitle(getString(R.string.二维码签到))
        intent.extras?.apply {
            // The Bundle's getString may give null, which is passed straight to GsonUtil.
            result =
                GsonUtil.fromJson(getString("result"), SignDetail().javaClass) as SignDetail
            // Copied into field a of every QR payload, defaulting to 1.
            type = getInt("type", 1)
            showInView()
        }

        findViewById<CustomTitleBar>(R.id.cvTitle).leftImgView.setOnClickListener {
            finish()
        }

        findViewById<CustomTitleBar>(R.id.cvTitle).setRightText(getString(R.string.seeDetail))
        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setOnClickListener {
            val args = Bundle()
            args.putString("result", GsonUtil.toJson(result))
            startActivity(TSignDetailActivity().javaClass, args)
        }
        findViewById<TextView>(R.id.tvEnd).setOnClickListener {
            showConfirm()
        }
        //调试模式 可设置时间
        findViewById<LinearLayout>(R.id.llRefresh).visibility =
            if (LogUtil.debug) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.llRefresh).setOnClickListener {
            if (LogUtil.debug) {
                showTime()
            }
        }

    }

    private fun showInView() {
        result?.apply {
            // deadline and server time are in milliseconds. For example, a deadline 90,500 ms
            // ahead gives 90 s. A deadline already passed gives a negative value, which Handler
            // treats as no delay, so message 3 ends the session at once.
            allTimes = (deadline - getServerTime()) / 1000
            changeTime = refreshTime
            // 到时时间 结束签到
            handler.sendEmptyMessageDelayed(3, allTimes * 1000)
            //10秒 定时刷新 签到人数
            handler.sendEmptyMessageDelayed(4, notifyNum * 1000)

            //签到人数统计
            findViewById<TextView>(R.id.tvSignNum).text =
                "${signStudentCount}/${totalStudentCount}"

            // The label decides what showConfirm does. With nobody signed the action is cancel,
            // and once anyone signs it becomes end.
            if (signStudentCount > 0) {
                findViewById<TextView>(R.id.tvEnd).txtRes(R.string.signOver)
            } else {
                findViewById<TextView>(R.id.tvEnd).txtRes(R.string.cancelSign)
            }

            if (signMode == 1) {
                this@TDoSignInActivity.signId = this.signId.toInt()
                findViewById<TextView>(R.id.tvRefreshTime).text =
                    "$refreshTime${getString(R.string.秒)}"
                // The first draw comes after 500 ms and brings in the countdown. Rotation starts
                // only after one full refreshTime, for example 5 s.
                handler.sendEmptyMessageDelayed(1, 500)
                handler.sendEmptyMessageDelayed(0, changeTime * 1000L)
            } else {
                //一键签到
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitle(getString(R.string.一键签到))
                findViewById<TextView>(R.id.tvCode).visibility = View.INVISIBLE
                // needPhoto only changes the hint text and the image. The countdown is the same in
                // both cases.
                if (needPhoto == 1) {
                    //需要图片签到
                    findViewById<TextView>(R.id.tvSignType).text = TextStyleUtils.highlightText(
                        "${getString(R.string.签到提示1)}\n${getString(R.string.签到提示2)}",
                        getString(R.string.签到提示2),
                        AppConfig.colorRed,
                        0.8f
                    )
                    findViewById<LinearLayout>(R.id.llRefresh).visibility = View.GONE
                    Glide.with(this@TDoSignInActivity).load(R.drawable.sign_camera)
                        .into(findViewById(R.id.ivQrCode))
                } else {
                    findViewById<TextView>(R.id.tvSignType).txtRes(R.string.学生一键签到)
                    findViewById<LinearLayout>(R.id.llRefresh).visibility = View.GONE
                    Glide.with(this@TDoSignInActivity).load(R.drawable.sign_one)
                        .into(findViewById(R.id.ivQrCode))
                }
                // One-tap mode starts the countdown without message 1 and never schedules message
                // 0, so changeTime stays at refreshTime.
                handler.sendEmptyMessageDelayed(2, 1000L)
            }
        }
    }

    private fun initCodeList(detail: SignDetail) {
        if (detail.signCode.isNullOrEmpty()) {
            return
        }
        // Appends without clearing, so a second call would keep the earlier codes as well.
        signCodes.addAll(detail.signCode.split(","))
        signId = detail.signId.toInt()
        findViewById<TextView>(R.id.tvRefreshTime).text = "${detail.refreshTime}${getString(R.string.秒)}"
        handler.removeMessages(0)
        handler.sendEmptyMessage(0)

    }

    private fun createCode(): String {
        val code = SignQRCode()
        // The local clock plus getDiffTime() gives each code a fresh timestamp, so the payload
        // changes on every refresh even when the other fields stay the same.
        val n = System.currentTimeMillis() + getDiffTime()
        result?.apply {
            code.d = signBatchId.toLong()
            code.c = classIds
            code.f = n
            code.b = offlineCourseId.toString()
            code.e = refreshTime
            code.a = this@TDoSignInActivity.type
            LogUtil.error("加密前--->${n}  --->${classIds}")
        }
        // The payload is the prefix followed by the Gson JSON of the single-letter fields.
        return signPrefix + GsonUtil.toJson(code)
    }

    //正常 取消 或者重新签到 二次确认
    private fun showConfirm() {
        // After message 3 the text is the "ended" string, so back and the end button just close
        // the screen.
        if (findViewById<TextView>(R.id.tvCode).text.toString().trim().contains(getString(R.string.签到已结束))) {
            //结束 直接返回上级 不带确认
            finish()
            return
        }
        // This relies on the cancelSign label containing the plain cancel string, while signOver
        // does not. The same test is repeated for the title and again when the button is clicked.
        val message = if (findViewById<TextView>(R.id.tvEnd).text.toString().trim()
                .contains(getString(R.string.cancel))
        ) {
            "${getString(R.string.重新签到提示1)} ${getString(R.string.重新签到提示2)}"
        } else {
            getString(R.string.重新签到提示1)
        }
        val title = getString(
            if (findViewById<TextView>(R.id.tvEnd).text.toString().trim()
                    .contains(getString(R.string.cancel))
            ) R.string.取消确认 else R.string.结束确认
        )
        val dialog = MessageDialog.createWithButtons(
            title,
            message,
            getString(R.string.cancel),
            getString(R.string.confirm),
            true
        )
        dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, index: Int) {
                dialog.dismiss()
                // Index 1 is the second button, confirm. Any other index just closes the dialog.
                if (index == 1) {
                    // The label is read again at click time, so a poll that switched it to
                    // signOver while the dialog was open turns the confirmation into end.
                    if (findViewById<TextView>(R.id.tvEnd).text.toString().trim()
                            .contains(getString(R.string.cancel))
                    ) {
                        //取消
                        doCancel()
                    } else {
                        //结束
                        doFinish()
                    }
                }
            }
        });
        dialog.show(supportFragmentManager, tag)
    }

    /**
     * 取消签到
     */
    private fun doCancel() {
        OkHttpUtil.getInstance()
            .requestPost(
                String.format(
                    Api().CANCEL_SIGN_IN,
                    result!!.signId,
                    result!!.signBatchId
                ), tag, object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        ToastUtils.showResToast(R.string.签到已取消)
                        // The short delay lets the toast show before the screen closes.
                        finishAtTime(500.toLong())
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
        OkHttpUtil.getInstance()
            .requestPost(
                "${Api().END_SIGN_IN}${result!!.signBatchId}", tag, object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // The end screen is opened only after the server accepts the request. On
                        // failure the session keeps running.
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
            String.format(Api().REFRESH_SIGN_NUM, result!!.signId, result!!.signBatchId),
            tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    try {
                        // Parse errors are only printed, and dismissLoading still runs afterwards.
                        val json = JSONObject(resp?.data)
                        // status 0 继续签到；1 结束签到；其他 取消签到；
                        when (json.optInt("finishStatus", 0)) {
                            0 -> {
                                //刷新签到人数
                                findViewById<TextView>(R.id.tvSignNum).text =
                                    "${json.optInt("signStudentCount")}/${json.optInt("totalStudentCount")}"
                                // The label only moves from cancel to end. A later count of zero
                                // does not move it back.
                                if (json.optInt("signStudentCount") > 0) {
                                    findViewById<TextView>(R.id.tvEnd).txtRes(R.string.signOver)
                                }
                            }
                            1 -> {
                                //服务端已结束 进行结束处理
                                handler.sendEmptyMessage(3)
                            }
                            else -> {
                                //取消
                                ToastUtils.showResToast(R.string.签到已取消)
                                finishAtTime(500.toLong())
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                    dismissLoading()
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
        // Hands the same SignDetail JSON to the end screen, then closes this one so back does not
        // return to a finished session.
        startActivity(TeachSignEndActivity().javaClass, args)
        finish()
    }

    //设置二维码刷新 时间
    private fun showTime() {
        // The list is rebuilt on every open, so the options never duplicate.
        initSec()
        DateUtils.showListWithSelection(this,
            getString(R.string.设置二维码刷新时间), "", timeOptions,
            object : OnOptionsSelectListener {
                override fun onOptionsSelect(
                    options1: Int,
                    option2: Int,
                    options3: Int,
                    v: View?
                ) {
                    // Option positions 0 to 5 map to 3 to 8 seconds. For example, position 2 gives
                    // 5 s.
                    val seconds = options1 + 3
                    result!!.refreshTime = seconds
                    findViewById<TextView>(R.id.tvRefreshTime).text =
                        "${(seconds)} ${getString(R.string.秒)}"
                    // Replaces the running rotation with one that redraws now and then repeats
                    // every new interval.
                    handler.removeMessages(0)
                    handler.sendEmptyMessage(0)
                }
            })
    }

    private val timeOptions = arrayListOf<String>()
    private fun initSec() {
        timeOptions.clear()
        // Six entries, 3 S to 8 S, matching the +3 offset in the picker callback.
        for (i in 3..8) {
            timeOptions.add("$i S")
        }
    }

    override fun onDestroy() {
        // Pending messages would otherwise fire after the activity is gone and touch its views or
        // start requests.
        handler.removeMessages(2)
        handler.removeMessages(1)
        handler.removeMessages(3)
        handler.removeMessages(4)
        handler.removeMessages(5)
        handler.removeMessages(0)
        super.onDestroy()
    }

    /**
     * Back never closes the screen directly, so a session cannot be left without the cancel or end
     * confirmation.
     */
    override fun onBackPressed() {
        //屏蔽 返回键 走结束确认
        showConfirm()

    }

}
