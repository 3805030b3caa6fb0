/*
 * Shows a teacher's WeChat, QQ and email from the shared TeacherInfoModel instance, lets the user
 * edit them when the model allows, and copies the trimmed values back into the model's contact
 * object before closing. init hides the phone rows, fills the fields through initContactView,
 * wires the title bar's right text as an Edit/Cancel toggle for setContactEditable, and attaches
 * one TextWatcher to the three fields. checkContact validates a non-empty email, writes the values
 * and finishes. Back presses ask for confirmation once any watched text has changed.
 */
package com.norroza.online.edu.view.activity.teacher_userinfo

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.JsBaseData
import com.norroza.online.edu.api.bean.response.teacher_user_info.TUserInfo
import com.norroza.online.edu.model.TeacherInfoModel
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog

import unnamed.PhoneValidator
import unnamed.ToastUtils
import unnamed.txtRes

/**
 * 教师个人信息-联系信息
 */
class TContactInfoActivity : UIActivity() {

    private val tag = this.javaClass.name
    /**
     * Set by the watcher and read only in onBackPressed. Nothing resets it, and saving finishes
     * the activity without checking it.
     */
    private var isChange = false

    //是否改变
    private val change = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // The watchers are attached after initContactView fills the fields, so the initial
            // setText calls never set this flag.
            isChange = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window out of screenshots and screen recordings.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // The layout also has phone rows, which init hides, and a save button, which
        // setContactEditable shows or hides.
        setContentView(R.layout.activity_add_family_info)
        init()
    }

    private fun init() {
        //隐藏基本信息布局
        findViewById<RelativeLayout>(R.id.rlPhone).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rlTelPhone).visibility = View.GONE
        //显示联系信息布局
        findViewById<LinearLayout>(R.id.llContact).visibility = View.VISIBLE
        //设置标题
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.contactInfo), this)
        //初始化联系信息数据
        initContactView()
        // When the model is not editable, the title text gets no listener, so the fields stay
        // disabled and saving is unreachable.
        if (TeacherInfoModel.getInstance().editable)  {
            //编辑 取消 点击事件
            findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setOnClickListener {
                val rightTxtView = findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView
                // The label itself is the toggle state. Cancel only disables the fields and does
                // not restore their earlier text.
                if (rightTxtView.text == getString(R.string.edit)) {
                    rightTxtView.txtRes(R.string.cancel)
                    setContactEditable(true)
                } else {
                    rightTxtView.txtRes(R.string.edit)
                    setContactEditable(false)
                }
            }
            //默认编辑 取消按钮
            setContactEditable(false)
            // Set after disabling the fields, so the first tap shows Cancel and enables editing.
            findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.txtRes(R.string.edit)
        } else {
            setContactEditable(false)
        }

        //EditText 添加内容修改监听
        findViewById<ClearEditText>(R.id.edvMM).addTextChangedListener(change)
        findViewById<ClearEditText>(R.id.edvQQ).addTextChangedListener(change)
        findViewById<ClearEditText>(R.id.edvE_mail).addTextChangedListener(change)

        findViewById<Button>(R.id.btnSave).setOnClickListener {checkContact()}
    }

    /**
     * 初始化联系信息数据
     */
    private fun initContactView() {
        findViewById<LinearLayout>(R.id.llContact).visibility = View.VISIBLE
        // If this returns null, the fields keep their layout defaults.
        val contactInfo = TeacherInfoModel.getInstance().getContactInfo()
        contactInfo?.let {
            findViewById<ClearEditText>(R.id.edvMM).setText(it.wechat)
            findViewById<ClearEditText>(R.id.edvQQ).setText(it.qq)
            findViewById<ClearEditText>(R.id.edvE_mail).setText(it.email)
        }
    }

    /**
     * 设置联系信息编辑状态
     */
    private fun setContactEditable(editable: Boolean) {
        findViewById<ClearEditText>(R.id.edvPhone).isEnabled = editable
        findViewById<ClearEditText>(R.id.edvMM).isEnabled = editable
        findViewById<ClearEditText>(R.id.edvQQ).isEnabled = editable
        findViewById<ClearEditText>(R.id.edvE_mail).isEnabled = editable
        findViewById<ClearEditText>(R.id.edvTelPhone).isEnabled = editable
        // The save button shows only in edit mode, so checkContact runs only while editing.
        findViewById<Button>(R.id.btnSave).visibility = if (editable) View.VISIBLE else View.GONE
    }

    /**
     * 解析 key 列表，key 包含 value 时返回第一项的名称
     */
    private fun getValues(key: String, value: String?): String {
        // Null or empty input gives "". Otherwise key is parsed as a JsBaseData list, and the
        // first item's name is returned when key contains value, else value comes back unchanged.
        return if (value.isNullOrEmpty()) "" else {
            GsonUtil.parseList(key, JsBaseData().javaClass).forEach {
                if (key.contains(value)) return it.name
            }
            value
        }
    }

    private fun checkContact() {
        val wechat = findViewById<ClearEditText>(R.id.edvMM).text.toString().trim()
        val qq = findViewById<ClearEditText>(R.id.edvQQ).text.toString().trim()
        val email = findViewById<ClearEditText>(R.id.edvE_mail).text.toString().trim()
        // An empty email is accepted. A non-empty one must pass validation, or a toast shows and
        // nothing is written.
        if (email.isNotEmpty()) {
            if (!PhoneValidator.isValidEmail(email)) {
                ToastUtils.showResToast(R.string.请输入正确的邮箱地址)
                return
            }
        }
        // Fields are assigned onto the object returned by getContactInfo. If that is null, nothing
        // is stored, but the screen still closes.
        val contactInfo = TeacherInfoModel.getInstance().getContactInfo()
        contactInfo?.let {
            if (it.wechat != wechat)
                it.wechat = wechat
            if (it.qq != qq)
                it.qq = qq
            if (it.email != email)
                it.email = email
        }
        finish()
    }

    /**
     * 解析 key 列表，返回名称被 value 包含的项的值
     */
    private fun getValue(key: String, value: String?): String {
        // Returns the value of the first parsed item whose name occurs inside value. For example,
        // value "QQ number" and an item named "QQ" give that item's value. With no match, value is
        // returned unchanged.
        return if (value.isNullOrEmpty()) "" else {
            GsonUtil.parseList(key, JsBaseData().javaClass).forEach {
                if (value.contains(it.name)) return it.value
            }
            value
        }
    }

    private fun showConfirm() {
        val msg = MessageDialog.createWithTitle(
            getString(R.string.msg_title),
            getString(R.string.退出清空提示)
        )
        msg.setOnMessageDialogListener { _, index ->
            msg.dismiss()
            // Only button index 1 closes the screen. Any other choice just dismisses the dialog
            // and stays.
            if (index == 1) finish()
        }
        msg.show(supportFragmentManager, tag)
    }

    override fun onBackPressed() {
        // With no edits the default back handling runs. Otherwise the confirmation dialog decides
        // whether to close.
        if (isChange) showConfirm()
        else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The "result" extra is parsed as a JsBaseData list, and the first item's name goes into
        // edvKindred. A missing extra or an empty list leaves the view unchanged.
        if (requestCode == BASE_CHOICE_REQ) {
            data?.extras?.let {
                val list = GsonUtil.parseList(it.getString("result"), JsBaseData().javaClass)
                if (list != null && !list.isEmpty()) {
                    findViewById<TextView>(R.id.edvKindred).text = list.first().name
                }
            }
        }

    }


}
