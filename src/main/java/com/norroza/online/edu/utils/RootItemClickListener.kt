/*
 * Handles a click on a root category in a two-level label popup. A category with no children ends
 * the choice, and its id, not the clicked position, is reported. Otherwise its children go to
 * PopWindowUtil.setItem for the child list, and the popup stays open.
 */
package com.norroza.online.edu.utils

import android.content.Context
import android.widget.PopupWindow

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.api.bean.response.Labels
import com.norroza.online.edu.common.Type2RootAdapter

class RootItemClickListener(private val pop:PopupWindow,
                            private val listener:PopWindowUtil.LabelSelectListener,
                            private val child: RecyclerView,
                            private val con: Context
)
    : Type2RootAdapter.Type2ItemClickListener {
    override fun onItemClicked(pos: Int, data: Labels) {
        data.childCategoryList.let {
            if (it.isNullOrEmpty()){
                pop.dismiss()
                listener.onResult(data.id,data)
            }else{
             PopWindowUtil.setItem(pos, data,child,con,listener,pop)
            }
        }
    }


}
