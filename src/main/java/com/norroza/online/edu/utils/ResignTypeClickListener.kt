/*
 * Reports the text beside whichever of two radio buttons is checked to an optional listener, then
 * closes the popup.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView

class ResignTypeClickListener(private val rd1: RadioButton,
                              private val listener: PopWindowUtil.StringResultListener?,
                              private val tv1: TextView,
                              private val rd2: RadioButton,
                              private val tv2: TextView,
                              private val pop: PopupWindow
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Both checks run on their own: if both buttons are checked, both texts are reported with
        // rd1 first; if neither is, nothing is reported but the popup still closes.
        if (rd1.isChecked)
            listener?.onResult(tv1.text.toString())
        if (rd2.isChecked)
            listener?.onResult(tv2.text.toString())
        pop.dismiss()
    }
}
