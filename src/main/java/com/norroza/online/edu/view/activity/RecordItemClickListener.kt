/*
 * Implements the sign-list adapter's item click callback, and onItemClicked ignores both the
 * tapped position and the row data.
 */
package com.norroza.online.edu.view.activity

import com.norroza.online.edu.api.bean.response.sign.ResTReSignList
import com.norroza.online.edu.common.adapter.sign.TReSignListAdapter

class RecordItemClickListener : TReSignListAdapter.OnItemClickListener{
    override fun onItemClicked(pos: Int, data: ResTReSignList.ListBean) {

    }
}
