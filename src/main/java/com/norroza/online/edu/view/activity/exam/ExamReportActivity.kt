/*
 * Shows the graded result of one exam paper: it fetches the paper for a paper, user and class id,
 * shows its name, total score and submit time, then shows one question at a time, read-only, with
 * its analysis. getTest fills quesTypeData, a three-level tree of types, children and question
 * lists. showScore then runs checkData, which numbers the questions and finds the first and last
 * ids, and after that initTest, which draws the question at quesIndex. quesIndex counts questions
 * in one flat walk of that tree, and getIndex, initTest and the handler hd all share it. Back and
 * next taps, and picks from the answer-card popup, change quesIndex and call initTest again.
 */
package com.norroza.online.edu.view.activity.exam

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ExamObj
import com.norroza.online.edu.api.bean.response.SingleQues
import com.norroza.online.edu.common.adapter.exam.PaperTypeAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ComplementView
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ExplainView
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.ReadQuesView
import com.norroza.online.edu.widget.mCheckGroup
import com.norroza.online.edu.widget.mRadioGroup

import java.text.DecimalFormat
import java.util.ArrayList

import unnamed.DensityUtil
import unnamed.LogUtil
import com.hjq.permissions.OnPermissionCallback
import unnamed.QuestionViewFactory
import unnamed.TextStyleUtils
import unnamed.ToastUtils

/**
 * Review screen for a finished exam; every question view it builds is disabled, so answers cannot
 * be changed here.
 */
class ExamReportActivity : UIActivity() {
    private val TAG = this::class.java.name
    /**
     * Parsed server response; stays null until getTest succeeds with non-empty data.
     */
    private var resPractice: ExamObj? = null
    /**
     * Zero-based position of the shown question in the flat walk over type, then child, then
     * question list; initTest draws the question at this position.
     */
    private var quesIndex = 0
    /**
     * Question tree copied from the response. checkData edits the orders in place, and the
     * answer-card adapter reads this same list.
     */
    private val quesTypeData = arrayListOf<ExamObj.PaperQuestionTypeBean>()
    /**
     * Id of the question on screen; it stays -1 until initTest first matches a question, and it
     * sets the highlighted entry in the answer card.
     */
    private var indexId: Long = -1
    private var quesCount = 0
    /**
     * Id of the last question walked by checkData; a view showing it gets only a back control.
     */
    private var lastQuesId: Long = -1
    /**
     * Id of the first question with an id of at least 1; a view showing it gets only a next
     * control.
     */
    private var firstQuesId: Long = -1
    /**
     * Default user for the result request; init replaces it when the intent has extras.
     */
    private var userId: Long? = user_2?.id
    /**
     * Calls init directly; checkPermission is not part of this path.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_report)
        init()
    }

    /**
     * If permissions are already held it goes to init. Otherwise it shows a notice, and button
     * index 1 asks for storage and camera permission. If all are granted it goes to init; if only
     * some are, it asks again; a denial does nothing.
     */
    fun checkPermission() {
        if (hasPermission()) {
            init()
        } else {
            val listener = object : MessageDialog.ButtonClickListener {
                override fun onClick(v: View?, index: Int) {
                    when (index) {
                        1 -> {
                            requestPermission(object : OnPermissionCallback {
                                override fun onGranted(permissions: List<String>, all: Boolean) {
                                    if (all)
                                        init()
                                    else
                                        checkPermission()
                                }

                                override fun onDenied(
                                    permissions: List<String>,
                                    never: Boolean
                                ) {

                                }
                            }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        }
                    }
                }
            }
            showNoticeDlg(listener, getString(R.string.careful_permission))
        }
    }

    /**
     * Sets the back-enabled title and starts the fetch only when the intent has extras. The
     * answer-card click is wired either way, so with no extras the card opens with an empty tree.
     */
    fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.self_exam), this)
        val b = intent.extras
        if (b != null) {
            userId =
            b.getLong("userId", user_2!!.id)
            // Missing extras become empty strings, which leaves empty segments in the request
            // path.
            val paperId = b.getString("paperId", "")
            val clsId = b.getString("classId", "")
            getTest(paperId, clsId)
        }
        findViewById<TextView>(R.id.tvTestCard).setOnClickListener {
            showAnswerCard()
        }
    }

    /**
     * Fills the header from tpaperDTO, then numbers the questions and draws the first one.
     * checkData must run before initTest, because the view builders compare ids against
     * firstQuesId and lastQuesId.
     */
    private fun showScore() {
        resPractice?.apply {
            tpaperDTO?.let {
                findViewById<TextView>(R.id.tvName).text = getString(R.string.paper_name_v, it.name)
                // Keeps at most two decimals and drops trailing zeros: a subjective score of 60.5
                // plus an objective score of 25 shows as "85.5", and 90.0 shows as "90".
                val df = DecimalFormat("#.##")
                val score = it.subjectivityScore + it.objectiveScore
                findViewById<TextView>(R.id.tvScore).text = TextStyleUtils.highlightText(df.format(score), df.format(score), "#FFFFFF", 2f)
                findViewById<TextView>(R.id.tvTime).text =
                    getString(R.string.paper_name_v, it.submitTime)
            }
        }
        checkData()
        initTest()
    }

    /**
     * Sends a GET to GET_EXAM_RESULT/paperId/userId/classId with the token, tagged with TAG. On
     * success with data it parses ExamObj and goes on to showScore. Empty data only shows a toast.
     * A failure shows the error and closes the screen.
     */
    private fun getTest(paperId: String, clsId: String) {
        showLoading(TAG)
        OkHttpUtil.getInstance()
            .requestAsyncGet(
                "${Api().GET_EXAM_RESULT}/$paperId/$userId/$clsId",
                TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        if (resp?.data.isNullOrEmpty()) {
                            ToastUtils.showResToast(R.string.noData)
                        } else {
                            resPractice = GsonUtil.fromJson(resp!!.data, ExamObj::class.java) as ExamObj
                            resPractice?.apply {
                                // Appends to quesTypeData rather than replacing it.
                                quesTypeData.addAll(tpaperQuestionTypeRelationList)
                                showScore()
                            }
                        }
                        dismissLoading()
                    }

                    override fun OnFailed(error: String?, errCode: Int) {
                        ToastUtils.showFormattedToast(error)
                        dismissLoading()
                        finish()
                    }
                }, getToken())
    }

    /**
     * Walks every question in tree order. A normal question gets order set to its 1-based position
     * in the whole paper. When the child's paperQuestionType is 2, every question in that list is
     * renumbered from 1, and lastQuesId becomes that list's last id. For example, questions A and
     * B, followed by a type-2 list holding C and D, get orders "1", "2", "1", "2". The running
     * index still counts to 4. quesCount ends as the total number of questions.
     */
    private fun checkData() {
        var index = 0
        for (type in quesTypeData) {
            if (type.child.isNotEmpty()) {
                for (sub in type.child) {
                    if (sub.tpaperQuestionList.isNotEmpty()) {
                        for (qt in sub.tpaperQuestionList) {
                            // Keeps replacing firstQuesId until an id of at least 1 is stored.
                            if (firstQuesId < 1) firstQuesId = qt.id
                            quesCount++
                            ++index
                            if (sub.paperQuestionType == 2) {
                                var indexMulti = 1
                                for (st in sub.tpaperQuestionList) {
                                    val mIndex = sub.tpaperQuestionList.indexOf(st)
                                    st.order = indexMulti.toString()
                                    indexMulti++
                                    sub.tpaperQuestionList[mIndex] = st
                                    lastQuesId = st.id
                                }
                            } else {
                                lastQuesId = qt.id
                                qt.order = index.toString()
                            }
                            val idx = sub.tpaperQuestionList.indexOf(qt)
                            // Stores the element back at the first index equal to it. The loop
                            // mutates the same objects, so these writes do not change the order.
                            sub.tpaperQuestionList[idx] = qt
                        }
                    }
                    val idx = type.child.indexOf(sub)
                    type.child[idx] = sub
                }
            }
            val idx = quesTypeData.indexOf(type)
            quesTypeData[idx] = type
        }
    }

    private fun getIndex(ques: SingleQues) {
        getIndex(ques.id)
    }

    /**
     * Repeats the flat walk used by initTest to turn a question id into a position. With lists [A,
     * B] and [C], the id of C gives quesIndex 2. If no id matches, quesIndex and indexId are left
     * as they were.
     */
    private fun getIndex(qId: Long) {
        var index = -1
        end@ for (type in quesTypeData) {
            if (type.child.isNotEmpty()) {
                for (sub in type.child) {
                    if (sub.tpaperQuestionList.isNotEmpty()) {
                        for (qt in sub.tpaperQuestionList) {
                            ++index
                            if (qt.id != null && qt.id == qId) {
                                indexId = qt.id!!
                                quesIndex = index
                                break@end
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the question at quesIndex and replaces the content of vpTest with one view for it. A
     * child of paperQuestionType 2 gets a reading view built from the whole type bean and focused
     * on indexId. Otherwise qt.type chooses the view: 1 or 3 gives a radio group, 2 a check group,
     * 8 a completion view, and any other value an explanation view. If quesIndex is past the last
     * question, nothing matches and the current view stays.
     */
    private fun initTest() {
        var index = -1
        end@ for (type in quesTypeData) {
            if (type.child.isNotEmpty()) {
                for (sub in type.child) {
                    if (sub.tpaperQuestionList.isNotEmpty()) {
                        for (qt in sub.tpaperQuestionList) {
                            ++index
                            if (index == quesIndex) {
                                indexId = qt.id
                                if (sub.paperQuestionType == 2) {
                                    findViewById<LinearLayout>(R.id.vpTest).removeAllViews()
                                    findViewById<LinearLayout>(R.id.vpTest).addView(addReadView(type, indexId))
                                } else {
                                    when (qt.type) {
                                        1, 3 -> {
                                            findViewById<LinearLayout>(R.id.vpTest).removeAllViews()
                                            findViewById<LinearLayout>(R.id.vpTest).addView(addSingle(qt))
                                        }

                                        2 -> {
                                            findViewById<LinearLayout>(R.id.vpTest).removeAllViews()
                                            findViewById<LinearLayout>(R.id.vpTest).addView(addMultiple(qt))
                                        }

                                        8 -> {
                                            findViewById<LinearLayout>(R.id.vpTest).removeAllViews()
                                            findViewById<LinearLayout>(R.id.vpTest).addView(addComplementView(qt))
                                        }

                                        else -> {
                                            findViewById<LinearLayout>(R.id.vpTest).removeAllViews()
                                            findViewById<LinearLayout>(R.id.vpTest).addView(addExplain(qt))
                                        }
                                    }
                                }
                                break@end
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 补全题
     */
    private fun addComplementView(ques: SingleQues): ComplementView {
        // Of the nav options, a question that is both first and last takes the lastQuesId branch,
        // so a one-question paper shows only the back control. Callback codes: -4 goes back, -3
        // goes forward, -2 previews the images found in the answer text.
        val view = QuestionViewFactory().createComplementViewV2(ques, this)
        when {
            ques.id == lastQuesId -> {
                view.setOnlyLast(0)
            }

            ques.id == firstQuesId -> {
                view.setOnlyNext(0)
            }

            else -> {
                view.setLastVisivility(0)
            }
        }
        view.setParseShow(0)
        view.setEnable(false)
        view.setOnNextClick(object : ComplementView.OptionClickListener {
            override fun onOptionClick(pos: Int, answer: String) {
                when (pos) {
                    -4 -> toLast()
                    -3 -> toNext()
                    -2 -> showImgDialog(answer)
                }
            }
        })
        return view
    }

    /**
     * 单选题
     */
    private fun addSingle(ques: SingleQues): mRadioGroup {
        // Uses the same first, last and middle choice as the other builders; the middle case calls
        // setNextVisible. Code -2 needs a non-null answer.
        val view = QuestionViewFactory().createRadioGroupV2(ques, this)
        when {
            ques.id == lastQuesId -> {
                view.setOnlyLast(0)
            }

            ques.id == firstQuesId -> {
                view.setOnlyNext(0)
            }

            else -> {
                view.setNextVisible(0)
            }
        }
        view.setEnable(false)
        view.setParseShow(0)
        view.setOnOptionClick(object : com.norroza.online.edu.widget.mRadioGroup.OptionClickListener {
            override fun onOptionClick(pos: Int, answer: String?) {
                LogUtil.debug(answer)
                when (pos) {
                    -4 -> toLast()
                    -3 -> toNext()
                    -2 -> showImgDialog(answer!!)
                }
            }
        })
        return view
    }


    /**
     * 多选
     */
    private fun addMultiple(ques: SingleQues): mCheckGroup {
        // Codes -4, -3 and -2 navigate or preview. Any other code copies the reported answer into
        // ques.answer.
        val view = QuestionViewFactory().createCheckGroupV2(ques, this)
        when {
            ques.id == lastQuesId -> {
                view.setOnlyLast(0)
            }

            ques.id == firstQuesId -> {
                view.setOnlyNext(0)
            }

            else -> {
                view.setLastVisibility(0)
            }
        }
        view.setEnable(false)
        view.setParseShow(0)
        view.setOnNextClick(object : com.norroza.online.edu.widget.mCheckGroup.CheckGroupListener {
            override fun onOptionClick(pos: Int, answer: String) {
                LogUtil.debug(answer)
                when (pos) {
                    -4 -> toLast()
                    -3 -> toNext()
                    -2 -> showImgDialog(answer)
                    else -> ques.answer = answer
                }
            }

            override fun onNextClick() {

            }
        })
        return view
    }

    /**
     * 解答题
     */
    private fun addExplain(question: SingleQues): ExplainView {
        // onAddClick codes: 2 previews images in the title plus the content, -2 previews images in
        // the title only, -3 and -4 navigate, and 1 does nothing. Any other code opens the
        // editable picture dialog for this view.
        val view = QuestionViewFactory().createExplainViewV2(question, this)
        when {
            question.id == lastQuesId -> {
                view.setOnlyLast(0)
            }

            question.id == firstQuesId -> {
                view.setOnlyNext(0)
            }

            else -> {
                view.setLastVisibility(0)
            }
        }
        view.setEnable(false)
        view.setParseShow(0)
        view.setOnClick(object : ExplainView.ExplainCallback {
            override fun onAnswerChange(answer: String?) {
                question.answer = answer.toString()
            }

            override fun onAddClick(type: Int) {
                when (type) {
                    1 -> {
                    }
                    2 -> showImgDialog(question.title + question.content)
                    -2 -> showImgDialog(TextStyleUtils.extractImageUrls(question.title))
                    -3 -> toNext()
                    -4 -> toLast()
                    else -> showImgDialog(view)
                }
            }

            override fun onNextClick() {

            }

        })
        return view
    }

    /**
     * 阅读题
     */
    private fun addReadView(ques: ExamObj.PaperQuestionTypeBean, l: Long): ReadQuesView {
        // A positive id opens the group on that sub-question; otherwise the group opens at its
        // default.
        val view = if (l > 0) {
            QuestionViewFactory().createReadQuesViewWithValue(ques, this, l)
        } else {
            QuestionViewFactory().createReadQuesView(ques, this)
        }
        // Passes the paper bounds so the view can choose its own back and next controls for each
        // sub-question.
        view.setFirstLastQuesId(firstQuesId, lastQuesId)
        view.setMode(1)
        view.setEnable(false)
        view.setParse(0)
        view.setOnClick(object : ReadQuesView.OnActionListener {
            override fun onClick(pos: ReadQuesView.ActionType, answer: String) {
                when (pos) {
                    ReadQuesView.ActionType.SeeHtml -> {
                        showImgDialog(TextStyleUtils.extractImageUrls(answer))
                    }

                    ReadQuesView.ActionType.SeeContent -> {
                        showImgDialog(answer)
                    }

                    ReadQuesView.ActionType.OnAnswerChange -> {
                    }

                    ReadQuesView.ActionType.OnViewChange -> {
                        // Paging inside the group updates only indexId, so quesIndex can still
                        // point at the question where the group was entered.
                        indexId = answer.toLong()
                    }

                    ReadQuesView.ActionType.ToLast -> {
                        // Syncs quesIndex to the sub-question named by the answer id before
                        // stepping, so back and next move from the sub-question on screen.
                        getIndex(answer.toLong())
                        toLast()
                    }

                    ReadQuesView.ActionType.ToNext -> {
                        getIndex(answer.toLong())
                        toNext()
                    }
                    else -> {}
                }
            }

        })
        return view
    }

    /**
     * Opens the picture viewer on the explanation view's pictures and writes any edited list back
     * to the view.
     */
    private fun showImgDialog(explainView: ExplainView) {
        val dialog = ImgShowDialog.createWithList(explainView.pic)
        dialog.setOnDataChange {
            explainView.pic = it
        }
        dialog.show(supportFragmentManager, TAG)
    }

    /**
     * Opens the viewer only when at least one image URL is found in the text.
     */
    private fun showImgDialog(str: String) {
        val list: ArrayList<String> = TextStyleUtils.extractImageUrls(str)
        if (list.isNotEmpty()) {
            showImgDialog(list)
        }
    }

    private fun showImgDialog(pic: ArrayList<String>) {
        val dialog = ImgShowDialog.createWithList(pic)
        dialog.show(supportFragmentManager, TAG)
    }

    /**
     * Shows the answer card as a popup below the title bar with the current question highlighted.
     * Picking a question moves quesIndex to it, redraws, and closes the popup. tvTestCard stays
     * selected while the popup is open.
     */
    private fun showAnswerCard() {
        findViewById<TextView>(R.id.tvTestCard).isSelected = true
        val view = layoutInflater.inflate(R.layout.pop_exam_card, null)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rvAnswerCard)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = PaperTypeAdapter(quesTypeData, this)
        recyclerView.adapter = adapter
        adapter.setFocusId(indexId)
        // 弹窗高度：屏幕高度减去 45dp 与 50dp
        val screenHeight = DensityUtil.getScreenSize(this)[1] - DensityUtil.dp2px(this, 45f) - DensityUtil.dp2px(this, 50f)
        val pop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, screenHeight)
        pop.setBackgroundDrawable(getDrawable(R.drawable.transparent))
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        pop.showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle))
        adapter.setOnItemClickListener(object : PaperTypeAdapter.OnPaperTypeClickListener {
            override fun onItemClicked(index1: Int, index2: Int, index3: Int, ques: SingleQues) {
                getIndex(ques)
                initTest()
                pop.dismiss()
            }

        })
        // A tap on the popup's root view closes it.
        view.setOnClickListener {
            pop.dismiss()
        }
        // 拦截列表区域的点击，避免触发外层的关闭
        recyclerView.setOnClickListener {

        }
        pop.setOnDismissListener {
            findViewById<TextView>(R.id.tvTestCard).isSelected = false
        }
    }


    /**
     * Posts a step forward 300 ms later on the main looper.
     */
    private fun toNext() {
        hd.sendEmptyMessageDelayed(0, 300)
    }

    /**
     * Posts a step back 300 ms later on the main looper.
     */
    private fun toLast() {
        hd.sendEmptyMessageDelayed(-1, 300)
    }

    /**
     * Message -1 steps back, but only while quesIndex is above 0, so the first question stays put.
     * Message 0 always increments; past the end, initTest finds no match and the current view
     * stays on screen.
     */
    private val hd: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                -1 -> {
                    if (quesIndex > 0) {
                        quesIndex--
                        initTest()
                    }
                }

                0 -> {
                    quesIndex++
                    initTest()
                }
            }
        }
    }
}
