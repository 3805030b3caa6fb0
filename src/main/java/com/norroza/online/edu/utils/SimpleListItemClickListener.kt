/*
 * Bridges adapter item clicks to the listener by forwarding the index, the item string and the
 * popup. It does not dismiss the popup, so closing is left to the listener.
 */
package com.norroza.online.edu.utils

import android.widget.PopupWindow
import com.norroza.online.edu.common.adapter.SimpleStringAdapter

class SimpleListItemClickListener(private val listener: PopWindowUtil.InputResultListener,
                                  private val pop: PopupWindow
) : SimpleStringAdapter.OnItemClickListener {
    override fun onItemClicked(pos: Int, data: String) {
        listener.onResult(pos, data, pop)
    }

}
