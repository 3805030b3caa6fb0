/*
 * Hosts a HomeMenuFragment and can show a guide popup over part of its menu. On each onStart, the
 * activity reads a stored needGuide count and posts message 3 to a main-thread handler after 1000
 * ms. If the count is below 2 and the application holds userAllInfo, showGuide stores the
 * incremented count and shows a popup around a rectangle derived from the fragment container. The
 * handler also maps messages 0 to 2 to activity launches. Separately, getSchool and getInstructor
 * run one after the other, setting the role flags from whether each returned list is non-empty
 * before calling setVisible.
 */
package com.norroza.online.edu.view.activity

import android.content.Context
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.DataDir
import com.norroza.online.edu.api.bean.response.images_manage.InstructorCls
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.attendance.AttendanceActivity
import com.norroza.online.edu.view.activity.attendance.TAttendanceActivity
import com.norroza.online.edu.view.activity.home_work.MyHomeWorkActivity
import com.norroza.online.edu.view.fragment.home.HomeMenuFragment
import com.norroza.online.edu.widget.CustomTitleBar
import unnamed.PrefsCache
import unnamed.StatusBarUtil
import unnamed.ToastUtils

class MoreModelActivity : UIActivity() {
    private var isInstructor = false
    private var isPatroler = false
    /**
     * Mirrors the persisted count. For example, a stored 0 shows the guide and stores 1, then 1
     * shows it and stores 2, and from 2 on it is skipped.
     */
    private var needGuide = 0

    private val TAG = this::class.java.name
    /**
     * Created with the activity so that getRectF can ask the same instance for its item height.
     */
    private val fragment = HomeMenuFragment()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_modul)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.more2), this)
        initFragment()
    }

    private fun initFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        var bundle = Bundle()
        // The fragment receives a "size" argument of 50.
        bundle.putInt("size", 50)
        fragment.arguments = bundle
        transaction.replace(R.id.llFragment, fragment)
        transaction.commit()
    }

    //如果有记录则是巡逻员
    private fun getSchool() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_PATROL_SCHOOL, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // A non-empty list marks the user as a patroler, and only then is the instructor
                // request started; the !! means a null response throws.
                isPatroler = GsonUtil.parseList(resp!!.data, DataDir().javaClass).isNotEmpty()
                getInstructor()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }

        }, getToken())
    }

    private fun getInstructor() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_TEACHER_ROLE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                isInstructor = GsonUtil.parseList(resp!!.data, InstructorCls().javaClass).isNotEmpty()
                setVisible()
            }

            // A failed instructor lookup still calls setVisible, with isInstructor left at its
            // previous value.
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                setVisible()
            }

        }, getToken())
    }

    /**
     * Bound to the main looper, so launches and the popup run on the UI thread.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> startActivitys(MyHomeWorkActivity().javaClass)
                1 -> startActivitys(AttendanceActivity().javaClass)
                2 -> startActivitys(TAttendanceActivity().javaClass)
                // Message 3 shows the guide only while fewer than two guides are recorded and the
                // application already holds userAllInfo.
                3 ->
                    if (needGuide < 2) {
                        val app = MyApplication.getInstance()
                        if (app?.userAllInfo != null) {
                            showGuide()
                        }
                    }
            }
        }
    }

    private fun setVisible() {
    }


    private fun showGuide() {
        // The prefix increment stores the new count before the popup is built.
        PrefsCache.getInstance().putInt("needGuide", ++needGuide)
        val context: Context = this
        val pop: PopupWindow = PopWindowUtil.getGuidePop(context, getRectF(findViewById<LinearLayout>(R.id.llFragment)), GuidePopListener(), 6)
        // Any exception from showing the popup is printed and swallowed, so the activity keeps
        // running.
        try {
            pop.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * For example, a container at screen position (0, 300) with width 1080 and item height 100
     * gives left 20, right 1060, top 500 and bottom 700. That is 20 px inset on each side and
     * covers two item rows starting two rows down.
     */
    private fun getRectF(view: View): RectF {
        StatusBarUtil().getStatusBarHeight(this)
        val rectF = RectF()
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        rectF.left = (location[0] + 20).toFloat()
        rectF.top = location[1].toFloat()
        rectF.right = (location[0] + view.width - 20).toFloat()
        rectF.top += fragment.getItemHeight() * 2
        rectF.bottom = rectF.top + fragment.getItemHeight() * 2
        return rectF
    }

    override fun onStart() {
        super.onStart()
        needGuide = PrefsCache.getInstance().getInt("needGuide")
        // Posted on every start, so the guide check repeats each time the activity becomes
        // visible, until the count reaches 2.
        handler.sendEmptyMessageDelayed(3, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending guide message so showGuide cannot run after the activity is destroyed.
        handler.removeMessages(3)
    }
}
