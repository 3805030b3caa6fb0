/*
 * Builds the sign-in, attendance and leave entry screen that students and teachers share, choosing
 * each row's text, visibility and click target from the user's role. onCreate runs init() once.
 * init() sets the title, adjusts the rows, wires four click handlers, and then fills status from
 * the cached college info. For non-students, getUserInfo() can reveal rlItem4 and store a flag in
 * PrefsCache, so later visits skip the request. A student reaches AttendanceActivity only when
 * status holds 1 or 4; a non-instructor teacher first passes a server check in
 * checkAttendancePermission().
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.teacher_user_info.TUserInfo
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.attendance.AttendanceActivity
import com.norroza.online.edu.view.activity.attendance.TAttendanceActivity
import com.norroza.online.edu.view.activity.check_work_attendancce.AttendanceLessonsActivity
import com.norroza.online.edu.view.activity.leave_school.HolidayActivity
import com.norroza.online.edu.view.activity.leave_school.THolidayActivity
import com.norroza.online.edu.view.activity.sign.StuSignMainActivity
import com.norroza.online.edu.view.activity.sign.TSignMainActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog

import org.json.JSONArray

import unnamed.PrefsCache
import unnamed.ToastUtils

/**
 * 请假管理/考勤打卡主界面
 *
 */
class AttendanceSignActivity : UIActivity() {
    private val tag = javaClass.name

    /**
     * Holds studentStatusInformation for every college entry in the cached user info. If
     * checkLogin() fails it stays empty, and a student's rlItem2 tap then always shows the notice
     * dialog.
     */
    private val status = arrayListOf<Int>()
    /**
     * Written only by getUserInfo's success callback and read only inside that callback.
     */
    private var tUserInfo: TUserInfo? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_attendance)
        init()
    }


    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.attendance_enter), this)
        /**学生端与教师端公用，显示不同内容*/
        user_2?.let {
            // A student gets a different t2 label. An instructor gets new row-3 text. Any other
            // non-student has rlItem3 hidden.
            if (isStudent())
                findViewById<TextView>(R.id.t2).text = resources.getString(R.string.apply_attendance)
            else if (it.isInstructor) {
                findViewById<TextView>(R.id.t3).text = resources.getString(R.string.leaveSchoolMange)//请假管理
                findViewById<TextView>(R.id.t3Desc).text = resources.getString(R.string.leaveSchoolMangeDesc)
            } else findViewById<RelativeLayout>(R.id.rlItem3).visibility = View.GONE
            if (!isStudent()) {
                // A stored 1 means an earlier getUserInfo found a matching position, so rlItem4 is
                // shown without a request. Otherwise the request decides whether it appears.
                if (PrefsCache.getInstance().getInt("attendance") != 1) {
                    getUserInfo()
                } else {
                    findViewById<RelativeLayout>(R.id.rlItem4).visibility = View.VISIBLE
                }
            } else {
                findViewById<RelativeLayout>(R.id.rlItem4).visibility = View.GONE
            }
        }
        findViewById<RelativeLayout>(R.id.rlItem1).setOnClickListener { v -> if (isStudent()) startActivitys(StuSignMainActivity::class.java) else startActivitys(TSignMainActivity::class.java) }
        findViewById<RelativeLayout>(R.id.rlItem2).setOnClickListener { v ->
            if (isStudent()){
                // Status codes 1 and 4 allow entry. For example, status [2] or an empty list shows
                // the notice dialog instead.
                if(status.contains(1) || status.contains(4)){
                    startActivitys(AttendanceActivity::class.java)
                }else{
                    showMsgNotice(getString(R.string.无法使用该功能))
                }
            }
            else
            user_2?.let { if(it.isInstructor)
                // An instructor goes straight in, while another teacher waits for the server
                // check. If user_2 is null, a non-student's tap does nothing.
                startActivitys(TAttendanceActivity::class.java)
            else checkAttendancePermission() }
        }
        findViewById<RelativeLayout>(R.id.rlItem3).setOnClickListener { v -> startActivitys(if (isStudent()) HolidayActivity::class.java else THolidayActivity::class.java) }//请假管理
        findViewById<RelativeLayout>(R.id.rlItem4).setOnClickListener { v -> startActivitys(AttendanceLessonsActivity::class.java) }

        //学籍状态判断
        getStudentStatusInformation()
    }

    private fun getUserInfo() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_T_USER_INFO, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                tUserInfo = GsonUtil.fromJson(resp?.data, TUserInfo::class.java) as TUserInfo
                // Any university entry whose positionList text contains 任课 sets the flag and shows
                // rlItem4. If no entry matches, nothing is stored, so the request repeats on the
                // next visit.
                tUserInfo?.teacherUniversityInfoDTOList?.forEach { it ->
                    if (it.positionList != null) {
                        var positionListString = it.positionList.toString()
                        if (positionListString.contains("任课")) {
                            PrefsCache.getInstance().putInt("attendance", 1)
                            findViewById<RelativeLayout>(R.id.rlItem4).visibility = View.VISIBLE
                        }
                    }
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    private fun getStudentStatusInformation(){
        // Without a login, status stays empty, which blocks the student branch of rlItem2.
        if(checkLogin())
            MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO?.forEach { status.add(it.studentStatusInformation) }
    }

    private fun checkAttendancePermission() {
    OkHttpUtil.getInstance().requestAsyncGet(Api().GET_APPROVER_SCHOOL, tag, object : NetCallBack {
        override fun OnSuccess(resp: BaseResp?) {
            dismissLoading()
            // A non-empty JSON array in data grants access. An empty array, such as [], shows the
            // no-permission toast.
            if (JSONArray(resp?.data).length() > 0) startActivitys(TAttendanceActivity::class.java)
            else ToastUtils.showResToast(R.string.您暂无该功能权限)
        }

        override fun OnFailed(e: String?, code: Int) {
            ToastUtils.showFormattedToast(e)
            dismissLoading()
        }
    }, getToken())
}

    private fun showMsgNotice(msg: String) {
        val dialog = MessageDialog.createWithShow(false,getString(R.string.学籍状态异常),msg)
        dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener{
            override fun onClick(view: View?, which: Int) {
                // Any button closes the dialog; no other action is taken.
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, tag)
    }

    override fun onRestart() {
        super.onRestart()
    }

}
