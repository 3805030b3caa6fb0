/*
 * Shows a grading panel for one question type of a paper. It displays the type title with the
 * current group's position, the group's title, material and score, and one question. That question
 * is drawn by a radio group, check group, ComplementView or ExplainView, chosen by its numeric
 * type. index2 selects the group in typeBean.child and index selects the question within it.
 * Previous and next steps stay inside the group and hand off to the listener as ToLast or ToNext
 * at its edges. setContent must run before setEnable, setParse or setFirstLastQuesId, which redraw
 * from the stored type. The llQues panel can be dragged down by tvTop and slid in or out with open
 * and close.
 */
package com.norroza.online.edu.widget

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ExamObj
import com.norroza.online.edu.api.bean.response.SingleQues
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import unnamed.DensityUtil
import unnamed.QuestionViewFactory
import unnamed.TextStyleUtils

/**
 * 阅卷框显示对象
 */
class ReadQuesView : RelativeLayout {

    private var mainView: View? = null
    private var tvTitle: TextView? = null //题目
    private var tvTop: TextView? = null //阅卷标题
    private var tvDesc: TextView? = null //阅卷描述
    private var tvScore: TextView? = null //得分
    private var tvContent: TextView? = null //完形填空小标题的题目or 阅读材料题目
    private var svContent: NestedScrollView? = null  //展示答案选项的容器
    private var llQues: RelativeLayout? = null   //整个阅卷框
    private var llQuesContent: LinearLayout? = null //阅卷选项的容器

    private var onClick: OnActionListener? = null
    /**
     * Upper limit for dragging llQues. It is taken from the panel's y on the first touch-down
     * (while still below 1) and again by close(). A drag never moves the panel above it.
     */
    private var baseY: Float = .0f
    /**
     * Finger y inside tvTop at ACTION_DOWN; each ACTION_MOVE offsets the panel by the finger's
     * distance from this value.
     */
    private var touchY: Float = .0f
    /**
     * Panel y at touch-down, compared at ACTION_UP to tell a tap from a drag.
     */
    private var downViewY: Float = .0f
    private var bottomOffset: Int = 0
    private var topOffset: Int = 0
    private var typeBean: ExamObj.PaperQuestionTypeBean? = null
    /**
     * Position of the shown question in child[index2].tpaperQuestionList. Previous and next change
     * it, and it survives redraws through setContent(type).
     */
    private var index: Int = 0
    /**
     * Position of the shown group in typeBean.child; only setContent(type, id) changes it.
     */
    private var index2: Int = 0
    /**
     * Receives the ExplainView and shows its add dialog when that view reports type 1; while it is
     * null those calls are skipped.
     */
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    private var x: Int = 0
    private var y: Int = 0
    /**
     * Screen size from DensityUtil; the second entry serves as the bottom edge in open and close.
     */
    private var size: IntArray = intArrayOf(0, 0)
    private var lastLine: Int = 0
    private var rowIndex: Int = 0

    /**
     * 只显示 0显示 8隐藏，显示对应答案解析
     */
    private var parseVisible = View.GONE

    /** 最后一题id*/
    private var lastQuesId: Long = -1

    /** 第一道题的id*/
    private var firstQuesId: Long = -1

    private val location = intArrayOf(0, 0)

    /**
     * Passed to each question view as it is built; changing it through setEnable rebuilds the
     * current question.
     */
    private var enable = true

    /**
     * All three constructors inflate the layout and attach the drag listener, whichever way the
     * view is created.
     */
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    companion object {
        private const val TAG = "ReadQuesView"
    }

    private fun initView(context: Context) {
        // With attachToRoot true the inflater returns the root, so mainView is this layout with
        // read_ques added as its children.
        mainView = LayoutInflater.from(context).inflate(R.layout.read_ques, this, true)
        size = DensityUtil.getScreenSize(context)
        mainView?.let {
            tvTitle = it.findViewById(R.id.tvTitle)
            tvTop = it.findViewById(R.id.tvTop)
            tvDesc = it.findViewById(R.id.qsDescribe)
            tvScore = it.findViewById(R.id.tvScore)
            tvContent = it.findViewById(R.id.tvContent)
            svContent = it.findViewById(R.id.svContent)
            llQues = it.findViewById(R.id.llQues)
            llQuesContent = it.findViewById(R.id.llQuesContent)
        }
        // Must follow the lookups above, because the listener is attached to tvTop through !!.
        setListener(context)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setListener(context: Context?) {
        tvTop!!.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                x = event.x.toInt()
                y = event.y.toInt()
                val scrollViewHeight = svContent!!.measuredHeight
                val parentHeight = llQuesContent!!.height
                val titleTop = tvTitle!!.top

                val location = IntArray(2)
                val removeScreenHeight = size[1]
                val contentBottom = llQuesContent!!.bottom
                llQues!!.getLocationInWindow(location)
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // A baseY below 1 counts as unset, so only the first touch-down (or a
                        // close) fixes the drag limit.
                        if (baseY < 1) baseY = llQues!!.y
                        touchY = event.y
                        downViewY = llQues!!.y
                        return true
                    }
                }

                if (event.action == MotionEvent.ACTION_UP) {
                    val viewY = llQues!!.y
                    // 框未被拖动时才消费抬起事件
                    return downViewY == viewY
                }
                if (event.action == MotionEvent.ACTION_MOVE) {
                    val offsetY = event.y - touchY
                    val oldY = llQues!!.y
                    // A move is applied only if the new y stays in [baseY, baseY + 0.8 × height).
                    // For example, baseY 600 and height 500 allow y from 600 up to just below
                    // 1000. The panel can therefore slide down by under 80% of its height and
                    // never above baseY.
                    if ((llQues!!.y + offsetY) >= baseY && (llQues!!.y + offsetY) < baseY + llQues!!.height * 0.8f) {
                        llQues!!.y = oldY + offsetY
                    }
                    return true
                }
                // Other actions, such as ACTION_CANCEL, are not consumed.
                return false
            }
        })
    }

    fun close() {
        // Saving the current y as baseY before sliding away makes later drags measure their range
        // from where the panel sat when closed.
        this.baseY = llQues!!.y
        llQues!!.getLocationInWindow(location)
        //移动到屏幕最底端
        val valueAnimator = ValueAnimator.ofInt(llQues!!.y.toInt(), size[1])
        // Both open and close run for 500 ms and set llQues.y in whole pixels, starting from
        // wherever the panel is at that moment.
        valueAnimator.duration = 500
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Int
                llQues!!.y = value.toFloat()
            }
        })
        valueAnimator.start()
    }

    /**
     * The target y is the screen bottom minus 460 dp; for example, a 2000 px screen at density 3
     * gives 2000 − 1380 = 620. baseY is not changed here.
     */
    fun open() {
        //移动到屏幕内
        val valueAnimator = ValueAnimator.ofInt(llQues!!.y.toInt(), size[1] - DensityUtil.dp2px(context, 460f))
        valueAnimator.duration = 500
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Int
                llQues!!.y = value.toFloat()
            }
        })
        valueAnimator.start()
    }

    fun setContent(type: ExamObj.PaperQuestionTypeBean) {
        this.typeBean = type

        // The header reads type title, group number and group count; for example, index2 1 with 4
        // groups ends in "2/4".
        tvDesc?.text = type.title + " " + (index2 + 1) + "/" + type.child.size
        if (type.child.isNotEmpty()) {
            setImgHtml(type.child[index2].title, tvTitle)
            setImgHtml(type.child[index2].content, tvContent)
            tvScore?.text = TextStyleUtils.formatFloatTwoDecimals(type.child[index2].totalScore) + "分"
        }
        // Tapping the material sends the type-level content, not the group's own content.
        tvContent?.setOnClickListener { onClick?.onClick(ActionType.SeeContent, type.content) }
        // Draws the question at the stored index pair, so calling again redraws the same question.
        notifyQues()
    }


    /**
     * 直接到题目
     * @param type 类型
     * @param id 题目id
     */
    fun setContent(type: ExamObj.PaperQuestionTypeBean, id: Long?) {
        this.typeBean = type
        // The header, score and title use the child holding the matched question; with no match
        // they keep the current index2.
        type.child.forEachIndexed { i, c -> if (c.tpaperQuestionList.any { q -> q.id == id }) index2 = i }
        typeBean?.let {
            tvDesc?.text = it.title + " " + (index2 + 1) + "/" + it.child.size
            tvScore?.text = TextStyleUtils.formatFloatTwoDecimals(it.child[index2].totalScore) + "分"
        }

        if (type.child.isNotEmpty()) {
            setImgHtml(type.child[index2].title, tvTitle)
            setImgHtml(type.child[index2].content, tvContent)
        }
        // Walks every question of every group. On a match, index and index2 point to it and the
        // matching view replaces the question area. With no match the previous view stays. Unlike
        // notifyQues, nothing is reported to the listener here.
        typeBean!!.child.forEach {
            it.tpaperQuestionList.forEach { ques ->
                if (ques.id == id) {
                    index = it.tpaperQuestionList.indexOf(ques)
                    index2 = type.child.indexOf(it)
                    when {
                        // Type codes map the same way as in notifyQues: 1 and 3 to a radio group,
                        // 2 to a check group, 8 to a ComplementView, anything else to an
                        // ExplainView.
                        ques.type == 1 || ques.type == 3 -> {
                            llQuesContent!!.removeAllViews()
                            llQuesContent!!.addView(addSingle(ques))
                        }
                        ques.type == 2 -> {
                            llQuesContent!!.removeAllViews()
                            llQuesContent!!.addView(addMultiple(ques))
                        }
                        ques.type == 8 -> {
                            llQuesContent!!.removeAllViews()
                            llQuesContent!!.addView(addComp(ques))
                        }
                        else -> {
                            llQuesContent!!.removeAllViews()
                            llQuesContent!!.addView(addExplain(ques))
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the question area for child[index2].tpaperQuestionList[index], then reports
     * OnViewChange with that question's id. This way every step inside a group reaches the
     * listener.
     */
    private fun notifyQues() {
        //显示阅卷题目解析
        val ques = typeBean!!.child[index2].tpaperQuestionList[index]
        if (ques.type == 1 || ques.type == 3) {
            llQuesContent!!.removeAllViews()
            llQuesContent!!.addView(addSingle(ques))
        } else if (ques.type == 2) {
            llQuesContent!!.removeAllViews()
            llQuesContent!!.addView(addMultiple(ques))
        } else if (ques.type == 8) {
            llQuesContent!!.removeAllViews()
            llQuesContent!!.addView(addComp(ques))
        } else {
            llQuesContent!!.removeAllViews()
            llQuesContent!!.addView(addExplain(ques))
        }
        onClick?.onClick(ActionType.OnViewChange, ques.id.toString())
    }


    private fun setImgHtml(html: String, textView: TextView?) {
        // Only text that as a whole starts with '<' and ends with '>' takes the HTML path.
        // "<p>x</p>" is rendered as HTML, while "see <b>x</b>" is set as plain text.
        if (html.startsWith("<") && html.endsWith(">")) {
            TextStyleUtils.setHtmlIntoTextView(html, textView)
        } else {
            textView?.text = html
        }
    }

    private fun addSingle(q: SingleQues): mRadioGroup {
        val radioGroup = QuestionViewFactory().createRadioGroupV2(q, context)
        // The question is stored as the view's tag so holders of the view can read its question
        // back.
        radioGroup.tag = q
        // lastQuesId is tested before firstQuesId, so a question matching both gets the
        // last-question setup.
        if (q.id == lastQuesId) {
            radioGroup.setOnlyLast(View.VISIBLE)
        } else if (q.id == firstQuesId) {
            radioGroup.setOnlyNext(View.VISIBLE)
        } else {
            radioGroup.setNextVisible(View.VISIBLE)
        }
        // Both ids start at -1, so until setFirstLastQuesId sets different ids this holds and the
        // next button is hidden.
        if (lastQuesId == firstQuesId) radioGroup.setNextVisible(View.GONE)
        radioGroup.setEnable(enable)
        radioGroup.setParseShow(parseVisible)
        radioGroup.setOnOptionClick(object : com.norroza.online.edu.widget.mRadioGroup.OptionClickListener {
            override fun onOptionClick(pos: Int, answer: String?) {
                // -4 means previous and -3 means next; other positions are ignored here.
                when (pos) {
                    -4 -> { //上一题
                        // Only here does navigation also need a listener; without one, previous
                        // and next do nothing in the radio group.
                        if (onClick != null) {
                            if (index > 0) {
                                index--
                                notifyQues()
                            } else onClick?.onClick(ActionType.ToLast, q.id.toString())
                        }
                    }
                    -3 -> { //下一题
                        if (onClick != null) {
                            // At the group's last question index stays unchanged and ToNext
                            // carries the question id, so the listener decides what follows.
                            // Previous mirrors this with ToLast at index 0.
                            if (index < typeBean!!.child[index2].tpaperQuestionList.size - 1) {
                                index++
                                notifyQues()
                            } else onClick?.onClick(ActionType.ToNext, q.id.toString())
                        }
                    }
                }
            }

        })
        return radioGroup
    }

    private fun addMultiple(q: SingleQues): mCheckGroup {
        val checkGroup = QuestionViewFactory().createCheckGroupV2(q, context)
        if (q.id == lastQuesId) {
            checkGroup.setOnlyLast(View.VISIBLE)
        } else if (q.id == firstQuesId) {
            checkGroup.setOnlyNext(View.VISIBLE)
        } else {
            checkGroup.setLastVisibility(View.VISIBLE)
        }
        // Same first/last rule as the radio group, but the hide call goes through
        // setLastVisibility.
        if (lastQuesId == firstQuesId) checkGroup.setLastVisibility(View.GONE)
        checkGroup.setEnable(enable)
        checkGroup.setParseShow(parseVisible)
        checkGroup.setOnNextClick(object : com.norroza.online.edu.widget.mCheckGroup.CheckGroupListener {
            override fun onOptionClick(pos: Int, answer: String) {
                when (pos) {
                    -4 -> { //上一题
                        if (index > 0) {
                            index--
                            notifyQues()
                        } else onClick?.onClick(ActionType.ToLast, q.id.toString())
                    }
                    -3 -> { //下一题
                        if (index < typeBean!!.child[index2].tpaperQuestionList.size - 1) {
                            index++
                            notifyQues()
                        } else onClick?.onClick(ActionType.ToNext, q.id.toString())
                    }
                }
            }

            override fun onNextClick() {
            }
        })
        return checkGroup
    }


    private fun addComp(q: SingleQues): ComplementView {
        val complementView = QuestionViewFactory().createComplementViewV2(q, context)
        if (q.id == lastQuesId) {
            complementView.setOnlyLast(View.VISIBLE)
        } else if (q.id == firstQuesId) {
            complementView.setOnlyNext(View.VISIBLE)
        } else {
            complementView.setLastVisivility(View.VISIBLE)
        }
        if (lastQuesId == firstQuesId) complementView.setLastVisivility(View.GONE)
        complementView.setEnable(enable)
        complementView.setParseShow(parseVisible)
        complementView.setOnNextClick(object : ComplementView.OptionClickListener {
            override fun onOptionClick(pos: Int, answer: String) {
                when (pos) {
                    -4 -> { //上一题
                        if (index > 0) {
                            index--
                            notifyQues()
                        } else onClick?.onClick(ActionType.ToLast, q.id.toString())
                    }
                    -3 -> { //下一题
                        if (index < typeBean!!.child[index2].tpaperQuestionList.size - 1) {
                            index++
                            notifyQues()
                        } else onClick?.onClick(ActionType.ToNext, q.id.toString())
                    }
                }
            }
        })
        return complementView
    }

    private fun addExplain(q: SingleQues): ExplainView {
        val ex = QuestionViewFactory().createExplainViewV2(q, context)
        if (q.id == lastQuesId) {
            ex.setOnlyLast(View.VISIBLE)
        } else if (q.id == firstQuesId) {
            ex.setOnlyNext(View.VISIBLE)
        } else ex.setLastVisibility(View.VISIBLE)
        if (lastQuesId == firstQuesId) {
            ex.setLastVisibility(View.GONE)
        }
        ex.setEnable(enable)
        ex.setParseShow(parseVisible)
        ex.setOnClick(object : ExplainView.ExplainCallback {
            override fun onAddClick(type: Int) {
                // The type code picks the action. 1 opens the upload dialog for this view, and 0,
                // -2 and -5 send the answer, title and comment as SeeHtml. 2 sends title plus
                // content as SeeContent, and -4 and -3 navigate.
                when (type) {
                    1 -> { //阅卷
                        // The view is handed to the util before showAddDialog; if setPicUtils was
                        // never called, both calls are skipped.
                        choiceUploadUtil?.explainView = ex
                        choiceUploadUtil?.showAddDialog()
                    }
                    0 -> { //题目答案查看
                        onClick?.onClick(ActionType.SeeHtml, q.answer)
                    }
                    -2 -> { //详情
                        onClick?.onClick(ActionType.SeeHtml, q.title)
                    }
                    -5 -> { //评语
                        onClick?.onClick(ActionType.SeeHtml, q.comment)
                    }
                    -4 -> { //上一题
                        if (index > 0) {
                            index--
                            notifyQues()
                        } else onClick?.onClick(ActionType.ToLast, q.id.toString())
                    }
                    -3 -> { //下一题
                        if (index < typeBean!!.child[index2].tpaperQuestionList.size - 1) {
                            index++
                            notifyQues()
                        } else onClick?.onClick(ActionType.ToNext, q.id.toString())
                    }
                    2 -> { //基础材料查看
                        onClick?.onClick(ActionType.SeeContent, q.title + q.content)
                    }

                }
            }

            override fun onAnswerChange(answer: String) {
                // The new answer is written into the SingleQues held in typeBean, so the stored
                // model changes before the listener receives the question id.
                q.answer = answer
                onClick?.onClick(ActionType.OnAnswerChange, q.id.toString())
            }

            override fun onNextClick() {
            }
        })
        return ex
    }

    fun setEnable(enable: Boolean) {
        // Redraws only on a change. setContent keeps index and index2, so the same question
        // reappears with the new state. typeBean is read with !!, so setContent must have run
        // before.
        if (enable != this.enable) {
            this.enable = enable
            setContent(typeBean!!)
        }
    }

    /**
     * 设置首末题
     */
    fun setFirstLastQuesId(fId: Long, lId: Long) {
        this.firstQuesId = fId
        this.lastQuesId = lId
        // Unlike setEnable and setParse, this always redraws, so the navigation buttons reflect
        // the new ids at once.
        setContent(typeBean!!)
    }

    fun setPicUtils(choiceUploadUtil: FileChoiceUploadUtil?) {
        this.choiceUploadUtil = choiceUploadUtil
    }

    /**
     * Exposes the drag handle; getHLView2 exposes the container holding the current question view.
     */
    fun getHLView1(): TextView? {
        return tvTop
    }

    fun getHLView2(): LinearLayout? {
        return llQuesContent
    }

    /**
     * v is a View visibility value handed to setParseShow of each question view; the view redraws
     * only when it changes.
     */
    fun setParse(v: Int) {
        if (v != parseVisible) {
            parseVisible = v
            setContent(typeBean!!)
        }
    }

    fun setOnClick(onClick: OnActionListener) {
        this.onClick = onClick
    }

    interface OnActionListener {
        /**
         * The string depends on the action. It is the question id for ToLast, ToNext,
         * OnAnswerChange and OnViewChange, and HTML or text for SeeHtml and SeeContent.
         */
        fun onClick(pos: ActionType, answer: String)
    }

    enum class ActionType {
        SeeHtml, //查看解析或试题
        SeeContent, //查看材料
        OnAnswerChange, //答案修改
        ToLast, //上一题
        ToNext, //下一题
        TakeCamera, //添加照片
        OnViewChange, //阅卷框切换
    }

    fun setMode(mode: Int) {

    }

    fun moveToBottom(line: Int) {

    }

    private fun setAnim(line: Int) {

    }
}
