/*
 * Lets a student submit a class authorization code, along with name, ID number and sex, to the
 * CHECK_ROLE endpoint. On open, init wires the listeners and chooses which fields to show from
 * isNormal(). It then calls getApplyDetails, which redirects to StuJoinClassDetailsActivity and
 * closes this screen when an application already exists. The JSONObject js is filled step by step:
 * "sex" comes from init or the sex popup, and doCheck adds the remaining keys before sending the
 * PUT. A successful submit ends in a confirmation dialog.
 */
package com.norroza.online.edu.view.activity.check_info

import android.os.Bundle
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.textfield.TextInputLayout
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.BaseDir
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.NoticeMessageDialog
import org.json.JSONObject
import unnamed.DigitChecker
import unnamed.PhoneValidator
import unnamed.ToastUtils
import unnamed.show

/**
 * 学生提交授权码界面
 */
class StuPutClassAuthActivity : UIActivity() {
    /**
     * Used as the request tag, the loading tag and the dialog fragment tag.
     */
    private val tag = javaClass.name
    /**
     * Shared by init, showSex and doCheck. If neither init nor the popup sets "sex", the key is
     * absent. A repeated submit overwrites the same keys.
     */
    private val js = JSONObject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_role_stu)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.信息校验), this)
        findViewById<Button>(R.id.btn_commit).setOnClickListener { check() }
        findViewById<Button>(R.id.btn_resend).setOnClickListener { showMessage() }
        // The digit check runs only when the name field loses focus, and it only changes the hint.
        // check() does not repeat it, so a name with digits can still be submitted.
        findViewById<AppCompatEditText>(R.id.edtName).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val digitChecker = DigitChecker()
                if (digitChecker.containsDigit(findViewById<AppCompatEditText>(R.id.edtName).text.toString().trim())) {
                    findViewById<TextInputLayout>(R.id.tlName).hint = getString(R.string.包含数字提醒)
                } else {
                    findViewById<TextInputLayout>(R.id.tlName).hint = getString(R.string.请输入姓名)
                }
            }
        }

        // The characters allowed in the ID field come from one of two string resources, picked by
        // whether countryType contains "86".
        findViewById<AppCompatEditText>(R.id.edtNum).keyListener =
            DigitsKeyListener.getInstance(getString(if (user_2?.countryType?.contains("86") == true) R.string.身份证号输入过滤 else R.string.国外证件号输入过滤))
        findViewById<RelativeLayout>(R.id.rlSex).setOnClickListener { showSex() }

        // For users who are not normal, name and card are prefilled from user_2 and hidden.
        // check() skips their validation, but doCheck still sends these values.
        if (isNormal()) {
            //普通用户需要填写姓名、证件号、性别
            findViewById<TextInputLayout>(R.id.tlName).visibility = View.VISIBLE
            findViewById<TextInputLayout>(R.id.tlNum).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlSex).show(true)
        } else {
            findViewById<AppCompatEditText>(R.id.edtName).setText(user_2?.name)
            findViewById<AppCompatEditText>(R.id.edtNum).setText(user_2?.card)
            findViewById<TextInputLayout>(R.id.tlName).visibility = View.GONE
            findViewById<TextInputLayout>(R.id.tlNum).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlSex).show(false)
            // The sex field on screen stays empty here, yet check() only reads that text for
            // normal users.
            js.put("sex", user_2?.sex)
        }
        getApplyDetails()
    }

    private fun showSex() {
        // The list position becomes the stored value: 0 for 男, 1 for 女, 2 for 保密.
        val sex = arrayListOf<BaseDir>(BaseDir().apply { name = getString(R.string.男) }, BaseDir().apply { name = getString(R.string.女) }, BaseDir().apply { name = getString(R.string.保密) })
        PopListUtils.showSinglePop(this, getString(R.string.sex), sex, object : PopListUtils.SingleChoiceListener {
            override fun onResult(pos: Int, window: PopupWindow) {
                findViewById<TextView>(R.id.edvSex).text = sex[pos].name
                // For example, picking 女 shows its label and stores "1" under "sex".
                js.put("sex", pos.toString())
                window.dismiss()
            }
        }).showAsDropDown(findViewById<TextView>(R.id.tvSex))
    }

    private fun check() {
        val username = findViewById<EditText>(R.id.edtName).text.toString().trim()
        val card = findViewById<EditText>(R.id.edtNum).text.toString().trim()
        val code = findViewById<EditText>(R.id.edt_code).text.toString().trim()
        val sex = findViewById<TextView>(R.id.edvSex).text.toString().trim()

        // Checks run in this order, and the first failure shows a toast and stops the submit.
        if (isNormal()) {
            if (username.isEmpty()) {
                showToast(getString(R.string.请输入真实姓名))
                return
            }
            if (card.isEmpty()) {
                showToast(getString(R.string.请输入身份证号))
                return
            }
            // The ID-card format is checked only when countryType contains "86". Otherwise any
            // non-empty card passes.
            if (user_2?.countryType?.contains("86") == true) {
                if (!PhoneValidator.isValidIdCard(card)) { //验证身份证号合法
                    showToast(getString(R.string.regex_id_msg))
                    return
                }
            }
            // This tests the displayed label, not the value stored in js.
            if (sex.isEmpty()) {
                showToast(getString(R.string.请选择值, getString(R.string.sex)))
                return
            }
        }
        // The code is required for every user, whether or not isNormal() is true.
        if (code.isEmpty()) {
            //班级授权码
            showToast(getString(R.string.请输入对应的班级授权码))
            return
        }
        doCheck(username, card, code, sex)
    }

    /**
     * @param code  授权码
     * @param sex 性别
     */
    private fun doCheck(username: String, card: String, code: String, sex: String) {
        // Every callback below dismisses the loading that starts here.
        showLoading(tag)
        js.put("username", username)
        js.put("card", card)
        js.put("authenticationCode", code) //提交班级授权码
        // js is serialized at this moment and sent as the body together with the token.
        OkHttpUtil.getInstance().putJson(Api().CHECK_ROLE, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                showNotice()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }
        }, getToken(), js.toString())
    }

    private fun showNotice() {
        val msg = MessageDialog.createWithShowConfirm(true, getString(R.string.msg_title), getString(R.string.校验成功提示), getString(R.string.iKnow))
        msg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, which: Int) {
                msg.dismiss()
                // The screen's ending is tied to the user acknowledging the dialog.
                finishAtTime(500)
            }
        })
        msg.show(supportFragmentManager, tag)
    }

    private fun showMessage() {
        // getText may hold styled text, but toString keeps only the plain characters for the
        // dialog.
        val content = resources.getText(R.string.checkDesc)
        val dialog = NoticeMessageDialog.newInstance(getString(R.string.msg_title), content.toString(), "", getString(R.string.iKnow), false, false)
        dialog.setOnMessageDialogListener(object : NoticeMessageDialog.OnMessageDialogListener {
            override fun onClick(view: View?, which: Int) {
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, tag)
    }

    /**
     * 获取已申请的班级详情
     */
    private fun getApplyDetails() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_APPLY_DETAILS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                val data = resp?.data
                // Both a null value and the literal text "null" mean no existing application, so
                // the form stays open. Otherwise the raw JSON is passed under "data", the key the
                // details screen reads, and this screen finishes.
                if (data != null && data != "null") {
                    startActivity(StuJoinClassDetailsActivity::class.java, Bundle().apply { putString("data", data) })
                    finish()
                }
            }

            // On failure, the form stays usable after the error toast.
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }
        }, getToken())
    }

}
