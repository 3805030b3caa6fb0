/*
 * Implements the adapter's item click callback with an empty body, so clicking a deduction row in
 * the grading list does nothing.
 */
package com.norroza.online.edu.view.activity.morality_evaluate

import com.norroza.online.edu.api.bean.response.morality.ResMoralityItem
import com.norroza.online.edu.common.adapter.morality_evaluate.MoralityItemAdapter

class DownItemClickListener : MoralityItemAdapter.MoralityItemClickListener {
    override fun onItemClicked(pos: Int, data: ResMoralityItem.ListBean) {
        // item clicks are ignored
    }
}
