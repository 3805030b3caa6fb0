/*
 * Shows the question-feedback type menu. The student block or the teacher block is revealed
 * according to user_2's role; neither is revealed when user_2 is null. For teachers, the third
 * option is hidden unless the user is an instructor. Each of the four options starts its own
 * activity, and options 2 and 4 open the same one.
 */
package com.norroza.online.edu.view.activity.president_ques

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.ques_manage.QuesManageTypeActivity
import com.norroza.online.edu.view.activity.ques_manage.TClassQuesActivity
import com.norroza.online.edu.widget.CustomTitleBar

/**
 * 选择问题反馈类型
 */
class ChoiceQuesTypeActivity : UIActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choice_ques_type)
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.home_ques_manage), this)
        user_2?.let {
            if (isStudent()) findViewById<LinearLayout>(R.id.llStu).visibility = View.VISIBLE
            else {
                if (!it.isInstructor) findViewById<TextView>(R.id.tvType3).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llTeacher).visibility = View.VISIBLE
            }
        }
        findViewById<TextView>(R.id.tvType1).setOnClickListener { startActivitys(QuesManageTypeActivity().javaClass) }
        findViewById<TextView>(R.id.tvType2).setOnClickListener { startActivitys(PresidentQuesTypeActivity().javaClass) }
        findViewById<TextView>(R.id.tvType3).setOnClickListener { startActivitys(TClassQuesActivity().javaClass) }
        findViewById<TextView>(R.id.tvType4).setOnClickListener { startActivitys(PresidentQuesTypeActivity().javaClass) }
    }
}
