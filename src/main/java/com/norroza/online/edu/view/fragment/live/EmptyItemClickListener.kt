/*
 * Does nothing when a sign-list row is clicked; it can be passed wherever TReSignListAdapter needs
 * a click listener.
 */
package com.norroza.online.edu.view.fragment.live

import com.norroza.online.edu.api.bean.response.sign.ResTReSignList
import com.norroza.online.edu.common.adapter.sign.TReSignListAdapter

class EmptyItemClickListener : TReSignListAdapter.OnItemClickListener {
    override fun onItemClicked(pos: Int, data: ResTReSignList.ListBean) {

    }
}
