/*
 * Completes the third type. Only when type3 is checked does it report code 3 with the switch state
 * as "true" or "false", then close the popup.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow
import android.widget.RadioGroup
import com.norroza.online.edu.R
import com.norroza.online.edu.widget.IOSSwitchView
import unnamed.ToastUtils

internal class SignTypeConfirmListener(
    private val rg: RadioGroup,
    private val listener: PopWindowUtil.InputResultListener,
    private val switchView: IOSSwitchView,
    private val pop: PopupWindow
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any other checked id, including -1 when nothing is checked, shows a toast and keeps the
        // popup open.
        if (rg.checkedRadioButtonId != R.id.type3) {
            ToastUtils.showFormattedToast("请选择签到方式")
        } else {
            listener.onResult(3, switchView.isOpened().toString(), pop)
            pop.dismiss()
        }
    }
}
