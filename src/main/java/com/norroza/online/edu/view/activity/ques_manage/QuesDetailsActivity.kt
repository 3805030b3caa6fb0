/*
 * Shows one question's feedback history and lets the student resubmit it or say whether it was
 * solved. The issue id arrives in the intent extras, and getHistory fetches the detail from the
 * server. initView then rebuilds the whole content list from the parsed detail. The isSolve value
 * and the first entry's solveProgress decide what the bottom button does. A solved/unsolved answer
 * is sent by freeBack, which sets needRefresh so that going back reports an OK result, and then
 * reloads the detail after one second.
 */
package com.norroza.online.edu.view.activity.ques_manage

import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ques_manage.StuQuesDetail
import com.norroza.online.edu.api.bean.response.ques_manage.StuQuesSimple
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.QuesFreeBackDetails
import com.norroza.online.edu.widget.QuesUserInfo

import kotlinx.android.synthetic.main.activity_ques_details.*

import unnamed.AppConfig
import unnamed.ToastUtils
import unnamed.txtRes

class QuesDetailsActivity : UIActivity() {

    /**
     * Stays -1 when the intent has no extras, and in that case no request is made; otherwise the
     * extras default is 0.
     */
    private var hisId: Int = -1
    private val tag = javaClass.name
    private var detail: StuQuesDetail? = null
    /**
     * Set only after a successful feedback PUT; it turns back presses into an OK result for the
     * calling screen.
     */
    var needRefresh = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ques_details)
        init()
    }

    override fun onBackPressed() {
        if (needRefresh) {
            // Reports an OK result with an empty bundle instead of the default back handling.
            setResultOk(Bundle())
        } else {
            super.onBackPressed()
        }
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.freeBackDetail), this)
        intent.extras?.apply {
            hisId = getInt("hisId", 0)
            getHistory()
        }
    }

    private fun initView() {
        // Scrolls to the top and clears the old rows first, because initView runs again after
        // every reload and would otherwise stack duplicate views.
        scvContent.scrollTo(0, 0)
        llContent.removeAllViews()
        detail?.apply {
            // Entries are numbered from the list size downward in sorted order; with three entries
            // the highest id gets 3, then 2, then 1.
            var indexInfo = issueContentInfoDTOList.size
            issueContentInfoDTOList.sortedWith(IdDescComparator()).forEach {
                val details = QuesFreeBackDetails(this@QuesDetailsActivity)
                if (issueContentInfoDTOList.size > 1) {
                    details.setIndexInfo(0)
                }
                details.initContent(this, it, indexInfo)
                details.setOnImgClick(object : QuesFreeBackDetails.ImgClickListener {
                    override fun onImgClick(arr: ArrayList<String>, pos: Int) {
                        showImgDialog(arr, pos)
                    }
                })
                llContent.addView(details)
                indexInfo--
            }
            val tv = TextView(this@QuesDetailsActivity)
            tv.text = "---------------------------${"提交班级信息"}----------------------------"
            tv.setPadding(20, 20, 20, 20)
            tv.textSize = 10f
            tv.gravity = Gravity.CENTER
            tv.setTextColor(resources.getColor(R.color.base_text_color3))
            llContent.addView(tv)
            val infoView = QuesUserInfo(this@QuesDetailsActivity)
            infoView.initContent(this, AppConfig.typeTwo)
            llContent.addView(infoView)

            // 1 hides the button, 2 offers resubmission, and any other value offers
            // solved/unsolved feedback, but only when the first entry in server order (not the
            // sorted order) has solveProgress 4.
            when (isSolve) {
                1 -> {
                    commit.visibility = View.GONE
                }
                2 -> {
                    commit.txtRes(R.string.再次提交)
                    commit.visibility = View.VISIBLE
                    commit.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            var bundle = Bundle()
                            // Round-trips the detail through JSON so that its matching fields fill
                            // a StuQuesSimple, which is passed on as a JSON string under "obj".
                            var json = GsonUtil.toJson(detail)
                            var obj = GsonUtil.fromJson(json, StuQuesSimple::class.java) as StuQuesSimple
                            bundle.putString("obj", GsonUtil.toJson(obj))
                            startActivity(CommitQuesActivity().javaClass, bundle)
                        }
                    })
                }
                else -> {
                    if (issueContentInfoDTOList.isNotEmpty()) {
                        if (issueContentInfoDTOList.first().solveProgress == 4) {
                            commit.txtRes(R.string.立即反馈)
                            commit.visibility = View.VISIBLE
                            commit.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    showConfirm()
                                }
                            })
                        }
                    }
                }
            }
        }
    }

    fun getHistory() {
        showLoading(tag)
        OkHttpUtil.getInstance()
                .requestAsyncGet(Api().GET_QUES_DETAILS_NEW,
                        tag,
                        object : NetCallBack {
                            override fun OnSuccess(
                                    resp: BaseResp?) {
                                // The server data is parsed and the views are rebuilt before the
                                // loading indicator is dismissed.
                                detail = GsonUtil.fromJson(resp?.data, StuQuesDetail::class.java) as StuQuesDetail
                                initView()
                                dismissLoading()
                            }

                            override fun OnFailed(throwable: String?, errCode: Int) {
                                ToastUtils.showFormattedToast(throwable)
                                dismissLoading()
                            }
                        },
                        getToken(), Param("issueId", hisId))
    }

    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        ImgShowDialog.createWithListAndPosition(pic, pos).show(supportFragmentManager, tag)
    }

    private fun showConfirm() {
        val dlg = MessageDialog.createWithButtons("温馨提示", "当前问题是否解决?", "未解决", "已解决", true)
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, which: Int) {
                // A which value of 1 sends status 1; any other value sends status 2.
                var status = 1
                if (which != 1) {
                    status = 2
                }
                freeBack(status)
                dlg.dismiss()
            }

        })
        dlg.show(supportFragmentManager, tag)
    }

    private fun freeBack(status: Int) {
        showLoading(tag)
        OkHttpUtil.getInstance()
                .requestPut(Api().STU_FREE_BACK_QUES + hisId, tag,
                        object : NetCallBack {
                            override fun OnSuccess(resp: BaseResp?) {
                                ToastUtils.showFormattedToast("问题反馈提交成功")
                                needRefresh = true
                                dismissLoading()
                                // Waits 1000 ms before fetching the detail again, so the screen
                                // shows the updated state and buttons.
                                Handler().postDelayed(object : Runnable {
                                    override fun run() {
                                        getHistory()
                                    }
                                }, 1000)
                            }

                            override fun OnFailed(t: String?, code: Int) {
                                dismissLoading()
                                ToastUtils.showFormattedToast(t)
                            }
                        }, getToken(), Param("id", hisId), Param("isSolve", status))
    }

    /**
     * Sorts entries by id, newest first: ids 5, 9, 7 become 9, 7, 5.
     */
    class IdDescComparator : Comparator<StuQuesDetail.IssueContentInfoDTOListBean> {
        override fun compare(o1: StuQuesDetail.IssueContentInfoDTOListBean, o2: StuQuesDetail.IssueContentInfoDTOListBean): Int {
            return compareValues(o2.id, o1.id)
        }
    }
}
