/*
 * Collects a verification code in a full-screen dialog with a transparent background and checks it
 * with the server before reporting success to the caller. The confirm button trims the typed code
 * and rejects an empty one with a hint toast. Otherwise it sends the code with the current token,
 * a type parameter and a role. On success the dialog closes, the code is stored in the teacher or
 * student info singleton for the current identity, and onOk receives it. On failure only an error
 * toast is shown. Set onOk and role before the user confirms.
 */
package com.norroza.online.edu.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.norroza.online.edu.R
import com.norroza.online.edu.api.UserInfoApi
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.model.StuUserInfoModel
import com.norroza.online.edu.model.TeacherInfoModel
import com.norroza.online.edu.view.activity.userinfo.GetOTPActivity
import unnamed.ToastUtils
import unnamed.visible
import unnamed.toActivity

class CheckOTPDialog : DialogFragment() {
    /** 验证成功回调 */
    var onOk: ((msgCode: String) -> Unit)? = null

    /** 校验时提交的角色，为空时按当前身份判断 */
    var role: String = ""

    override fun onResume() {
        super.onResume()
        // The size is set here, once the dialog window exists, so the dialog covers the whole
        // screen instead of wrapping its content.
        requireDialog().window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onStart() {
        super.onStart()
        // Clears the default window background so only the inflated layout's own drawing shows.
        requireDialog().window?.setBackgroundDrawableResource(R.color.transparent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the root's XML layout params are not applied; the window
        // size set in onResume governs instead.
        return inflater.inflate(R.layout.check_otp_dialog_layout, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.getCode).setOnClickListener {
            // Opens the code-request screen on top while this dialog stays open, so the user can
            // come back and enter the received code.
            it.context.toActivity(GetOTPActivity::class.java)
        }
        view.findViewById<Button>(R.id.bt_cancel).setOnClickListener {
            dismiss()
        }
        view.findViewById<Button>(R.id.bt_confirm).setOnClickListener {
            // Trimmed so a code made only of spaces counts as empty and sends no request.
            val code = view.findViewById<EditText>(R.id.edtCode).text.toString().trim()
            if (code.isEmpty()) {
                ToastUtils.showResToast(R.string.hintCode)
                return@setOnClickListener
            }
            checkCodeOld(code)
        }
    }

    // 通过短信验证码接口校验
    private fun checkCodeOld(code: String) {
        OkHttpUtil.getInstance().requestAsyncGet(UserInfoApi().CHECK_MSG_CODE, "CheckOTPDialog", object : NetCallBack {
            override fun OnSuccess(resp: BaseResp) {
                // Dismissed before the code is stored and onOk is called, so the callback runs
                // with the dialog already closing.
                dismiss()
                // The identity is read again when the response arrives; a null application
                // instance falls to the student branch.
                if (MyApplication.getInstance()?.isTeacher() == true) {
                    TeacherInfoModel.getInstance().setMsgCode(code)
                } else {
                    StuUserInfoModel.getInstance().setMsgCode(code)
                }
                onOk?.invoke(code)
            }

            override fun OnFailed(error: String, code: Int) {
                // The dialog stays open on failure so the user can correct the code and confirm
                // again.
                ToastUtils.showFormattedToast(error)
            }
        }, MyApplication.getInstance()?.token, Param("code", code), Param("type", 2),
            Param("role", role.ifEmpty {
                // An explicit role wins. Otherwise a teacher with loaded tUserInfo sends
                // "teacher", a teacher without it sends "classManager", and everyone else sends
                // "student", including when the application instance is null.
                when {
                    MyApplication.getInstance()?.isTeacher() == true -> {
                        if (TeacherInfoModel.getInstance().tUserInfo != null) "teacher" else "classManager"
                    }
                    else -> "student"
                }
            })
        )
    }

    private fun checkCode(code: String) {
        view!!.findViewById<ProgressBar>(R.id.progress).visible(true)
        OkHttpUtil.getInstance().requestPost(UserInfoApi().CHECK_OTP_CODE, "CheckOTPDialog", object : NetCallBack {
            override fun OnSuccess(resp: BaseResp) {
                view!!.findViewById<ProgressBar>(R.id.progress).visible(false)
                dismiss()
                if (MyApplication.getInstance()?.isTeacher() == true) {
                    TeacherInfoModel.getInstance().setMsgCode(code)
                } else {
                    StuUserInfoModel.getInstance().setMsgCode(code)
                }
                onOk?.invoke(code)
            }

            override fun OnFailed(error: String, code: Int) {
                view!!.findViewById<ProgressBar>(R.id.progress).visible(false)
                ToastUtils.showFormattedToast(error)
            }
        }, MyApplication.getInstance()?.token, Param("code", code))
    }
}
