/*
 * Passes the question's sanswer, 0 and the popup to InputResultListener; the typed-input listeners
 * pass -1 instead. This listener never dismisses the popup itself.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

import com.norroza.online.edu.api.bean.response.SingleQues

class QuesAnswerClickListener(private val listener: PopWindowUtil.InputResultListener,
                              private val question: SingleQues,
                              private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener.onResult(0, question.sanswer, pop)
    }

}
