/*
 * Works as a menu with four entries. tv1 and tv3 open different screens depending on isStudent,
 * while tv2 and tv4 each open one fixed screen. Which of tv2 to tv4 are visible is decided only
 * after the staff identities of user_2 are fetched. init then applies the type-11 and type-13
 * rules and the student override to those entries.
 */
package com.norroza.online.edu.view.activity.supervisor_evaluation

import android.os.Bundle

import com.norroza.online.edu.R
import com.norroza.online.edu.api.ThroughCodeApi
import com.norroza.online.edu.api.bean.response.user_info.UserStaff
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.evaluation_teaching.StuLessonListActivity
import com.norroza.online.edu.view.activity.evaluation_teaching.TLessonlistActivity
import com.norroza.online.edu.view.activity.lesson_evaluation.StuEvaluationListActivity

import kotlinx.android.synthetic.main.activity_t_evalution_main.*

import unnamed.ToastUtils
import unnamed.show
import unnamed.txtRes

/**
 * 监督评教主页
 */
class TEvalutionMainActivity : UIActivity() {
    /**
     * Filled once per onCreate by getStaff. Entries are appended and never cleared.
     */
    private val staff = ArrayList<UserStaff>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_t_evalution_main)
        cvTitle.setTitleWithBack(getString(R.string.评教管理), this)

        tv1.setOnClickListener {
            if (isStudent()) startActivitys(StuLessonListActivity()::class.java)
            else startActivitys(TLessonlistActivity::class.java)
        }
        tv2.setOnClickListener {
            startActivitys(SupervisorEvaluationListActivity::class.java)
        }
        tv3.setOnClickListener {
            if (isStudent()) startActivitys(StuEvaluationListActivity::class.java)
            else startActivitys(TeachEvaluationListActivity::class.java)
        }
        tv4.setOnClickListener {
            startActivitys(CreateEvaluationListActivity::class.java)
        }

        getStaff()
    }

    /**
     * Runs only after a successful fetch. Until then, tv2 to tv4 keep the visibility set in the
     * layout.
     */
    private fun init() {
        // 存在type为11的身份且不是学生时显示
        tv2.show(staff.firstOrNull { it.type == 11 } != null && !isStudent())
        // 存在type为11的身份时显示
        tv3.show(staff.firstOrNull { it.type == 11 } != null)
        // 存在type为13的身份且不是学生时显示
        tv4.show(staff.firstOrNull { it.type == 13 } != null && !isStudent())

        // Students always see tv3, with its text switched. For example, a student with no type-11
        // identity has tv2 and tv4 hidden but tv3 shown with the stu_evaluation text.
        if (isStudent()) {
            tv3.show(true)
            tv3.txtRes(R.string.stu_evaluation)
        }
    }

    private fun getStaff() {
        OkHttpUtil.getInstance().requestAsyncGet(
            String.format(
                ThroughCodeApi.GET_STAFF,
                user_2?.id
            ), mTag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    staff.addAll(GsonUtil.parseList(resp?.data, UserStaff::class.java))
                    // Each identity records the total count. With three identities fetched, every
                    // entry gets a count of 3.
                    staff.forEach {
                        it.count = staff.size
                    }
                    init()
                }

                // On failure only a toast appears, and init never runs, so the visibility stays as
                // the layout set it.
                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            }, MyApplication.getInstance()?.token
        )
    }
}
