/*
 * Shows one submitted question together with its replies and follow-up entries. On creation it
 * reads "hisId" from the intent extras and requests the record asynchronously. On success it
 * parses the response into detail and calls initView, which sorts the follow-ups by level and
 * fills llContent with the original question, its reply, and each follow-up with its reply, newest
 * at the top. Tapping a file in any block opens an image dialog, the video player, or a web office
 * preview, depending on the block and the file type. The commit button opens AppendQuesActivity
 * with this screen's extras.
 */
package com.norroza.online.edu.view.activity.president_ques

import android.annotation.SuppressLint
import android.os.Bundle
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

import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.ToastUtils

class UserQuesDetailsActivity : UIActivity() {
    /**
     * Used as the tag for the loading indicator, the HTTP request and the image dialog fragment.
     */
    private val tag = javaClass.name
    /**
     * Stays null until the request succeeds; initView builds nothing while it is null.
     */
    private var detail: PresidentQuesDetails? = null//问题
    /**
     * Sent as the "id" parameter; -1 when the extra is absent.
     */
    private var hisId = -1//问题记录id
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p_ques_details)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.问题详情), this)
        val extras = intent?.extras
        // Without extras no request is made, so only the title bar and the button appear.
        if (extras != null) {
            hisId = extras.getInt("hisId", -1)
            getHistory()
        }
        findViewById<Button>(R.id.btnCommit).setOnClickListener {
            // Forwards the same extras, including hisId, to the follow-up screen.
            val extras = intent.extras
            startActivity(AppendQuesActivity::class.java, extras)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        val btnCommit = findViewById<Button>(R.id.btnCommit)
        btnCommit.text = getString(R.string.追加内容)
        detail?.let {
            // Sorting happens in place before numbering, so the labels i + 1 follow level order;
            // lists of zero or one item are left as they are.
            if (it.presidentIssueDetailDTOS != null && it.presidentIssueDetailDTOS.size > 1)
                it.presidentIssueDetailDTOS.sortWith(LevelComparator())
        }
        detail?.let { ques ->
            findViewById<TextView>(R.id.tvInfo).text = "问题状态：${if (ques.state == 2) "已解决" else if (ques.state == 1) "处理中" else "未解决"}\n问题类型：${ques.typeName}\n提交时间：${DateUtils.formatTimestamp(ques.createTime, "yyyy-MM-dd HH:mm:ss")}"
            if (ques.state == 2) {
                findViewById<TextView>(R.id.tvInfo).append("\n解决时间：${DateUtils.formatTimestamp(ques.solveTime, "yyyy-MM-dd HH:mm:ss")}")
            }
            //第一次反馈
            val infoVal = PresidentQuesInfo(this)
            infoVal.setOnImgClick(object : PresidentQuesInfo.OnImgClickListener {
                override fun onImgClick(arr: ArrayList<String>, pos: Int) {
                    // For the original question, a video opens the player and any other file opens
                    // the image dialog.
                    if (FileUtil().isVideo(arr[pos]))
                        toVideo(arr[pos])
                    else showImgDialog(arr, pos)
                }
            })
            infoVal.initContent(ques)

            if (!ques.backContent.isNullOrEmpty()) {
                val freeBack = PresidentQuesFreeback(this)
                freeBack.setOnImgClick(object : PresidentQuesFreeback.OnImgClickListener {
                    override fun onImgClick(arr: ArrayList<String>, pos: Int) {
                        // pos indexes both arr and feedback.file, so the file name is read from
                        // the same position as the tapped URL.
                        if (FileUtil().isImage(arr[pos]))
                            showImgDialog(arr, pos)
                        else toWeb(
                            arr[pos],
                            ques.presidentIssueFiles.feedback.file[pos].fileName
                        )
                    }
                })
                // Index 0 marks the reply to the original question; follow-ups use i + 1.
                freeBack.initContent(0, ques)//初始化反馈内容
                findViewById<LinearLayout>(R.id.llContent).addView(freeBack)
            }
            // Appended after its reply, so that reply sits above the question.
            findViewById<LinearLayout>(R.id.llContent).addView(infoVal)
            //追加内容
            val detailItems = ques.presidentIssueDetailDTOS
            if (detailItems != null && detailItems.isNotEmpty())
                for (i in detailItems.indices) {
                    val it = detailItems[i]
                    val quesAppend = PresidentQuesAppend(this)
                    quesAppend.setOnImgClick(object : PresidentQuesAppend.OnImgClickListener {
                        override fun onImgClick(arr: ArrayList<String>, pos: Int) {
                            if (FileUtil().isImage(arr[pos]))
                                showImgDialog(arr, pos)
                            else toVideo(arr[pos])
                        }
                    })

                    quesAppend.initContent(i + 1, it)
                    // Each insert at index 0 pushes earlier blocks down. With two follow-ups, the
                    // order from the top is reply 2, follow-up 2, reply 1, follow-up 1, original
                    // reply, original question.
                    findViewById<LinearLayout>(R.id.llContent).addView(quesAppend, 0)
                    if (!it.backContent.isNullOrEmpty()) {
                        val freeBack = PresidentQuesFreeback(this)
                        freeBack.setOnImgClick(object : PresidentQuesFreeback.OnImgClickListener {
                            override fun onImgClick(arr: ArrayList<String>, pos: Int) {
                                if (FileUtil().isImage(arr[pos]))
                                    showImgDialog(arr, pos)
                                else toWeb(
                                    arr[pos],
                                    it.presidentIssueFiles.feedback.file[pos].fileName
                                )
                            }
                        })
                        freeBack.initContent(i + 1, it)
                        // Inserted at index 0 after its follow-up, so each reply lands directly
                        // above its entry.
                        findViewById<LinearLayout>(R.id.llContent).addView(freeBack, 0)
                    }
                }

            // For an unsolved question, the button shows only when the latest entry has a reply:
            // the original question's reply when there are no follow-ups, otherwise the reply to
            // the last sorted follow-up.
            if (ques.state != 2) {//未解决
                btnCommit.visibility =
                    if (ques.presidentIssueDetailDTOS.isNullOrEmpty()) if (!ques.backContent.isNullOrEmpty()) View.VISIBLE else View.GONE
                    else if (!ques.presidentIssueDetailDTOS.last().backContent.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    fun showImgDialog(pic: ArrayList<String>, pos: Int) {//显示图片
        val dialog = ImgShowDialog.createWithListAndPosition(pic, pos)
        dialog.setOnDismiss {

        }
        // The empty dismiss listener means closing the dialog triggers nothing.
        dialog.show(supportFragmentManager, tag)
    }

    private fun toVideo(url: String) {
        val bundle = Bundle()
        bundle.putString("url", url)
        // The url is also merged into this activity's intent, so extras later forwarded by the
        // commit button carry it too.
        intent.putExtras(bundle)
        startActivity(PlayActivity::class.java, bundle)
    }

    fun toWeb(url: String, name: String) {//预览word
        val bundle = Bundle()
        // The file URL is substituted into AppConfig.officeViewUrlFormat before it is passed on.
        bundle.putString("url", String.format(AppConfig.officeViewUrlFormat, url))
        bundle.putString("name", name)
        startActivity(WebActivity::class.java, bundle)
    }

    private fun getHistory() {
        // Both callbacks dismiss the loading indicator.
        showLoading(tag)
        OkHttpUtil.getInstance()
            .requestAsyncGet(PresidentQueslApi.GET_PRESIDENT_OBJ, tag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The view is built before loading is dismissed.
                    detail = GsonUtil.fromJson(resp?.data, PresidentQuesDetails::class.java) as PresidentQuesDetails
                    initView()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    // On failure the error text is toasted and detail stays null, so no content is
                    // built.
                    ToastUtils.showToast(e)
                    dismissLoading()
                }
            }, getToken(), Param("id", hisId))
    }
}
