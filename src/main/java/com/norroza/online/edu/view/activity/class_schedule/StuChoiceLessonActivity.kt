/*
 * Hosts two pages of StuChoiceLessonListFragment in a ViewPager and switches between them from a
 * two-button radio group. The title bar also shows a text label on its right side, and the notice
 * area is made visible.
 */
package com.norroza.online.edu.view.activity.class_schedule

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.class_schedule.StuChoiceLessonListFragment

import kotlinx.android.synthetic.main.activity_stu_choice_lesson.*

import java.util.ArrayList

/**
 * 选课界面
 */
class StuChoiceLessonActivity : UIActivity() {

    private val tag = javaClass.name

    private val fragments = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stu_choice_lesson)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.stu_choice_lesson), this)
        cvTitle.rightTxtView.text = resources.getString(R.string.choice_lesson_record)
        llNotice.visibility = View.VISIBLE
        // Checking rd1 shows page 0, and any other checked id shows page 1.
        rgTab.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd1)
                vpPager.currentItem = 0
            else
                vpPager.currentItem = 1
        }
        // The list must be filled before the adapter is built, because the adapter receives this
        // list.
        initFragment()
        vpPager.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }

    private fun initFragment() {
        // Both pages are the same fragment type, created with no arguments.
        fragments.add(StuChoiceLessonListFragment())
        fragments.add(StuChoiceLessonListFragment())
    }
}
