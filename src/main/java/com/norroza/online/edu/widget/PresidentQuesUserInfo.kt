/*
 * Shows a question submitter's details as a vertical list of key/value rows inside the inflated
 * ques_user_info layout. initContent gathers the name and phone, then the optional teacher fields
 * and each student's fields, as strings built by keyValue. initQuesContent splits each string on
 * the full-width colon into the title and value TextViews of an item_attendance row. The rows are
 * appended to llContent in that order.
 */
package com.norroza.online.edu.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.president_ques.PresidentQuesDetails
import unnamed.keyValue

class PresidentQuesUserInfo : LinearLayout {


    private val tag = "PresidentQuesUserInfo"

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.ques_user_info, this, true)
    }


    /**
     * Rows are only appended, never cleared, so a second call adds another full set below the
     * first.
     */
    fun initContent(detail: PresidentQuesDetails) {
        val list = mutableListOf<String>()
        list.add(context.keyValue(R.string.name, detail.name))
        list.add(context.keyValue(R.string.phone, detail.phone))
        detail.teacherInfoDTO?.apply {
            list.add(context.keyValue(R.string.院校名称, universityName))
            list.add(context.keyValue(R.string.院系名称, facultyName))
            list.add(context.keyValue(R.string.岗位, position))

        }
        // Each student entry adds four rows; a null or empty list adds none.
        detail.studentInfoDTOList?.apply {
            for (infoDTO in this) {
                list.add(context.keyValue(R.string.院校名称, infoDTO.universityName))
                list.add(context.keyValue(R.string.院系名称, infoDTO.facultyName))
                list.add(context.keyValue(R.string.专业名称, infoDTO.majorName))
                list.add(context.keyValue(R.string.班级名称, infoDTO.className))
            }
        }

        for (s in list) {
            findViewById<LinearLayout>(R.id.llContent).addView(initQuesContent(s))
        }
    }

    /**
     * For "Name：Ann" the title becomes "Name：" and the value "Ann"; with "a：b：c" only "b" is shown
     * as the value. A bgId of 0, the default, leaves the row's background unchanged.
     */
    private fun initQuesContent(detail: String, bgId: Int = 0): View {
        val v = LayoutInflater.from(context).inflate(R.layout.item_attendance, null, true)
        val key = v.findViewById<TextView>(R.id.tvTitle)
        val value = v.findViewById<TextView>(R.id.tvValue)
        if (detail.contains("：")) {
            // trailing empty parts are dropped, so "key：" has no value part
            val split = detail.split("：".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            key.text = "${split[0]}："
            if (split.size > 1) {
                value.text = split[1]
            }
        } else {
            key.text = detail
        }
        if (bgId > 0) {
            v.setBackgroundResource(bgId)
        }
        return v
    }


}
