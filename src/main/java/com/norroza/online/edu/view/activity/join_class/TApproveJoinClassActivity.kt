/*
 * Shows a teacher one join-class request and lets them approve or reject it. init reads the "id"
 * extra and getJoinClass fetches the details; initView then fills llContent and may reveal the
 * approve/reject buttons. Agree opens a two-level picker, showConfirmFace confirms the choice, and
 * approve(2) posts it; Disagree confirms through showCancelFace and then calls approve(3). The
 * picker's choice is kept in college_type and sub_college_type, which the confirm text and the
 * POST body both read. On success, toRecord opens the record screen and sets an OK result.
 */
package com.norroza.online.edu.view.activity.join_class

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.join_class.JoinClassBean
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.JoinClassDetailView
import com.norroza.online.edu.widget.MessageDialog

import kotlinx.android.synthetic.main.activity_approve_join_class_t.*

import org.json.JSONObject

import unnamed.AppConfig
import unnamed.DensityUtil
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.ToastUtils

/**
 * 审核入班请求
 */
class TApproveJoinClassActivity : UIActivity() {
    /**
     * Null until the detail GET succeeds; approve and toRecord dereference it with !!.
     */
    private var join: JoinClassBean? = null
    private val tag = javaClass.name
    /**
     * Stays -1 when the intent has no extras; Bundle.getInt gives 0 when the key is absent.
     */
    private var id = -1

    //弹出框
    private val stuType = mutableListOf<String>()
    /**
     * Second picker column: index 0 holds the full-time options, index 1 the part-time ones, each
     * matching stuType's order.
     */
    private val teachType = mutableListOf<MutableList<String>>()
    /**
     * 1 or 2, the chosen stuType index plus one.
     */
    private var college_type = 1
    /**
     * Encodes the second column as 11+pos for type 1 and 21+pos for type 2, so part-time with the
     * second option gives 22; the defaults are also posted on rejection.
     */
    private var sub_college_type = 11
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approve_join_class_t)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.joinClassNotice), this)
        stuType.add(getString(R.string.全日制))
        stuType.add(getString(R.string.非全日制))
        // The request is made only when extras exist.
        intent?.extras?.run {
            id = getInt("id")
            getJoinClass()
        }
        btnAgree.setOnClickListener { getWheelViewPop() }
        btnDisagree.setOnClickListener { showCancelFace() }
    }

    private fun initView() {
        val space = DensityUtil.dp2px(this, 15f)
        // Inside run, approvalStatus and user_2 are read from join.
        join?.run {
            val v = JoinClassDetailView(this@TApproveJoinClassActivity)
            v.setJoinClass(join!!)
            llContent.addView(v)
            llContent.addView(TextView(this@TApproveJoinClassActivity).apply {
                layoutParams = LinearLayout.LayoutParams(-1, -2)
                // A userType equal to typeThree selects the second notice text.
                text = if (join?.userType == AppConfig.typeThree) getString(R.string.msg_joinclass_notice2) else getString(R.string.msg_joinclass_notice1)
                gravity = Gravity.CENTER
                setPadding(space, space, space, space)
            })
            // Buttons appear only for approvalStatus 1 when user_2.isDouble is not typeTwo;
            // otherwise the request is view-only.
            if (user_2?.isDouble != AppConfig.typeTwo && approvalStatus == 1) llBottom.visibility = View.VISIBLE
        }
    }

    private fun toRecord() {
        val extras = intent.extras
        // Adds classId to the same extras passed on; without intent extras no bundle carries it.
        extras?.run { putInt("classId", join!!.classesId) }
        startActivity(JoinClassRecordActivity().javaClass, extras)
        setResultOk(Bundle())
    }

    private fun showCancelFace() {
        val msg = getString(R.string.拒绝入班提示)
        val dlg = MessageDialog.createWithButtons(getString(R.string.msg_title),
                msg, getString(R.string.cancel), getString(R.string.confirm), true)

        dlg.setOnMessageDialogListener { _, position ->
            dlg.dismiss()
            // Position 1 is the confirm button, the fourth argument above.
            if (position == 1) {//确定
                this.approve(3)
            }
        }
        dlg.show(supportFragmentManager, tag)
    }

    private fun showConfirmFace() {
        val grade = sub_college_type
        // Recovers the option index from sub_college_type: 13 % 10 - 1 = 2 for full-time, 22 % 20
        // - 1 = 1 for part-time.
        val msg = "${getString(R.string.同意提示)}：\n${stuType[college_type - 1]} > ${teachType[college_type - 1][if (college_type == 1) grade % 10 - 1 else grade % 20 - 1]}"
        val dlg = MessageDialog.createWithButtons(getString(R.string.msg_title),
                msg, getString(R.string.cancel), getString(R.string.confirm), true)
        dlg.setOnMessageDialogListener { _, position ->
            dlg.dismiss()
            if (position == 1) {//确定
                this.approve(2)
            }
        }
        dlg.show(supportFragmentManager, tag)
    }

    private fun getJoinClass() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_JOIN_CLASS_DETAIL_T,
                tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The response's data field is parsed into the bean before the view is built from
                // it.
                join = GsonUtil.fromJson(resp?.data, JoinClassBean().javaClass) as JoinClassBean
                initView()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }
        }, getToken(), Param("id", id))
    }

    private fun approve(status: Int) {
        showLoading(tag)
        val json = JSONObject()
        json.put("id", id)
        json.put("approvalStatus", status)
        json.put("studentUserId", join!!.userId)
        json.put("collegeType", college_type)
        json.put("subCollegeType", sub_college_type)
        OkHttpUtil.getInstance().requestPostJson(Api().POST_JOIN_CLASS_T,
                tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Navigation happens before the loading indicator is dismissed and the server
                // message toasted.
                toRecord()
                dismissLoading()
                ToastUtils.showToast(resp?.msg)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }
        }, getToken(), json.toString())
    }

    private fun getWheelViewPop() {
        getTypeStr()
        // options1 picks the study type, option2 the entry inside it; both are stored before the
        // confirm dialog reads them.
        val pv1 = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, _, _ ->
            college_type = options1 + 1
            getTypeValue(option2)
            showConfirmFace()
        }).setSelectOptions(0)
                .setCyclic(true, true, true)
                .setSubCalSize(18)
                .setSubmitColor(Color.RED)
                .setTitleSize(18)
                .setTitleColor(Color.BLACK)
                .build()

        // The two lists must align: teachType[i] belongs to stuType[i].
        pv1.setPicker(stuType, teachType)
        pv1.show()//显示
    }

    private fun getTypeStr() {
        // Built once per activity, so repeat picker openings reuse the lists.
        if (teachType.isEmpty()) {
            val t1 = mutableListOf<String>()
            // Options come from one comma-separated string resource.
            t1.addAll(getString(R.string.全日制selector).split(","))
            teachType.add(t1)
            val t2 = mutableListOf<String>()
            t2.addAll(getString(R.string.非全日制selector).split(","))
            teachType.add(t2)
        }
    }

    private fun getTypeValue(pos: Int) {
        sub_college_type = if (college_type == 1) 11 + pos else 21 + pos
    }


    override fun onBackPressed() {
        super.onBackPressed()
        // Returning by back also reports OK to the caller.
        setResultOk(Bundle())
    }
}
