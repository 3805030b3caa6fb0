/*
 * Lets the user pick between unpublished and published work lists, reusing the question-type
 * chooser layout. Each option starts its own activity with a Bundle carrying "status" = 1: tvType2
 * opens UnPublishActivity and tvType1 opens TeachWorkActivity.
 */
package com.norroza.online.edu.view.activity.lesson_work

import android.os.Bundle
import android.view.View
import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.TeachWorkActivity
import kotlinx.android.synthetic.main.activity_choice_ques_type.*

class ChoiceWorkStatusActivity : UIActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choice_ques_type)
        cvTitle.setTitleWithBack(resources.getString(R.string.选择作业), this)
        llStu.visibility = View.VISIBLE
        tvType2.text = getText(R.string.未发布作业)
        tvType1.text = getText(R.string.已发布作业)

        tvType2.setOnClickListener {
            val bd = Bundle()
            bd.putInt("status", 1)
            startActivity(UnPublishActivity().javaClass, bd)
        }
        tvType1.setOnClickListener {
            val bd = Bundle()
            bd.putInt("status", 1)
            startActivity(TeachWorkActivity().javaClass, bd)
        }
    }
}
