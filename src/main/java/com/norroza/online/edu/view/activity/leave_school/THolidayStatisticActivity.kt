/*
 * Shows holiday leave statistics for one class across three pager pages, each built from the same
 * record fragment, and lets the user switch class, batch-mark return status, delete, export and
 * send a return notice. Intent extras supply the leave id, holiday name, date range and release
 * status, and they start the class list request. When that list arrives, its first class is
 * selected, its type and class id are pushed into the three fragments and the counts are loaded.
 * The counts are kept in leaveClassInfo and drawn by initView into the visible page and the tab
 * labels. Export downloads a file whose progress drives a dialog and then a notice that can open
 * it.
 */
package com.norroza.online.edu.view.activity.leave_school

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.api.LeaveSchoolApi
import com.norroza.online.edu.api.bean.response.leave_school.LeaveClassInfo
import com.norroza.online.edu.api.bean.response.teacher_user_info.TUserInfo
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.http.ProgressListener
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.leave_school.THolidayRecordFragment
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.NoScrollViewPager

import java.io.File

import unnamed.DateUtils
import unnamed.FileOpenUtil
import unnamed.LogUtil
import unnamed.MiscUtils
import unnamed.ToastUtils
import unnamed.txtRes

class THolidayStatisticActivity : UIActivity()  {
    /**
     * First page; only this fragment receives select-all, batch modify and the refresh callback,
     * so the batch bar acts on it alone.
     */
    var leaveFragment: THolidayRecordFragment? = null
    /**
     * Last counts response; it stays null until getLeaveInfo succeeds, and initView does nothing
     * while it is null.
     */
    var leaveClassInfo: LeaveClassInfo? = null
    /**
     * Position in sch chosen in the picker; it starts at 0, so the first loaded class is selected
     * without user input.
     */
    private var index: Int = 0
    /**
     * Copied from the selected class; when it is 1, the batch entry and the return confirmation
     * entry are hidden.
     */
    private var scanState = 0
    /**
     * Stays -1 when the extra is missing; it is sent as schoolLeaveId to the notice, delete and
     * export requests.
     */
    private var leaveId = -1
    private var classId = -1
    private var holidayName = ""
    var start = ""
    private var end = ""
    /**
     * Defaults to 2 when the extra is absent; only the value 1 lets export and the return notice
     * go ahead.
     */
    var holidayRelease = 2//发布状态
    /**
     * Class entries in server order; schools is rebuilt from their names before each picker, so
     * picker positions match indexes here.
     */
    private val sch = ArrayList<TUserInfo.EditUniversity>()
    private var schools = ArrayList<String>()
    var pro: ProgressDialog? = null
    /**
     * Target of the last export; while it is empty, openFile does nothing.
     */
    private var path = ""
    private val tag = javaClass.name

    /**
     * Insertion order fixes pages 0, 1 and 2 as leave, detention and unfilled, matching rd1 to rd3
     * and the branches in initView.
     */
    private val fragments = ArrayList<Fragment>()
    private var detentionFragment: THolidayRecordFragment? = null
    private var unfilledFragment: THolidayRecordFragment? = null

    private val progressListener = object : ProgressListener {
        override fun onProgress(current: Long, total: Long, done: Boolean) {
            // Whole percent, truncated: current 512 of total 2048 gives 25.
            val progress: Int = (current.toFloat() / total * 100).toInt()
            LogUtil.error(tag, "current=${current}   total=${total}  下载进度=${progress}")
            // Progress arrives on the download thread; the dialog update runs 100 ms later on the
            // main thread. Completion is taken from either the done flag or a rounded progress of
            // 100; then the dialog closes and the export notice with the file path opens.
            Handler(mainLooper).postDelayed({
                if (done || progress == 100) {
                    pro?.progress = 100
                    pro?.dismiss()
                    showNotice()
                } else pro?.setProgress(progress)
            }, 100)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_t_holiday_statistic)
        init()
    }

    /**
     * Wires the title menu, the class picker, tab switching, the select-all checkbox and the two
     * batch buttons. The adapter is set after the extras block, so fragments is already filled
     * when extras exist; without extras it has no pages.
     */
    private fun init() {
        (findViewById<CustomTitleBar>(R.id.cvTitle)).setTitleWithBack(getString(R.string.statisticsDetail), this)
        (findViewById<CustomTitleBar>(R.id.cvTitle)).setRightImg(R.mipmap.btn_gdgn)
        (findViewById<CustomTitleBar>(R.id.cvTitle)).getRightImgView().setOnClickListener {
            showPopMenu()
        }
        findViewById<LinearLayout>(R.id.llSelect).setOnClickListener {
            showPop()
        }
        // The class request is only started here; initFragment still runs within this same call.
        intent?.extras?.let {
            leaveId = it.getInt("leaveId", -1)
            holidayName = it.getString("name", "")
            start = it.getString("start", "")
            end = it.getString("end", "")
            holidayRelease = it.getInt("status", 2)
            getClassList()
            initFragment()
        }
        findViewById<NoScrollViewPager>(R.id.vpPager).adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
        // Leaving the first page clears its selections and hides the batch bar. initView then
        // refreshes whichever page is now shown.
        findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rd1 -> {
                    findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 0
                }
                R.id.rd2 -> {
                    leaveFragment?.setCheckedAll(false)
                    findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 1
                    findViewById<LinearLayout>(R.id.llCheck).visibility = View.GONE
                }
                R.id.rd3 -> {
                    leaveFragment?.setCheckedAll(false)
                    findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 2
                    findViewById<LinearLayout>(R.id.llCheck).visibility = View.GONE
                }
            }
            initView()
        }
        findViewById<CheckBox>(R.id.ckItem).setOnCheckedChangeListener { _, isChecked ->
            leaveFragment?.checkAll(isChecked)
        }
        // The codes 1 and 2 tell leaveFragment which status the checked rows get.
        findViewById<Button>(R.id.btnIsBacked).setOnClickListener {
            leaveFragment?.modify(1)
        }
        findViewById<Button>(R.id.btnNotBacked).setOnClickListener {
            leaveFragment?.modify(2)
        }
    }

    @SuppressLint("SetTextI18n")
    fun initView() {
        leaveClassInfo?.let {
            when (findViewById<NoScrollViewPager>(R.id.vpPager).currentItem) {
                0 -> leaveFragment?.initView(it)
                1 -> detentionFragment?.initView(it)
                else -> unfilledFragment?.initView(it)
            }
            findViewById<RadioButton>(R.id.rd1).text = "${getString(R.string.离校)}（${it.leavingSchool}）"
            findViewById<RadioButton>(R.id.rd2).text = "${getString(R.string.留校)}（${it.detention}）"
            findViewById<RadioButton>(R.id.rd3).text = "${getString(R.string.未填写)}（${it.notFilled}）"
        }
    }

    /**
     * All three fragments share one Bundle holding the name and dates. After leaveFragment reports
     * a change, the counts are reloaded, and 500 ms later the batch bar is hidden and its
     * selections are cleared.
     */
    private fun initFragment() {
        leaveFragment = THolidayRecordFragment()
        detentionFragment = THolidayRecordFragment()
        unfilledFragment = THolidayRecordFragment()
        val bundle = Bundle()
        bundle.putString("name", holidayName)//假期名称
        bundle.putString("start", start)//假期开始日期
        bundle.putString("end", end)//假期结束日期
        leaveFragment?.arguments = bundle
        detentionFragment?.arguments = bundle
        unfilledFragment?.arguments = bundle
        fragments.add(leaveFragment!!)
        fragments.add(detentionFragment!!)
        fragments.add(unfilledFragment!!)
        leaveFragment?.setCallBack(object : THolidayRecordFragment.CallBackListener {
            override fun onCallBack(type: Int) {
                getLeaveInfo()
                Handler().postDelayed({
                    findViewById<LinearLayout>(R.id.llCheck).visibility = View.GONE
                    leaveFragment?.setCheckedAll(false)
                }, 500)
            }
        })
    }

    /**
     * Types 1, 2 and 3 match pages 0, 1 and 2; the class id is passed as a string.
     */
    private fun notifyFrg() {
        leaveFragment?.setType(1, classId.toString(), holidayName)
        detentionFragment?.setType(2, classId.toString(), holidayName)
        unfilledFragment?.setType(3, classId.toString(), holidayName)
    }


    /**
     * 显示右上角弹框
     */
    private fun showPopMenu() {
        //一个自定义的布局，作为显示的内容
        val contentView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.pop_home_menu, null)
        // The shared menu layout is reused by relabelling its four entries as export, batch,
        // delete and return confirmation.
        val tvExport = contentView.findViewById<TextView>(R.id.tvScan)
        val tvBatch = contentView.findViewById<TextView>(R.id.tvInput)
        val tvDifficult = contentView.findViewById<TextView>(R.id.tvDifficult)
        val tvconfirm = contentView.findViewById<TextView>(R.id.tvConfirm)
        tvExport.txtRes(R.string.导出数据)
        tvBatch.txtRes(R.string.批量操作)
        tvBatch.visibility = if (scanState == 1) View.GONE else View.VISIBLE
        tvDifficult.txtRes(R.string.删除统计)
        tvconfirm.txtRes(R.string.学生归校确认)

        when (findViewById<NoScrollViewPager>(R.id.vpPager).currentItem) {
            0 -> {
                when {
                    // On the first page, confirmation is offered only once server time has passed
                    // the holiday start date and scanState is not 1. Other pages hide export and
                    // give the batch entry round_top2_bg, since it becomes the top entry.
                    getServerTime() > DateUtils.parseDate(start, "yyyy-MM-dd") && scanState != 1 -> tvconfirm.visibility = View.VISIBLE
                    else -> tvconfirm.visibility = View.GONE
                }
            }
            else -> {
                tvExport.visibility = View.GONE
                tvBatch.setBackgroundResource(R.drawable.round_top2_bg)
            }
        }
        mPopupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        //设置Pop透明
        val dw = resources.getDrawable(R.drawable.transparent0)
        // Export needs a released statistic; either way the popup closes, and on export the batch
        // bar hides 300 ms later.
        tvExport.setOnClickListener {
            leaveFragment?.setCheckedAll(false)
            //导出
            if (holidayRelease == 1) {
                exportLeaveInfo()
                Handler(mainLooper).postDelayed({
                    findViewById<LinearLayout>(R.id.llCheck).visibility = View.GONE
                }, 300)
            }
            else ToastUtils.showResToast(R.string.该统计尚未发布)
            mPopupWindow?.dismiss()
        }
        // After 300 ms, both status buttons are shown only if the start date lies before server
        // time. The bar's visibility is toggled, so a second tap closes it.
        tvBatch.setOnClickListener {
            //批量
            leaveFragment?.setCheckedAll()
            Handler().postDelayed({
                findViewById<Button>(R.id.btnIsBacked).visibility = if (DateUtils.parseDate(start, "yyyy-MM-dd") < getServerTime()) View.VISIBLE else View.GONE
                findViewById<Button>(R.id.btnNotBacked).visibility = if (DateUtils.parseDate(start, "yyyy-MM-dd") < getServerTime()) View.VISIBLE else View.GONE
                findViewById<LinearLayout>(R.id.llCheck).visibility = if (findViewById<LinearLayout>(R.id.llCheck).visibility == View.GONE) View.VISIBLE else View.GONE
            }, 300)
            mPopupWindow?.dismiss()
        }
        // Selections are cleared before the delete confirmation appears.
        tvDifficult.setOnClickListener {
            //删除
            leaveFragment?.setCheckedAll(false)
            showConfirm()
            Handler().postDelayed({ findViewById<LinearLayout>(R.id.llCheck).visibility = View.GONE }, 300)
            mPopupWindow?.dismiss()
        }

        // The popup closes before the release check, so an unreleased statistic still closes the
        // menu and only shows a toast.
        tvconfirm.setOnClickListener {
            //一键确认
            mPopupWindow?.dismiss()
            if (holidayRelease == 1)
                showSendConfirm()
            else ToastUtils.showResToast(R.string.该统计尚未发布)
        }
        contentView.setOnClickListener { mPopupWindow?.dismiss() }
        mPopupWindow?.setBackgroundDrawable(dw)
        mPopupWindow?.isOutsideTouchable = false//设置了BackgroundDrawable后setOutsideTouchable才会有效果
        mPopupWindow?.isFocusable = true
        // Anchored under the title bar's right image, the same view that opens it.
        mPopupWindow?.showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle).getRightImgView())
    }

    @SuppressLint("SetTextI18n")
    private fun setSelect() {
        if (sch.isEmpty()) return
        findViewById<TextView>(R.id.tvSelect).text = sch[index].classesName
        classId = sch[index].classesId
        scanState = sch[index].scanState
        notifyFrg()
        getLeaveInfo()
    }

    @SuppressLint("SetTextI18n")
    private fun showPop() {
        getStrs()
        DateUtils.showList(this, schools) { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            index = options1
            setSelect()
        }
    }


    /**
     * Classes are filtered by holiday name. An empty result only shows a toast, leaving classId at
     * -1; otherwise the entries are appended and sch[index] is applied.
     */
    private fun getClassList() {
        OkHttpUtil.getInstance().requestAsyncGet(LeaveSchoolApi().GET_LEAVE_CLASS_LIST, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val list = GsonUtil.parseList<TUserInfo.EditUniversity>(resp?.data, TUserInfo.EditUniversity().javaClass)
                if (list.isEmpty()) {
                    ToastUtils.showResToast(R.string.未获取到班级信息)
                    return
                }
                sch.addAll(list)
                setSelect()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("name", holidayName))
    }

    /**
     * One name per class, in the same order as sch.
     */
    private fun getStrs() {
        schools.clear()
        sch.forEach {
            schools.add(it.name)
        }
    }

    /**
     * Only button id 1 deletes; any other id just closes the dialog.
     */
    fun showConfirm() {
        val dlg = MessageDialog.createWithTitle(getString(R.string.msg_title), getString(R.string.删除数据一并清空))
        dlg.run {
            setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
                override fun onClick(v: View?, btnId: Int) {
                    dlg.dismiss()
                    if (btnId == 1)
                        delLeaveInfo()
                }
            })
            show(supportFragmentManager, tag)
        }
    }

    /**
     * The message shows path between # marks, and any button press tries to open the file.
     */
    fun showNotice() {
        val dlg = MessageDialog.createWithShow(false, getString(R.string.msg_title), "${getString(R.string.导出至表格)}\n#$path#")
        dlg.run {
            setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
                override fun onClick(v: View?, btnId: Int) {
                    dlg.dismiss()
                    openFile()
                }
            })
            show(supportFragmentManager, tag)
        }
    }

    private fun showSendConfirm() {
        val dlg = MessageDialog.createWithTitle(getString(R.string.msg_title), getString(R.string.发布归校通知msg))
        dlg.run {
            setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
                override fun onClick(v: View?, btnId: Int) {
                    dlg.dismiss()
                    if (btnId == 1)
                        sendBackNotice()
                }
            })
            show(supportFragmentManager, tag)
        }
    }

    /**
     * If opening throws, a dialog offers to open the market page for the given package.
     */
    private fun openFile() {
        if (path.isNotEmpty())
            try {
                FileOpenUtil.openFile(this, File(path))
            } catch (e: Exception) {
                e.printStackTrace()
                showConfirmDia()
            }
    }

    private fun showConfirmDia() {
        val msg = MessageDialog.createWithContent(getString(R.string.无法打开提示msg))
        msg.run {
            setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
                override fun onClick(v: View?, btnId: Int) {
                    if (btnId == 1)
                        MiscUtils.openMarket(this@THolidayStatisticActivity, "cn.wps.moffice_eng", "")
                    msg.dismiss()
                }
            })
            show(supportFragmentManager, tag)
        }
    }

    /**
     * The loading indicator stays up until either callback; the request posts both the leave id
     * and the class id.
     */
    private fun sendBackNotice() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestPost(LeaveSchoolApi().SEND_BACK_NOTICE, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                showToast(getString(R.string.通知已发送))
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("schoolLeaveId", leaveId), Param("classId", classId))
    }


    /**
     * Only the leave id is sent, so the whole statistic is targeted, not one class. On success
     * setResultOk is called with an empty Bundle.
     */
    private fun delLeaveInfo() {
        OkHttpUtil.getInstance().doDelete(LeaveSchoolApi().DEL_LEAVE_RECORD, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.deleteSuccess)
                setResultOk(Bundle())
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("schoolLeaveId", leaveId))
    }


    /**
     * 获取留校信息
     */
    fun getLeaveInfo() {
        showLoading(tag)
        val list = ArrayList<Param>()
        list.add(Param("name", holidayName))
        list.add(Param("classId", classId))
        // Parameters go as a list: the holiday name and the current classId.
        OkHttpUtil.getInstance().requestAsyncGet(LeaveSchoolApi().GET_LEAVE_CLASS_INFO, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Loading closes at once, but initView runs 500 ms later with the new counts.
                leaveClassInfo = GsonUtil.fromJson(resp?.data, LeaveClassInfo().javaClass) as LeaveClassInfo
                Handler().postDelayed({
                    initView()
                }, 500)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), list)
    }

    fun exportLeaveInfo() {
        // The name joins the holiday name and the selected class label: "Winter" and "Class 2"
        // give "Winter_Class 2.xls".
        val fileName = "${holidayName}_${findViewById<TextView>(R.id.tvSelect).text}.xls"
        // The query string is built by hand from leaveId and classId.
        val url = LeaveSchoolApi().EXPORT_LEAVE_RECORD + "?schoolLeaveId=${leaveId}&classId=$classId"
        // Kept in the path field so showNotice and openFile can use it after the download.
        path = DirManager.filePath + File.separator + fileName
        // Each export creates a new dialog; progressListener updates and closes the most recent
        // one.
        pro = ProgressDialog(this)
        pro?.progress = 0
        pro?.show()
        OkHttpUtil.getInstance().requestAsyncDownLoad(url, tag, progressListener, path)
    }

}
