/*
 * A form view for recording a care-flow risk assessment: a top radio group shows one of two
 * checkbox groups or a third panel, and the commit button checks the inputs before writing them
 * into a CarefulTask. The constructors inflate the layout, and initDetail wires the radio group,
 * the time row and the commit button. On commit, checkInput reads the checked boxes through
 * getHigh or getLow and reads the time text that showPicker wrote. If the inputs pass, the task
 * goes to the listener given to setOnClick. initDetail must run before any of this works, and
 * setOnClick must run before commit, or the result is dropped.
 */
package com.norroza.online.edu.widget.care

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Button
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.student_careful.CarefulTask
import com.norroza.online.edu.base.CustomClickListener
import com.norroza.online.edu.base.MyApplication
import unnamed.DateUtils
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import unnamed.ToastUtils
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class CareFlowRecord3 : LinearLayout {
    private val mTag = javaClass.name

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        // Passing attachToRoot as true makes the inflated children children of this view, which is
        // why the plain findViewById calls in the other methods can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_care_flow3, this, true)
    }

    /**
     * The commit listener captures d, and checkInput changes that same object in place, so the
     * caller gets back the instance it passed in. Calling this again replaces every listener, so
     * the commit then uses the newer task.
     */
    fun initDetail(d: CarefulTask) {
        // Switching options clears the other group, so coming back to it starts empty; for
        // example, check rdH2 under rd1, switch to rd2 (clearHigh runs), then back to rd1, and no
        // high box is checked.
        findViewById<RadioGroup>(R.id.rgTop).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rd1 -> {
                    findViewById<LinearLayout>(R.id.rgHigh).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.rgLow).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llNot).visibility = View.GONE
                    clearLow()
                }
                R.id.rd2 -> {
                    findViewById<LinearLayout>(R.id.rgHigh).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llNot).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.rgLow).visibility = View.VISIBLE
                    clearHigh()
                }
                else -> {
                    // Any other id, including -1 when the group is cleared, empties both groups
                    // and shows llNot.
                    clearHigh()
                    clearLow()
                    findViewById<LinearLayout>(R.id.rgHigh).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llNot).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.rgLow).visibility = View.GONE
                }
            }
        }
        //选择下次沟通时间
        findViewById<RelativeLayout>(R.id.rlTime).setOnClickListener {
            showPicker()
        }
        findViewById<Button>(R.id.commit).setOnClickListener(object : CustomClickListener() {
            override fun onNoDoubleClick(v: View) {
                // When checkInput returns false, it has already shown a toast, and the listener is
                // not called.
                if (checkInput(d)) {
                    onClick?.onClick(1, d)
                }
            }
        })

    }

    /**
     * Branches on the checked top option and stops at the first missing input with a toast. With
     * no option checked (-1), it sets riskType to null and returns true without touching
     * riskAssessmentList or nextDeadline, so they keep their earlier values.
     */
    private fun checkInput(task: CarefulTask): Boolean {
        val rId = findViewById<RadioGroup>(R.id.rgTop).checkedRadioButtonId
        if (rId == findViewById<RadioButton>(R.id.rd1).id) {
            if (getHigh().isEmpty()) {
                ToastUtils.showFormattedToast("${context.getString(R.string.pleaseChoice)}${context.getString(R.string.风险类型)}")
                return false
            }
            // showPicker writes this text as yyyy-MM-dd HH:mm, so appending ":00" gives a
            // yyyy-MM-dd HH:mm:ss deadline with zero seconds.
            val time = findViewById<TextView>(R.id.tvTime).text.toString().trim()
            if (time.isEmpty()) {
                ToastUtils.showFormattedToast("${context.getString(R.string.pleaseChoice)}${context.getString(R.string.nextCommunicationTime)}")
                return false
            }
            task.riskType = 1
            // getHigh rebuilds a new list from the current checkbox states; it does not reuse the
            // list that was checked above.
            task.riskAssessmentList = getHigh()
            task.nextDeadline = "$time:00"
        } else if (rId == findViewById<RadioButton>(R.id.rd2).id) {
            if (getLow().isEmpty()) {
                ToastUtils.showFormattedToast("${context.getString(R.string.pleaseChoice)}${context.getString(R.string.风险类型)}")
                return false
            }
            // This branch needs no time and leaves nextDeadline as it was.
            task.riskType = 0
            task.riskAssessmentList = getLow()
        } else {
            task.riskType = null
        }
        return true
    }

    private fun clearHigh() {
        findViewById<CheckBox>(R.id.rdH1).isChecked = false
        findViewById<CheckBox>(R.id.rdH2).isChecked = false
        findViewById<CheckBox>(R.id.rdH3).isChecked = false
        findViewById<CheckBox>(R.id.rdH4).isChecked = false
        findViewById<CheckBox>(R.id.rdH5).isChecked = false
    }

    private fun clearLow() {
        findViewById<CheckBox>(R.id.rdL1).isChecked = false
        findViewById<CheckBox>(R.id.rdL2).isChecked = false
        findViewById<CheckBox>(R.id.rdL3).isChecked = false
        findViewById<CheckBox>(R.id.rdL4).isChecked = false
        findViewById<CheckBox>(R.id.rdL5).isChecked = false
        findViewById<CheckBox>(R.id.rdL6).isChecked = false
    }


    /**
     * Collects the trimmed label text of each checked box in the order rdH1 to rdH5, so the
     * labels, not the ids, go into riskAssessmentList. It returns an empty list when no box is
     * checked.
     */
    private fun getHigh(): ArrayList<String> {
        val list = ArrayList<String>()
        if (findViewById<CheckBox>(R.id.rdH1).isChecked) {
            list.add(findViewById<CheckBox>(R.id.rdH1).text.toString().trim())
        }
        if (findViewById<CheckBox>(R.id.rdH2).isChecked) {
            list.add(findViewById<CheckBox>(R.id.rdH2).text.toString().trim())
        }
        if (findViewById<CheckBox>(R.id.rdH3).isChecked) {
            list.add(findViewById<CheckBox>(R.id.rdH3).text.toString().trim())
        }
        if (findViewById<CheckBox>(R.id.rdH4).isChecked) {
            list.add(findViewById<CheckBox>(R.id.rdH4).text.toString().trim())
        }
        if (findViewById<CheckBox>(R.id.rdH5).isChecked) {
            list.add(findViewById<CheckBox>(R.id.rdH5).text.toString().trim())
        }
        return list

    }

    /**
     * Works like getHigh over the six boxes rdL1 to rdL6, in that order.
     */
    private fun getLow(): ArrayList<String> {
        val list = ArrayList<String>()
        if (findViewById<CheckBox>(R.id.rdL1).isChecked) {
            list.add(findViewById<CheckBox>(R.id.rdL1).text.toString().trim())
        }
        if (findViewById<CheckBox>(R.id.rdL2).isChecked) {
            list.add(findViewById<CheckBox>(R.id.rdL2).text.toString().trim())
        }
        if (findViewById<CheckBox>(R.id.rdL3).isChecked) {
            list.add(findViewById<CheckBox>(R.id.rdL3).text.toString().trim())
        }
        if (findViewById<CheckBox>(R.id.rdL4).isChecked) {
            list.add(findViewById<CheckBox>(R.id.rdL4).text.toString().trim())
        }
        if (findViewById<CheckBox>(R.id.rdL5).isChecked) {
            list.add(findViewById<CheckBox>(R.id.rdL5).text.toString().trim())
        }
        if (findViewById<CheckBox>(R.id.rdL6).isChecked) {
            list.add(findViewById<CheckBox>(R.id.rdL6).text.toString().trim())
        }
        return list

    }

    /**
     * The picker range starts at the present moment and ends on December 31 of next year. A
     * rejected pick shows a toast and leaves tvTime unchanged.
     */
    private fun showPicker() {
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        // December 31 of next year (months are zero-based)
        endDate[endDate[Calendar.YEAR] + 1, Calendar.DECEMBER] = 31
        PickerFactory.buildFullDateTimePicker(context, startDate, endDate, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {
                // Uses the application's server time when getInstance and serverNowTime are both
                // non-null, otherwise the device clock.
                val current = MyApplication.getInstance()?.serverNowTime ?: System.currentTimeMillis()
                // The comparison is strict, so a pick equal to the reference time is rejected as
                // well.
                if (date.time > current) {
                    findViewById<TextView>(R.id.tvTime).text = DateUtils.formatDate(date, "yyyy-MM-dd HH:mm")
                } else ToastUtils.showResToast(R.string.下次沟通时间需大于当前时间)
            }
        }).show()
    }

    /**
     * Stays null until setOnClick runs, and the safe call at commit then skips the callback even
     * though checkInput has already changed the task.
     */
    private var onClick: OnRecordClickListener? = null

    fun setOnClick(onClick: OnRecordClickListener) {
        this.onClick = onClick
    }

    /**
     * This class only ever sends clickType 1, together with the task it has just filled in.
     */
    interface OnRecordClickListener {
        fun onClick(clickType: Int, tk: CarefulTask)
    }

}
