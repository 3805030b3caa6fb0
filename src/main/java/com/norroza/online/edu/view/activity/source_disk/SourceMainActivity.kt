/*
 * Shows the teaching resource library as a three-page pager with three radio tabs that select a
 * page. Page 0 is a SourceMainFragment. Pages 1 and 2 are both CourseCaseFragment, told apart by a
 * "type" argument.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.source_disk.CourseCaseFragment
import com.norroza.online.edu.view.fragment.source_disk.SourceMainFragment

import kotlinx.android.synthetic.main.activity_source_main.*

//教学资源库主窗口
class SourceMainActivity : UIActivity() {

    private val fragments = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_source_main)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.教学资源库), this)
        rd1.text = getString(R.string.教材资源)
        rd2.text = getString(R.string.课程案例)
        rd3.text = getString(R.string.岗位案例)
        // rd1 selects page 0 and rd2 selects page 1. Any other checked id, including rd3, selects
        // page 2.
        rgTab.setOnCheckedChangeListener { group, checkId ->
            when (checkId) {
                R.id.rd1 -> {
                    vpPager.currentItem = 0
                }
                R.id.rd2 -> {
                    vpPager.currentItem = 1
                }
                else -> {
                    vpPager.currentItem = 2
                }
            }
        }
        initFragment()
    }

    private fun initFragment() {
        val frag1 = SourceMainFragment()
        val frag2 = CourseCaseFragment()
        val frag3 = CourseCaseFragment()
        // Page 0 gets no arguments, while the two CourseCaseFragment pages get type 2 and type 3.
        frag2.arguments = Bundle().apply { putInt("type", 2) }
        frag3.arguments = Bundle().apply { putInt("type", 3) }
        fragments.add(frag1)
        fragments.add(frag2)
        fragments.add(frag3)
        val vp = vpPager
        // The order of the fragments list sets the page indexes that the tab listener uses.
        vp.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }
}
