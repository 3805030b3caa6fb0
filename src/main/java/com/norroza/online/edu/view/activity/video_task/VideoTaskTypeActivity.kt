/*
 * Drives the sign-up flow for the two video task types, 0 and 1, by chaining two
 * token-authenticated GET requests and then branching to a dialog or to another screen.
 * getSignUpStatus loads the user's sign-up state for a type. When that state is positive,
 * getSignUpSchool loads the schools and hands them to checkedSchool, which picks among the
 * registration, commitment-letter and task-status screens. Parsed statuses are cached in
 * signUpStatus and typeStatus so that later branches and onActivityResult can read and update
 * them.
 */
package com.norroza.online.edu.view.activity.video_task

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.gyf.immersionbar.ImmersionBar
import com.norroza.online.edu.R
import com.norroza.online.edu.api.VideoTaskApi
import com.norroza.online.edu.api.bean.response.video_task.SignUpSchool
import com.norroza.online.edu.api.bean.response.video_task.SignUpStatus
import com.norroza.online.edu.api.bean.response.video_task.VtUniversitySignUpSate
import com.norroza.online.edu.base.BaseResList
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MessageDialog

import unnamed.ToastUtils

class VideoTaskTypeActivity : UIActivity() {
    /**
     * Serves both as the loading-indicator tag and as the request tag passed to OkHttpUtil.
     */
    private val TAG = javaClass.name
    /**
     * Evaluates to 255 + 2 = 257; it is the request code used when showComment opens
     * TaskAgreementActivity, and onActivityResult matches it.
     */
    private val REQ = 0xff + 2
    /**
     * Holds whichever status response was parsed most recently, for either type; onActivityResult
     * edits this object.
     */
    private var signUpStatus: SignUpStatus? = null
    /**
     * Keeps the latest parsed status per task type, so checkedSchool reads the status that belongs
     * to its own type.
     */
    private val typeStatus = mutableMapOf<Int, SignUpStatus>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_task_type)
        ImmersionBar.with(this)
                .statusBarColor(R.color.green_txt)
                .statusBarDarkFont(false)
                .init()
        init()
    }

    private fun init() {
        (findViewById(R.id.titlebar_img_left) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        // When the activity was launched with any extras, both types are queried at once; each
        // response can independently open a dialog or another screen.
        intent?.apply {
            extras?.also {
                getSignUpStatus(0)
                getSignUpStatus(1)
            }
        }
        findViewById<TextView>(R.id.tvItem1).setOnClickListener {
            getSignUpStatus(0)
        }
        findViewById<TextView>(R.id.tvItem2).setOnClickListener {
            getSignUpStatus(1)
        }
    }

    /**
     * A positive dataId selects the wording for reviewing an existing sign-up; 0 selects the
     * wording for a new sign-up. Button id 1 opens TaskRegisterActivity with the same dataId and
     * type.
     */
    private fun showNotice(itemType: Int, dataId: Int) {
        val messageDialog = MessageDialog.createWithButtons(
                "提示", if (dataId > 0) "报名审核中，先查看报名结果吧" else "好像还没有您的报名信息哦，先去填写报名资料吧",
                "取消", if (dataId > 0) "#去查看#" else "#去报名#", true)
        messageDialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(v: View, resId: Int) {
                if (resId == 1) {
                    val bundle = Bundle()
                    bundle.putInt("dataId", dataId)
                    bundle.putInt("type", itemType)
                    startActivity(TaskRegisterActivity::class.java, bundle)

                }
            }
        })
        messageDialog.show(supportFragmentManager, this@VideoTaskTypeActivity::class.java.name)
    }

    /**
     * Requests the sign-up status for one taskType. A false signUpState goes straight to a notice
     * with dataId 0, and a true one continues to the school list. Loading is dismissed on both
     * success and failure.
     */
    private fun getSignUpStatus(type: Int) {
        showLoading(TAG)
        OkHttpUtil.getInstance()
                .requestAsyncGet(VideoTaskApi.GET_SIGN_UP_STATUS, TAG, object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        resp?.apply {
                            data?.also {
                                // Each response replaces the shared field, then is stored under
                                // its own type.
                                signUpStatus = GsonUtil.fromJson(data, SignUpStatus::class.java) as SignUpStatus
                                typeStatus[type] = signUpStatus!!
                                if (signUpStatus!!.signUpState)
                                    getSignUpSchool(type)
                                else
                                    showNotice(type, 0)
                            }
                        }
                        dismissLoading()
                    }

                    override fun OnFailed(what: String?, code: Int) {
                        dismissLoading()
                        ToastUtils.showFormattedToast(what)
                    }
                },
                        getToken(),
                        Param("taskType", type)
                )
    }

    /**
     * Schools with isAdopt == 2 count as adopted. For example, isAdopt values [1, 3] have no
     * adopted entry, so a notice opens with the first school's id. Values [1, 2] have one, so
     * commitment-letter states decide the next screen. An empty list opens registration with
     * dataId 0.
     */
    private fun checkedSchool(sch: BaseResList<SignUpSchool>, type: Int) {
        val adoptSchools = sch.list.filter { it.isAdopt == 2 }
        if (adoptSchools.isEmpty()) {
            val school = mutableListOf<SignUpSchool>()
            school.addAll(sch.list.filter { it.isAdopt != 2 })
            if (school.isEmpty()) {
                val bundle = Bundle()
                bundle.putInt("dataId", 0)
                bundle.putInt("type", type)
                startActivity(TaskRegisterActivity::class.java, bundle)
            } else {
                showNotice(type, school.first().id)
            }
        } else {
            val agree = mutableListOf<VtUniversitySignUpSate>()
            // Falls back to the shared field only when no status was cached for this type.
            val status = typeStatus[type] ?: signUpStatus!!
            // At least one university with a signed commitment letter is enough to skip the
            // commitment prompt.
            agree.addAll(status.vtUniversitySignUpSates.filter { it.signCommitmentLetterState })
            if (agree.isEmpty()) {
                val school = arrayListOf<VtUniversitySignUpSate>()
                // Only universities with signUpState 2 that still lack the letter are offered for
                // signing.
                school.addAll(status.vtUniversitySignUpSates.filter { it.signUpState == 2 && it.signCommitmentLetterState == false })
                showComment(type, school)
            } else {
                val school = mutableListOf<VtUniversitySignUpSate>()
                school.addAll(status.vtUniversitySignUpSates.filter { it.signUpState == 2 })
                val bundle = Bundle()
                bundle.putInt("type", type)
                // distinctBy keeps the first entry for each universityId, so a university listed
                // twice is sent once.
                bundle.putString("school", GsonUtil.toJsonList(school.distinctBy { it.universityId }))
                startActivity(TaskStatusActivity::class.java, bundle)
            }

        }

    }

    /**
     * Opens TaskAgreementActivity for a result on button 1, with bundle key type fixed at 0, the
     * task type under taskType, and the given universities serialized as JSON.
     */
    private fun showComment(type: Int, first: ArrayList<VtUniversitySignUpSate>) {
        val messageDialog = MessageDialog.createWithButtons(
                "#提示#", "你还未签订承诺书，请先签订承诺书！",
                "取消", "#去签订#", true)
        messageDialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(v: View, resId: Int) {
                if (resId == 1) {
                    val bundle = Bundle()
                    bundle.putInt("type", 0)
                    bundle.putInt("taskType", type)
                    bundle.putString("university", GsonUtil.toJsonArrayList(first))
                    startActivityForResult(TaskAgreementActivity::class.java, bundle, REQ)

                }
            }
        })
        messageDialog.show(supportFragmentManager, this@VideoTaskTypeActivity::class.java.name)
    }

    /**
     * Requests only page 1 with a page size of 10, filtered by type and the current user's id; the
     * parsed list goes to checkedSchool.
     */
    private fun getSignUpSchool(type: Int) {
        showLoading(TAG)
        OkHttpUtil.getInstance()
                .requestAsyncGet(VideoTaskApi.GET_SIGN_UP_UNIVERSITY, TAG, object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        resp?.also {
                            resp.data?.also {
                                // Parsing and navigation run before dismissLoading, so the
                                // indicator closes after checkedSchool has acted.
                                val sch = GsonUtil.parseResList(it, SignUpSchool::class.java)
                                checkedSchool(sch, type)
                            }
                        }
                        dismissLoading()
                    }

                    override fun OnFailed(what: String?, code: Int) {
                        dismissLoading()
                        ToastUtils.showFormattedToast(what)
                    }
                },
                        getToken(),
                        Param("pageNum", 1),
                        Param("pageSize", 10),
                        Param("type", type),
                        Param("userId", user_2?.id)
                )
    }

    /**
     * Both branches mark the universities whose ids come back under universityId, then open
     * TaskStatusActivity with the full university list of signUpStatus. Unlike checkedSchool, they
     * do not filter by signUpState.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Request code 258 updates signAgreementState; the REQ (257) branch below updates
            // signCommitmentLetterState.
            if (requestCode == 258 && data != null) {
                data.extras?.apply {
                    val ids = getIntegerArrayList("universityId")
                    val type = getInt("taskType")
                    //将签订协议过的学校的签订状态改为true
                    signUpStatus?.vtUniversitySignUpSates?.forEach {
                        if (ids!!.contains(it.universityId))
                            it.signAgreementState = true
                    }
                    val bundle = Bundle()
                    bundle.putInt("type", type)
                    bundle.putString("school", GsonUtil.toJsonArrayList(signUpStatus?.vtUniversitySignUpSates))
                    startActivity(TaskStatusActivity::class.java, bundle)
                }
            }
            // Handles the result of the agreement screen opened from showComment with REQ.
            if (requestCode == REQ && data != null) {
                data.extras?.apply {
                    val ids = getIntegerArrayList("universityId")//已签订承诺书的学校id
                    val type = getInt("taskType")
                    //将签订承诺书过的学校的签订状态改为true
                    signUpStatus?.vtUniversitySignUpSates?.forEach {
                        if (ids!!.contains(it.universityId))
                            it.signCommitmentLetterState = true
                    }
                    //跳转到 TaskStatusActivity，传递所有学校的状态
                    val bundle = Bundle()
                    bundle.putInt("type", type)
                    // The taskType returned by the child screen is forwarded as type, even though
                    // signUpStatus may have been parsed for the other type.
                    bundle.putString("school", GsonUtil.toJsonArrayList(signUpStatus?.vtUniversitySignUpSates))
                    startActivity(TaskStatusActivity::class.java, bundle)
                }
            }
        }
    }

}
