/*
 * Shows a poster for the task type passed in the intent extras and lets the user register for that
 * task. On creation it runs a chain of asynchronous GET requests: first the poster picture, then
 * the sign-up status, then the sign-up schools only when the user is already signed up. One
 * loading indicator covers the whole chain. The button label follows the status. A tap either
 * shows a role popup or opens TaskRegisterActivity with a school picked from the cached list.
 */
package com.norroza.online.edu.view.activity.video_task

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.norroza.online.edu.R
import com.norroza.online.edu.api.VideoTaskApi
import com.norroza.online.edu.api.bean.response.video_task.SignUpSchool
import com.norroza.online.edu.api.bean.response.video_task.SignUpStatus
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import kotlinx.android.synthetic.main.activity_task_poster.*
import org.json.JSONObject
import unnamed.ImageLoader2
import unnamed.ToastUtils

class TaskPosterActivity : UIActivity() {

    private val mTAG = javaClass.name
    private var signUpStatus: SignUpStatus? = null
    private var taskType = 0
    /**
     * Filled only by getSignUpSchool, so it stays empty until a signed-up status arrives. While
     * empty, checkedSchool sends dataId 0.
     */
    private val schools = arrayListOf<SignUpSchool>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_poster)
        cvTitle.setTitleWithBack(getString(R.string.任务报名), this)
        btnReg.setOnClickListener {
            if (isNormal()) {
                showRole3Pop()
            } else {
                checkedSchool(schools, taskType)
            }
        }
        intent?.let {
            it.extras?.let { bundle ->
                taskType = bundle.getInt("type")
                getDetails(bundle.getInt("type"))
            }
        }
    }


    private fun showRole3Pop() {
        PopWindowUtil.getRole3Pop(this, RoleSelectCallback()).showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    class RoleSelectCallback : PopWindowUtil.PositionListener {
        override fun onResult(pos: Int) {
        }
    }

    private fun getDetails(type: Int) {
        // Shown once for the whole chain. Whichever request in the chain finishes last, or the
        // first one that fails, dismisses it.
        showLoading(mTAG)
        OkHttpUtil.getInstance().requestAsyncGet(VideoTaskApi.GET_POSTER_PIC, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let {
                    // A response whose data is the literal text "null" means there is no poster.
                    // Parsing is skipped, but the status request still runs.
                    if (it != "null") {
                        JSONObject(it).let {
                            ivPoster.enable()
                            ivPoster.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                            it.optString("picUrl", "").run { ImageLoader2.loadImageCropped(this@TaskPosterActivity, ivPoster, this) }
                        }
                    }
                }
                // The status request starts only after the poster request succeeds. If the poster
                // request fails, the status is never fetched and the button keeps its layout
                // label.
                getSignUpStatus(type)
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }

        }, getToken(), Param("taskType", type))
    }

    private fun getSignUpStatus(type: Int) {
        OkHttpUtil.getInstance().requestAsyncGet(VideoTaskApi.GET_SIGN_UP_STATUS, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let {
                    signUpStatus = GsonUtil.fromJson(it, SignUpStatus::class.java) as SignUpStatus
                    if (signUpStatus!!.signUpState) {
                        btnReg.text = getString(R.string.查看报名结果)
                        // Schools are fetched only for a user who has signed up, which is why the
                        // list can be empty when the button is tapped.
                        getSignUpSchool(type)
                    } else {
                        btnReg.text = getString(R.string.立即报名)
                    }
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }

        }, getToken(), Param("taskType", type))
    }

    private fun getSignUpSchool(type: Int) {
        OkHttpUtil.getInstance().requestAsyncGet(VideoTaskApi.GET_SIGN_UP_UNIVERSITY, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let {
                    GsonUtil.parseResList(it, SignUpSchool::class.java).let {
                        // Appends rather than replaces. It runs once per screen, and only page 1
                        // with a page size of 10 is requested, so at most the first 10 schools are
                        // considered.
                        schools.addAll(it.list)
                    }
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }

        }, getToken(), Param("pageNum", 1), Param("pageSize", 10), Param("type", type), Param("userId", user_2?.id))
    }

    // Opens registration with a school whose isAdopt is 2 if any, else the first other one, else dataId 0
    private fun checkedSchool(sch: ArrayList<SignUpSchool>, type: Int) {
        // For example, schools (id 5, isAdopt 1) and (id 8, isAdopt 2) give dataId 8. With only
        // (id 5, isAdopt 1), the result is 5.
        val yes = sch.filter { it.isAdopt == 2 }
        if (yes.isEmpty()) {
            val normal = sch.filter { it.isAdopt != 2 }
            if (normal.isEmpty()) {
                Bundle().let {
                    it.putInt("dataId", 0)
                    it.putInt("type", type)
                    startActivity(TaskRegisterActivity::class.java, it)
                }
            } else {
                Bundle().let {
                    it.putInt("dataId", normal.first().id)
                    it.putInt("type", type)
                    startActivity(TaskRegisterActivity::class.java, it)
                }

            }
        } else {
            Bundle().let {
                it.putInt("dataId", yes.first().id)
                it.putInt("type", type)
                startActivity(TaskRegisterActivity::class.java, it)
            }
        }
    }
}
