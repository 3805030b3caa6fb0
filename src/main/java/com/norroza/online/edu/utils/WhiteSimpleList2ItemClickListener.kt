/*
 * Looks up the clicked position in list and reports the index, that string and the popup, then
 * closes the popup.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.AdapterView
import android.widget.PopupWindow

class WhiteSimpleList2ItemClickListener(private val listener: PopWindowUtil.InputResultListener,
                                        private val list: java.util.ArrayList<*>,
                                        private val pop: PopupWindow
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position must be a valid index into list and the element must be a String; otherwise the
        // lookup or the cast throws before the popup closes.
        listener.onResult(position, list[position] as String, pop)
        pop.dismiss()
    }

}
