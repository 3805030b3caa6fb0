/*
 * Confirms the chosen homework level from four checkboxes and reports it as 1 to 4 through the
 * position listener, then closes the popup. If no box is checked, a toast appears and the popup
 * stays open.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.CheckBox
import android.widget.PopupWindow

import unnamed.ToastUtils

/**
 *  作业等级确定单击监听
 */
class WorkLevelConfirmClickListener(private val rd1: CheckBox
                                    ,private val rd2: CheckBox
                                    ,private val rd3: CheckBox,
                                    private val rd4: CheckBox,
                                    private val listener: PopWindowUtil.PositionListener,
                                    private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The first checked box wins, so rd2 and rd3 both checked yield 2, and no checked box
        // gives 0.
        val level=when (true){
            rd1.isChecked->1
            rd2.isChecked->2
            rd3.isChecked->3
            rd4.isChecked->4
            else -> 0
        }
        if (level>0){
            listener.onResult(level)
            pop.dismiss()
        }else{
            ToastUtils.showFormattedToast("请先评估学生作业等级")
        }

    }
}
