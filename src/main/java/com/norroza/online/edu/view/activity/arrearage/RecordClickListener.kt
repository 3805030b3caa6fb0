/*
 * Supplies the item-click handler that ArrearageListActivity attaches to its record adapter;
 * clicks on a record are ignored.
 */
package com.norroza.online.edu.view.activity.arrearage

import com.norroza.online.edu.api.bean.response.OweRecord
import com.norroza.online.edu.common.OweRecordAdapter

class RecordClickListener : OweRecordAdapter.OweRecordItemClickListener {
    override fun onItemClicked(position: Int, data: OweRecord) {
        // Clicking a record does nothing.
    }
}
