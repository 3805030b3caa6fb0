/*
 * Shows a finished homework as read-only question pages with their answer analysis. The flow runs
 * from getTest, which loads the question list for the workId passed in the extras, to initTest,
 * which numbers the questions, sets up the answer card and builds the first pages. Pages are built
 * on demand, ten at a time, by addNextView. That method shares the testIndex cursor with
 * setQuesForView and appends to testView, which vpAdapter displays. Clicks inside a question open
 * images, web documents, playback screens, the in-page audio player (which locks swiping while it
 * plays) or an AI analysis dialog fed by AiAnalysisViewModel.
 */
package com.norroza.online.edu.view.activity.work

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResWorkInfo
import com.norroza.online.edu.api.bean.response.SingleQues
import com.norroza.online.edu.api.bean.response.student_careful.CarefulTask
import com.norroza.online.edu.api.bean.response.work.QuesAudios
import com.norroza.online.edu.api.bean.response.work.QuesFile
import com.norroza.online.edu.common.adapter.MyPagerAdapter
import com.norroza.online.edu.common.adapter.work.WorkResultCardAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutManager
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.PlayActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.viewmodel.AiAnalysisViewModel
import com.norroza.online.edu.widget.AiAnalysisDialog
import com.norroza.online.edu.widget.ComplementQuesView
import com.norroza.online.edu.widget.ExplainQuesView
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.MultipleQuesView
import com.norroza.online.edu.widget.NoScrollViewPager
import com.norroza.online.edu.widget.OnlineEditView
import com.norroza.online.edu.widget.ParseView
import kotlinx.android.synthetic.main.activity_work_result_info.*
import unnamed.AppConfig
import unnamed.TextStyleUtils
import unnamed.ToastUtils

/** * 学生作业答案查看页 */

class WorkResultInfoActivity : UIActivity() {
    /**
     * Used as the network request tag, the loading tag and the fragment tag. The AI dialog adds
     * "_ai" to it so that image and message dialogs, which use plain TAG, cannot be found in its
     * place.
     */
    private val TAG = this::class.java.name
    private val aiAnalysisVm by lazy { ViewModelProvider(this)[AiAnalysisViewModel::class.java] }
    private var classId = -1
    private var workId = -1
    private var homeWorkList: ResWorkInfo? = null
    /**
     * Only the value 1 selects the half-credit label in setScoreSetting; any other value,
     * including the default -1, shows the all-right label.
     */
    private var mcqHalf = -1//多项选择题得分规则(1半对得分)
    /**
     * Pages built so far, in question order; vpAdapter wraps this same list, so appending to it
     * and notifying the adapter makes new pages appear.
     */
    private val testView = ArrayList<View>()
    private var vpAdapter = MyPagerAdapter(testView)
    /**
     * Index in testData of the next question to build. setQuesForView and addExplain read it, and
     * addNextView advances it by one per page, so it stays equal to testView.size.
     */
    private var testIndex = 0
    /**
     * Question types drawn with MultipleQuesView; for these types addNextView also leaves out the
     * teacher parse view.
     */
    private val choiceType = arrayOf(1, 2, 3, 11)
    private var type = 0
    private var complementType = 8
    private var onlineType = 12
    private val multipleType = 2

    /**
     * 试题列表
     */
    private var testData = ArrayList<SingleQues>()
    private var firstId = -1L
    private var endId = -1L

    /**
     * 答题卡相关
     */
    private val answerCardAdapter = WorkResultCardAdapter(testData, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work_result_info)
        init()
    }

    /**
     * The AI observers, views and adapters are set up before getTest runs, because the success
     * callback immediately builds pages into vpTest and the answer card.
     */
    private fun init() {
        observeAiAnalysis()
        cvTitle.setTitleWithBack("", this)

        rvTop.layoutManager = LayoutManager().createHorizontalLayoutManager(this)
        findViewById<NoScrollViewPager>(R.id.vpTest).adapter = vpAdapter
        findViewById<RecyclerView>(R.id.rvTop).adapter = answerCardAdapter
        // Swiping starts enabled; startPlaying and stopPlaying toggle it while audio plays.
        vpTest.setScroll(true)
        vpTest.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}

            override fun onPageSelected(p0: Int) {
                when {
                    // Builds the next ten pages when the last built page is reached and questions
                    // remain. For example, with 25 questions, initTest builds pages 0–9, selecting
                    // page 9 builds 10–19, and selecting page 19 builds 20–24, because the loop
                    // stops at 25.
                    p0 >= testView.size - 1 && testView.size < testData.size -> addNextView(10)
                }
                // The score label follows the selected question, because only multiple-choice
                // pages show it.
                if (p0 < testData.size) setScoreSetting(testData[p0].type == multipleType)
                answerCardAdapter.setFocusItem(vpTest.currentItem)
            }

            override fun onPageScrollStateChanged(p0: Int) {}

        })
        // If there are no extras, no request is made and the page stays empty. A missing "id"
        // reads as 0.
        intent.extras?.let {
            classId = it.getInt("classId", -1)
            type = it.getInt("type", 0)
            workId = it.getInt("id")
            mcqHalf = it.getInt("mcqHalf", -1)
            getTest(workId)
        }
        ivClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                stopPlaying()
            }

        })
        tvTop.visibility = View.GONE
    }

    private fun initTest() {
        // homeWorkList is non-null here, because initTest is called only from getTest right after
        // it is assigned.
        cvTitle.setTitleWithBack(homeWorkList!!.name, this@WorkResultInfoActivity)
        // onPageSelected does not fire for the initial page 0, so its score label is set here.
        setScoreSetting(testData.isNotEmpty() && testData.first().type == multipleType)
        /**
         * 试题序号和id
         */
        testData.forEachIndexed { pos, p -> p.order = (pos + 1).toString() }

        if (testData.size > 0) {
            firstId = testData.first().id
            endId = testData.last().id
        }
        setAnswerCard()
        addNextView(10)
        dismissLoading()
        answerCardAdapter.setFocusItem(vpTest.currentItem)
    }

    private fun setScoreSetting(isMultipleChoice: Boolean) {
        // The label is shown only to non-students on a multiple-choice page (type 2); otherwise it
        // is hidden.
        val state = !isStudent() && isMultipleChoice
        tvScoreSetting.visibility = if (!state) View.GONE else View.VISIBLE
        if (state) tvScoreSetting.text = ((getString(R.string.scoreSetting)) + '：') + getString(if (mcqHalf == 1) R.string.multipleHalf else R.string.multipleAllRight)
    }

    private fun setAnswerCard() {
        answerCardAdapter.setBackGround(R.drawable.circle_green_disable_bg)
        answerCardAdapter.setFocusItem(vpTest.currentItem)
        answerCardAdapter.notifyDataSetChanged()
        answerCardAdapter.setPosVisible(View.GONE)
        rvTop.adapter = answerCardAdapter
        // Tapping a card entry jumps to that question, building any pages it still lacks.
        answerCardAdapter.setOnItemClickListener(object : WorkResultCardAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: SingleQues) {
                toIndex(pos)
            }
        })
    }


    /**
     * 切换题目
     */
    private fun toIndex(index: Int) {
        // ViewPager can only move to a page that exists. With pages 0–9 built, tapping index 14
        // calls addNextView(14 - 9 = 5), which builds pages 10–14 before the switch.
        if (index > (testView.size - 1)) addNextView(index - (testView.size - 1))
        vpTest.currentItem = index
    }


    /**
     * 根据position 增加创建view 的数量
     */
    private fun addNextView(size: Int) {
        for (i in 1..size) {
            // Stops once every question has a page, so a larger requested count never reads past
            // testData.
            if (testView.size >= testData.size) break
            // When explainState is nonzero, checked is not 1 and classId is not -11, the bare
            // question view is used with no scroll wrapper and no analysis.
            if (homeWorkList!!.explainState != 0 && homeWorkList!!.checked != 1 && classId != -11) testView.add(setQuesForView())
            else {
                val scroll = NestedScrollView(this)
                val layoutContent = LinearLayout(this)
                layoutContent.orientation = LinearLayout.VERTICAL
                layoutContent.addView(setQuesForView())
                // Analysis is attached only when explainState is 0 or classId is -11. The question
                // parse (type 1) is always added; the teacher parse (type 0) is added only for
                // non-choice types.
                if (homeWorkList!!.explainState == 0 || classId == -11) {
                    layoutContent.addView(addParseView(1, testData[testIndex]))
                    if (!choiceType.contains(testData[testIndex].type))
                        layoutContent.addView(addParseView(0, testData[testIndex]))
                }
                scroll.addView(layoutContent)
                testView.add(scroll)
            }
            // Advancing after the page is added keeps testIndex aligned with the next unbuilt
            // question for the next iteration.
            testIndex++
        }
        // If the adapter reports no pages, a new adapter over testView is attached. Otherwise the
        // existing one is told about the appended pages.
        if (vpAdapter.count < 1) {
            vpAdapter = MyPagerAdapter(testView)
            vpTest.adapter = vpAdapter
        } else vpAdapter.notifyDataSetChanged()
    }

    /**
     * 创建题目
     */
    private fun setQuesForView(): View {
        // Reads the question at the shared cursor, so it is only valid while testIndex <
        // testData.size, which addNextView checks before calling.
        val ques = testData[testIndex]
        return when {
            // Types 1, 2, 3 and 11 go to the choice view, 8 to fill-in, 12 to online edit, and
            // every other type to the explain view.
            choiceType.contains(ques.type) -> addSingle(ques)
            ques.type == complementType -> addComplementView(ques)
            ques.type == onlineType -> addOnlineView(ques)
            else -> addExplain(ques)
        }
    }

    /**
     * 生成解析view
     */
    private fun addParseView(type: Int, ques: SingleQues): View {
        val view = ParseView(this)
        // A type of 1 gives the question's own parse; any other value gives the teacher's parse.
        if (type == 1) view.initQuesParse(ques)
        else view.initTeacherParse(ques)
        view.setOnOptionClick(object : ParseView.ParseClickListener {
            override fun onParseClick(target: String) {
                val bundle = Bundle()
                bundle.putString("url", target)
                startActivity(PlayActivity::class.java, bundle)
            }

            override fun onOptionClick(target: String, all: ArrayList<String>) {
                // Image links open the gallery at the clicked image among all the links; other
                // links open in the office web viewer.
                if (FileUtil().isImage(target)) showImgDialog(all, all.indexOf(target)) else toWeb(target)
            }

            override fun onAudioClick(ad: QuesAudios) {
                startPlaying(ad)
            }

            override fun onFileClick(target: QuesFile, all: ArrayList<QuesFile>) {
                // Only files of type "images" react to a click, and they open as a single-image
                // gallery.
                if (target.type == "images") showImgDialog(target.fileUrl)
            }
        })
        return view
    }

    /**
     * 生成选择题view
     */
    private fun addSingle(ques: SingleQues): MultipleQuesView {
        val view = MultipleQuesView(this)
        // The view is read-only with the parse visible. When classId is -11, setStudentAnswer(8)
        // is applied before initQues.
        view.setEnable(false)
        view.setParseShow(true)
        if (classId == -11) view.setStudentAnswer(8)
        view.initQues(ques)
        view.setOnAiAnalysisClick { showAiAnalysis(it) }
        view.setOnOptionClick(object : MultipleQuesView.OptionClickListener {
            override fun onAudioClick(audios: QuesAudios) {
                startPlaying(audios)
            }

            override fun onOptionClick(type: MultipleQuesView.ClickType, target: String, all: ArrayList<String>) {
                when (type) {
                    MultipleQuesView.ClickType.SEE_IMG -> showImgDialog(all, all.indexOf(target))
                    MultipleQuesView.ClickType.TYPE_FILE -> toWeb(target)
                    else -> {}
                }
            }
        })
        return view
    }

    /**
     * 生成阐述题view
     */
    private fun addExplain(ques: SingleQues): ExplainQuesView {
        val quesView = ExplainQuesView(this)
        // The tag records this question's index, taken from the cursor at build time.
        quesView.tag = testIndex
        quesView.setEnable(false)
        quesView.initQues(ques)
        quesView.setOnAiAnalysisClick { showAiAnalysis(it) }
        quesView.setOnOptionClick(object : ExplainQuesView.OnOptionClickListener {
            override fun onOptionClick(type: ExplainQuesView.ClickType, target: String, all: ArrayList<String>) {
                when (type) {
                    ExplainQuesView.ClickType.SEE_IMG -> showImgDialog(all, all.indexOf(target))
                    // Keeps a FileChoiceUploadUtil bound to this view, so that onActivityResult
                    // can route picked pictures back to it.
                    ExplainQuesView.ClickType.ADD_IMG -> choiceUploadUtil = FileChoiceUploadUtil(this@WorkResultInfoActivity, quesView)
                    ExplainQuesView.ClickType.SEE_FILE -> toWeb(target)
                    else -> {}
                }
            }

            override fun onAudioClick(type: ExplainQuesView.ClickType, audios: QuesAudios) {
                when (type) {
                    ExplainQuesView.ClickType.PLAY_AUDIO -> startPlaying(audios)
                    else -> {}
                }
            }
        })
        return quesView
    }

    /**
     * 生成填空题view
     */
    private fun addComplementView(ques: SingleQues): ComplementQuesView {
        val view = ComplementQuesView(this)
        view.setEnable(false)
        view.setParseShow(0)
        view.initContent(ques)
        view.setOnAiAnalysisClick { showAiAnalysis(it) }
        view.setOnOptionClick(object : ComplementQuesView.OptionClickListener {
            override fun onAudioClick(audios: QuesAudios) {
                startPlaying(audios)
            }

            override fun onOptionClick(type: ComplementQuesView.ClickType, target: String, all: ArrayList<String>) {
                when {
                    type == ComplementQuesView.ClickType.TYPE_FILE -> toWeb(target)
                    else -> showImgDialog(all, all.indexOf(target))
                }
            }
        })

        return view
    }

    /**
     * 生成在线编辑题view
     */
    private fun addOnlineView(ques: SingleQues): OnlineEditView {
        val view = OnlineEditView(this)
        view.initContent(ques)
        view.setOnAiAnalysisClick { showAiAnalysis(it) }
        view.setEnable(false)
        // The student section is shown only when the viewer is a student.
        if (isStudent()) view.setStudentVisible(View.VISIBLE) else view.setStudentVisible(View.GONE)
        view.setOnOptionClick(object : OnlineEditView.OptionClickListener {
            override fun onAudioClick(audios: QuesAudios) {
                startPlaying(audios)
            }

            override fun onOptionClick(type: OnlineEditView.ClickType, target: String, all: ArrayList<String>) {
                when (type) {
                    OnlineEditView.ClickType.SEE_IMG -> showImgDialog(all, all.indexOf(target))
                    OnlineEditView.ClickType.TYPE_FILE -> toWeb(target)
                    OnlineEditView.ClickType.ANSWERCHANGE -> toWeb(target)
                    else -> {}
                }
            }
        })
        return view
    }

    private var isPlaying = false


    /**
     * 开始播放音频
     * @param ad 音频
     */
    private fun startPlaying(ad: QuesAudios) {
        // The player takes a CarefulTask.AccessoryInfoListBean, so the audio's url, name and
        // duration are copied into one.
        player.setAccessory(CarefulTask.AccessoryInfoListBean().apply {
            url = ad.audioUrl
            name = ad.name
            duration = ad.duration
        })
        player.visibility = View.VISIBLE
        ivClose.visibility = View.VISIBLE
        isPlaying = true
        // Swiping is disabled while audio plays, so the page cannot change under the player.
        // stopPlaying turns it back on.
        vpTest.setScroll(!isPlaying)
    }


    /**
     * 停止音频播放
     */
    private fun stopPlaying() {
        isPlaying = false
        vpTest.setScroll(isPlaying.not())
        // Called from ivClose; it resets the flag first so swiping comes back even while the
        // player is being torn down.
        player.stopPlayback()
        player.visibility = View.GONE
        ivClose.visibility = View.GONE
    }

    private fun toWeb(resource: String) {
        val bundle = Bundle()
        // The resource string is put into AppConfig.officeViewUrlFormat, and WebActivity loads the
        // resulting URL.
        bundle.putString("url", String.format(AppConfig.officeViewUrlFormat, resource))
        startActivity(WebActivity().javaClass, bundle)
    }

    private fun observeAiAnalysis() {
        // Results go to whichever AI dialog is currently shown. If the dialog was dismissed, the
        // lookup returns null and the result is dropped; empty text is skipped.
        aiAnalysisVm.analysis.observe(this@WorkResultInfoActivity) {
            if (it.isNullOrEmpty()) return@observe
            currentAiDialog()?.showContent(it)
        }
        aiAnalysisVm.state.observe(this@WorkResultInfoActivity) {
            if (it is AiAnalysisViewModel.State.Failed) {
                currentAiDialog()?.showFailed(it.msg)
            }
        }
    }

    /**
     * as? gives null when no fragment has the tag or the fragment is not an AiAnalysisDialog.
     */
    private fun currentAiDialog() = supportFragmentManager.findFragmentByTag(TAG + "_ai").let { it as? AiAnalysisDialog }

    private fun showAiAnalysis(questionId: String) {
        // Blank question ids are ignored, and while a dialog is open a second dialog and request
        // are not started.
        if (questionId.isEmpty() || currentAiDialog() != null) return
        AiAnalysisDialog().show(supportFragmentManager, TAG + "_ai")
        aiAnalysisVm.requestAnalysis(questionId)
    }

    /**
     * The view model is started here and stopped in onStop, following the activity's visible
     * lifetime.
     */
    override fun onStart() {
        super.onStart()
        aiAnalysisVm.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }

    override fun onStop() {
        super.onStop()
        aiAnalysisVm.stop()
        // Playback stops when the activity leaves the screen; the player itself is released only
        // in onDestroy.
        if (player.isPlaying()) player.stopPlayback()
    }

    /**
     * Wraps one image into a one-item list opened at position 0.
     */
    private fun showImgDialog(pic: String) = showImgDialog(arrayListOf(pic), 0)

    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        ImgShowDialog.createWithListAndPosition(pic, pos).show(supportFragmentManager, TAG)
    }

    /**
     * 编辑录音名称
     */
    private fun showAudioConfirmDlg(name: QuesAudios,v: ExplainQuesView) {
        // A result pos other than -1 confirms the rename. A duplicate name shows a toast and keeps
        // the window open; otherwise the audio is renamed by its sequence and the window closes. A
        // pos of -1 removes the audio.
        val content = PopWindowUtil.getAudioInput(
                this,
                object : PopWindowUtil.InputResultListener {
                    override fun onResult(pos: Int, content: String, window: PopupWindow) {
                        if (pos != -1) {
                            if (v.checkExist(content)) ToastUtils.showResToast(R.string.名称重复)
                            else {
                                v.modifyAudio(name.sequence, content)
                                window.dismiss()
                            }
                        } else v.removeAudio(name)
                    }
                }
                , name.name
        )
        content.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }


    private fun showPermissionDlg() {
        val dlg = MessageDialog.createWithButtons(
                "提示信息", "作业答题需要获取您的文件读写权限，是否授权？取消授权将退出本次答题。"
                , "取消", "授权", true
        )
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, i: Int) {
                dlg.dismiss()
                // Button index 1 requests the permission; any other button closes the activity.
                if (i == 1) requestPermission()
                else finish()
            }
        })
        dlg.show(supportFragmentManager, TAG)
    }

    private var downX = 0f
    private var downY = 0f
    private var downViewX = 0f
    private var isRecord = false
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    private var totalTime = 0

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are handled, and only while choiceUploadUtil exists, which is
        // after an ADD_IMG click in an explain view.
        if (resultCode != Activity.RESULT_OK) return
        choiceUploadUtil?.run {
            when (requestCode) {
                // Request 272 adds the util's path to explainView. Requests 273 and 274 both pass
                // the returned "data" list and "isAll" flag to explainQuesView.
                272 -> explainView?.addPic(path)
                273 -> {
                    data?.extras?.let {
                        val listSrc = it.getStringArrayList("data")
                        val isAll = it.getBoolean("isAll", false)
                        explainQuesView?.setPicList(listSrc)
                        explainQuesView?.setAll(isAll)
                    }
                }
                274 -> {
                    data?.extras?.let {
                        val listSrc = it.getStringArrayList("data")
                        val isAll = it.getBoolean("isAll", false)
                        explainQuesView?.setPicList(listSrc)
                        explainQuesView?.setAll(isAll)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Runs on the main looper. A what of -1 goes back a page and 0 goes forward a page. A what of
     * 1 adds a second to the title timer and posts itself again after 1000 ms. A what of 2 hides
     * the loading indicator.
     */
    private val messageHandler: Handler = object : Handler(Looper.getMainLooper()) {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == -1) vpTest.currentItem = vpTest.currentItem - 1
            else if (msg.what == 0) vpTest.currentItem = vpTest.currentItem + 1
            else if (msg.what == 1) {
                totalTime++
                cvTitle.setRightText(TextStyleUtils.formatMillisAlwaysHms(totalTime * 1000L))
                sendEmptyMessageDelayed(1, 1000)
            } else if (msg.what == 2) dismissLoading()
        }
    }

    private fun getTest(i: Int) {
        showLoading(TAG)
        val params: MutableList<Param> = ArrayList()
        // A classId of -11 selects GET_WORK_INFO; any other value selects GET_WORK_QUES_LIST. Both
        // are sent the workId parameter.
        var request = if (classId == -11) Api().GET_WORK_INFO
        else Api().GET_WORK_QUES_LIST
        params.add(Param("workId", i))
        OkHttpUtil.getInstance().requestAsyncGet(request, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // With an empty response the toast is shown and loading ends, but the activity
                // stays open with no pages.
                if (resp?.data.isNullOrEmpty()) {
                    ToastUtils.showResToast(R.string.暂无试题)
                    dismissLoading()
                } else {
                    homeWorkList = GsonUtil.fromJson(resp!!.data, ResWorkInfo().javaClass) as ResWorkInfo
                    // Questions are appended to the shared testData, and then initTest builds the
                    // first pages and hides the loading indicator.
                    homeWorkList?.datas?.let {
                        testData.addAll(it)
                        initTest()
                    }
                }
            }

            // A failed request shows the message and closes the screen, because there is nothing
            // to display.
            override fun OnFailed(msg: String?, code: Int) {
                ToastUtils.showToast(msg)
                dismissLoading()
                finish()
            }
        }, getToken(), params)

    }


}
