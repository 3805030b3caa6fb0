/*
 * Shows one leave, continuation or cancellation record fetched from the server and offers the
 * follow-up actions that fit its state. init reads the "type" and "id" extras, sets the title and
 * starts one of four GET requests. Every success handler stores the parsed AttendanceDetails in
 * attendanceDetails and calls showDetail, which inserts cards into llContent through addType1,
 * addType2 and addType3 and then appends the access-record view. Those add methods also set the
 * visibility of llBottom and its buttons from isDone and from whether user_2 matches the creator
 * or the instructor. The btnAdd and btnCancel clicks launch follow-up screens with the fetched
 * data as JSON, and results from those screens are passed back through setResultOk.
 */
package com.norroza.online.edu.view.activity.attendance

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.AttendanceDetails
import com.norroza.online.edu.api.bean.response.AttendanceOa
import com.norroza.online.edu.api.bean.response.through_code.StuThroughRecord
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.AttendanceCancel
import com.norroza.online.edu.widget.AttendanceDetail
import com.norroza.online.edu.widget.AttendanceOA
import com.norroza.online.edu.widget.AttendanceRecordFatherView
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog

import unnamed.AppConfig
import unnamed.ToastUtils
import unnamed.txtRes

class AttendanceDetailActivity : UIActivity() {
    /**
     * Null until a fetch succeeds. Each OnSuccess sets it, and showDetail, getOaView and the click
     * handlers read it.
     */
    private var attendanceDetails: AttendanceDetails? = null
    /**
     * Next insert position in llContent. Every indexed addView increments it, so cards appear in
     * the order the addType methods run. For example, type 1 puts the continuation card at 0, its
     * approval list at 1 and the wrapped leave record at 2.
     */
    private var index: Int = 0
    /**
     * Screen mode from the "type" extra (0 when absent). It chooses the title, the fetch, the
     * cards showDetail builds and what btnAdd launches.
     */
    private var type = 0
    /**
     * Used as the loading key, the network request tag and the dialog fragment tag.
     */
    private val tag = javaClass.name
    /**
     * Request code for every screen launched from here; onActivityResult reacts only to results
     * carrying it.
     */
    private val reqCode = 199
    /**
     * Filled by showDetail as university, faculty, major and class joined by "-", for example
     * "U-F-M-C", and copied onto the continuation by addType2. A null part is appended as the text
     * "null".
     */
    private val classInfo = StringBuilder()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_detail)

        // Must run after setContentView, because init looks up the title bar and buttons by id.
        init()
    }

    private fun init() {
        // Without extras there is no title and no fetch, and type stays 0.
        intent.extras?.let {
            type = it.getInt("type", 0)
            when (type) {
                // Types 0 to 2 use getDetailsObj, which puts type and id into one URL. Types 3 to
                // 5 each have their own endpoint, and 6 and 7 reuse the endpoints of 3 and 4 after
                // a repeal.
                0 /*查看请假*/ -> {
                    findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.attendanceDetail), this)
                    // getLong returns 0 when the "id" extra is missing.
                    getDetailsObj(it.getLong("id"))
                }
                1 /*查看续假*/ -> {
                    findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.continueDetail), this)
                    getDetailsObj(it.getLong("id"))
                }
                2 /*查看消假*/ -> {
                    findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.cancelDetail), this)
                    getDetailsObj(it.getLong("id"))
                }
                3 -> {
                    findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.attendanceDetail), this)
                    getObj(it.getLong("id"))
                }
                4 -> {
                    findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.attendanceDetail), this)
                    getContinueObj(it.getLong("id"))
                }
                5 -> {
                    findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.attendanceDetail), this)
                    getCancelObj(it.getLong("id"))
                }
                6 /*请假撤销后跳转*/ -> {
                    findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.attendanceDetail), this)
                    getObj(it.getLong("id"))
                }
                7 /*续假撤销后跳转*/ -> {
                    findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.continueDetail), this)
                    getContinueObj(it.getLong("id"))
                }
                else -> {
                }
            }
        }
        // The action depends on type. Types other than 0 to 2 have no branch, so a tap does
        // nothing.
        findViewById<Button>(R.id.btnAdd).setOnClickListener {
            when (type) {
                0 -> {
                    // Inside run, this is the new Bundle, so the Bundle is what gets passed to
                    // startActivityForResult.
                    Bundle().run {
                        putString("obj", GsonUtil.toJson(attendanceDetails?.leaveDTO))
                        val btn = findViewById<Button>(R.id.btnAdd)
                        // The route is chosen from the button's current text. addType1 relabels it
                        // to reApply when the leave has isDone 1, which sends the user to the
                        // apply screen; otherwise the continuation screen opens.
                        val guan = btn.text.toString()
                        val reApply = getString(R.string.reApply)
                        if (guan.contains(reApply)) {/*重新申请*/
                            startActivityForResult(ApplyAttendanceActivity().javaClass, this, reqCode)
                        } else {
                            startActivityForResult(ContinueAttendanceActivity().javaClass, this, reqCode)
                        }
                    }
                }
                1 -> {
                    Bundle().run {
                        // Passes the continuation JSON with type 1 and the universityId from the
                        // parent leave.
                        putString("obj", GsonUtil.toJson(attendanceDetails?.leaveContinueDTO))
                        putInt("type", 1)
                        putInt("universityId", attendanceDetails?.leaveDTO!!.universityId)
                        startActivityForResult(ContinueAttendanceActivity().javaClass, this, reqCode)
                    }
                }
                2 -> {
                    val b = Bundle()
                    // Targets the continuation when one exists (type 1, its id, the whole details
                    // JSON). Otherwise it targets the leave (type 0, leave id, leave JSON only).
                    if (attendanceDetails?.leaveContinueDTO != null) {
                        b.putInt("type", 1)
                        b.putLong("id", attendanceDetails?.leaveContinueDTO!!.id)
                        b.putString("record", GsonUtil.toJson(attendanceDetails))
                    } else {
                        b.putInt("type", 0)
                        b.putLong("id", attendanceDetails?.leaveDTO!!.id)
                        b.putString("record", GsonUtil.toJson(attendanceDetails?.leaveDTO))
                    }
                    val btn = findViewById<Button>(R.id.btnAdd)
                    val guan = btn.text.toString()
                    val reApply = getString(R.string.reApply)
                    // The label holds reApply only after addType3 saw a cancellation with isDone
                    // 1. In that case the earlier cancellation is also sent as "obj".
                    if (guan.contains(reApply)) {/*重新申请*/
                        b.putString("obj", GsonUtil.toJson(attendanceDetails?.leaveCancelDTO))
                    }
                    startActivityForResult(CancelAttendanceActivity().javaClass, b, reqCode)
                }
            }
        }

        // Uses the same target choice as the type 2 branch of btnAdd, but serializes with a fresh
        // Gson instance.
        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            val b = Bundle()
            if (attendanceDetails?.leaveContinueDTO != null) {
                b.putInt("type", 1)
                b.putLong("id", attendanceDetails?.leaveContinueDTO!!.id)
                b.putString("record", Gson().toJson(attendanceDetails))
            } else {
                b.putInt("type", 0)
                b.putLong("id", attendanceDetails?.leaveDTO!!.id)
                b.putString("record", Gson().toJson(attendanceDetails?.leaveDTO))
            }
            startActivityForResult(CancelAttendanceActivity().javaClass, b, reqCode)
        }
    }

    /**
     * Builds the page from attendanceDetails. Because each add method inserts at index, the order
     * of the calls below is the order of the cards on screen.
     */
    private fun showDetail() {
        attendanceDetails?.let {
            if (it.leaveDTO != null) {
                classInfo.run {
                    // Runs once per fetch, so classInfo is built once per screen.
                    append(it.leaveDTO?.universityName).append("-")
                    append(it.leaveDTO?.facultyName).append("-")
                    append(it.leaveDTO?.majorName).append("-")
                    append(it.leaveDTO?.classesName)
                }
                // Copies the leave's userName onto the continuation and cancellation beans before
                // their views are built.
                it.leaveContinueDTO?.run {
                    userName = it.leaveDTO!!.userName
                }
                it.leaveCancelDTO?.run {
                    userName = it.leaveDTO!!.userName
                }
            }
            when (type) {
                0/*查看请假*/ -> {
                    addType1(it, false)
                    // Only the creator of the leave triggers getCancelAtt, which may reveal the
                    // repeal button. It uses kind 0 with the leave id here and kind 1 with the
                    // continuation id below.
                    val user_2 = user_2
                    if (user_2?.id == it.leaveDTO!!.createUser)
                        getCancelAtt(0, it.leaveDTO!!.id)
                }
                1/*查看续假*/ -> {
                    addType2(it, false)
                    addType1(it, true)
                    val user_2 = user_2
                    if (user_2?.id == it.leaveDTO?.createUser)
                        getCancelAtt(1, it.leaveContinueDTO!!.id)
                }
                // Shows the cancellation as the main card, then the leave and the continuation as
                // wrapped records.
                2 /*查看消假*/ -> {
                    addType3(it, false)
                    addType1(it, true)
                    addType2(it, true)
                }
                6 /*请假撤销后跳转*/ -> {
                    addType1(it, false)

                }
                7 /*续假撤销后跳转*/ -> {
                    addType2(it, false)
                    addType1(it, true)
                }
                else -> {
                    if (it.leaveDTO != null)
                        addType1(it, false)
                    if (it.leaveContinueDTO != null)
                        addType2(it, true)
                    if (it.leaveCancelDTO != null)
                        addType3(it, true)
                    dismissLoading()
                }
            }
            // Appended without an index, so it always follows the indexed cards. A null record
            // yields an empty layout.
            findViewById<LinearLayout>(R.id.llContent)
                .addView(createInOrOut2(attendanceDetails?.accessRecordDTO))
        }
    }

    /**
     * When isRecord is false, adds the leave card and its approval list at consecutive indices.
     * When true, wraps both in one AttendanceRecordFatherView captioned with the attendanceDetail
     * string.
     */
    private fun addType1(it: AttendanceDetails, isRecord: Boolean) {
        it.leaveDTO?.let { leaveDTO ->
            if (type == 0) {
                when (leaveDTO.isDone) {
                    // isDone 1 hides the bar and btnCancel and relabels btnAdd, which later steers
                    // its click to the apply screen.
                    1 -> {
                        findViewById<LinearLayout>(R.id.llBottom).visibility = GONE
                        findViewById<Button>(R.id.btnCancel).visibility = GONE
                        val btnAdd = findViewById<Button>(R.id.btnAdd)
                        btnAdd.txtRes(R.string.reApply)/*修改按钮文字-重新申请*/
                    }
                    2 -> {
                        // isDone 2: the instructor never sees the bar. The creator sees it only
                        // when there is no cancellation and either no continuation or a
                        // continuation with withdrawState 2. For example, a continuation with
                        // withdrawState 1 hides it.
                        findViewById<LinearLayout>(R.id.llBottom).visibility =
                            if (user_2?.id == it.leaveDTO!!.instructorId) GONE
                            else {
                                if (user_2?.id == it.leaveDTO!!.createUser && null == it.leaveCancelDTO) {
                                    if (null != it.leaveContinueDTO) {
                                        if (it.leaveContinueDTO!!.withdrawState == 2) VISIBLE else GONE
                                    } else VISIBLE
                                } else GONE
                            }
                    }
                    else -> {
                        findViewById<LinearLayout>(R.id.llBottom).visibility = GONE
                    }
                }
            }
            if (isRecord) {
                val view = AttendanceRecordFatherView(this)
                view.addChildView(getAttendanceView(leaveDTO))
                view.setDesc(getString(R.string.attendanceDetail))
                if (leaveDTO.leaveApprovalDTOList.isNotEmpty()) view.addChildView(getOaView(leaveDTO.leaveApprovalDTOList))
                findViewById<LinearLayout>(R.id.llContent).addView(view, index++)
            } else {
                findViewById<LinearLayout>(R.id.llContent).addView(getAttendanceView(leaveDTO), index++)
                if (leaveDTO.leaveApprovalDTOList.isNotEmpty())
                    findViewById<LinearLayout>(R.id.llContent).addView(getOaView(leaveDTO.leaveApprovalDTOList), index++)
            }
        }
    }

    /**
     * Stamps classInfo onto the continuation first, so it must run after showDetail has built
     * classInfo.
     */
    private fun addType2(it: AttendanceDetails, isRecord: Boolean) {
        it.leaveContinueDTO?.let { leaveContinueDTO ->
            leaveContinueDTO.classInfo = classInfo.toString()
            if (isRecord) {
                val view = AttendanceRecordFatherView(this)
                view.addChildView(getAttendanceView(leaveContinueDTO))
                view.setDesc(getString(R.string.continueDetail))
                if (leaveContinueDTO.leaveApprovalDTOList.isNotEmpty())
                    view.addChildView(getOaView(leaveContinueDTO.leaveApprovalDTOList))
                findViewById<LinearLayout>(R.id.llContent).addView(view, index++)
            } else {
                findViewById<LinearLayout>(R.id.llContent).addView(getAttendanceView(leaveContinueDTO), index++)
                if (leaveContinueDTO.leaveApprovalDTOList.isNotEmpty())
                    findViewById<LinearLayout>(R.id.llContent).addView(getOaView(leaveContinueDTO.leaveApprovalDTOList), index++)
                // Button state is changed only for the plain continuation card on type 1.
                if (type == 1 /*查看续假*/) {
                    when (leaveContinueDTO.isDone) {
                        // The instructor check comes first, so a user who is both instructor and
                        // creator gets no bar. For the creator, btnCancel is shown and btnAdd
                        // hidden.
                        1 -> {
                            findViewById<LinearLayout>(R.id.llBottom).visibility =
                                if (user_2?.id == it.leaveDTO!!.instructorId) GONE
                                else if (user_2?.id == it.leaveDTO!!.createUser) VISIBLE else GONE
                            findViewById<Button>(R.id.btnCancel).visibility = VISIBLE
                            findViewById<Button>(R.id.btnAdd).visibility = GONE
                        }
                        // With isDone 2, the creator sees the bar only while no cancellation
                        // exists, and btnAdd stays hidden either way.
                        2 -> {
                            findViewById<LinearLayout>(R.id.llBottom).visibility =
                                if (user_2?.id == it.leaveDTO!!.instructorId) GONE
                                else {
                                    if (user_2?.id == it.leaveDTO!!.createUser) {
                                        if (null != it.leaveCancelDTO)
                                            GONE
                                        else VISIBLE
                                    } else GONE
                                }
                            findViewById<Button>(R.id.btnAdd).visibility = GONE
                        }
                        else -> {
                            findViewById<LinearLayout>(R.id.llBottom).visibility = GONE
                        }
                    }
                }
            }
        }
    }

    private fun addType3(it: AttendanceDetails, isRecord: Boolean) {
        it.leaveCancelDTO?.let { cancelDTO ->
            findViewById<LinearLayout>(R.id.llContent).addView(getAttendanceCancelView(cancelDTO), index++)
            if (type == 2 /*查看消假*/) {
                when (cancelDTO.isDone) {
                    // With isDone 1, the creator gets the bar with btnCancel hidden and btnAdd
                    // shown as reApply, which makes the type 2 click attach the previous
                    // cancellation.
                    1 -> {
                        findViewById<LinearLayout>(R.id.llBottom).visibility =
                            if (user_2?.id == it.leaveDTO!!.instructorId) GONE
                            else if (user_2?.id == it.leaveDTO!!.createUser) VISIBLE else GONE
                        findViewById<Button>(R.id.btnCancel).visibility = GONE
                        findViewById<Button>(R.id.btnAdd).txtRes(R.string.reApply)/*修改按钮文字-重新申请*/
                        findViewById<Button>(R.id.btnAdd).visibility = VISIBLE
                    }
                    // isDone 2 leaves visibility as the layout or earlier calls set it.
                    2 -> {
                        /*暂不处理*/
                    }
                    else -> {
                        findViewById<LinearLayout>(R.id.llBottom).visibility = GONE
                    }
                }
            }

        }
    }

    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        // Opens the image viewer on the tapped picture of the given list.
        ImgShowDialog.createWithListAndPosition(pic, pos).show(supportFragmentManager, tag)
    }

    /**
     * getObj, getContinueObj, getCancelObj and getDetailsObj share the same success and failure
     * handling and differ only in the URL.
     */
    private fun getObj(id: Long) {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_ATTENDANCE_OBJ + id, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Parses resp?.data into a new AttendanceDetails before the page is built. Loading
                // is dismissed after showDetail returns.
                attendanceDetails = GsonUtil.fromJson(resp?.data, AttendanceDetails().javaClass) as AttendanceDetails
                showDetail()
                dismissLoading()
            }

            // On failure the page stays empty and only a toast and loading dismissal happen.
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    private fun getContinueObj(id: Long) {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_ATTENDANCE_CONTINUE_OBJ + id, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                attendanceDetails = GsonUtil.fromJson(resp?.data, AttendanceDetails().javaClass) as AttendanceDetails
                showDetail()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    private fun getCancelObj(id: Long) {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_ATTENDANCE_CANCEL_OBJ + id, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                attendanceDetails = GsonUtil.fromJson(resp?.data, AttendanceDetails().javaClass) as AttendanceDetails
                showDetail()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    private fun getDetailsObj(id: Long) {
        showLoading(tag)
        // The format string receives type first and id second, for example type 1 and id 42.
        val url = String.format(Api().GET_STU_ATTENDANCE_DETAILS, type, id)
        OkHttpUtil.getInstance().requestAsyncGet(url, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                attendanceDetails = GsonUtil.fromJson(resp?.data, AttendanceDetails().javaClass) as AttendanceDetails
                showDetail()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    /**
     * The type parameter hides the field here: 0 means the leave and 1 means the continuation. No
     * loading indicator is shown.
     */
    private fun getCancelAtt(type: Int, id: Long) {
        val url = String.format(Api().GET_REPEAL_STATUS, type, id)
        OkHttpUtil.getInstance().requestAsyncGet(url, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.let {
                    // Any response whose data contains "true" as a substring reveals the repeal
                    // row. Otherwise it stays as the layout set it.
                    if (it.data?.contains("true") == true) {
                        findViewById<LinearLayout>(R.id.llRepeal).visibility = VISIBLE
                        findViewById<Button>(R.id.btnRepeal).txtRes(if (type == 0) R.string.撤销请假 else R.string.撤销续假)
                        // The click passes the same kind and id on to the confirmation dialog.
                        findViewById<Button>(R.id.btnRepeal).setOnClickListener { showConfirm(type, id) }
                    }
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
            }
        }, getToken())
    }

    /**
     * Posts the repeal. When data is non-null, reopens this screen with type 6 (leave) or 7
     * (continuation) and the same id, then finishes, so the page reloads through getObj or
     * getContinueObj.
     */
    private fun repealAtt(type: Int, id: Long) {
        val url = String.format(Api().REPEAL_ATTENDANCE, type, id)
        OkHttpUtil.getInstance().requestPost(url, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The success toast is shown before data is checked, so it appears even when no
                // reload follows.
                ToastUtils.showResToast(R.string.提交成功)
                resp?.let {
                    if (it.data != null) {
                        val b = Bundle()
                        b.putLong("id", id)
                        b.putInt("type", if (type == 0) 6 else 7)
                        startActivity(AttendanceDetailActivity().javaClass, b)
                        finish()
                    }
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
            }
        }, getToken())
    }

    fun showConfirm(type: Int, id: Long) {
        // The message adds the leave or continuation label according to type.
        val dialog = MessageDialog.createWithTitle(
            getString(R.string.msg_title),
            getString(R.string.是否确认撤销) + (if (type == 0) getString(R.string.applyAttendance) else getString(R.string.addAttendance)) + "？"
        )
        dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, i: Int) {
                // Only button index 1 triggers the repeal; any other button just closes the
                // dialog.
                if (1 == i) {
                    repealAtt(type, id)
                }
            }
        })
        dialog.show(supportFragmentManager, tag)
    }

    /**
     * Builds a vertical list with up to two rows, exit first and entry second. Each row is added
     * only when its time is non-empty, and both rows use the same item layout and view ids.
     */
    private fun createInOrOut2(record: StuThroughRecord?): View {
        val ll = LinearLayout(this)
        ll.orientation = LinearLayout.VERTICAL
        record?.run {
            if (!approvalOutTime.isNullOrEmpty()) {/*出门*/
                // Inflated with a null parent, so root layout parameters from the XML are not
                // applied.
                val outView = layoutInflater.inflate(R.layout.item_stu_through_record, null) as View
                outView.findViewById<TextView>(R.id.tvOutPort).text =
                    SpanStringUtils.setTextColor("${getString(R.string.出门扫码)}：${getString(R.string.已核准)}", getString(R.string.已核准), AppConfig.colorBlue)
                outView.findViewById<TextView>(R.id.tvOutTime).text =
                    SpanStringUtils.setTextColor("${getString(R.string.出门时间)}：${approvalOutTime}", approvalOutTime, AppConfig.colorText)
                outView.findViewById<TextView>(R.id.tvOutPeople).text =
                    SpanStringUtils.setTextColor("${getString(R.string.扫码人员)}：${approvalOutName}", approvalOutName, AppConfig.colorText)
                ll.addView(outView)
            }
            if (!approvalInTime.isNullOrEmpty()) {/*进门*/
                val inView = layoutInflater.inflate(R.layout.item_stu_through_record, null) as View
                inView.findViewById<TextView>(R.id.tvOutPort).text =
                    SpanStringUtils.setTextColor("${getString(R.string.进门扫码)}：${getString(R.string.已核准)}", getString(R.string.已核准), AppConfig.colorBlue)
                inView.findViewById<TextView>(R.id.tvOutTime).text =
                    SpanStringUtils.setTextColor("${getString(R.string.进门扫码)}：${approvalInTime}", approvalInTime, AppConfig.colorText)
                inView.findViewById<TextView>(R.id.tvOutPeople).text =
                    SpanStringUtils.setTextColor("${getString(R.string.扫码人员)}：${approvalInName}", approvalInName, AppConfig.colorText)
                ll.addView(inView)
            }
        }
        return ll
    }

    /**
     * This overload is picked for the leave bean and calls initDetail; the one below, for the
     * continuation bean, calls initContinueDetail.
     */
    private fun getAttendanceView(detail: AttendanceDetails.LeaveDTOBean): AttendanceDetail {
        val attendanceDetail = AttendanceDetail(this)
        attendanceDetail.initDetail(detail)
        attendanceDetail.setOnImgClick { arr, i -> showImgDialog(arr, i) }
        return attendanceDetail
    }

    private fun getAttendanceView(detail: AttendanceDetails.LeaveContinueDTOBean): AttendanceDetail {
        val attendanceDetail = AttendanceDetail(this)
        attendanceDetail.initContinueDetail(detail)
        attendanceDetail.setOnImgClick { arr, i -> showImgDialog(arr, i) }
        return attendanceDetail
    }

    private fun getAttendanceCancelView(detail: AttendanceDetails.LeaveCancelDTOBean): AttendanceCancel {
        val attendanceDetail = AttendanceCancel(this)
        attendanceDetail.initCancel(detail)
        attendanceDetail.setOnImgClick(object : AttendanceCancel.OnImgClickListener {
            // The extra type argument is ignored; only the list and position reach the viewer.
            override fun onImgClick(arr: ArrayList<String>, pos: Int, type: Int) {
                showImgDialog(arr, pos)
            }
        })
        return attendanceDetail
    }

    /**
     * Every approval list gets the leave's createTime as its self record, including the
     * continuation's list.
     */
    private fun getOaView(oa: List<AttendanceOa>): AttendanceOA {
        val attendanceOa = AttendanceOA(this)
        attendanceOa.setData(oa)
        // GONE is passed to setAllVisible before the data and self record are added.
        attendanceOa.setAllVisible(GONE)
        attendanceOa.addSelfRecord(attendanceDetails?.leaveDTO?.createTime)
        attendanceOa.setActivity(this)
        return attendanceOa
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK for reqCode is forwarded, as an empty Bundle through setResultOk.
        if (resultCode == RESULT_OK && requestCode == reqCode) {
            setResultOk(Bundle())
        }
    }
}
