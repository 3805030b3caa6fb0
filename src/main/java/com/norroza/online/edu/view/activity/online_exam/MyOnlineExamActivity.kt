/*
 * Shows four tabs over a ViewPager2 whose pages are StuApplyRecordFragment instances, under an
 * empty back-title bar. Unlike CorrectListActivity, it extends AppCompatActivity directly.
 * fragments and tabs are kept at the same index for each page, and the tab listener is the only
 * way to switch pages.
 */
package com.norroza.online.edu.view.activity.online_exam

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.google.android.material.tabs.TabLayout
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.join_class.StuApplyRecordFragment

import kotlinx.android.synthetic.main.activity_my_online_exam.*

/**
 * 我的在线考试
 */
class MyOnlineExamActivity : AppCompatActivity() {
    // Page order matches the tabs list; adding a tab means adding to both lists at the same
    // position.
    private val fragments = arrayListOf<Fragment>()
    // Pairs a tab label with an icon id; only the label is read.
    private val tabs = arrayListOf<Pair<String, Int>>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_online_exam)
        init()
    }

    private fun init() {

        cvTitle.setTitleWithBack("", this)

        fragments.add(StuApplyRecordFragment())
        tabs.add(getString(R.string.notCommit) to R.drawable.ic_launcher_background)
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
        // With swiping off, the pager cannot drift away from the selected tab.
        vpPager.isUserInputEnabled = false
        tbTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Finds the tab entry by its text and uses that entry's index as the page. For
                // example, the third label gives index 2.
                vpPager.currentItem = tabs.indexOf(tabs.firstOrNull { it.first == tab.text })
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        // Registering the listener before adding tabs lets the automatic selection of the first
        // tab go through onTabSelected.
        tabs.forEach {
            val tab = tbTab.newTab()
            tab.text = it.first
            tbTab.addTab(tab)
        }


    }


}
