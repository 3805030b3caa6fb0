/*
 * Submits a comment when the button is clicked, using the same checks and JSON fields as
 * CommentEditorActionListener. The score in num decides whether text is required. The shared
 * StringBuffer holds the label, and the JSON string goes to the result listener.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.norroza.online.edu.R

import org.json.JSONObject

import unnamed.ToastUtils

class CommentSubmitClickListener(private val input: EditText,
                                 private val num: TextView,
                                 private val stringBuffer: StringBuffer,
                                 private val labelCheck: CheckBox,
                                 private val noName: CheckBox,
                                 private val listener: PopWindowUtil.StringResultListener
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        val text = input.text.toString().trim()
        val number = num.text.toString().trim()
        // With a score of 2 or less, text that is blank after trimming shows a toast and stops the
        // submit.
        if (number.toInt() <= 2) {
            if (text.isEmpty()) {
                ToastUtils.showResToast(R.string.请输入您的评价)
                return
            }
        }
        // The buffer is reset so the label never holds text from a previous click.
        stringBuffer.setLength(0)
        if (labelCheck.isChecked) stringBuffer.append(" " + labelCheck.text)
        val json = JSONObject().apply {
            put("comment", input.text.toString().trim())
            put("subjectScore", num.text)
            put("label", stringBuffer.toString())
            if (noName.isChecked) put("anonymous", "1") else put("anonymous", "0")
        }
        listener.onResult(json.toString())
    }

}
