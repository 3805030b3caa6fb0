/*
 * Click callback for approver choice items that receives the position and the approver and does
 * nothing with them.
 */
package com.norroza.online.edu.utils

import com.norroza.online.edu.api.bean.response.Approver
import com.norroza.online.edu.common.adapter.attendance.ChoiceApproverAdapter

class ApproverChoiceListener:ChoiceApproverAdapter.ApproverClickListener {
    override fun onApproverClicked(pos: Int, data: Approver) {

    }

}
