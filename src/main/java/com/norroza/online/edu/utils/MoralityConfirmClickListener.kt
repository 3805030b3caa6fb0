/*
 * Confirm-button handler for a morality score popup: it reads the count typed into edtNum and
 * passes it to PositionListener as an Int, then dismisses the popup. When the field is empty after
 * trimming, it leaves the popup open and shows a toast naming the item's unit.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.EditText
import android.widget.PopupWindow

import com.norroza.online.edu.api.bean.response.morality.ResMoralityItem

import unnamed.ToastUtils

class MoralityConfirmClickListener(private val edtNum: EditText,
                                   private val listener: PopWindowUtil.PositionListener,
                                   private val pop: PopupWindow,
                                   private val item: ResMoralityItem.ListBean) : View.OnClickListener {
    override fun onClick(v: View?) {
        val number = edtNum.text.toString().trim()
        if (number.isNotEmpty()) {
            // The text is parsed only after the isNotEmpty check, so an empty field never reaches
            // toInt.
            val value = edtNum.text.toString().trim().toInt()
            listener.onResult(value)
            pop.dismiss()
        } else {
            ToastUtils.showFormattedToast("请输入${item.unit}数")
        }
    }

}
