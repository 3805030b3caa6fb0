/*
 * Runs a timed quiz screen: it loads a list of questions for one of several sources, shows them
 * one page each in a pager, collects the answers and submits or saves them. The source is picked
 * by the "type" extra, which also decides the title, the submit endpoint and whether results go to
 * the server or to a local practice file. Pages are built lazily in batches of ten by addNextView,
 * with testIndex pointing at the next question to build and testView holding the built pages in
 * question order. A handler on the main looper drives page moves and a one-second timer whose
 * count becomes the submitted cost time. Submitting first uploads any answer files that still
 * point at local storage, rewrites those answers with the returned URLs, then posts the answers.
 */
package com.norroza.online.edu.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.request.ReqCommitTest
import com.norroza.online.edu.api.bean.response.AnswerBean
import com.norroza.online.edu.api.bean.response.QrCodeWork
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.ResWorkInfo
import com.norroza.online.edu.api.bean.response.SingleQues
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
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ComplementView
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.DividerGridItemDecoration
import com.norroza.online.edu.widget.ExplainView
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.NoScrollViewPager
import com.norroza.online.edu.widget.mCheckGroup
import com.norroza.online.edu.widget.mRadioGroup

import org.json.JSONArray
import org.json.JSONObject

import unnamed.BitmapUtils
import unnamed.DensityUtil
import com.zhihu.matisse.Matisse
import unnamed.LogUtil
import unnamed.QuestionViewFactory
import unnamed.TextStyleUtils
import unnamed.ToastUtils

class WorkTestActivity : UIActivity() {
    private val TAG = javaClass.name
    /**
     * Read from the "classId" extra; -1 when absent, and sent as-is in the homework submission.
     */
    private var classId = -1
    /**
     * Read from the "id" extra; after a type 0 submission it is handed to finishOrStart as the id
     * string.
     */
    private var workId = -1

    /**
     * Elapsed seconds, raised by one on each handler message 1; shown in the title bar and
     * formatted into costTime on submit.
     */
    private var totalTime = 0
    /**
     * Built question pages; entry i is the page for testData[i], since pages are appended in order
     * and never removed.
     */
    private val testView = ArrayList<View>()
    /**
     * The adapter shares the testView list, so appending views and calling notifyDataSetChanged is
     * enough to show new pages.
     */
    private var vpAdapter = MyPagerAdapter(testView)
    private var testData = ArrayList<SingleQues>()
    /**
     * Ids of the first and last question, set in initTest; each add* builder compares against them
     * to pick which navigation buttons a page shows.
     */
    private var firstId: Long = -1
    private var endId: Long = -1
    /**
     * Question types counted as answered whenever their answer string is non-empty.
     */
    private val choiceType = arrayOf(1, 2, 3, 11)
    /**
     * Type whose answer is counted by parsing it as a list of options; also the type routed to
     * addComplementView.
     */
    private var complementType = 8
    private var qrCodeWork: QrCodeWork? = null
    private val PRACTICE_FILE = "practice"
    private var homeWorkList: ResWorkInfo? = null
    /**
     * Index in testData of the next question that setQuesForView will build; only addNextView
     * advances it.
     */
    private var testIndex = 0
    /**
     * Source selector from the extras: 0 uses getTest, 2 getWrongTest, 3 the QR content, any other
     * value getRepeatTest. At submit, 0 and 1 go to commitHomeWork, 2 to commitWrongWorkAnswer and
     * 3 to a local save.
     */
    private var type = 0
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work_test)
        init()
    }

    /**
     * Message codes: 0 moves one page forward, -1 one page back, 1 is a timer tick and 2 hides the
     * loading view.
     */
    private val hd: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                findViewById<NoScrollViewPager>(R.id.vpTest).currentItem = findViewById<NoScrollViewPager>(R.id.vpTest).currentItem + 1
            } else if (msg.what == 1) {
                totalTime++
                findViewById<CustomTitleBar>(R.id.cvTitle).setRightText(TextStyleUtils.formatMillisAlwaysHms(totalTime * 1000L))
                // Re-posts itself, so the timer keeps ticking each second until message 1 is
                // removed in commitTest or onDestroy.
                sendEmptyMessageDelayed(1, 1000L)
            } else if (msg.what == 2) {
                dismissLoading()
            } else if (msg.what == -1) {
                findViewById<NoScrollViewPager>(R.id.vpTest).currentItem = findViewById<NoScrollViewPager>(R.id.vpTest).currentItem - 1
            }
        }
    }

    /**
     * Appends up to size new pages, stopping once every question has a page. For example, with 25
     * questions, the first call adds 10, the next 10 and a third only 5.
     */
    private fun addNextView(size: Int) {
        for (i in 1..size) {
            if (testView.size < testData.size) {
                testView.add(setQuesForView())
                testIndex++
            } else {
                break
            }
        }
        // While the adapter has no pages, a fresh adapter is created and attached to the pager;
        // later batches only notify the existing one.
        if (vpAdapter.count < 1) {
            vpAdapter = MyPagerAdapter(testView)
            findViewById<NoScrollViewPager>(R.id.vpTest).adapter = vpAdapter
        } else {
            vpAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Jumps to a page, building any missing pages first. With 10 pages and index 15, it adds 15 -
     * 9 = 6 pages, so page 15 exists before it is selected.
     */
    private fun toIndex(index: Int) {
        if (index > testView.size - 1) {
            addNextView(index - (testView.size - 1))
        }
        findViewById<NoScrollViewPager>(R.id.vpTest).currentItem = index
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.答题界面), this)
        findViewById<LinearLayout>(R.id.tvTestCard).setOnClickListener { showAnswerCard() }

        findViewById<LinearLayout>(R.id.tvCommit).setOnClickListener { showConfirmDialog() }
        findViewById<NoScrollViewPager>(R.id.vpTest).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(p0: Int) {
                // Reaching the last built page while questions remain builds the next batch of
                // ten, so swiping never runs out of pages.
                if (p0 >= testView.size - 1 && testView.size < testData.size) {
                    addNextView(10)
                }
                showTitle()
            }

            override fun onPageScrollStateChanged(p0: Int) {
            }
        })

        // Reads the launch extras and starts loading; types 0, 2 and other values fetch over the
        // network, while type 3 builds from the "content" string at once.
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
        // Attaches whatever vpAdapter is current; for type 3 loading already ran synchronously, so
        // this is the adapter addNextView installed.
        findViewById<NoScrollViewPager>(R.id.vpTest).adapter = vpAdapter
    }

    private fun showTitle() {
        when (type) {
            // Title is the source name or error label plus a 1-based position, e.g. page index 2
            // of 12 questions shows "name 3/12".
            3 -> findViewById<CustomTitleBar>(R.id.cvTitle).setTitle("${qrCodeWork?.name} ${findViewById<NoScrollViewPager>(R.id.vpTest).currentItem + 1}/${testData.size}")
            1 -> findViewById<CustomTitleBar>(R.id.cvTitle).setTitle("${getString(R.string.ques_err)} ${findViewById<NoScrollViewPager>(R.id.vpTest).currentItem + 1}/${testData.size}")
            0 -> findViewById<CustomTitleBar>(R.id.cvTitle).setTitle("${homeWorkList?.name} ${findViewById<NoScrollViewPager>(R.id.vpTest).currentItem + 1}/${testData.size}")
            else -> findViewById<CustomTitleBar>(R.id.cvTitle).setTitle("${getString(R.string.ques_err)} ${findViewById<NoScrollViewPager>(R.id.vpTest).currentItem + 1}/${testData.size}")
        }
    }

    /**
     * Opens a full-screen answer card whose grid has one cell per question, seven per row. Picking
     * a cell jumps there, and the commit button opens the confirm dialog.
     */
    private fun showAnswerCard() {
        findViewById<LinearLayout>(R.id.tvTestCard).isSelected = true
        val popCardView = layoutInflater.inflate(R.layout.pop_test_card, null)
        val rvAnswerCard = popCardView.findViewById<RecyclerView>(R.id.rvAnswerCard)
        val btConfirmCommit = popCardView.findViewById<Button>(R.id.btCommit)
        val tvCancel = popCardView.findViewById<TextView>(R.id.tvCommit)
        val maxSpanSize = 7
        rvAnswerCard.layoutManager = GridLayoutManager(this, maxSpanSize)
        rvAnswerCard.addItemDecoration(
            DividerGridItemDecoration(
                this,
                DensityUtil.dp2px(this, 10f),
                resources.getColor(R.color.white)
            )
        )
        val adapter = TestCardAdapter(testData)
        rvAnswerCard.adapter = adapter
        // Marks the cell of the page currently shown.
        adapter.setFocusItem(findViewById<NoScrollViewPager>(R.id.vpTest).currentItem)
        val height =
            DensityUtil.dp2px(this, 140f)
        val layoutParams = rvAnswerCard.layoutParams
        layoutParams.height = height
        rvAnswerCard.layoutParams = layoutParams
        // The popup covers the whole window; tapping its background dismisses it.
        val testCard = PopupWindow(popCardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        testCard.setBackgroundDrawable(getDrawable(R.drawable.transparent))
        testCard.isOutsideTouchable = true
        testCard.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
        tvCancel.setOnClickListener {
            testCard.dismiss()
        }
        popCardView.setOnClickListener { testCard.dismiss() }
        // Giving the grid its own click listener makes it consume taps, so taps on the grid do not
        // fall through to the background's dismiss listener.
        rvAnswerCard.setOnClickListener { }
        // Clears the selected state set on the card button when the popup opened, however it was
        // closed.
        testCard.setOnDismissListener {
            findViewById<LinearLayout>(R.id.tvTestCard).isSelected = false
        }
        adapter.setOnItemClickListener(object : TestCardAdapter.OnCardItemClickListener {
            // toIndex builds any pages up to pos that do not exist yet, so cards for unbuilt
            // questions still work.
            override fun onItemClicked(pos: Int, data: SingleQues) {
                toIndex(pos)
                testCard.dismiss()
            }
        })
        btConfirmCommit.setOnClickListener { showConfirmDialog() }
    }

    /**
     * Loads homework questions by work id into homeWorkList and testData, then builds the pages.
     */
    private fun getTest(id: Int) {
        showLoading(TAG)
        val params = ArrayList<Param>()
        val url = Api().GET_WORK_QUES_LIST
        params.add(Param("workId", id))
        OkHttpUtil.getInstance().requestAsyncGet(url, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let {
                    // Empty or missing data shows a toast and hides loading but keeps the screen
                    // open; a request failure finishes the screen.
                    if (!it.isNullOrEmpty()) {
                        homeWorkList = GsonUtil.fromJson(it, ResWorkInfo().javaClass) as ResWorkInfo
                        homeWorkList?.datas?.let { datas ->
                            testData.addAll(datas)
                            initTest()
                        }
                        // Returning here skips the no-data toast below.
                        return
                    }
                }
                ToastUtils.showResToast(R.string.暂无试题)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
                finish()
            }
        }, getToken(), params)
    }

    /**
     * Same flow as getTest against the repeat-questions endpoint; the result also fills
     * homeWorkList, whose name appears in the title.
     */
    private fun getRepeatTest(id: Int) {
        showLoading(TAG)
        val params = ArrayList<Param>()
        val url = Api().GET_REPEAT_QUES
        params.add(Param("workId", id))
        OkHttpUtil.getInstance().requestAsyncGet(url, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let {
                    if (!it.isNullOrEmpty()) {
                        homeWorkList = GsonUtil.fromJson(it, ResWorkInfo().javaClass) as ResWorkInfo
                        homeWorkList?.datas?.let { datas ->
                            testData.addAll(datas)
                            initTest()
                        }
                        return
                    }
                }
                ToastUtils.showResToast(R.string.暂无试题)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
                finish()
            }
        }, getToken(), params)
    }

    /**
     * Loads questions by work id, parsing the data as a plain list that replaces testData rather
     * than appending to it.
     */
    private fun getWrongTest(id: Int) {
        showLoading(TAG)
        val params = ArrayList<Param>()
        params.add(Param("workId", id))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_HOME_WORK_INFO, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let {
                    if (!it.isNullOrEmpty()) {
                        testData = GsonUtil.parseList(it, SingleQues().javaClass)
                        initTest()
                        return
                    }
                }
                ToastUtils.showResToast(R.string.暂无试题)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
                finish()
            }
        }, getToken(), params)
    }

    /**
     * Builds the quiz from JSON passed in the extras, with no network call; empty content only
     * shows a toast and builds no pages.
     */
    private fun initQrWork(res: String?) {
        if (!res.isNullOrEmpty()) {
            qrCodeWork = GsonUtil.fromJson(res, QrCodeWork().javaClass) as QrCodeWork
            qrCodeWork?.let {
                testData.addAll(it.datas)
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitle("${qrCodeWork?.name} ${findViewById<NoScrollViewPager>(R.id.vpTest).currentItem + 1}/${testData.size}")
                initTest()
            }
        } else {
            ToastUtils.showResToast(R.string.练习题目不存在)
        }
    }

    /**
     * Called while a page is being built, with testIndex still pointing at that question, so the
     * commit button turns highlighted once the last question's page is built.
     */
    private fun setLastShow() {
        if (testIndex == testData.size - 1) {
            findViewById<LinearLayout>(R.id.tvCommit).setBackgroundColor(resources.getColor(R.color.green_txt))
            findViewById<View>(R.id.vLine).visibility = View.GONE
            findViewById<TextView>(R.id.tCommit).isSelected = true
        } else {
            findViewById<LinearLayout>(R.id.tvCommit).setBackgroundColor(resources.getColor(R.color.white))
            findViewById<View>(R.id.vLine).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tCommit).isSelected = false
        }
    }

    /**
     * Numbers the questions 1, 2, 3 in list order, records first and last ids, builds the first
     * ten pages and starts the timer.
     */
    private fun initTest() {
        for (ques in testData) {
            ques.order = (testData.indexOf(ques) + 1).toString()
        }
        if (testData.size > 0) {
            firstId = testData.first().id
            endId = testData.last().id
        }
        addNextView(10)
        showTitle()
        dismissLoading()
        hd.sendEmptyMessage(1)
    }

    /**
     * Picks the page widget by question type: 1 and 3 get a radio group, 2 a check group, 8 a
     * complement view, and every other type an explain view.
     */
    private fun setQuesForView(): View {
        val ques = testData[testIndex]
        setLastShow()
        return if (ques.type == 1 || ques.type == 3) {
            addSingle(ques)
        } else if (ques.type == 2) {
            addMultiple(ques)
        } else if (ques.type == 8) {
            addComplementView(ques)
        } else {
            addExplain(ques)
        }
    }

    /**
     * Builds a single-choice page. Option callbacks use -2 for an image preview, -3 for next, -4
     * for previous; any other code stores the text as the answer.
     */
    private fun addSingle(ques: SingleQues): mRadioGroup {
        val singleView = QuestionViewFactory().createRadioGroup(ques, this)
        if (ques.id == endId) {
            singleView.setOnlyLast(View.VISIBLE)
        } else if (ques.id == firstId) {
            singleView.setOnlyNext(View.VISIBLE)
        } else {
            singleView.setNextVisible(View.VISIBLE)
        }
        // With one question at most there is nowhere to go, so the next control is hidden.
        if (testData.size <= 1) {
            singleView.setNextVisible(View.GONE)
        }
        singleView.setTvScoreVisible(View.GONE)
        // The tag holds the question's position in testData.
        singleView.tag = testData.indexOf(ques)
        singleView.setOnOptionClick(object : com.norroza.online.edu.widget.mRadioGroup.OptionClickListener {
            override fun onOptionClick(i: Int, s: String) {
                LogUtil.error(s)
                when (i) {
                    -2 -> showImgDialog(s)
                    -3 -> toNext()
                    -4 -> toLast()
                    else -> ques.answer = s
                }
            }
        })
        return singleView
    }

    /**
     * Builds a multiple-choice page with the same callback codes as addSingle; the selected text
     * becomes the answer.
     */
    private fun addMultiple(ques: SingleQues): mCheckGroup {
        val checkView = QuestionViewFactory().createCheckGroup(ques, this)
        checkView.tag = testData.indexOf(ques)
        if (ques.id == endId) {
            checkView.setOnlyLast(View.VISIBLE)
        } else if (ques.id == firstId) {
            checkView.setOnlyNext(View.VISIBLE)
        } else {
            checkView.setLastVisibility(View.VISIBLE)
        }
        if (testData.size <= 1) {
            checkView.setLastVisibility(View.GONE)
        }
        checkView.setTvScoreVisible(View.GONE)
        checkView.setOnNextClick(object : com.norroza.online.edu.widget.mCheckGroup.CheckGroupListener {
            override fun onNextClick() {

            }

            override fun onOptionClick(pos: Int, str: String) {
                LogUtil.error(str)
                when (pos) {
                    -2 -> showImgDialog(str)
                    -3 -> toNext()
                    -4 -> toLast()
                    else -> ques.answer = str
                }
            }
        })
        return checkView
    }

    /**
     * Builds a page for free answers with attachments; on the last question the next button is
     * labelled with the commit string.
     */
    private fun addExplain(ques: SingleQues): ExplainView {
        val ex = QuestionViewFactory().createExplainView(ques, this)
        ex.tag = testData.indexOf(ques)
        if (ques.id == endId) {
            ex.setNextText(getString(R.string.commit))
            ex.setOnlyLast(View.VISIBLE)
        } else if (ques.id == firstId) {
            ex.setOnlyNext(View.VISIBLE)
        } else {
            ex.setLastVisibility(View.VISIBLE)
        }
        if (testData.size <= 1) {
            ex.setLastVisibility(View.GONE)
        }
        ex.setTvScoreVisible(View.GONE)
        ex.setOnClick(object : ExplainView.ExplainCallback {
            // Callback codes: 0 previews images found in the answer, 1 starts attaching files (or
            // asks for permission), 2 previews images in the question title, -3 and -4 move pages.
            override fun onAddClick(type: Int) {
                if (type == 0) {
                    // 查看答案图片
                    showImgDialog(TextStyleUtils.extractImageUrls(ques.answer))
                } else if (type == 1) {
                    //添加附件
                    if (hasPermission()) {
                        // The upload helper keeps this view, and onActivityResult sends picked
                        // files to choiceUploadUtil.explainView, so the page tapped last gets the
                        // result.
                        choiceUploadUtil = FileChoiceUploadUtil(this@WorkTestActivity, ex)
                    } else {
                        requestPermission()
                    }
                } else if (type == 2) {
                    // 查看试题图片
                    showImgDialog(TextStyleUtils.extractImageUrls(ques.title))
                } else if (type == -3) {
                    toNext()
                } else if (type == -4) {
                    toLast()
                }
            }

            override fun onAnswerChange(answer: String?) {
                // Stores the view's answer text; getHasAnswerSize later parses this kind of answer
                // as a JSON object.
                ques.answer = answer.toString()
            }

            override fun onNextClick() {
            }
        })
        return ex
    }

    /**
     * Builds a page whose answer is kept per option, with the same -2, -3 and -4 codes as the
     * other pages.
     */
    private fun addComplementView(ques: SingleQues): ComplementView {
        val complementView = QuestionViewFactory().createComplementView(ques, this)
        if (ques.id == endId) {
            complementView.setOnlyLast(View.VISIBLE)
        } else if (ques.id == firstId) {
            complementView.setOnlyNext(View.VISIBLE)
        } else {
            complementView.setLastVisivility(View.VISIBLE)
        }
        if (testData.size <= 1) {
            complementView.setLastVisivility(View.GONE)
        }
        complementView.setTvScoreVisible(View.GONE)
        complementView.setEnable(true)
        complementView.setOnNextClick(object : ComplementView.OptionClickListener {
            override fun onOptionClick(pos: Int, answer: String) {
                when (pos) {
                    -2 -> showImgDialog(answer)
                    -3 -> toNext()
                    -4 -> toLast()
                    else -> {
                        // Writes the text into the option at pos, then re-serializes all options
                        // into ques.options so the stored JSON follows each edit.
                        ques.baseOptions[pos].`val` = answer
                        ques.options = Gson().toJson(ques.baseOptions)
                    }
                }
            }
        })
        return complementView
    }

    /**
     * Posts message 0 after 300 ms, so the pager moves forward one page from the main looper.
     */
    private fun toNext() {
        hd.sendEmptyMessageDelayed(0, 300)
    }

    /**
     * Posts message -1 after 300 ms to move back one page.
     */
    private fun toLast() {
        hd.sendEmptyMessageDelayed(-1, 300)
    }

    /**
     * Shows a full-screen confirm popup with the progress text. With 12 questions and 9 answered,
     * the format gets 12, 9 and 3.
     */
    private fun showConfirmDialog() {
        val stillAnswerSize = getHasAnswerSize()
        val confirmPop = layoutInflater.inflate(R.layout.pop_confirm_commit, null)
        val tvContent = confirmPop.findViewById<TextView>(R.id.tvCtitle)
        val tvUndoNum = confirmPop.findViewById<TextView>(R.id.tvUndo)
        val tvSubmit = confirmPop.findViewById<TextView>(R.id.tvConfirmCommit)
        val confirm = PopupWindow(confirmPop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        confirm.setBackgroundDrawable(getDrawable(R.drawable.transparent))
        confirm.isOutsideTouchable = true
        confirm.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
        tvContent.text = getString(R.string.做题进度, testData.size, stillAnswerSize, testData.size - stillAnswerSize)
        tvUndoNum.setOnClickListener {
            confirm.dismiss()
        }
        tvSubmit.setOnClickListener {
            confirm.dismiss()
            // Type 3 results go to a local file; every other type is submitted through commitTest.
            if (type != 3) {
                commitTest()
            } else {
                saveToLocal()
            }
        }
        confirmPop.setOnClickListener { confirm.dismiss() }
    }

    /**
     * Counts answered questions by category. Choice types count on any non-empty answer. Type 8
     * counts when at least one parsed option has a non-empty key. Other types count unless the
     * JSON has no content, no imgs and the audio list text has no "type":2 entry.
     */
    private fun getHasAnswerSize(): Int {
        var size = 0
        for (ques in testData) {
            if (ques.type in choiceType) {
                if (ques.answer.isNotEmpty()) {
                    size++
                }
            } else if (complementType == ques.type) {
                if (ques.answer.isNotEmpty()) {
                    // The break counts a question once, however many of its options are filled.
                    for (option in GsonUtil.parseList(ques.answer, BaseOption::class.java)) {
                        if (!option.key.isNullOrEmpty()) {
                            size++
                            break
                        }
                    }
                }
            } else {
                if (ques.answer.isNotEmpty()) {
                    // JSONObject throws JSONException if the answer text is not a JSON object.
                    val jsonObject = JSONObject(ques.answer)
                    if (jsonObject.optString("content").isNullOrEmpty()
                        && jsonObject.optString("imgs").isEmpty()
                        && !ques.tworkQuestionAudioList.toString().contains("\"type\":2")
                    ) {
                        // 文字、图片、音频均未作答时不计数
                    } else {
                        size++
                    }
                }
            }
        }
        return size
    }

    /**
     * Saves the QR practice with its current answers as JSON, replacing any earlier practice file,
     * then opens the result screen.
     */
    private fun saveToLocal() {
        showLoading(TAG)
        qrCodeWork?.let {
            // testData got its own copy of the elements through addAll in initQrWork, so clearing
            // datas here does not empty testData before it is assigned.
            it.datas.clear()
            it.datas = testData
            val info = Gson().toJson(it)
            FileUtil().deleteExamFile(this, PRACTICE_FILE)
            FileUtil().saveExamStr(info, this, PRACTICE_FILE)
            startPracticeResult()
        }
    }

    /**
     * Opens the result screen with type 3 and closes this one.
     */
    private fun startPracticeResult() {
        dismissLoading()
        val extras = Bundle()
        extras.putInt("type", 3)
        startActivity(PracticeResultActivity().javaClass, extras)
        finish()
    }

    /**
     * Shows an explain view's pictures and writes any edits made in the dialog back into that
     * view.
     */
    private fun showImgDialog(explainView: ExplainView) {
        val pic = explainView.pic
        val imgDlg = ImgShowDialog.createWithList(pic)
        imgDlg.setOnDataChange { data: java.util.ArrayList<String>? ->
            explainView.setPic(data)
        }
        imgDlg.show(supportFragmentManager, TAG)
    }

    /**
     * Shows image URLs found in the text; if none are found, no dialog appears.
     */
    private fun showImgDialog(str: String) {
        val list = TextStyleUtils.extractImageUrls(str)
        if (list.isNotEmpty()) {
            showImgDialog(list)
        }
    }

    private fun showImgDialog(pic: java.util.ArrayList<String>) {
        ImgShowDialog.createWithList(pic).show(supportFragmentManager, TAG)
    }

    /**
     * Routes picked files only when a result is OK and an upload helper exists. Code 272 adds the
     * helper's single path. 273 and 274 set the "data" list and the "isAll" flag from the extras.
     * 275 takes the picker's path list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (choiceUploadUtil != null) {
                choiceUploadUtil?.explainView?.answerBean
                when (requestCode) {
                    272 -> choiceUploadUtil?.explainView?.addPic(
                        choiceUploadUtil!!.path
                    )

                    273 -> if (data != null) {
                        val bundle = data.extras
                        if (bundle != null) {
                            val paths = bundle.getStringArrayList("data")
                            val isAll = bundle.getBoolean("isAll", false)
                            choiceUploadUtil?.explainView?.setPicList(paths)
                            choiceUploadUtil?.explainView?.setAll(isAll)
                        }
                    }

                    274 -> if (data != null) {
                        val bundle = data.extras
                        if (bundle != null) {
                            val paths = bundle.getStringArrayList("data")
                            val isAll = bundle.getBoolean("isAll", false)
                            choiceUploadUtil!!.explainView?.setPicList(paths)
                            choiceUploadUtil!!.explainView?.setAll(isAll)
                        }
                    }

                    275 -> {
                        val strings = ArrayList<String>()
                        val filePaths = Matisse.obtainPathResult(data)
                        if (filePaths != null) {
                            strings.addAll(filePaths)
                        }
                        choiceUploadUtil?.explainView?.setPicList(strings)
                    }
                }
            }
        }
    }

    /**
     * Collects local files named in answers that contain "storage" or the app root path; those
     * answers are parsed as AnswerBean.
     */
    private fun getUploadList(): ArrayList<String> {
        val uploadList = ArrayList<String>()
        for (ques in testData) {
            if (ques.answer.contains("storage") || ques.answer.contains(DirManager.ROOT_PATH)) {
                val bean = GsonUtil.fromJson(ques.answer, AnswerBean().javaClass) as AnswerBean
                for (img in bean.imgs) {
                    if (img.contains("storage") || img.contains(DirManager.ROOT_PATH)) {
                        // Only local images are queued, compressed when large. Local videos, audio
                        // and txts are queued as they are.
                        uploadList.add(BitmapUtils().compressImageIfLarge(img))
                    }
                }
                // Videos, audio and txt entries pass the same local-path test as images.
                uploadList.addAll((bean.videos + bean.audio + bean.txts).filter { it.contains("storage") || it.contains(DirManager.ROOT_PATH) })
            }
        }
        return uploadList
    }

    /**
     * Replaces each local path in the answers with the uploaded file's URL, matching paths that
     * contain the returned file name, then starts the submission.
     */
    private fun setUploadList(list: java.util.ArrayList<ResFile>) {
        for (ques in testData) {
            if (ques.answer.contains("storage") || ques.answer.contains(DirManager.ROOT_PATH)) {
                val bean = GsonUtil.fromJson(ques.answer, AnswerBean().javaClass) as AnswerBean
                for (i in list) {
                    // Images, videos, audio and txts are all rewritten.
                    if (FileUtil().isImage(i.fileName)) {
                        for (item in bean.imgs) {
                            if (item.contains(i.fileName)) {
                                bean.imgs[bean.imgs.indexOf(item)] = i.fileUrl
                            }
                        }
                        // An image match never falls through to the video, audio and txt lists.
                        continue
                    }
                    if (FileUtil().isVideo(i.fileName)) {
                        for (item in bean.videos) {
                            if (item.contains(i.fileName)) {
                                bean.videos[bean.videos.indexOf(item)] = i.fileUrl
                            }
                        }
                    } else {
                        for (item in bean.audio) if (item.contains(i.fileName)) bean.audio[bean.audio.indexOf(item)] = i.fileUrl
                        for (item in bean.txts) if (item.contains(i.fileName)) bean.txts[bean.txts.indexOf(item)] = i.fileUrl
                    }
                }
                // The answer is re-serialized even if nothing matched, so each local-path answer
                // is rewritten from the parsed bean.
                ques.answer = Gson().toJson(bean)
            }
        }
        commitAnswer()
    }

    /**
     * Fetches upload settings, then uploads the collected files; a failure hides loading and
     * leaves the timer stopped.
     */
    private fun getOss(urls: ArrayList<String>) {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let {
                    upload(it, urls)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    /**
     * Adds the comma-joined local paths to the settings JSON under "path"; for ["a", "b"] it
     * becomes "a,b".
     */
    private fun upload(js: String, urls: ArrayList<String>) {
        val jsonObj = JSONObject(js)
        var paths = ""
        for (url in urls) {
            paths += if (paths.isNotEmpty()) {
                ",$url"
            } else {
                url
            }
        }
        jsonObj.put("path", paths)
        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                // The upload result is parsed as a list of file name and URL pairs.
                val list = GsonUtil.parseList(result, ResFile().javaClass)
                setUploadList(list)
            }

            override fun OnFailed(ex: String) {
                ToastUtils.showResToast(R.string.上传失败)
                dismissLoading()
            }

            override fun OnProgress(current: Long, total: Long) {
            }
        }).execute(jsonObj.toString())
    }

    /**
     * Sends the answers by type; type 3 never reaches here because showConfirmDialog sends it to
     * saveToLocal.
     */
    private fun commitAnswer() {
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
            else -> {

            }
        }
    }

    /**
     * Builds the homework submission from homeWorkList's id and the current user. costTime is
     * hours:minutes:seconds without padding, e.g. 3725 seconds gives "1:2:5".
     */
    private fun commitHomeWork() {
        val test = ReqCommitTest()
        test.costTime = "${totalTime / 60 / 60}:${totalTime / 60 % 60}:${totalTime % 60}"
        test.type = type
        test.id = homeWorkList!!.id
        test.userId = user_2!!.id
        test.classId = classId
        test.answers = arrayListOf()
        for (ques in testData) {
            val bean = ReqCommitTest.AnswersBean()
            bean.id = ques.id
            bean.answer = ques.answer
            // A leading comma is dropped, so ",A,C" is sent as "A,C".
            if (bean.answer.isNotEmpty() && bean.answer.startsWith(",")) {
                bean.answer = bean.answer.removeRange(0, 1)
            }
            test.answers.add(bean)
        }
        LogUtil.error(Gson().toJson(test))
        // Type 1 posts to the repeat-result endpoint; other types post to the homework endpoint.
        OkHttpUtil.getInstance().requestPostJson(if (type == 1) Api().POST_REPEAT_RESULT else Api().POST_TEST_WORK, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                ToastUtils.showResToast(R.string.提交成功)
                if (type == 1) {
                    // Type 1 passes the response data on as the id; other types pass workId, and
                    // finishOrStart only opens a result screen for types 1 and 2.
                    finishOrStart(resp?.data)
                } else {
                    finishOrStart(workId.toString())
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }
        }, getToken(), Gson().toJson(test))
    }

    /**
     * Submits every question as a mistakesQuestionId and answer pair, and collects the ids
     * comma-joined (e.g. "5,8,9") for the result screen.
     */
    private fun commitWrongWorkAnswer() {
        val answers = JSONArray()
        val ids = StringBuffer()
        for (ques in testData) {
            if (ids.isNotEmpty()) {
                ids.append(",${ques.id}")
            } else {
                ids.append(ques.id!!)
            }
            val answer = JSONObject()
            answer.put("mistakesQuestionId", ques.id!!)
            answer.put("answer", ques.answer)
            // 去掉 前拼接的逗号
            val s = answer.getString("answer")
            if (s.isNotEmpty() && s.startsWith(",")) {
                answer.put("answer", s.removeRange(0, 1))
            }
            answers.put(answer)
        }
        LogUtil.error(answers.toString())
        OkHttpUtil.getInstance().requestPostJson(Api().POST_WRONG_RESULT, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                ToastUtils.showResToast(R.string.提交成功)
                finishOrStart(ids.toString())
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }
        }, getToken(), answers.toString())
    }

    /**
     * Stops the timer first so the cost time stays fixed during uploads. Loading is shown before
     * any request, and local files are uploaded before the answers are sent.
     */
    private fun commitTest() {
        hd.removeMessages(1)
        val uploadList: java.util.ArrayList<String> = getUploadList()
        showLoading(TAG)
        if (uploadList.isNotEmpty()) {
            getOss(uploadList)
        } else {
            commitAnswer()
        }
    }

    /**
     * Once questions are loaded, back asks for confirmation instead of leaving right away.
     */
    override fun onBackPressed() {
        if (testData.size > 0) {
            showConfirmDlg()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * finish only schedules closing, so the result screen below still starts for types 1 and 2;
     * other types just close.
     */
    private fun finishOrStart(ids: String?) {
        finish()
        when (type) {
            1 -> {
                val com = Bundle()
                com.putString("id", ids)
                com.putInt("type", type)
                startActivity(PracticeResultActivity().javaClass, com)
            }
            2 -> {
                val com = Bundle()
                com.putString("id", ids)
                com.putInt("type", type)
                startActivity(PracticeResultActivity().javaClass, com)
            }

            else -> {
            }
        }
    }

    /**
     * The second button (which == 1) leaves the quiz; the first only closes the dialog.
     */
    private fun showConfirmDlg() {
        val dlg: MessageDialog =
            MessageDialog.createWithButtons(
                getString(R.string.提示信息),
                getString(R.string.答题中提示),
                getString(R.string.cancel),
                getString(R.string.退出),
                true
            )
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, which: Int) {
                dlg.dismiss()
                if (which == 1) {
                    finish()
                }
            }
        })
        dlg.show(supportFragmentManager, TAG)
    }

    /**
     * The second button asks for permission again; any other choice closes the screen.
     */
    private fun showPermissionDlg() {
        val dlg =
            MessageDialog.createWithButtons(
                getString(R.string.提示信息),
                getString(R.string.作业授权提示),
                getString(R.string.cancel),
                getString(R.string.授权),
                true
            )
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, i: Int) {
                dlg.dismiss()
                if (i == 1) {
                    requestPermission()
                } else {
                    finish()
                }
            }
        })
        dlg.show(supportFragmentManager, TAG)
    }

    /**
     * Checks the permission each time the screen becomes visible, so returning after denying it
     * shows the dialog again.
     */
    override fun onStart() {
        super.onStart()
        if (!hasPermission()) {
            showPermissionDlg()
        }
    }

    /**
     * Removes pending timer ticks and delayed page moves so none run after the screen is
     * destroyed.
     */
    override fun onDestroy() {
        hd.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
