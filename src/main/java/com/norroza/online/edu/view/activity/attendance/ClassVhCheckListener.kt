/*
 * Copies a class row's checkbox state into its teacher item, then refreshes the whole adapter so
 * every row and header redraws.
 */
package com.norroza.online.edu.view.activity.attendance

import android.view.View
import com.norroza.online.edu.api.bean.response.ResTeacher

/**
 * 班级VH监听器
 **/
class ClassVhCheckListener (private val vh: ApplyAttendanceActivity.ClassChoiceAdapter.ClassVH
                            , private val teacher: ResTeacher) : View.OnClickListener {
    override fun onClick(v: View) {
        teacher.isSelected = vh.ck.isChecked
        vh.adapter.notifyDataSetChanged()
    }
}
