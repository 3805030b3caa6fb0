/*
 * Implements TReSignListAdapter.OnItemClickListener with an empty onItemClicked, so clicks on
 * those items have no effect.
 */
package com.norroza.online.edu.view.fragment

import com.norroza.online.edu.api.bean.response.sign.ResTReSignList
import com.norroza.online.edu.common.adapter.sign.TReSignListAdapter

class RecordItemClickListener internal constructor() : TReSignListAdapter.OnItemClickListener{
    override fun onItemClicked(pos: Int, data: ResTReSignList.ListBean) {

    }

}
