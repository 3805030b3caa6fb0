/*
 * Confirms the approver chosen in the adapter. A selected position is reported and the popup is
 * closed; otherwise a toast is shown and the popup stays open.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow
import com.norroza.online.edu.common.adapter.attendance.ChoiceApproverAdapter
import unnamed.ToastUtils

internal class ChoiceApproverConfirmListener(
    private val adapter: ChoiceApproverAdapter,
    private val listener: PopWindowUtil.PositionListener,
    private val pop: PopupWindow
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A position of -1 means nothing is selected. Position 0, the first row, passes the check.
        if (adapter.getSelectedPosition() > -1) {
            listener.onResult(adapter.getSelectedPosition())
            pop.dismiss()
        } else {
            ToastUtils.showFormattedToast("请选择下级审批人")
        }
    }
}
