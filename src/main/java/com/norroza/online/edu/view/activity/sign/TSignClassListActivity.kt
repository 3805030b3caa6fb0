/*
 * Lets a teacher pick one or more classes and start a sign-in session for them. It loads the
 * teacher's classes and shows them in a list, with a school filter when the classes belong to more
 * than one university. A row tap or the batch button fills the shared req with the chosen classes
 * and starts a chain of steps. The chain fetches the refresh time, fetches the allowed sign types,
 * shows a type chooser and then an hour/minute deadline picker, gets the location (with a timeout
 * fallback), posts the start request and opens a sign-in screen. Each step writes fields of req
 * that later steps read, so the steps must run in this order.
 */
package com.norroza.online.edu.view.activity.sign

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.SignApi
import com.norroza.online.edu.api.bean.request.sign.ApplySign
import com.norroza.online.edu.api.bean.response.BaseData
import com.norroza.online.edu.api.bean.response.SignInClass
import com.norroza.online.edu.common.adapter.sign.SignClassAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.utils.location.LocationHelper
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_class_list.*

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils
import unnamed.txtRes

class TSignClassListActivity : UIActivity() {

    /**
     * Used both as the request tag and as the loading-dialog key for every request made here.
     */
    private val TAG = javaClass.name

    //显示10条
    private val pageSize = 10

    //当前第几页
    private var pageNum = 1

    /**
     * Every class as loaded; the adapter receives a filtered copy of this list that holds the same
     * element objects, so isChecked flags set here show up in the adapter.
     */
    private var data: ArrayList<SignInClass> = arrayListOf()
    private var adp: SignClassAdapter? = null

    /**
     * One request object reused across the whole chain; each step sets some of its fields, and
     * only the class list is reset by addClass.
     */
    private val req: ApplySign = ApplySign()

    private val oneMin = 60 * 1000L


    /**
     * The empty entry never reaches the picker, because initHour clears the list first.
     */
    private val hourList = arrayListOf("")
    private val minList = arrayListOf<String>()

    //是否摄像头
    private var isCamera: Boolean = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_list)
        init()
    }

    private fun init() {
        cvTitle.setTextForView("", getString(R.string.选择班级), getString(R.string.选择))
        val rvAt = rvClass
        rvAt.layoutManager = LinearLayoutManager(this)

        // Select-all sets isChecked on every loaded class, including classes hidden by the school
        // filter, then redraws the list.
        ckItem.setOnCheckedChangeListener { _, isChecked ->
            checkAll(isChecked)
            adp?.notifyDataSetChanged()
        }
        // Toggling the checkbox fires the listener above.
        tvCheck.setOnClickListener { ckItem.isChecked = !ckItem.isChecked }
        // req is filled with all checked classes before the empty check, so req's list is left
        // empty when nothing is checked. The refresh-time and sign-type queries use only the first
        // checked class.
        btnSignIn.setOnClickListener {
            adp?.let { adpI ->
                addClass(adpI.getChecked())
                if (adpI.getChecked().isEmpty()) {
                    showToast(getString(R.string.请选择签到班级))
                    return@let
                }
                getRefreshTime(adpI.getChecked().first())
            }

        }
        rlSchool.setOnClickListener { showSchool() }
        cvTitle.setOnClick { v ->
            when (v.id) {
                R.id.titlebar_img_left -> onBackPressed()
                // The current mode is read from the button's own text: "select" turns check mode
                // on and shows the bottom bar, any other text turns it off.
                R.id.titlebar_txt_right -> //开启删除模式
                    if (cvTitle.rightTxtView.text.contains(getString(R.string.选择))) {
                        cvTitle.rightTxtView.text = getString(R.string.cancel)
                        adp?.setCheckMode(true)
                        llDelte.visibility = View.VISIBLE
                    } else {
                        cvTitle.rightTxtView.text = getString(R.string.选择)
                        adp?.setCheckMode(false)
                        llDelte.visibility = View.GONE
                    }
            }
        }
        // Only pull-to-refresh is used; onLoadMore just ends the load and reports no more data.
        refresh.setEnableLoadMore(false)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                refresh?.finishLoadMore(1000, false, true)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                getClass()
            }

        })
        //获取自己的班级
        getClass()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


    //关闭刷新加载
    private fun stopRefreshAndLoad() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    //设置适配器
    private fun setAdapter(filter: List<SignInClass>) {
        // Called on every filter change, so the adapter and its click listener are rebuilt each
        // time.
        adp = SignClassAdapter(filter.toMutableList())
        rvClass.adapter = adp
        adp?.setOnItemClickListener(object : SignClassAdapter.OnItemClickListener {
            // A row tap starts the chain for that single class.
            override fun onItemClicked(pos: Int, data: SignInClass) {
                addClass(arrayListOf(data))
                getRefreshTime(data)
            }
        })
    }

    /**
     * Replaces the request's class list rather than appending; each class becomes one
     * classId/offlineCourseId pair, and an empty input leaves the list empty.
     */
    private fun addClass(ids: ArrayList<SignInClass>) {
        req.classCourseRelationDTOList.clear()
        ids.forEach {
            val dto = ApplySign.ClassCourseRelationDTOListBean()
            dto.classId = it.id
            dto.offlineCourseId = it.offlineCourseId
            req.classCourseRelationDTOList.add(dto)
        }
    }


    //获取签到的刷新时间
    private fun getRefreshTime(data: SignInClass) {
        // The response data is parsed into req.refreshTime, and only then is the sign-type query
        // made.
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(SignApi.GET_REFRESH_TIME,
                TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        resp?.data?.let {
                            try {
                                // A non-numeric value throws here; the catch dismisses loading and
                                // the chain stops.
                                req.refreshTime = it.toLong()
                                //获取签到方式
                                getSignType(data)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                dismissLoading()
                            }
                        }
                    }

                    override fun OnFailed(s: String?, code: Int) {
                        ToastUtils.showFormattedToast(s)
                        dismissLoading()
                    }
                },
                getToken()
        )
    }

    //查询教学班级设置的签到方式
    private fun getSignType(data: SignInClass) {
        // The server returns the allowed sign modes for this class as a JSON int array.
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(SignApi.GET_SIGN_TYPE,
                TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        resp?.data?.let {
                            val types = GsonUtil.fromJson(it, IntArray::class.java) as IntArray
                            // When the array is empty, only a hint toast is shown and no chooser
                            // appears.
                            if (types.isNotEmpty()) {
                                showChoiceType(types)
                            } else {
                                ToastUtils.showResToast(R.string.未设置签到类型提示)
                            }
                        }
                        dismissLoading()
                    }

                    override fun OnFailed(s: String?, code: Int) {
                        ToastUtils.showFormattedToast(s)
                        dismissLoading()
                    }
                },
                getToken(),
                Param("classId", data.id)
        )
    }

    //根据用户选择筛选学校
    private fun filterSchool(dataId: Int) {
        // Rebuilds the list with only the classes whose universityId matches.
        val filter = data.filter {
            it.universityId == dataId
        }
        setAdapter(filter)
    }

    //当有多个学校时
    private fun setSchool() {
        // distinctBy keeps the first class of each university in load order. For example,
        // university ids 3, 3, 7 give two schools, so the row is shown, school 3 is preselected
        // and its two classes are listed.
        val schools = data.distinctBy { it.universityId }
        rlSchool.visibility = if (schools.size > 1) View.VISIBLE else View.GONE
        if (schools.size <= 1) {
            setAdapter(data)
        } else {
            tvSchool.text = schools.first().schoolName
            filterSchool(schools.first().universityId)
        }

    }

    /**
     * The options are built in the same first-occurrence order as setSchool, so pos indexes
     * straight into this list.
     */
    private fun showSchool() {
        val schools = arrayListOf<BaseData>()
        data.distinctBy { it.universityId }.forEach {
            val d = BaseData()
            d.name = it.schoolName
            d.dataId = it.universityId
            schools.add(d)
        }
        PopListUtils.showSinglePop(this, getString(R.string.筛选学校), schools,
                object : PopListUtils.SingleChoiceListener {
                    override fun onResult(pos: Int, window: PopupWindow) {
                        tvSchool.text = schools[pos].name
                        filterSchool(schools[pos].dataId)
                        window.dismiss()
                    }
                }).showAsDropDown(rlSchool)
    }


    //获取自己的班级
    private fun getClass() {
        showLoading(TAG)
        // Asks for page pageNum with 10 items per page.
        val param = mutableListOf(Param("pageSize", pageSize), Param("pageNum", pageNum))
        val user = user_2
        param.add(Param("teacherId", user?.id))
        OkHttpUtil.getInstance()
                .requestAsyncGet(Api().GET_TEACH_CLASS_V2,
                        TAG,
                        object : NetCallBack {
                            override fun OnSuccess(resp: BaseResp?) {
                                val clsData =
                                        GsonUtil.parseList(resp?.data, SignInClass().javaClass)
                                // Page 1 replaces the list; any other page appends to it.
                                if (pageNum == 1) data.clear()
                                data.addAll(clsData)
                                // setSchool rebuilds the adapter from the new data and resets the
                                // school filter to the first school.
                                setSchool()
                                stopRefreshAndLoad()
                                dismissLoading()
                            }

                            override fun OnFailed(s: String?, code: Int) {
                                ToastUtils.showFormattedToast(s)
                                stopRefreshAndLoad()
                                dismissLoading()
                            }
                        },
                        getToken(),
                        param
                )
    }

    //开始签到
    private fun postSign(lat: Double, lng: Double, address: String) {
        // dayWeek and type are fixed values. For signMode 2, the refresh time fetched from the
        // server is replaced with 10.
        req.dayWeek = 1
        req.latitude = lat
        req.longitude = lng
        req.location = address
        if (req.signMode == 2) {
            req.refreshTime = 10L
        }
        req.type = 2

        // Throws if no user is loaded.
        req.teacherId = user_2!!.id

        OkHttpUtil.getInstance().requestPostJson(Api().START_SIGN_IN,
                TAG,
                object : NetCallBack {
                    // Leaves check mode and then navigates; toActivity also finishes this screen.
                    override fun OnSuccess(resp: BaseResp?) {
                        cvTitle.rightTxtView.txtRes(R.string.选择)
                        adp?.setCheckMode(false)
                        llDelte.visibility = View.GONE
                        //跳转到签到activity，带上结果
                        toActivity(resp?.data)
                        dismissLoading()
                    }

                    override fun OnFailed(s: String?, code: Int) {
                        ToastUtils.showFormattedToast(s)
                        dismissLoading()
                    }
                },
                getToken(),
                Gson().toJson(req))
    }

    //跳转到签到界面，需要签到mode和result
    private fun toActivity(result: String?) {
        // The raw response string is forwarded as "result". Modes 1 and 3 open TDoSignInActivity
        // and mode 2 opens the gesture screen; any other mode starts nothing but still finishes
        // this screen.
        val b = Bundle()
        b.putString("result", result)
        b.putInt("type", 1)
        b.putInt("mode", req.signMode)
        when (req.signMode) {
            1 -> {
                startActivity(TDoSignInActivity().javaClass, b)
            }
            2 -> {
                startActivity(TeacherGestureActivity().javaClass, b)
            }
            3 -> {
                startActivity(
                        TDoSignInActivity().javaClass,
                        b
                )
            }
            else -> {
            }
        }
        finish()
    }

    /**
     * Builds 25 entries for 0 to 24 hours, so an entry's index equals its hour count; showTime2
     * relies on this.
     */
    private fun initHour() {
        hourList.clear()
        for (i in 0..24) {
            hourList.add("$i ${getString(R.string.小时)}")
        }
    }

    /**
     * Builds 60 entries, so an entry's index equals its minute count.
     */
    private fun initMin() {
        minList.clear()
        for (i in 0..59) {
            minList.add("$i ${getString(R.string.分钟)}")
        }
    }

    //弹出选择签到类型的对话框
    private fun showChoiceType(array: IntArray) {
        // Stops the chain when no class was put into the request.
        if (req.classCourseRelationDTOList.isEmpty()) {
            val s = getString(R.string.请选择签到班级)
            showToast(s)
            return
        }

        // The chosen pos becomes signMode. content is parsed by toBoolean, so only "true" (in any
        // case) turns the camera on, and needPhoto is 1 or 0 to match.
        setMPopupWindow(PopWindowUtil.getChoiceSignType(array, this, object : PopWindowUtil.InputResultListener {
            override fun onResult(pos: Int, content: String, window: PopupWindow) {
                req.signMode = pos
                isCamera = content.toBoolean()
                req.needPhoto = if (isCamera) 1 else 0
                showTime2()
            }
        }))
        mPopupWindow?.showAsDropDown(cvTitle)
    }

    /**
     * Location timeout: startLocation schedules the first tick at 5 s with nowWait at 5. Ticks at
     * 5 to 14 s each raise nowWait by one and reschedule, and the tick at about 15 s sees 15 and
     * posts using the last stored coordinates and address.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                if (nowWait < maxWait) {
                    nowWait++
                    this.sendEmptyMessageDelayed(1, 1000)
                } else {
                    //定位失败
                    postSign(lat, lng, address ?: "no address")
                    dismissLoading()
                }
            }
        }
    }
    private val maxWait = 15
    private var nowWait = 5

    private var lat = .0
    private var lng = .0
    private var address: String? = null
    /**
     * Both this callback and the timeout end in postSign; a location result removes the pending
     * tick. The result is also stored in the fields, so a later fallback would reuse it.
     */
    private fun startLocation() {
        showLoading(mTag)
        nowWait = 5
        handler.sendEmptyMessageDelayed(1, 5000)
        LocationHelper.start(this) { lat, lng, address ->
            this.lat = lat
            this.lng = lng
            this.address = address
            handler.removeMessages(1)
            postSign(lat, lng, address)
        }
    }


    //时间选择器
    private fun showTime2() {
        initHour()
        initMin()
        val pop = PopWindowUtil.getWheel2ViewPop(this,
                object : PopWindowUtil.TimeSelectListener {
                    override fun onResult(hourText: String, minText: String, extraText: String, window: PopupWindow) {
                        // The list index gives the count. For example, "2 小时" and "30 分钟" give
                        // 2·3,600,000 + 30·60,000 = 9,000,000 ms.
                        val h = hourList.indexOf(hourText) * 60 * 60 * 1000L
                        val m = minList.indexOf(minText) * oneMin
                        req.deadlineMillisecond = h + m
                        //开始签到
                        //并发送定位
                        startLocation()
                    }
                },
                hourList, minList)
        pop.showAsDropDown(cvTitle)
    }

    /**
     * Changes every loaded class, not only the ones shown under the current school filter.
     */
    private fun checkAll(checkAll: Boolean) {
        data.forEach {
            it.isChecked = checkAll
        }
    }

    /**
     * Dropping pending ticks and closing the location helper keeps postSign from being called
     * after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        LocationHelper.close()
    }
}
