/*
 * Inflates the activity_start_exam layout as its content on creation, and adds no listeners, data
 * or state of its own.
 */
package com.norroza.online.edu.view.activity.online_exam

import android.os.Bundle
import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity

/**
 * 实施在线考试
 */
class StartExamActivity : UIActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_exam)
    }
}
