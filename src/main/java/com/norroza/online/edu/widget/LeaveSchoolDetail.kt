/*
 * A scrollable read-only panel that lists one student's leave or return-to-school record as
 * caption–value rows. Each constructor inflates the same layout into this view, which supplies the
 * llContent container. createLeaveSchool first builds "caption：value" strings from the DTO, then
 * turns each one into an inflated row and appends it to llContent. The row layout is chosen by
 * matching the caption text.
 */
package com.norroza.online.edu.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.through_code.LeaveSchoolAllDto

class LeaveSchoolDetail : NestedScrollView {

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.widget_leave_school, this, true)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.widget_leave_school, this, true)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context, attributeSet, defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.widget_leave_school, this, true)
    }

    /**
     * Must be set before createLeaveSchool is called; when true, the class row shows faculty,
     * major and class joined by "-".
     */
    var needClassInfo = false
    /**
     * Rows are only appended, so calling this twice adds a second copy of every row. A null field
     * is written as the text "null" by Kotlin string concatenation.
     */
    fun createLeaveSchool(stay: LeaveSchoolAllDto) {
        val listOfCaptionsExt = mutableListOf<String>()
        listOfCaptionsExt.add(context.getString(R.string.学生姓名) + ("：" + stay.accessRecordDetailDTO.studentName))
        if (needClassInfo) {
            listOfCaptionsExt.add(
                context.getString(R.string.所在班级) + "：" +
                        stay.accessRecordDetailDTO.facultyName + "-" +
                        stay.accessRecordDetailDTO.majorName + "-" +
                        stay.accessRecordDetailDTO.classesName
            )
        } else {
            listOfCaptionsExt.add(context.getString(R.string.所在班级) + ("：" + stay.accessRecordDetailDTO.classesName))
        }
        val backAllDto = stay.schoolBackAllDto
        listOfCaptionsExt.add(context.getString(R.string.instructor) + ("：" + backAllDto.instructorName))
        listOfCaptionsExt.add(context.getString(R.string.离返校统计) + ("：" + backAllDto.name))
        listOfCaptionsExt.add(context.getString(R.string.留离校时间段) + ("：" + backAllDto.retentionPeriod))
        listOfCaptionsExt.add(context.getString(R.string.注意事项) + ("：" + backAllDto.becareful))
        listOfCaptionsExt.add(context.getString(R.string.planLeaveTime) + ("：" + backAllDto.startTime))
        listOfCaptionsExt.add(context.getString(R.string.planBackTime) + ("：" + backAllDto.endTime))
        listOfCaptionsExt.add(context.getString(R.string.goTo) + ("：" + backAllDto.destination))
        listOfCaptionsExt.add(context.getString(R.string.goToAddress) + ("：" + backAllDto.destinationAddress))
        listOfCaptionsExt.add(context.getString(R.string.attendance_person) + ("：" + backAllDto.emergency))
        listOfCaptionsExt.add(context.getString(R.string.attendance_person_phone) + ("：" + backAllDto.emergencyPhone))
        listOfCaptionsExt.forEach {
            // A row whose text contains the goToAddress or needAttention caption uses the
            // left-aligned layout; every other row uses the left/right layout.
            if (it.contains(context.getString(R.string.goToAddress)) || it.contains(context.getString(R.string.needAttention))) {
                val leaveSchoolItem2 = findViewById<LinearLayout>(R.id.llContent)
                leaveSchoolItem2?.addView(initContent2(it))
            } else {
                val leaveSchoolItem2 = findViewById<LinearLayout>(R.id.llContent)
                leaveSchoolItem2?.addView(initContent(detail = it))
            }
        }
    }

    /**
     * With a null root, inflate ignores the attach flag and returns the row unattached, ready to
     * be added by the caller.
     */
    private fun initContent(detail: String): View {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.item_align_left_right2, null, true)
        val tvKey = view.findViewById<TextView>(R.id.tvKey)
        val tvValue = view.findViewById<TextView>(R.id.tvValue)
        // Only the first two parts of the split are used. For "Phone：12：34", tvKey shows "Phone"
        // and tvValue shows "12", so any text after a second colon is dropped.
        if (detail.contains("：")) {
            val key = detail.split("：")
            tvKey.text = key[0]
            if (key.size > 1) tvValue.text = detail.split("：")[1]
        } else {
            tvKey.text = detail
        }
        return view
    }

    /**
     * Same splitting as initContent, but it inflates item_align_left for rows that need the
     * left-aligned arrangement.
     */
    private fun initContent2(detail: String): View {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_align_left, null, true)
        val tvKey = view.findViewById<TextView>(R.id.tvKey)
        val tvValue = view.findViewById<TextView>(R.id.tvValue)
        if (detail.contains("：")) {
            val key = detail.split("：")
            tvKey.text = key[0]
            if (key.size > 1) tvValue.text = detail.split("：")[1]
        } else {
            tvKey.text = detail
        }
        return view
    }
}
