/*
 * Confirms the teacher picked in the adapter. Its index in the teacher list is reported and the
 * popup is closed; with no selection, a toast chosen by visible and title is shown instead.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow
import com.norroza.online.edu.common.adapter.attendance.ChoiceTeacherAdapter
import unnamed.ToastUtils

internal class TeacherConfirmListener(
    private val adapter: ChoiceTeacherAdapter,
    private val listener: PopWindowUtil.PositionListener,
    private val teacher: List<*>,
    private val pop: PopupWindow,
    private val visible: Int,
    private val title: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (adapter.getSelected().size > 0) {
            // If several items are selected, only the first counts. indexOf compares by equals and
            // returns -1 if that item is not in teacher.
            listener.onResult(teacher.indexOf(adapter.getSelected().first()))
            pop.dismiss()
        } else {
            // When visible is View.VISIBLE, the message depends on whether title contains a given
            // substring. Any other value gets a third message.
            if (visible == View.VISIBLE) {
                if (title.contains("班级")) {
                    ToastUtils.showFormattedToast("请选择提交班级")
                } else {
                    ToastUtils.showFormattedToast("请选择辅导员")
                }
            } else {
                ToastUtils.showFormattedToast("请选择下级审批人")
            }
        }
    }
}
