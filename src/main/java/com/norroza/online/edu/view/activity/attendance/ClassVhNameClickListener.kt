/*
 * Shows the teacher item's class name in a toast when a class row's name is clicked.
 */
package com.norroza.online.edu.view.activity.attendance

import android.view.View
import com.norroza.online.edu.api.bean.response.ResTeacher
import unnamed.ToastUtils

class ClassVhNameClickListener(private val teacher: ResTeacher) : View.OnClickListener {
    override fun onClick(v: View) {
        ToastUtils.showFormattedToast(teacher.classesName)
    }
}
