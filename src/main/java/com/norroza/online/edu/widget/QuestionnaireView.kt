/*
 * Shows one single-choice questionnaire question: its order number, an HTML title indented with
 * spaces, and one row per option parsed from the question's JSON options. initQues rebuilds the
 * rows through initOption, which wires each RadioButton so that at most one stays checked, writes
 * the chosen key back into the question's userAnswer and reports it to the OptionClickListener.
 * checkId holds the position of the checked option, or -1 for none. setEnable is read only while
 * rows are built, so it must be called before initQues to take effect.
 */
package com.norroza.online.edu.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.questionnaire.QuestionnaireProblemDTOS
import com.norroza.online.edu.base.BaseOption
import com.norroza.online.edu.utils.GsonUtil

import unnamed.TextStyleUtils
import unnamed.ToastUtils

class QuestionnaireView : LinearLayout {
    constructor(context: Context) : super(context) { init(context) }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { init(context) }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { init(context) }

    private val TAG = javaClass.name

    private fun init(context: Context) { LayoutInflater.from(context).inflate(R.layout.questionnaire_layout, this, true) }

    private var question: QuestionnaireProblemDTOS? = null
    private var checkId = -1
    private var isEnable = true  //答案是否启用

    fun initQues(ques: QuestionnaireProblemDTOS) {
        checkId = -1
        question = ques
        try { question?.apply {
            findViewById<TextView>(R.id.tvType).text = "${order}"
            TextStyleUtils.setHtmlIntoTextView("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + title, findViewById<TextView>(R.id.tvTitle))
            baseOptions = GsonUtil.parseList(options, BaseOption::class.java)
            findViewById<LinearLayout>(R.id.llItem).removeAllViews()
            baseOptions.forEach {
                // The list position becomes the option id, the RadioButton id and the child index,
                // so checkId can look the button up later.
                it.id = baseOptions.indexOf(it)
                // An option starts checked when the saved userAnswer is non-empty and contains its
                // key; a null answer leaves every option unchecked.
                var isCheck = userAnswer?.run { isNotEmpty() && contains(it.key) } == true
                findViewById<LinearLayout>(R.id.llItem).addView(initOption(it, it.id, isCheck), it.id)
            }
        }} catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showResToast(R.string.题目数据异常)
        }
    }

    private fun initOption(option: BaseOption, pos: Int, isCheck: Boolean): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_questionnaire_option, null, true)
        val radioButton = view.findViewById<RadioButton>(R.id.rdItem)
        val tvOption = view.findViewById<TextView>(R.id.tvItem)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, 0, 0, 10)
        view.layoutParams = params
        radioButton.isEnabled = isEnable

        // A RadioButton does not uncheck when it is tapped, so tapping the text toggles it
        // instead, which lets the user clear an answer.
        if (isEnable)tvOption.setOnClickListener { radioButton.isChecked=!radioButton.isChecked }
        view.tag = pos
        radioButton.id = pos
        radioButton.tag = option.id
        // This is set before the listener is attached, so restoring a saved answer sends no
        // callback.
        radioButton.isChecked = isCheck
        if(isCheck) checkId = pos
        tvOption.textSize = 12f
        tvOption.setTextColor(context.resources.getColor(R.color.base_text_color))
        tvOption.visibility = View.VISIBLE

        TextStyleUtils.setHtmlIntoTextView(option.`val`, tvOption)

        radioButton.setOnCheckedChangeListener { buttonView, isChecked ->
            view.isSelected = isChecked
            try {
                question?.apply {
                    val id = buttonView.id
                    if (isChecked) {
                        // Unchecking the previous button re-enters this listener first. With
                        // option 0 checked, tapping 2 reports "" and sets checkId to -1; then
                        // checkId becomes 2 and option 2's key is reported, so the listener gets
                        // two calls.
                        if (checkId != -1) { (findViewById<LinearLayout>(R.id.llItem).findViewById<View>(checkId) as CompoundButton).isChecked = false }
                        checkId = id
                        userAnswer = baseOptions[id].key
                    } else{
                        if (checkId == id) userAnswer=""
                        checkId = -1
                    }
                    onOptionClick?.onOptionClick(userAnswer)
                } }catch (e:Exception){e.printStackTrace()}
        }
        return view
    }

    private var onOptionClick:OptionClickListener? =null

    fun setEnable(isEnable: Boolean) { this.isEnable = isEnable }

    fun setOnOptionClick(onOptionClick: OptionClickListener) { this.onOptionClick = onOptionClick }

    fun interface OptionClickListener{
        fun onOptionClick(answer:String)
    }
}
