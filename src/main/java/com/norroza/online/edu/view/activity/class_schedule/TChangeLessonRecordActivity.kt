/*
 * Hosts two tabs, a change-lesson record list and a change-lesson approval list, in a pager
 * switched by a radio group. Choosing rd1 or rd2 moves the pager to page 0 or 1, sets the chosen
 * tab's text to size 18 and drops the other to 16. A returned result with request code 274 carries
 * class, lesson, start and end values, which are stored in fields before doIt is called.
 */
package com.norroza.online.edu.view.activity.class_schedule

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.class_schedule.TApproveChangeLessonsFragment
import com.norroza.online.edu.view.fragment.class_schedule.TChangeLessonRecordFragment
import com.norroza.online.edu.widget.NoScrollViewPager

import java.util.ArrayList

/**
 * 调课记录与调课审批的标签页
 */
class TChangeLessonRecordActivity : UIActivity() {
    private val tag = this.javaClass.name
    /**
     * onActivityResult reads only results with this request code.
     */
    private val REQ_CODE = 274
    /**
     * The order matters: index 0 holds the record fragment and index 1 the approval fragment. This
     * matches the pager items that rd1 and rd2 select.
     */
    private val fragments = ArrayList<Fragment>()
    private val recordFragment = TChangeLessonRecordFragment()
    private val approveFragment = TApproveChangeLessonsFragment()
    private var classIds = ""
    private var start = ""
    private var end = ""
    private var offlineCourseId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_lesson_record_t)
        init()
    }

    private fun init() {
        findViewById<RadioButton>(R.id.rd1).text = resources.getText(R.string.change_lesson_record)
        findViewById<RadioButton>(R.id.rd2).text = resources.getText(R.string.change_lesson_approve)
        // These starting sizes mark rd1 as selected, in line with the pager opening on page 0.
        findViewById<RadioButton>(R.id.rd2).textSize = 16f
        findViewById<RadioButton>(R.id.rd1).textSize = 18f
        findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { _, i ->
            if (i == R.id.rd1) {
                findViewById<RadioButton>(R.id.rd2).textSize = 16f
                findViewById<RadioButton>(R.id.rd1).textSize = 18f
                findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 0
            } else {
                findViewById<RadioButton>(R.id.rd1).textSize = 16f
                findViewById<RadioButton>(R.id.rd2).textSize = 18f
                findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 1
            }
        }
        initFragment()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        // This runs after initFragment so that the adapter gets both fragments in their fixed
        // order.
        findViewById<NoScrollViewPager>(R.id.vpPager).adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }

    private fun initFragment() {
        fragments.add(recordFragment)
        fragments.add(approveFragment)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is ignored unless it is RESULT_OK, matches REQ_CODE and carries an Intent
        // with extras. Any missing key leaves its field as an empty string.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE && data != null) {
            data.extras?.let {
                classIds = it.getString("classId", "")
                offlineCourseId = it.getString("lessonId", "")
                end = it.getString("end", "")
                start = it.getString("start", "")
                doIt()
            }
        }
    }

    private fun doIt() {

    }
}
