/*
 * Runs a timed answering screen for four kinds of work, picked by the "type" extra: assigned
 * homework, redo, mistake practice, or QR-code practice whose questions arrive as JSON in the
 * intent. Questions are loaded into testData, and page views are built lazily, ten at a time, into
 * a ViewPager through addNextView. Each question view writes the student's answer straight back
 * onto its SingleQues. On submit, local image and audio paths are uploaded through an OSS config,
 * the returned URLs replace them, and the answers are posted to an endpoint chosen by type.
 * Recording and playback flags block paging, submitting and leaving, and onStop caches homework
 * answers to a per-user file that getTest restores.
 */
package com.norroza.online.edu.view.activity.work

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.ImmersionBar
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.SourceDiskApi
import com.norroza.online.edu.api.bean.request.ReqCommitTest
import com.norroza.online.edu.api.bean.response.AnswerBean
import com.norroza.online.edu.api.bean.response.QrCodeWork
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.ResWorkInfo
import com.norroza.online.edu.api.bean.response.SingleQues
import com.norroza.online.edu.api.bean.response.student_careful.CarefulTask
import com.norroza.online.edu.api.bean.response.work.QuesAudios
import com.norroza.online.edu.base.BaseOption
import com.norroza.online.edu.common.adapter.MyPagerAdapter
import com.norroza.online.edu.common.adapter.TestCardAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.PracticeResultActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.viewmodel.AiAnalysisViewModel
import com.norroza.online.edu.widget.AiAnalysisDialog
import com.norroza.online.edu.widget.ComplementQuesView
import com.norroza.online.edu.widget.DividerGridItemDecoration
import com.norroza.online.edu.widget.ExplainQuesView
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.MultipleQuesView
import com.norroza.online.edu.widget.OnlineEditView
import com.norroza.online.edu.widget.audio.CarefulPlayer
import com.norroza.online.edu.widget.audio.QuesAudio
import kotlinx.android.synthetic.main.activity_work_test.*
import org.json.JSONArray
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.BitmapUtils
import unnamed.DensityUtil
import com.zhihu.matisse.Matisse
import unnamed.LogUtil
import unnamed.PrefsCache
import unnamed.TextStyleUtils
import unnamed.ToastUtils

/**
 * All screen state lives in private fields of this one activity. The request and upload callbacks,
 * the view listeners and the timer handler all read and change those same fields on the main
 * thread.
 */
class WorkTestActivity_v2 : UIActivity() {
    private val TAG = javaClass.name
    /**
     * Created lazily so the ViewModel is first built from onStart or from observeAiAnalysis, once
     * the activity exists. It is started in onStart and stopped in onStop.
     */
    private val aiAnalysisVm: AiAnalysisViewModel by lazy {
        ViewModelProvider(this).get(AiAnalysisViewModel::class.java)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work_test)
        init()
    }

    /**
     * Sent with every homework submission and used as the argument of the minimum-answer check. It
     * stays -1 when the intent carries no "classId".
     */
    private var classId: Int = -1
    /**
     * Value 3 also occurs: it loads the intent's QR JSON and saves answers locally instead of
     * posting them. Any other value besides 0, 2 and 3 loads the redo list.
     */
    private var type: Int = 0//0老师布置作业  1老师发布续做 2错题重练
    /**
     * Read from the "id" extra with no default, so it is 0 when absent. It is the fallback work id
     * for recordings and is used in online-document URLs.
     */
    private var workId = -1
    /**
     * Holds only the views built so far, so it can be shorter than testData. Page position i
     * always shows testData[i] because views are added strictly in question order.
     */
    private val testView = ArrayList<View>()
    private var vpAdapter = MyPagerAdapter(testView)
    /**
     * Index of the next question that setQuesForView will build. It advances once for each view
     * added to testView.
     */
    private var testIndex: Int = 0
    private var isRecord: Boolean = false
    private var isPlaying: Boolean = false
    /**
     * downX and downY hold the finger position at ACTION_DOWN, and downViewX holds the button's x
     * at that moment, which the up handler uses to tell a tap from a drag.
     */
    private var downX = 0f
    private var downY = 0f
    private var downViewX = 0f
    /**
     * Elapsed answering time in whole seconds, advanced by the handler's message 1 and formatted
     * into costTime on submit.
     */
    private var totalTime: Int = 0
    /**
     * Question types treated as choice questions. These four, plus complementType (fill-in) and
     * onlineType (online document), have no recording button; every other type is handled as an
     * explain question that can hold recordings.
     */
    private val choiceType = arrayOf(1, 2, 3, 11)
    private var complementType = 8
    private var onlineType = 12
    /**
     * Stays 0, which means no limit, unless checkSubmitNum returns a restricting status. That
     * request only runs for homework whose workType is 2.
     */
    private var minNum = 0 //最低答题量
    private var testData = arrayListOf<SingleQues>() //试题
    /**
     * Set by getTest and getRepeatTest only, so it is null for mistake practice and QR practice.
     * Submission dereferences its id with !!, and caching and cache cleanup do nothing while it is
     * null.
     */
    private var homeWorkList: ResWorkInfo? = null
    private var firstId = -1L
    private var endId = -1L
    /**
     * File name the QR practice result is written to before PracticeResultActivity opens with type
     * 3.
     */
    private val PRACTICE_FILE = "practice"
    private var qrCodeWork: QrCodeWork? = null

    @SuppressLint("ClickableViewAccessibility")
    private fun init() {
        observeAiAnalysis()
        cvTitle.setTitleWithBack(getString(R.string.答题界面), this)
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.green_txt).init()
        // Exactly one loader runs per launch, and each one ends in initTest. QR data is parsed
        // synchronously; the other three are asynchronous GET requests.
        intent.extras?.let {
            classId = it.getInt("classId", -1)
            type = it.getInt("type", 0)
            workId = it.getInt("id")
            when (type) {
                0 -> getTest(it.getInt("id"))
                2 -> getWrongTest(it.getInt("id"))
                3 -> initQrWork(it.getString("content"))
                else -> getRepeatTest(it.getInt("id"))
            }
        }
        // Screen size as width at index 0 and height at index 1, captured once and used to clamp
        // and snap the draggable recording button.
        val wh = DensityUtil.getScreenSize(this)
        tvTestCard.setOnClickListener {
            if (clickable()) {
                showAnswerCard()
            }
        }
        tvCommit.setOnClickListener {
            // The same button means "next" until the last page, where its label becomes the commit
            // string. The label text decides which action runs.
            if (tCommit.text.contains(getString(R.string.commit))) {
                if (clickable()) {
                    // The minimum only applies when there are at least minNum questions. Example:
                    // minNum 5, 8 questions, 3 answered gives a notice and no dialog. With 4
                    // questions the limit is skipped.
                    if (testData.size >= minNum && getHasAnswerSize() < minNum) {
                        showNoticeDlg({ _, _ -> }, getString(R.string.答题限制提示, minNum))
                    } else {
                        showConfirmDialog()
                    }
                }
            } else {
                if (clickable()) {
                    vpTest.setCurrentItem(vpTest.currentItem + 1)
                }
            }
        }
        //关闭播放语音
        ivClose.setOnClickListener {
            stopPlaying()
        }
        vpTest.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Lazy loading: reaching the last built view while questions remain adds ten more.
                // With 25 questions and 10 views, selecting position 9 builds views 10 to 19.
                if (position >= (testView.size - 1) && testView.size < testData.size) {
                    addNextView(10)
                }
                val ques = testData[position]
                // The recording button stays hidden on choice, fill-in and online pages. The tap
                // handler below casts the current page to ExplainQuesView and relies on this.
                if (choiceType.contains(ques.type)
                    || ques.type == complementType
                    || ques.type == onlineType
                ) { //选择、填空、在线
                    ivAudio.visibility = View.GONE
                } else {
                    ivAudio.visibility = View.VISIBLE
                }
                tCommit.text =
                    if (vpTest.currentItem == testData.size - 1) getString(R.string.commit) else getString(
                        R.string.next
                    )
                showTitle()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        ivAudio.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = motionEvent.x
                    downY = motionEvent.y
                    downViewX = ivAudio.x
                    return@setOnTouchListener true
                }
                // Moves the button by the finger delta, then clamps it: horizontally between 0 and
                // the screen's right edge, vertically between the bottom of the title bar and the
                // top of ll_test at the bottom of the screen.
                MotionEvent.ACTION_MOVE -> {
                    var moveX = motionEvent.x - downX
                    val moveY = motionEvent.y - downY
                    val l = ivAudio.x
                    val t = ivAudio.y
                    val width = ivAudio.width
                    val height = ivAudio.height
                    var left = l + moveX
                    var right = left + height
                    var top = t + moveY
                    var bottom = top + width
                    if (right > wh[0]) {
                        left = wh[0] - height.toFloat()
                        ivAudio.x = left
                    } else if (left <= 0) {
                        left = 0f
                        ivAudio.x = left
                    } else {
                        ivAudio.x = left
                    }
                    if (bottom > (wh[1] - ll_test.height)) {
                        top = wh[1] - width - ll_test.height.toFloat()
                        ivAudio.y = top
                    } else if (top <= cvTitle.height) {
                        top = cvTitle.height.toFloat()
                        ivAudio.y = top
                    } else {
                        ivAudio.y = top
                    }
                    return@setOnTouchListener true
                }
                // On release the button snaps to the nearer side. On a 1080 px wide screen, an x
                // above 540 puts it flush with the right edge, and anything else puts it at 0.
                MotionEvent.ACTION_UP -> {
                    val moveX = ivAudio.x
                    val left = wh[0] / 2
                    if (ivAudio.x > left) {
                        val newLeft = wh[0].toFloat() - ivAudio.width
                        ivAudio.x = newLeft
                    } else {
                        ivAudio.x = 0f
                    }
                    // moveX was read before the snap, so an unchanged x since ACTION_DOWN means
                    // there was no drag and the release counts as a tap that starts recording. A
                    // tap does nothing when the view already holds its maximum number of
                    // recordings or audio is playing.
                    if (downViewX == moveX) {
                        val p = testView[vpTest.currentItem] as ExplainQuesView
                        if (p.isMax() || isPlaying) {
                            return@setOnTouchListener true
                        }
                        // Without the microphone permission, a tap only requests it. The user must
                        // tap again once it is granted.
                        if (hasPermission(Manifest.permission.RECORD_AUDIO)) {
                            startRecord(
                                testData[vpTest.currentItem].id,
                                testView[vpTest.currentItem] as ExplainQuesView
                            )
                        } else {
                            requestPermission(Manifest.permission.RECORD_AUDIO)
                        }
                        return@setOnTouchListener true
                    }
                    return@setOnTouchListener false
                }
            }
            false
        }
        vpTest.adapter = vpAdapter
        vpTest.setScroll(true)
        // Any player report, success or error, closes the player. Only a non-zero code also shows
        // the message.
        cvPlayer.setOnInfo(object : CarefulPlayer.PlayCallback {
            override fun callback(err: String, code: Int) {
                stopPlaying()
                if (code != 0) {
                    ToastUtils.showFormattedToast(err)
                }
            }
        })


    }

    /**
     * 规则
     * 播放录音中，不可交卷  录音中，不可播放
     */
    private fun clickable(): Boolean {
        // Both toasts can appear together when a recording and playback are both active. The
        // return value is true only when neither is.
        if (isRecord) {
            ToastUtils.showResToast(R.string.请先结束录音)
        }
        if (isPlaying) {
            ToastUtils.showResToast(R.string.请先关闭音频)
        }
        return !isRecord && !isPlaying
    }

    private fun showTitle() {
        // The title is the work name, or the mistake label for type 1 and the remaining types,
        // followed by the 1-based page number and the total question count.
        when (type) {
            0 -> cvTitle.setTitle(
                homeWorkList?.name + " " + (vpTest.currentItem + 1) + "/" + testData.size
            )
            1 -> cvTitle.setTitle(
                getString(R.string.ques_err) + " " + (vpTest.currentItem + 1) + "/" + testData.size
            )
            3 -> cvTitle.setTitle(
                qrCodeWork?.name + " " + (vpTest.currentItem + 1) + "/" + testData.size
            )
            else -> cvTitle.setTitle(
                getString(R.string.ques_err) + " " + (vpTest.currentItem + 1) + "/" + testData.size
            )
        }
    }

    //答题卡
    private fun showAnswerCard() {
        tvTestCard.isSelected = true
        // Built again on every open. The grid uses nine columns and a list height fixed at 140 dp,
        // so long question lists scroll inside the card.
        val cardView = layoutInflater.inflate(R.layout.pop_test_card, null)
        val rv = cardView.findViewById<RecyclerView>(R.id.rvAnswerCard)
        val tvCommitWork: Button = cardView.findViewById(R.id.tvCommitWork)
        val tvCardClose: TextView = cardView.findViewById(R.id.tvTitle)
        rv.layoutManager = GridLayoutManager(this, 9)
        rv.addItemDecoration(
            DividerGridItemDecoration(
                this,
                DensityUtil.dp2px(this, 10f),
                resources.getColor(R.color.white)
            )
        )
        val rvAdapter = TestCardAdapter(testData)
        rv.adapter = rvAdapter
        rvAdapter.setFocusItem(vpTest.currentItem)
        val lp: ViewGroup.LayoutParams = rv.layoutParams
        val h = DensityUtil.dp2px(this, 140f)
        lp.height = h
        rv.layoutParams = lp
        val cardWindow = PopupWindow(cardView, ViewGroup.LayoutParams.MATCH_PARENT, -1)
        cardWindow.setBackgroundDrawable(getDrawable(R.drawable.transparent))
        cardWindow.isOutsideTouchable = true
        cardWindow.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
        // Tapping outside the list, on the card's root view, closes the popup. The empty list
        // click listener keeps taps on the list from doing the same.
        cardView.setOnClickListener {
            cardWindow.dismiss()
        }
        rv.setOnClickListener {

        }
        tvCardClose.setOnClickListener {
            cardWindow.dismiss()
        }
        cardWindow.setOnDismissListener {
            tvTestCard.isSelected = false
        }
        // Picking a card item goes through toIndex, which first builds any views that do not exist
        // yet, so the page can be jumped to.
        rvAdapter.setOnItemClickListener(object : TestCardAdapter.OnCardItemClickListener {
            override fun onItemClicked(pos: Int, data: SingleQues) {
                toIndex(pos)
                cardWindow.dismiss()
            }
        })
        // Applies the same minimum-answer check as the bottom commit button before showing the
        // confirm dialog.
        tvCommitWork.setOnClickListener {
            if (testData.size >= minNum && getHasAnswerSize() < minNum) {
                showNoticeDlg({ _, _ -> }, getString(R.string.答题限制提示, minNum))
            } else {
                showConfirmDialog()
            }
        }
    }

    /**
     * 获取练习题目   老师布置作业列表
     */
    private fun getTest(id: Int) {
        showLoading(TAG)
        val api = Api().GET_WORK_QUES_LIST
        val params = arrayListOf<Param>().apply {
            add(Param("workId", id))
        }
        OkHttpUtil.getInstance().requestAsyncGet(api, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (!resp?.data.isNullOrEmpty()) {
                    val data = resp?.data
                    // The response is a ResWorkInfo whose datas holds the questions. workType 2
                    // triggers the minimum-answer request.
                    homeWorkList = GsonUtil.fromJson(data, ResWorkInfo::class.java) as ResWorkInfo
                    homeWorkList?.let {
                        if (it.workType == 2) checkSubmitNum(classId)
                        tvEnd.text = getString(R.string.截止提交时间) + "：" + it.deadline
                        tvEnd.visibility = View.VISIBLE
                        // Must run before datas is copied, because it replaces datas with the
                        // cached answered questions. Doing it later would show blank answers after
                        // a restart.
                        getCache(it.id.toString())
                        it.datas?.apply {
                            testData.addAll(this)
                            initTest()
                        }
                    }
                } else {
                    ToastUtils.showResToast(R.string.暂无试题)
                    dismissLoading()
                }
            }

            // Every load failure closes the screen, because nothing can be answered without
            // questions.
            override fun OnFailed(err: String?, code: Int) {
                ToastUtils.showFormattedToast(err)
                dismissLoading()
                finish()
            }
        }, getToken(), params)
    }

    private fun getRepeatTest(id: Int) {
        showLoading(TAG)
        val api = Api().GET_REPEAT_QUES
        val params = arrayListOf<Param>().apply {
            add(Param("workId", id))
        }
        OkHttpUtil.getInstance().requestAsyncGet(api, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (!resp?.data.isNullOrEmpty()) {
                    val data = resp?.data
                    // Redo also stores the ResWorkInfo, so submission can read its id. There is no
                    // deadline, no cache restore and no minimum check here.
                    homeWorkList = GsonUtil.fromJson(data, ResWorkInfo::class.java) as ResWorkInfo
                    homeWorkList?.datas?.apply {
                        testData.addAll(this)
                        initTest()
                    }
                } else {
                    ToastUtils.showResToast(R.string.暂无试题)
                    dismissLoading()
                }
            }

            override fun OnFailed(err: String?, code: Int) {
                ToastUtils.showFormattedToast(err)
                dismissLoading()
                finish()
            }
        }, getToken(), params)
    }

    //直接获取试题
    private fun getWrongTest(ids: Int) {
        showLoading(TAG)
        val api = Api().GET_HOME_WORK_INFO
        val params = arrayListOf<Param>().apply {
            add(Param("workId", ids))
        }
        OkHttpUtil.getInstance().requestAsyncGet(api, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (!resp?.data.isNullOrEmpty()) {
                    // Mistake practice replaces testData with a plain question list and leaves
                    // homeWorkList null.
                    testData = GsonUtil.parseList(resp?.data, SingleQues::class.java)
                    initTest()
                } else {
                    ToastUtils.showResToast(R.string.暂无试题)
                    dismissLoading()
                }
            }

            override fun OnFailed(err: String?, code: Int) {
                ToastUtils.showFormattedToast(err)
                dismissLoading()
                finish()
            }
        }, getToken(), params)
    }

    //二维码练习
    private fun initQrWork(res: String?) {
        if (!res.isNullOrEmpty()) {
            // The whole practice, questions included, comes from the intent's "content" JSON, so
            // no request is made and no loading dialog is shown. Empty content leaves the screen
            // with no questions.
            qrCodeWork = GsonUtil.fromJson(res, QrCodeWork::class.java) as QrCodeWork
            qrCodeWork?.let {
                testData.addAll(it.datas)
                cvTitle.setTitle(it.name + " " + (vpTest.currentItem + 1) + "/" + testData.size)
                initTest()
            }
        } else {
            ToastUtils.showResToast(R.string.练习题目不存在)
        }
    }

    /**
     * Called from setQuesForView before testIndex advances, so it compares the index of the
     * question being built with the last index. The commit button takes the highlighted style when
     * the final question's view is built.
     */
    private fun setLastShow() {
        if (testIndex == (testData.size - 1)) {
            tvCommit.setBackgroundColor(resources.getColor(R.color.green_txt))
            vLine.visibility = View.GONE
            tCommit.isSelected = true
        } else {
            tvCommit.setBackgroundColor(resources.getColor(R.color.white))
            vLine.visibility = View.VISIBLE
            tCommit.isSelected = false
        }
    }

    private fun initTest() {
        // Sets the audio button and button label for page 0, since onPageSelected does not fire
        // for the first page.
        if (testData.isNotEmpty()) {
            val ques = testData.first()
            if (choiceType.contains(ques.type)
                || ques.type == complementType
                || ques.type == onlineType
            ) { //选择、填空、在线
                ivAudio.visibility = View.GONE
            } else {
                ivAudio.visibility = View.VISIBLE
            }
            tCommit.text =
                if (vpTest.currentItem == testData.size - 1) getString(R.string.commit) else getString(
                    R.string.next
                )
        }
        // Numbers the questions from 1 in list order, by their position in testData.
        testData.onEach {
            it.order = (testData.indexOf(it) + 1).toString()
        }
        if (testData.size > 0) {
            firstId = testData.first().id
            endId = testData.last().id
        }
        // Builds the first ten pages, shows the title and starts the elapsed-time ticks through
        // handler message 1.
        addNextView(10)
        showTitle()
        dismissLoading()
        messageHandler.sendEmptyMessage(1)
    }

    /**
     * Adds up to nums views and stops early once every question has one. The adapter is replaced
     * only while it reports no pages; otherwise it is told that the list grew.
     */
    private fun addNextView(nums: Int) {
        var i = 1
        while (i <= nums) {
            if (testView.size < testData.size) {
                testView.add(setQuesForView())
                testIndex++
            } else {
                break
            }
            i++
        }
        if (vpAdapter.count < 1) {
            vpAdapter = MyPagerAdapter(testView)
            vpTest.adapter = vpAdapter
        } else {
            vpAdapter.notifyDataSetChanged()
        }
    }

    //答题卡跳转
    private fun toIndex(index: Int) {
        // Builds enough views for the target page to exist. Example: 10 views and index 15 gives
        // num = 15 - 9 = 6, so views 10 to 15 are built.
        if (index > testView.size - 1) {
            val num = index - (testView.size - 1)
            addNextView(num)
        }
        vpTest.setCurrentItem(index)
    }

    private fun setQuesForView(): View {
        // Each question type gets its own view class. Every type outside the three listed groups
        // falls through to the explain view, which supports typed text, images, files and
        // recordings.
        val ques = testData[testIndex]
        setLastShow()
        return if (choiceType.contains(ques.type)) { //选择
            return addSingle(ques)
        } else if (ques.type == complementType) { //填空
            return addComplementView(ques)
        } else if (ques.type == onlineType) { //在线科目
            return addOnlineView(ques)
        } else {
            //非选择题 添加语音
            addExplain(ques)
        }
    }

    private fun addSingle(ques: SingleQues): MultipleQuesView {
        val singleView = MultipleQuesView(this)
        singleView.initQues(ques)
        singleView.setOnAiAnalysisClick { quesId -> showAiAnalysis(quesId) }
        //  text 选择或输入的内容  list  图片列表
        singleView.setOnOptionClick(object : MultipleQuesView.OptionClickListener {
            override fun onOptionClick(
                type: MultipleQuesView.ClickType,
                text: String,
                list: ArrayList<String>
            ) {
                when (type) {
                    // For choice views, an answer change overwrites ques.answer directly with the
                    // text the view sends back.
                    MultipleQuesView.ClickType.SEE_IMG -> {
                        showImgDialog(list, list.indexOf(text))
                    }
                    MultipleQuesView.ClickType.ANSWERCHANGE -> {
                        ques.answer = text
                    }
                    MultipleQuesView.ClickType.TYPE_FILE -> {
                        toWeb(text)
                    }
                }
            }

            override fun onAudioClick(audios: QuesAudios) {
                //播放语音
                startPlaying(audios)
            }
        })
        return singleView
    }

    private fun addExplain(ques: SingleQues): ExplainQuesView {
        val ex = ExplainQuesView(this)
        // The tag records the question's index in testData on the view.
        ex.tag = testData.indexOf(ques)
        ex.initQues(ques)
        ex.setOnAiAnalysisClick { quesId -> showAiAnalysis(quesId) }
        ex.setOnOptionClick(object : ExplainQuesView.OnOptionClickListener {
            override fun onOptionClick(type: ExplainQuesView.ClickType, text: String, list: ArrayList<String>) {
                when (type) {
                    ExplainQuesView.ClickType.SEE_IMG -> {
                        showImgDialog(list, list.indexOf(text))
                    }
                    // Image picking starts only while this view is not recording. The picker
                    // helper is kept so onActivityResult can hand the picked images to this view.
                    // needCache is set so onStop saves the answers.
                    ExplainQuesView.ClickType.ADD_IMG -> {
                        if (!ex.isRecord()) {
                            choiceUploadUtil = FileChoiceUploadUtil(this@WorkTestActivity_v2, ex)
                            needCache = true
                        }
                    }
                    ExplainQuesView.ClickType.SEE_FILE -> {
                        if (!ex.isRecord()) {
                            //在线查看文件
                            toWeb(text)
                        }
                    }
                    ExplainQuesView.ClickType.ANSWERCHANGE -> {
                        ques.answer = text
                    }
                    else -> {

                    }
                }
            }

            // Every audio action is ignored while this view is recording. Rename and delete both
            // open the same input popup, which decides the action from the value it reports.
            override fun onAudioClick(type: ExplainQuesView.ClickType, audios: QuesAudios) {
                when (type) {
                    ExplainQuesView.ClickType.PLAY_AUDIO -> {//播放
                        if (!ex.isRecord()) {
                            startPlaying(audios)
                        }
                    }
                    ExplainQuesView.ClickType.MODIFY_AUDIO -> {//编辑名称
                        if (!ex.isRecord()) {
                            showAudioConfirmDlg(audios, ex)
                        }
                    }
                    ExplainQuesView.ClickType.DEL_AUDIO -> {
                        if (!ex.isRecord()) {
                            showAudioConfirmDlg(audios, ex)
                        }
                    }
                    else -> {}
                }
            }
        })
        return ex
    }

    private fun addComplementView(ques: SingleQues): ComplementQuesView {
        val c = ComplementQuesView(this)
        c.initContent(ques)
        c.setOnAiAnalysisClick { quesId -> showAiAnalysis(quesId) }
        c.setOnOptionClick(object : ComplementQuesView.OptionClickListener {
            override fun onOptionClick(type: ComplementQuesView.ClickType, text: String, list: ArrayList<String>) {
                // Any click type other than file or answer change is handled as an image preview.
                when (type) {
                    ComplementQuesView.ClickType.TYPE_FILE -> {
                        toWeb(text)
                    }
                    ComplementQuesView.ClickType.ANSWERCHANGE -> {
                        ques.answer = text
                    }
                    else -> {
                        //图片类型
                        showImgDialog(list, list.indexOf(text))
                    }
                }
            }

            override fun onAudioClick(audios: QuesAudios) {
                //播放语音
                startPlaying(audios)
            }

        })
        return c
    }

    private fun addOnlineView(ques: SingleQues): OnlineEditView {
        val c = OnlineEditView(this)
        c.initContent(ques)
        c.setOnAiAnalysisClick { quesId -> showAiAnalysis(quesId) }
        c.setStudentVisible(View.GONE)
        c.setOnOptionClick(object : OnlineEditView.OptionClickListener {
            override fun onOptionClick(type: OnlineEditView.ClickType, text: String, list: ArrayList<String>) {
                when (type) {
                    OnlineEditView.ClickType.TYPE_FILE -> {
                        toWeb(text)
                    }
                    // Marks the online question as answered with "{}", which is submitted as an
                    // empty answer, then creates the online document and opens it for editing.
                    OnlineEditView.ClickType.ANSWERCHANGE -> {
                        ques.answer = "{}"
                        createDoc(ques.fileName, ques.id)
                    }
                    OnlineEditView.ClickType.SEE_IMG -> {
                        showImgDialog(list, list.indexOf(text))
                    }
                    else -> {

                    }
                }
            }

            override fun onAudioClick(audios: QuesAudios) {
                startPlaying(audios)
            }
        })
        return c
    }

    //提交确认
    private fun showConfirmDialog() {
        // Shows total, answered and unanswered counts. Confirming posts the answers, except in QR
        // practice (type 3), which saves them locally.
        val alReadyAnswerSize = getHasAnswerSize()
        val confirmView = layoutInflater.inflate(R.layout.pop_confirm_commit, null)
        val tvTitle: TextView = confirmView.findViewById(R.id.tvCtitle)
        val tvCancel: TextView = confirmView.findViewById(R.id.tvCancel)
        val tvContent: TextView = confirmView.findViewById(R.id.tvTitle)
        val tvConfirm: TextView = confirmView.findViewById(R.id.tvConfirm)
        val confirmWindow = PopupWindow(confirmView, -1, -1)
        confirmWindow.apply {
            setBackgroundDrawable(getDrawable(R.drawable.transparent))
            isOutsideTouchable = true
            showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
        }
        tvContent.text = getString(R.string.请确认是否提交作业)
        tvTitle.text =
            getString(R.string.做题进度, testData.size, alReadyAnswerSize, testData.size - alReadyAnswerSize)
        tvCancel.setOnClickListener {
            confirmWindow.dismiss()
        }
        tvConfirm.setOnClickListener {
            confirmWindow.dismiss()
            if (type != 3) commitTest() else saveToLocal()
        }
        confirmView.setOnClickListener {
            confirmWindow.dismiss()
        }
    }

    //保存练习
    private fun saveToLocal() {
        showLoading(TAG)
        // Copies the current answers into the QR work object and rewrites the practice file. Any
        // old file is deleted first, then the result screen opens.
        qrCodeWork?.run {
            datas.clear()
            datas.addAll(testData)
            val json = GsonUtil.toJson(this)
            FileUtil().deleteExamFile(this@WorkTestActivity_v2, PRACTICE_FILE)
            FileUtil().saveExamStr(json, this@WorkTestActivity_v2, PRACTICE_FILE)
            startPracticeResult()
        }
    }

    //跳转到练习结果
    private fun startPracticeResult() {
        dismissLoading()
        val b = Bundle()
        b.putInt("type", 3)
        startActivity(PracticeResultActivity::class.java, b)
        finish()
    }

    /**
     * 预览放大图片
     */
    private fun showImgDialog(pic: String) {
        showImgDialog(arrayListOf(pic), 0)
    }

    /**
     * Opens the full-screen image viewer at pos. If the tapped text is not in the list, indexOf
     * gives -1.
     */
    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        ImgShowDialog.createWithListAndPosition(pic, pos).show(supportFragmentManager, TAG)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // Results are used only after an explain view's add-image action has created
            // choiceUploadUtil, and they go to that helper's view. Code 272 adds the single path
            // stored on the helper. Codes 273 and 274 replace the image list and the original-size
            // flag from the "data" and "isAll" extras. Code 275 reads the Matisse selection.
            choiceUploadUtil?.let {
                when (requestCode) {
                    272 -> {
                        it.explainQuesView?.addPicPath(it.path)
                    }
                    273 -> {
                        data?.extras?.let { b ->
                            val list = b.getStringArrayList("data")
                            val isOriginal = b.getBoolean("isAll", false)
                            it.explainQuesView?.setPicList(list)
                            it.explainQuesView?.setAll(isOriginal)
                        }
                    }
                    274 -> {
                        data?.extras?.let { b ->
                            val list = b.getStringArrayList("data")
                            val isOriginal = b.getBoolean("isAll", false)
                            it.explainQuesView?.setPicList(list)
                            it.explainQuesView?.setAll(isOriginal)
                        }
                    }
                    275 -> {
                        val pics = ArrayList<String>()
                        pics.addAll(Matisse.obtainPathResult(data) ?: arrayListOf())
                        it.explainQuesView?.setPicList(pics)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Rebuilds waitUploadPath from scratch. A path counts as local when it contains "storage" or
     * DirManager.ROOT_PATH. Images are compressed unless the question's isAll flag asks for
     * originals. For non-choice, non-fill-in questions, recordings of type 2 are also collected.
     */
    private fun getUploadList() {
        waitUploadPath.clear()
        testData.onEach {
            if (it.answer.contains("storage") || it.answer.contains(DirManager.ROOT_PATH)) {
                //含有图片、音频、视频的文件
                (GsonUtil.fromJson(it.answer, AnswerBean::class.java) as AnswerBean).apply {
                    imgs.onEach { path ->
                        if (path.contains("storage") || path.contains(DirManager.ROOT_PATH)) {
                            if (it.isAll) {
                                waitUploadPath.add(path)
                            } else {
                                waitUploadPath.add(BitmapUtils().compressImageIfLarge(path))
                            }
                        }
                    }
                }
            }
            if (!(choiceType.contains(it.type) || it.type == complementType)) { //语音    非选择、填空类有语音答案
                it.tworkQuestionAudioList.onEach { a ->
                    if (a.type == 2 && (a.audioUrl.contains("storage") || a.audioUrl.contains(DirManager.ROOT_PATH))) {
                        waitUploadPath.add(a.audioUrl)
                    }
                }
            }
        }
    }

    /**
     * Receives the upload results and swaps each local path for its remote URL wherever the path
     * contains the uploaded file name, for images, videos and type-2 recordings. It then
     * re-serialises the answer and goes on to submission.
     */
    private fun setUploadList(list: ArrayList<ResFile>) {
        testData.onEach {
            if (it.answer.contains("storage") || it.answer.contains(DirManager.ROOT_PATH)) {
                //含有图片、音频、视频的文件
                (GsonUtil.fromJson(it.answer, AnswerBean::class.java) as AnswerBean).apply {
                    list.onEach { f ->
                        if (FileUtil().isImage(f.fileName)) {
                            imgs.onEach { url ->
                                if (url.contains(f.fileName)) {
                                    imgs[imgs.indexOf(url)] = f.fileUrl
                                }
                            }
                        } else if (FileUtil().isVideo(f.fileName)) {
                            videos.onEach { url ->
                                if (url.contains(f.fileName)) {
                                    videos[videos.indexOf(url)] = f.fileUrl
                                }
                            }
                        }
                    }
                    it.answer = GsonUtil.toJson(this)
                }
            }
            if (GsonUtil.toJsonList(it.tworkQuestionAudioList).contains("storage")
                || GsonUtil.toJsonList(it.tworkQuestionAudioList).contains(DirManager.ROOT_PATH)
            ) {
                //语音
                list.onEach { f ->
                    if (GsonUtil.toJsonList(it.tworkQuestionAudioList).contains(f.fileName)) {
                        // Only the first matching type-2 recording takes each uploaded URL.
                        for (a in it.tworkQuestionAudioList) {
                            if (a.type == 2 && a.audioUrl.contains(f.fileName)) {
                                a.audioUrl = f.fileUrl
                                break
                            }
                        }
                    }
                }
            }
        }
        commitAnswer()
    }

    //提交答案
    private fun commitAnswer() {
        // Types 0 and 1 post homework and type 2 posts mistake answers. Type 3 never reaches here,
        // because its confirm action saves locally.
        when (type) {
            0 -> {
                commitHomeWork()
            }
            1 -> {
                commitHomeWork()
            }
            2 -> {
                commitWrongWorkAnswer()
            }
        }
    }

    /**
     * 提交作业
     */
    private fun commitHomeWork() {
        val t = ReqCommitTest()
        // Hours, minutes and seconds without zero padding. Example: totalTime 3725 gives "1:2:5".
        t.costTime = "${totalTime / 60 / 60}:${totalTime / 60 % 60}:${totalTime % 60}"
        t.type = type
        t.id = homeWorkList!!.id
        t.userId = user_2!!.id
        t.classId = classId
        t.answers = arrayListOf()
        testData.onEach {
            val a = ReqCommitTest.AnswersBean()
            a.id = it.id
            // "{}" from an online question is sent as an empty answer, and one leading comma is
            // stripped. Example: ",A,C" becomes "A,C".
            a.answer = if (it.answer == "{}") "" else it.answer
            if (a.answer.isNotEmpty() && a.answer.startsWith(",")) a.answer = a.answer.removeRange(0, 1)
            // Only type-2 recordings are attached, and only for question types that can hold
            // recordings.
            if (!(choiceType.contains(it.type) || complementType == it.type)) { //语音
                it.tworkQuestionAudioList.onEach { n ->
                    if (n.type == 2) {
                        a.tworkQuestionAudioList.add(n)
                    }
                }
            }
            t.answers.add(a)
        }
        LogUtil.error(GsonUtil.toJson(t))
        // Redo posts to its own endpoint and passes the server's returned data to the result
        // screen. Homework passes workId instead.
        val api = if (type == 1) {
            Api().POST_REPEAT_RESULT
        } else {
            Api().POST_TEST_WORK
        }
        OkHttpUtil.getInstance().requestPostJson(api, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                ToastUtils.showResToast(R.string.提交成功)
                if (type == 1) {
                    finishOrStart(resp?.data)
                } else {
                    finishOrStart(workId.toString())
                }
            }

            override fun OnFailed(err: String?, code: Int) {
                ToastUtils.showFormattedToast(err)
                dismissLoading()
            }
        }, getToken(), GsonUtil.toJson(t))
    }

    /**
     * 错题提交结果
     */
    private fun commitWrongWorkAnswer() {
        val ja = JSONArray()
        val ids = StringBuffer()
        // Builds a comma-joined id list for the result screen, so ids 7, 9 and 12 give "7,9,12".
        // Each answer loses one leading comma, as in homework submission.
        testData.onEach {
            if (ids.isNotEmpty()) {
                ids.append("," + it.id)
            } else {
                ids.append(it.id.toString())
            }
            val j = JSONObject()
            j.put("mistakesQuestionId", it.id)
            j.put("answer", it.answer)
            if (j.getString("answer").isNotEmpty() && j.getString("answer").startsWith(",")) {
                j.put("answer", j.getString("answer").removeRange(0, 1))
            }
            ja.put(j)
        }
        LogUtil.error(ja.toString())
        OkHttpUtil.getInstance().requestPostJson(Api().POST_WRONG_RESULT, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                ToastUtils.showResToast(R.string.提交成功)
                finishOrStart(ids.toString())
            }

            override fun OnFailed(err: String?, code: Int) {
                ToastUtils.showFormattedToast(err)
                dismissLoading()
            }
        }, getToken(), ja.toString())
    }

    /**
     * 在线文档创建
     */
    private fun createDoc(name: String, quesId: Long) {
        // Online editing runs three steps in order: create the document, fetch the web token in
        // checkCode, then open the edit page in toWriteWeb. The loading dialog stays up until
        // checkCode answers.
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(
            String.format(SourceDiskApi.CREATE_ONLINE_DOC, quesId, getToken(), workId),
            TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    checkCode(name, quesId)
                }

                override fun OnFailed(err: String?, code: Int) {
                    ToastUtils.showFormattedToast(err)
                    dismissLoading()
                }
            }, getToken()
        )
    }

    private fun checkCode(name: String, quesId: Long) {
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_WEB_TOKEN, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                // The edit page opens only when the token request returns data.
                if (resp != null && resp.data != null) {
                    toWriteWeb(name, quesId)
                }
            }

            override fun OnFailed(err: String?, code: Int) {
                ToastUtils.showFormattedToast(err)
                dismissLoading()
            }
        }, getToken())
    }

    /**
     * 获取最低答题量
     */
    private fun checkSubmitNum(classId: Int) {
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().CHECK_TEST_WORK, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    // The body is parsed only when it is longer than four characters. A "status"
                    // of 1 sets minNum to "total"; any other status clears the limit.
                    if (resp != null && !resp.data.isNullOrEmpty() && resp.data!!.length > 4) {
                        val obj = JSONObject(resp.data)
                        minNum = if (obj.optInt("status", 0) == 1) {
                            obj.optInt("total", 0)
                        } else {
                            0 // 0 不限制提交 1 限制提交
                        }
                    }
                }

                override fun OnFailed(err: String?, code: Int) {
                    ToastUtils.showFormattedToast(err)
                    dismissLoading()
                }

            }, getToken(), Param("classId", classId)
        )
    }

    //语音、视频上传
    private fun getOss(urls: ArrayList<String>) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_OSS,
            TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The OSS config arrives as JSON text and is passed on to upload together with
                    // the local paths.
                    resp?.data?.let {
                        upload(it, urls)
                    }
                }

                override fun OnFailed(err: String?, code: Int) {
                    ToastUtils.showFormattedToast(err)
                    dismissLoading()
                }
            }, getToken()
        )
    }

    private fun upload(js: String, urls: ArrayList<String>) {
        val obj = JSONObject(js)
        var p = ""
        // Joins the paths with commas into the config's "path" field, so ["a","b"] becomes "a,b".
        urls.onEach {
            p += if (p.isNotEmpty()) {
                ",$it"
            } else it
        }
        obj.put("path", p)
        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                // The uploader reports a ResFile list with file names and URLs, which
                // setUploadList maps back onto the answers.
                val list = GsonUtil.parseList(result, ResFile::class.java)
                setUploadList(list)
            }

            override fun OnFailed(ex: String) {
                ToastUtils.showFormattedToast(getString(R.string.上传失败ex, ex))
                dismissLoading()
            }

            override fun OnProgress(currentSize: Long, totalSize: Long) {

            }

        }).execute(obj.toString())
    }

    private fun commitTest() {
        // Stops the elapsed-time ticks so the submitted time no longer grows while uploads run.
        messageHandler.removeMessages(1)
        showLoading(TAG)
        // waitUploadPath must be filled before the check below, and clearFile later deletes these
        // same local files.
        getUploadList()
        if (waitUploadPath.isNotEmpty()) {
            getOss(waitUploadPath)
        } else {
            commitAnswer() //跳过oss上传

        }
    }

    private fun finishOrStart(ids: String?) {
        // Homework stays on this screen, asks whether to delete local files and deletes the answer
        // cache. needCache is cleared so onStop does not write the cache again.
        when (type) {
            0 -> {
                showMsg()
                homeWorkList?.run {
                    delCache(id.toString() + "_" + user_2!!.id)
                }
                needCache = false
            }
            1 -> {
                val b = Bundle()
                b.putString("id", ids)
                b.putInt("type", type)
                startActivity(PracticeResultActivity::class.java, b)
                finish()
            }
            2 -> {
                val b = Bundle()
                b.putString("id", ids)
                b.putInt("type", type)
                startActivity(PracticeResultActivity::class.java, b)
                finish()
            }
        }
    }

    //提示退出答题
    private fun showConfirmDlg() {
        val dlg = MessageDialog.createWithButtons(
            getString(R.string.提示信息),
            getString(R.string.答题中提示),
            getString(R.string.cancel),
            getString(R.string.退出), true
        )
        dlg.setOnMessageDialogListener { view, which ->
            dlg.dismiss()
            if (which == 1) {
                finish()
            }
        }
        dlg.show(supportFragmentManager, TAG)
    }

    private fun showAudioConfirmDlg(name: QuesAudios, v: ExplainQuesView) {
        // A value of -1 from the popup means delete. Any other value means rename, which is
        // refused with a toast, and the popup left open, while the new name already exists on the
        // view.
        val e = PopWindowUtil.InputResultListener { value, content, popupWindow ->
            if (value != -1) {
                if (v.checkExist(content)) { //存在
                    ToastUtils.showResToast(R.string.名称重复)
                } else {
                    v.modifyAudio(name.sequence, content)
                    popupWindow.dismiss()
                }
            } else {
                v.removeAudio(name)
                // After a deletion the recording button returns unless the view still holds its
                // maximum number of recordings.
                if (v.isMax()) {
                    ivAudio.visibility = View.GONE
                } else {
                    ivAudio.visibility = View.VISIBLE
                }
            }
        }

        mPopupWindow = PopWindowUtil.getAudioInput(this, e, name.name)
        mPopupWindow?.showAtLocation(
            window.decorView,
            Gravity.CENTER,
            0,
            0
        )
    }


    //授权
    private fun showPermissionDlg() {
        val dlg = MessageDialog.createWithButtons(
            getString(R.string.提示信息),
            getString(R.string.作业授权提示),
            getString(R.string.cancel),
            getString(R.string.授权), true
        )
        dlg.setOnMessageDialogListener { view, which ->
            dlg.dismiss()
            // Declining storage permission closes the screen.
            if (which == 1) {
                requestSDPermission()
            } else {
                finish()
            }
        }
        dlg.show(supportFragmentManager, TAG)
    }

    /**
     * Counts answered questions by type. Choice and online questions count when the answer is
     * non-empty. Fill-in questions count when any parsed option has a non-empty value.
     */
    private fun getHasAnswerSize(): Int {
        var sum = 0
        testData.forEach { ques ->
            if (choiceType.contains(ques.type)) { //选择
                if (ques.answer.isNotEmpty()) sum++
            } else if (complementType == ques.type) {
                if (ques.answer.isNotEmpty()) {
                    val list = GsonUtil.parseList(ques.answer, BaseOption::class.java)
                    for (option in list) {
                        if (!option.`val`.isNullOrEmpty()) {
                            //填空题答案
                            sum++
                            break
                        }
                    }
                }
            } else if (onlineType == ques.type) {
                if (ques.answer.isNotEmpty()) sum++
            } else {
                //内容、图片或录音任一非空
                var hasAudios = false
                // Explain answers must be JSON object text, since JSONObject throws on anything
                // else. Text or images count. With neither, the question counts only when the
                // recording list's string form contains "type":2. An empty answer is never
                // counted.
                if (ques.answer.isNotEmpty()) {
                    val j = JSONObject(ques.answer)
                    val content = j.optString("content")
                    val imgs = j.optString("imgs")
                    if (content.isNullOrEmpty() && imgs.isNullOrEmpty()) {
                        val audios = ques.tworkQuestionAudioList.toString()
                        if (audios.contains("\"type\":2")) {
                            hasAudios = true
                        }
                    } else {
                        hasAudios = true
                    }
                }
                if (hasAudios) sum++
            }
        }
        return sum
    }

    private fun toWeb(resource: String) {
        toWeb("", resource)
    }

    private fun toWeb(name: String, resource: String) {
        val b = Bundle()
        b.putString("name", name)
        // Wraps the resource in the configured office viewer URL and opens it in WebActivity with
        // an empty title.
        val s = String.format(AppConfig.officeViewUrlFormat, resource)
        b.putString("url", s)
        startActivity(WebActivity::class.java, b)
    }

    /**
     * 预览/编辑文档
     */
    private fun toWriteWeb(name: String, quesId: Long) {
        val b = Bundle()
        b.putString("name", name)
        val s =
            String.format(SourceDiskApi.PREVIEW_ONLINE_DOC, quesId, user_2?.id, workId)
        b.putString("url", s)
        startActivity(WebActivity::class.java, b)
    }

    //开始录音
    private fun startRecord(id: Long, v: ExplainQuesView) {
        // Paging is disabled while recording. The recorder stores audio under the homework id, or
        // workId when there is none.
        isRecord = true
        v.setIsRecord(true)
        ivAudio.visibility = View.GONE
        cvRecorder.visibility = View.VISIBLE
        cvRecorder.startRecording(homeWorkList?.id ?: workId.toLong())
        vpTest.setScroll(!isRecord)
        cvRecorder.setOnInfoCallback(object : QuesAudio.RecordCallback {
            // A finished recording is added to the view as type 2, the kind that submission
            // collects and uploads.
            override fun onComplete(path: String?, duration: Long) {
                stopRecord(v)
                val audios = QuesAudios()
                audios.audioUrl = path
                audios.type = 2
                audios.duration = TextStyleUtils.formatSecondsHms(duration)
                audios.studentId = user_2!!.id
                audios.workQuestionId = id
                audios.workId = homeWorkList?.id ?: workId.toLong()
                v.addAudioPath(audios)
                v.setIsRecord(false)
            }

            fun onErr(err: String?) {
                stopRecord(v)
            }
        })
    }

    private fun stopRecord(v: ExplainQuesView) {
        isRecord = false
        v.setIsRecord(false)
        ivAudio.visibility = View.VISIBLE
        cvRecorder.visibility = View.GONE
        vpTest.setScroll(!isRecord)
    }


    /**
     * Copies the audio into the player's accessory model, shows the player and locks paging until
     * stopPlaying runs.
     */
    private fun startPlaying(ad: QuesAudios) {
        val accessory = CarefulTask.AccessoryInfoListBean()
        accessory.url = ad.audioUrl
        accessory.name = ad.name
        accessory.duration = ad.duration
        cvPlayer.loadAccessory(accessory)
        cvPlayer.visibility = View.VISIBLE
        ivClose.visibility = View.VISIBLE
        isPlaying = true
        vpTest.setScroll(!isPlaying)
    }

    private fun stopPlaying() {
        isPlaying = false
        vpTest.setScroll(!isPlaying)
        cvPlayer.visibility = View.GONE
        cvPlayer.stopPlayback()
        ivClose.visibility = View.VISIBLE
    }

    //删除文件提示
    private fun showMsg() {
        val dlg = MessageDialog.createWithButtons(
            getString(R.string.提示信息),
            getString(R.string.作业清除提示), getString(R.string.不删除), getString(R.string.要删除), true
        )
        // Either choice sets an OK result for the caller. Local files are deleted only on the
        // delete button.
        dlg.setOnMessageDialogListener { view, which ->
            if (which == 1) clearFile()
            dlg.dismiss()
            setResultOk(Bundle())
        }
        dlg.show(supportFragmentManager, TAG)
    }

    //清除题目中包含音频、图片
    private fun clearFile() {
        // Deletes the local files that were collected for upload, then the homework's audio
        // directory.
        waitUploadPath.onEach {
            FileUtil().delete(it)
        }
        homeWorkList?.apply {
            if (id > 0L) {
                FileUtil().delete(DirManager.getAudio(homeWorkList!!.id.toString()))
            }
        }
        waitUploadPath.clear()
    }

    //缓存
    private fun cacheWork() {
        // Writes a cache only when at least one question is answered. The file is named homework
        // id, underscore, user id, the name getCache reads and finishOrStart deletes.
        if (getHasAnswerSize() > 0) {
            homeWorkList?.apply {
                datas.clear()
                datas.addAll(testData)
                val json = GsonUtil.toJson(this)
                delCache(id.toString() + "_" + user_2?.id)
                FileUtil().saveExamStr(json, this@WorkTestActivity_v2, id.toString() + "_" + user_2?.id)
            }
            LogUtil.debug("作业缓存---")
        }
    }

    private fun delCache(fName: String) {
        LogUtil.debug("清除作业缓存---" + fName)
        FileUtil().deleteExamFile(this, fName)
    }

    private fun getCache(fName: String) {
        LogUtil.debug("获取作业缓存---" + fName)
        val cache = FileUtil().getExamStr(this, fName + "_" + user_2!!.id)
        if (!cache.isNullOrEmpty()) { //作答数据
            val h = GsonUtil.fromJson(cache, ResWorkInfo::class.java) as ResWorkInfo
            if (h.datas.isNotEmpty()) {
                homeWorkList?.apply {
                    datas.clear()
                    datas.addAll(h.datas)
                }
            }
        }
    }
    //是否展示过指引
    private var workStatus = PrefsCache.getInstance().getString("workStu") == "1"
    @SuppressLint("SuspiciousIndentation")
    override fun onStart() {
        super.onStart()
        aiAnalysisVm.start()
        LogUtil.debug("start---")
        // The permission dialog appears on every start until storage permission is granted.
        if (!hasSDPermission()) {
            showPermissionDlg()
        }
        //展示指引
        if (!workStatus) {
            Handler(mainLooper).postDelayed({
                // The flag is saved before the popup shows, and the popup is skipped if the
                // activity is finishing after the 500 ms delay.
                PrefsCache.getInstance().putString("workStu", "1")
                workStatus = true
                val stuGuidePop = PopWindowUtil.getStuGuidePop(this, PopWindowUtil.PositionListener { })
                if (!isFinishing)
                    stuGuidePop.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
            }, 500)
        }
    }

    override fun onStop() {
        super.onStop()
        aiAnalysisVm.stop()
        LogUtil.debug("stop---")
        // Playback is paused, not stopped, so isPlaying stays set and the player stays visible
        // after returning.
        if (cvPlayer.isPlaying()) { //正在播放
            cvPlayer.pausePlayback()
        }
        if (needCache) {
            cacheWork()
        }
        if (isRecord) { //正在录制
            cvRecorder.stopRecording()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the elapsed-time ticks and any other pending handler messages before the player
        // and recorder are released.
        messageHandler.removeCallbacksAndMessages(null)
        cvPlayer.release()
        cvRecorder.release()
    }
    override fun onBackPressed() {
        // Once questions are loaded, back asks for confirmation, and only when nothing is
        // recording or playing.
        if (testData.size > 0) {
            if (clickable()) {
                showConfirmDlg()
            }
        } else {
            super.onBackPressed()
        }
    }
    private fun observeAiAnalysis() {
        // Results go to the analysis dialog found by its fragment tag. If that dialog was closed,
        // the result is dropped.
        aiAnalysisVm.analysis.observe(this) { text ->
            if (!text.isNullOrEmpty()) currentAiDialog()?.showContent(text)
        }
        aiAnalysisVm.state.observe(this) { state ->
            if (state is AiAnalysisViewModel.State.Failed) {
                currentAiDialog()?.showFailed(state.msg)
            }
        }
    }

    private fun currentAiDialog(): AiAnalysisDialog? =
        supportFragmentManager.findFragmentByTag(TAG_AI_DIALOG) as? AiAnalysisDialog

    private fun showAiAnalysis(questionId: String) {
        // Ignores empty ids and any request made while an analysis dialog is already showing.
        if (questionId.isNotEmpty() && currentAiDialog() == null) {
            AiAnalysisDialog().show(supportFragmentManager, TAG_AI_DIALOG)
            aiAnalysisVm.requestAnalysis(questionId)
        }
    }

    companion object {
        private const val TAG_AI_DIALOG = "ai_analysis_dialog"
    }

    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    private val messageHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Message 1 adds one second and reposts itself after 1000 ms, so totalTime 65 shows as
            // 65000 ms. Messages 0 and -1 move one page forward or back, and 2 hides the loading
            // dialog.
            when (msg.what) {
                1 -> {
                    totalTime += 1
                    cvTitle.setRightText(TextStyleUtils.formatMillisAlwaysHms(totalTime * 1000L))
                    sendEmptyMessageDelayed(1, 1000)
                }
                0 -> {
                    vpTest.currentItem = vpTest.currentItem + 1
                }
                -1 -> {
                    vpTest.currentItem = vpTest.currentItem - 1
                }
                2 -> {
                    dismissLoading()
                }
            }
        }
    }
    /**
     * Starts as true so onStop caches answers. Submitting homework clears it, and adding an image
     * sets it again.
     */
    private var needCache = true
    /**
     * Filled by getUploadList before uploading, then read by clearFile to delete those local
     * files.
     */
    private val waitUploadPath = ArrayList<String>()


}
