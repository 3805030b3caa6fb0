/*
 * Sets every teacher in a class group to the opposite of the flag given at construction, then
 * refreshes the adapter.
 */
package com.norroza.online.edu.view.activity.attendance

import android.view.View

class HeaderVhSelectAllListener(private val header: ApplyAttendanceActivity.ClassChoiceAdapter.HeaderVH
                                , private val allSelected: Boolean
                                , private val group: ApplyAttendanceActivity.ClassGroup) : View.OnClickListener {
    override fun onClick(v: View) {

        // The direction comes from the captured allSelected value, not from the teachers' current
        // states.
        val targetSelected = !allSelected
        group.teachers.forEach {
            it.isSelected = targetSelected
        }
        header.adapter.notifyDataSetChanged()

    }
}
