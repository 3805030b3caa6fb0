/*
 * Shows the activity_evaluation_info layout, with no data loading, listeners or title setup.
 */
package com.norroza.online.edu.view.activity.supervisor_evaluation

import android.os.Bundle

import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity

class EvaluationInfoActivity : UIActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evaluation_info)
    }
}
