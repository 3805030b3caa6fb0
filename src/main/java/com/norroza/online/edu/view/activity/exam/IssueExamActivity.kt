/*
 * Shows the not issued and issued paper lists as two IssueExamFragment pages, using the views of
 * the sign-in record layout. The radio group sets the pager page and the page listener checks the
 * matching button, so each control keeps the other in step. When the activity restarts, only the
 * first list is refreshed.
 */
package com.norroza.online.edu.view.activity.exam

import android.os.Bundle
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.exam.IssueExamFragment

import kotlinx.android.synthetic.main.activity_sign_in_record.*

import unnamed.txtRes

/**
 * 试卷列表
 */
class IssueExamActivity : UIActivity() {
    private val fragments = ArrayList<Fragment>()
    /**
     * Page 0; release becomes page 1, as the add order in initFragment sets.
     */
    private val not = IssueExamFragment()
    private val release = IssueExamFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in_record)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.paper_list),this)
        rd1.txtRes(R.string.未发布)
        rd2.txtRes(R.string.已发布)
        // The adapter is in place before the listeners are attached, so the pager already has its
        // pages when the first check or swipe arrives.
        initFragment()
        rgRecord.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                when (checkedId) {
                    R.id.rd1 -> {
                        vpRecord.currentItem = 0
                    }
                    R.id.rd2 -> {
                        vpRecord.currentItem = 1
                    }
                    else -> {
                    }
                }
            }
        })

        vpRecord.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Any position other than 0 checks rd2; with two pages that is only page 1.
                if (position == 0) {
                    rgRecord.check(R.id.rd1)
                } else {
                    rgRecord.check(R.id.rd2)
                }
            }


        })
    }

    private fun initFragment() {
        not.doGet(Api().GET_NOT_ISSUE_EXAM_LIST)
        release.doGet(Api().GET_ISSUE_EXAM_LIST)
        fragments.add(not)
        fragments.add(release)
        vpRecord.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }

    /**
     * onRestart is not called on first creation, only on return from the stopped state, and it
     * refreshes just the not issued list through the argument-less notifyData.
     */
    override fun onRestart() {
        super.onRestart()
        not.notifyData()
    }
}
