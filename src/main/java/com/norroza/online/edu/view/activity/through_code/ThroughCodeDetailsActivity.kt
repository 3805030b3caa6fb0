/*
 * Shows the details of a student's campus entry or exit. The details come from JSON in one of
 * three intent extras: "result", "obj" or "scan". Each parsed object's type field picks which
 * server request runs: a type of 0 loads leave (attendance) details, and any other value loads a
 * leave-school record. The responses are handled by showDetail or by showIt. Both add entry/exit
 * cards to llTop through createInOrOut2 and add detail cards to llCenter. A loading indicator
 * keyed by mTAG is shown before each request and dismissed in both callbacks.
 */
package com.norroza.online.edu.view.activity.through_code

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.ThroughCodeApi
import com.norroza.online.edu.api.bean.response.AttendanceDetails
import com.norroza.online.edu.api.bean.response.AttendanceOa
import com.norroza.online.edu.api.bean.response.through_code.LeaveSchoolAllDto
import com.norroza.online.edu.api.bean.response.through_code.StuThroughCode
import com.norroza.online.edu.api.bean.response.through_code.StuThroughRecord
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.AttendanceDetail
import com.norroza.online.edu.widget.AttendanceOA
import com.norroza.online.edu.widget.AttendanceRecordFatherView
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.LeaveSchoolDetail
import unnamed.AppConfig
import unnamed.keyValue
import unnamed.txtRes
import unnamed.ToastUtils

/**
 * 扫码详情
 */
class ThroughCodeDetailsActivity : UIActivity() {
    /**
     * Parsed from the "scan" extra, which is the approval result shown under the 核准结果 title.
     */
    private var scan: StuThroughCode? = null
    /**
     * Parsed from the "result" extra, which is the scan content for going in or out.
     */
    private var result: StuThroughCode? = null
    /**
     * Parsed from the "obj" extra, which routes on sourceType and sourceTypeId rather than type
     * and typeId.
     */
    private var record: StuThroughRecord? = null //记录
    /**
     * Serves as the request tag, the loading tag and the image dialog tag.
     */
    private val mTAG = javaClass.name
    /**
     * Passed to LeaveSchoolDetail as needClassInfo when a leave-school card is built.
     */
    private var isSecurity = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_through_code_details)
        ImmersionBar.with(this)
                .statusBarColor(R.color.green_txt)
                .statusBarDarkFont(false)
                .init()
        initData()
        // The button only closes the screen; it is made visible in the "scan" branch.
        findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            finish()
        }
    }

    private fun initData() {
        // With no extras, nothing is loaded and the screen stays empty.
        intent.extras?.apply {
            //保安学生返校报告
            isSecurity = getBoolean("security", false)
            //进出校扫码内容
            getString("result", "").takeIf { it.isNotEmpty() }?.let {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.校园出入详情), this@ThroughCodeDetailsActivity)
                // For example, type 0 with typeId 12 fetches leave details for id 12. Type 1
                // fetches the leave-school record for id 12.
                result = (GsonUtil.fromJson(getString("result", ""), StuThroughCode::class.java) as StuThroughCode).also {
                    when (it.type) {
                        0 -> {
                            getDetailsObj(it.typeId)
                        }
                        else -> {
                            getLeaveSchoolObj(it.typeId)
                        }
                    }
                }
                // The success label is shown only for the "result" extra.
                findViewById<TextView>(R.id.tvSuccess).visibility = View.VISIBLE // 成功
            }
            //记录   核准扫码结果
            getString("obj", "").takeIf { it.isNotEmpty() }?.let {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.校园出入详情), this@ThroughCodeDetailsActivity)
                record = (GsonUtil.fromJson(getString("obj", ""), StuThroughRecord::class.java) as StuThroughRecord).also {
                    when (it.sourceType) {
                        0 -> {  // 请假单
                            getDetailsObj(it.sourceTypeId)
                        }
                        else -> { //离校单
                            getLeaveSchoolObj(it.sourceTypeId)
                        }
                    }
                }
            }
            //扫码结果  进出结果
            getString("scan", "").takeIf { it.isNotEmpty() }?.let {
                // This branch is the same as "result" but with a different title and no success
                // label.
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.核准结果), this@ThroughCodeDetailsActivity)
                scan = (GsonUtil.fromJson(getString("scan", ""), StuThroughCode::class.java) as StuThroughCode).also {
                    when (it.type) {
                        0 -> {
                            getDetailsObj(it.typeId)
                        }
                        else -> {
                            // getLeaveSchoolObj returns Unit, so this apply runs right after the
                            // request is sent, not when the response arrives.
                            getLeaveSchoolObj(it.typeId).apply {
                                findViewById<Button>(R.id.btnConfirm).visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 返校离校展示详情
     */
    @SuppressLint("SetTextI18n")
    private fun showIt(data: LeaveSchoolAllDto) {
        // Adds the entry/exit cards before the detail card.
        createInOrOut2(data.accessRecordDetailDTO)
        findViewById<TextView>(R.id.tgReason).keyValue(R.string.出入事由, getString(R.string.leaveSchool))
        findViewById<LinearLayout>(R.id.llCenter).addView(AttendanceRecordFatherView(this).apply {
            showList()
            setDesc(getString(R.string.离返校详情))
            addChildView(LeaveSchoolDetail(this@ThroughCodeDetailsActivity).apply {
                // Set before createLeaveSchool is called on the same view.
                needClassInfo = isSecurity
                createLeaveSchool(data)
            })
        })
    }

    /**
     * Adds up to two cards to llTop, entry first, then exit. Each is added only when its time
     * string is non-null and non-empty. For example, approvalInTime "08:00" with a null
     * approvalOutTime gives only the entry card.
     */
    private fun createInOrOut2(data: StuThroughRecord) {
        if (!data.approvalInTime.isNullOrEmpty()) {
            // The view is inflated with no parent and attached later by addView on llTop.
            val itemView = layoutInflater.inflate(R.layout.item_stu_through_record, null)
            val title = itemView.findViewById<TextView>(R.id.tvTitle)
            val time = itemView.findViewById<TextView>(R.id.time)
            val desc = itemView.findViewById<TextView>(R.id.desc)
            title.txtRes(R.string.进门信息)
            // The time value is passed again as the substring to colour in COLOR_GRAY1.
            time.text = SpanStringUtils.setTextColor(getString(R.string.进门时间).plus("：").plus(data.approvalInTime),
                    data.approvalInTime, AppConfig.COLOR_GRAY1)
            // A non-student viewer also sees a line with the student's name. A student sees only
            // the scanner's name, which is the coloured part.
            desc.text = SpanStringUtils.setTextColor(
                    (if (!isStudent()) getString(R.string.进门学生).plus("：").plus(data.studentName).plus("\n") else "")
                            .plus(getString(R.string.扫码人员).plus("：").plus(data.approvalInName)),
                    data.approvalInName, AppConfig.COLOR_GRAY1
            )
            findViewById<LinearLayout>(R.id.llTop).addView(itemView)
        }
        // This mirrors the entry block, using the out fields and the exit strings.
        if (!data.approvalOutTime.isNullOrEmpty()) {
            val itemView = layoutInflater.inflate(R.layout.item_stu_through_record, null)
            val title = itemView.findViewById<TextView>(R.id.tvTitle)
            val time = itemView.findViewById<TextView>(R.id.time)
            val desc = itemView.findViewById<TextView>(R.id.desc)
            title.txtRes(R.string.出门信息)
            time.text = SpanStringUtils.setTextColor(getString(R.string.出门时间).plus("：").plus(data.approvalOutTime),
                    data.approvalOutTime, AppConfig.COLOR_GRAY1)
            desc.text = SpanStringUtils.setTextColor(
                    (if (!isStudent()) getString(R.string.出门学生).plus("：").plus(data.studentName).plus("\n") else "")
                            .plus(getString(R.string.扫码人员).plus("：").plus(data.approvalOutName)),
                    data.approvalOutName, AppConfig.COLOR_GRAY1
            )
            findViewById<LinearLayout>(R.id.llTop).addView(itemView)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showDetail(result: AttendanceDetails) {
        // Filled from leaveDTO and later copied to the continuation card. It stays empty when
        // leaveDTO is null.
        val classInfo = StringBuilder()
        findViewById<TextView>(R.id.tgReason).keyValue(R.string.出入事由, getString(R.string.请假))
        //进出校记录
        result.accessRecordDTO?.let {
            createInOrOut2(it)
        }
        result.leaveDTO?.let {
            // This produces "university-faculty-major-class", for example "U-F-M-C".
            classInfo.append(it.universityName).append("-").append(it.facultyName).append("-")
                    .append(it.majorName).append("-").append(it.classesName)
            // Copies the applicant's name to the continuation DTO before its card is built below.
            result.leaveContinueDTO?.userName = it.userName
            findViewById<LinearLayout>(R.id.llCenter).addView(AttendanceRecordFatherView(this).apply {
                // The reason card is added first, then the approval history, then showList is
                // called.
                addChildView(getAttendanceView(it)) //申请理由
                setDesc(getString(R.string.attendanceDetail))
                //审批记录
                if (it.leaveApprovalDTOList.isNotEmpty()) {
                    // Approval history is added only when the leave has approval entries.
                    addChildView(getOaView(result.leaveDTO, it.leaveApprovalDTOList))
                }
                showList()
            })
        }
        //续假申请清单
        result.leaveContinueDTO?.let {
            // Must be set before getAttendanceView so the continuation card gets the class string
            // built above.
            it.classInfo = classInfo.toString()
            findViewById<LinearLayout>(R.id.llCenter).addView(AttendanceRecordFatherView(this).apply {
                addChildView(getAttendanceView(it))
                setDesc(getString(R.string.continueDetail))
                val leave = result.leaveDTO
                // The OA view needs the original leave for its own record, so it is skipped when
                // leaveDTO is null even if approvals exist.
                if (it.leaveApprovalDTOList.isNotEmpty() && leave != null) {
                    addChildView(getOaView(leave, it.leaveApprovalDTOList))
                }
                showList()
            })
        }
    }

    private fun getDetailsObj(id: Long) {
        showLoading(mTAG)
        // The URL template is formatted with 0 and then the id.
        OkHttpUtil.getInstance().requestAsyncGet(String.format(Api().GET_STU_ATTENDANCE_DETAILS, 0, id), mTAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // Parses the response data field into AttendanceDetails. The loading
                        // indicator is dismissed only after the views are built.
                        val data = GsonUtil.fromJson(resp?.data, AttendanceDetails().javaClass) as AttendanceDetails
                        showDetail(data)
                        dismissLoading()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        // Shows the error text, then dismisses the loader so it does not stay on
                        // screen.
                        ToastUtils.showFormattedToast(e)
                        dismissLoading()
                    }
                }, getToken())
    }

    private fun getLeaveSchoolObj(id: Long) {
        showLoading(mTAG)
        // Builds the URL by appending the id directly to the endpoint.
        OkHttpUtil.getInstance().requestAsyncGet(ThroughCodeApi.GET_DETAILS_WITH_LEAVE_CODE + id, mTAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // The parsed record feeds showIt, and the loader is dismissed afterwards.
                        val data = GsonUtil.fromJson(resp?.data, LeaveSchoolAllDto::class.java) as LeaveSchoolAllDto
                        showIt(data)
                        dismissLoading()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        dismissLoading()
                    }
                }, getToken())
    }

    /**
     * Builds a leave reason card with contact info hidden; tapping an image opens the image viewer
     * at that position.
     */
    private fun getAttendanceView(detail: AttendanceDetails.LeaveDTOBean): AttendanceDetail {
        return AttendanceDetail(this).apply {
            setContactVisible(View.GONE)
            initDetail(detail)
            setOnImgClick { pic, pos ->
                showImgDialog(pic, pos)
            }
        }
    }

    /**
     * This overload does the same for a continuation request through initContinueDetail.
     */
    private fun getAttendanceView(detail: AttendanceDetails.LeaveContinueDTOBean): AttendanceDetail {
        return AttendanceDetail(this).apply {
            setContactVisible(View.GONE)
            initContinueDetail(detail)
            setOnImgClick { pic, pos ->
                showImgDialog(pic, pos)
            }
        }
    }

    /**
     * Builds the approval history from oa with all extra rows hidden, adding the applicant's own
     * entry stamped with the leave's createTime.
     */
    private fun getOaView(self: AttendanceDetails.LeaveDTOBean, oa: MutableList<AttendanceOa>): AttendanceOA {
        return AttendanceOA(this).apply {
            setData(oa)
            setAllVisible(View.GONE)
            addSelfRecord(self.createTime)
            setActivity(this@ThroughCodeDetailsActivity)
        }
    }

    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        // Opens the image list at the tapped index as a dialog fragment tagged with mTAG.
        ImgShowDialog.createWithListAndPosition(pic, pos).show(supportFragmentManager, mTAG)
    }
}
