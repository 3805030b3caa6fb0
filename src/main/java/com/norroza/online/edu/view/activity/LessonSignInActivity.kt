/*
 * Lets a teacher start a sign-in for one of the courses they teach. The courses are fetched and
 * listed. Tapping one starts a chain of asynchronous steps, each launched from the previous step's
 * success callback: fetch the refresh time, fetch the allowed sign types, pick a type, pick a
 * deadline on an hour and minute wheel, get a location fix, then post the start request and open
 * the matching sign-in screen. Every choice is collected in the shared req object, and the tapped
 * position in index, which later steps read back through res[index].
 */
package com.norroza.online.edu.view.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.SignApi
import com.norroza.online.edu.api.bean.request.sign.ApplySign
import com.norroza.online.edu.api.bean.response.SignInCourse
import com.norroza.online.edu.common.adapter.SignInLessonAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.utils.location.LocationHelper
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.sign.TDoSignInActivity
import com.norroza.online.edu.view.activity.sign.TeacherGestureActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils
import unnamed.txtRes

class LessonSignInActivity : UIActivity() {

    /**
     * The class name serves both as the key for the loading dialog and as the tag on each request.
     */
    private val tag = javaClass.name
    /**
     * These bound the location fallback wait; startLocation resets nowWait to 0, so the initial 5
     * is replaced before it is ever read.
     */
    private val maxWait = 15
    private var nowWait = 5
    private var lat = 0.0
    private var lng = 0.0
    private var address: String? = null
    // Waits for a location fix; once the wait runs out, starts signing in with what is known
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                // Message 1 first arrives 5 s after startLocation, then re-posts itself each
                // second. Counting from 0 takes 15 re-posts, so about 20 s after the request the
                // sign starts with whatever lat, lng and address hold. Without a fix those are 0.0
                // and the placeholder text.
                if (nowWait < maxWait) {
                    nowWait++
                    sendEmptyMessageDelayed(1, 1000)
                } else {
                    val course = res[index]
                    startSign(course, lat, lng, address ?: "no address")
                    dismissLoading()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lesson_sign_in)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.lessonSignIn), this)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getTeachLesson()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {}
        })
        getTeachLesson()
    }

    private fun startLocation() {
        showLoading(tag)
        nowWait = 0
        handler.sendEmptyMessageDelayed(1, 5000)
        // On a fix the stored coordinates are updated and the pending wait message is removed, so
        // the fallback timer stops re-posting.
        LocationHelper.start(this) { latitude, longitude, address ->
            this.lat = latitude
            this.lng = longitude
            this.address = address
            handler.removeMessages(1)
            startSign(res[index], latitude, longitude, address)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private var res: ArrayList<SignInCourse> = ArrayList()
    private fun setAdapter(data: ArrayList<SignInCourse>) {
        // An empty list shows the no-data text. A new adapter is built on every call.
        if (data.isNotEmpty()) findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        else {
            findViewById<TextView>(R.id.tvNoData).txtRes(R.string.无课程可签到)
            findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        }
        val adapter = SignInLessonAdapter(data, this)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        adapter.setOnItemClickListener(object : SignInLessonAdapter.OnSignInItemClickListener {
            override fun onItemClicked(pos: Int, data: SignInCourse) {
                // The tapped position is kept so that the location step and the wait handler can
                // look the course up in res later.
                index = pos
                getRefreshTime(data)
            }
        })
    }

    private fun getTeachLesson() {
        showLoading(tag)
        // The response data is parsed as a list of SignInCourse, which replaces res.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_TEACH_COURSE, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {//获取所有教授课程成功
                res = GsonUtil.parseList(resp?.getData(), SignInCourse().javaClass)
                setAdapter(res)
                // Success and failure both close the loading dialog and end the pull-to-refresh
                // animation.
                dismissLoading()
                findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
            }

            override fun OnFailed(s: String?, code: Int) {
                ToastUtils.showFormattedToast(s)
                dismissLoading()
                findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
            }
        }, getToken())
    }

    private var index: Int = -1
    private val dates: ArrayList<String> = ArrayList()
    private fun getRefreshTime(data: SignInCourse) {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(SignApi.GET_REFRESH_TIME, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {//刷新时间获取成功
                resp?.data?.let {
                    try {
                        // The server data is parsed as a Long. If parsing throws, the chain stops
                        // here and only the loading dialog is closed.
                        req.refreshTime = it.toLong()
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
        }, getToken())
    }

    private fun getSignType(data: SignInCourse) {
        showLoading(tag)
        // The course's comma-separated classIds string is sent unchanged as the classId query
        // parameter.
        OkHttpUtil.getInstance().requestAsyncGet(SignApi.GET_SIGN_TYPE, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {//获取签到类型成功
                resp?.data?.let {
                    // The response data is a JSON integer array of allowed sign types. An empty
                    // array ends the chain with a hint toast instead of the picker.
                    val types = GsonUtil.fromJson(it, IntArray::class.java) as IntArray
                    if (types.isNotEmpty()) showChoiceType(types)
                    else ToastUtils.showFormattedToast(getString(R.string.未设置签到类型提示))
                }
                dismissLoading()
            }

            override fun OnFailed(s: String?, code: Int) {
                ToastUtils.showFormattedToast(s)
                dismissLoading()
            }
        }, getToken(), Param("classId", data.classIds))
    }

    /**
     * This request is built up across the chain: refreshTime comes from getRefreshTime, signMode
     * and needPhoto from the type picker, deadlineMillisecond from the wheel, and the remaining
     * fields from startSign.
     */
    private val req = ApplySign()
    private fun startSign(course: SignInCourse, lat: Double, lng: Double, address: String) {
        // The list is cleared first because req outlives each attempt. A course with classIds
        // "3,7" yields two entries, classId 3 and classId 7, both carrying the course's offline
        // id.
        req.classCourseRelationDTOList.clear()
        course.classIds.split(",").forEach {
            val bean = ApplySign.ClassCourseRelationDTOListBean()
            bean.classId = it.toInt()
            bean.offlineCourseId = course.courseOfflineId
            req.classCourseRelationDTOList.add(bean)
        }
        req.latitude = lat
        req.longitude = lng
        req.location = address
        req.room = course.room
        req.dayWeek = course.dayOfWeek
        req.timeDay = course.timeDay
        req.timeStr = course.timesStr
        req.offlineCourseId = course.courseOfflineId
        req.offlineCourseName = course.courseName
        req.endTime = course.endTime
        req.type = 1
        req.startTime = course.startTime
        // Mode 2 replaces the refresh time fetched earlier with a fixed 10.
        if (req.signMode == 2) req.refreshTime = 10
        OkHttpUtil.getInstance().requestPostJson(Api().START_SIGN_IN, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {//开启签到成功
                // The response data string is passed to the next screen under the key "result".
                toActivity(resp?.data)
                dismissLoading()
            }

            override fun OnFailed(s: String?, code: Int) {
                ToastUtils.showFormattedToast(s)
                dismissLoading()
            }
        }, getToken(), Gson().toJson(req))
    }

    private fun showChoiceType(types: IntArray) {
        // index stays -1 until a course has been tapped.
        if (index < 0) showToast(getString(R.string.请选择签到课程))
        else PopWindowUtil.getChoiceSignType(types, this, object : PopWindowUtil.InputResultListener {
            override fun onResult(pos: Int, content: String, window: PopupWindow) {
                // The picker position becomes the sign mode. Its text is read with toBoolean, so
                // only "true" in any letter case turns photos on, giving needPhoto 1; any other
                // text gives 0.
                req.signMode = pos
                isCamera = content.toBoolean()
                req.needPhoto = if (isCamera) 1 else 0//是否强制拍照
                showTime2()
            }
        }).showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle))
    }

    private var isCamera: Boolean = true
    private fun toActivity(result: String?) {
        val bundle = Bundle()
        bundle.putString("result", result)
        bundle.putInt("type", 1)//--签到类型
        bundle.putInt("mode", req.signMode)
        // Modes 1 and 3 open the same screen and mode 2 opens the gesture screen. Any other mode
        // opens nothing, yet the activity still finishes.
        when (req.signMode) {
            1 -> {

                startActivity(TDoSignInActivity().javaClass, bundle)
            }
            2 -> {//动作签到

                startActivity(TeacherGestureActivity().javaClass, bundle)
            }
            3 -> {

                startActivity(TDoSignInActivity().javaClass, bundle)
            }
        }
        finish()
    }

    private var isBind = false
    private val oneMin: Long = 60 * 1000

    private val hourList = ArrayList<String>()
    private fun initHour() {
        hourList.clear()
        // This builds thirteen entries, 0 to 12 hours, each followed by the localized unit. The
        // wheel result is matched back against these exact strings.
        for (i in 0..12) hourList.add(i.toString() + " " + getString(R.string.小时))
    }

    private val minList = ArrayList<String>()
    private fun initMin() {
        minList.clear()
        // This builds sixty entries, 0 to 59 minutes, in the same text form as the hours.
        for (i in 0..59) minList.add(i.toString() + " " + getString(R.string.分钟))
    }

    private fun showTime2() {
        initHour()
        initMin()
        PopWindowUtil.getWheel2ViewPop(this, object : PopWindowUtil.TimeSelectListener {

            override fun onResult(hourText: String, minText: String, extraText: String, window: PopupWindow) {
                // The selected texts are turned back into numbers by their list index. For
                // example, the 2-hour and 30-minute entries give 2·3,600,000 + 30·60,000 =
                // 9,000,000 ms.
                val hour = hourList.indexOf(hourText).toLong() * 60 * 60 * 1000
                val min = minList.indexOf(minText).toLong() * oneMin
                req.deadlineMillisecond = hour + min
                // Location is requested only after the deadline is set, so the sign-in that
                // follows always carries the chosen deadline.
                startLocation()
            }
        }, hourList, minList
        ).showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing pending wait messages keeps the fallback from starting a sign-in after the
        // activity is gone. The location helper is closed as well.
        handler.removeCallbacksAndMessages(null)
        LocationHelper.close()
    }
}
