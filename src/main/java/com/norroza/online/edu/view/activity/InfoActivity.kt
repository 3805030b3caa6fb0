/*
 * Profile screen that shows the user's email, nickname and industry from the application-wide user
 * info, and opens separate screens to edit each part. Each click starts an editing screen, passing
 * an integer "type" or "role" extra that tells it which field or form to show. The avatar screen
 * is started for a result, and its "update" flag is kept in isUpdate and passed back to the caller
 * on a normal back press. Fields are refreshed on every window focus gain, so edits made elsewhere
 * show on return.
 */
package com.norroza.online.edu.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.norroza.online.edu.R
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.morality_evaluate.StuMoralityRecordActivity
import com.norroza.online.edu.view.activity.userinfo.BanksActivity
import com.norroza.online.edu.view.activity.userinfo.BaseInfoActivity
import com.norroza.online.edu.view.activity.userinfo.SchoolsActivity

import kotlinx.android.synthetic.main.activity_info.*

import unnamed.AppConfig

class InfoActivity : UIActivity() {
    /** 上级页面类型
     * 默认 1
     */
    private var type = 1
    /**
     * Set from the avatar screen's result and returned to the caller as the "update" extra.
     */
    private var isUpdate = false

    private val TAG = javaClass.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.baseInfo), this)
        val b = intent.extras //获取从上级页面传递进来的参数
        if (b != null) {
            // Only type 3 changes what onBackPressed does; every other value returns to the
            // previous screen.
            type = b.getInt("type", 1)
        }
        tvEmail.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 2)
            startActivity(ModifyInfoActivity().javaClass, bundle)
        }
        tvNickName.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 1)
            startActivity(ModifyInfoActivity().javaClass, bundle)
        }
        rlIndustry.setOnClickListener {
            // If user_2 is null or its type is not 3, the more-info screen opens instead of the
            // data-completion form.
            if (user_2?.type == 3) {
                val bundle = Bundle()
                bundle.putInt("role", 3)
                bundle.putBoolean("isReg", false)
                startActivity(CompleteDataActivity().javaClass, bundle)
            } else {
                startActivitys(MoreInfoActivity().javaClass)
            }
        }
        rlModifyHead.setOnClickListener {
            val per = hasPermission()
            if (per) {
                val bundle = Bundle()
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(SetHeadActivity().javaClass, bundle, 1)
            } else {
                requestPermission()
            }
        }
        rlBase.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 1)
            startActivity(BaseInfoActivity().javaClass, bundle)
        }
        rlBank.setOnClickListener {
            startActivitys(BanksActivity().javaClass)
        }
        rlSchool.setOnClickListener {
            startActivitys(SchoolsActivity().javaClass)
        }
        //亲友信息
        rlFamily.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 2)
            startActivity(BaseInfoActivity().javaClass, bundle)
        }
        //我的德育积分
        rlIMorality.setOnClickListener {
            startActivitys(StuMoralityRecordActivity().javaClass)
        }
        showInView()
    }

    private fun showInView() {
        val u = MyApplication.getInstance()?.userInfo
        // Without user info nothing is filled in and llBase is not made visible here.
        if (u != null) {
            tvEmail.text = MyApplication.getInstance()?.userInfo?.email
            tvNickName.text = MyApplication.getInstance()?.userInfo?.nickname
            tvMore.text = MyApplication.getInstance()?.userInfo?.industry
            // The morality record entry is shown when either the user type or isDouble equals
            // AppConfig.typeTwo; nothing here hides it again.
            if (u.type == AppConfig.typeTwo || u.isDouble == AppConfig.typeTwo) {
                rlIMorality.visibility = View.VISIBLE
            }
            llBase.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
            // Extras are expected on an OK result; a false or missing flag leaves the fields as
            // they are.
            isUpdate = data.extras!!.getBoolean("update", false)
            if (isUpdate) {
                showInView()
            }
        }
    }

    override fun onBackPressed() {
        // Type 3 callers are not returned to: removeNow is called on the application, the home
        // screen is started and this screen finishes.
        if (type == 3) {
            MyApplication.getInstance()?.removeNow()
            startActivitys(HomeActivity().javaClass)
            finish()
        } else {
            val b = Bundle()
            b.putBoolean("update", isUpdate)
            setResultOk(b)
            super.onBackPressed()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            showInView()
        }
    }
}
