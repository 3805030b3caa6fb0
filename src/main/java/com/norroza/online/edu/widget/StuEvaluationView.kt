/*
 * Shows one scored evaluation question in a card and keeps a typed score, a seek bar and the
 * question's stored score in step. initStuQues fills the layout from a QuesItem and wires the
 * listeners. After that, dragging the bar writes the value to the text field and to the item and
 * reports it. Leaving the field or hiding the keyboard runs checkInput, which checks the typed
 * text and moves the bar. Below a maximum of 100 the bar counts tenths of a point; at or above it,
 * whole points.
 */
package com.norroza.online.edu.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.stu_evaluation.QuesItem
import unnamed.LogUtil
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.getRes
import unnamed.show

class StuEvaluationView : CardView {
    private var stuQues: QuesItem?= null
    private val mTAG = this::class.java.name
    private var onOptionClick: OptionClickListener? = null
    /**
     * Read by the seek bar listener on each progress change, so while false, moving the bar
     * changes neither the text, the score nor the callback.
     */
    private var isEnable = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        init(context)
    }

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.stu_evaluation_layout, this, true)

    }

    /**
     * checkInput does nothing until this has set stuQues. Any exception while filling the views
     * ends setup and shows a toast instead.
     */
    fun initStuQues(ques: QuesItem){
        try {
            this.stuQues = ques
            stuQues?.let {
                findViewById<TextView>(R.id.tvType).text = it.order.toString()
                // Eight &nbsp; entities indent the title's first line, because plain leading
                // spaces collapse when the text is parsed as HTML.
                TextStyleUtils.setHtmlIntoTextView("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + ((it.name)), findViewById(R.id.tvTitle))
                findViewById<TextView>(R.id.tvMin).text = "0"
                findViewById<TextView>(R.id.tvMax).text = it.maxScore.toString()
                findViewById<AppCompatSeekBar>(R.id.proScore).isEnabled = isEnable
                findViewById<AppCompatSeekBar>(R.id.proScore).max =
                    if (it.maxScore >= 100) it.maxScore.toInt() else it.maxScore.toInt() * 10
                it.score?.let { st ->
                    val score = st.toDouble() / it.coefficient
                    findViewById<NoPasteEditTextView>(R.id.edtScore).setText(st)
                    findViewById<AppCompatSeekBar>(R.id.proScore).progress =
                        if (it.maxScore >= 100) score.toInt() else (score * 10).toInt()
                }
                findViewById<ConstraintLayout>(R.id.llScore).show(true)
                findViewById<NoPasteEditTextView>(R.id.edtScore)
                    .setOnFocusChangeListener(object : OnFocusChangeListener {
                        override fun onFocusChange(view: View?, hasFocus: Boolean) {
                            if (!hasFocus) {
                                checkInput();removeListener()
                            } else {
                                setupKeyboardListener()
                            }
                        }
                    })

                findViewById<AppCompatSeekBar>(R.id.proScore).setOnSeekBarChangeListener(object :
                    SeekBar.OnSeekBarChangeListener {
                    // Also fires for progress set from code, so checkInput's bar change comes back
                    // here and rewrites the text, the item's score and the callback. With maxScore
                    // 10, progress 57 gives "5.7".
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        if (isEnable) {
                            LogUtil.error("move $progress")
                            findViewById<NoPasteEditTextView>(R.id.edtScore).setText((if (it.maxScore >= 100) progress.toDouble() else progress.toDouble() / 10).toString())
                            it.score = (if (it.maxScore >= 100) progress.toDouble() else progress.toDouble() / 10).toString()
                            onOptionClick?.onOptionClick(findViewById<NoPasteEditTextView>(R.id.edtScore).text.toString())
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    }
                })
            }
        } catch (e: Exception) {
            // 输出详细的异常信息
            e.printStackTrace()
            ToastUtils.showResToast(R.string.题目数据异常)
        }
    }

    /**
     * Invalid text clears the field and reports "0". With maxScore 10, input 12 pins progress to
     * 100, which the listener turns into "10.0". With maxScore 100, input 150 is capped by the
     * bar's own max. SeekBar reports only real changes, so a 0.0 is also sent here directly.
     */
    internal fun checkInput() {
        stuQues?.also {
            if (isValidInput(findViewById<NoPasteEditTextView>(R.id.edtScore).text.toString())) {
                val inputDouble =
                    findViewById<NoPasteEditTextView>(R.id.edtScore).text.toString().toDouble()

                // below 100 the seek bar works in tenths of a point
                findViewById<AppCompatSeekBar>(R.id.proScore).progress =
                    if (it.maxScore >= 100) inputDouble.toInt() else if (inputDouble >= it.maxScore) it.maxScore.toInt() * 10 else (inputDouble * 10).toInt()
                if (inputDouble==0.0) onOptionClick?.onOptionClick(inputDouble.toString())
            } else {
                findViewById<NoPasteEditTextView>(R.id.edtScore).setText("")
                ToastUtils.showFormattedToast(context.getRes(R.string.pleaseInput) + "0-${it.maxScore}")
                onOptionClick?.onOptionClick("0")
            }
        }

    }

    /**
     * Accepts a non-negative number with at most one decimal digit and no leading zero: "0", "0.5"
     * and "12.3" pass, while "", "05", "1.25" and ".5" fail. The maximum is not checked here.
     */
    private fun isValidInput(input: String): Boolean {
        // 使用正则表达式判断输入的数字是否符合要求
        LogUtil.error("score1 $input")
        val pattern = "^(?:[1-9]\\d*(?:\\.\\d)?|0(?:\\.\\d)?)\$".toRegex()
        return pattern.matches(input)
    }

    fun setEnable(enable: Boolean) {
        this.isEnable = enable
        findViewById<AppCompatSeekBar>(R.id.proScore).isEnabled = enable
    }

    fun setOnOptionClick(listener: OptionClickListener) {
        this.onOptionClick = listener
    }

    interface OptionClickListener {
        fun onOptionClick(answer: String)
    }

    /**
     * Counts the keyboard as shown when more than 15% of the root height lies below the visible
     * frame. For example, a height of 2000 and a frame bottom of 1600 leaves 400, which is over
     * 300. Each layout pass while hidden runs checkInput, so closing the keyboard commits the
     * score without losing focus.
     */
    private val res = object: ViewTreeObserver.OnGlobalLayoutListener{
        override fun onGlobalLayout() {
            val rect = Rect()
            rootView.getWindowVisibleDisplayFrame(rect)
            val isKeyboardVisible = rootView.height - rect.bottom > rootView.height * 0.15
            if (!isKeyboardVisible) {
                checkInput()
            }
        }
    }
    private fun setupKeyboardListener() {
        // 注册键盘可见性变化的观察者
        rootView.viewTreeObserver.addOnGlobalLayoutListener(res)
    }
    private fun removeListener(){
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(res)
    }


}
