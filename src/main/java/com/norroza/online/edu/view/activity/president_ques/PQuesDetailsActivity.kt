/*
 * Shows one question record and its chain of follow-ups, lets the user open attachments, change
 * the question type or send feedback, and reloads once feedback comes back with a result. onCreate
 * reads hisId and needRefresh from the launch extras and calls getHistory. getHistory fetches the
 * record asynchronously, stores it in detail and rebuilds the screen in initView. initView sets
 * the commit button's label and visibility from the stored record, and the commit click later
 * reads that label to decide what to send. When the feedback screen returns OK, onActivityResult
 * hides the button, updates needRefresh and fetches the record again.
 */
package com.norroza.online.edu.view.activity.president_ques

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.PresidentQueslApi
import com.norroza.online.edu.api.bean.response.president_ques.PresidentQuesDetails
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.PlayActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.PresidentQuesAppend
import com.norroza.online.edu.widget.PresidentQuesFreeback
import com.norroza.online.edu.widget.PresidentQuesInfo
import com.norroza.online.edu.widget.PresidentQuesUserInfo

import kotlinx.android.synthetic.main.activity_p_ques_details.*

import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.ToastUtils

/**
 * 问题 - 详情
 */
class PQuesDetailsActivity : UIActivity() {
    /**
     * Null until the first successful load and replaced on every reload; both the commit click and
     * each rebuild read it.
     */
    private var detail: PresidentQuesDetails? = null
    /**
     * When true, leaving through the title back button or the back key calls setResultOk instead
     * of onBackPressed. It is set from the launch extras and then from each feedback result.
     */
    private var needRefresh = false
    /**
     * The same value serves as the network request tag, the loading indicator tag and the image
     * dialog tag.
     */
    private val tag = javaClass.name
    /**
     * Record id sent as the id parameter; it stays -1 if the extras lack hisId.
     */
    private var hisId = -1
    /**
     * Request code that marks results coming back from the feedback screen.
     */
    private val WAIT_REFRESH = 0x123

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p_ques_details)
        init()
    }

    private fun init() {
        cvTitle.setTitle(getString(R.string.问题详情))
        cvTitle.getLeftImgView().setOnClickListener { if (needRefresh) setResultOk(Bundle()) else onBackPressed() }
        cvTitle.getRightTxtView().setOnClickListener { startActivity(ModifyQuesTypeActivity::class.java, intent?.extras) }
        // The record is fetched only when the launch intent carries extras; without them the
        // screen stays empty.
        intent?.run {
            extras?.let {
                hisId = it.getInt("hisId", -1)
                needRefresh = it.getBoolean("needRefresh", false)
                getHistory()
            }
        }
        btnCommit.setOnClickListener {
            val bundle = intent?.extras
            // With no follow-ups the whole record is the target. With follow-ups the last one
            // after sorting is the target, and its id goes as objId. The obj JSON is added only
            // when the label is not 立即反馈, meaning initView found feedback already present.
            if (detail?.presidentIssueDetailDTOS == null || detail?.presidentIssueDetailDTOS!!.isEmpty()) {
                if (btnCommit.text.toString().trim() != getString(R.string.立即反馈)) bundle?.putString("obj", GsonUtil.toJson(detail))
            } else {
                bundle?.putInt("objId", detail?.presidentIssueDetailDTOS?.last()!!.id)
                if (btnCommit.text.toString().trim() != getString(R.string.立即反馈)) {
                    bundle?.putString("obj", GsonUtil.toJson(detail?.presidentIssueDetailDTOS?.last()))
                }
            }
            // The bundle comes from the launch extras, so this throws if the activity was started
            // without extras.
            startActivityForResult(PresidentFeedBackActivity::class.java, bundle!!, WAIT_REFRESH)
        }
    }

    /**
     * 初始化view.
     */
    @SuppressLint("SetTextI18n")
    private fun initView() {
        // Each rebuild starts empty, so repeated loads do not stack views.
        llContent.removeAllViews()
        detail?.presidentIssueDetailDTOS?.let {
            // The list is sorted in place by ascending level, so the numbering below and the later
            // last() calls both see the highest level at the end.
            if (it.size > 1) it.sortWith(LevelComparator())
        }
        detail?.let {
            tvNoName.visibility = View.VISIBLE
            // An anonymous flag of 1 shows in red; any other value shows in green.
            tvNoName.text = if (it.isAnonymous == 1) {
                tvNoName.setTextColor(Color.parseColor(AppConfig.colorRed))
                "匿名"
            } else {
                tvNoName.setTextColor(Color.parseColor(AppConfig.colorGreen))
                "不匿名"
            }
            // State 2 hides the modify-type action and adds a solve time. State 1 and any other
            // value keep the action visible.
            if (it.state == 2) cvTitle.getRightTxtView().visibility = View.INVISIBLE
            else {
                cvTitle.getRightTxtView().visibility = View.VISIBLE
                cvTitle.getRightTxtView().text = getString(R.string.修改类型)
                cvTitle.getRightTxtView().setTextColor(Color.parseColor(AppConfig.colorGreen))
            }
            tvInfo.text = "问题状态：${if (it.state == 2) "已解决" else (if (it.state == 1) "处理中" else "未解决")}\n问题类型：${it.typeName} \n问题板块：${it.plateName}" +
                    "\n提交时间：${DateUtils.formatTimestamp(it.createTime, "yyyy-MM-dd HH:mm:ss")}"
            if (it.state == 2) {
                tvInfo.append("\n解决时间：" + DateUtils.formatTimestamp(it.solveTime, "yyyy-MM-dd HH:mm:ss"))
            }
            // Every view is inserted at index 0, so the last one added ends up on top. With two
            // follow-ups the order from the top is: follow-up 2 feedback, follow-up 2, follow-up 1
            // feedback, follow-up 1, original feedback, question header, user info.
            val ques = PresidentQuesUserInfo(this)
            ques.initContent(it)
            llContent.addView(ques, 0)
            val header = PresidentQuesInfo(this)
            header.setOnImgClick(object : PresidentQuesInfo.OnImgClickListener {
                override fun onImgClick(arr: ArrayList<String>, pos: Int) {
                    // A header attachment opens in the player when it is a video and in the image
                    // viewer otherwise.
                    if (FileUtil().isVideo(arr[pos])) toVideo(arr[pos]) else showImgDialog(arr, pos)
                }
            })
            header.initContent(it)
            llContent.addView(header, 0)
            if (!it.backContent.isNullOrEmpty()) {
                val ques = PresidentQuesFreeback(this)
                // Feedback on the original question is numbered 0; follow-ups start at 1.
                ques.initContent(0, it)
                ques.setOnImgClick(object : PresidentQuesFreeback.OnImgClickListener {
                    override fun onImgClick(arr: ArrayList<String>, pos: Int) {
                        // A feedback file that is not an image opens through the document viewer.
                        // Its name is taken from the file list at the same position, so both lists
                        // must line up.
                        if (FileUtil().isImage(arr[pos])) showImgDialog(arr, pos) else toWeb(arr[pos],
                                it.presidentIssueFiles.feedback.file[pos].fileName)
                    }
                })
                llContent.addView(ques, 0)
            } else {
                // A question that is not resolved and has no feedback yet shows the button with
                // the 立即反馈 label.
                if (it.state != 2) {
                    btnCommit.text = getString(R.string.立即反馈)
                    btnCommit.visibility = View.VISIBLE
                }
            }
            if (!it.presidentIssueDetailDTOS.isNullOrEmpty()) {
                var level = 1
                // level counts positions in the sorted list, not the stored level values.
                for (d in it.presidentIssueDetailDTOS!!) {
                    val ques = PresidentQuesAppend(this)
                    ques.setOnImgClick(object : PresidentQuesAppend.OnImgClickListener {
                        override fun onImgClick(arr: ArrayList<String>, pos: Int) {
                            if (FileUtil().isImage(arr[pos])) showImgDialog(arr, pos) else toVideo(arr[pos])
                        }
                    })
                    ques.initContent(level, d)
                    llContent.addView(ques, 0)
                    if (!d.backContent.isNullOrEmpty()) {
                        val quesB = PresidentQuesFreeback(this@PQuesDetailsActivity)
                        quesB.setOnImgClick(object : PresidentQuesFreeback.OnImgClickListener {
                            override fun onImgClick(arr: ArrayList<String>, pos: Int) {
                                if (FileUtil().isImage(arr[pos])) showImgDialog(arr, pos) else toWeb(arr[pos],
                                        d.presidentIssueFiles.feedback.file[pos].fileName)
                            }
                        })
                        quesB.initContent(level, d)
                        llContent.addView(quesB, 0)
                    } else {
                        if (it.state != 2) {
                            btnCommit.text = getString(R.string.立即反馈)
                            btnCommit.visibility = View.VISIBLE
                        }
                    }
                    level++
                }
                // This runs after the loop, so the last follow-up decides the label. If it has
                // feedback, the label becomes 修改反馈 even when an earlier follow-up set 立即反馈.
                if (it.presidentIssueDetailDTOS!!.last().backContent?.isNotEmpty() == true && it.state != 2) {
                    btnCommit.text = getString(R.string.修改反馈)
                    btnCommit.visibility = View.VISIBLE
                }
            } else {
                if (it.backContent?.isNotEmpty() == true && it.state != 2) {
                    btnCommit.text = getString(R.string.修改反馈)
                    btnCommit.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * 显示图片对话框.
     */
    internal fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        // The dialog opens at the tapped position, and its dismiss callback does nothing.
        val dialog = ImgShowDialog.createWithListAndPosition(pic, pos)
        dialog.setOnDismiss { }
        dialog.show(supportFragmentManager, tag)
    }

    private fun toVideo(url: String) {
        val bundle = Bundle()
        bundle.putString("url", url)
        intent.putExtras(bundle)
        // The player receives the clicked URL under the key url.
        startActivity(PlayActivity::class.java, bundle)
    }

    internal fun toWeb(url: String, name: String) {
        val bundle = Bundle()
        // The file URL is placed into the office viewer URL pattern before the web screen opens.
        val str = java.lang.String.format(AppConfig.officeViewUrlFormat, url)
        bundle.putString("url", str)
        bundle.putString("name", name)
        startActivity(WebActivity::class.java, bundle)
    }

    private fun getHistory() {
        showLoading(tag)
        // This is an asynchronous GET that sends the user token and hisId as id; the tag ties the
        // request to this screen.
        OkHttpUtil.getInstance().requestAsyncGet(PresidentQueslApi.GET_PRESIDENT_OBJ, tag,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // The response data is parsed into detail before initView runs, so the
                        // rebuild uses the new record. The loading indicator closes after that.
                        detail = GsonUtil.fromJson(resp?.data, PresidentQuesDetails::class.java) as PresidentQuesDetails
                        initView()
                        dismissLoading()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        // On failure the previous detail and views stay as they were.
                        ToastUtils.showFormattedToast(e)
                        dismissLoading()
                    }
                }, getToken(), Param("id", hisId))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results for WAIT_REFRESH that carry extras cause a reload; other results are
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == WAIT_REFRESH && data != null) {
            data.extras?.let {
                btnCommit.visibility = View.GONE   //重置按钮等待刷新结果显示
                // A missing needRefresh key reads as false, which clears an earlier true value.
                needRefresh = it.getBoolean("needRefresh")
                getHistory()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key acts only on ACTION_DOWN, in the same way as the title back button.
        // super.onKeyDown still runs afterwards, and a null event throws.
        if (keyCode == KeyEvent.KEYCODE_BACK) if (event!!.action == KeyEvent.ACTION_DOWN) if (needRefresh) setResultOk(Bundle()) else onBackPressed()
        return super.onKeyDown(keyCode, event)
    }
}
