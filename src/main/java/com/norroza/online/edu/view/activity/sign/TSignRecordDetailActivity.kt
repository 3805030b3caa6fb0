/*
 * Shows a teacher the students' submissions for one sign-in record and lets the teacher start a
 * new sign-in that replaces it. The record arrives as JSON in the "result" extra. Class sign-ins
 * (signType 1) load the student list at once. Other types first fetch their classes, select the
 * first one, then load the list. classIds, signStatus and pageNum are the shared filter state that
 * every getSignInfo call reads, and the class picker, the status popup and pull-to-refresh change
 * them. The restart path is a fixed chain that fills the shared req object step by step: confirm
 * dialog, refresh time, sign type choice, duration wheel, location or a timeout, the POST, then a
 * hand-off to the sign-in screen and finish.
 */
package com.norroza.online.edu.view.activity.sign

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.SignApi
import com.norroza.online.edu.api.bean.request.sign.ApplyReSign
import com.norroza.online.edu.api.bean.response.DataDir
import com.norroza.online.edu.api.bean.response.sign.ResTSignStuList
import com.norroza.online.edu.api.bean.response.sign.TSignClass
import com.norroza.online.edu.api.bean.response.sign.TSignRecord
import com.norroza.online.edu.common.adapter.sign.TSignStuListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.utils.location.LocationHelper
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MessageDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.LogUtil
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 老师签到学生提交列表
 */
class TSignRecordDetailActivity : UIActivity() {

    /**
     * Parsed from the "result" extra in init; many methods dereference it with !!, so they assume
     * the extra held a parsable record.
     */
    private var result: TSignRecord.ListBean? = null//签到记录
    private val tag: String = javaClass.name
    /**
     * Status filter options in popup order; a tapped position in this list is how
     * showListPopulWindow finds the id to send.
     */
    private val tab: ArrayList<DataDir> = ArrayList()
    /**
     * Pages of 1000 rows, so most lists come back in one request and load-more stays off.
     */
    private var pageSize = 1000
    private var pageNum = 1
    /**
     * Class filter sent as classesId; an empty value means no class filter.
     */
    private var classIds = ""
    /**
     * Status filter sent as signStatus; an empty value means all statuses.
     */
    private var signStatus = ""
    private val students = ArrayList<ResTSignStuList.ListBean>()
    /**
     * Classes of a course sign-in in server order; classList holds their names at the same
     * indexes.
     */
    private val clss = ArrayList<TSignClass>()
    private val classList = ArrayList<String>()
    private var classIndex = 0
    /**
     * Request body of the restart, filled across getRefreshTime, showChoiceType, showTime2 and
     * startLocation before restartSign posts it.
     */
    private val req = ApplyReSign()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_detail_stu_list2)
        init()
    }

    private fun init() {
        findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.signInInfo)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        // Refresh resets to page 1 so getSignInfo replaces the list; load more advances the page
        // so the result is appended.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getSignInfo()
            }
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                ++pageNum
                getSignInfo()
            }
        })
        // Load more stays off until a response reports isHasNextPage.
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        intent.extras?.let { bundle ->
            result = GsonUtil.fromJson(bundle.getString("result"), TSignRecord.ListBean().javaClass) as TSignRecord.ListBean
            result?.let {
                // Whichever request ends the chain dismisses this indicator, either getSignInfo or
                // a failure callback.
                showLoading(tag)
                if (it.signType == 1) {//班级签到
                    getSignInfo()
                } else {//课程签到
                    getSignClassList()
                }
                // The restart button stays hidden unless canRestart accepts the record.
                if (canRestart(it)) {
                    findViewById<Button>(R.id.btnReStart).visibility = View.VISIBLE
                }
            }
        }
        // The picker opens only when there is more than one class, the same condition under which
        // setRight adds the dropdown icon.
        findViewById<TextView>(R.id.tvTitle).setOnClickListener {
            if (clss.size > 1) showPiker()
        }
        findViewById<Button>(R.id.btnReStart).setOnClickListener { showConfirm() }
        initTab()
        findViewById<LinearLayout>(R.id.llSelect).setOnClickListener {
            showListPopulWindow()
        }
    }

    private fun initTab() {
        // Id 0 stands for all and is sent as an empty status; every other id goes to the server as
        // its number in text.
        tab.add(DataDir().apply { this.id = 0;this.name = getString(R.string.all);isSelect = true })
        tab.add(DataDir().apply { this.id = 3;this.name = getString(R.string.未签) })
        tab.add(DataDir().apply { this.id = 1;this.name = getString(R.string.已签) })
        tab.add(DataDir().apply { this.id = 2;this.name = getString(R.string.异常) })
        tab.add(DataDir().apply { this.id = 5;this.name = getString(R.string.请假) })
        tab.add(DataDir().apply { this.id = 6;this.name = getString(R.string.迟到) })
        tab.add(DataDir().apply { this.id = 7;this.name = getString(R.string.早退) })
        tab.add(DataDir().apply { this.id = 4;this.name = getString(R.string.旷课) })
        tab.add(DataDir().apply { this.id = -2;this.name = getString(R.string.outOfSchool) })
        tab.add(DataDir().apply { this.id = -3;this.name = getString(R.string.joinTheArmy) })
        tab.add(DataDir().apply { this.id = -4;this.name = getString(R.string.internship) })
        tab.add(DataDir().apply { this.id = -5;this.name = getString(R.string.stayInSchoolRoll) })
        tab.add(DataDir().apply { this.id = -6;this.name = getString(R.string.离校) })
        tab.add(DataDir().apply { this.id = -7;this.name = getString(R.string.dropOut) })
        tab.add(DataDir().apply { this.id = -8;this.name = getString(R.string.expel) })
        tab.add(DataDir().apply { this.id = -9;this.name = getString(R.string.升学) })
        tab.add(DataDir().apply { this.id = -10;this.name = getString(R.string.转学) })
        tab.add(DataDir().apply { this.id = -11;this.name = getString(R.string.毕业) })
    }

    //是否可以重新签到
    private fun canRestart(result: TSignRecord.ListBean): Boolean {
        // now includes the offset from getDiffTime(); the checks below run in order and the first
        // match rejects.
        val now = System.currentTimeMillis() + getDiffTime()
        if (!result.isFinished) {
            LogUtil.debug("当前签到未结束")
            return false
        }
        // Example: deadline 10000 and now 5000 give 5000 > 1800, so a signType 2 record is
        // rejected.
        if (result.signType == 2 && result.deadline - now > 1800L) {
            LogUtil.debug("当前课程已结束")
            return false
        }
        // A signType 1 record passes while now is at most 4320000 past deadline; other sign types
        // skip both time checks and pass once finished.
        if (result.signType == 1 && now - result.deadline > 4320000L) {
            LogUtil.debug("当前班级签到已超时")
            return false
        }
        return true
    }

    private fun setRight() {
        findViewById<TextView>(R.id.tvTitle).text = clss[classIndex].name
        // setBounds is needed because setCompoundDrawables draws with the drawable's own bounds;
        // without it the icon has zero size.
        val drawable = resources.getDrawable(R.mipmap.btn_xl)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        findViewById<TextView>(R.id.tvTitle).setCompoundDrawables(null, null, drawable, null)
    }

    private fun stopRefreshLoadMore() {
        // Both are finished because either a refresh or a load-more may be pending.
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    //同步签到时间
    private fun getRefreshTime() {
        showLoading(tag)
        // This is the first step of the restart chain. Numeric data becomes req.refreshTime and
        // the chain moves on to getSignType. Non-numeric data throws in toInt, the loading
        // indicator is dismissed and the chain stops.
        OkHttpUtil.getInstance().requestAsyncGet(SignApi.GET_REFRESH_TIME, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let {
                    try {
                        req.refreshTime = it.toInt()
                        getSignType()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        dismissLoading()
                    }
                }
            }

            override fun OnFailed(msg: String?, code: Int) {
                ToastUtils.showToast(msg)
                dismissLoading()
            }
        }, getToken())
    }

    //签到类型
    private fun getSignType() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(SignApi.GET_SIGN_TYPE, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The data is parsed as a JSON int array of sign types for the record's class;
                // empty or null data ends the chain with a toast.
                if (!resp?.data.isNullOrEmpty()) {
                    resp?.data?.let {
                        showChoiceType(GsonUtil.fromJson(it, IntArray::class.java) as IntArray)
                    }
                } else {
                    ToastUtils.showResToast(R.string.请先联系管理员设置签到类型)
                }
                dismissLoading()
            }

            override fun OnFailed(msg: String?, code: Int) {
                ToastUtils.showToast(msg)
                dismissLoading()
            }
        }, getToken(), Param("classId", result!!.classId))
    }

    private fun getSignInfo() {
        val params = ArrayList<Param>()
        // A class id containing "-1" is sent as an empty class filter.
        if (classIds.contains("-1"))classIds = ""
        params.add(Param("signId", result!!.signId))
        params.add(Param("classesId", classIds))
        params.add(Param("signStatus", signStatus))
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", pageNum))
        OkHttpUtil.getInstance().requestAsyncGet(String.format(Api().GET_SIGN_STUDENT_LIST, result!!.signId), tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val res = GsonUtil.fromJson(resp?.data, ResTSignStuList().javaClass) as ResTSignStuList
                // Page 1 replaces the list; later pages append to it.
                if (pageNum==1)students.clear()
                if (res.list.isNotEmpty()) students.addAll(res.list)
                setAdapter()
                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(res.isHasNextPage)
                stopRefreshLoadMore()
                dismissLoading()
            }

            override fun OnFailed(msg: String?, code: Int) {
                ToastUtils.showToast(msg)
                // Undoes the increment made by onLoadMore, so a retry asks for the same page.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
                dismissLoading()
            }
        }, getToken(), params)
    }

    private fun setAdapter() {
        // A new adapter is built over the shared students list on each response.
        val adapter = TSignStuListAdapter(students, this)
        adapter.setOnItemClickListener(object : TSignStuListAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: ResTSignStuList.ListBean) {
                // The record's sign type is copied onto the student before it is passed as JSON
                // under "obj".
                data.localSignType = result!!.signType
                val bundle = Bundle()
                bundle.putString("obj", GsonUtil.toJson(data))
                startActivity(TSignDetailInfoActivity().javaClass, bundle)
            }
        })
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
    }
//获取课程签到班级
    private fun getSignClassList() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(String.format(Api().GET_SIGN_CLASS_LIST, result!!.signId), tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // clss is appended to, not cleared; this request runs once, from init.
                clss.addAll(GsonUtil.parseList(resp?.data, TSignClass().javaClass))
                if (clss.isNotEmpty()) {
                    // The first class becomes the default filter; if the list is empty, classIds
                    // stays empty and the student list loads with no class filter.
                    classIds = clss.first().id.toString()
                    if (clss.size > 1) {
                        setRight()
                    }
                }
                // The loading indicator stays up here; getSignInfo dismisses it.
                getSignInfo()
            }

            override fun OnFailed(msg: String?, code: Int) {
                ToastUtils.showToast(msg)
                dismissLoading()
            }
        }, getToken())

    }

    private fun showPiker() {
        // Names are built once; clss and classList share indexes, so pos picks the same class in
        // both.
        if (classList.isEmpty()) {
            for (item in clss) {
                classList.add(item.name)
            }
        }
        PopWindowUtil.getWhiteSimpleListPop2(this, object : PopWindowUtil.InputResultListener {
            override fun onResult(pos: Int, content: String, window: PopupWindow) {
                classIndex = pos
                classIds = clss[pos].id.toString()
                findViewById<TextView>(R.id.tvTitle).text = classList[pos]
                getSignInfo()
            }
        }, classList).showAsDropDown(findViewById<TextView>(R.id.tvTitle))
    }

    private fun showConfirm() {
        req.signId = result!!.signId
        val dialog = MessageDialog.createWithTitle(getString(R.string.msg_title), "重新签到后，现有签到记录将会被覆盖")
        dialog.setOnMessageDialogListener { view, dialogAction ->
            if (dialogAction == 1) {
                getRefreshTime()
            }
            dialog.dismiss()
        }
        dialog.show(supportFragmentManager, tag)
    }
    private var address:String? = null
    /**
     * These keep the last location; only the copies written into req are sent.
     */
    private var lat = 0.00
    private var lng = 0.00
    /**
     * 重新发起签到
     */
    private fun restartSign() {
        // Posts req as JSON; the response data goes unchanged to the next screen as "result".
        OkHttpUtil.getInstance().requestPostJson(Api().RESTART_SIGN_IN, tag, object : NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                toActivity(resp?.data)
                dismissLoading()
            }
            override fun OnFailed(msg: String?, code: Int) {
                ToastUtils.showToast(msg)
                dismissLoading()
            }
        }, getToken(), Gson().toJson(req))
    }

    //跳转
    private fun toActivity(result:String?){
        val bundle = Bundle()
        bundle.putString("result", result)
        bundle.putInt("type",1)
        bundle.putInt("mode",req.signMode)
        // Modes 1 and 3 open TDoSignInActivity and mode 2 opens TeacherGestureActivity; any other
        // mode opens nothing, yet this screen still finishes.
        when (req.signMode) {
            1 -> startActivity(TDoSignInActivity().javaClass, bundle)
            2 -> startActivity(TeacherGestureActivity().javaClass,bundle)
            3 -> startActivity(TDoSignInActivity().javaClass, bundle)
        }
        finish()
    }

    private val oneMin = 60 * 1000L
    /**
     * initHour removes this empty entry before use.
     */
    private val hourList = arrayListOf("")
    private val minList: ArrayList<String> = ArrayList()
    private fun initHour() {
        hourList.clear()
        // Builds 13 hour entries here (0 to 12) and 60 minute entries in initMin (0 to 59). An
        // entry's index equals its number, which showTime2 relies on.
        for (i in 0..12) {
            hourList.add("$i ${getString(R.string.小时)}")
        }
    }

    private fun initMin() {
        minList.clear()
        for (i in 0..59) {
            minList.add("$i ${getString(R.string.分钟)}")
        }
    }

    private fun showChoiceType(array: IntArray) {
        PopWindowUtil.getChoiceSignType(array, this, object : PopWindowUtil.InputResultListener {
            override fun onResult(pos: Int, content: String, window: PopupWindow) {
                // signMode is the position the popup reports; toActivity later picks the next
                // screen from it.
                req.signMode = pos
                // toBoolean gives true only for "true", ignoring case; any other content turns
                // photos off.
                isCamera = content.toBoolean()
                req.needPhoto = if (isCamera) 1 else 0
                if (req.signMode == 2) {//手势
                    // Gesture mode overwrites the refresh time fetched in getRefreshTime.
                    req.refreshTime = 10
                }
                showTime2()
            }
        }).showAsDropDown(findViewById<TextView>(R.id.tvTitle))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
    private fun startLocation(){
        showLoading(mTag)
        // This sets up a timeout. The first message arrives after 5000 ms with nowWait at 5. One
        // more follows each second until nowWait reaches maxWait 15. So restartSign runs without a
        // location about 15 s after the start, unless a location arrives first.
        nowWait = 5
        handler.sendEmptyMessageDelayed(1,5000)
        LocationHelper.start(this) { latitude: Double, longitude: Double, address: String ->
                lat = latitude
                lng = longitude
                this.address = address
                req.latitude = latitude
                req.longitude = longitude
                req.location = address
                // Cancels the pending timeout so the handler does not also send the restart.
                handler.removeMessages(1)
                restartSign()
        }
    }

    private var isCamera = true
    private val maxWait = 15
    private var nowWait = 5

    /**
     * Only message 1 is handled; it drives the location timeout started in startLocation.
     */
    private val handler = object :Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                1->{
                    // nowWait goes 5→6 at 5 s and 14→15 at 14 s. At 15 s the check fails and the
                    // restart is sent with whatever location fields req already holds.
                    if (nowWait<maxWait){
                        ++nowWait
                        sendEmptyMessageDelayed(1,1000)
                    }else{
                        restartSign()
                        dismissLoading()
                    }
                }
            }
        }
    }
    private fun showTime2(){
        initHour()
        initMin()
        PopWindowUtil.getWheel2ViewPop(this, object : PopWindowUtil.TimeSelectListener {
            override fun onResult(year: String, month: String, day: String, window: PopupWindow) {
                // The year and month arguments carry the chosen hour and minute strings. Example:
                // entries 2 and 30 give indexes 2 and 30, so 2 × 3,600,000 + 30 × 60,000 =
                // 9,000,000 ms.
                val index1 = hourList.indexOf(year)
                val index2 = minList.indexOf(month)
                // A string not found in its list gives index -1 and so lowers the total.
                req.deadlineMillisecond = index1 * 60 * 60 * 1000L + index2 * oneMin
                startLocation()
            }
        }, hourList, minList).showAsDropDown(findViewById<TextView>(R.id.tvTitle))
    }

    private fun showListPopulWindow() {
        val lists = ArrayList<String>()
        // lists mirrors tab by index, so a tapped position reads both the label and the id.
        tab.forEach { lists.add(it.name) }

        val listPopupWindow = ListPopupWindow(this)
        listPopupWindow.setAdapter(ArrayAdapter(this,R.layout.simple_textview1,lists))
        listPopupWindow.anchorView = findViewById<LinearLayout>(R.id.llSelect)
        listPopupWindow.isModal = true
        listPopupWindow.setOnItemClickListener { _, _, position, _ ->
            findViewById<TextView>(R.id.tvSelect).text = lists[position]//Textview根据点击结果改变显示的内容
            // Id 0 clears the status filter; other ids are sent as text, and the list reloads with
            // the current class and page.
            signStatus =  if (tab[position].id == 0) "" else tab[position].id.toString()
            getSignInfo()
            listPopupWindow.dismiss()
        }
        listPopupWindow.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent))
        listPopupWindow.show()
    }
    override fun onRestart() {
        super.onRestart()
        // Reloads with the current filters when the screen returns to view, for example from the
        // student detail screen.
        getSignInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the pending timeout so it cannot post a restart after destruction, then stops
        // location updates.
        handler.removeCallbacksAndMessages(null)
        LocationHelper.close()
    }
}
