/*
 * Closes the rename input popup on click; a null popup is ignored.
 */
package com.norroza.online.edu.view.fragment.source_disk

import android.view.View
import android.widget.PopupWindow

//点击关闭重命名输入弹窗
internal class RenameInputCancelListener(private val popupWindow: PopupWindow?) : View.OnClickListener {
    override fun onClick(v: View?) {
        popupWindow?.dismiss()
    }
}
