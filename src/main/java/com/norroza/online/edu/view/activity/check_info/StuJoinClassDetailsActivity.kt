/*
 * Shows a read-only summary of a student's class-join application that another screen passes in as
 * JSON. init sets the back-enabled title bar and parses the "data" extra into ResJoinClassApply.
 * initView then builds one text block of four labelled lines: university, class, submission time
 * and approver.
 */
package com.norroza.online.edu.view.activity.check_info

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.join_class.ResJoinClassApply
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import unnamed.txtRes
import unnamed.toDateHourMinute

/**
 * 加入班级审核详情
 */
class StuJoinClassDetailsActivity : UIActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_class_stu)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.checkRole), this)
        intent?.extras?.let {
            // When the bundle has no "data" key, the "{}" default parses to an object whose fields
            // are all empty, so each line shows "-". When there are no extras at all, initView
            // never runs and the layout's own text stays.
            initView(GsonUtil.fromJson(it.getString("data", "{}"), ResJoinClassApply::class.java) as ResJoinClassApply)
        }
    }

    private fun initView(obj: ResJoinClassApply) {
        findViewById<AppCompatTextView>(R.id.tvStatus).txtRes(R.string.title_joinclases)
        // Each line ends in "\n" except the approver line, so the block has no trailing blank
        // line. A null university, class or approver is shown as "-".
        val content = StringBuffer()
        content.append("${getString(R.string.schoolName)}：${obj.universityName ?: "-"}\n")
        content.append("${getString(R.string.className)}：${obj.className ?: "-"}\n")
        content.append("${getString(R.string.提交时间)}：${obj.createTime?.toDateHourMinute()}\n")
        content.append("${getString(R.string.approver)}：${obj.instructorUser ?: "-"}")
        findViewById<AppCompatTextView>(R.id.tvContent).text = content.toString()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
