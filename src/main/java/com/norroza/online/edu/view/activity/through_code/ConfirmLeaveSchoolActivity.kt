/*
 * Shows a confirmation screen for a scanned school exit or entry pass and, on confirm, submits
 * that scan to the server. init reads the scanned code fields and a JSON-encoded LeaveSchoolAllDto
 * from the launching intent's extras. showIt then renders the record's existing entry and exit
 * stamps through createInOrOut2, with the leave details below them. The throughCode list filled in
 * init is shared state that showIt and doSanThrough read by position, so init must run first.
 */
package com.norroza.online.edu.view.activity.through_code

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.ThroughCodeApi
import com.norroza.online.edu.api.bean.response.through_code.LeaveSchoolAllDto
import com.norroza.online.edu.api.bean.response.through_code.StuThroughRecord
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.AttendanceRecordFatherView
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.LeaveSchoolDetail
import com.norroza.online.edu.widget.MessageDialog
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.keyValue
import unnamed.txtRes

/**
 * 离返校确认页
 */
class ConfirmLeaveSchoolActivity : UIActivity() {
    //传递数据
    private val throughCode = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_leave_school)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.出入码), this)
        val intent = intent
        val extras = intent.extras
        if (null != extras) {
            // The code list is positional: index 0 is the access id, 1 the scan type, 2 the
            // student id, 3 the university id and 5 the type, so it needs at least six entries
            // before showIt or doSanThrough index it.
            extras.getStringArrayList("code")?.let { throughCode.addAll(it) }
            // The leave record arrives as a JSON string under "leave" and is turned back into a
            // LeaveSchoolAllDto before rendering.
            val leaveSchoolAllDto = GsonUtil.fromJson(
                extras.getString("leave", ""),
                LeaveSchoolAllDto::class.java
            ) as LeaveSchoolAllDto
            // Rendering happens only when extras exist; without them the buttons are still wired
            // but the screen stays empty.
            showIt(leaveSchoolAllDto)
        }
        //取消
        findViewById<Button>(R.id.btnCancel).setOnClickListener { onBackPressed() }
        //确认
        findViewById<Button>(R.id.btnConfirm).setOnClickListener { doSanThrough() }
    }

    private fun showIt(leaveSchoolAllDto: LeaveSchoolAllDto) {
        val accessRecordDetailDTO = leaveSchoolAllDto.accessRecordDetailDTO
        // Scan type "0" selects the exit title; every other value gets the entry title.
        findViewById<TextView>(R.id.tvTitle).txtRes(
            if (throughCode[1] == "0") R.string.请确认出门信息 else R.string.请确认进门信息
        )
        createInOrOut2(accessRecordDetailDTO)
        //出入事由
        findViewById<TextView>(R.id.tgReason).keyValue(
            R.string.出入事由,
            getString(R.string.leaveSchool)
        )
        // The leave details are wrapped in an AttendanceRecordFatherView container and appended to
        // llCenter, below the reason row.
        val llCenter = findViewById<LinearLayout>(R.id.llCenter)
        val record = AttendanceRecordFatherView(this)
        record.showList()
        record.setDesc(getString(R.string.离返校详情))
        val leaveSchoolDetail = LeaveSchoolDetail(this)
        leaveSchoolDetail.needClassInfo = true
        leaveSchoolDetail.createLeaveSchool(leaveSchoolAllDto)
        record.addChildView(leaveSchoolDetail)
        llCenter.addView(record)
    }


    /**
     * Adds one card to llTop for each non-empty stamp, entry first and then exit. A record with
     * both times gets two cards, and one with neither leaves llTop untouched and keeps its
     * visibility as is. In each line, only the value passed as the second argument is recoloured
     * gray.
     */
    private fun createInOrOut2(record: StuThroughRecord) {
        if (!record.approvalInTime.isNullOrEmpty()) {
            val inflate = layoutInflater.inflate(R.layout.item_stu_through_record, null)
            val entryTV = inflate.findViewById<TextView>(R.id.title)
            val timeTV = inflate.findViewById<TextView>(R.id.tvInfo1)
            val infoTV = inflate.findViewById<TextView>(R.id.tvInfo2)
            entryTV.txtRes(R.string.出门信息)
            timeTV.text = SpanStringUtils.setTextColor(
                "${getString(R.string.进门时间)}：${record.approvalInTime}",
                record.approvalInTime, AppConfig.COLOR_GRAY1
            )
            // Non-student users also see the student's name on its own line before the scanner's
            // name, while students see only the scanner.
            infoTV.text = SpanStringUtils.setTextColor(
                "${if (!isStudent()) getString(R.string.进门学生) + "：" + record.studentName + "\n" else ""}" +
                        "${getString(R.string.扫码人员)}：${record.approvalInName}",
                record.approvalInName, AppConfig.COLOR_GRAY1
            )
            findViewById<LinearLayout>(R.id.llTop).apply {
                visibility = View.VISIBLE
                addView(inflate)
            }
        }

        if (!record.approvalOutTime.isNullOrEmpty()) {
            val inflate = layoutInflater.inflate(R.layout.item_stu_through_record, null)
            val entryTV = inflate.findViewById<TextView>(R.id.title)
            val timeTV = inflate.findViewById<TextView>(R.id.tvInfo1)
            val infoTV = inflate.findViewById<TextView>(R.id.tvInfo2)
            entryTV.txtRes(R.string.出门信息)
            timeTV.text = SpanStringUtils.setTextColor(
                "${getString(R.string.出门时间)}：${record.approvalOutTime}",
                record.approvalOutTime, AppConfig.COLOR_GRAY1
            )
            infoTV.text = SpanStringUtils.setTextColor(
                "${if (!isStudent()) getString(R.string.出门学生) + "：" + record.studentName + "\n" else ""}" +
                        "${getString(R.string.扫码人员)}：${record.approvalOutName}",
                record.approvalOutName, AppConfig.COLOR_GRAY1
            )
            findViewById<LinearLayout>(R.id.llTop).apply {
                visibility = View.VISIBLE
                addView(inflate)
            }
        }
    }

    /**
     * [出入码-扫码]
     */
    private fun doSanThrough() {
        // Loading is shown before the request, and each callback path dismisses it.
        showLoading(mTag)
        // The body reuses the positional code fields, so the list order set up by the caller
        // decides what the server receives.
        val jsonObject = JSONObject()
        jsonObject.put("accessId", throughCode[0])
        jsonObject.put("scanType", throughCode[1])
        jsonObject.put("studentId", throughCode[2])
        jsonObject.put("universityId", throughCode[3])
        jsonObject.put("type", throughCode[5])

        // Type "0" posts to SCAN_CODE and any other type to SCAN_LEAVE_CODE; the token and the
        // JSON body are passed as the last two arguments.
        OkHttpUtil.getInstance().requestPostJson(if (throughCode[5] == "0") ThroughCodeApi.SCAN_CODE else ThroughCodeApi.SCAN_LEAVE_CODE, mTag
            , object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    // A null response only dismisses loading and returns with no dialog, and a
                    // null data field likewise does nothing.
                    if (resp == null) return
                    // Data longer than four characters counts as success. It is forwarded as
                    // "scan" with security set to true, and this screen is finished so back does
                    // not return to it. A string of four characters or fewer, such as "1234",
                    // shows the approval-failed dialog instead.
                    resp.data?.let {
                        //成功返回标记
                        if (it.length > 4) {
                            val bundle = Bundle()
                            bundle.putString("scan", it)
                            bundle.putBoolean("security", true)
                            startActivity(ThroughCodeDetailsActivity::class.java, bundle)
                            finish()
                        } else {
                            showConfirmDlg(MessageDialog.ButtonClickListener { _, _ ->
                            }, getString(R.string.核准失败))
                        }
                    }
                }

                override fun OnFailed(e: String?, code: Int) {
                    // The error text is appended after a comma, and a null message is concatenated
                    // as the text "null".
                    showConfirmDlg(MessageDialog.ButtonClickListener { _, _ ->
                    }, getString(R.string.核准失败) + "," + e)
                    dismissLoading()
                }
            }, getToken(), jsonObject.toString()
        )
    }
}
