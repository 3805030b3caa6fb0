/*
 * Turns the keyboard send action on a comment box into a JSON comment and passes it as a string to
 * a result listener. It reads the score from num, the label from labelCheck through the shared
 * StringBuffer, and the anonymous flag from noName.
 */
package com.norroza.online.edu.utils

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.norroza.online.edu.R

import org.json.JSONObject

import unnamed.ToastUtils

class CommentEditorActionListener(private val input: EditText,
                                  private val num: TextView,
                                  private val stringBuffer: StringBuffer,
                                  private val labelCheck: CheckBox,
                                  private val noName: CheckBox,
                                  private val listener: PopWindowUtil.StringResultListener
) :
    TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        val text = input.text.toString().trim()
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            val number = num.text.toString().trim()
            // A score of 2 or less needs text, so a score of 2 with blank input shows a toast,
            // returns false and submits nothing.
            if (number.toInt() <= 2) {
                if (text.isEmpty()) {
                    ToastUtils.showResToast(R.string.请输入您的评价)
                    return false
                }
            }
            // The buffer is cleared first so no earlier label is carried over, and a checked label
            // is stored with a leading space.
            stringBuffer.setLength(0)
            if (labelCheck?.isChecked!!) stringBuffer.append(" " + labelCheck.text)
            val json = JSONObject().apply {
                put("comment", input.text.toString().trim())
                put("subjectScore", num.text)
                put("label", stringBuffer.toString())
                if (noName.isChecked) put("anonymous", "1") else put("anonymous", "0")
            }
            listener.onResult(json.toString())
            return true
        }
        // Any other action returns false, which leaves it to the editor's default handling.
        return false
    }

}
