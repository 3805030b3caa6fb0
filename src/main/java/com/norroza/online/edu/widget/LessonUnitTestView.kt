/*
 * Shows one in-lesson quiz question whose options can be checked and whose answer and explanation
 * can be revealed. initQues parses the question's options, rebuilds the rows in llOption and
 * pre-checks any option whose key appears in the stored answer. Each row's checkbox takes its list
 * index as view id, which the check listener and checkedKeys use to find sibling rows. Types 2 and
 * 11 build the answer from every checked key, while other types act as single choice. Each change
 * is written back into userAnswer of the shared question and passed to the listener.
 */
package com.norroza.online.edu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.UnitTestOption
import com.norroza.online.edu.api.bean.response.UnitTesting
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.SpanStringUtils
import unnamed.AppConfig
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.txtRes

/**
 * 单元测试（课节内的）
 *
 */
class LessonUnitTestView : LinearLayout {
    private val TAG = javaClass.name
    private var question: UnitTesting? = null
    /**
     * Index of the checked option for single-choice types, or -1 when none is checked.
     */
    private var checkId = -1
    /**
     * Read only while a row is built, so a change affects rows built afterwards, not existing
     * ones.
     */
    private var isEnable = true
    private var onOptionClick: OnOptionClickListener? = null

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.lesson_unit_test_layout, this, true)
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    fun initQues(ques: UnitTesting) {
        // Reset first so that initOption can set it again from a pre-checked row.
        checkId = -1
        question = ques
        try {
            question?.apply {
                // The title is HTML and gets three &nbsp; entities as an indent.
                TextStyleUtils.setHtmlIntoTextView("${"&nbsp;".repeat(3)}${title}", findViewById<TextView>(R.id.tvTitle))
                findViewById<TextView>(R.id.tvNo).txtRes(when (type) {
                    1 -> R.string.单选题
                    2 -> R.string.多选题
                    11 -> R.string.不定项选择
                    else -> R.string.判断题
                })
                val baseOptions = GsonUtil.parseList(options, UnitTestOption::class.java)
                // Clearing first keeps repeated initQues calls from stacking rows.
                findViewById<LinearLayout>(R.id.llOption).removeAllViews()
                baseOptions.forEach { opt ->
                    opt.id = baseOptions.indexOf(opt)
                    // This is a substring test: with userAnswer "AC", the options keyed A and C
                    // start checked.
                    val isCheck = !userAnswer.isNullOrEmpty() && userAnswer!!.contains(opt.key)
                    findViewById<LinearLayout>(R.id.llOption).addView(initOption(baseOptions, opt.id, isCheck), opt.id)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showResToast(R.string.数据异常)
        }
    }

    //生成item选项对象
    @SuppressLint("ResourceType")
    private fun initOption(options: ArrayList<UnitTestOption>, pos: Int, isCheck: Boolean): View {
        // Inflated without a parent, so the layout params are set by hand below.
        val ll = LayoutInflater.from(context).inflate(R.layout.item_radio_option, null, true)
        val rb: CheckBox = ll.findViewById(R.id.rdItem)
        val tv: TextView = ll.findViewById(R.id.tvItem)
        val ll_param = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        ll_param.setMargins(0, 0, 0, 10)
        ll.layoutParams = ll_param //设置布局参数
        rb.isEnabled = isEnable
        // Tapping the text toggles the checkbox, which runs the same check listener.
        if (isEnable) tv.setOnClickListener {
            rb.isChecked = !rb.isChecked
        }
        ll.tag = pos
        rb.id = pos
        rb.tag = options[pos].id
        // Set before the listener is attached, so pre-checking fires no callback and leaves
        // userAnswer as it is.
        rb.isChecked = isCheck
        rb.text = (options[pos].key)
        // If several rows are pre-checked, the last one wins for single choice.
        if (isCheck) checkId = pos
        tv.textSize = 12f
        tv.setTextColor(context.resources.getColor(R.color.base_text_color))
        tv.visibility = View.VISIBLE
        TextStyleUtils.setHtmlIntoTextView(options[pos].`val`, tv)
        rb.setOnCheckedChangeListener { button, b ->
            ll.isSelected = b //切换背景色
            try {
                question?.apply {
                    val id = button.id.toInt()
                    // Multi-select types rebuild the whole answer, e.g. with A and C checked the
                    // answer is "AC".
                    if (type == 2 || type == 11) {
                        userAnswer = checkedKeys(options)
                    } else if (b) {
                        // Unchecking the old box runs this listener for it with b false: from
                        // checkId 0 to box 2, the nested call sends "", then this call sends box
                        // 2's key.
                        if (checkId != -1) findViewById<View>(R.id.llOption).findViewById<CompoundButton>(checkId).isChecked = false
                        checkId = id
                        userAnswer = options[id].key
                    } else {
                        //取消选择的答案才为空
                        if (checkId == id) userAnswer = ""
                        checkId = -1
                    }
                    // Fires on every change, including the nested uncheck.
                    onOptionClick?.onOptionClick(userAnswer!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ll
    }

    ///不可选择
    fun setEnable(isEnable: Boolean) {
        this.isEnable = isEnable
    }

    private fun checkedKeys(options: ArrayList<UnitTestOption>): String {
        val llOption = findViewById<LinearLayout>(R.id.llOption)
        // A missing view counts as unchecked; keys are joined in option order with no separator.
        return options.indices.filter { llOption.findViewById<CompoundButton>(it)?.isChecked == true }
            .joinToString("") { options[it].key.orEmpty() }
    }

    ///显示答案和解析
    fun setParseShow() {
        findViewById<LinearLayout>(R.id.llAnswer).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llParse).visibility = View.VISIBLE
        question?.apply {
            findViewById<TextView>(R.id.tvYours).text =
                    SpanStringUtils.setTextColor("您的答案：$userAnswer", userAnswer.toString(), if (userAnswer == sanswer) AppConfig.colorGreen else AppConfig.colorRed)
            findViewById<TextView>(R.id.tvAnswer).text =
                    SpanStringUtils.setTextColor("正确答案：$sanswer", sanswer.toString(), AppConfig.colorGreen)
            findViewById<TextView>(R.id.tvParse).text = explainText.toString()
        }
        // Existing rows keep their enabled state; only rows built later are disabled.
        setEnable(false)
    }

    interface OnOptionClickListener {
        fun onOptionClick(answer: String)
    }

    fun setOnOptionClick(onOptionClick: OnOptionClickListener) {
        this.onOptionClick = onOptionClick
    }

}
