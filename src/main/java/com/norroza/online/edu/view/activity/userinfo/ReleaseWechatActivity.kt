/*
 * Unbinds the signed-in user's WeChat account after checking an SMS code sent to their stored
 * phone number. Opening the screen fills the locked phone field and loads a captcha image. The
 * resend button needs the captcha text and a valid phone before sendCode asks for an SMS, and a
 * Handler then counts down until the button works again. Submit runs verify and, when that
 * succeeds, releaseWechat, which clears the bind flag on the cached user info and closes the
 * screen. The shared `date` field ties the captcha image now shown to the `id` that sendCode
 * sends, so getImg has to run before any send.
 */
package com.norroza.online.edu.view.activity.userinfo

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.InputFilter
import android.widget.PopupWindow
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.BaseData
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.view.UIActivity
import java.net.URLEncoder
import java.util.Date
import kotlinx.android.synthetic.main.activity_release_wechat.*
import org.json.JSONObject
import unnamed.CommandCipher
import unnamed.AppConfig
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.Glide
import unnamed.PhoneValidator
import com.bumptech.glide.load.model.LazyHeaders
import unnamed.ToastUtils
import unnamed.txtRes

class ReleaseWechatActivity : UIActivity() {

    /**
     * Serves both as the key for the loading indicator and as the request tag for each OkHttpUtil
     * call.
     */
    private val TAG = this.javaClass.name
    /**
     * Timestamp id of the captcha image now displayed. getImg replaces it, and sendCode sends it
     * back as `id`.
     */
    private var date = Date().time
    /**
     * Seconds left before resend is allowed again. sendCode sets it back to 60 after each
     * successful send.
     */
    private var totalTime = 60
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Message 1 reposts itself every 1000 ms. The prefix decrement means that from 60 the
            // labels run 59, 58 … 0, and the next tick after 0 enables the button again.
            when (msg.what) {
                // countdown before the code can be resent
                1 -> if (totalTime > 0) {
                    btn_resend.isEnabled = false
                    btn_resend.text = "${--totalTime}${getString(R.string.doResend)}"
                    this.sendEmptyMessageDelayed(1, 1000)
                } else {
                    btn_resend.isEnabled = true
                    btn_resend.txtRes(R.string.resend)
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_release_wechat)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.账号验证), this)
        btn_submit.txtRes(R.string.解除绑定)
        // The number comes from `user_2` and the field is disabled, so verify and sendCode use the
        // stored phone rather than one the user types.
        edt_phone.setText(user_2?.phone)
        edt_phone.isEnabled = false
        btn_submit.setOnClickListener {
            val verificationCode = edtCode.text.toString().trim()
            val phone = edt_phone.text.toString().trim()

            // Only an empty code is rejected here. Whether the code is correct is left to the
            // server's reply.
            if (verificationCode.isNotEmpty()) {
                verify(phone, verificationCode)
            } else {
                ToastUtils.showResToast(R.string.hint_code)
            }
        }
        getImg()
        //刷新验证码
        ivCode.setOnClickListener { getImg() }
        btn_resend.setOnClickListener {
            val imgCode = edt_code.text.toString().trim()
            if (imgCode.isEmpty()) {
                ToastUtils.showResToast(R.string.请输入正确图形验证码)
                return@setOnClickListener
            }
            // Whether the phone counts as valid depends on the country code currently shown in
            // tvCountry.
            if (PhoneValidator.isValidPhone(tvCountry.text, edt_phone.text.toString().trim())) {
                sendCode(edt_phone.text.toString().trim())
            } else {
                ToastUtils.showResToast(R.string.请输入正确的手机号)
            }
        }
        // The first entry of the comma-separated list becomes the default country. showCountry
        // builds its menu from the same list.
        tvCountry?.text = AppConfig.countryCodeList.split(",").first()
        tvCountry?.setOnClickListener {
            showCountry()
        }
    }

    private fun showCountry() {
        val area = AppConfig.countryCodeList.split(",").map {
            BaseData().apply { name = it }
        }
        PopListUtils.showSingleMenuPop(this@ReleaseWechatActivity,
                "",
                area,
                object : PopListUtils.SingleChoiceListener {
                    @SuppressLint("SetTextI18n")
                    override fun onResult(pos: Int, pop: PopupWindow) {
                        tvCountry.text = area[pos].name
                        // Picking position 0 limits the phone field to 11 characters, and any
                        // other position allows 13.
                        edt_phone.filters = arrayOf(InputFilter.LengthFilter(if (pos == 0) 11 else 13))
                        pop.dismiss()
                    }
                }).showAsDropDown(tvCountry, -20, 0)
    }

    /**
     * 获取验证码图片
     */
    private fun getImg() {
        // Each refresh gets a new timestamp, which changes the image URL, so Glide fetches a new
        // image instead of reusing a cached one.
        date = Date().time
        val codeImgUrl = Api().GET_CODE_IMG
        // The id and size query is put into `bucketNameFormat`, encoded by CommandCipher, then
        // URL-encoded as UTF-8.
        var url = "$codeImgUrl?${URLEncoder.encode(CommandCipher().encode(String.format(AppConfig.bucketNameFormat, "id=${date}&width=100&height=50")), "UTF-8")}"
        val headers: Headers = LazyHeaders.Builder().addHeader("referer", url)
                .addHeader("Refererl", CommandCipher().buildToken()).build()
        val glideUrl = GlideUrl(url, headers)
        Glide.with(ivCode).load(glideUrl).into(ivCode)
    }

    private fun sendCode(phone: String?) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_RELEASE_WECHAT_CODE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.sendSuccess)
                dismissLoading()
                // The count is reset before message 1 is posted, so a new send always starts a
                // full countdown.
                totalTime = 60
                handler.sendEmptyMessage(1)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
                // After a failed send the captcha input is cleared and a new image is loaded, so
                // the next attempt goes out with a fresh `id`.
                edt_code.setText("")
                getImg()
            }
        }, getToken(), Param("id", "${date}"), Param("phone", phone),
                Param("countryType", tvCountry.text.toString().replace("+", "")),
                Param("checkCode", edt_code.text.toString().trim()))
    }

    private fun verify(phone: String, verificationCode: String) {
        // The loading indicator stays up through releaseWechat when verification succeeds. It is
        // dismissed only on a failure or once the unbind finishes.
        showLoading(TAG)
        val data = JSONObject()
        data.put("code", verificationCode)
        data.put("phone", phone)
        data.put("countryType", tvCountry.text.toString().replace("+", ""))
        val url = Api().POST_WECHAT_CODE
        OkHttpUtil.getInstance().requestPostJson(url, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                releaseWechat()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
                getImg()
            }
        }, getToken(), data.toString())
    }

    private fun releaseWechat() {
        // The cached user info is captured before the request, and the `phone` parameter is read
        // from it rather than from the field.
        val userAllInfo = MyApplication.getInstance()?.userAllInfo

        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_RELEASE_WECHAT, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                ToastUtils.showToast(resp?.msg)
                // Setting `wxBindSign` to 0 marks the account as unbound. The changed object is
                // then stored back on the application.
                userAllInfo?.userBaseDetailInfoDTO?.wxBindSign = 0
                MyApplication.getInstance()?.userAllInfo = userAllInfo
                finish()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                // On failure the screen stays open and, unlike verify, no new captcha image is
                // loaded.
                dismissLoading()
            }
        }, getToken(), Param("phone", userAllInfo?.userBaseDetailInfoDTO?.phone))
    }
}
