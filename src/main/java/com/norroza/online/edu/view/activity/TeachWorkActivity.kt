/*
 * Shows two work lists, lesson work and class work, as ViewPager pages with a two-button
 * RadioGroup above them, kept in sync both ways. Checking a button moves the pager, and swiping
 * the pager checks the matching button. Both fragments are created with the activity and passed to
 * FragmentViewPagerAdapter in list order, so page 0 is the lesson fragment and page 1 the class
 * fragment.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.lesson_work.LessonWorkStatusFragment
import com.norroza.online.edu.view.fragment.work.TWorkStatusFragment
import com.norroza.online.edu.widget.CustomTitleBar

class TeachWorkActivity : UIActivity() {
    private val fragments = ArrayList<Fragment>()
    private val lesson = LessonWorkStatusFragment()
    private val classWork = TWorkStatusFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses the sign-in record layout and relabels its two radio buttons for the two work
        // lists.
        setContentView(R.layout.activity_sign_in_record)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.self_work),this)
        findViewById<RadioButton>(R.id.rd1).text = getText(R.string.课程作业)
        findViewById<RadioButton>(R.id.rd2).text = getText(R.string.班级作业)
        initFragment()
        // rd1 maps to page 0 and rd2 to page 1; this mapping must match the order in initFragment.
        findViewById<RadioGroup>(R.id.rgRecord).setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                R.id.rd1 -> {
                    findViewById<ViewPager>(R.id.vpRecord).currentItem = 0
                }
                R.id.rd2 -> {
                    findViewById<ViewPager>(R.id.vpRecord).currentItem = 1
                }
            }
        }
        findViewById<ViewPager>(R.id.vpRecord).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Any position other than 0 checks rd2; with two pages, that can only be position
                // 1.
                if (position == 0) {
                    findViewById<RadioGroup>(R.id.rgRecord).check(R.id.rd1)
                } else {
                    findViewById<RadioGroup>(R.id.rgRecord).check(R.id.rd2)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    private fun initFragment() {
        // The order of these adds defines the page indices that both listeners in init rely on.
        fragments.add(lesson)
        fragments.add(classWork)
        val adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
        findViewById<ViewPager>(R.id.vpRecord).adapter = adapter
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            if (findViewById<RadioGroup>(R.id.rgRecord).checkedRadioButtonId != R.id.rd1) {
                findViewById<RadioGroup>(R.id.rgRecord).checkedRadioButtonId
            }
        }
    }
}
