/*
 * Lets a user grade a piece of homework by showing its questions in a swipeable pager, with a
 * strip of numbered answer cards across the top, a draggable record button and a draggable grading
 * panel. getTest (one student) or getWork (the whole work) fills testData, and initTest then
 * builds the first ten pages. addNextView builds further pages in batches as the user moves
 * forward, keeping testView, testIndex and testData aligned by index. Saving runs saveOne, then
 * getUploadList, getOss, upload and setUploadList to swap local file paths for uploaded URLs, and
 * finally commitOne to post scores. The isRecord and isPlaying flags, checked through clickable(),
 * block most other actions while audio is recording or playing.
 */
package com.norroza.online.edu.view.activity.work

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.app.hubert.guide.model.HighLight
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.AnswerBean
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.ResWorkInfo
import com.norroza.online.edu.api.bean.response.SingleQues
import com.norroza.online.edu.api.bean.response.student_careful.CarefulTask
import com.norroza.online.edu.api.bean.response.work.QuesAudios
import com.norroza.online.edu.api.bean.response.work.QuesFile
import com.norroza.online.edu.common.adapter.MyPagerAdapter
import com.norroza.online.edu.common.adapter.work.WorkResultCardAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutInflaterUtils
import com.norroza.online.edu.utils.LayoutManager
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.PlayActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.widget.ComplementQuesView
import com.norroza.online.edu.widget.CorrectView
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ExplainQuesView
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.MultipleQuesView
import com.norroza.online.edu.widget.NoScrollViewPager
import com.norroza.online.edu.widget.OnlineEditView
import com.norroza.online.edu.widget.ParseView
import com.norroza.online.edu.widget.audio.CarefulPlayer
import com.norroza.online.edu.widget.audio.QuesAudio
import org.json.JSONArray
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.BitmapUtils
import unnamed.DensityUtil
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import unnamed.PrefsCache
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.txtRes

/**
 * Screen state lives in fields shared by every callback; the single grading panel cvCorrect is
 * rebound to whichever subjective question is on screen, while each question page is built once
 * and kept in testView.
 */
class WorkCorrectActivity : UIActivity() {
    /**
     * Created anew on each add-image request; onActivityResult ignores every result while it is
     * still null.
     */
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    /**
     * Read from the extras. A value of 1 keeps the grading panel, the record button and parse
     * refreshes off. onPageSelected shows the panel only when the value is exactly 0, while init
     * and initTest only check that it is not 1.
     */
    private var correctState = 0
    /**
     * Button x when a touch on the record button begins; compared on release to tell a tap from a
     * drag.
     */
    private var downViewX = 0f
    private var downViewY = 0f
    /**
     * Finger position inside the record button at ACTION_DOWN; each ACTION_MOVE offset is measured
     * from it.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * touchY is the finger position inside the grading panel at its last down event. baseY is the
     * panel's resting y, captured on the first touch and used as the upper drag limit.
     */
    private var touchY = 0f
    private var baseY = 0f
    /**
     * Set by startPlaying and startRecord, cleared by stopPlaying and stopRecord; clickable()
     * refuses actions while either is true.
     */
    private var isPlaying = false
    private var isRecord = false
    private val TAG = this.javaClass.name
    /**
     * Bundle.getLong and getInt return 0 for a missing key, so these -1 defaults survive only when
     * the intent carries no extras at all, and getWork runs only when the caller passes negative
     * ids.
     */
    private var studentId: Long = -1
    private var classId = -1
    private var workId: Long = -1
    /**
     * Pager pages built so far, in testData order; its size never exceeds testData.size and equals
     * testIndex after every build.
     */
    private val testView = ArrayList<View>()
    /**
     * Wraps the same testView list, so adding pages only needs notifyDataSetChanged; addNextView
     * replaces it while it reports no pages.
     */
    private var vpAdapter = MyPagerAdapter(testView)
    /**
     * Question types in this list are shown read-only with MultipleQuesView and get no grading
     * panel or record button; every other type counts as subjective.
     */
    private val choiceType: Array<Int> = arrayOf(1, 2, 3, 11)
    /**
     * Type 8 pages use ComplementQuesView, type 12 pages use OnlineEditView, and the remaining
     * subjective types use ExplainQuesView.
     */
    private val complementType: Int = 8
    private val onlineType: Int = 12
    /**
     * Only this type shows the score-setting line, and only when both studentId and classId are
     * positive.
     */
    private val multipleType = 2
    /**
     * Index in testData of the next question that needs a page; it only grows and is incremented
     * once per page built.
     */
    private var testIndex = 0
    /**
     * Defaults to 1 when the extra is absent; together with correctState it decides whether a page
     * also gets the question's own parse view.
     */
    private var parseStatus = 1
    /**
     * 1 selects the multipleHalf label in the score-setting line; any other value, the -1 default
     * included, selects multipleAllRight.
     */
    private var mcqHalf = -1
    private var report: ResWorkInfo? = null
    /**
     * Filled once from the network and indexed by the pager, the answer-card adapter and the page
     * builders. A question's isSelect flag marks it as edited and waiting to be saved.
     */
    var testData: ArrayList<SingleQues> = ArrayList()
    /**
     * Ids of the first and last question, set in initTest when the list is non-empty and -1
     * otherwise.
     */
    private var firstId: Long = -1
    private var endId: Long = -1
    /**
     * Holds the same testData list object, so questions added later by the loaders appear after
     * setAnswerCard calls notifyDataSetChanged.
     */
    private val adp = WorkResultCardAdapter(testData, this)
    /**
     * Main-thread handler: message -1 moves the pager back one page, 0 moves it forward one, 2
     * hides the loading indicator; onDestroy drops pending messages.
     */
    private val hd: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == -1) {
                findViewById<NoScrollViewPager>(R.id.vpTest).currentItem = findViewById<NoScrollViewPager>(R.id.vpTest).currentItem - 1
            } else if (msg.what == 2) {
                dismissLoading()
            }else if (msg.what == 0) {
                findViewById<NoScrollViewPager>(R.id.vpTest).currentItem = findViewById<NoScrollViewPager>(R.id.vpTest).currentItem + 1
            }
        }
    }
    /**
     * Local files queued for upload during a save; only clearFile empties it, after a successful
     * commit.
     */
    private val waitUploadPath = ArrayList<String>()
    /**
     * Set by the exit-confirm dialog so that commitOne closes the screen once the save succeeds
     * instead of refreshing the parse.
     */
    private var waiteFinish = false
    /**
     * True once the guide has been shown, because initGuide2 stores "correct" as "1"; while false,
     * onStart schedules the guide.
     */
    var examStatus = PrefsCache.getInstance().getString("correct") == "1"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_correct_work)
        init()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun init() {
        findViewById<RecyclerView>(R.id.rvTop).layoutManager = LayoutManager().createHorizontalLayoutManager(this)
        findViewById<NoScrollViewPager>(R.id.vpTest).adapter = vpAdapter
        findViewById<RecyclerView>(R.id.rvTop).adapter = adp
        findViewById<NoScrollViewPager>(R.id.vpTest).setScroll(true)
        // onPageSelected is not called for the initial page 0, which is why initTest sets up the
        // first question's header and panel itself.
        findViewById<NoScrollViewPager>(R.id.vpTest).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Builds ten more pages when the last built page is reached. Example: 25 questions
                // with pages 0–9 built; selecting position 9 builds pages 10–19.
                if (position >= testView.size - 1 && testView.size < testData.size) {
                    addNextView(10)
                }
                if (testData[position].type in choiceType) {
                    findViewById<Button>(R.id.ivAudio).visibility = View.INVISIBLE
                    findViewById<LinearLayout>(R.id.llCorrect).visibility = View.GONE
                    // currentItem already equals position here, so the header shows the accuracy
                    // of the question just selected.
                    findViewById<TextView>(R.id.tvTop).text = TextStyleUtils.highlightText(getString(R.string.aveAccuracy) + "       " + testData[findViewById<NoScrollViewPager>(R.id.vpTest).currentItem].accuracy + "%", testData[findViewById<NoScrollViewPager>(R.id.vpTest).currentItem].accuracy.toString() + "%", AppConfig.colorGreen, 1.1f)
                    setScoreSetting(testData[position].type == multipleType)
                } else {
                    // Rebinds the shared grading panel to this question; in any other state the
                    // panel keeps its previous binding and visibility.
                    if (correctState == 0) {
                        findViewById<LinearLayout>(R.id.llCorrect).visibility = View.VISIBLE
                        addCorrectView(testData[position])
                        findViewById<Button>(R.id.ivAudio).visibility = View.VISIBLE
                    }
                    // Re-shows the teacher parse stored on the question, so a comment saved
                    // earlier becomes visible when its page is revisited.
                    notifyParse()
                    findViewById<TextView>(R.id.tvTop).txtRes( R.string.批改主观题提示)
                    setScoreSetting(false)
                }
                adp.setFocusItem(findViewById<NoScrollViewPager>(R.id.vpTest).currentItem)
            }

        })
        // With no extras, no loader runs and the screen stays empty.
        intent.extras?.let {
            workId = it.getLong("workId")
            classId = it.getInt("classId")
            studentId = it.getLong("stuId")
            correctState = it.getInt("correctState")
            parseStatus = it.getInt("parseStatus", 1)
            mcqHalf = it.getInt("mcqHalf", -1)
            findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(it.getString("userName", ""), this)
            // Both ids negative loads the whole work through getWork; otherwise one student's
            // answers are loaded through getTest.
            if (studentId < 0 && classId < 0) {
                getWork()
            } else {
                getTest()
            }
        }
        // The more-actions menu exists only for an editable state with a positive student id;
        // otherwise the record button is hidden for good.
        if (correctState != 1 && studentId > 0) {
            findViewById<CustomTitleBar>(R.id.cvTitle).setRightImg(R.mipmap.btn_gdgn)
            findViewById<CustomTitleBar>(R.id.cvTitle).rightImgView.setOnClickListener {
                if (clickable()) showPopMenu()
            }
        } else {
            findViewById<Button>(R.id.ivAudio).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            stopPlaying()
        }
        // Index 0 is compared with x positions and index 1 with y positions, as the screen width
        // and height.
        val windowSize = DensityUtil.getScreenSize(this@WorkCorrectActivity)
        // Drag handler for the floating record button; a release without movement counts as a tap.
        findViewById<Button>(R.id.ivAudio).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    downY = event.y
                    downViewX = findViewById<Button>(R.id.ivAudio).x
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_MOVE -> {
                    val moveX = event.x - downX
                    val moveY = event.y - downY
                    val x = findViewById<Button>(R.id.ivAudio).x
                    val y = findViewById<Button>(R.id.ivAudio).y
                    val w = findViewById<Button>(R.id.ivAudio).width
                    val h = findViewById<Button>(R.id.ivAudio).height
                    val next = x + moveX
                    // Horizontal moves are clamped. Example: width 1080, button height 150, x 1000
                    // and moveX 20 give next 1020; 1020 + 150 > 1080, so x becomes 930.
                    if (next + h > windowSize[0]) {
                        findViewById<Button>(R.id.ivAudio).x = (windowSize[0] - h).toFloat()
                    } else if (next <= 0) {
                        findViewById<Button>(R.id.ivAudio).x = 0f
                    } else {
                        findViewById<Button>(R.id.ivAudio).x = next
                    }
                    val nextY = y + moveY
                    // Past the bottom, the button is placed 1.5 widths above the screen bottom;
                    // above the title bar, it stops at the title bar's height.
                    if (nextY + w > windowSize[1]) {
                        findViewById<Button>(R.id.ivAudio).y = windowSize[1] - w * 1.5f
                    }else if (nextY <= findViewById<CustomTitleBar>(R.id.cvTitle).height) {
                        findViewById<Button>(R.id.ivAudio).y = findViewById<CustomTitleBar>(R.id.cvTitle).height.toFloat()
                    }else {
                        findViewById<Button>(R.id.ivAudio).y = nextY
                    }
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_UP -> {
                    val currentViewX = findViewById<Button>(R.id.ivAudio).x
                    // On release the button snaps flush to the nearer side: past half the width it
                    // goes to the right edge (width minus button width), otherwise to x 0.
                    if (findViewById<Button>(R.id.ivAudio).x > windowSize[0] / 2) {
                        findViewById<Button>(R.id.ivAudio).x = windowSize[0].toFloat() - findViewById<Button>(R.id.ivAudio).width
                    } else {
                        findViewById<Button>(R.id.ivAudio).x = 0f
                    }
                    // an unmoved button counts as a click that starts recording
                    if (downViewX == currentViewX) {
                        // Recording starts only when cvCorrect.isMax() is false and no audio is
                        // playing. The recording goes to the CorrectView with id correct inside
                        // llCorrect, for the question currently on screen.
                        if (!findViewById<CorrectView>(R.id.cvCorrect).isMax() && !isPlaying) {
                            if (hasPermission(Manifest.permission.RECORD_AUDIO)) {
                                findViewById<LinearLayout>(R.id.llCorrect).findViewById<CorrectView>(R.id.correct)?.let {
                                    startRecord(testData[findViewById<NoScrollViewPager>(R.id.vpTest).currentItem].id, it) }
                            }
                            // Called whether or not the permission is already held.
                            requestPermission(Manifest.permission.RECORD_AUDIO)
                        }
                        return@setOnTouchListener true
                    } else {
                        return@setOnTouchListener false
                    }
                }
                else -> return@setOnTouchListener false
            }
        }
        // Drag handler for the grading panel: vertical only, between baseY and baseY plus 70% of
        // its height. Example: baseY 800 and height 600 allow y from 800 to 1220.
        findViewById<LinearLayout>(R.id.llCorrect).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // baseY is captured only on the first touch, so that touch must happen while
                    // the panel is at its resting position.
                    if (baseY < 1) {
                        baseY = findViewById<LinearLayout>(R.id.llCorrect).y
                    }
                    touchY = event.y
                    downViewY = findViewById<LinearLayout>(R.id.llCorrect).y
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_MOVE -> {
                    val moveY = event.y - touchY
                    val y = findViewById<LinearLayout>(R.id.llCorrect).y
                    // A move that would leave the range is dropped entirely rather than clamped,
                    // so the panel can stop short of the exact limit.
                    if (findViewById<LinearLayout>(R.id.llCorrect).y + moveY >= baseY && findViewById<LinearLayout>(R.id.llCorrect).y + moveY <= baseY + findViewById<LinearLayout>(R.id.llCorrect).height * .7f) {
                        findViewById<LinearLayout>(R.id.llCorrect).y = y + moveY
                    }
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_UP -> {
                    val currentViewY = findViewById<LinearLayout>(R.id.llCorrect).y
                    // Consumes the release only when the panel did not move.
                    return@setOnTouchListener downViewY == currentViewY
                }
                else -> return@setOnTouchListener false
            }
        }
        // Every player report closes the player and restores pager swiping; a non-zero code also
        // shows the message.
        findViewById<CarefulPlayer>(R.id.player).setOnInfo(object : CarefulPlayer.PlayCallback {
            override fun callback(msg: String, code: Int) {
                stopPlaying()
                if (code != 0) {
                    ToastUtils.showFormattedToast(msg)
                }
            }
        })

    }

    /**
     * When both flags are set, both toasts are shown; the result is true only when nothing is
     * recording or playing.
     */
    private fun clickable(): Boolean {
        if (isRecord) ToastUtils.showResToast(R.string.请先结束录音)
        if (isPlaying) ToastUtils.showResToast(R.string.请先关闭音频)
        return !isRecord && !isPlaying
    }

    @SuppressLint("SetTextI18n")
    private fun setScoreSetting(isMultipleChoice: Boolean) {
        val visibility = isMultipleChoice && studentId > 0 && classId > 0
        findViewById<TextView>(R.id.tvScoreSetting).visibility = if (visibility) View.VISIBLE else View.GONE
        if (visibility) {
            findViewById<TextView>(R.id.tvScoreSetting).text = "${getString(R.string.scoreSetting)}：${
                getString(if (mcqHalf == 1) R.string.multipleHalf else R.string.multipleAllRight)
            }"
        }
    }

    /**
     * Drops the fraction from whole numbers: 5.0 gives "5", 4.5 gives "4.5".
     */
    private fun scoreText(score: Float): String {
        return if (score % 1f == 0f) score.toInt().toString() else score.toString()
    }

    /**
     * Runs once the loaders have filled testData. It sets up the header and panel for the first
     * question, numbers the questions, builds the answer card and the first ten pages, and hides
     * the loading indicator.
     */
    private fun initTest() {
        if (testData.isNotEmpty()) {
            if (testData.first().type in choiceType) {
                findViewById<Button>(R.id.ivAudio).visibility = View.GONE
                findViewById<TextView>(R.id.tvTop).text = TextStyleUtils.highlightText(
                    getString(R.string.批改客观题提示) + "       " + testData[findViewById<NoScrollViewPager>(R.id.vpTest).currentItem].accuracy + "%",
                    testData[findViewById<NoScrollViewPager>(R.id.vpTest).currentItem].accuracy.toString() + "%", AppConfig.colorGreen, 1.1f
                )
                setScoreSetting(testData.first().type == multipleType)
            } else {
                // The record button and panel appear only outside state 1, yet cvCorrect is bound
                // to the first question in every state.
                if (correctState != 1) {
                    findViewById<LinearLayout>(R.id.llCorrect).visibility = View.VISIBLE
                    findViewById<Button>(R.id.ivAudio).visibility = View.VISIBLE
                }
                addCorrectView(testData.first())
                findViewById<TextView>(R.id.tvTop).txtRes( R.string.批改主观题提示)
                setScoreSetting(false)
            }
        }
        // Gives each question a 1-based order string ("1", "2", ...) for display.
        testData.forEachIndexed { index, ques ->
            ques.order = (index + 1).toString()
        }
        if (testData.size > 0) {
            firstId = testData.first().id
            endId = testData.last().id
        }
        setAnswerCard()
        // testIndex is 0 here, so this builds pages for questions 0 to 9, or fewer if the list is
        // shorter.
        addNextView(10)
        dismissLoading()
        // The header line is shown only for a specific student in a specific class.
        findViewById<TextView>(R.id.tvTop).visibility = if (studentId > 0 && classId > 0) View.VISIBLE else View.GONE
        adp.setFocusItem(findViewById<NoScrollViewPager>(R.id.vpTest).currentItem)
    }

    /**
     * Applies the answer-card look and current focus, refreshes the list once, and routes card
     * taps to toIndex.
     */
    private fun setAnswerCard() {
        adp.setBackGround(R.drawable.circle_green_disable_bg, false)
        adp.setFocusItem(findViewById<NoScrollViewPager>(R.id.vpTest).currentItem, false)
        adp.setPosVisible(View.GONE, false)
        adp.notifyDataSetChanged()
        // The adapter was already attached in init, so this line acts only if it has been cleared
        // since then.
        if (findViewById<RecyclerView>(R.id.rvTop).adapter == null) findViewById<RecyclerView>(R.id.rvTop).adapter = adp
        adp.setOnItemClickListener(object : WorkResultCardAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: SingleQues) {
                toIndex(pos)
            }
        })
    }

    /**
     * Pages may not exist yet for a far question. Example: 10 pages built and index 14 gives
     * addNextView(5), which builds pages 10–14 before the jump.
     */
    private fun toIndex(index: Int) {
        if (index > testView.size - 1) {
            addNextView(index - (testView.size - 1))
        }
        findViewById<NoScrollViewPager>(R.id.vpTest).setCurrentItem(index)
    }

    /**
     * Builds up to size pages starting at testIndex and stops early once every question has a
     * page.
     */
    private fun addNextView(size: Int) {
        for (index in 1..size) {
            if (testView.size >= testData.size) break
            // Objective questions get the bare question view; subjective ones get a scrollable
            // column of the question view plus parse views.
            if (testData[testIndex].type in choiceType) {
                testView.add(setQuesForView())
            } else {
                val sv = NestedScrollView(this)
                val ll = LinearLayout(this).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(setQuesForView())
                    //添加解析
                    val parseView = addParseView(0, testData[testIndex]).apply { id = testData[testIndex].id.toInt() }
                    // For an editable screen with parseStatus 1, only the teacher parse is shown,
                    // hidden but still taking space while the question has no comment. Otherwise
                    // the question's own parse is added above it.
                    if (parseStatus == 1 && correctState != 1) {
                        if (testData[testIndex].comment.isNullOrEmpty()) parseView.visibility = View.INVISIBLE
                    } else {
                        addView(addParseView(1, testData[testIndex]))
                    }
                    addView(parseView)

                    setPadding(0, 0, 0, DensityUtil.dp2px(this@WorkCorrectActivity, 120f))
                }
                sv.addView(ll)
                testView.add(sv)
            }
            // Must come after setQuesForView and addParseView, which read testData[testIndex].
            ++testIndex
        }
        // The first build installs a fresh adapter; later builds only notify the existing one.
        if (vpAdapter.count < 1) {
            vpAdapter = MyPagerAdapter(testView)
            findViewById<NoScrollViewPager>(R.id.vpTest).adapter = vpAdapter
        } else {
            vpAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Reads testData[testIndex], so it must be called before testIndex is incremented.
     */
    private fun setQuesForView(): View {
        return testData[testIndex].run {
            when {
                type in choiceType -> {
                    addSingle(testData[testIndex])
                }
                type == complementType -> {
                    addComplementView(testData[testIndex])
                }
                type == onlineType -> {
                    addOnlineView(testData[testIndex])
                }
                else -> {
                    addExplain(testData[testIndex])
                }
            }
        }
    }


    /**
     * Read-only objective view with its parse shown; images open the viewer and files open through
     * toWeb, both only when clickable() allows.
     */
    private fun addSingle(ques: SingleQues): MultipleQuesView {
        return MultipleQuesView(this).apply {
            setEnable(false)
            setParseShow(true)
            initQues(ques)
            setOnOptionClick(object : MultipleQuesView.OptionClickListener {
                override fun onOptionClick(type: MultipleQuesView.ClickType, target: String, all: ArrayList<String>) {
                    when (type) {
                        MultipleQuesView.ClickType.SEE_IMG -> if (clickable()) showImgDialog(all, all.indexOf(target))
                        MultipleQuesView.ClickType.TYPE_FILE ->{
                            if (clickable())  toWeb(target)
                        }
                        else -> {}
                    }
                }

                override fun onAudioClick(ad: QuesAudios) {
                    // Audio plays unless cvCorrect is recording; the isPlaying check of
                    // clickable() is skipped, so the player is simply loaded again.
                    if(!this@WorkCorrectActivity.findViewById<CorrectView>(R.id.cvCorrect).isRecord())   startPlaying(ad)
                }
            })
        }
    }

    private fun addExplain(ques: SingleQues): ExplainQuesView {
        return ExplainQuesView(this).apply {
            // Tag is the question's position from indexOf, so it is the first matching position if
            // an equal question appears twice.
            tag = testData.indexOf(ques)
            setEnable(false)
            initQues(ques)
            setOnOptionClick(object : ExplainQuesView.OnOptionClickListener {
                override fun onOptionClick(type: ExplainQuesView.ClickType, target: String, all: ArrayList<String>) {
                    when (type) {
                        ExplainQuesView.ClickType.SEE_IMG -> if (clickable()) showImgDialog(all, all.indexOf(target))
                        ExplainQuesView.ClickType.SEE_FILE ->if (clickable()) toWeb(target)
                        else -> {}
                    }
                }

                override fun onAudioClick(type: ExplainQuesView.ClickType, ad: QuesAudios) {
                    when (type) {
                        ExplainQuesView.ClickType.PLAY_AUDIO -> if (clickable()) startPlaying(ad)
                        else -> {}
                    }
                }
            })
        }
    }

    /**
     * Click types other than TYPE_FILE are all handled as image views.
     */
    private fun addComplementView(ques: SingleQues): ComplementQuesView {
        return ComplementQuesView(this).apply {
            setEnable(false)
            setParseShow(0)
            initContent(ques)
            setOnOptionClick(object : ComplementQuesView.OptionClickListener {
                override fun onOptionClick(type: ComplementQuesView.ClickType, target: String, all: ArrayList<String>) {
                    if (type == ComplementQuesView.ClickType.TYPE_FILE) {
                        if (clickable()) toWeb(target)
                    } else if (clickable()) showImgDialog(all, all.indexOf(target))
                }

                override fun onAudioClick(ad: QuesAudios) {
                    if(!this@WorkCorrectActivity.findViewById<CorrectView>(R.id.cvCorrect).isRecord()) startPlaying(ad)
                }
            })
        }
    }

    /**
     * Actions from this view go straight to toWeb, the image viewer or the player without passing
     * through clickable().
     */
    private fun addOnlineView(ques: SingleQues): OnlineEditView {
        return OnlineEditView(this).apply {
            initContent(ques)
            setEnable(false)

            setOnOptionClick(object : OnlineEditView.OptionClickListener {
                override fun onOptionClick(type: OnlineEditView.ClickType, target: String, all: ArrayList<String>) {
                    when (type) {
                        OnlineEditView.ClickType.ANSWERCHANGE -> toWeb(target)
                        OnlineEditView.ClickType.SEE_IMG -> showImgDialog(all, all.indexOf(target))
                        OnlineEditView.ClickType.TYPE_FILE -> toWeb(target)
                        else -> {}
                    }
                }

                override fun onAudioClick(ad: QuesAudios) {
                    startPlaying(ad)
                }
            })
        }
    }

    /**
     * Rebinds the shared panel to ques and replaces its listener, so panel actions always refer to
     * the question most recently bound; the score entry appears only when the question carries a
     * positive maximum score.
     */
    private fun addCorrectView(ques: SingleQues) {
        findViewById<CorrectView>(R.id.cvCorrect).initTeacherParse(ques)
        findViewById<CorrectView>(R.id.cvCorrect).setScoreVisible(ques.questionScore > 0)
        findViewById<CorrectView>(R.id.cvCorrect).setOnOptionClick(object : CorrectView.OptionClickListener {
            override fun onOptionClick(type: CorrectView.ClickType, target: String, all: ArrayList<String>) {
                when (type) {
                    CorrectView.ClickType.ADD_IMG -> {
                        if (clickable()) {
                            // A new helper each time, so onActivityResult reads the path of the
                            // latest request.
                            choiceUploadUtil = FileChoiceUploadUtil(this@WorkCorrectActivity)
                            if (hasPermission()) choiceUploadUtil?.showAddDialog() else requestPermission()
                        }
                    }
                    CorrectView.ClickType.SEE_IMG -> if (clickable()) showImgDialog(all, all.indexOf(target))
                    // Saves every question currently marked isSelect, not only the one on screen.
                    CorrectView.ClickType.SAVE_CORRECT -> if (clickable()) saveOne(checkCorrect())
                    CorrectView.ClickType.SEE_FILE -> if (clickable()) toWeb(target)
                    else -> {}
                }
            }

            override fun onAudioClick(type: CorrectView.ClickType, ad: QuesAudios) {
                when (type) {
                    CorrectView.ClickType.PLAY_AUDIO -> if(!findViewById<CorrectView>(R.id.cvCorrect).isRecord()) startPlaying(ad)
                    // Delete and modify both open the same confirmation popup; what happens next
                    // depends on AudioConfirmListener.
                    CorrectView.ClickType.DEL_AUDIO -> if (clickable()) showAudioConfirmDlg(ad, findViewById<CorrectView>(R.id.cvCorrect))
                    CorrectView.ClickType.MODIFY_AUDIO -> if (clickable()) showAudioConfirmDlg(ad, findViewById<CorrectView>(R.id.cvCorrect))
                    else -> {}
                }
            }
        })
    }

    /**
     * type 1 fills the view with the question's own parse; any other value fills it with the
     * teacher parse stored on the question.
     */
    private fun addParseView(type:Int, ques: SingleQues): View {
        return ParseView(this).apply {
            if(type==1) initQuesParse(ques)else initTeacherParse(ques)
            setOnOptionClick(object : ParseView.ParseClickListener {
                override fun onParseClick(target: String) {
                    if (clickable()) {
                        val args = Bundle()
                        args.putString("url", target)
                        // A parse link opens PlayActivity with the link as its url.
                        startActivity(PlayActivity::class.java,args)
                    }
                }
                override fun onOptionClick(target: String, all: ArrayList<String>) {
                    if (clickable()) {
                        // Links that FileUtil recognises as images open the viewer; everything
                        // else goes through toWeb.
                        if (FileUtil().isImage(target)) showImgDialog(all, all.indexOf(target))
                        else {
                            toWeb(target)
                        }
                    }
                }

                override fun onAudioClick(ad: QuesAudios) {
                    if(!this@WorkCorrectActivity.findViewById<CorrectView>(R.id.cvCorrect).isRecord())   startPlaying(ad)
                }

                override fun onFileClick(target: QuesFile, all: ArrayList<QuesFile>) {
                    // Only files of type "images" react to a click.
                    if (target.type == "images") {
                        showImgDialog(target.fileUrl)
                    }
                }
            })
        }
    }

    /**
     * Loads the audio into the single shared player and locks pager swiping until stopPlaying
     * runs; refused while cvCorrect is recording.
     */
    private fun startPlaying(ad: QuesAudios) {
        if (findViewById<CorrectView>(R.id.cvCorrect).isRecord()) return
        findViewById<CarefulPlayer>(R.id.player).loadAccessory(CarefulTask.AccessoryInfoListBean().apply {
            url = ad.audioUrl
            name = ad.name
            duration = ad.duration
        })
        findViewById<CarefulPlayer>(R.id.player).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivClose).visibility = View.VISIBLE
        isPlaying = true
        findViewById<NoScrollViewPager>(R.id.vpTest).setScroll(!isPlaying)
    }

    /**
     * Undoes startPlaying; reached from the close button and from every player report.
     */
    private fun stopPlaying() {
        isPlaying = false
        findViewById<NoScrollViewPager>(R.id.vpTest).setScroll(!isPlaying)
        findViewById<CarefulPlayer>(R.id.player).stopPlayback()
        findViewById<CarefulPlayer>(R.id.player).visibility = View.GONE
        findViewById<ImageView>(R.id.ivClose).visibility = View.GONE
    }

    /**
     * Records for quesId into the given panel view and locks pager swiping. Both the activity flag
     * and the view's own flag are set, and the view flag stops a second start.
     */
    private fun startRecord(quesId: Long, view: CorrectView) {
        if (view.isRecord()) return
        isRecord = true
        view.setIsRecord(true)
        findViewById<Button>(R.id.ivAudio).visibility= View.GONE
        findViewById<com.norroza.online.edu.widget.audio.QuesAudio>(R.id.cvRecorder).visibility= View.VISIBLE
        // The recorder is given workId, while clearFile deletes DirManager.getAudio(workId) after
        // a successful save.
        findViewById<com.norroza.online.edu.widget.audio.QuesAudio>(R.id.cvRecorder).startRecording(workId)
        findViewById<NoScrollViewPager>(R.id.vpTest).setScroll(!isRecord)
        findViewById<com.norroza.online.edu.widget.audio.QuesAudio>(R.id.cvRecorder).setOnInfoCallback(object : com.norroza.online.edu.widget.audio.QuesAudio.RecordCallback {
            override fun onComplete(path: String?, duration: Long) {
                stopRecord()
                val audios = QuesAudios()
                audios.audioUrl = path
                // Type 3 marks a local recording: getUploadList queues only type-3 audios for
                // upload, and commitOne sends only type-3 audios.
                audios.type = 3
                audios.duration = TextStyleUtils.formatSecondsHms(duration)
                audios.workQuestionId = quesId
                view.addAudioPath(audios) //记录录音，未上传
                view.setIsRecord(false)
            }

            fun onErr(err: String?) {
                stopRecord()
            }
        })
    }

    /**
     * Clears only the activity flag and restores the button and swiping; the panel view's flag is
     * reset separately in onComplete.
     */
    private fun stopRecord() {
        isRecord = false
        findViewById<Button>(R.id.ivAudio).visibility= View.VISIBLE
        findViewById<com.norroza.online.edu.widget.audio.QuesAudio>(R.id.cvRecorder).visibility = View.GONE
        findViewById<NoScrollViewPager>(R.id.vpTest).setScroll(!isRecord)
    }

    /**
     * Button 1 saves the selected questions and closes after the commit succeeds; the other button
     * closes without saving.
     */
    private fun showConfirmDlg() {
        val dlg = MessageDialog.createWithButtons(getString(R.string.提示信息), getString(R.string.批改作业保存提示), getString(R.string.直接退出), getString(R.string.保存并退出), true)
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, which: Int) {
                dlg.dismiss()
                if (which == 1) {
                    waiteFinish = true
                    saveOne(checkCorrect())
                } else finish()
            }
        })
        dlg.show(supportFragmentManager, TAG)
    }

    private fun showImgDialog(pic: String) {
        showImgDialog(arrayListOf(pic), 0)
    }

    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        val dlg = ImgShowDialog.createWithListAndPosition(pic, pos)
        dlg.show(supportFragmentManager, TAG)
    }

    /**
     * Shows a centred popup labelled with the audio's name, and hands the panel view and the audio
     * to AudioConfirmListener.
     */
    private fun showAudioConfirmDlg(name: QuesAudios, v: CorrectView) {
        mPopupWindow = PopWindowUtil.getAudioInput(this, AudioConfirmListener(v,name), name.name)
        mPopupWindow?.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    /**
     * Declining the permission request closes the screen.
     */
    private fun showPermissionDlg() {
        val dlg = MessageDialog.createWithButtons(getString(R.string.提示信息), getString(R.string.批改授权提示), getString(R.string.cancel), getString(R.string.授权), true)
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, which: Int) {
                dlg.dismiss()
                if (which == 1) {
                    requestPermission()
                } else finish()
            }
        })
        dlg.show(supportFragmentManager, TAG)
    }

    /**
     * Results count only with RESULT_OK after an add-image request. Code 272 appends the helper's
     * path; codes 273 and 274 replace the panel's picture list from the "data" extra and set its
     * "isAll" flag.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && choiceUploadUtil != null) {
            when (requestCode) {
                272 -> {
                    findViewById<CorrectView>(R.id.cvCorrect).addPicPath(choiceUploadUtil!!.path)
                }
                273 -> {
                    data?.extras?.let {
                        val array = it.getStringArrayList("data")
                        val isAll = it.getBoolean("isAll", false)
                        findViewById<CorrectView>(R.id.cvCorrect).setPicList(array)
                        findViewById<CorrectView>(R.id.cvCorrect).setAll(isAll)
                    }
                }
                274 -> {
                    data?.extras?.let {
                        val array = it.getStringArrayList("data")
                        val isAll = it.getBoolean("isAll", false)
                        findViewById<CorrectView>(R.id.cvCorrect).setPicList(array)
                        findViewById<CorrectView>(R.id.cvCorrect).setAll(isAll)
                    }
                }
            }
        }
    }

    /**
     * 获取待上传图片
     */
    private fun getUploadList(ques: ArrayList<SingleQues>) {
        // A comment or audio URL containing "storage" or DirManager.ROOT_PATH is treated as a
        // local file that must be uploaded before the commit.
        for (q in ques) {
            if (q.comment != null) { //简答题评论(主观题批改)
                if (q.comment.contains("storage") || q.comment.contains(DirManager.ROOT_PATH)) {
                    (GsonUtil.fromJson(q.comment, AnswerBean::class.java) as AnswerBean).run {
                        // Local images pass through compressImageIfLarge before being queued.
                        this.imgs.forEach { if (it.contains("storage") || it.contains(DirManager.ROOT_PATH)) waitUploadPath.add(BitmapUtils().compressImageIfLarge(it)) }
                        waitUploadPath.addAll((this.videos + this.audio + this.txts).filter { it.contains("storage") || it.contains(DirManager.ROOT_PATH) })
                    }
                }
            }
            if (q.type !in choiceType) {  //语音(主观题批改)
                q.tworkQuestionAudioList.forEach {
                    if (it.type == 3) if (it.audioUrl.contains("storage") || it.audioUrl.contains(DirManager.ROOT_PATH)) waitUploadPath.add(it.audioUrl)
                }
            }
        }
        // With nothing to upload, scores are committed straight away; the loading indicator shown
        // by saveOne stays until a callback hides it.
        if (waitUploadPath.isNotEmpty()) {
            getOss(waitUploadPath, ques)
        } else commitOne(ques)
    }

    /**
     * Fetches the credentials needed for the file upload; a success without data does nothing
     * further.
     */
    private fun getOss(urls: ArrayList<String>, quesses: ArrayList<SingleQues>) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let { upload(it, urls, quesses) }
            }

            override fun OnFailed(err: String?, errCode: Int) {
                ToastUtils.showFormattedToast(err)
                dismissLoading()
            }
        }, getToken())
    }

    /**
     * Adds the comma-joined local paths to the credential JSON, for example ["a", "b"] gives
     * "a,b", then starts the asynchronous upload.
     */
    private fun upload(js: String, urls: ArrayList<String>, quesses: ArrayList<SingleQues>) {
        val json = JSONObject(js)
        var paths = ""
        urls.forEach {
            paths += "${if (paths.isNotEmpty()) ",$it" else it}"
        }
        // The credentials returned by GET_OSS are sent to AsyncOSSUtil together with the joined path
        // list.
        json.put("path", paths)
        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnProgress(uploadProgress: Long, totalSize: Long) {}
            override fun OnSuccess(result: String) {
                // The result is parsed as a list of ResFile, each pairing an uploaded file name
                // with its remote URL.
                val pathList = GsonUtil.parseList(result, ResFile::class.java) as ArrayList<ResFile>
                setUploadList(pathList, quesses)
            }

            override fun OnFailed(error: String) {
                ToastUtils.showFormattedToast(getString(R.string.上传失败ex, error))
                dismissLoading()
            }
        }).execute(json.toString())
    }

    /**
     * Rewrites local paths to remote URLs by matching each returned fileName as a substring of the
     * local path. Images and videos are told apart by extension, and any other file is tried
     * against both audio and txts.
     */
    private fun setUploadList(list: ArrayList<ResFile>, quesses: ArrayList<SingleQues>) {
        for (q in quesses) {
            if (q.comment != null && (q.comment.contains("storage") || q.comment.contains(DirManager.ROOT_PATH))) {
                (GsonUtil.fromJson(q.comment, AnswerBean::class.java) as AnswerBean).run {
                    list.forEach { file ->
                        if (FileUtil().isImage(file.fileName)) {
                            imgs.forEach {
                                if (it.contains(file.fileName)) imgs[imgs.indexOf(it)] = file.fileUrl
                            }
                        } else if (FileUtil().isVideo(file.fileName)) {
                            videos.forEach {
                                if (it.contains(file.fileName)) videos[videos.indexOf(it)] = file.fileUrl
                            }
                        } else {
                            audio.forEach { if (it.contains(file.fileName)) audio[audio.indexOf(it)] = file.fileUrl }
                            txts.forEach { if (it.contains(file.fileName)) txts[txts.indexOf(it)] = file.fileUrl }
                        }
                    }
                    // Writes the rewritten answer back into the comment, so commitOne sends remote
                    // URLs.
                    q.comment = GsonUtil.toJson(this)
                }
            }
            // The audio list is serialized only to check for local paths and file names; each
            // returned file replaces the first type-3 audio whose URL contains its name.
            val audios: String = GsonUtil.toJsonList(q.tworkQuestionAudioList)
            if (audios.contains("storage") || audios.contains(DirManager.ROOT_PATH)) {
                list.forEach { file ->
                    if (GsonUtil.toJsonList(q.tworkQuestionAudioList).contains(file.fileName)) {
                        for (ad in q.tworkQuestionAudioList) {
                            if (ad.type == 3 && ad.audioUrl.contains(file.fileName)) {
                                ad.audioUrl = file.fileUrl
                                break
                            }
                        }
                    }
                }
            }
        }
        commitOne(quesses)
    }

    /**
     * Loads one student's answers for this work and class. Empty data shows a toast and leaves an
     * empty screen; a failure closes the screen.
     */
    private fun getTest() {
        showLoading(TAG)
        val params = ArrayList<Param>()
        val url = Api().GET_STU_WORK_INFO
        with(params) {
            add(Param("workId", workId))
            add(Param("studentId", studentId))
            add(Param("classId", classId))
        }
        OkHttpUtil.getInstance().requestAsyncGet(url, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (!resp?.data.isNullOrEmpty()) {
                    // Appends into the list shared with the adapter; initTest then builds the
                    // pages.
                    testData.addAll(GsonUtil.parseList(resp!!.data, SingleQues::class.java) as ArrayList<SingleQues>)
                    initTest()
                } else {
                    ToastUtils.showResToast(R.string.暂无试题)
                    dismissLoading()
                }
            }

            override fun OnFailed(err: String?, errCode: Int) {
                ToastUtils.showFormattedToast(err)
                dismissLoading()
                finish()
            }
        }, getToken(), params)
    }

    /**
     * Loads the whole work; the questions in report.datas are appended to testData.
     */
    private fun getWork() {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_WORK_INFO, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                report = GsonUtil.fromJson(resp!!.data, ResWorkInfo::class.java) as ResWorkInfo
                report?.run {
                    testData.addAll(this.datas)
                    initTest()
                }
            }

            override fun OnFailed(err: String?, errCode: Int) {
                ToastUtils.showFormattedToast(err)
                dismissLoading()
            }
        }, getToken(), Param("workId", workId))
    }

    /*调用第三方下载查看*/
    private fun toWeb(resource:String) {
        val args = Bundle()
        // The resource string is formatted into AppConfig.officeViewUrlFormat and opened in
        // WebActivity.
        args.putString("url", String.format(AppConfig.officeViewUrlFormat, resource))
        startActivity(WebActivity::class.java, args)
    }

    /**
     * 保存批改
     */
    private fun saveOne(quesses: ArrayList<SingleQues>) {
        // cvCorrect must pass validateScore first. The score checks then run over every selected
        // question in testData with a positive maximum, whatever list is passed in.
        if (!findViewById<CorrectView>(R.id.cvCorrect).validateScore()) return
        testData.forEachIndexed { index, ques ->
            if (!ques.isSelect || ques.questionScore <= 0) return@forEachIndexed
            if (ques.score < 0) {
                ToastUtils.showFormattedToast(getString(R.string.scoreNotNegative))
                toIndex(index)
                return
            }
            // Example: maximum 10 and score 12 shows scoreOverMax with "10", jumps to that
            // question and aborts the save.
            if (ques.score > ques.questionScore) {
                ToastUtils.showFormattedToast(getString(R.string.scoreOverMax, scoreText(ques.questionScore)))
                toIndex(index)
                return
            }
        }
        // Shown here and hidden by the failure callbacks of the upload chain or by commitOne's
        // result.
        showLoading(TAG)
        getUploadList(quesses)
    }

    /**
     * 提交批改
     */
    private fun commitOne(quesses: ArrayList<SingleQues>) {
        val questionScoreList = JSONArray()
        for (q in quesses) {
            val workQuestionScore = JSONObject()
            val audios = ArrayList<QuesAudios>()
            q.tworkQuestionAudioList.forEach { if (it.type == 3) audios.add(it) } //只上传录音
            val audiosAr = JSONArray(GsonUtil.toJsonList(audios))
            workQuestionScore.put("workId", workId)
            workQuestionScore.put("studentId", studentId)
            workQuestionScore.put("tworkQuestionAudioList", audiosAr)
            workQuestionScore.put("questionId", q.questionId)
            workQuestionScore.put("comment", q.comment)
            workQuestionScore.put("score", q.score)
            questionScoreList.put(workQuestionScore)
        }
        val url = Api().SAVE_CORRECT_WORK
        OkHttpUtil.getInstance().requestPostJson(url, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.批改内容已保存)
                setCorrect(quesses)
                clearFile()
                dismissLoading()
                if (waiteFinish) finish() else notifyParse()
            }

            override fun OnFailed(err: String?, errCode: Int) {
                ToastUtils.showFormattedToast(err)
                dismissLoading()
            }
        }, getToken(), questionScoreList.toString())
    }

    /**
     * 提交全部批改
     */
    fun commitAll(level:Int?) {
        showLoading(TAG)
        val questionScoreList = JSONObject()
        questionScoreList.put("workId", workId)
        questionScoreList.put("studentId", studentId)
       if (level!= null) questionScoreList.put("workResultLevel", level) else questionScoreList.put("workResultLevel", JSONObject.NULL)
        questionScoreList.put("classId", classId)
        val url = Api().COMMIT_CORRECT_WORK
        OkHttpUtil.getInstance().requestPostJson(url, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.批改完成)
                dismissLoading()
                finish()
            }

            override fun OnFailed(err: String?, errCode: Int) {
                ToastUtils.showFormattedToast(err)
                dismissLoading()
                finish()
            }
        }, getToken(), questionScoreList.toString())
    }

    /**
     * 打回学生作业
     */
    fun backWork() {
        showLoading(TAG)
        val params = ArrayList<Param>()
        val url = Api().POST_BACK_STU_WORK
        with(params) {
            add(Param("workId", workId))
            add(Param("userId", studentId))
        }
        OkHttpUtil.getInstance().requestPost(url, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.作业已打回重做)
                dismissLoading()
                finish()
            }

            override fun OnFailed(err: String?, errCode: Int) {
                ToastUtils.showFormattedToast(err)
                dismissLoading()
            }
        }, getToken(), params)
    }

    /**
     * 释放批改状态
     */
    private fun setCorrect(c: ArrayList<SingleQues>) {
        c.forEach { s ->
            for (t in testData) {
                if (t.id == s.id) {
                    t.isSelect = false
                    break
                }
            }
        }
    }

    /**
     * 选中批改状态
     */
    fun checkCorrect(): ArrayList<SingleQues> {
        val c = ArrayList<SingleQues>()
        testData.forEach {
            if (it.isSelect) c.add(it)
        }
        return c
    }

    /**
     * 刷新老师解析状态
     */
    private fun notifyParse() {
        if (correctState == 1 ) return
        val scrollView = testView[findViewById<NoScrollViewPager>(R.id.vpTest).currentItem]
        if (testData[findViewById<NoScrollViewPager>(R.id.vpTest).currentItem].comment.isNullOrEmpty()) return
        scrollView.findViewById<View>(testData[findViewById<NoScrollViewPager>(R.id.vpTest).currentItem].id.toInt()).apply {
            visibility = View.VISIBLE
        }.run {
            (this as ParseView).initTeacherParse(testData[this@WorkCorrectActivity.findViewById<NoScrollViewPager>(R.id.vpTest).currentItem])
        }
    }

    /**
     * Deletes every file queued for this save and the work's audio directory, then empties the
     * queue so the next save starts fresh.
     */
    private fun clearFile() {
        for (path in waitUploadPath) FileUtil().delete(path)
        FileUtil().delete(DirManager.getAudio(workId.toString()))
        waitUploadPath.clear()
    }

    private fun showPopMenu() {
        PopWindowUtil.getHomePopMenu(this, MenuResultListener(this)).showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle).rightImgView)
    }

    /**
     * Button 1 saves all selected questions; the other button only closes the dialog.
     */
    fun showCommitDlg() {
        val dlg = MessageDialog.createWithTitle(getString(R.string.提示信息), getString(R.string.批改未保存提示))
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, which: Int) {
                dlg.dismiss()
                if (which == 1) saveOne(checkCorrect())
            }
        })
        dlg.show(supportFragmentManager, TAG)
    }

    /**
     * Marks the guide as shown, both in prefs and in memory, before highlighting the given view's
     * rounded rectangle.
     */
    fun initGuide2(view: View) {
        PrefsCache.getInstance().putString("correct", "1")
        examStatus = true
        NewbieGuide.with(this)
                .setLabel(TAG)
                .addGuidePage(GuidePage.newInstance()
                        .setEverywhereCancelable(true)
                        .addHighLight(LayoutInflaterUtils.getRectF2(view), HighLight.Shape.ROUND_RECTANGLE) //View的区域和地形
                        .setLayoutRes(R.layout.guide_layout, R.id.btnGuide)).show()
    }

    /**
     * The level chosen in the popup is passed straight to commitAll.
     */
    fun showLevel() {
        val pop = PopWindowUtil.getWorkLevel(this, object : PopWindowUtil.PositionListener{
            override fun onResult(result: Int) {
                commitAll(result)
            }
        })
        pop.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    /**
     * Playback is only paused, so isPlaying stays set; an active recording is stopped.
     */
    override fun onStop() {
        super.onStop()
        if (findViewById<CarefulPlayer>(R.id.player).isPlaying)  findViewById<CarefulPlayer>(R.id.player).pausePlayback()
        if (isRecord)  findViewById<com.norroza.online.edu.widget.audio.QuesAudio>(R.id.cvRecorder).stopRecording()
    }

    /**
     * Runs on every start: the permission dialog appears while the permission is missing, and the
     * guide is scheduled 500 ms later while examStatus is false.
     */
    override fun onStart() {
        super.onStart()
        if (!hasPermission()) showPermissionDlg()
        if (!examStatus) {
            val hand = Handler(mainLooper)
            hand.postDelayed(StuGuideRunnable(this), 500)
        }
    }

    override fun onBackPressed() {
        // Does nothing while recording or playing; with unsaved selected questions it asks before
        // leaving.
        if (clickable()) if (checkCorrect().isNotEmpty()) showConfirmDlg() else super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending page-move and loading messages so none reach the destroyed screen, then
        // releases the player and the recorder.
        hd.removeCallbacksAndMessages(null)
        findViewById<CarefulPlayer>(R.id.player).release()
        findViewById<com.norroza.online.edu.widget.audio.QuesAudio>(R.id.cvRecorder).release()
    }

}
