/*
 * Lets a teacher view one leave, continuation or cancellation request and record a decision. init
 * reads type and id from the intent extras and fetches AttendanceDetails. The fetch callback runs
 * showDetail, which stacks the main view, the approval chains and any related requests into
 * llContent. It reveals the bottom bar only for a pending item whose last approval node belongs to
 * user_2. Leave and continuation decisions first check whether the student withdrew the request,
 * then ask for confirmation, choose a next approver when several exist, and post. Cancellation
 * decisions come from the AttendanceCancel form, which can upload one evidence file first.
 */
package com.norroza.online.edu.view.activity.attendance

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.request.ReqApprove
import com.norroza.online.edu.api.bean.response.Approver
import com.norroza.online.edu.api.bean.response.AttendanceDetails
import com.norroza.online.edu.api.bean.response.AttendanceOa
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.through_code.StuThroughRecord
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.view.SingleImgListActivity
import com.norroza.online.edu.widget.AttendanceCancel
import com.norroza.online.edu.widget.AttendanceDetail
import com.norroza.online.edu.widget.AttendanceOA
import com.norroza.online.edu.widget.AttendanceRecordFatherView
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog
import kotlinx.android.synthetic.main.activity_attendance_detail_t.*
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.DateUtils
import com.zhihu.matisse.Matisse
import unnamed.LogUtil
import unnamed.ToastUtils
import unnamed.UploadCallback
import unnamed.txtRes

/**
 * Members such as showLoading, dismissLoading, ossUpload, choiceUploadUtil, mPopupWindow and
 * setResultOk are not declared here and are used as they are inherited or imported.
 */
class TAttendanceDetailActivity : SingleImgListActivity() {
    /**
     * Used as the request tag for every OkHttpUtil call and as the tag for the loading indicator
     * and the dialogs.
     */
    private val tag = this::class.java.name
    /**
     * Next insertion position in llContent. Each section added with index++ lands after the
     * previous one, so sections keep the order in which they are added. Views added without an
     * index, such as the access record, are appended at the end.
     */
    private var index = 0
    /**
     * Besides the noted 0/1/2 values, 3, 4 and 5 call the same three fetches but show every
     * present section. They never reveal the bottom bar, because addType1, addType2 and addType3
     * only do that for types 0, 1 and 2.
     */
    private var type = 0 //假单类型 请假/续假/销假 0/1/2
    /**
     * Set by whichever fetch callback succeeds. Every later method that uses !! on it relies on
     * showDetail having already run.
     */
    private var attendanceDetails: AttendanceDetails? = null
    /**
     * The cancellation form built by getAttendanceCancelView. Both buttons read its input, and
     * onActivityResult writes the picked evidence path into it. It stays null when no cancellation
     * section was built.
     */
    private var cancel: AttendanceCancel? = null
    /**
     * The university-faculty-major-class path, appended from leaveDTO in showDetail and then
     * copied into the continuation DTO by addType2.
     */
    private val classInfo = StringBuilder()
    /**
     * Candidate next approvers filled by getTeachers. The list is only appended to, never cleared,
     * and is read by agree, showConfirm, setTeacher and the approve methods.
     */
    private val teachers = arrayListOf<Approver>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_detail_t)
        init()
    }

    private fun init() {
        /**
         * 请假 续假 销假方法展示的时候
         * 底部栏：显示审批按钮=待自己审批的时候 反之隐藏 没有拒绝 销假有确认按钮
         *
         */
        cvTitle.setTitleWithBack(resources.getString(R.string.approveAtt), this)
        // The extras carry type and id. Without extras nothing is fetched, and the screen keeps
        // only the approval title.
        val i = intent.extras
        if (i != null) {
            type = i.getInt("type", 0)
            /**
             * 0=请假 1=续假 2=销假
             */
            when (type) {
                0 -> {
                    cvTitle.setTitleWithBack(resources.getString(R.string.attendanceDetail), this)
                    // Only getObj shows the loading indicator before fetching. getTeachers,
                    // addType3 or the failure callback later dismisses it.
                    getObj(i.getLong("id"))
                }
                1 -> {
                    cvTitle.setTitleWithBack(resources.getString(R.string.continueDetail), this)
                    getContinueObj(i.getLong("id"))
                }
                2 -> {
                    cvTitle.setTitleWithBack(resources.getString(R.string.cancelDetail), this)
                    getCancelObj(i.getLong("id"))
                }
                // Types 3 to 5 use the same endpoints as 0 to 2 but always show the plain detail
                // title.
                3 -> {
                    cvTitle.setTitleWithBack(resources.getString(R.string.attendanceDetail), this)
                    getObj(i.getLong("id"))
                }
                4 -> {
                    cvTitle.setTitleWithBack(resources.getString(R.string.attendanceDetail), this)
                    getContinueObj(i.getLong("id"))
                }
                5 -> {
                    cvTitle.setTitleWithBack(resources.getString(R.string.attendanceDetail), this)
                    getCancelObj(i.getLong("id"))
                }
            }
        }
        // For leave and continuation, agreeing starts with the withdrawal check and passes an
        // empty content, which getCancelAtt treats as agreement. The id is read again from the
        // extras, so they must be present.
        btnAgree.setOnClickListener {
            /**
             * 请假/续假先判断假单是否已被撤回
             */
            if (type != 2) getCancelAtt(type, intent.extras!!.getLong("id"), "")
            else {
                // checkInput is expected to return a map with result, remark and url keys; an
                // empty or null map sends nothing. Example: result "0" with remark "late" posts
                // isConsent 0 with "late" as rejectCause. Any other result posts isConsent 1 with
                // the remark as remarks, and first uploads the file at url when url is set.
                if (cancel?.checkInput()?.isNotEmpty() == true) {
                    val map = cancel?.checkInput()!!
                    when (map["result"]) {
                        "0" -> approveCancel(map["remark"]!!, 0, map["url"]!!, "")
                        else -> {
                            if (map["url"].isNullOrEmpty()) approveCancel("", 1, "", map["remark"]!!)
                            else doUpLoad("", 1, map["url"]!!, map["remark"]!!)
                        }
                    }
                }
            }
        }
        // Rejecting a leave or continuation opens the reason popup. For a cancellation this button
        // runs exactly the same form handling as btnAgree.
        btnDisagree.setOnClickListener {
            /**
             * 请假/续假是填写驳回理由 销假与确认相同
             */
            if (type != 2) showInput()
            else {
                if (cancel?.checkInput()?.isNotEmpty() == true) {
                    val map = cancel?.checkInput()!!
                    when (map["result"]) {
                        "0" -> approveCancel(map["remark"]!!, 0, map["url"]!!, "")
                        else -> {
                            if (map["url"].isNullOrEmpty()) approveCancel("", 1, "", map["remark"]!!)
                            else doUpLoad("", 1, map["url"]!!, map["remark"]!!)
                        }
                    }
                }
            }
        }
        // Toggling here fires the listener below, so btnAgree stays enabled exactly while ckItem
        // is checked.
        rlCheck.setOnClickListener {
            //保底联系家长
            ckItem.isChecked = !ckItem.isChecked
        }
        ckItem.setOnCheckedChangeListener { _, isChecked -> btnAgree.isEnabled = isChecked }
    }

    //根据type 展示不同的假单
    /**
     * 0=请假 1=续假 2=销假
     */
    private fun showDetail() {
        // The first section added becomes the top one. A continuation shows itself first, followed
        // by the original leave as a record. A cancellation shows itself first, then the leave
        // record, then the continuation record.
        if (attendanceDetails != null) {
            // When leaveDTO is null, classInfo stays empty.
            attendanceDetails!!.leaveDTO?.run {
                classInfo.append(universityName).append("-").append(facultyName)
                    .append("-").append(majorName).append("-").append(classesName)
            }
            //type:显示的假单类型 0=请假 1=续假 2=销假 isRecord:是否作为审批记录展示
            when (type) {
                0 -> addType1(attendanceDetails!!, false)
                1 -> {
                    addType2(attendanceDetails!!, false)
                    addType1(attendanceDetails!!, true)
                }
                2 -> {
                    addType3(attendanceDetails!!, false)
                    addType1(attendanceDetails!!, true)
                    addType2(attendanceDetails!!, true)
                }
                else -> {
                    // Types 3 to 5 render only the DTOs that are present: the leave as the main
                    // view and the others as records. Loading is dismissed here because
                    // getTeachers is not called for these types.
                    if (attendanceDetails!!.leaveDTO != null) addType1(attendanceDetails!!, false)
                    if (attendanceDetails!!.leaveContinueDTO != null) addType2(attendanceDetails!!, true)
                    if (attendanceDetails!!.leaveCancelDTO != null) addType3(attendanceDetails!!, true)
                    dismissLoading()
                }
            }
            // createInOrOut2 returns an empty layout when accessRecordDTO is null, so a view is
            // always appended.
            llContent.addView(createInOrOut2(attendanceDetails?.accessRecordDTO))
        }
    }

    /**
     * Renders the original leave. With isRecord it becomes a titled record with its approval
     * chain. Otherwise it is the main view, and it also sets up the checkbox and the bottom bar.
     */
    private fun addType1(detail: AttendanceDetails, isRecord: Boolean) {
        detail.leaveDTO?.run {
            if (isRecord) {
                val desc = AttendanceRecordFatherView(this@TAttendanceDetailActivity)
                desc.addChildView(getAttendanceView(this))
                desc.setDesc(this@TAttendanceDetailActivity.getString(R.string.attendanceDetail))
                if (leaveApprovalDTOList.isNotEmpty())
                    desc.addChildView(getOaView(leaveApprovalDTOList))
                llContent.addView(desc, index++)
            } else {
                if (type < 3)
                    // getTeachers answers asynchronously. If the user agrees before the response
                    // arrives, teachers is still empty and the prompt omits the approver level.
                    getTeachers(leaveApprovalDTOList.size)
                llContent.addView(getAttendanceView(this), index++)
                //待审批且只有一个审批节点时需手动勾选
                if (isDone == 0 && leaveApprovalDTOList.size == 1) {
                    // A pending request with a single approval node starts unchecked and
                    // clickable, with agree disabled. Every other case starts checked and locked,
                    // with agree enabled.
                    ckItem.isChecked = false
                    rlCheck.isClickable = true
                    btnAgree.isEnabled = false
                } else {
                    ckItem.isChecked = true
                    rlCheck.isClickable = false
                    btnAgree.isEnabled = true
                }
                // Example: a pending leave with one node owned by user_2 and leaveSchool 1 shows
                // rlCheck and keeps agree disabled until ckItem is ticked. The same leave with two
                // nodes enables agree at once. last() requires a non-empty approval list here.
                if (isDone == 0 && this@TAttendanceDetailActivity.type == 0) {
                    if (leaveApprovalDTOList.last().userId == user_2!!.id) {
                        if (leaveApprovalDTOList.size == 1 && leaveSchool != 0) {
                            //只有一个审批节点且leaveSchool不为0时 勾选后才能同意
                            rlCheck.visibility = View.VISIBLE
                            btnAgree.isEnabled = false
                        } else btnAgree.isEnabled = true
                        llBottom.visibility = View.VISIBLE
                        cvTitle.setTitleWithBack(resources.getString(R.string.approveAtt), this@TAttendanceDetailActivity)
                        index++
                    }
                }
                // The approval chain goes directly below the main view and moves index past it.
                if (this.leaveApprovalDTOList.isNotEmpty()) llContent.addView(getOaView(this.leaveApprovalDTOList), index++)
            }
        }
    }

    /**
     * Follows the same rules as addType1, applied to the continuation DTO and using the
     * continuation approval title.
     */
    private fun addType2(detail: AttendanceDetails, isRecord: Boolean) {
        detail.leaveContinueDTO?.run {
            // Inside run, classInfo resolves to the continuation DTO's own property. This line
            // therefore copies the path that showDetail built into that DTO.
            classInfo = this@TAttendanceDetailActivity.classInfo.toString()
            if (isRecord) {
                val desc = AttendanceRecordFatherView(this@TAttendanceDetailActivity)
                desc.addChildView(getAttendanceView(this))
                desc.setDesc(this@TAttendanceDetailActivity.getString(R.string.continueDetail))
                if (leaveApprovalDTOList.isNotEmpty()) desc.addChildView(getOaView(leaveApprovalDTOList))
                llContent.addView(desc, index++)
            } else {
                if (type < 3)
                    getTeachers(leaveApprovalDTOList.size)
                llContent.addView(getAttendanceView(this), index++)
                //待审批且只有一个审批节点时需手动勾选
                if (isDone == 0 && leaveApprovalDTOList.size == 1) {
                    ckItem.isChecked = false
                    rlCheck.isClickable = true
                    btnAgree.isEnabled = false
                } else {
                    ckItem.isChecked = true
                    rlCheck.isClickable = false
                    btnAgree.isEnabled = true
                }
                if (isDone == 0 && this@TAttendanceDetailActivity.type == 1) {
                    if (leaveApprovalDTOList.last().userId == user_2!!.id) {
                        llBottom.visibility = View.VISIBLE
                        if (leaveApprovalDTOList.size == 1 && leaveSchool != 0) {
                            rlCheck.visibility = View.VISIBLE
                            btnAgree.isEnabled = false
                        } else btnAgree.isEnabled = true
                        cvTitle.setTitleWithBack(resources.getString(R.string.approveContinue), this@TAttendanceDetailActivity)
                        index++
                    }
                }
                if (leaveApprovalDTOList.isNotEmpty()) llContent.addView(getOaView(leaveApprovalDTOList), index++)
            }
        }
    }

    /**
     * Dismisses loading on entry, because no approver lookup follows for a cancellation.
     */
    private fun addType3(detail: AttendanceDetails, isRecord: Boolean) {
        dismissLoading()
        detail.leaveCancelDTO?.run {
            //请假/续假为离校时 同步到销假对象
            if (detail.leaveDTO?.leaveSchool == 1) detail.leaveCancelDTO?.isLeave = detail.leaveDTO!!.leaveSchool
            if (detail.leaveContinueDTO?.leaveSchool == 1) detail.leaveCancelDTO?.isLeave = detail.leaveContinueDTO!!.leaveSchool
            if (isRecord) {
                val desc = AttendanceRecordFatherView(this@TAttendanceDetailActivity)
                desc.addChildView(getAttendanceCancelView(this))
                desc.setDesc(this@TAttendanceDetailActivity.getString(R.string.cancelDetail))
                if (leaveApprovalDTOList.isNotEmpty())
                    desc.addChildView(getOaView(leaveApprovalDTOList))
                llContent.addView(desc, index++)
            } else {
                llContent.addView(getAttendanceCancelView(this), index++)
                if (isDone == 0 && type == 2) {
                    // When the last approval node is user_2's, the bar becomes a single confirm
                    // button. Width -1 is MATCH_PARENT, and setApprove switches the form into
                    // approval mode.
                    if (leaveApprovalDTOList.last().userId == user_2!!.id) {
                        cvTitle.setTitleWithBack(resources.getString(R.string.approveCancel), this@TAttendanceDetailActivity)
                        llBottom.visibility = View.VISIBLE
                        btnDisagree.visibility = View.GONE
                        btnAgree.txtRes(R.string.confirm)
                        btnAgree.layoutParams.width = -1
                        btnAgree.isEnabled = true
                        cancel?.setApprove()
                    }
                }
            }
        }
    }

    /**
     * 同意审批：生成提示文字并弹出确认框
     */
    private fun agree() {
        // Example: type 0 with leaveTime 7200 passes 7200000 to formatDurationDm. That text is
        // then wrapped in the prompt string. The prompt names the first candidate's levelName when
        // teachers is not empty, and otherwise ends with a newline.
        var days: String = when (type) {
            0 -> DateUtils.formatDurationDm(attendanceDetails!!.leaveDTO.leaveTime * 1000)
            1 -> DateUtils.formatDurationDm(attendanceDetails!!.leaveContinueDTO.continueTime * 1000)
            else -> ""
        }
        days = when (type) {
            0 -> {
                if (teachers.size >= 1) getString(R.string.请假审批提示msg, days, teachers[0].levelName)
                else getString(R.string.审批请假时长提示, days) + "\n"
            }
            1 -> {
                if (teachers.size >= 1) getString(R.string.续假审批提示msg, days, teachers[0].levelName)
                else getString(R.string.审批续假时长提示, days) + "\n"
            }
            else -> getString(R.string.该学生发起的销假申请)
        }
        // Only leave and continuation reach the dialog. The cancellation prompt is built but not
        // shown.
        if (type != 2) showConfirm(days)
    }

    /**
     * Posts a rejection with isConsent 0 and the given reason. Any type other than 0 or 1 goes to
     * the cancellation endpoint with no evidence or remark.
     */
    private fun disAgree(txt: String) {
        when (type) {
            0 -> approveAtt(attendanceDetails!!, txt, 0)
            1 -> approveContinue(attendanceDetails!!, txt, 0)
            else -> approveCancel(txt, 0, "", "")
        }
    }

    /**
     * Appends the id to the endpoint path. The parsed result replaces attendanceDetails, and
     * showDetail then renders it.
     */
    private fun getObj(l: Long) {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_ATTENDANCE_OBJ + l, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                attendanceDetails = GsonUtil.fromJson(resp?.getData(), AttendanceDetails().javaClass) as AttendanceDetails
                showDetail()
            }

            override fun OnFailed(s: String?, code: Int) {
                ToastUtils.showFormattedToast(s)
                dismissLoading()
            }
        }, getToken())
    }

    /**
     * Works like getObj, but it neither shows loading nor dismisses it on failure.
     */
    private fun getContinueObj(l: Long) {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_ATTENDANCE_CONTINUE_OBJ + l, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                attendanceDetails = GsonUtil.fromJson(resp?.getData(), AttendanceDetails().javaClass) as AttendanceDetails
                showDetail()
            }

            override fun OnFailed(s: String?, code: Int) {
                ToastUtils.showFormattedToast(s)
            }
        }, getToken())
    }

    private fun getCancelObj(l: Long) {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_ATTENDANCE_CANCEL_OBJ + l, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                attendanceDetails = GsonUtil.fromJson(resp?.getData(), AttendanceDetails().javaClass) as AttendanceDetails
                showDetail()
            }

            override fun OnFailed(s: String?, code: Int) {
                ToastUtils.showFormattedToast(s)
            }
        }, getToken())
    }

    /**
     * which == 1 is the confirming button, and every button dismisses the dialog. With more than
     * one candidate the choice popup decides the next approver before the request is posted.
     * Otherwise the request is posted immediately.
     */
    private fun showConfirm(days: String) {
        val dlg = MessageDialog.createWithTitle("温馨提示", "$days，请确认是否通过审批？")
        dlg.setOnMessageDialogListener { _, which ->
            if (which == 1) {
                if (teachers.size > 1) {
                    showChoiceTeacher()
                } else {
                    when (type) {
                        0 -> approveAtt(attendanceDetails!!, "", 1)
                        1 -> approveContinue(attendanceDetails!!, "", 1)
                        else -> approveCancel("", 1, "", "")
                    }
                }
            }
            dlg.dismiss()
        }
        dlg.show(this@TAttendanceDetailActivity.supportFragmentManager, tag)
    }

    /**
     * Asks for the candidate next approvers, given the number of existing approval nodes. majorId
     * and universityId always come from leaveDTO, so leaveDTO must be present even for a
     * continuation. leaveTime is the leave's time for type 0 and continueTime otherwise. Loading
     * is dismissed whether the call succeeds or fails.
     */
    private fun getTeachers(approvalNum: Int) {
        //获取可选的下一级审批人
        val list = arrayListOf<Param>()
        list.add(Param("approvalNum", approvalNum))
        list.add(Param("majorId", attendanceDetails!!.leaveDTO!!.majorId))
        when (type) {
            0 -> list.add(Param("leaveTime", attendanceDetails!!.leaveDTO!!.leaveTime))
            else -> list.add(Param("leaveTime", attendanceDetails!!.leaveContinueDTO!!.continueTime))
        }
        list.add(Param("universityId", attendanceDetails!!.leaveDTO.universityId))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_APPROVE_LIST, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                teachers.addAll(GsonUtil.parseList(resp?.getData(), Approver().javaClass))
                dismissLoading()
            }

            override fun OnFailed(s: String?, code: Int) {
                ToastUtils.showFormattedToast(s)
                dismissLoading()
            }
        }, getToken(), list)
    }

    private fun getCancelAtt(leaveType: Int, l: Long, content: String) {
        showLoading(tag)
        // The endpoint is a format string filled with leaveType and the id. Data containing "true"
        // means the request was withdrawn, so the screen reports OK without posting. A null data
        // field ends the flow right after loading is dismissed.
        OkHttpUtil.getInstance().requestAsyncGet(String.format(Api().GET_REPEAL_STATUS2, leaveType, l), tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                resp?.data?.apply {
                    if (contains("true")) {
                        val s = "该" + (if (leaveType == 0) "请假" else "续假") + "申请已被撤回"
                        showToast(s)
                        setResultOk(Bundle())
                    } else {
                        // content selects the path: empty means agree, and anything else is the
                        // rejection reason.
                        if (content.isEmpty()) agree()
                        else disAgree(content)
                    }
                }
            }

            override fun OnFailed(s: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(s)
            }
        }, getToken())
    }

    /**
     * Builds the leave decision. id is the last approval node's id, and isContact is 1 only while
     * ckItem is checked. The next approver's userId, level and levelName are sent only when
     * agreeing with at least one candidate. Example: with a single candidate, setTeacher returns
     * that candidate's fields.
     */
    private fun approveAtt(detail: AttendanceDetails, string: String, state: Int) {
        showLoading(tag)
        val approve = ReqApprove()
        approve.approvalLeaveId = detail.leaveDTO.id
        approve.approvalLeaveType = type
        approve.isConsent = state
        approve.isContact = if (ckItem.isChecked) 1 else 0
        approve.id = detail.leaveDTO.leaveApprovalDTOList.last().id
        if (teachers.size > 0 && state == 1) {
            approve.nextApprovalUserId = setTeacher().userId.toString()
            approve.organizationId = setTeacher().level.toString()
            approve.organizationName = setTeacher().levelName.toString()
        }
        approve.phone = ""
        approve.rejectCause = string

        // On success the server message is shown and the screen reports OK with an empty bundle.
        OkHttpUtil.getInstance().requestPostJson(Api().APPROVE_ATTENDANCE, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                ToastUtils.showFormattedToast(resp?.msg)
                setResultOk(Bundle())
            }

            override fun OnFailed(s: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(s)
            }
        }, getToken(), Gson().toJson(approve))
    }

    /**
     * Mirrors approveAtt for the continuation, taking the id and the last approval node from
     * leaveContinueDTO.
     */
    private fun approveContinue(detail: AttendanceDetails, s: String, state: Int) {
        showLoading(tag)
        val approve = ReqApprove()
        approve.approvalLeaveId = detail.leaveContinueDTO.id
        approve.approvalLeaveType = type
        approve.isConsent = state
        approve.isContact = if (ckItem.isChecked) 1 else 0
        approve.id = detail.leaveContinueDTO.leaveApprovalDTOList.last().id

        if (teachers.size > 0 && state == 1) {
            approve.nextApprovalUserId = setTeacher().userId.toString()
            approve.organizationId = setTeacher().level.toString()
            approve.organizationName = setTeacher().levelName.toString()
        }
        approve.phone = ""
        approve.rejectCause = s

        OkHttpUtil.getInstance().requestPostJson(Api().APPROVE_CONTINUE, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                ToastUtils.showFormattedToast(resp?.msg)
                setResultOk(Bundle())
            }

            override fun OnFailed(s: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(s)
            }
        }, getToken(), Gson().toJson(approve))
    }

    /**
     * Uploads the one evidence file through ossUpload, then posts the cancellation with the
     * fileUrl of the first returned file. On an upload error only a toast is shown and nothing is
     * posted.
     */
    private fun doUpLoad(rejectCause: String, state: Int, url: String, remark: String) {
        ossUpload(arrayListOf(url), true, "", object : UploadCallback {
            override fun uploadResult(res: String) {
                dismissLoading()
                val list = GsonUtil.parseList(res, ResFile().javaClass)
                approveCancel(rejectCause, state, list.first().fileUrl, remark)
            }

            override fun uploadErr(code: Int, ex: String?) {
                showToast(ex.toString())
                dismissLoading()
            }
        })
    }

    /**
     * Posts the cancellation decision as raw JSON. isContact is always 1 and no next approver is
     * sent. s is the reject cause, url the evidence link and remark the remarks.
     */
    private fun approveCancel(s: String, state: Int, url: String, remark: String) {
        showLoading(tag)
        val jsonObject = JSONObject()
        jsonObject.put("approvalLeaveId", attendanceDetails!!.leaveCancelDTO.id)
        jsonObject.put("approvalLeaveType", type)
        jsonObject.put("id", attendanceDetails!!.leaveCancelDTO.leaveApprovalDTOList.last().id)
        jsonObject.put("isConsent", state)
        jsonObject.put("isContact", 1)
        jsonObject.put("rejectCause", s)
        jsonObject.put("evidenceUrl", url)
        jsonObject.put("remarks", remark)
        LogUtil.error("cancel req= $jsonObject")
        OkHttpUtil.getInstance().requestPostJson(Api().APPROVE_CANCEL, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                ToastUtils.showFormattedToast(resp?.msg)
                setResultOk(Bundle())
            }

            override fun OnFailed(s: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(s)
            }
        }, getToken(), jsonObject.toString())
    }

    /**
     * The popup is kept in mPopupWindow and anchored below the title bar. For leave and
     * continuation the typed reason goes through the withdrawal check, which treats an empty
     * reason as agreement. For a cancellation the reason is posted directly as a rejection.
     */
    private fun showInput() {
        //显示编辑驳回理由
        mPopupWindow = PopWindowUtil.getApproveInput(this@TAttendanceDetailActivity, object : PopWindowUtil.InputResultListener {
            override fun onResult(pos: Int, content: String, window: PopupWindow) {
                if (type != 2) getCancelAtt(type, intent.extras!!.getLong("id"), content)
                else disAgree(content)
                window.dismiss()
            }
        })
        mPopupWindow?.showAsDropDown(cvTitle)
    }

    /**
     * Example: with three candidates and the second marked isSelect, the second is returned. A
     * single candidate is returned whether it is marked or not. No candidates, or several with
     * none marked, yield a new blank Approver.
     */
    private fun setTeacher(): Approver {
        val blank = Approver()
        if (teachers.size > 1) {
            for (t in teachers)
                if (t.isSelect) return t
        } else if (teachers.size == 1) return teachers.first()
        return blank
    }

    /**
     * The chosen position is not read here. The approve methods find the approver later through
     * setTeacher's isSelect lookup. The fallback branch posts a cancellation with isConsent 0.
     */
    private fun showChoiceTeacher() {
        PopWindowUtil.getChoiceApprover(this@TAttendanceDetailActivity, teachers, object : PopWindowUtil.PositionListener {
            override fun onResult(pos: Int) {
                when (type) {
                    0 -> approveAtt(attendanceDetails!!, "", 1)
                    1 -> approveContinue(attendanceDetails!!, "", 1)
                    else -> approveCancel("", 0, "", "")
                }
            }
        }).showAsDropDown(cvTitle)
    }

    /**
     * Asks whether the student's return was confirmed in person. Only which == 1 posts an approved
     * cancellation, with no evidence or remark.
     */
    private fun showConfirmFace() {
        val dlg = MessageDialog.createWithButtons(this.getString(R.string.msg_title), "是否当面确认学生已归校",
            "未当面确认", "已当面确认", true)
        dlg.setOnMessageDialogListener { _, which ->
            dlg.dismiss()
            if (which == 1) approveCancel("", 1, "", "")
        }
        dlg.show(this@TAttendanceDetailActivity.supportFragmentManager, tag)
    }

    /**
     * Opens the image preview at the tapped position. It is shared by the detail, cancellation and
     * preview callbacks.
     */
    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        val dlg = ImgShowDialog.createWithListAndPosition(pic, pos)
        dlg.show(this.supportFragmentManager, tag)
    }

    /**
     * Builds a vertical list of up to two rows from the access record: an exit row when
     * approvalOutTime is set and an entry row when approvalInTime is set. Each row shows the
     * status, the time and the scanner's name. setTextColor colours the part given as its second
     * argument inside the full text.
     */
    private fun createInOrOut2(record: StuThroughRecord?): View {
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        if (record == null) return root

        if (!record.approvalOutTime.isNullOrEmpty()) {
            val view = layoutInflater.inflate(R.layout.item_stu_through_record, null)
            view.findViewById<TextView>(R.id.tvFlag).run {
                text = SpanStringUtils.setTextColor(this@TAttendanceDetailActivity.getString(R.string.出门扫码) + "：" + this@TAttendanceDetailActivity.getString(R.string.已核准),
                    this@TAttendanceDetailActivity.getString(R.string.已核准), AppConfig.colorBlue)
            }
            view.findViewById<TextView>(R.id.tvTime).run {
                text = SpanStringUtils.setTextColor(this@TAttendanceDetailActivity.getString(R.string.出门时间) + "：" + record.approvalOutTime,
                    record.approvalOutTime, AppConfig.colorText)
            }
            view.findViewById<TextView>(R.id.tvPeople).run {
                text = SpanStringUtils.setTextColor(this@TAttendanceDetailActivity.getString(R.string.扫码人员) + "：" + record.approvalOutName,
                    record.approvalOutName, AppConfig.colorText)
            }
            root.addView(view)
        }

        if (!record.approvalInTime.isNullOrEmpty()) {
            val view = layoutInflater.inflate(R.layout.item_stu_through_record, null)
            view.findViewById<TextView>(R.id.tvFlag).run {
                text = SpanStringUtils.setTextColor(this@TAttendanceDetailActivity.getString(R.string.进门扫码) + "：" + this@TAttendanceDetailActivity.getString(R.string.已核准),
                    this@TAttendanceDetailActivity.getString(R.string.已核准), AppConfig.colorBlue)
            }
            view.findViewById<TextView>(R.id.tvTime).run {
                text = SpanStringUtils.setTextColor(this@TAttendanceDetailActivity.getString(R.string.进门扫码) + "：" + record.approvalInTime,
                    record.approvalInTime, AppConfig.colorText)
            }
            view.findViewById<TextView>(R.id.tvPeople).run {
                text = SpanStringUtils.setTextColor(this@TAttendanceDetailActivity.getString(R.string.扫码人员) + "：" + record.approvalInName,
                    record.approvalInName, AppConfig.colorText)
            }
            root.addView(view)
        }

        return root
    }

    /**
     * Builds the read-only leave view. Tapping an image in it opens the preview at that position.
     */
    private fun getAttendanceView(detail: AttendanceDetails.LeaveDTOBean): AttendanceDetail {
        val view = AttendanceDetail(this)
        view.initDetail(detail)
        view.setOnImgClick { arr, i -> showImgDialog(arr, i) }
        return view
    }

    /**
     * The same as the leave overload, but for the continuation DTO, through initContinueDetail.
     */
    private fun getAttendanceView(detail: AttendanceDetails.LeaveContinueDTOBean): AttendanceDetail {
        val view = AttendanceDetail(this)
        view.initContinueDetail(detail)
        view.setOnImgClick { arr, i -> showImgDialog(arr, i) }
        return view
    }

    /**
     * Creates a fresh FileChoiceUploadUtil limited to one file and replaces cancel. The buttons
     * and onActivityResult always act on the newest cancellation form.
     */
    private fun getAttendanceCancelView(detail: AttendanceDetails.LeaveCancelDTOBean): AttendanceCancel {
        choiceUploadUtil = FileChoiceUploadUtil(this)
        choiceUploadUtil?.MAX = 1
        cancel = AttendanceCancel(this)
        cancel?.initCancel(detail)
        cancel?.setOnImgClick(object : AttendanceCancel.OnImgClickListener {
            // type here is the listener's parameter, not the activity field. -3 previews, -2
            // clears the input, and -1 opens the picker after the permission check. Other
            // negatives do nothing, and zero or above previews.
            override fun onImgClick(arr: ArrayList<String>, pos: Int, type: Int) {
                if (type < 0) {
                    when (type) {
                        -3 -> showImgDialog(arr, pos)
                        -2 -> cancel?.setInput("")
                        -1 -> {
                            if (hasPermission()) {
                                choiceUploadUtil?.MAX = 1
                                choiceUploadUtil?.showMatisseDialog()
                            } else requestPermission()
                        }
                        else -> {}
                    }
                } else showImgDialog(arr, pos)
            }
        })
        return cancel!!
    }

    /**
     * The extra self record always uses leaveDTO's createTime, whichever request the chain belongs
     * to. It is null when there is no leaveDTO.
     */
    private fun getOaView(oa: MutableList<AttendanceOa>): AttendanceOA {
        val view = AttendanceOA(this)
        view.setData(oa)
        view.addSelfRecord(attendanceDetails?.leaveDTO?.createTime)
        view.setActivity(this)
        return view
    }

    /**
     * Results are handled only when they are RESULT_OK and a picker exists. 272 reads the path
     * held by choiceUploadUtil. 273 and 274 take the first entry of the "data" string list. 275
     * takes the first Matisse path. Each value is written into the cancellation form.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //选取的证明材料回填到销假视图
        if (resultCode == RESULT_OK && choiceUploadUtil != null) {
            when (requestCode) {
                272 -> {
                    try {
                        cancel?.setInput(choiceUploadUtil!!.path)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtils.showFormattedToast(e.message.toString())
                    }
                }
                273 -> {
                    if (data != null && data.extras != null) {
                        val list = data.extras?.getStringArrayList("data")
                        if (list != null && list.isNotEmpty()) cancel?.setInput(list.first())
                    }
                }
                274 -> {
                    if (data != null && data.extras != null) {
                        val list = data.extras?.getStringArrayList("data")
                        if (list != null && list.isNotEmpty()) cancel?.setInput(list.first())
                    }
                }
                275 -> {
                    // first() throws when Matisse returns no paths, and this branch is not wrapped
                    // in a try.
                    cancel?.setInput(Matisse.obtainPathResult(data).first())
                }
                else -> {}
            }
        }
    }
}
