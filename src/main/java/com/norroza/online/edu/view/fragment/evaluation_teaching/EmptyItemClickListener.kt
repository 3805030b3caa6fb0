/*
 * Implements the record adapter's item-click callback with an empty body, so tapping a student
 * record does nothing.
 */
package com.norroza.online.edu.view.fragment.evaluation_teaching

import com.norroza.online.edu.api.bean.response.evaluation_teach.Stu
import com.norroza.online.edu.common.adapter.evaluation_teaching.EvaluationTeachRecordAdapter

class EmptyItemClickListener : EvaluationTeachRecordAdapter.EvaluationTeachRecordItemClickListener {
    override fun onItemClicked(position: Int, data: Stu) {
    }
}
