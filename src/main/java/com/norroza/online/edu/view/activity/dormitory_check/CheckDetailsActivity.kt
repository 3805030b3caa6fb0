/*
 * Shows one dormitory check record and lets the user respond to it, depending on the role passed
 * in the launching intent. init reads the role and record id from the extras, labels the commit
 * button, and starts getDetails, whose success callback hands the parsed record to showDetails.
 * showDetails rebuilds the llContent list of cards from scratch and rewires the commit button.
 * That button either opens a resolve dialog (showNotice) or goes to FreeBackCheckActivity. A
 * successful feedback post, or an OK result from that activity, calls init again so the page is
 * fetched and redrawn.
 */
package com.norroza.online.edu.view.activity.dormitory_check

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.CheckDormitoryApi
import com.norroza.online.edu.api.bean.response.check_dormitory.CheckDormitoryDetails
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CheckDormitoryDetail
import com.norroza.online.edu.widget.CheckDormitoryFeedback
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog

import org.json.JSONObject

import unnamed.AppConfig
import unnamed.DensityUtil
import unnamed.ToastUtils
import unnamed.txtRes

class CheckDetailsActivity : UIActivity() {

    /**
     * Used as the request tag for both network calls and as the loading-indicator key, so each
     * show/dismiss pair matches.
     */
    private val mTAG = javaClass.name
    /**
     * Taken from the "role" extra, with a default of 1. It picks the commit button label, the rule
     * that shows or hides the button, and what a click does: role 1 goes to showNotice and any
     * other role goes to FreeBackCheckActivity.
     */
    var role = 1
    /**
     * Request code for the activities started from this screen; onActivityResult reloads only for
     * this code.
     */
    val REQ_REFRESH = 0x112

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_details)
        init()
    }

    private fun init() {
        // Details are fetched only when the intent carries extras. Without them the page keeps its
        // empty layout.
        intent.extras?.let {
            role = it.getInt("role", 1)
            getDetails(it.getLong("dataId"))
        }
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.记录详情), this)
        if (role == 1) {
            findViewById<Button>(R.id.commit).txtRes(R.string.反馈)
        } else {
            findViewById<Button>(R.id.commit).txtRes(R.string.处理)
        }
    }

    /**
     * Always clears llContent first, so calling init repeatedly redraws the list instead of
     * appending to it. A null record leaves the list empty and returns before the commit button
     * gets a new click listener.
     */
    private fun showDetails(details: CheckDormitoryDetails?) {
        findViewById<LinearLayout>(R.id.llContent).removeAllViews()
        if (details == null) return
        var ref = 0
        when {
            // With no history entries, at most two cards appear: a feedback card (ref 0) if the
            // record has been handled, then the detail card.
            details.accessControlManagementDTOList.isNullOrEmpty() -> {
                if (details.handlerTime > 0) {
                    val fb = CheckDormitoryFeedback(this)
                    fb.initDetail(details, ref)
                    fb.setOnImgClick(object : CheckDormitoryFeedback.ImgClickListener {
                        override fun onImgClick(arr: ArrayList<String>, pos: Int) {
                            showImgDialog(arr, pos)
                        }
                    })
                    fb.setStatusVisible(View.VISIBLE)
                    findViewById<LinearLayout>(R.id.llContent).addView(fb)
                }
                val cd = CheckDormitoryDetail(this)
                cd.initDetail(details)
                cd.setOnImgClick(object : CheckDormitoryDetail.ImgClickListener {
                    override fun onImgClick(arr: ArrayList<String>, pos: Int) {
                        showImgDialog(arr, pos)
                    }
                })
                // The status label goes on the detail card only if no feedback card was added
                // above it.
                if (findViewById<LinearLayout>(R.id.llContent).childCount < 1) cd.setStatusVisible(View.VISIBLE)
                findViewById<LinearLayout>(R.id.llContent).addView(cd)
                // Role 2 may act only while progress is 0 and feedbackStatus is 0. Every other
                // role needs progress 1 and feedbackStatus 0.
                if (role == 2) {
                    findViewById<Button>(R.id.commit).visibility = if (details.progress == 0
                        && details.feedbackStatus == 0
                    ) View.VISIBLE else View.GONE
                } else {
                    findViewById<Button>(R.id.commit).visibility = if (details.progress == 1
                        && details.feedbackStatus == 0
                    ) View.VISIBLE else View.GONE
                }
            }
            else -> {
                // ref numbers the feedback cards from newest to oldest. With 2 history entries,
                // ref starts at 3: the first entry gets 3, the second gets 2, and the record's own
                // feedback card gets 1.
                ref = 1 + details.accessControlManagementDTOList.size
                details.accessControlManagementDTOList?.let {
                    if (role == 1) {
                        // With history present, the button state comes from the first entry rather
                        // than from the record itself. The role test here is role == 1, unlike the
                        // role == 2 test in the branch above.
                        findViewById<Button>(R.id.commit).visibility = if (it.first().progress == 1
                            && it.first().feedbackStatus == 0
                        ) View.VISIBLE else View.GONE
                    } else {
                        findViewById<Button>(R.id.commit).visibility = if (it.first().progress == 0
                            && it.first().feedbackStatus == 0
                        ) View.VISIBLE else View.GONE
                    }
                    for (data in it) {
                        // Entries not yet handled add no card but still decrement ref, so each
                        // entry keeps its position number.
                        if (data.handlerTime > 0) {
                            val fb1 = CheckDormitoryFeedback(this)
                            // Only the first card added to the list shows its status label.
                            if (findViewById<LinearLayout>(R.id.llContent).childCount == 0) fb1.setStatusVisible(View.VISIBLE)
                            fb1.initDetail(data, ref)
                            fb1.setOnImgClick(object : CheckDormitoryFeedback.ImgClickListener {
                                override fun onImgClick(arr: ArrayList<String>, pos: Int) {
                                    showImgDialog(arr, pos)
                                }
                            })
                            findViewById<LinearLayout>(R.id.llContent).addView(fb1)
                        }
                        ref--
                    }
                    if (details.handlerTime > 0) {
                        val fb = CheckDormitoryFeedback(this)
                        details.reason = details.reason
                        fb.initDetail(details, ref)
                        fb.setOnImgClick(object : CheckDormitoryFeedback.ImgClickListener {
                            override fun onImgClick(arr: ArrayList<String>, pos: Int) {
                                showImgDialog(arr, pos)
                            }
                        })
                        // Inserting at childCount appends, so the record's own feedback card
                        // follows all history cards, and the detail card goes last.
                        findViewById<LinearLayout>(R.id.llContent).addView(fb, findViewById<LinearLayout>(R.id.llContent).childCount)
                    }
                    val cd = CheckDormitoryDetail(this)
                    cd.initDetail(details)
                    cd.setOnImgClick(object : CheckDormitoryDetail.ImgClickListener {
                        override fun onImgClick(arr: ArrayList<String>, pos: Int) {
                            showImgDialog(arr, pos)
                        }
                    })
                    findViewById<LinearLayout>(R.id.llContent).addView(cd, findViewById<LinearLayout>(R.id.llContent).childCount)
                }
            }
        }
        // Both click paths read the record passed to this call, so the listener always acts on the
        // most recently loaded data.
        findViewById<Button>(R.id.commit).setOnClickListener {
            if (role == 1) {
                val temp = details.accessControlManagementDTOList
                // The id sent for feedback is the first history entry's id when history exists,
                // and the record's own id otherwise.
                val uid = if (temp.isNullOrEmpty()) details.id else temp.first().id
                showNotice(uid)
            } else {
                val args = intent.extras
                details.accessControlManagementDTOList?.let {
                    // The first history entry's id replaces "dataId" in the extras before they are
                    // passed on. This path needs the launching intent to have extras.
                    if (!it.isNullOrEmpty() && args != null) {
                        args.putLong("dataId", it.first().id)
                    }
                }
                startActivityForResult(FreeBackCheckActivity::class.java, args!!, REQ_REFRESH)
            }
        }
    }

    /**
     * Builds a centred status TextView on a rounded background with 10dp side and top margins and
     * inserts it at the top of llContent. Status 0 uses the orange colour and any other value uses
     * green.
     */
    private fun addStatus(feedbackStatus: Int) {
        val tvStatus = TextView(this)
        val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val margin = DensityUtil.dp2px(this, 10f)
        params.setMargins(margin, margin, margin, 0)
        tvStatus.setBackgroundResource(R.drawable.round_view_bg)
        tvStatus.layoutParams = params
        tvStatus.setPadding(10, 12, 10, 12)
        tvStatus.gravity = Gravity.CENTER
        if (feedbackStatus == 0) {
            tvStatus.setTextColor(Color.parseColor(AppConfig.colorOrange))
            tvStatus.text = "解决中"
        } else {
            tvStatus.setTextColor(Color.parseColor(AppConfig.colorGreen))
            tvStatus.text = "已解决"
        }
        findViewById<LinearLayout>(R.id.llContent).addView(tvStatus, 0)
    }

    internal fun showNotice(dtId: Long) {
        val messageDialog = MessageDialog.createWithButtons("#提示#", "当前记录是否解决？", "解决中", "#已解决#", true)
        messageDialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, i: Int) {
                // Button index 1 posts the resolved feedback directly. Any other button puts dtId
                // into the extras and opens FreeBackCheckActivity for a reload on return.
                if (i == 1) {
                    feedback(dtId)
                } else {
                    val args = intent.extras
                    args?.let {
                        it.putLong("dataId", dtId)
                    }
                    startActivityForResult(FreeBackCheckActivity::class.java, args!!, REQ_REFRESH)
                }
            }
        })
        messageDialog.show(supportFragmentManager, javaClass.name)
    }

    /**
     * 获取详情
     */
    private fun getDetails(dataId: Long) {
        showLoading(mTAG)
        // Sends a GET request with the token and the record id. On success, the response data is
        // parsed into CheckDormitoryDetails and rendered before the loading indicator is
        // dismissed.
        OkHttpUtil.getInstance().requestAsyncGet(CheckDormitoryApi.GET_DETAILS, mTAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    showDetails(GsonUtil.fromJsonTyped<CheckDormitoryDetails>(resp?.data, CheckDormitoryDetails::class.java))
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken(), Param("id", dataId))
    }

    //反馈
    private fun feedback(dtId: Long) {
        showLoading(mTAG)
        // feedbackStatus is sent as the string "1" alongside the numeric id.
        val json = JSONObject().apply {
            put("feedbackStatus", "1")
            put("id", dtId)
        }
        OkHttpUtil.getInstance().requestPostJson(CheckDormitoryApi.POST_FEEDBACK, mTAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    showToast("反馈提交成功")
                    // Calling init again re-reads the extras and fetches the record, so the button
                    // state reflects the new feedback status.
                    init()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken(), json.toString())
    }


    internal fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        val dlg = ImgShowDialog.createWithListAndPosition(pic, pos)
        // An empty dismiss callback, so closing the viewer triggers nothing on this screen.
        dlg.setOnDismiss {}
        dlg.show(supportFragmentManager, mTAG)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //刷新页面
        if (resultCode == RESULT_OK && requestCode == REQ_REFRESH) init()
    }
}
