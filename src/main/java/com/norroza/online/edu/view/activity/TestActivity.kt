/*
 * Runs a timed quiz screen: it loads a question set from the server, shows one question per
 * ViewPager page and submits the answers for a report. getTest flattens the response into
 * testData, and initTest numbers the questions, builds the first pages and starts the timer. Pages
 * are built lazily and in order by addNextView, so testView[i] always belongs to testData[i]. Each
 * page's callbacks write answers back into its SingleQues and move pages through the handler hd.
 * On submit, answers holding local files are uploaded first (getOss, upload, setUploadList), then
 * commitAnswer posts everything and opens TestReportActivity.
 */
package com.norroza.online.edu.view.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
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
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.ResPractice
import com.norroza.online.edu.api.bean.response.SingleQues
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
import com.norroza.online.edu.widget.mCheckGroup
import com.norroza.online.edu.widget.mRadioGroup
import org.json.JSONObject
import unnamed.BitmapUtils
import unnamed.DensityUtil
import unnamed.LogUtil
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.QuestionViewFactory

class TestActivity : UIActivity() {
    /**
     * Used as the network request tag, the loading tag and the dialog fragment tag.
     */
    private val TAG = this::class.java.name
    /**
     * Pages built so far. The same list object is given to vpAdapter, so appending here and then
     * calling notifyDataSetChanged makes the new pages appear.
     */
    private val testView = ArrayList<View>()
    private val vpAdapter = MyPagerAdapter(testView)
    /**
     * Holds every question in page order. Answers and collection flags are written into these
     * objects in place and read back at submit time.
     */
    private var testData = ArrayList<SingleQues>()
    /**
     * Ids of the first and last question, used by the page builders to choose the navigation
     * layout. They stay -1 until initTest sets them, which happens before any page is built.
     */
    private var firstId = -1L
    private var endId = -1L
    /**
     * Index of the next question that needs a page. Only addNextView advances it, and it does so
     * together with each testView.add, so it always equals testView.size.
     */
    private var testIndex = 0
    /**
     * The file picker started by the most recent explain page. onActivityResult reads it to send
     * the picked files back to that page.
     */
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    private var resPractice: ResPractice? = null
    /**
     * Seconds elapsed, counted by message 1 and formatted into costTime on submit.
     */
    private var totalTime = 0

    /**
     * Message 1 is the one-second timer: it re-posts itself, so it only stops through
     * removeMessages(1) or onDestroy. Message 0 moves to the next page and message -1 to the
     * previous one.
     */
    private val hd: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                totalTime++
                findViewById<CustomTitleBar>(R.id.cvTitle).setRightText(TextStyleUtils.formatSecondsMinutes(totalTime))
                sendEmptyMessageDelayed(1, 1000)
            } else if (msg.what == 0) {
                // ViewPager clamps the target to its page count, so on the last built page this
                // stays put; onPageSelected has usually built more pages ahead by then.
                findViewById<ViewPager>(R.id.vpTest).currentItem = findViewById<ViewPager>(R.id.vpTest).currentItem + 1
            } else if (msg.what == -1) {
                findViewById<ViewPager>(R.id.vpTest).currentItem = findViewById<ViewPager>(R.id.vpTest).currentItem - 1
            }
        }
    }

    /**
     * Appends up to size pages and stops once every question has one. For example, with 25
     * questions and 20 pages, size 10 adds 5 pages and then breaks. The adapter is notified even
     * when nothing was added.
     */
    private fun addNextView(size: Int) {
        if (size >= 1) {
            for (index in 1..size) {
                if (testView.size < testData.size) {
                    testView.add(setQuesForView())
                    testIndex++
                } else {
                    break
                }
            }
        }
        vpAdapter.notifyDataSetChanged()
    }

    /**
     * Builds any missing pages before jumping. With 10 pages (indices 0 to 9) and index 14, it
     * adds 14 - 9 = 5 pages, the ones for indices 10 to 14.
     */
    private fun toIndex(index: Int) {
        if (index > testView.size - 1) {
            addNextView(index - (testView.size - 1))
        }
        findViewById<ViewPager>(R.id.vpTest).currentItem = index
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.答题界面), this)
        // Requests the opposite of the current selected state. The icon only flips in collect's
        // success callback.
        findViewById<TextView>(R.id.tvCollect).setOnClickListener { v -> collect(!v.isSelected) }
        findViewById<TextView>(R.id.tvTestCard).setOnClickListener { showAnswerCard() }
        findViewById<TextView>(R.id.tvCommit).setOnClickListener { showConfirmDialog() }
        findViewById<ViewPager>(R.id.vpTest).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Runs on every page change: it syncs the collect icon, updates the "name n/total"
            // title and builds 10 more pages while any are missing, so pages stay ahead of the
            // user.
            override fun onPageSelected(position: Int) {
                findViewById<TextView>(R.id.tvCollect).isSelected =
                    !(testData[position].collectionId.isNullOrEmpty())
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitle(
                    resPractice?.name + (findViewById<ViewPager>(R.id.vpTest).currentItem + 1) + "/" + (testData.size)
                )
                if (testView.size < testData.size) {
                    addNextView(10)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        val extras = intent.extras
        if (extras != null) {
            // Bundle.getInt returns 0 for a missing key, so a missing "type" selects the category
            // practice request.
            getTest(extras.getInt("id"), extras.getInt("type"))
        }
        val vpTest = findViewById<ViewPager>(R.id.vpTest)
        vpTest.adapter = vpAdapter
    }


    /**
     * Shows a full-screen popup with a 7-column grid of all questions and highlights the current
     * page. Tapping a cell jumps there through toIndex, which first builds any pages that are
     * missing.
     */
    private fun showAnswerCard() {
        findViewById<TextView>(R.id.tvTestCard).isSelected = true
        val view = layoutInflater.inflate(R.layout.pop_test_card, null)
        val rvAnswerCard = view.findViewById<RecyclerView>(R.id.rvAnswerCard)
        rvAnswerCard.layoutManager = GridLayoutManager(this, 7)
        rvAnswerCard.addItemDecoration(
            DividerGridItemDecoration(this, DensityUtil.dp2px(this, 10f), resources.getColor(R.color.white))
        )

        val adapter = TestCardAdapter(testData)
        rvAnswerCard.adapter = adapter
        adapter.setFocusItem(findViewById<ViewPager>(R.id.vpTest).currentItem)

        val layoutParams = rvAnswerCard.layoutParams // 获取默认布局参数对象
        // Fixes the grid at 370 dp high, so long question sets scroll inside the card.
        layoutParams.height = DensityUtil.dp2px(this, 370f)

        rvAnswerCard.layoutParams = layoutParams // 设置新布局参数对象

        // The popup fills the screen, so taps outside the card land on view, whose listener
        // dismisses it.
        val pop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        pop.setBackgroundDrawable(getDrawable(R.drawable.transparent))
        pop.isOutsideTouchable = true
        pop.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)

        view.setOnClickListener {
            pop.dismiss()
        }

        // Swallows clicks on the card so they don't dismiss the popup
        rvAnswerCard.setOnClickListener{

        }

        // Dismissal from any path, whether an outside tap or an item click, clears the highlight
        // on the card tab.
        pop.setOnDismissListener {
            findViewById<TextView>(R.id.tvTestCard).isSelected = false
        }
        adapter.setOnItemClickListener(object : TestCardAdapter.OnCardItemClickListener {
            override fun onItemClicked(pos: Int, data: SingleQues) {
                toIndex(pos)
                pop.dismiss()
            }
        })
    }

    /**
     * Chooses the endpoint and parameters by type: 0 requests practice by categoryId, 2 requests
     * errors by categoryId and userId, and 3 requests by paperResultId. Any other type uses the
     * practice URL with no parameters.
     */
    private fun getTest(id: Int, type: Int) {
        showLoading(TAG)
        val params = ArrayList<Param>()
        var url = Api().GET_QUES_PRACTICE
        if (type == 0) {
            params.add(Param("categoryId", id))
        } else if (type == 2) {//错题
            url = Api().GET_QUES_ERR
            params.add(Param("categoryId", id))
            params.add(Param("userId", user_2!!.id))
        } else if (type == 3) {
            url = Api().GET_WRONG_TEST
            params.add(Param("paperResultId", id))
        }
        OkHttpUtil.getInstance().requestAsyncGet(url, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (!resp?.data.isNullOrEmpty()) {
                    // The parsed ResPractice supplies the title name, the submit id and the four
                    // question lists.
                    resPractice = GsonUtil.fromJson(resp!!.data, ResPractice::class.java) as ResPractice
                    resPractice?.let {
                        //初始化数据
                        testData.addAll(it.list!!.single!!)
                        testData.addAll(it.list!!.multiple!!)
                        testData.addAll(it.list!!.judgment!!)
                        testData.addAll(it.list!!.discriminate!!)
                        initTest()
                    }
                } else {
                    ToastUtils.showResToast(R.string.noData)
                }
                dismissLoading()
            }

            // Without questions the screen has nothing to show, so a failed load closes it.
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                finish()
            }
        }, getToken(), params as MutableList<Param?>)
    }

    /**
     * The title is set twice, before and after the first pages are built. firstId and endId must
     * be set before addNextView, because the page builders compare question ids against them.
     */
    private fun initTest() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitle(
            resPractice?.name + (findViewById<ViewPager>(R.id.vpTest).currentItem + 1) + "/" + (testData.size)
        )
        // Gives each question its 1-based position as text, so the third question gets "3".
        testData.forEach { s -> s.order = (testData.indexOf(s) + 1).toString() }
        if (testData.size > 0) {
            firstId = testData.first().id!!
            endId = testData.last().id!!
        }
        addNextView(10)
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitle(
            resPractice?.name + (findViewById<ViewPager>(R.id.vpTest).currentItem + 1) + "/" + (testData.size)
        )
        // Starts the timer; each tick re-posts itself one second later.
        hd.sendEmptyMessageDelayed(1, 1000)
    }

    /**
     * Builds the page for testData[testIndex], and the caller advances testIndex afterwards. Types
     * 1 and 3 get a radio group, type 2 a check group, type 8 a complement view, and every other
     * type an explain view.
     */
    private fun setQuesForView(): View {
        val ques = testData[testIndex]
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

    private fun addSingle(ques: SingleQues): mRadioGroup {
        val mRadioGroup = QuestionViewFactory().createRadioGroup(ques, this)
        // endId is checked before firstId, so in a one-question set (first equals last) the page
        // gets the last-page layout.
        if (ques.id == endId) {
            mRadioGroup.setOnlyLast(0)
        } else if (ques.id == firstId) {
            mRadioGroup.setOnlyNext(0)
        } else {
            mRadioGroup.setNextVisible(0)
        }

        // The tag is the question's position in testData.
        mRadioGroup.tag = testData.indexOf(ques)
        mRadioGroup.setOnOptionClick(object : com.norroza.online.edu.widget.mRadioGroup.OptionClickListener {
            override fun onOptionClick(pos: Int, answer: String?) {
                LogUtil.error(answer)
                // Negative codes are actions: -2 shows images from the text in answer, -3 goes to
                // the next page and -4 to the previous one. Any other pos records answer as the
                // question's answer.
                when (pos) {

                    -2 -> {
                        showImgDialog(answer!!)
                    }

                    -3 -> {
                        toNext()
                    }

                    -4 -> {
                        toLast()
                    }

                    else -> {
                        ques.answer = answer
                    }
                }

            }
        })
        return mRadioGroup
    }

    /**
     * Uses the same pos codes as addSingle, with the answer text coming from the check group.
     */
    private fun addMultiple(ques: SingleQues): mCheckGroup {
        val mCheckGroup = QuestionViewFactory().createCheckGroup(ques, this)
        mCheckGroup.tag = testData.indexOf(ques)
        if (ques.id == endId) {
            mCheckGroup.setOnlyLast(0)
        } else if (ques.id == firstId) {
            mCheckGroup.setOnlyNext(0)
        } else {
            mCheckGroup.setLastVisibility(0)
        }
        mCheckGroup.setOnNextClick(object : com.norroza.online.edu.widget.mCheckGroup.CheckGroupListener {
            override fun onOptionClick(pos: Int, answer: String) {
                LogUtil.error(answer)
                when (pos) {
                    -4 -> {
                        toLast()
                    }

                    -3 -> {
                        toNext()
                    }

                    -2 -> {
                        showImgDialog(answer)
                    }

                    else -> {
                        ques.answer = answer
                    }
                }
            }

            override fun onNextClick() {

            }
        })
        return mCheckGroup
    }

    /**
     * On the last question, the next button is relabelled and onNextClick opens the submit
     * confirmation instead of moving on.
     */
    private fun addExplain(ques: SingleQues): ExplainView {
        val mExplainView = QuestionViewFactory().createExplainView(ques, this)
        mExplainView.tag = testData.indexOf(ques)
        if (ques.id == endId) {
            mExplainView.setNextText("提交")
            mExplainView.setOnlyLast(0)
        } else if (ques.id == firstId) {
            mExplainView.setOnlyNext(0)
        } else {
            mExplainView.setLastVisibility(0)
        }
        mExplainView.setOnClick(object : ExplainView.ExplainCallback {
            override fun onAddClick(type: Int) {
                // -2 previews the images found in the question title. 1 starts a file picker tied
                // to this page when permission is granted, and asks for permission otherwise.
                when (type) {
                    -2 -> {
                        showImgDialog(TextStyleUtils.extractImageUrls(ques.title))
                    }

                    1 -> {
                        if (hasPermission()) {
                            choiceUploadUtil = FileChoiceUploadUtil(this@TestActivity, mExplainView)
                        } else {
                            requestPermission()
                        }
                    }
                }
            }

            override fun onNextClick() {
                if (testData.indexOf(ques) == testData.size - 1) {
                    showConfirmDialog()
                } else {
                    toNext()
                }
            }

            override fun onAnswerChange(answer: String?) {
                ques.answer = answer.toString()
            }
        })
        return mExplainView
    }

    /**
     * Fill-in options are stored inside the question: each edit updates baseOptions and
     * regenerates the options JSON, not the answer field.
     */
    private fun addComplementView(ques: SingleQues): ComplementView {
        val mComplement = QuestionViewFactory().createComplementView(ques, this)
        if (ques.id == endId) {
            mComplement.setOnlyLast(0)
        } else if (ques.id == firstId) {
            mComplement.setOnlyNext(0)
        } else {
            mComplement.setLastVisivility(0)
        }
        mComplement.setEnable(true)
        mComplement.setOnNextClick(object : ComplementView.OptionClickListener {
            override fun onOptionClick(pos: Int, answer: String) {
                when (pos) {
                    -2 -> {
                        showImgDialog(answer)
                    }

                    -3 -> {
                        toNext()
                    }

                    -4 -> {
                        toLast()
                    }

                    else -> {
                        // For pos 1 and answer "x", baseOptions[1].val becomes "x" and options is
                        // re-serialized from the whole list.
                        ques.baseOptions[pos].`val` = answer
                        ques.options = Gson().toJson(ques.baseOptions)
                    }
                }
            }

        })
        return mComplement
    }

    private fun toNext() {
        // Navigation goes through the handler with a 300 ms delay instead of setting the page
        // directly.
        hd.sendEmptyMessageDelayed(0, 300)
    }

    private fun toLast() {
        hd.sendEmptyMessageDelayed(-1, 300)
    }

    /**
     * Opens the page's pictures in an editable viewer and writes any changes back to that page.
     */
    private fun showImgDialog(explainView: ExplainView) {
        val dialog = ImgShowDialog.createWithList(explainView.getPic())
        dialog.setOnDataChange { pics -> explainView.setPic(pics) }
        dialog.show(supportFragmentManager, TAG)
    }

    /**
     * Pulls image URLs out of text; when none are found, no dialog is shown.
     */
    private fun showImgDialog(imgUrl: String) {
        val urls = TextStyleUtils.extractImageUrls(imgUrl)
        if (urls.isNotEmpty()) {
            val dialog = ImgShowDialog.createWithList(urls)
            dialog.show(supportFragmentManager, TAG)
        }
    }

    private fun showImgDialog(urls: ArrayList<String>) {
        val dialog = ImgShowDialog.createWithList(urls)
        dialog.show(supportFragmentManager, TAG)
    }

    /**
     * Acts only on RESULT_OK and only when a picker is pending. Code 272 appends the util's
     * captured path as an image. Codes 273 and 274 pass the "data" path list and the "isAll" flag
     * to the page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            val uploadUtil = choiceUploadUtil
            if (uploadUtil != null) {
                val answers = uploadUtil.explainView!!.answerBean
                when (requestCode) {
                    272 -> addPic(
                        answers,
                        uploadUtil.path
                    )

                    273, 274 -> {
                        val bundle = data?.extras
                        if (bundle != null) {
                            val path = bundle.getStringArrayList("data")
                            val isAll = bundle.getBoolean("isAll", false)
                            uploadUtil.explainView?.setPicList((path))
                            uploadUtil.explainView?.setAll(isAll)
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the path to the image list and stores the whole bean, serialized, as the page's answer
     * JSON.
     */
    private fun addPic(answers: AnswerBean, answer: String) {
        LogUtil.error("file====$answer")
        answers.imgs.add(answer)
        choiceUploadUtil?.explainView?.setAnswer(Gson().toJson(answers))
    }

    /**
     * Treats an answer as local-file JSON when it contains "storage" or ROOT_PATH. Only local
     * images are queued, each through compressImageIfLarge. Videos, audio and txts are all queued
     * whether they are local or not.
     */
    private fun getUploadList(): ArrayList<String> {
        val uploadList = ArrayList<String>()
        testData.forEach { question ->
            if (question.answer.contains("storage") ||
                    question.answer.contains(DirManager.ROOT_PATH)) {
                val bean =
                    GsonUtil.fromJson(question.answer, AnswerBean::class.java) as AnswerBean
                bean.imgs.forEach {
                    if (it.contains("storage") ||
                        it.contains(DirManager.ROOT_PATH)
                    ) {
                        uploadList.add(BitmapUtils().compressImageIfLarge(it))
                    }
                }
                uploadList.addAll(bean.videos)
                uploadList.addAll(bean.audio)
                uploadList.addAll(bean.txts)
            }
        }
        return uploadList
    }

    /**
     * Swaps each image or video entry that contains an uploaded file's name for that file's URL.
     * For example, "/storage/x/a.jpg" with fileName "a.jpg" becomes its fileUrl. Audio and txt
     * entries stay as they are. Submission follows.
     */
    private fun setUploadList(list: ArrayList<ResFile>) {
        testData.forEach { question ->
            if (question.answer.contains("storage") ||
                question.answer.contains(DirManager.ROOT_PATH)
            ) {
                val bean =
                    GsonUtil.fromJson(question.answer, AnswerBean::class.java) as AnswerBean
                list.forEach { file ->
                    if (FileUtil().isImage(file.fileName)) {
                        bean.imgs.forEach { if (it.contains(file.fileName)) bean.imgs[bean.imgs.indexOf(it)] = file.fileUrl }
                    } else if (FileUtil().isVideo(file.fileName)) {
                        bean.videos.forEach { if (it.contains(file.fileName)) bean.videos[bean.videos.indexOf(it)] = file.fileUrl }
                    }
                }
                question.answer = Gson().toJson(bean)
            }
        }
        commitAnswer()
    }

    /**
     * Counts answered questions, those with a non-empty answer string, for the progress text. With
     * 20 questions and 15 answered, the text gets 20, 15 and 5.
     */
    private fun showConfirmDialog() {
        var answerNum = 0
        testData.forEach { a -> if (a.answer.isNotEmpty()) answerNum++ }

        val pop =
            layoutInflater.inflate(R.layout.pop_confirm_commit, null)

        val tvCtitle = pop.findViewById<TextView>(R.id.tvCtitle)
        val tvReset = pop.findViewById<TextView>(R.id.tvReset)
        val tvSumit = pop.findViewById<TextView>(R.id.tvSumit)

        val popupWindow =
            PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        popupWindow.setBackgroundDrawable(getDrawable(R.drawable.transparent))
        popupWindow.isOutsideTouchable = true
        popupWindow.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)

        tvCtitle.text = getString(R.string.做题进度, testData.size, answerNum, testData.size - answerNum)

        tvReset.setOnClickListener { popupWindow.dismiss() }
        tvSumit.setOnClickListener {
            popupWindow.dismiss()
            // Submission starts only from the confirm button. Dismissing through the other button
            // or an outside tap leaves the test running.
            commitTest()
        }
        pop.setOnClickListener {
            popupWindow.dismiss()
        }
    }

    /**
     * Stops the timer first so costTime is fixed. The loading indicator shown here is dismissed by
     * whichever network callback ends the flow.
     */
    private fun commitTest() {
        hd.removeMessages(1)
        //传入自己的答案----------------------------------------
        val uploadList = getUploadList()
        showLoading(TAG)
        if (uploadList.isNotEmpty()) {
            getOss(uploadList)
        } else {
            commitAnswer()
        }
    }

    private fun commitAnswer() {
        hd.removeMessages(1)
        val reqCommitTest = ReqCommitTest()
        // Hours, minutes and seconds with no zero padding, so 3725 seconds gives "1:2:5".
        reqCommitTest.costTime =
            (totalTime / 60 / 60).toString() + ":" + (totalTime / 60 % 60).toString() + ":" + (totalTime % 60).toString()
        reqCommitTest.type = (resPractice ?: throw NullPointerException()).type
        reqCommitTest.type = 0
        reqCommitTest.id = (resPractice ?: throw NullPointerException()).id.toLong()
        reqCommitTest.answers = ArrayList()
        testData.forEach { a ->
            val answer = ReqCommitTest.AnswersBean()//转JSON
            answer.id = a.id
            answer.answer = a.answer
            // Removes only one leading comma, so ",A,B" becomes "A,B".
            if (answer.answer.isNotEmpty() && answer.answer.startsWith(",")) {
                answer.answer = answer.answer.removeRange(0, 1).toString()
            }
            reqCommitTest.answers.add(answer)
        }

        LogUtil.error(Gson().toJson(reqCommitTest))
        OkHttpUtil.getInstance().requestPostJson(
            Api().POST_TEST_RESULT,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    // Reads paperResultId from the response, opens the report with it and closes
                    // this screen.
                    val testResult = JSONObject(resp!!.data)
                    startActivity(TestReportActivity::class.java, Bundle().also {
                        it.putInt("id", testResult.optInt("paperResultId"))
                    })
                    finish()
                }

                // On failure the screen stays open, so the user can submit again; the timer stays
                // stopped.
                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            },
            getToken(),
            Gson().toJson(reqCommitTest)
        )
    }

    private fun getOss(urls: ArrayList<String>) {
        // Fetches the upload configuration JSON, which upload then extends with the file paths.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (resp != null && resp.data != null) {
                    upload(resp.data, urls)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    /**
     * Joins the paths with commas, so [a, b, c] becomes "a,b,c", and adds them to the
     * configuration as "path". On success the returned ResFile list goes to setUploadList, which
     * then submits.
     */
    private fun upload(js: String, urls: ArrayList<String>) {
        val obj = JSONObject(js)
        var path = ""
        urls.forEach { it ->
            var src = it
            if (path.isNotEmpty()) src = ",$src"
            path += src
        }
        obj.put("path", path)
        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                val uploadList = GsonUtil.parseList(result, ResFile::class.java)
                setUploadList(uploadList)
            }

            override fun OnFailed(ex: String) {
                ToastUtils.showResToast(R.string.上传失败)
                dismissLoading()
            }

            override fun OnProgress(current: Long, total: Long) {

            }

        }).execute(obj.toString())
    }

    private fun collect(collect: Boolean) {
        val body = JSONObject()
        // The button stays disabled until the request finishes, so no second request is sent while
        // one is pending.
        findViewById<TextView>(R.id.tvCollect).isEnabled = false
        body.put("questionId", testData[findViewById<ViewPager>(R.id.vpTest).currentItem].id)
        val url = if (collect) Api().POST_QUES_COLLECT else Api().POST_QUES_UNCOLLECT
        OkHttpUtil.getInstance().requestPostJson(
            url,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // Marks the question shown when the response arrives: "1" when collected, ""
                    // when not.
                    testData[findViewById<ViewPager>(R.id.vpTest).currentItem].collectionId = if (collect) "1" else ""
                    findViewById<TextView>(R.id.tvCollect).isEnabled = true
                    findViewById<TextView>(R.id.tvCollect).isSelected = !findViewById<TextView>(R.id.tvCollect).isSelected
                }

                override fun OnFailed(e: String?, code: Int) {
                    findViewById<TextView>(R.id.tvCollect).isEnabled = true
                    ToastUtils.showFormattedToast(e)
                }
            },
            getToken(),
            body.toString()
        )
    }

    override fun onDestroy() {
        // Drops the timer tick and any pending page moves before the activity is destroyed.
        hd.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Once questions are loaded, back asks for confirmation instead of leaving right away.
        if (testData.size > 0) {
            showConfirmDlg()
        } else {
            super.onBackPressed()
        }
    }

    private fun showConfirmDlg() {
        val dlg = MessageDialog.createWithButtons(
            getString(R.string.提示信息),
            getString(R.string.答题中提示),
            getString(R.string.cancel), getString(R.string.退出), true
        )
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, index: Int) {
                dlg.dismiss()
                // Button index 1 leaves the test; any other button only closes the dialog.
                when (index) {
                    1 -> {
                        finish()
                    }
                }
            }

        })
        dlg.show(supportFragmentManager, TAG)
    }

}
