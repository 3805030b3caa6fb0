/*
 * A compound LinearLayout that shows one two-choice evaluation question: an order number, an
 * indented HTML title and a radio group with two options. Callers fill it with initQues, which
 * also restores a saved answer and attaches the selection listener, or with initStuQues, which
 * sets only the text and enabled state. Both read the flag kept by setEnable, so calling setEnable
 * before or after them gives the same enabled state. Selections reach the caller through
 * OptionClickListener once setOnOptionClick has been called.
 */
package com.norroza.online.edu.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.evaluation_teach.EvaluationTeachQues
import com.norroza.online.edu.api.bean.response.stu_evaluation.QuesItem

import kotlinx.android.synthetic.main.evaluation_teach_layout.view.*

import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.show

class EvaluationTeachView : LinearLayout {
    private var question: EvaluationTeachQues? = null
    private var stuQues: QuesItem? = null
    private val mTAG: String = EvaluationTeachView::class.java.name

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    /**
     * Every constructor runs this; attachToRoot is true, so the inflated views become children of
     * this view and tvType, tvTitle, rgItem and the options resolve against it.
     */
    private fun init(context: Context) {
        val mInflater = LayoutInflater.from(context)
        mInflater.inflate(R.layout.evaluation_teach_layout, this, true)
    }

    fun initQues(ques: EvaluationTeachQues) {
        question = ques
        try {
            question?.let {
                tvType.text = it.order.toString()
                // Eight &nbsp; entities indent the title; plain spaces would collapse when
                // rendered as HTML.
                TextStyleUtils.setHtmlIntoTextView(
                    "&nbsp;&nbsp;&nbsp;&nbsp;" +
                            "&nbsp;&nbsp;&nbsp;&nbsp;${it.title}", tvTitle
                )

                // A null answer leaves the group unchecked; 1 checks the first option and any
                // other value, such as 0 or 2, checks the second.
                it.answer?.let { answer ->
                    rgItem.check(if (answer == 1) rdItem1.id else rdItem2.id)
                }
                // Reapplies the stored flag (default true), so an earlier setEnable(false) still
                // disables a question bound afterwards.
                rgItem.isEnabled = isEnable
                rdItem1.isEnabled = isEnable
                rdItem2.isEnabled = isEnable

                rgItem.show(true)

                // The first option reports "1", the second one "0"
                rgItem.setOnCheckedChangeListener { _, optionId ->
                    onOptionClick?.onOptionClick( if (optionId == rdItem1.id) "1" else "0")
                }
            }
        } catch (e: Exception) {
            // Any exception during binding is caught here; the question field was already
            // assigned, so it stays set even when the views are only partly filled.
            e.printStackTrace()
            ToastUtils.showResToast(R.string.题目数据异常)
        }
    }

    fun initStuQues(ques: QuesItem) {
        stuQues = ques
        try {
            stuQues?.let {
                tvType.text = it.order.toString()
                TextStyleUtils.setHtmlIntoTextView(
                    "&nbsp;&nbsp;&nbsp;&nbsp;" +
                            "&nbsp;&nbsp;&nbsp;&nbsp;${it.name}", tvTitle
                )
                // Sets no listener and restores no answer, so the group's checked state and any
                // listener from an earlier initQues call remain.
                rgItem.isEnabled = isEnable
                rdItem1.isEnabled = isEnable
                rdItem2.isEnabled = isEnable
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showResToast(R.string.题目数据异常)
        }
    }

    // Accepts a score between 0 and 10 that matches the expected pattern
    private fun isValidInput(input: String): Boolean {
        val match = Regex("^((10)(\\.0)?|([0-9])(\\$$0-9])?)$").matches(input)
        if (!match)
            return false
        try {
            val value = input.replace(",", ".").toFloat()
            return value in 0.0..10.0
        } catch (e: NumberFormatException) {
        }
        return false
    }

    private var isEnable: Boolean = true

    fun setEnable(isEnable: Boolean) {
        this.isEnable = isEnable
        rgItem.isEnabled = isEnable
        rdItem1.isEnabled = isEnable
        rdItem2.isEnabled = isEnable
    }

    /**
     * Stays null until setOnOptionClick is called; the safe call drops any selection made before
     * then.
     */
    private var onOptionClick: OptionClickListener? = null

    interface OptionClickListener {
        fun onOptionClick(answer: String)
    }

    fun setOnOptionClick(onOptionClick: OptionClickListener) {
        this.onOptionClick = onOptionClick
    }
}
