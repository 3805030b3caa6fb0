/*
 * Shows two fragment pages in a view pager that a radio group switches between. Both pages are
 * built only when the launching intent carries extras, and each gets that same extras bundle as
 * its arguments; without extras the pager is given an empty list.
 */
package com.norroza.online.edu.view.activity.check_behavior

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.check_behavior.CheckBehaviorRecordFragment
import com.norroza.online.edu.view.fragment.check_behavior.ClockInDetailsFragment

import kotlinx.android.synthetic.main.activity_check_and_sign.*

/**
 * 考勤签到 界面
 */
class CheckAndSignActivity : UIActivity() {
    /**高校id*/
    private var universityId = -1
    /**fragment数据源*/
    private val fragments: ArrayList<Fragment> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_and_sign)
        init()
    }

    /**初始化*/
    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.seeDetail), this)
        val bundle = intent?.extras
        if (bundle != null) {
            // Falls back to 0 when the key is missing.
            universityId = bundle.getInt("universityId")
            createFragment()
        }

        rgTag.setOnCheckedChangeListener { radioGroup, i ->
            vpPager.currentItem = if (i == rd1.id) 0 else 1
        }
        vpPager.adapter=FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }

    /**
     * 创建fragment
     */
    private fun createFragment() {
        val fragment1= CheckBehaviorRecordFragment()
        fragment1.arguments=intent?.extras
        val fragment = ClockInDetailsFragment()
        fragment.arguments=intent?.extras
        // The order of adding sets the page indices: the record fragment is page 0, which matches
        // rd1, and the clock-in fragment is page 1.
        fragments.add(fragment1)
        fragments.add(fragment)
    }
}
