/*
 * Forwards a clicked label item and its position to the label select listener, then dismisses the
 * popup.
 */
package com.norroza.online.edu.utils

import android.widget.PopupWindow

import com.norroza.online.edu.api.bean.response.Labels
import com.norroza.online.edu.common.adapter.TypeItemAdapter

class LabelItemClickListener(private val listener: PopWindowUtil.LabelSelectListener, private val pop: PopupWindow) :
    TypeItemAdapter.OnItemClickListener {

    override fun onItemClicked(pos: Int, data: Labels) {
        listener.onResult(pos, data)
        pop.dismiss()
    }

}
