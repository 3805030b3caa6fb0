/*
 * Shows a teacher the students of one sign-in session, filtered by class and by sign status, and
 * lets the teacher restart a finished session. The session arrives as JSON under the "result"
 * extra; type 1 loads students straight away, and other types first load the class list and then
 * the first class's students. A restart runs as a chain of callbacks: canRestart, showConfirm,
 * getRefreshTime, getSignType, showChoiceType, showTime2, startLocation, restartSign and
 * toActivity. Each step fills part of the shared req and triggers the next, so req is complete
 * only when restartSign posts it.
 */
package com.norroza.online.edu.view.activity.sign

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.SignApi
import com.norroza.online.edu.api.bean.request.sign.ApplyReSign
import com.norroza.online.edu.api.bean.response.DataDir
import com.norroza.online.edu.api.bean.response.sign.ResTSignStuList
import com.norroza.online.edu.api.bean.response.sign.SignDetail
import com.norroza.online.edu.api.bean.response.sign.TSignClass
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

import kotlinx.android.synthetic.main.activity_sign_detail_stu_list2.*

import unnamed.LogUtil
import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 老师签到控制
 */
class TSignDetailActivity : UIActivity() {

    /**
     * Used both as the network request tag and as the loading and dialog tag.
     */
    private val tag = javaClass.name
    /**
     * Filled by initTab in popup order; each id is the signStatus code sent to the server, and id
     * 0 stands for all.
     */
    private val tab: ArrayList<DataDir> = arrayListOf()
    private var result: SignDetail? = null
    /**
     * With a page size of 1000, one page usually holds the whole list; load more stays enabled
     * only while the server reports isHasNextPage.
     */
    private var pageSize = 1000
    private var pageNum = 1
    /**
     * An empty value sends no class filter; getSignInfo clears any value containing "-1" before
     * the request.
     */
    private var classIds = ""
    private var signStatus = "" //0全部，3未签，1已签.
    /**
     * Holds students across pages; getSignInfo clears it only when pageNum is 1.
     */
    private var students = arrayListOf<ResTSignStuList.ListBean>()
    private var clss = arrayListOf<TSignClass>()
    /**
     * Built lazily from clss in showPiker, so index i here names the class at clss[i].
     */
    private var classList = arrayListOf<String>()
    private var classIndex = 0

    /**
     * Filled step by step during the restart chain and posted as JSON by restartSign.
     */
    private val req: ApplyReSign = ApplyReSign()
    private var lat = 0.0
    private var lng = 0.0
    private var address: String? = null


    /**
     * One minute in milliseconds, used to turn the minute wheel index into a duration.
     */
    private val oneMin = 1 * 60 * 1000L
    private val hourList = arrayListOf("")
    private val minList = arrayListOf<String>()
    /**
     * Parsed from the choice popup's text, so any content other than "true" (ignoring case) gives
     * false.
     */
    private var isCamera = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_detail_stu_list2)
        init()
    }

    private fun init() {
        tvTitle.text = resources.getString(R.string.signInInfo)
        //返回
        ivBack.setOnClickListener {
            onBackPressed()
        }
        rvList.layoutManager = LinearLayoutManager(this@TSignDetailActivity)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                //下拉更新
                pageNum = 1
                getSignInfo()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getSignInfo()
            }
        })
        var bundle: Bundle? = intent.extras
        if (bundle != null) {
            // A type 1 session loads students directly under a loading indicator. Other types go
            // through getSignClassList, which shows its own indicator and then calls getSignInfo.
            result = GsonUtil.fromJson(bundle.getString("result"), SignDetail().javaClass) as SignDetail
            if (result != null) {
                if (result!!.type == 1) {
                    showLoading(tag)
                    //班级签到
                    getSignInfo()
                } else {
                    getSignClassList()
                }
                // The restart button appears only for finished sessions, and canRestart checks the
                // timing again on click.
                if (result!!.isFinished){
                    btnReStart.visibility = View.VISIBLE
                }
            }

        }
        tvTitle.setOnClickListener {
            // The class picker opens only when there is more than one class to choose from.
            if (clss.size > 1) {
                showPiker()
            }
        }
        btnReStart.setOnClickListener {
            //再次签到
            if (canRestart(result!!)) {
                showConfirm()
            }
        }
        initTab()
        llSelect.setOnClickListener { showListPopulWindow() }
    }

    private fun initTab() {
        tab.add(DataDir().apply {
            id = 0
            name = getString(R.string.all)
            isSelect = true
        })

        tab.add(DataDir().apply {
            id = 3
            name = getString(R.string.未签)
        })
        tab.add(DataDir().apply {
            id = 1
            name = getString(R.string.已签)
        })
        tab.add(DataDir().apply {
            id = 2
            name = getString(R.string.异常)
        })
        tab.add(DataDir().apply {
            id = 5
            name = getString(R.string.请假)
        })
        tab.add(DataDir().apply {
            id = 6
            name = getString(R.string.迟到)
        })

        tab.add(DataDir().apply {
            id = 7
            name = getString(R.string.早退)
        })
        tab.add(DataDir().apply {
            id = 4
            name = getString(R.string.旷课)
        })


    }


    //是否可以重新签到
    private fun canRestart(result: SignDetail): Boolean {
        // Device time plus getDiffTime(), in milliseconds, compared with the session deadline.
        // Example: a type 1 session whose deadline passed 4,320,001 ms (just over 72 minutes) ago
        // is refused, while a type 2 session is refused if its deadline is still more than 1800 ms
        // ahead.
        var current = System.currentTimeMillis() + getDiffTime()

        if (!result.isFinished) {
            LogUtil.error("当前签到未结束")
            return false
        }
        if (result.type == 2 && result.deadline - current > 1800) {
            LogUtil.error("当前课程已结束")
            return false
        }
        if (result.type == 1 && current - result.deadline > 4320000) {
            LogUtil.error("当前班级签到已超时")
            return false
        }
        return true
    }

    private fun setRight() {
        tvTitle.text = clss[classIndex].name
        val drawable = resources.getDrawable(R.mipmap.btn_xl)
        // setCompoundDrawables draws nothing unless bounds are set, so they take the icon's
        // intrinsic minimum size.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tvTitle.setCompoundDrawables(null, null, drawable, null)
    }

    //结束刷新
    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    /**
     * 获取签到信息列表
     */
    private fun getSignInfo() {
        val parms: ArrayList<Param> = arrayListOf()
        // A class id containing "-1" drops the class filter, so the request covers every class.
        if (classIds.contains("-1")) {
            classIds = ""
        }
        //签到ID
        parms.add(Param("signId", result!!.signId))
        //班级id
        parms.add(Param("classesId", classIds))
        //签到状态
        parms.add(Param("signStatus", signStatus))
        parms.add(Param("pageSize", pageSize))
        parms.add(Param("pageNum", pageNum))
        // The signId is formatted into the URL, and the filter and paging values go along as
        // parameters.
        OkHttpUtil.getInstance().requestAsyncGet(String.format(Api().GET_SIGN_STUDENT_LIST, result!!.signId), tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val res = GsonUtil.fromJson(resp?.data, ResTSignStuList().javaClass) as ResTSignStuList
                // Page 1 replaces the list and later pages append to it, and setAdapter then
                // rebuilds the adapter over the whole list.
                if (pageNum == 1)
                    students.clear()
                if (res.list.isNotEmpty())
                    students.addAll(res.list)
                setAdapter()
                stopRefreshLoadMore()
                refresh.setEnableLoadMore(res.isHasNextPage)
                dismissLoading()
            }

            override fun OnFailed(err: String?, code: Int) {
                ToastUtils.showFormattedToast(err)
                // Rolls back the page counter so the next load-more asks for the same failed page
                // again.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
                dismissLoading()
            }
        }, getToken(), parms)
    }


    private fun setAdapter() {
        var adapter = TSignStuListAdapter(students, this)
        adapter.setOnItemClickListener(object : TSignStuListAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: ResTSignStuList.ListBean) {
                // Stamps the session type onto the item before it is serialized, so the detail
                // screen knows which kind of sign-in it edits.
                data.localSignType = result!!.type
                var bundle = Bundle()
                bundle.putString("obj", Gson().toJson(data))
                bundle.putBoolean("finished", false)
                //跳转更改签到
                startActivity(TSignDetailInfoActivity().javaClass, bundle)

            }

        })
        rvList.adapter = adapter
    }

    //获取班级列表
    private fun getSignClassList() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(String.format(Api().GET_SIGN_CLASS_LIST, result!!.signId), tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // clss is appended to and never cleared, which holds up only because init calls
                // this once. The first class becomes the default filter, and getSignInfo's
                // callback dismisses the loading indicator.
                clss.addAll(GsonUtil.parseList(resp?.data, TSignClass().javaClass))
                if (clss.isNotEmpty()) {
                    classIds = clss.first().id.toString()
                    getSignInfo()
                    if (clss.size > 1) {
                        setRight()
                    }
                } else {
                    dismissLoading()
                }
            }

            override fun OnFailed(err: String?, code: Int) {
                ToastUtils.showFormattedToast(err)
                dismissLoading()
            }

        }, getToken())
    }

    /**
     * 选择班级
     */
    private fun showPiker() {
        // Built once, so its positions stay aligned with clss for every later pick.
        if (classList.isEmpty()) {
            clss.forEach { classList.add(it.name) }
        }
        PopWindowUtil.getWhiteSimpleListPop2(this, object : PopWindowUtil.InputResultListener {
            override fun onResult(pos: Int, content: String, window: PopupWindow) {
                classIndex = pos
                classIds = clss[classIndex].id.toString()
                tvTitle.text = classList[pos]
                getSignInfo()
            }

        }, classList).showAsDropDown(tvTitle)
    }

    /**
     * 确认重新签到框
     */
    private fun showConfirm() {
        // Only the confirm button (type 1) starts the restart chain, and the dialog closes either
        // way.
        req.signId = result!!.signId
        var msg = MessageDialog.createWithTitle("温馨提醒", "重新签到后，现有签到记录将会被覆盖")
        msg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, buttonType: Int) {
                // 1 为确认按钮
                if (buttonType == 1) {
                    getRefreshTime()
                }
                msg.dismiss()
            }
        })
        msg.show(supportFragmentManager, tag)

    }


    //重新签到
    private fun restartSign() {
        // The response data is passed to the next screen unchanged under the "result" key.
        OkHttpUtil.getInstance().requestPostJson(Api().RESTART_SIGN_IN, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                toActivity(resp?.data)
                dismissLoading()
            }

            override fun OnFailed(err: String?, code: Int) {
                ToastUtils.showFormattedToast(err)
                dismissLoading()
            }

        }, getToken(), Gson().toJson(req))
    }

    //获取时间间隔
    private fun getRefreshTime() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(SignApi.GET_REFRESH_TIME, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.let {
                    it.data?.let {
                        try {
                            // The refresh interval must be an integer string. A non-numeric value
                            // stops the chain here and hides the loading indicator.
                            req.refreshTime = it.toInt()
                            getSignType()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            dismissLoading()
                        }
                    }
                }
            }

            override fun OnFailed(err: String?, code: Int) {
                ToastUtils.showFormattedToast(err)
                dismissLoading()
            }
        },getToken())
    }

    //获取签到类型
    private fun getSignType() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(SignApi.GET_SIGN_TYPE, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {

                if (resp != null) {
                    if (resp.data != null) {
                        // The server returns the allowed sign modes as an int array. An empty
                        // array shows a toast instead of the choice popup.
                        val types = GsonUtil.fromJson(resp.data, IntArray::class.java) as IntArray
                        if (types.isNotEmpty()) {
                            showChoiceType(types)
                        } else {
                            ToastUtils.showResToast(R.string.请先联系管理员设置签到类型)
                        }
                    }
                }
                dismissLoading()
            }

            override fun OnFailed(err: String?, code: Int) {
                ToastUtils.showFormattedToast(err)
                dismissLoading()
            }

        }, getToken(), Param("classId", result!!.classIds.split(",").first().toInt()))
    }

    private fun toActivity(result: String?) {
        var bundle = Bundle()
        bundle.putString("result", result)
        bundle.putInt("type",1)
        bundle.putInt("mode", req.signMode)
        // Modes 1 and 3 open TDoSignInActivity and mode 2 opens the gesture screen. With any other
        // mode nothing opens, but this screen still finishes.
        when(req.signMode){
            1,3->{
                startActivity(TDoSignInActivity().javaClass, bundle)
            }
            2->{
                startActivity(TeacherGestureActivity().javaClass, bundle)
            }
        }
        finish()
    }


    private fun showListPopulWindow() {
        val list: MutableList<String?> = ArrayList()
        for (d in tab) {
            list.add(d.name)
        }
        val listPopupWindow = ListPopupWindow(this)
        listPopupWindow.setAdapter(ArrayAdapter(this, R.layout.simple_textview1, list))
        listPopupWindow.anchorView = llSelect
        listPopupWindow.isModal = true
        listPopupWindow.setOnItemClickListener { parent: AdapterView<*>?, view1: View?, i: Int, l: Long ->
            tvSelect.text = list[i]
            // Popup row i matches tab[i]. Picking the row with id 3 sends "3", and the "all" row
            // (id 0) sends an empty status.
            signStatus = if (tab[i].id > 0) tab[i].id.toString() else ""
            getSignInfo()
        }
        listPopupWindow.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent))
        listPopupWindow.show()
    }

    private fun initHour() {
        hourList.clear()
        // Gives 13 entries, 0 through 12 hours, so a wheel value's index equals its hour count.
        for (i in 0..12) {
            hourList.add("$i 小时")
        }
    }

    private fun initMin() {
        minList.clear()
        for (i in 0..59) {
            minList.add("$i 分钟")
        }
    }

    private fun showChoiceType(types: IntArray) {
        PopWindowUtil.getChoiceSignType(types, this, object : PopWindowUtil.InputResultListener {
            override fun onResult(pos: Int, content: String, pop: PopupWindow) {
                // The chosen position becomes the sign mode. Mode 2 overrides the server's refresh
                // time with a fixed 10.
                req.signMode = pos
                isCamera = content.toBoolean()
                req.needPhoto = if (isCamera) 1 else 0
                if (req.signMode == 2) {
                    req.refreshTime = 10
                }
                showTime2()
            }
        }).showAsDropDown(tvTitle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


    private fun startLocation() {
        // The sign-in is posted only from inside the location callback, so the restart request
        // always carries the fresh coordinates and address.
        LocationHelper.start(this
        ) { latitude, longitude, address ->
            lat = latitude
            lng = longitude
            this.address = address
            req.latitude = latitude
            req.longitude = longitude
            req.location = address
            restartSign()
        }
    }


    private fun showTime2() {
        initHour()
        initMin()
        PopWindowUtil.getWheel2ViewPop(this, object : PopWindowUtil.TimeSelectListener {
            override fun onResult(hourText: String, minText: String, extraText: String, pop: PopupWindow) {
                // Durations come from each text's index in its list. Example: "2 小时" has index 2,
                // giving 7,200,000 ms, and "30 分钟" gives 1,800,000 ms, for a total of 9,000,000.
                // Text not found in a list yields index -1 and a negative value.
                var hour = hourList.indexOf(hourText) * 60 * 60 * 1000L
                var min = minList.indexOf(minText) * oneMin
                req.deadlineMillisecond = hour + min
                startLocation()
            }
        }, hourList, minList).showAsDropDown(tvTitle)
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads the list with the current filters when the teacher returns, for example from
        // TSignDetailInfoActivity after editing a student.
        getSignInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the location helper started in startLocation when the screen goes away.
        LocationHelper.close()
    }
}
