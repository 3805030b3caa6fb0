/*
 * Dismisses the phone change popup when its close view is clicked, and reports nothing to any
 * listener.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

/**
 * 修改手机号弹框关闭点击监听
 */
internal class ModifyPhoneCloseClickListener(private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
    }
}
