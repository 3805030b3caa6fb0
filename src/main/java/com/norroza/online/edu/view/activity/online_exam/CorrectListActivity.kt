/*
 * Sets an empty back-title bar and three tabs, each shown by its own StuApplyRecordFragment page
 * in a ViewPager2. Swiping is disabled, so the page changes only when a tab is selected. fragments
 * and tabs are parallel lists: an entry's index is its page position.
 */
package com.norroza.online.edu.view.activity.online_exam

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.google.android.material.tabs.TabLayout
import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.join_class.StuApplyRecordFragment

import kotlinx.android.synthetic.main.activity_correct_list.*

class CorrectListActivity: UIActivity() {
    // Pages in tab order; the adapter hands out these prebuilt instances.
    private val fragments = arrayListOf<Fragment>()
    // Each tab's label and icon id; only the label is used, both to build tabs and to find a tab's
    // page.
    private val tabs = arrayListOf<Pair<String, Int>>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_correct_list)
        init()
    }


    private fun init() {
        cvTitle.setTitleWithBack("", this)

        fragments.add(StuApplyRecordFragment())
        tabs.add(getString(R.string.waitCorrect) to R.drawable.ic_launcher_background)

        fragments.add(StuApplyRecordFragment())
        tabs.add(getString(R.string.isCorrect) to R.drawable.ic_launcher_background)
        fragments.add(StuApplyRecordFragment())
        tabs.add(getString(R.string.已过期) to R.drawable.ic_launcher_background)


        vpPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return fragments.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }
        }
        // Without swiping, the tab listener is the only way to change the page.
        vpPager.isUserInputEnabled = false
        tbTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Finds the page by the tab's label text, so labels must be distinct for each tab
                // to reach its own page.
                vpPager.currentItem = tabs.indexOf(tabs.firstOrNull { it.first == tab.text })
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        // Tabs are added after the listener is registered, so selecting the first added tab
        // already goes through onTabSelected.
        tabs.forEach {
            val tab = tbTab.newTab()
            tab.text = it.first
            tbTab.addTab(tab)
        }

    }
}
