/*
 * Handles an option chosen in an mRadioGroup. It logs the option text through LogUtil.error and
 * compares that text with the question's sanswer to relabel btn.
 */
package com.norroza.online.edu.utils

import android.widget.Button

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.SingleQues
import com.norroza.online.edu.widget.mRadioGroup

import unnamed.LogUtil
import unnamed.txtRes
import unnamed.format1

/**
 * 选项点击事件
 */
class QuesOptionClickListener(private val question: SingleQues,
                              private val btn: Button) : com.norroza.online.edu.widget.mRadioGroup.OptionClickListener {
    override fun onOptionClick(position: Int, text: String) {
        LogUtil.error(text)
        // A wrong choice writes the correct answer onto the button and leaves isEnabled as it was.
        // Only an exact string match restores the confirm label and enables the button.
        if (text != question.sanswer) {
            btn.format1(R.string.正确答案值, question.sanswer)
        } else {
            btn.txtRes(R.string.confirm)
            btn.isEnabled = true
        }
    }
}
