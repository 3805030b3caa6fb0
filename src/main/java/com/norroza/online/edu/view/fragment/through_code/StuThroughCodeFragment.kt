/*
 * Shows a student's campus pass as a QR code, and switches to a scan result once the server
 * reports that the pass was used. Loading starts in onLazyInit: the school list is fetched, its
 * ids are sent to fetch every pass, and then either one pass is shown at once or popups let the
 * student pick a school and then a pass. showCode draws the entry of codes at codePos and starts a
 * main-thread handler. That handler polls the server every two seconds and redraws the QR code
 * after a five-second countdown. compareCode sets hasCheck when the polled pass changes state;
 * from then on showCode stops polling and shows the result panel instead.
 */
package com.norroza.online.edu.view.fragment.through_code

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.ImmersionBar
import com.norroza.online.edu.R
import com.norroza.online.edu.api.HandBookApi
import com.norroza.online.edu.api.ThroughCodeApi
import com.norroza.online.edu.api.bean.response.DataDir
import com.norroza.online.edu.api.bean.response.through_code.StuThroughCode
import com.norroza.online.edu.common.adapter.through_code.StuSchoolCodeAdapter
import com.norroza.online.edu.common.adapter.through_code.ThroughCodeTypeAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.view.UIFragment

import unnamed.BitmapUtils
import unnamed.AppConfig
import unnamed.LogUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import unnamed.ToastUtils

/**
 * 学生出入校
 */
class StuThroughCodeFragment : UIFragment() {

    /**
     * Root view kept from onCreateView; both popups anchor to it through showAtLocation.
     */
    private var mainView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_stu_through_code, container, false)
        return mainView
    }

    /**
     * A tap on tvSchool opens the school picker only when more than one pass is loaded. The screen
     * starts in the empty state until the load chain finishes.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.apply {
            findViewById<TextView>(R.id.tvSchool).setOnClickListener {
                if (codes.size>1){
                    showSchool()
                }
            }
            findViewById<TextView>(R.id.tvNoData).setOnClickListener { }
        }
        showNoData()
    }

    /**
     * Starts the chain getSchool → getAttendanceSchool; the empty-state tap in showNoData runs the
     * same chain again.
     */
    override fun onLazyInit() {
        super.onLazyInit()
        getSchool()
    }

    /**
     * Class name used both as the request tag for every call and as the key for the loading
     * indicator.
     */
    private val mTAG = this.javaClass.name

    //校园码
    private var schoolPos = -1
    /**
     * codePos indexes codes and schoolPos indexes schools; both stay -1 until a load or a
     * selection sets them. setUserVisibleHint checks that codePos is in range before it polls.
     */
    private var codePos = -1
    /**
     * 0 when the shown pass has no approvalOutTime (an exit code), 1 once an exit is recorded (an
     * entry code). compareCode compares each polled pass against it.
     */
    private var codeType = 0
    /**
     * Set by compareCode when a scan is detected; while it is true, showCode shows the result
     * panel and stops the timers. It is cleared when a school is picked.
     */
    private var hasCheck = false
    /**
     * Message 1 polls the server for the current pass and reposts itself every 2 s. Message 2
     * drives the countdown in tvRefreshTime once per second.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    // Type 0 passes are polled through refreshCode; other types go through
                    // refreshLeaveCode, which also sends the schoolBackId.
                    if (codes[codePos].type == 0) {
                        refreshCode()
                    } else {
                        refreshLeaveCode()
                    }
                    sendEmptyMessageDelayed(1, 2000L)
                }
                2 -> {
                    // Countdown trace: showCode sets 5, and the next ticks show 4, 3, 2, 1, 0. The
                    // tick after 0 calls showCode, which rebuilds the QR code with a new
                    // timestamp, resets to 5 and reposts both messages, so the code changes about
                    // every six seconds.
                    if (refreshTime > 0) {
                        view?.findViewById<TextView>(R.id.tvRefreshTime)?.apply {
                            refreshTime--
                            text = refreshTime.toString() + "s"
                        }
                        sendEmptyMessageDelayed(2, 1000L)
                    } else {
                        showCode(codePos)
                    }
                }
            }
        }
    }

    /**
     * Draws codes[pos] into the code panel and records pos as codePos, so pos must be a valid
     * index into codes. The last step uses hasCheck to choose between restarting the timers and
     * showing the result panel.
     */
    @SuppressLint("SetTextI18n")
    private fun showCode(pos: Int) {
        codePos = pos
        view?.findViewById<LinearLayout>(R.id.llCode)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.llResult)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
        val code = codes[pos]
        view?.findViewById<TextView>(R.id.tvSchool)?.text = code.universityName
        view?.findViewById<TextView>(R.id.tvReason)?.text = if (code.type == 0) "出入事由：请假" else "出入事由：离返校"
        refreshTime = 5
        view?.findViewById<TextView>(R.id.tvRefreshTime)?.text = "${refreshTime}s"

        //生成校园码
        codeType = if (code.approvalOutTime.isNullOrEmpty()) 0 else 1
        // Joins, after AppConfig.ACCESS, the access id, the exit flag (0 while no exit is
        // recorded), student, university, typeId, type and the server time in seconds, separated
        // by '&'. The timestamp is why the countdown regenerates the code.
        val qrCode = "${AppConfig.ACCESS}${code.accessId}&${if (code.approvalOutTime.isNullOrEmpty()) 0 else 1}&${code.studentId}&${code.universityId}&${code.typeId}&${code.type}&${getServerTime() / 1000}"
        LogUtil.error("through $qrCode")
        // 250-pixel code whose colour follows the same exit flag: the configured green before an
        // exit, a fixed colour after.
        val qrCodeBitmap = QRCodeEncoder.syncEncodeQRCode(qrCode, 250, Color.parseColor(if (code.approvalOutTime.isNullOrEmpty()) AppConfig.colorGreen else "#1976d2"), Color.parseColor(AppConfig.colorWhite), null)
        view?.findViewById<ImageView>(R.id.ivCode)?.setImageBitmap(qrCodeBitmap)
        //出入门提示信息
        val time = if (codeType == 0) {
            // For an exit code, type 1 passes take their validity window from schoolBackDetailDTO
            // and other types from the pass's own start and end times. An entry code shows the
            // recorded exit details instead, with the heading styled.
            if (code.type == 1) {
                "有效时间：\n${code.schoolBackDetailDTO.studentStartTime} - ${code.schoolBackDetailDTO.studentEndTime}"
            } else {
                "有效时间：\n${code.startTime} - ${code.endTime}"
            }
        } else {
            SpanStringUtils.setColorSizeText("出门信息\n出门时间：${code.approvalOutTime}\n" +
                    "扫码人员：${code.approvalOutName}\n" +
                    (if (code.type == 0) "出入事由：请假" else "出入事由：离返校"), "出门信息", AppConfig.colorText, 1.2f)
        }
        view?.findViewById<TextView>(R.id.tvTime)?.text = time
        view?.findViewById<TextView>(R.id.tvTitle)?.text = if (codeType == 0) getString(R.string.出门码) else getString(R.string.进门码)
        // Both messages are removed before reposting, so repeated showCode calls (countdown, scan,
        // selection) never leave duplicate timers queued.
        if (!hasCheck) {
            handler.removeMessages(1)
            handler.removeMessages(2)
            handler.sendEmptyMessageDelayed(1, 2000L)
            handler.sendEmptyMessageDelayed(2, 1000L)
        } else {
            handler.removeMessages(1)
            handler.removeMessages(2)
            showResult(code)
        }
    }

    /**
     * The exit and entry blocks are each hidden when their approval time is empty. A pass scanned
     * only at exit therefore shows just the exit block.
     */
    private fun showResult(stuThroughCode: StuThroughCode) {
        view?.findViewById<LinearLayout>(R.id.llCode)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.llResult)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.tvOut)?.visibility = if (stuThroughCode.approvalOutTime.isNullOrEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<TextView>(R.id.tvOut)?.text = SpanStringUtils.setColorSizeText("出门信息\n出门时间：${stuThroughCode.approvalOutTime}\n" +
                "扫码人员：${stuThroughCode.approvalOutName}\n" +
                (if (stuThroughCode.type == 0) "出入事由：请假" else "出入事由：离返校"), "出门信息", AppConfig.colorText, 1.2f)
        view?.findViewById<TextView>(R.id.tvEnter)?.visibility = if (stuThroughCode.approvalInTime.isNullOrEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<TextView>(R.id.tvEnter)?.text = SpanStringUtils.setColorSizeText("进门信息\n进门时间：${stuThroughCode.approvalInTime}\n" +
                "扫码人员：${stuThroughCode.approvalInName}\n" +
                (if (stuThroughCode.type == 0) "出入事由：请假" else "出入事由：离返校"), "进门信息", AppConfig.colorText, 1.2f)
    }

    /**
     * Empty state; tapping the message reruns the full school and pass load.
     */
    private fun showNoData() {
        view?.findViewById<LinearLayout>(R.id.llCode)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.llResult)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.tvNoData)?.text = SpanStringUtils.setColorSizeText("当前时间暂无对应的请假信息\n\n点击刷新", "点击刷新", AppConfig.colorGreen, 1f)
        view?.findViewById<TextView>(R.id.tvNoData)?.setOnClickListener { getSchool() }
    }

    //学校
    private val schools = ArrayList<DataDir>()
    /**
     * Full-screen popup listing schools. Confirm requires a selection; it clears hasCheck, then
     * shows the school's only pass directly or opens showCodeType when the school has several.
     * Cancel or a tap on the backdrop dismisses the popup without changing state.
     */
    private fun showSchool() {
        val ppv = layoutInflater.inflate(R.layout.pop_choice_teacher_layout, null)
        val rv = ppv.findViewById<RecyclerView>(R.id.rvTeacher)
        val tvCancel = ppv.findViewById<TextView>(R.id.tvCancel)
        val tvConfirm = ppv.findViewById<TextView>(R.id.tvConfirm)
        val tvTips = ppv.findViewById<TextView>(R.id.tvTips)
        val cd: Drawable? = resources.getDrawable(R.drawable.transparent)
        val pop = PopupWindow(ppv, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        rv.layoutManager = LinearLayoutManager(mContext)
        tvTips.text = "当前在多个学校有校园出入码信息，请选择要扫码的学校"
        tvTips.setTextColor(Color.parseColor(AppConfig.colorTextHint))
        tvTips.textSize = 12f
        tvTips.gravity = Gravity.START
        val ta = StuSchoolCodeAdapter(schools)
        rv.adapter = ta
        tvCancel.setOnClickListener {
            ta.clearSelect()
            pop.dismiss()
        }
        tvConfirm.setOnClickListener {
            if (ta.getSelectedPosition() > -1) {
                schoolPos = ta.getSelectedPosition()
                hasCheck = false
                // code holds this school's passes; indexOf maps the chosen one back to its
                // position in the full codes list, which is the index showCode expects.
                val code = codes.filter { it.universityId == schools[schoolPos].id }
                if (code.size == 1) {
                    showCode(codes.indexOf(codes.first { it.universityId == schools[schoolPos].id }))
                } else {
                    showCodeType()
                }
                pop.dismiss()
            } else {
                ToastUtils.showFormattedToast("请选择学校")
            }
        }
        ppv.setOnClickListener {pop.dismiss() }
        pop.setBackgroundDrawable(cd)
        pop.isOutsideTouchable = false
        pop.showAtLocation(mainView, Gravity.CENTER, 0, 0)
    }

    /**
     * Popup listing the passes of schools[schoolPos]. The list starts with passes that lack
     * approvalOutTime, and the radio group switches between those and passes already out.
     */
    private fun showCodeType() {
        val code = codes.filter { it.universityId == schools[schoolPos].id }
        val ppv = layoutInflater.inflate(R.layout.pop_choice_code_type_layout, null)
        val rv = ppv.findViewById<RecyclerView>(R.id.rvTeacher)
        val tvCancel = ppv.findViewById<TextView>(R.id.tvCancel)
        val tvConfirm = ppv.findViewById<TextView>(R.id.tvConfirm)
        val rgType = ppv.findViewById<RadioGroup>(R.id.rgType)
        val cd: Drawable? = resources.getDrawable(R.drawable.transparent)
        val pop = PopupWindow(ppv, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        rv.layoutManager = LinearLayoutManager(mContext)
        var ca: ThroughCodeTypeAdapter<StuThroughCode> = ThroughCodeTypeAdapter(code.filter { it.approvalOutTime.isNullOrEmpty() })
        rv.adapter = ca
        rgType.setOnCheckedChangeListener { _, checkedId ->
            ca = if (checkedId == R.id.rbLeave) {
                ThroughCodeTypeAdapter(code.filter { it.approvalOutTime.isNullOrEmpty() })
            } else {
                ThroughCodeTypeAdapter(code.filter { !it.approvalOutTime.isNullOrEmpty() })
            }
            rv.adapter = ca
        }
        // Example: three passes with none out gives equal sizes (3 == 3), so the radio group is
        // hidden.
        rgType.visibility = if (code.size == code.filter { it.approvalOutTime.isNullOrEmpty() }.size) View.GONE else View.VISIBLE
        tvCancel.setOnClickListener {
            pop.dismiss()
        }
        // Confirm maps the first selected pass back into codes. The popup closes whether or not a
        // pass was selected.
        tvConfirm.setOnClickListener {
            if (ca.getSelectedPos() >= 0) {
                showCode(codes.indexOf(ca.getSelectedArr().first()))
            } else {
                showToast("请先选择要出示的码")
            }
            pop.dismiss()
        }
        ppv.setOnClickListener {pop.dismiss() }
        pop.setBackgroundDrawable(cd)
        pop.isOutsideTouchable = false
        pop.showAtLocation(mainView, Gravity.CENTER, 0, 0)
    }

    /**
     * Loads schools deduplicated by id and joins their ids with commas (ids 3, 7, 3 become "3,7")
     * for getAttendanceSchool. The loading indicator stays up until that second call returns,
     * unless no schools arrive. The type parameter is the user's isDouble when nonzero, otherwise
     * the user's type.
     */
    private fun getSchool() {
        showLoading(mTAG)
        OkHttpUtil.getInstance().requestAsyncGet(HandBookApi.GET_SCHOOLS, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                schools.clear()
                schools.addAll(GsonUtil.parseList(resp?.data, DataDir::class.java).distinctBy {
                    it.id
                })
                if (schools.isNotEmpty()) {
                    var ids = ""
                    schools.forEach {
                        ids = if (ids.isEmpty()) it.id.toString() else "$ids,${it.id}"
                    }
                    schoolPos = 0
                    getAttendanceSchool(ids)
                } else {
                    dismissLoading()
                    showToast("暂无学校信息")
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("userId", user?.id), Param("type", if (user != null && user!!.isDouble != 0) user!!.isDouble else user!!.type))
    }

    //全部码
    private val codes = ArrayList<StuThroughCode>()
    /**
     * Countdown seconds shown next to the QR code; showCode resets it to 5 and handler message 2
     * counts it down.
     */
    private var refreshTime = 5
    /**
     * Replaces codes with every pass for the given school ids, then chooses what to show.
     */
    private fun getAttendanceSchool(ids: String) {
        OkHttpUtil.getInstance().requestAsyncGet(ThroughCodeApi.GET_STU_THROUGH_CODE_ALL, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                codes.clear()
                dismissLoading()
                // Payloads of four characters or fewer, such as "[]", are treated as no passes.
                if (resp?.data != null && resp.data.length > 4) {
                    codes.addAll(GsonUtil.parseList(resp.data, StuThroughCode::class.java))
                }
                if (codes.isNotEmpty()) {
                    codes.forEach {
                        // Labels each pass for the type picker. Leave-and-return passes (type 1)
                        // use the detail's name; others show personal or sick leave by leaveType.
                        // Each label then ends in exit code or entry code, depending on whether an
                        // exit is recorded.
                        it.name = (if (it.type == 1) "离返校-${it.schoolBackDetailDTO.name}" else if (it.leaveType == 0) "事假" else "病假") + (if (it.approvalOutTime.isNullOrEmpty()) "出门码" else "进门码")
                    }
                    //只有一个学校时直接显示该校的码
                    if (schools.size == 1) {
                        // Only one school: there is no switch icon, and the school's single pass
                        // is shown or the student picks among several.
                        view?.findViewById<TextView>(R.id.tvSchool)?.setCompoundDrawables(null, null, null, null)
                        hasCheck = false
                        val code = codes.filter { it.universityId == schools[schoolPos].id }
                        if (code.size == 1) {
                            showCode(codes.indexOf(codes.first { it.universityId == schools[schoolPos].id }))
                        } else {
                            showCodeType()
                        }
                    } else {
                        // Several schools, but all passes belong to one of them: the first pass is
                        // shown directly. Only when passes span schools does tvSchool get the
                        // switch icon and the picker open.
                        val code = codes.distinctBy { it.universityId }
                        if (code.size > 1) {
                            view?.findViewById<TextView>(R.id.tvSchool)?.setCompoundDrawables(null, null, BitmapUtils().getDrawableWithBounds(mContext!!, R.mipmap.change_through_school), null)
                            showSchool()
                        } else {
                            view?.findViewById<TextView>(R.id.tvSchool)?.setCompoundDrawables(null, null, null, null)
                            showCode(0)
                        }
                    }
                } else {
                    showNoData()
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("universityIds", ids))
    }

    private var outIn = false
    /**
     * Fetches the current state of codes[codePos] by university and student and hands it to
     * compareCode. A failure only shows a toast; the handler keeps polling.
     */
    private fun refreshCode() {
        OkHttpUtil.getInstance().requestAsyncGet(ThroughCodeApi.REFRESH_CODE, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val code = GsonUtil.fromJson(resp?.data, StuThroughCode::class.java) as StuThroughCode
                compareCode(code)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("universityId", codes[codePos].universityId), Param("studentId", codes[codePos].studentId))
    }

    /**
     * Same as refreshCode for leave-and-return passes, adding the schoolBackId of the current
     * pass.
     */
    private fun refreshLeaveCode() {
        OkHttpUtil.getInstance().requestAsyncGet(ThroughCodeApi.REFRESH_LEAVE_CODE, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val code = GsonUtil.fromJson(resp?.data, StuThroughCode::class.java) as StuThroughCode
                compareCode(code)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("universityId", codes[codePos].universityId), Param("studentId", codes[codePos].studentId), Param("schoolBackId", codes[codePos].schoolBackDetailDTO.schoolBackId))
    }

    //刷新码
    private fun compareCode(code: StuThroughCode) {
        // Ignored once hasCheck is set. A scan counts when the polled exit flag differs from
        // codeType, or when an already-exited pass gains approvalInTime. Either case stores the
        // new pass and calls showCode, which then shows the result.
        if (!hasCheck) {
            //1.进出门变化
            val check = if (code.approvalOutTime.isNullOrEmpty()) 0 else 1
            if (check != codeType) {
                hasCheck = true
                codes[codePos] = code
                showCode(codePos)
            } else {
                //2.确认状态变化
                if (check == 1 && codeType == 1) {
                    if (!code.approvalInTime.isNullOrEmpty()) {
                        hasCheck = true
                        codes[codePos] = code
                        showCode(codePos)
                    }
                }
            }
        }
    }

    /**
     * Pauses both timers when the page is hidden. When it is shown again with a valid codePos,
     * both messages fire at once, so polling and the countdown resume without delay.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (codes.isNotEmpty()) {
            if (!isVisibleToUser) {
                handler.removeMessages(1)
                handler.removeMessages(2)
            } else {
                if (codePos < codes.size && codePos >= 0) {
                    handler.sendEmptyMessage(1)
                    handler.sendEmptyMessage(2)
                }
            }
        }
    }

    /**
     * The timers post to the main looper, so pending messages are cleared here to stop callbacks
     * after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeMessages(1)
        handler.removeMessages(2)
    }

    override fun onResume() {
        super.onResume()
        // Colours the status bar each time the page resumes.
        ImmersionBar.with(this).statusBarColor(R.color.green_txt).statusBarDarkFont(false).init()
    }
}
