/*
 * Renders a fill-in-the-blank question as a vertical layout with a title, HTML content, score,
 * description, one editable row per blank, and a parse area showing the user's answer, the
 * standard answer and the explanation. initContent is the entry point: it stores the SingleQues,
 * turns its answer JSON (or its options) into BaseOption rows, and wires each row so that edits
 * rewrite question.answer as JSON. Every callback goes through one OptionClickListener, keyed by
 * pos: a row index for edits, -2 for the title or content, -3 for next and -4 for last. The button
 * handlers and getAnswer dereference question, so initContent must run before any of them.
 */
package com.norroza.online.edu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.SingleQues
import com.norroza.online.edu.base.BaseOption
import com.norroza.online.edu.utils.GsonUtil

import org.json.JSONArray
import org.json.JSONObject

import unnamed.DensityUtil
import unnamed.TextStyleUtils

@SuppressLint("CutPasteId")
class ComplementView : LinearLayout {


    companion object {
        private const val TAG = "ComplmentView"
    }

    /**
     * The layout inflated by initView; setLayoutId swaps it and inflates it again.
     */
    private var layoutId = R.layout.question_complment_layout_v2
    /**
     * Stays null until initContent; the button and title handlers use !! on it.
     */
    private var question: SingleQues? = null
    private var onNextClick: OptionClickListener? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * 获取填空题答案
     */
    @Suppress("PropertyName")
    fun getAnswer(): String {
        // After any row edit this is the JSON serialization of baseOptions, not plain text.
        return question!!.answer
    }


    /**
     * 初始化控件
     */
    private fun initView() {
        // attachToRoot is true, so the layout's views become children of this view.
        LayoutInflater.from(context).inflate(layoutId, this, true)
        // A layout shared with the question views may hold their AI-analysis image, which does
        // nothing here.
        findViewById<View>(R.id.ivAiAnalysis)?.visibility = View.GONE
        // Hidden at start even though initContent fills in its text; setTvScoreVisible shows it.
        findViewById<TextView>(R.id.tvScore).visibility = View.GONE

        findViewById<Button>(R.id.btnNext).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (null != onNextClick)
                    onNextClick!!.onOptionClick(-3, question!!.answer)
            }
        })
        //确定按钮
        findViewById<Button>(R.id.btnLast).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (null != onNextClick)
                    onNextClick!!.onOptionClick(-4, question!!.answer)
            }
        })
    }

    fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
        // Without clearing, a second layout would stack under the first. Content is not rendered
        // again here, so callers must call initContent after this.
        removeAllViews()
        initView()
    }

    /**
     * 填充题目内容
     *
     * @param question 题目
     */
    @SuppressLint("StringFormatMatches")
    fun initContent(question: SingleQues) {
        this.question = question
        //标题
        val desc = question.title
        setTxt(desc)
        //内容
        setContent()
        //分值
        findViewById<TextView>(R.id.tvScore).text = context.getString(R.string.分值, TextStyleUtils.formatFloatTwoDecimals(question.score))
        //描述
        if (TextUtils.isEmpty(question.des)) {
            findViewById<TextView>(R.id.qs_ckg_describe).text = context.getString(R.string.填空题)
        } else {
            findViewById<TextView>(R.id.qs_ckg_describe).text = question.des
        }

        var key: BaseOption?

        val answer: String? = question.answer
        // A saved answer longer than one character takes precedence over the options template, so
        // returning to a question shows what was typed before.
        if (answer != null && answer.length > 1) {
            question.baseOptions = GsonUtil.parseList(answer, BaseOption::class.java)
        } else {
            question.baseOptions = GsonUtil.parseList(question.options, BaseOption::class.java)
        }
        // initContent runs again from setEnable and the visibility setters, so old rows must go
        // first.
        findViewById<LinearLayout>(R.id.qs_ckg_group).removeAllViews()//防止数据重复
        for (i in 0 until question.baseOptions.size) {
            key = question.baseOptions[i]
            // Ids are reset to the index on every render and later become each EditText's tag.
            key.id = i
            findViewById<LinearLayout>(R.id.qs_ckg_group).addView(initEdtItem(question.baseOptions[i], i), i)
        }
        setParse()

    }

    private fun setTxt(desc: String) {
        // Only text wrapped as a whole in angle brackets is treated as HTML. Either way, the order
        // number and "、" are prefixed, e.g. order 3 gives "3、…".
        if (desc.startsWith("<") && desc.endsWith(">")) {
            TextStyleUtils.setHtmlIntoTextView((question!!.order).toString() + "、" + desc, findViewById(R.id.qs_ckg_title))
        } else {
            findViewById<TextView>(R.id.qs_ckg_title).text = (question!!.order).toString() + "、" + desc
        }
        findViewById<TextView>(R.id.qs_ckg_title).visibility = View.VISIBLE

        //添加点击事件
        findViewById<TextView>(R.id.qs_ckg_title).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (null != onNextClick)
                    // Sends the title text joined with the raw content, under code -2.
                    onNextClick!!.onOptionClick(-2, desc + question!!.content)
            }
        })
        //添加长按事件
        findViewById<TextView>(R.id.qs_ckg_title).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                if (null != onNextClick)
                    onNextClick!!.onOptionClick(-2, desc + question!!.content)
                return true
            }
        })
        //添加长按事件
        findViewById<TextView>(R.id.qsContent).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                if (null != onNextClick)
                    onNextClick!!.onOptionClick(-2, desc + question!!.content)
                return true
            }
        })
    }

    private fun setContent() {
        val content = question!!.content
        // Empty content leaves qsContent at the layout's own visibility.
        if (content.isNotEmpty()) {
            findViewById<TextView>(R.id.qsContent).visibility = View.VISIBLE
            TextStyleUtils.setHtmlText(content, findViewById(R.id.qsContent),context)
        }
    }

    /**
     * When images are present, a line break is inserted before each <img> tag. Otherwise the first
     * <style>…</style> block is cut out, with +8 covering the length of "</style>". For example,
     * "a<style>x</style>b" becomes "ab".
     */
    private fun setImgHtml(txt: String, view: TextView) {
        var content = txt
        if (content.contains("<img")) {
            content = content.replace("<img".toRegex(), "<br/><img")
            TextStyleUtils.setHtmlText(content, view,context)
        } else {
            if (content.contains("<style")) {
                val contains = content.substring(content.indexOf("<style"), content.indexOf("</style>") + 8)
                content = txt.replace(contains, "")
            }
            val content1: Spanned = Html.fromHtml(content)
            view.text = content1
        }
    }

    private fun setParse() {
        val answer = StringBuffer()
        val standAnswer = StringBuffer()
        // Bad JSON in either answer string is caught and printed, so rendering goes on to set the
        // text views below.
        try {
            if (question!!.answer.isNotEmpty()) {
                val jsonArray = JSONArray(question!!.answer)
                for (i in 0 until jsonArray.length()) {
                    val jb = (jsonArray[i]) as JSONObject
                    answer.append(" " + jb.optString("key") + jb.optString("val"))
                }
            }
            if (question!!.sanswer.isNotEmpty()) {
                val jsonArray = JSONArray(question!!.sanswer)
                for (i in 0 until jsonArray.length()) {
                    val jb = (jsonArray[i]) as JSONObject
                    standAnswer.append(" " + jb.optString("key") + jb.optString("val"))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The raw answer string is placed into the "your answer" text and highlighted in red at
        // 1.1 times size.
        findViewById<TextView>(R.id.tvYours).text = TextStyleUtils.highlightText(context.getString(R.string.您的答案值, question?.answer), question?.answer, "#FF0000", 1.1f)
        // The standard answer and the explanation are joined with <br/> and rendered together as
        // HTML.
        TextStyleUtils.setHtmlText(context.getString(R.string.正确答案值, question?.sanswer) + "<br/>" + context.getString(R.string.解析值, question?.explainText), findViewById(R.id.tvParse), context)
    }

    @SuppressLint("InflateParams")
    private fun initEdtItem(option: BaseOption, pos: Int): View {

        // With a null parent, the row gets its layout params when addView puts it into
        // qs_ckg_group.
        val view = LayoutInflater.from(context).inflate(R.layout.item_complement_option, null, true)

        // The label is 1-based, so the row at index 0 shows "1".
        view.findViewById<TextView>(R.id.rdItem).text = (pos + 1).toString() + ""

        val rd = view.findViewById<EditText>(R.id.tvItem)!!

        // isEnable is read only when the row is built, which is why setEnable rebuilds the
        // content.
        rd.isFocusable = isEnable

        rd.isEnabled = isEnable

        view.tag = pos

        rd.id = pos

        rd.tag = option.id
        // The text is filled in before the watcher is attached, so the initial value does not fire
        // a callback.
        TextStyleUtils.setHtmlIntoTextView(option.`val`,rd)

        rd.textSize = 12f
        rd.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable) {
                // The option is changed in place, the listener is told, and then the whole list is
                // serialized again. Typing "5" in the second row therefore gives an answer array
                // whose second val is "5", with the other rows kept.
                option.`val` = s.toString()

                if (null != onNextClick)
                onNextClick!!.onOptionClick(pos, s.toString())
                question!!.answer = Gson().toJson(question!!.baseOptions)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        })
        rd.setTextColor(context.resources.getColor(R.color.base_text_color2))
        rd.visibility = View.VISIBLE

        // The same 10dp value goes on the top and bottom, with no horizontal padding.
        val padding = DensityUtil.dp2px(context, 10f)
        view.setPadding(0, padding, 0, DensityUtil.dp2px(context, 10f))

        return  view
    }

    //region method
    private var isEnable = true

    fun isChecked(): Boolean {
        return false
    }

    fun setEnable(isEnable: Boolean) {
        // A rebuild happens only on a real change. Typed text survives it because question.answer
        // already holds it.
        if (isEnable != this.isEnable) {
            this.isEnable = isEnable
            val ques = question
            if (null != ques) {
                initContent(ques)
            }
        }
    }

    fun setParseShow(v: Int) {
        findViewById<RelativeLayout>(R.id.rlParse).visibility = v
    }

    /**
     * The rebuild does not touch the buttons. It only renders the rows again from the current
     * answer.
     */
    fun setNextVisibility(v: Int) {
        findViewById<Button>(R.id.btnNext).visibility = v
        val ques = question
        if (null != ques) {
            initContent(ques)
        }
    }

    fun setLastVisivility(v: Int) {
        // Both buttons get the same visibility, unlike setOnlyLast and setOnlyNext, which hide one
        // of them.
        findViewById<Button>(R.id.btnNext).visibility = v
        findViewById<Button>(R.id.btnLast).visibility = v
        val ques = question
        if (null != ques) {
            initContent(ques)
        }
    }


    //只显示确定按钮
    fun setOnlyLast(v: Int) {
        // Unlike the setters above, this one does not render the content again.
        findViewById<Button>(R.id.btnNext).visibility = View.GONE
        findViewById<Button>(R.id.btnLast).visibility = v
    }

    fun setTvScoreVisible(v: Int) {
        findViewById<TextView>(R.id.tvScore).visibility = v
    }


    fun setOnlyNext(v: Int) {
        findViewById<Button>(R.id.btnLast).visibility = View.GONE
        findViewById<Button>(R.id.btnNext).visibility = v
    }

    //endregion
    //region listeners

    fun setOnNextClick(onNextClick: OptionClickListener) {
        // There is a single listener slot, and each call replaces the previous listener.
        this.onNextClick = onNextClick
    }

    interface OptionClickListener {
        /**
         * pos is a row index for text edits, or -2, -3 or -4 for title, next and last. answer
         * carries the row text, the title with its content, or the answer JSON.
         */
        fun onOptionClick(pos: Int, answer: String)
    }
    //endregion
}
