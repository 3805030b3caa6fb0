/*
 * Shows a back-enabled title bar and puts a NoticeExamineFragment into the frgExamineRecord
 * container, giving it 2 under the "type" argument.
 */
package com.norroza.online.edu.view.activity.examine

import android.os.Bundle

import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.examine.NoticeExamineFragment
import com.norroza.online.edu.widget.CustomTitleBar

class ExamineRecordActivity : UIActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_examine_record)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.examineRecord), this)
        initFrg()
    }

    private fun initFrg() {
        supportFragmentManager.beginTransaction().apply {
            // replace removes any fragment already in the container, and commit schedules the
            // transaction instead of running it at once.
            replace(R.id.frgExamineRecord, NoticeExamineFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", 2)
                }
            })
            commit()
        }
    }
}
