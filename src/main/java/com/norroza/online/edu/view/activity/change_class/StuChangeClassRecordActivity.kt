/*
 * Shows a student's change-class records, split over three tabs that each host a
 * StuChangeClassListFragment. A radio group acts as the tab bar, and checking a button moves a
 * NoScrollViewPager to the matching page. The fragments are set up and collected in initFragment,
 * which must run before the pager adapter is built from the fragments list.
 */
package com.norroza.online.edu.view.activity.change_class

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.change_class.StuChangeClassListFragment
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.NoScrollViewPager

import unnamed.txtRes

/**
 * 学生转班记录
 */
class StuChangeClassRecordActivity : UIActivity() {

    private val tag = javaClass.name

    /**
     * Three instances of the same fragment that differ only in the value passed to setTime.
     */
    private val f1 = StuChangeClassListFragment()
    private val f2 = StuChangeClassListFragment()
    private val f3 = StuChangeClassListFragment()
    private val fragments = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_class_record)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.changeClassRecord), this)
        this.findViewById<RadioButton>(R.id.rd1).txtRes(R.string.waitAudit)
        this.findViewById<RadioButton>(R.id.rd2).txtRes(R.string.attendance_yes)
        this.findViewById<RadioButton>(R.id.rd3).txtRes(R.string.attendance_no)
        // Radio ids map to pager indexes 0, 1 and 2, the same order in which initFragment adds the
        // fragments.
        this.findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                R.id.rd1 -> this.findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 0
                R.id.rd2 -> this.findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 1
                R.id.rd3 -> this.findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 2
            }
        }
        initFragment()
        this.findViewById<NoScrollViewPager>(R.id.vpPager).adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }

    private fun initFragment(){
        // In tab order, "1" goes with the waitAudit tab, "2" with attendance_yes and "3" with
        // attendance_no.
        f1.setTime("1")
        f2.setTime("2")
        f3.setTime("3")
        fragments.add(f1)
        fragments.add(f2)
        fragments.add(f3)
    }
}
