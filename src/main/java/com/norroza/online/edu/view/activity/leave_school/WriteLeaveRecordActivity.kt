/*
 * Shows two LeaveSchoolListFragment pages, one of type 1 and one of type 2, in a ViewPager
 * switched by a two-button radio group. The tabs and pages stay in step both ways. An intent
 * "type" other than 1 opens the second page, and a matching OK result sets both fragments' types
 * again.
 */
package com.norroza.online.edu.view.activity.leave_school

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.leave_school.LeaveSchoolListFragment

import kotlinx.android.synthetic.main.activity_sign_record_t.*

import unnamed.txtRes

/**
 * 老师-离校-填写离校记录
 */
class WriteLeaveRecordActivity : UIActivity() {
    private val tag = javaClass.name
    /**
     * The request code that onActivityResult compares against.
     */
    private var REQ_CODE = 0x112

    private val fragments = arrayListOf<Fragment>()
    private val leaveListFragment = LeaveSchoolListFragment()
    private val stayListFragment = LeaveSchoolListFragment()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_record_t)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.writeLeaveRecord), this)
        rd1.txtRes(R.string.离校)
        rd2.txtRes(R.string.留校)
        // Any checked id other than rd1 selects page 1.
        rgTab.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rd1) {
                vpPager.currentItem = 0
            } else {
                vpPager.currentItem = 1
            }
        }
        vpPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Keeps the radio buttons in step when the user swipes between pages.
            override fun onPageSelected(position: Int) {
                if (position == 0) rgTab.check(R.id.rd1) else rgTab.check(R.id.rd2)
            }

        })
        // The list must be filled before the adapter is built, because the adapter gets this list.
        initFragment()
        vpPager.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
        intent?.run {
            extras?.let {
                // The default is 1 when the key is absent. Checking rd2 fires the tab listener,
                // which moves the pager to page 1 now that the adapter is set.
                if (it.getInt("type", 1) != 1) rgTab.check(R.id.rd2)
            }
        }

    }

    private fun initFragment() {
        leaveListFragment.setType(1)
        fragments.add(leaveListFragment)
        stayListFragment.setType(2)
        fragments.add(stayListFragment)
    }

    /**
     * doIt runs only for RESULT_OK with REQ_CODE and non-null extras, and the extras' contents are
     * never read.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE) {
                data?.extras?.run {
                    doIt()
                }
            }
        }
    }

    /**
     * Applies the same type values that initFragment set.
     */
    private fun doIt() {
        leaveListFragment.setType(1)
        stayListFragment.setType(2)
    }
}
