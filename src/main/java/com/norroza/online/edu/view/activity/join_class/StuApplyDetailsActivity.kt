/*
 * Displays the student application details layout and does nothing else. It reads no intent data.
 */
package com.norroza.online.edu.view.activity.join_class

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norroza.online.edu.R

/**
 * 学生申请详情
 */
class StuApplyDetailsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stu_apply_details)
    }
}
