/*
 * Reacts to the radio group's choice. type1 and type2 report at once and close the popup. type3
 * only reveals a layout and confirm button, leaving the popup open.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.Button
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.RelativeLayout
import com.norroza.online.edu.R
import unnamed.ToastUtils

internal class SignTypeCheckedListener(
    private val layout: RelativeLayout,
    private val confirm: Button,
    private val listener: PopWindowUtil.InputResultListener,
    private val pop: PopupWindow
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.type1 -> {
                layout.visibility = View.GONE
                confirm.visibility = View.GONE
                // The result code matches the chosen type, and the string is always "false" for
                // these two types.
                listener.onResult(1, "false", pop)
                pop.dismiss()
            }
            R.id.type2 -> {
                // Here the listener runs before the popup closes and the views are hidden
                // afterwards, the reverse of the type1 order.
                listener.onResult(2, "false", pop)
                pop.dismiss()
                layout.visibility = View.GONE
                confirm.visibility = View.GONE
            }
            R.id.type3 -> {
                // type3 reports nothing and does not dismiss, so the popup stays open with the
                // extra views visible.
                layout.visibility = View.VISIBLE
                confirm.visibility = View.VISIBLE
            }
            else -> ToastUtils.showFormattedToast("请选择签到方式")
        }
    }
}
