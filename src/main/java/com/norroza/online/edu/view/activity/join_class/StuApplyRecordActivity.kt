/*
 * Shows a student's join-class applications as three StuApplyRecordFragment pages in a ViewPager2,
 * with a tab row built from matching title and icon pairs. fragments and tabs are filled in the
 * same order, so index i of each describes the same page. Swiping is disabled, and the attached
 * tab listener's callbacks have empty bodies.
 */
package com.norroza.online.edu.view.activity.join_class

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.join_class.StuApplyRecordFragment
import kotlinx.android.synthetic.main.activity_stu_apply_record.*

/**
 * 申请入班记录(学生)
 */
class StuApplyRecordActivity : UIActivity() {

    private val fragments = ArrayList<Fragment>()
    private val tabs = ArrayList<Pair<String, Int>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stu_apply_record)

        // Each fragment is added next to its tab entry to keep the two lists aligned by index.
        fragments.add(StuApplyRecordFragment())
        tabs.add(getString(R.string.审核中) to R.drawable.ic_launcher_background)

        fragments.add(StuApplyRecordFragment())
        tabs.add(getString(R.string.attendance_yes) to R.drawable.ic_launcher_background)

        fragments.add(StuApplyRecordFragment())
        tabs.add(getString(R.string.attendance_no) to R.drawable.ic_launcher_background)
        // createFragment hands back the instances built above, so the page count is
        // fragments.size, which is three.
        vpPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return fragments.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }
        }
        // With user input off, the pager moves only when its current item is set in code.
        vpPager.isUserInputEnabled = false

        tbTab.addOnTabSelectedListener(TabSelectListener())
        // Each pair supplies the tab's title text and icon.
        tabs.forEach {
            val tab = tbTab.newTab()
            tab.text = it.first
            tab.setIcon(it.second)
            tbTab.addTab(tab)
        }


    }

    class TabSelectListener internal constructor() : TabLayout.OnTabSelectedListener {

        override fun onTabUnselected(tab: TabLayout.Tab) {
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }
    }
}
