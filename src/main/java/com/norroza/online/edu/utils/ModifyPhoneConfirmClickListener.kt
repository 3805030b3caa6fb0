/*
 * Confirms the phone change popup by reporting an empty string to the listener, carrying no
 * entered value, and then dismisses the popup.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

/**
 * 修改手机号弹框确定点击监听
 */
internal class ModifyPhoneConfirmClickListener(private val listener: PopWindowUtil.StringResultListener, private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener.onResult("")
        pop.dismiss()
    }
}
