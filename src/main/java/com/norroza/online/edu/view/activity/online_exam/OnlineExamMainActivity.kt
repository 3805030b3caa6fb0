/*
 * Builds a two-page screen whose pages are switched only through a TabLayout. init fills two lists
 * in step, fragments and tabs, so index i of each describes the same page. The ViewPager2 adapter
 * serves pages from fragments by position, and the tab listener maps a selected tab back to a
 * position by matching its text against tabs. Swiping is turned off, so tab selection is the only
 * thing that changes the page.
 */
package com.norroza.online.edu.view.activity.online_exam

import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.join_class.StuApplyRecordFragment

class OnlineExamMainActivity : UIActivity() {

    /**
     * Pages in display order; they must stay in the same order and count as tabs.
     */
    private val fragments = ArrayList<Fragment>()

    private val tabs = ArrayList<Pair<String, Int>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_exam_main)
        init(savedInstanceState)
    }


    private fun init(savedInstanceState: Bundle?) {
        // Opened on a first creation only, not again when the screen is recreated (e.g. after a rotation).
        if (savedInstanceState == null) startActivitys(PublishOnlineExamActivity::class.java)
        this.findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        this.fragments.add(StuApplyRecordFragment())
        tabs.add(getString(R.string.审核中) to R.drawable.ic_launcher_background)
        this.fragments.add(StuApplyRecordFragment())
        tabs.add(getString(R.string.attendance_yes) to R.drawable.ic_launcher_background)
        // Hands out the stored instances, and its count follows fragments.size.
        findViewById<ViewPager2>(R.id.vpPager).adapter = object : FragmentStateAdapter(this@OnlineExamMainActivity) {
            override fun getItemCount(): Int {
                return fragments.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }
        }
        findViewById<ViewPager2>(R.id.vpPager).isUserInputEnabled = false
        // This listener is registered before any tab exists, so it also receives the automatic
        // selection of the first tab added and points the pager at page 0.
        findViewById<TabLayout>(R.id.tbTab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // With two tabs, selecting the one labelled getString(R.string.attendance_yes)
                // finds index 1 and shows the second fragment; if two labels were equal, the first
                // match would win.
                findViewById<ViewPager2>(R.id.vpPager).currentItem = tabs.indexOfFirst { it.first == tab.text }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
        // Tabs are created from the tabs list, so every tab's text has a matching entry for the
        // lookup in onTabSelected.
        tabs.forEach { tab ->
            findViewById<TabLayout>(R.id.tbTab).newTab().let {
                it.text = tab.first
                findViewById<TabLayout>(R.id.tbTab).addTab(it)
            }
        }
    }
}
