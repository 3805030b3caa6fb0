/*
 * Lets the user bind or unbind a one-time-password authenticator. On creation it requests the OTP
 * state with the session token, parses it into otp and hands off to showQrCode, which shows either
 * the bound status with an unbind button or the decoded QR code and binding steps. isSave decides
 * whether the back arrow warns before leaving: it is true when already bound, or once the QR image
 * has been saved to the gallery. Unbinding runs through SendMessageDialog, whose confirm mark
 * calls unbind.
 */
package com.norroza.online.edu.view.activity.userinfo

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat

import com.norroza.online.edu.R
import com.norroza.online.edu.api.UserInfoApi
import com.norroza.online.edu.api.bean.response.user_info.ResOTP
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.SendMessageDialog

import unnamed.BitmapUtils
import unnamed.AppConfig
import unnamed.ToastUtils
import unnamed.formatTimestamp
import unnamed.glideAll
import unnamed.show
import unnamed.txtRes

/**
 * Describe:otp绑定
 */
class GetOTPActivity : UIActivity() {
    /**
     * Set only in getQRCode's success callback and null until then, so showQrCode does nothing
     * before a response arrives.
     */
    private var otp: ResOTP? = null
    /**
     * False means the user is unbound and has not saved the QR code, so the back arrow asks before
     * closing.
     */
    var isSave = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_otp)
        // 设置 头部标题

        findViewById<CustomTitleBar>(R.id.cvTitle).title = getString(R.string.optBind)
        findViewById<CustomTitleBar>(R.id.cvTitle).leftImgView.setOnClickListener {
            if(isSave){
                onBackPressed()
            }else{
                showConfirmDlg(object : MessageDialog.ButtonClickListener{
                    override fun onClick(v: View, firmMark: Int) {
                        // Only firmMark 1 finishes the activity; any other mark leaves the screen
                        // open.
                        if(firmMark == 1){
                            finish()
                        }
                    }

                },getString(R.string.unbindOtp)+"，确定直接退出？")
            }

        }
        // Requested on every onCreate, so a recreated activity asks the server again.
        getQRCode()
    }

    private fun getQRCode() {
        // The loading indicator shown here is dismissed by both callbacks.
        showLoading(mTag)
        OkHttpUtil.getInstance().requestAsyncGet(UserInfoApi().GET_OTP_CODE, mTag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp) {
                dismissLoading()
                otp = GsonUtil.fromJson(resp.data, ResOTP::class.java) as ResOTP
                showQrCode()
            }

            override fun OnFailed(e: String, code: Int) {
                dismissLoading()
                // On failure otp stays null, so the status and step views are never filled in.
                ToastUtils.showFormattedToast(e)
            }
        }, MyApplication.getInstance()?.token)
    }

    private fun showQrCode() {
        otp?.run {
            // The unbound hint block is visible only when binded is false.
            findViewById<LinearLayoutCompat>(R.id.llUnbind).show(!binded)
            // A bound account has nothing to save, so leaving needs no warning.
            isSave = this.binded
            findViewById<AppCompatTextView>(R.id.tvStatus).text =
                SpanStringUtils.setColorSizeText(
                    getString(R.string.nowOtpStatus, getString(if (binded) R.string.bindOtp else R.string.unbindOtp)),
                    getString(if (binded) R.string.bindOtp else R.string.unbindOtp,),if (binded) AppConfig.colorGreen else AppConfig.colorRed,1.2F)
            findViewById<AppCompatButton>(R.id.btnUnBind).show(binded)
            findViewById<AppCompatButton>(R.id.btnUnBind).setOnClickListener {
                showDialog()
            }
            // Only the unbound state decodes the base64 QR code and shows the three binding steps.
            if(!binded){
                //解析二维码
                val bitmap = BitmapUtils().decodeBase64(qrCode)
                findViewById<AppCompatImageView>(R.id.ivStep1).setImageBitmap(bitmap)
                //保存二维码
                findViewById<AppCompatImageView>(R.id.ivStep1).setOnLongClickListener {
                   //表示已获取了相册权限
                    if (hasSDPermission()) {
                        // The gallery file name is the prefix plus the current time in
                        // yyyyMMddHHmmss, so it changes each second.
                        BitmapUtils().saveToGallery(bitmap!!, this@GetOTPActivity, "EDU_"+System.currentTimeMillis().formatTimestamp("yyyyMMddHHmmss"),"QrCode")
                        // Set only when permission was already granted; if permission is requested
                        // instead, the user has to press again to save.
                        isSave = true
                    } else {
                        requestSDPermission()
                    }
                  // Returning true consumes the long press so no normal click follows.
                  true
                }


                // The substring 长按 in the step text is coloured red.
                findViewById<AppCompatTextView>(R.id.tvStep1).text = SpanStringUtils.setTextColor(getString(R.string.otpStep1),"长按", AppConfig.colorRed)
                // 保存二维码
                findViewById<AppCompatButton>(R.id.btnSave).setOnClickListener {
                    // Same save-or-request-permission logic as the long press on the QR image,
                    // reached from a button.
                    if (hasSDPermission()) {
                        BitmapUtils().saveToGallery(bitmap!!, this@GetOTPActivity, "EDU_"+System.currentTimeMillis().formatTimestamp("yyyyMMddHHmmss"),"QrCode")
                        isSave = true
                    } else {
                        requestSDPermission()
                    }
                }

                // Step images come from fixed remote URLs rather than from the server response.
                findViewById<AppCompatImageView>(R.id.ivStep2).glideAll("https://static.example/file/otp_step2.png")
                findViewById<AppCompatImageView>(R.id.ivStep3).glideAll("https://static.example/file/otp_step3.png")
                findViewById<AppCompatTextView>(R.id.tvStep2).text = SpanStringUtils.setTextColor(getString(R.string.otpStep2),getString(R.string.tencent_auth), AppConfig.colorRed)
                findViewById<AppCompatTextView>(R.id.tvStep3).text = SpanStringUtils.setTextColor(getString(R.string.otpStep3),getString(R.string.QrcodeActivate), AppConfig.colorRed)
            }
            // These explanatory texts are set for both the bound and unbound states.
            findViewById<AppCompatTextView>(R.id.tvStep11).text = SpanStringUtils.setTextColor("${getString(R.string.howGetOtp)}\n\n${getString(R.string.otpStep11)}",getString(R.string.tencent_auth), AppConfig.colorGreen)

            findViewById<AppCompatTextView>(R.id.tvStep22).txtRes(R.string.otpStep22)

            findViewById<AppCompatTextView>(R.id.tvStep111).text = SpanStringUtils.setTextColor("${getString(R.string.notOtp)}\n\n${getString(R.string.otpStep111)}",getString(R.string.goUnBind), AppConfig.colorGreen)
            findViewById<AppCompatTextView>(R.id.tvStep111).setOnClickListener {
                otp?.run {
                    // The tap opens the unbind dialog only when the account is bound; otherwise it
                    // is ignored.
                    if (binded)showDialog()
                }
            }
            findViewById<AppCompatTextView>(R.id.tvStep222).txtRes(R.string.otpStep222)

        }

    }

    private fun showDialog() {
        val dialog: SendMessageDialog =
            SendMessageDialog.newInstance("##" + getString(R.string.安全验证) + "##", getString(R.string.unbindMsg), user_2?.phone, user_2?.countryType, "otpRole");
        dialog.setOnMessageDialogListener(object : SendMessageDialog.OnMessageDialogListener {
            override fun onClick(value: String?, mark: Int) {
                // Any mark other than the confirm mark closes the flow without calling the server.
                if (mark == SendMessageDialog.getConfirmMark()) {
                   unbind()
                }
            }
        })
        dialog.show(supportFragmentManager, mTag);
    }

    private fun unbind() {
        // Uses the same token as getQRCode.
        OkHttpUtil.getInstance().requestAsyncGet(UserInfoApi().UNBIND_OTP_CODE, mTag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp) {
                dismissLoading()
                ToastUtils.showResToast(R.string.unBindSuccess)
                // Successful unbinding closes the screen with a 500L delay instead of reloading
                // the QR state.
                finishAtTime(500L)
            }
            override fun OnFailed(e: String, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, MyApplication.getInstance()?.token)
    }

}
