/*
 * Shows a dialog that asks the user to confirm a phone number with an SMS code. newInstance packs
 * title, content, phone, country code and role into the arguments, and onCreateDialog reads them
 * back into the views. Tapping the send text calls sendCode, whose success starts a 60-second
 * countdown that the main-thread Handler hd ticks once a second. Confirm sends the entered code to
 * checkCode, which verifies it with the server, stores it in the teacher or student model and
 * reports it to the listener. Cancel dismisses and reports an empty result.
 */
package com.norroza.online.edu.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.UserInfoApi
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.model.StuUserInfoModel
import com.norroza.online.edu.model.TeacherInfoModel
import unnamed.AppConfig
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.txtRes

class SendMessageDialog : DialogFragment() {

    /**
     * Builds instances and exposes the result marks that OnMessageDialogListener.onClick receives,
     * so callers can tell confirm (1) from cancel (2).
     */
    companion object DialogFactory {
        private const val TAG = "SendMessageDialog"

        private var CONFIRM_MARK = 1
        private var CANCEL_MARK = 2

        fun getConfirmMark(): Int {
            return CONFIRM_MARK
        }


        fun getCancelMark(): Int {
            return CANCEL_MARK
        }

        /**
         * The arguments set isCancel to false, so back and outside touches do not close the
         * dialog, and isShow to true, which keeps the cancel button. No "confirm" or "cancel"
         * labels are set, so the buttons keep their layout text unless the arguments are changed.
         */
        fun newInstance(title: String?, content: String?, phone: String?, countryType: String?, role: String): SendMessageDialog {
            val messageDialog = SendMessageDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("content", content)
            bundle.putString("txt1", phone)
            bundle.putString("txt2", countryType)
            bundle.putString("role", role)
            bundle.putBoolean("isCancel", false)
            bundle.putBoolean("isShow", true)

            messageDialog.arguments = bundle
            return messageDialog
        }
    }

    private var mContext: Context? = null

    private var tvTitle: TextView? = null
    private var vLine: View? = null
    private var btCancel: Button? = null
    private var btConfirm: Button? = null
    private var tvContent: TextView? = null
    private var tvSend: TextView? = null
    private var edtPhone: EditText? = null
    private var edtCode: EditText? = null
    private var tvCountry: TextView? = null
    private var title: String? = null
    private var content: String? = null
    private var isCancel = false
    private var confirmStr: String? = null
    private var cancelStr: String? = null
    private var phone: String? = null
    private var countryType: String? = null
    /**
     * Seconds left in the resend countdown. It starts at 60, which lets sendCode send right away.
     * hd counts it down, and sendCode resets it to 60 after each successful send.
     */
    private var totalTime = 60
    /**
     * An empty role makes checkCode work out the role itself.
     */
    private var role = ""

    private var inflater: LayoutInflater? = null
    private var dialogView: View? = null
    private var dlg: Dialog? = null

    private var listener: OnMessageDialogListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }


    /**
     * Relies on mContext, which onAttach sets before the dialog is created. The views are looked
     * up first so that the arguments read below can fill them in.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        inflater = LayoutInflater.from(mContext)
        dlg = Dialog(mContext!!, R.style.dialog)
        dialogView = inflater?.inflate(R.layout.send_msg_dialog_layout, null)
        tvTitle = dialogView?.findViewById(R.id.tv_title)
        tvContent = dialogView?.findViewById(R.id.tv_content)
        vLine = dialogView?.findViewById(R.id.v_line)
        btCancel = dialogView?.findViewById(R.id.bt_cancel)
        btConfirm = dialogView?.findViewById(R.id.bt_confirm)
        tvSend = dialogView?.findViewById(R.id.tv_send)
        edtPhone = dialogView?.findViewById(R.id.phone)
        edtCode = dialogView?.findViewById(R.id.code)
        tvCountry = dialogView?.findViewById(R.id.country_code)

        tvSend?.setOnClickListener { sendCode() }

        // Cancel dismisses and then reports an empty result with the cancel mark, and no request
        // is made.
        btCancel?.setOnClickListener {
            if (null != dlg) {
                dlg!!.dismiss()
            }
            if (null != listener) listener!!.onClick("", getCancelMark())
        }

        btConfirm?.setOnClickListener {

            // Input made only of spaces trims to empty and is rejected with a toast before any
            // request is sent.
            val code: String = edtCode?.text.toString().trim()
            if (code.isEmpty()) {
                ToastUtils.showResToast(R.string.hintCode)
                return@setOnClickListener
            }
            checkCode(code, role)
        }

        val args: Bundle? = arguments
        if (null != args) {
            title = args.getString("title")
            content = args.getString("content")
            isCancel = args.getBoolean("isCancel")
            confirmStr = args.getString("confirm")
            // The two-argument getString returns "" when the key is missing or was stored as null,
            // so a null phone from newInstance shows as an empty field.
            phone = args.getString("txt1", "")
            countryType = args.getString("txt2", "")
            role = args.getString("role", "")
            cancelStr = args.getString("cancel")
            // Hiding both the divider and the cancel button leaves confirm as the only way out of
            // a non-cancelable dialog.
            if (!args.getBoolean("isShow", true)) {
                vLine?.visibility = View.GONE
                btCancel?.visibility = View.GONE
            }
        }
        edtPhone?.setText(TextStyleUtils.maskMiddleChars(phone))

        // Text wrapped in "##" markers is shown highlighted
        if (!isEmpty(title)) {
            // The text between the first and last "##" is coloured, and every "##" is removed. For
            // example, "Code sent to ##555## now" shows "Code sent to 555 now" with "555" in
            // green.
            if (title!!.contains("##")) {
                val index = title!!.indexOf("##")
                val lastIndex = title!!.lastIndexOf("##")
                val colorContent = title!!.substring(index + 2, lastIndex)
                val text = title!!.replace("##".toRegex(), "")
                val colorText = TextStyleUtils.colorText(text, colorContent, AppConfig.colorGreen)
                tvTitle?.text = colorText
            } else {
                tvTitle?.text = title
            }
            tvTitle?.visibility = View.VISIBLE
        } else {
            tvTitle?.visibility = View.GONE
        }

        if (!isEmpty(content)) {
            if (content!!.contains("##")) {
                val index = content!!.indexOf("##")
                val lastIndex = content!!.lastIndexOf("##")
                val colorContent = content!!.substring(index + 2, lastIndex)
                val text = content!!.replace("##".toRegex(), "")
                val colorText = TextStyleUtils.colorText(text, colorContent, AppConfig.colorGreen)
                tvContent?.text = colorText
            } else {
                tvContent?.text = content
            }
        }

        if (!isEmpty(confirmStr)) {
            btConfirm?.text = confirmStr
        }

        if (!isEmpty(cancelStr)) {
            btCancel?.text = cancelStr
        }
        if (!isEmpty(countryType)) {
            // A country code of "44" is shown as "+44". When the country code is empty, the label
            // keeps its layout text.
            tvCountry?.text = "+$countryType"
        }
        val window = dlg!!.window
        // The no-title feature has to be requested before setContentView. Android rejects the
        // request once content has been added.
        dlg!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dlg!!.setCanceledOnTouchOutside(isCancel)
        // The outside-touch flag and the fragment's back-key cancel both follow isCancel, so they
        // always agree.
        isCancelable = isCancel
        dlg!!.setContentView(dialogView!!)

        // The window is centred and sized to its content. The attributes are written back because
        // editing lp alone does not change the window.
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = lp

        return dlg!!
    }

    fun setOnMessageDialogListener(listener: OnMessageDialogListener) {
        this.listener = listener
    }

    interface OnMessageDialogListener {
        fun onClick(res: String?, mark: Int)
    }

    /**
     * Returns true for null and for "".
     */
    private fun isEmpty(str: String?): Boolean {
        return "" == str || null == str || str.isEmpty()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog and clears the reference, so later callbacks that check dlg skip
        // the dismiss; the countdown stops with the dialog.
        hd.removeCallbacksAndMessages(null)
        if (dlg != null) {
            dlg!!.dismiss()
            dlg = null
        }
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so showing it after the host has saved its
     * state does not throw. The cost is that the dialog can be lost if that state is restored.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }

    /**
     * Runs on the main looper so the tick can update tvSend. Each message 1 lowers totalTime and
     * posts the next tick after 1000 ms.
     */
    private val hd: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                // Trace: the first tick turns 60 into 59 and shows "59" plus the resend suffix at
                // once. The tick that reaches 0 still shows "0". The next tick finds 0, shows the
                // resend label and schedules nothing more.
                if (totalTime > 0) {
                    totalTime--
                    if (tvSend != null) {
                        tvSend!!.text = "$totalTime" + getString(R.string.doResend)
                    }
                    this.sendEmptyMessageDelayed(1, 1000)
                } else {
                    if (tvSend != null) {
                        tvSend!!.txtRes(R.string.resend)
                    }
                }
            }
        }
    }

    /**
     * 发送短信验证码
     */
    private fun sendCode() {
        // While the countdown runs (59 down to 1), this returns before any request, so a code is
        // sent at first (60) and again once the countdown has reached 0.
        if (totalTime in 1..59) {
            return
        }
        // The request goes out with the app token and no parameters. On failure, the server
        // message is shown as a toast and totalTime is unchanged.
        OkHttpUtil.getInstance().requestAsyncGet(UserInfoApi().GET_MSG_CODE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp) {
                // A successful send restarts the countdown at 60 seconds and posts the first tick
                // at once, dropping a tick still queued so that only one countdown runs.
                totalTime = 60
                hd.removeMessages(1)
                hd.sendEmptyMessage(1)
            }

            override fun OnFailed(e: String, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, MyApplication.getInstance()?.token)
    }

    private fun checkCode(code: String, r: String) {
        // An empty r means the role is derived. A teacher with teacher info loaded is "teacher", a
        // teacher without it is "classManager", and anyone else is "student".
        val role: String =
                if (r.isEmpty()) {
                    if (MyApplication.getInstance()?.isTeacher() == true) {
                        if (TeacherInfoModel.getInstance().tUserInfo != null) {
                            "teacher"
                        } else {
                            "classManager"
                        }
                    } else {
                        "student"
                    }
                } else {
                    r
                }

        // The code and the role are sent together with the app token. A failure only shows a toast
        // and leaves the dialog open for another try.
        OkHttpUtil.getInstance().requestAsyncGet(UserInfoApi().CHECK_MSG_CODE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp) {
                // On success the dialog closes, and the code is saved in the model for the current
                // user type before the listener gets it with the confirm mark.
                if (null != dlg) {
                    dlg!!.dismiss()
                }
                if (MyApplication.getInstance()?.isTeacher() == true) {
                    TeacherInfoModel.getInstance().setMsgCode(code)
                } else {
                    StuUserInfoModel.getInstance().setMsgCode(code)
                }
                if (null != listener) listener!!.onClick(code, getConfirmMark())
            }

            override fun OnFailed(e: String, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, MyApplication.getInstance()?.token, Param("code", code), Param("role", role))
    }
}
