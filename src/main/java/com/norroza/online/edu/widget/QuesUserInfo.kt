/*
 * Fills a vertical panel with label and value rows about a question's submitter and class.
 * initContent chooses the rows from the role and hands each text line to initQuesContent, which
 * splits it on a full-width colon into the name and value columns and can add a background. Rows
 * are added to llContent and never removed here, so each call to initContent appends another set.
 */
package com.norroza.online.edu.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ques_manage.StuQuesDetail

import unnamed.AppConfig
import unnamed.keyValue

class QuesUserInfo :LinearLayout{
    constructor(context: Context) : super(context) {init()}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {init()}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {init()}

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.ques_user_info, this, true)
    }

    private val tag = "QuesUserInfo"

    /**
     * Role typeOne gets the submitter block (or the single noNameCommit line) plus four class
     * rows. Any other role gets five class rows, ending with the instructor, and no backgrounds.
     */
    fun initContent(detail: StuQuesDetail, role:Int){
        val list = arrayListOf<String>()
        if (role==AppConfig.typeOne){
            // When isAnonymity is 1, the name, phone and number rows are listed; any other value
            // puts only the noNameCommit line in their place.
            if (detail.isAnonymity==1) {
                list.add(context.keyValue(R.string.学生姓名, detail.initiatorUser?.username))
                list.add(context.keyValue(R.string.contactPhone, detail.initiatorUser?.phone))
                list.add(context.keyValue(R.string.stuNum, detail.initiatorUser?.number))
            }else list.add(context.getString(R.string.noNameCommit))
            list.add(context.keyValue(R.string.院校名称, detail.ctClassesDTO?.universityName))
            list.add(context.keyValue(R.string.院系名称, detail.ctClassesDTO?.facultyName))
            list.add(context.keyValue(R.string.专业名称, detail.ctClassesDTO?.majorName))
            list.add(context.keyValue(R.string.班级名称, detail.ctClassesDTO?.name))
            list.forEach {
                // Rows that contain the noName text, or the stuNum label built with an empty
                // value, get one_line_bg. The rest pass 0, which means no background.
                if (it.contains(context.getString(R.string.noName))||it.contains(context.keyValue(R.string.stuNum, ""))) findViewById<LinearLayout>(R.id.llContent).addView(initQuesContent(it, R.drawable.one_line_bg))
                else findViewById<LinearLayout>(R.id.llContent).addView(initQuesContent(it, 0))
            }

        }else{
            list.add(context.keyValue(R.string.院校名称, detail.ctClassesDTO?.universityName))
            list.add(context.keyValue(R.string.院系名称, detail.ctClassesDTO?.facultyName))
            list.add(context.keyValue(R.string.专业名称, detail.ctClassesDTO?.majorName))
            list.add(context.keyValue(R.string.班级名称, detail.ctClassesDTO?.name))
            list.add(context.keyValue(R.string.instructor, detail.ctClassesDTO?.instructorName))
            list.forEach{findViewById<LinearLayout>(R.id.llContent).addView(initQuesContent(it, 0))}
        }
    }

    private fun initQuesContent(content: String, bgId:Int):View{
        // With a null parent, the layout params of the item's XML root are not applied, and
        // addView gives the row the container's defaults.
        val view = LayoutInflater.from(context).inflate(R.layout.item_align_left_info, null, true)
        val tvName = view.findViewById<TextView>(R.id.tvName)
        val tvValue = view.findViewById<TextView>(R.id.tvValue)

        // "key：value" is split into the name and value columns; trailing empty parts are dropped
        if (content.contains("："))with(content.split(Regex("：")).dropLastWhile { it.isEmpty() }.toTypedArray()){
            tvName.text="${this[0]}："
            if (size>1)tvValue.text=this[1]
        } else tvName.text=content
        if(bgId>0)view.setBackgroundResource(bgId)
        return view
    }
}
