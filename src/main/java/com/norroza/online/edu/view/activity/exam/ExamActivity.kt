/*
 * Runs a timed exam screen: it loads a paper from a local cache or the network, numbers its
 * questions, and shows one question at a time inside vpTest, using a view chosen by the question's
 * type. A main-thread Handler drives all timed work. Message -1 moves back one question, 0 moves
 * forward, 1 counts the remaining time down and submits when it runs out, and 2 counts seconds
 * spent outside the app. Navigation uses quesIndex, a flat position across groups, children and
 * question lists, and getIndex, checkData and initTest all walk these in the same order.
 * Submitting first uploads answer files that still point at local storage, swaps their paths for
 * the returned URLs, then posts the whole paper together with leave statistics, while a bound
 * ExamService saves the paper on stop and deletes it when the exam ends.
 */
package com.norroza.online.edu.view.activity.exam

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.hubert.guide.model.HighLight
import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.AnswerBean
import com.norroza.online.edu.api.bean.response.ExamObj
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.SingleQues
import com.norroza.online.edu.base.CustomClickListener
import com.norroza.online.edu.common.adapter.exam.PaperTypeAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.service.ExamService
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ComplementView
import com.norroza.online.edu.widget.ExplainView
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.ReadQuesView
import com.norroza.online.edu.widget.mCheckGroup
import com.norroza.online.edu.widget.mRadioGroup

import kotlinx.android.synthetic.main.activity_exam.*

import org.json.JSONObject

import unnamed.BitmapUtils
import unnamed.DateUtils
import unnamed.DensityUtil
import unnamed.DeviceUtils
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.zhihu.matisse.Matisse
import unnamed.LogUtil
import unnamed.PrefsCache
import unnamed.QuestionViewFactory
import unnamed.TextStyleUtils
import unnamed.ToastUtils

/*
* 考试
* */
class ExamActivity : UIActivity() {
    private val TAG = javaClass.name
    /**
     * Flat position of the shown question, counted across every group, child and question list in
     * the order that initTest walks them.
     */
    private var quesIndex = 0//题目序列
    /**
     * Id of the question on screen. initTest, getIndex and the read view's OnViewChange event
     * update it, and setLastShow compares it with lastQuesId.
     */
    private var indexId: Long = -1//当前题目id
    private var isEnable = true//答题权限
    /**
     * Milliseconds left in the exam, set once in showExam and lowered by 1000 on each countdown
     * tick.
     */
    private var totalTime = 0L //考试总时间
    /**
     * Offset in milliseconds taken from the intent extra "time" and subtracted when the remaining
     * time is computed.
     */
    private var times = 0L
    /**
     * Set in onStop from isBackground. It is read one second later to decide whether the user left
     * the app, and cleared in onResume.
     */
    private var isCutScreen = true//是否切出手机
    private var isOnApp = true
    private var type = 0
    private var examService: ExamService? = null
    private var resPractice: ExamObj? = null//试卷数据
    private var lastQuesId: Long = -1//最后一题id
    private var firstQuesId: Long = -1 //第一题id
    /**
     * Read once when the activity is built. A stored "1" means the guide has already been shown,
     * so shoGuide returns at once.
     */
    private var examStatus = PrefsCache.getInstance().getString("examStatus") == "1"//答题新手引导状态
    private val quesTypeData = ArrayList<ExamObj.PaperQuestionTypeBean>()//卷子数据
    /**
     * Number of confirmed departures from the app, reported in the submitted cheat text.
     */
    private var cutCount = 0//离开次数
    /**
     * Total seconds spent outside the app, summed from tempTime each time the user returns.
     */
    private var cutTime = 0//离开时间
    /**
     * Seconds of the current absence, raised by message 2 and reset to zero in endTimer.
     */
    private var tempTime = 0//临时时间
    private val choiceUploadUtil = FileChoiceUploadUtil(this@ExamActivity)
    /**
     * All timed and delayed work runs through this main-looper handler, so question changes and
     * the countdown never run at the same time.
     */
    private val hd: Handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                -1 -> if (quesIndex > 0) {
                    quesIndex--
                    initTest()
                }

                0 -> {
                    quesIndex++
                    initTest()
                }

                1 -> {
                    // Each tick lowers the time by exactly one second, so the clock follows the
                    // count of handled ticks and not the wall clock.
                    totalTime -= 1000
                    cvTitle.rightTxtView.text = TextStyleUtils.formatMillisAlwaysHms(totalTime)
                    // Below 30 minutes (1,800,000 ms) the clock turns the warn color, and at 5
                    // minutes (300,000 ms) or less it turns the err color. For example, 240,000 ms
                    // left is shown in err.
                    if (totalTime < 1800000) {
                        //低于半个小时提示
                        if (totalTime > 300000) {
                            //低于半个小时
                            cvTitle.rightTxtView.setTextColor(resources.getColor(R.color.warn))
                        } else {
                            cvTitle.rightTxtView.setTextColor(resources.getColor(R.color.err))
                        }
                    }
                    // Under one second left, the paper is submitted instead of another tick being
                    // queued. This also happens on the first tick when totalTime started at zero
                    // or below.
                    if (totalTime < 1000) {
                        autoCommit()
                    } else {
                        sendEmptyMessageDelayed(1, 1000)
                    }
                }

                // Ticks once a second while the user is away. startTimer starts it and endTimer
                // stops it.
                2 -> {
                    //切出屏幕计时
                    tempTime++
                    sendEmptyMessageDelayed(2, 1000)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam)
        // Binding begins before the paper loads, but examService stays null until
        // onServiceConnected runs. Saving or deleting before then does nothing.
        bindServ()
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.正在考试), this)
        tvTestCard.setOnClickListener { showAnswerCard() }
        tvCommit.setOnClickListener { showConfirmDialog() }
        intent.extras?.let {
            // A missing paperId gives an empty id, which matches no cached paper, so the paper is
            // fetched from the network.
            val id = it.getString("paperId", "")
            times = it.getLong("time", 0)
            getTest(id)
        }
    }

    private fun shoGuide(readQuesView: ReadQuesView) {
        // Shown only once: initGuide2 stores the flag as soon as it runs.
        if (examStatus) return
        // The guide waits one second, after the read view has collapsed at 300 ms, so the
        // highlighted views have their final positions on screen.
        Handler(Looper.getMainLooper()).postDelayed({
            val v = readQuesView.getHLView1() as View
            val v2 = readQuesView.getHLView2() as View
            initGuide2(v, v2)
        }, 1000)

        //收起功能
        Handler(Looper.getMainLooper()).postDelayed({
            readQuesView.close()
        }, 300)
    }

    private fun initGuide2(view: View?, view2: View?) {
        // The flag is stored before the guide is shown, so the guide does not appear again even if
        // the user dismisses it early.
        PrefsCache.getInstance().putString("examStatus", "1")
        examStatus = true
        val builder = NewbieGuide.with(this)
            .setLabel("exam_guide")
            .alwaysShow(true)
        builder.addGuidePage(
            GuidePage.newInstance()
                .setEverywhereCancelable(true)
                .addHighLight(getRectF2(view), HighLight.Shape.ROUND_RECTANGLE)
                .addHighLight(getRectF2(view2), HighLight.Shape.ROUND_RECTANGLE)
                .setLayoutRes(R.layout.exam_guide_layout, *intArrayOf(R.id.btnGuide))
        ).show()
    }

    /**
     * Builds a highlight rectangle from the view's position on screen, widened by 10 px on the
     * left, top and right. A null view leaves the RectF unset.
     */
    private fun getRectF2(view: View?): RectF {
        val f = RectF()
        val location = IntArray(2)
        view?.let {
            view.getLocationOnScreen(location)
            f.left = (location[0] - 10).toFloat()
            f.top = (location[1] - 10).toFloat()
            f.right = (location[0] + view.width + 10).toFloat()
            f.bottom = (location[1] + view.height).toFloat()
        }
        return f
    }

    /**
     * Marks the commit button as the next step when the shown question is the last one in the
     * paper.
     */
    private fun setLastShow() {
        if (lastQuesId == indexId) {
            tvCommit.setBackgroundColor(resources.getColor(R.color.green_txt))
            vLine.visibility = View.GONE
            tCommit.isSelected = true
        } else {
            tvCommit.setBackgroundColor(resources.getColor(R.color.white))
            vLine.visibility = View.VISIBLE
            tCommit.isSelected = false
        }
    }

    /**
     * Works out when the exam ends. A deadline comes first, then startTime plus the paper's time
     * in minutes (90 gives 5,400,000 ms), and otherwise the current time is used.
     */
    private fun showExam() {
        //timer
        val endTime = if (resPractice?.tpaperDTO?.deadline != null) {
            DateUtils.parseDate(resPractice?.tpaperDTO?.deadline, "yyyy-MM-dd HH:mm:ss")
        } else if (resPractice?.tpaperDTO?.startTime != null) {
            DateUtils.parseDate(resPractice?.tpaperDTO?.startTime, "yyyy-MM-dd HH:mm:ss") +
                    resPractice!!.tpaperDTO!!.time * 60000
        } else System.currentTimeMillis()
        // With a deadline of 10:00:00, a current time of 09:00:00 and times = 0, this gives
        // 3,600,000 ms, which the clock shows as 01:00:00.
        totalTime = endTime - (System.currentTimeMillis() + times)

        //获取题目
        checkData()
        initTest()

        cvTitle.setTitle(resPractice?.tpaperDTO?.name)
        tvDesc.text = getString(
            R.string.exam_deadline_value, resPractice?.tpaperDTO?.deadline
                ?: "-"
        )

        //开启定时器
        hd.sendEmptyMessageDelayed(1, 1000)
    }

    /**
     * 答题卡
     */
    private fun showAnswerCard() {
        tvTestCard.isSelected = true
        val view = layoutInflater.inflate(R.layout.pop_exam_card, null)
        val rvAnswerCard = view.findViewById<RecyclerView>(R.id.rvAnswerCard)
        rvAnswerCard.layoutManager = LinearLayoutManager(this@ExamActivity)
        val puAdapter = PaperTypeAdapter(quesTypeData, this@ExamActivity)
        puAdapter.setFocusId(indexId)
        rvAnswerCard.adapter = puAdapter
        // Popup height is the screen height minus 65 dp and 50 dp. On a 2000 px screen at density
        // 3 this is 2000 − (195 + 150) = 1655 px.
        val server = DensityUtil.getScreenSize(this@ExamActivity)[1] -
                (DensityUtil.dp2px(this@ExamActivity, 65f) + DensityUtil.dp2px(
                    this@ExamActivity,
                    50f
                ))

        val pop = PopupWindow(
            view, -1,
            server
        )
        pop.setBackgroundDrawable(getDrawable(R.drawable.transparent))
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        // The card drops down below the title bar and is focusable, so touches go to the card
        // until it is dismissed.
        pop.showAsDropDown(cvTitle)
        puAdapter.setOnItemClickListener(object : PaperTypeAdapter.OnPaperTypeClickListener {
            override fun onItemClicked(
                groupIndex: Int,
                childIndex: Int,
                itemIndex: Int,
                ques: SingleQues
            ) {
                // Picking a question on the card sets quesIndex from its id and redraws at once,
                // without the 300 ms delay that the navigation buttons use.
                getIndex(ques)
                initTest()
                pop.dismiss()
            }
        })
        // Tapping the popup's background closes it. The empty listener on the list stops taps on
        // the list from reaching that handler.
        view.setOnClickListener { pop.dismiss() }
        rvAnswerCard.setOnClickListener { }
        pop.setOnDismissListener { tvTestCard.isSelected = false }
    }


    private fun getTest(s: String) {
        getLocalExam(s)
    }

    /**
     * Uses the cached paper named "exam" only when its paper id, as text, equals the requested id.
     * Otherwise the cache is deleted and the paper is fetched again.
     */
    private fun getLocalExam(s: String) {
        val examStr = FileUtil().getExamStr(this, "exam")
        try {
            // A cache that is unreadable or fails to parse leaves resPractice null, which falls
            // through to the network path below.
            resPractice = GsonUtil.fromJson(examStr, ExamObj().javaClass) as ExamObj
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (resPractice != null && resPractice?.tpaperDTO?.id.toString() == s) {
            // Questions are added without clearing first, so this load should happen only once for
            // each activity.
            quesTypeData.addAll(resPractice!!.tpaperQuestionTypeRelationList)
            showExam()
        } else {
            FileUtil().deleteExamFile(this, "exam")
            getNetExam(s)
        }

    }

    private fun getNetExam(s: String) {
        showLoading(TAG)
        val url = Api().GET_EXAM_INFO + s
        OkHttpUtil.getInstance().requestAsyncGet(url,
            TAG, object : NetCallBack {
                // An empty data field only shows a toast and keeps the activity open with no
                // questions, while a request failure closes the screen.
                override fun OnSuccess(resp: BaseResp?) {
                    if (!resp?.data.isNullOrEmpty()) {
                        resPractice = GsonUtil.fromJson(resp!!.data, ExamObj().javaClass) as ExamObj
                        resPractice?.let {
                            quesTypeData.addAll(it.tpaperQuestionTypeRelationList)
                            showExam()
                        }
                    } else {
                        ToastUtils.showResToast(R.string.noData)
                    }
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                    finish()
                }
            }, getToken())
    }

    private fun getIndex(ques: SingleQues) {
        getIndex(ques.id)
    }

    /**
     * 通过id获取到indexId及题目索引
     */
    private fun getIndex(qId: Long) {
        var index = -1

        loop1@ for (tg in quesTypeData) {
            if (tg.child.isNotEmpty()) {
                loop2@ for (child in tg.child) {
                    if (child.tpaperQuestionList.isNotEmpty()) {
                        for (item in child.tpaperQuestionList) {
                            // The count is raised before the id check, so index equals the flat
                            // position of the match. Without a match, quesIndex and indexId stay
                            // as they were.
                            index++
                            if (item.id != null && item.id == qId) {
                                indexId = item.id!!
                                quesIndex = index
                                break@loop1
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 检查数据，设置每题Order及第一题、最后一题id
     */
    private fun checkData() {
        var index = 0

        loop1@ for (tg in quesTypeData) {
            if (tg.child.isNotEmpty()) {
                loop2@ for (child in tg.child) {
                    if (child.tpaperQuestionList.isNotEmpty()) {
                        for (item in child.tpaperQuestionList) {
                            // firstQuesId starts at -1, so it takes the id of the very first
                            // question met and then stays fixed.
                            if (firstQuesId < 1) firstQuesId = item.id!!
                            index++

                            if (child.paperQuestionType == 2) {
                                // For a type 2 child the whole list is renumbered on each of its
                                // items, and lastQuesId ends on the last id of that list.
                                var order = 1
                                for (page in child.tpaperQuestionList) {
                                    val pIndex = child.tpaperQuestionList.indexOf(page)
                                    page.order = order.toString()
                                    order++
                                    child.tpaperQuestionList[pIndex] = page
                                    lastQuesId = page.id!!
                                }
                            } else {
                                item.order = index.toString()

                                // After the walk, lastQuesId holds the id of the final question in
                                // the paper, which the views use to show only the previous button.
                                lastQuesId = item.id!!
                            }

                            val iIndex = child.tpaperQuestionList.indexOf(item)
                            child.tpaperQuestionList[iIndex] = item
                        }
                    }
                    val cIndex = tg.child.indexOf(child)
                    tg.child[cIndex] = child
                }
            }
            val gIndex = quesTypeData.indexOf(tg)
            quesTypeData[gIndex] = tg
        }
    }

    /**
     * 生成题目选项的展示view
     */
    private fun initTest() {
        var index = -1
        loop1@ for (tg in quesTypeData) {
            if (tg.child.isNotEmpty()) {
                loop2@ for (child in tg.child) {
                    if (child.tpaperQuestionList.isNotEmpty()) {
                        for (item in child.tpaperQuestionList) {
                            index++
                            if (index == quesIndex) {
                                indexId = item.id!!
                                if (child.paperQuestionType == 2) {
                                    vpTest.removeAllViews()
                                    // The read view gets the whole group and the current id, so it
                                    // can open on the question being shown.
                                    val readView = addReadView(tg, indexId)
                                    vpTest.addView(readView)
                                    shoGuide(readView)
                                    return
                                } else if (item.type == 1 || item.type == 3) {
                                    vpTest.removeAllViews()
                                    vpTest.addView(addSingle(item))
                                    return
                                } else if (item.type == 2) {
                                    vpTest.removeAllViews()
                                    vpTest.addView(addMultiple(item))
                                    return
                                } else if (item.type == 8) {
                                    vpTest.removeAllViews()
                                    vpTest.addView(addComplementView(item))
                                    return
                                } else {
                                    vpTest.removeAllViews()
                                    vpTest.addView(addExplain(item))
                                    return
                                }

                            }
                        }
                    }
                }
            }
        }

        // Runs only when the walk finds no question at quesIndex, because every match returns
        // earlier.
        setLastShow()
    }

    private fun addComplementView(ques: SingleQues): ComplementView {
        val complementView = QuestionViewFactory().createComplementViewV2(ques, this)
        // A paper with one question has the same first and last id. The last-question check comes
        // first, so that question shows only the previous button.
        if (ques.id == lastQuesId) {
            complementView.setOnlyLast(View.VISIBLE)
        } else if (ques.id == firstQuesId) {
            complementView.setOnlyNext(View.VISIBLE)
        } else complementView.setLastVisivility(View.VISIBLE)
        complementView.setEnable(isEnable)
        complementView.setOnNextClick(object : ComplementView.OptionClickListener {
            override fun onOptionClick(pos: Int, answer: String) {
                //处理学生作答
                if (pos == -2) {
                    showImgDialog(answer)
                } else if (pos == -3) {
                    toNext()
                } else if (pos == -4) {
                    toLast()
                } else {
                    // Writes the entered text into that option and serializes every option back
                    // into ques.options, which keeps the edit in the paper that is submitted.
                    val option = ques.baseOptions[pos]
                    option.`val` = answer
                    ques.options = Gson().toJson(ques.baseOptions)
                }
            }
        })
        return complementView
    }

    private fun addSingle(ques: SingleQues): mRadioGroup {
        val radio = QuestionViewFactory().createRadioGroupV2(ques, this)
        if (ques.id == lastQuesId) {
            radio.setOnlyLast(View.VISIBLE)
        } else if (ques.id == firstQuesId) {
            radio.setOnlyNext(View.VISIBLE)
        } else radio.setNextVisible(View.VISIBLE)
        radio.setEnable(isEnable)
        radio.setOnOptionClick(object : com.norroza.online.edu.widget.mRadioGroup.OptionClickListener {
            override fun onOptionClick(pos: Int, answer: String) {
                LogUtil.error(answer)
                if (pos == -2) {
                    showImgDialog(answer)
                } else if (pos == -3) {
                    toNext()
                } else if (pos == -4) {
                    toLast()
                } else ques.answer = answer
            }

        }
        )
        return radio
    }

    private fun addMultiple(ques: SingleQues): mCheckGroup {
        val check = QuestionViewFactory().createCheckGroupV2(ques, this)
        if (ques.id == lastQuesId) {
            check.setOnlyLast(View.VISIBLE)
        } else if (ques.id == firstQuesId) {
            check.setOnlyNext(View.VISIBLE)
        } else check.setLastVisibility(View.VISIBLE)
        check.setEnable(isEnable)
        check.setOnNextClick(object : com.norroza.online.edu.widget.mCheckGroup.CheckGroupListener {
            override fun onOptionClick(pos: Int, str: String) {
                LogUtil.error(str)
                if (pos == -2) {
                    showImgDialog(str)
                } else if (pos == -3) {
                    toNext()
                } else if (pos == -4) {
                    toLast()
                } else ques.answer = str
            }

            override fun onNextClick() {
            }
        })
        return check
    }

    private fun addExplain(ques: SingleQues): ExplainView {
        val explainView = QuestionViewFactory().createExplainViewV2(ques, this)
        if (ques.id == lastQuesId) {
            explainView.setOnlyLast(View.VISIBLE)
        } else if (ques.id == firstQuesId) {
            explainView.setOnlyNext(View.VISIBLE)
        } else explainView.setLastVisibility(View.VISIBLE)
        explainView.setEnable(isEnable)
        explainView.setOnClick(object : ExplainView.ExplainCallback {
            // Type 1 opens the file picker with this view recorded as the target for
            // onActivityResult. Type 2 shows images from the title and content, -2 shows images
            // from the title only, and any other value opens this answer's own pictures for
            // editing.
            override fun onAddClick(type: Int) {
                if (type == -2) {
                    val pic = TextStyleUtils.extractImageUrls(ques.title)
                    showImgDialog(pic)
                } else if (type == -3) {
                    toNext()
                } else if (type == -4) {
                    toLast()
                } else if (type == 1) {
                    choiceUploadUtil.explainView = explainView
                    choiceUploadUtil.showMatisseDialog()
                } else if (type == 2) {
                    showImgDialog(ques.title + ques.content)
                } else {
                    showImgDialog(explainView)
                }
            }

            override fun onAnswerChange(answer: String?) {
                // A null answer becomes the text "null" through toString.
                ques.answer = answer.toString()
            }

            override fun onNextClick() {
            }

        })
        return explainView
    }

    private fun addReadView(ques: ExamObj.PaperQuestionTypeBean, l: Long): ReadQuesView {
        val readView: ReadQuesView
        // A positive id opens the read view at that question. Otherwise it opens with its default.
        if (l > 0) {
            readView = QuestionViewFactory().createReadQuesViewWithValue(ques, this, l)
        } else readView = QuestionViewFactory().createReadQuesView(ques, this)
        readView.setPicUtils(choiceUploadUtil)
        readView.setFirstLastQuesId(firstQuesId, lastQuesId)
        readView.setEnable(isEnable)
        readView.setOnClick(object : ReadQuesView.OnActionListener {
            override fun onClick(pos: ReadQuesView.ActionType, answer: String) {
                if (pos == ReadQuesView.ActionType.SeeHtml) {
                    val pic = TextStyleUtils.extractImageUrls(answer)
                    showImgDialog(pic)
                } else if (pos == ReadQuesView.ActionType.SeeContent) {
                    showImgDialog(answer)
                } else if (pos == ReadQuesView.ActionType.ToLast) {
                    // The read view reports the current question's id as text. Setting quesIndex
                    // from it first lets the delayed move step from that question.
                    getIndex(answer.toLong())
                    toLast()
                } else if (pos == ReadQuesView.ActionType.ToNext) {
                    getIndex(answer.toLong())
                    toNext()
                } else if (pos == ReadQuesView.ActionType.OnViewChange) {
                    // Scrolling inside the read view changes the current question without
                    // rebuilding it, so only the commit button state is refreshed.
                    indexId = answer.toLong()
                    setLastShow()
                }
            }
        })
        return readView
    }

    /**
     * Opens the answer's own pictures, and any change made in the dialog is written back to the
     * same ExplainView.
     */
    private fun showImgDialog(explainView: ExplainView) {
        //处理自己的
        val list = explainView.getPic()
        val dialog = ImgShowDialog.createWithList(list)
        dialog.setOnDataChange { data -> explainView.setPic(data) }
        dialog.show(supportFragmentManager, TAG)
    }

    private fun showImgDialog(str: String) {
        val list = TextStyleUtils.extractImageUrls(str)
        // Text without image URLs opens no dialog.
        if (list.isNotEmpty()) showImgDialog(list)
    }

    private fun showImgDialog(pic: ArrayList<String>) {
        ImgShowDialog.createWithList(pic).show(supportFragmentManager, TAG)
    }

    /**
     * Each result goes to choiceUploadUtil.explainView, the view set when the picker was opened.
     * If it is null, every branch does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                val answerBean = choiceUploadUtil.explainView?.answerBean
                when (requestCode) {
                    272 -> {
                        // This request code adds the single file at choiceUploadUtil.path.
                        choiceUploadUtil.explainView?.addPic(choiceUploadUtil.path)
                    }

                    // These two request codes replace the picture list and the isAll flag from the
                    // returned extras, and they do nothing when no extras come back.
                    273 -> data?.extras?.let {
                        val result = it.getStringArrayList("data")
                        val isAll = it.getBoolean("isAll", false)
                        choiceUploadUtil.explainView?.setPicList(result)
                        choiceUploadUtil.explainView?.setAll(isAll)
                    }

                    274 -> {
                        data?.extras?.let {
                            val result = it.getStringArrayList("data")
                            val isAll = it.getBoolean("isAll", false)
                            choiceUploadUtil.explainView?.setPicList(result)
                            choiceUploadUtil.explainView?.setAll(isAll)
                        }
                    }

                    275 -> {
                        val picList = arrayListOf<String>()
                        // Collects the paths selected through Matisse. A null result adds nothing,
                        // so the view gets an empty list.
                        picList.addAll(Matisse.obtainPathResult(data) ?: arrayListOf())
                        choiceUploadUtil.explainView?.setPicList(picList)


                    }
                }
            }

        }
    }

    /**
     * Adds one image path to the answer and writes the answer's JSON back into the current explain
     * view.
     */
    private fun addPic(answers: AnswerBean, answer: String) {
        LogUtil.error("file====$answer")
        answers.imgs.add(answer)
        choiceUploadUtil.explainView?.setAnswer(Gson().toJson(answers))
    }

    /*提交试卷操作   oss类
    * */
    private fun getUploadList(): ArrayList<String> {
        val upList = ArrayList<String>()
        for (tg in quesTypeData) {
            for (child in tg.child) {
                for (item in child.tpaperQuestionList) {
                    if (!item.answer.contains("storage") && !item.answer.contains(DirManager.ROOT_PATH)) continue
                    val answerBean = GsonUtil.fromJson(item.answer, AnswerBean().javaClass) as AnswerBean
                    for (imgs in answerBean.imgs) {
                        if (!imgs.contains("storage") && !imgs.contains(DirManager.ROOT_PATH)) continue
                        // Images are compressed if large before upload. Local videos, audio and
                        // text files are added unchanged.
                        upList.add(BitmapUtils().compressImageIfLarge(imgs))
                    }
                    // Local video, audio and text entries are kept in that order after the images
                    // of the same answer.
                    upList.addAll((answerBean.videos + answerBean.audio + answerBean.txts).filter { it.contains("storage") || it.contains(DirManager.ROOT_PATH) })
                }
            }
        }
        return upList
    }

    /**
     * Replaces local paths with uploaded URLs in every answer that names local files, then
     * submits. Matching checks whether the local entry contains the uploaded fileName.
     */
    private fun setUploadList(list: ArrayList<ResFile>) {
        for (tg in quesTypeData) {
            for (child in tg.child) {
                for (item in child.tpaperQuestionList) {
                    if (!item.answer.contains("storage") && !item.answer.contains(DirManager.ROOT_PATH)) continue
                    val answerBean = GsonUtil.fromJson(item.answer, AnswerBean().javaClass) as AnswerBean

                    // Each uploaded file replaces any local entry whose text contains its
                    // fileName. Images, videos, audio and text paths are all rewritten.
                    for (url in list) {
                        if (FileUtil().isImage(url.fileName)) {
                            for (imgs in answerBean.imgs) {
                                if (imgs.contains(url.fileName)) {
                                    val index = answerBean.imgs.indexOf(imgs)
                                    answerBean.imgs[index] = url.fileUrl
                                }

                            }
                        } else if (FileUtil().isVideo(url.fileName)) {
                            for (video in answerBean.videos) {
                                if (video.contains(url.fileName)) {
                                    val index = answerBean.videos.indexOf(video)
                                    answerBean.videos[index] = url.fileUrl
                                }
                            }
                        } else {
                            for (audio in answerBean.audio) {
                                if (audio.contains(url.fileName)) {
                                    val index = answerBean.audio.indexOf(audio)
                                    answerBean.audio[index] = url.fileUrl
                                }
                            }
                            for (txt in answerBean.txts) {
                                if (txt.contains(url.fileName)) {
                                    val index = answerBean.txts.indexOf(txt)
                                    answerBean.txts[index] = url.fileUrl
                                }
                            }
                        }
                    }
                    // The answer is rewritten even when nothing matched, in the same JSON form
                    // that AnswerBean produces.
                    item.answer = Gson().toJson(answerBean)
                }
            }
        }
        commitAnswer()
    }

    /**
     * Counts all questions and those with a non-empty answer for the confirmation text. With 10
     * questions and 7 answered it shows 10, 7 and 3.
     */
    private fun showConfirmDialog() {
        var totalCount = 0
        var compCount = 0
        for (tg in quesTypeData) {
            for (child in tg.child) {
                for (item in child.tpaperQuestionList) {
                    totalCount++
                    if (!item.answer.isNullOrEmpty()) compCount++
                }
            }
        }
        LogUtil.error(Gson().toJson(quesTypeData))
        val view = layoutInflater.inflate(R.layout.pop_confirm_commit, null)
        val tvCTitle = view.findViewById<View>(R.id.tvCtitle) as TextView
        val tvCancel = view.findViewById<View>(R.id.tvCancel) as TextView
        val tvCommit = view.findViewById<View>(R.id.tvCommit) as TextView
        val pops = PopupWindow(view, -1, -1)
        pops.setBackgroundDrawable(getDrawable(R.drawable.transparent))
        pops.isOutsideTouchable = true
        window.also { pops.showAtLocation(it.decorView, Gravity.CENTER, 0, 0) }
        tvCTitle.text = getString(
            R.string.exam_count_value, totalCount, compCount,
            totalCount - compCount
        )

        tvCancel.setOnClickListener { pops.dismiss() }
        // The confirm button uses a listener that ignores double taps, which keeps one tap from
        // submitting twice.
        tvCommit.setOnClickListener(object : CustomClickListener() {
            override fun onNoDoubleClick(v: View) {
                pops.dismiss()
                commitTest()
            }
        })
        view.setOnClickListener { pops.dismiss() }
    }

    /**
     * Stops the countdown before any network work. Each failure path later queues message 1 again,
     * so the clock resumes if submission fails.
     */
    private fun commitTest() {
        hd.removeMessages(1)
        showLoading(TAG)

        //上传已收集的图片
        val upLoadList = getUploadList()
        // With no local files to upload, the answers are posted at once. Otherwise the upload ends
        // in setUploadList, which then posts them.
        if (upLoadList.isNotEmpty()) {
            //上传
            getOss(upLoadList)
        } else commitAnswer()

    }

    /*提交考试结果
    * */
    private fun commitAnswer() {
        // Copies the edited question tree back into the paper, because answers were written to the
        // quesTypeData objects.
        resPractice?.run {
            tpaperQuestionTypeRelationList?.clear()
            tpaperQuestionTypeRelationList?.addAll(quesTypeData)
        }
        // Leave statistics are sent only when the user left at least once. They contain the count
        // and the total seconds away.
        if (cutCount > 0) resPractice?.tpaperDTO?.cheat =
            getString(R.string.考试离开次数, cutCount, cutTime)
        else resPractice?.tpaperDTO?.cheat = ""
        //填补考试提交时间
        resPractice?.tpaperDTO?.submitTime =
            DateUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")
        LogUtil.error(Gson().toJson(resPractice))
        OkHttpUtil.getInstance()
            .requestPostJson(Api().POST_EXAM_ANSWER, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    ToastUtils.showResToast(R.string.提交成功)
                    // The saved paper is deleted only after the server accepts it, and the screen
                    // closes one second later.
                    deleteLocal()
                    finishAtTime(1000)
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                    hd.sendEmptyMessageDelayed(1, 1000)
                }

            }, getToken(), Gson().toJson(resPractice))
    }


    /*提交试卷  oss优先级
    * */
    private fun getOss(list: ArrayList<String>) {
        showLoading(TAG)
        // Fetches upload settings first. Their JSON text is passed to upload, which adds the file
        // list.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // When the response has no data, no upload starts.
                resp?.data?.let { upload(it, list) }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                hd.sendEmptyMessageDelayed(1, 1000)
            }
        }, getToken())
    }

    /**
     * Joins the paths with commas into the "path" field, so ["a", "b"] becomes "a,b", and runs the
     * async upload with the resulting JSON.
     */
    private fun upload(js: String, list: ArrayList<String>) {
        val jsonObject = JSONObject(js)
        var string = ""
        for (item in list) {
            string += (if (string.isNotEmpty()) ",$item" else item)
        }
        jsonObject.put("path", string)
        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                // The upload result is a list of ResFile entries whose fileName and fileUrl drive
                // the replacements in setUploadList.
                val ossList = GsonUtil.parseList(result, ResFile().javaClass)
                setUploadList(ossList)
            }

            override fun OnFailed(ex: String) {
                ToastUtils.showFormattedToast(getString(R.string.上传失败) + "：$ex")
                dismissLoading()
                hd.sendEmptyMessageDelayed(1, 1000)
            }

            override fun OnProgress(current: Long, total: Long) {
            }

        }).execute(jsonObject.toString())
    }


    /**
     * Both moves are delayed by 300 ms and go through the handler, where the index changes and
     * initTest redraws.
     */
    private fun toNext() {
        hd.sendEmptyMessageDelayed(0, 300)
    }

    private fun toLast() {
        hd.sendEmptyMessageDelayed(-1, 300)
    }

    private fun autoCommit() {
        // Views built after this are disabled, and the paper is submitted even if the time ran out
        // while the user was editing.
        isEnable = false
        commitTest()
    }

    /**
     * Starts counting seconds away and vibrates the device for 500 ms, so the user notices that
     * the absence is being recorded.
     */
    private fun startTimer() {
        hd.sendEmptyMessageDelayed(2, 1000)
        LogUtil.error("cut-----------")
        DeviceUtils.vibrate(this@ExamActivity, 500)
    }


    private fun endTimer() {
        hd.removeMessages(2)
        // The seconds of this absence are added to the total reported at submission.
        cutTime += tempTime
        LogUtil.error("end---切出时间-$cutTime---切出次数-$cutCount---当前切出时间-$tempTime")
        if (tempTime >= 10) LogUtil.error("remove--------")
        tempTime = 0
    }

    override fun onBackPressed() {
        // Once a paper has loaded, Back asks for confirmation. Leaving through it deletes the
        // saved paper without submitting.
        if (quesTypeData.size > 0) showConfirmDlg()
        else super.onBackPressed()
    }

    private fun showConfirmDlg() {
        val dlg = MessageDialog.createWithButtons(
            getString(R.string.msg_title),
            getString(R.string.考试退出提示),
            getString(R.string.cancel), getString(R.string.退出), true
        )
        dlg.setOnMessageDialogListener { view, button ->
            dlg.dismiss()
            // Only button 1 leaves the exam. Any other button just closes the dialog.
            if (button == 1) {
                deleteLocal()
                finish()
            }
        }
        dlg.show(supportFragmentManager, TAG)
    }


    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            LogUtil.info("服务已启动")
            // The binder is cast to ExamService.MyBinder. This callback is the only place where
            // examService gets set.
            val binder = service as ExamService.MyBinder
            examService = binder.getService()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }

    }

    private fun bindServ() {
        val serv = Intent()
        serv.setClass(this, ExamService().javaClass)
        bindService(serv, connection, BIND_AUTO_CREATE)
    }

    private fun stopBind() {
        unbindService(connection)
    }

    private fun saveLocal() {
        // Does nothing until the service is connected. A null paper is passed on as it is.
        examService?.saveExam(resPractice)
    }

    private fun deleteLocal() {
        // Clears the paper in memory first, so a later onStop saves null rather than the submitted
        // or abandoned paper.
        resPractice = null
        examService?.deleteExam()
    }

    override fun onDestroy() {
        // Unbinds the service and removes queued navigation, countdown and away ticks, so no tick
        // touches views after the activity is gone.
        stopBind()
        hd.removeMessages(0)
        hd.removeMessages(1)
        hd.removeMessages(2)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        LogUtil.error("主动-------onPause------")
    }

    override fun onStart() {
        super.onStart()
        LogUtil.error("主动-------onStart------")
    }


    override fun onStop() {
        super.onStop()
        // 保存资源
        saveLocal()
        // The leave check runs one second later. If onResume runs first it clears isCutScreen, so
        // a short pause is not counted as a leave.
        isCutScreen = isBackground
        Handler().postDelayed({
            if (isCutScreen) {
                LogUtil.error("主动切出------onStop-------")
                // A confirmed leave adds one to the count and starts the per-second away counter.
                cutCount++
                //当前app处于非前台状态开启计时
                startTimer()
            }

        }, 1000)

    }

    override fun onResume() {
        super.onResume()
        // Stops the away counter only when a leave was flagged. A normal resume does nothing here.
        if (isCutScreen) {
            isCutScreen = false
            endTimer()
            LogUtil.error("主动返回-------onResume------")
        }
    }
}
