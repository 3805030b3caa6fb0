/*
 * Offers eight care-type choices and forwards the caller's extras, tagged with a numeric "type",
 * to the next screen. onCreate reads taskType from the extras (1 when absent) and hands it to
 * init, which attaches one click listener per item. With taskType 1 the choice decides the
 * destination: types 6 and 7 open CareSimpleRecordActivity, types 4 and 5 open
 * CareFlowRecordActivity, and types 0, 3, 1 and 2 open TChoiceModeActivity. Any other taskType
 * sends every choice to TCareStudentsActivity.
 */
package com.norroza.online.edu.view.activity.student_care

import android.os.Bundle
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar

/**
 * 选择关爱方式
 */

class CareTypeActivity : UIActivity() {

    private val mTAG = this::class.java.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_care_type)
        // When the intent carries no extras, init is not called, so the title and the item
        // listeners stay unset.
        val extras = intent.extras
        extras?.let {
            val schoolId = it.getInt("schoolId")
            // A missing taskType counts as 1, the per-item branch. For example, extras holding
            // only schoolId make item3 open CareFlowRecordActivity.
            val taskType = it.getInt("taskType", 1)
            init(taskType, schoolId)
        }
    }


    private fun init(taskType: Int, universityId: Int) {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.选择关爱方式), this)
        findViewById<TextView>(R.id.item1).setOnClickListener {
            // Extras are read again at click time rather than captured once. If they are null,
            // null is passed on and no type is added.
            val extras = intent.extras

            extras?.run {
                // The type codes match the dataId values of the tabs in
                // CommunicationRecordActivity, where 6 is the first tab.
                putInt("type", 6)
            }
            // Only taskType 1 branches per item. Every other value, including 0 or 2, goes to
            // TCareStudentsActivity with the same bundle.
            if (taskType == 1)
                startActivity(CareSimpleRecordActivity::class.java, extras)
            else
                startActivity(TCareStudentsActivity::class.java, extras)
        }
        findViewById<TextView>(R.id.item2).setOnClickListener {
            val extras = intent.extras

            extras?.run {
                putInt("type", 7)
            }
            if (taskType == 1)
                startActivity(CareSimpleRecordActivity::class.java, extras)
            else
                startActivity(TCareStudentsActivity::class.java, extras)
        }
        findViewById<TextView>(R.id.item3).setOnClickListener {
            val extras = intent.extras

            extras?.run {
                putInt("type", 4)
            }
            if (taskType == 1)
                startActivity(CareFlowRecordActivity::class.java, extras)
            else
                startActivity(TCareStudentsActivity::class.java, extras)
        }
        findViewById<TextView>(R.id.item4).setOnClickListener {
            val extras = intent.extras

            extras?.run {
                putInt("type", 5)
            }
            if (taskType == 1)
                startActivity(CareFlowRecordActivity::class.java, extras)
            else
                startActivity(TCareStudentsActivity::class.java, extras)
        }
        findViewById<TextView>(R.id.item5).setOnClickListener {
            val extras = intent.extras

            extras?.run {
                putInt("type", 0)
            }
            if (taskType == 1)
                // Types 0 to 3 all lead to TChoiceModeActivity, the same screen
                // CarefulManageActivity opens for these codes.
                startActivity(TChoiceModeActivity::class.java, extras)
            else
                startActivity(TCareStudentsActivity::class.java, extras)

        }
        findViewById<TextView>(R.id.item6).setOnClickListener {
            val extras = intent.extras
            extras?.run {
                putInt("type", 3)
            }
            if (taskType == 1)
                startActivity(TChoiceModeActivity::class.java, extras)
            else
                startActivity(TCareStudentsActivity::class.java, extras)

        }

        findViewById<TextView>(R.id.item7).setOnClickListener {
            val extras = intent.extras
            extras?.run {
                putInt("type", 1)
            }
            if (taskType == 1)
                startActivity(TChoiceModeActivity::class.java, extras)
            else
                startActivity(TCareStudentsActivity::class.java, extras)

        }

        findViewById<TextView>(R.id.item8).setOnClickListener {
            val extras = intent.extras

            extras?.run {
                putInt("type", 2)
            }
            if (taskType == 1)
                startActivity(TChoiceModeActivity::class.java, extras)
            else
                startActivity(TCareStudentsActivity::class.java, extras)
        }

    }

    private fun createAdapter() {

    }

}
