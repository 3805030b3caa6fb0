/*
 * Clears the adapter's selection and closes the popup when tapped. No result is reported to any
 * listener.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow
import com.norroza.online.edu.common.adapter.attendance.ChoiceApproverAdapter

internal class ChoiceApproverClearListener(private val adapter: ChoiceApproverAdapter, private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.clearSelect()
        pop.dismiss()
    }
}
