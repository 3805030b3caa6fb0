/*
 * Shows three exam lists as pager pages, one ExamFragment per list, with a radio group choosing
 * the page. initFrg gives each fragment its own list endpoint through doGet and then adds them in
 * the order not committed, not checked, checked, which sets their page indices to 0, 1 and 2.
 * onStart calls notifyData on each fragment with the same endpoint, so the lists refresh whenever
 * the screen becomes visible.
 */
package com.norroza.online.edu.view.activity.exam

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.exam.ExamFragment
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.NoScrollViewPager

class ExamListActivity : UIActivity() {
    private val TAG = ExamListActivity::class.java.name
    /**
     * Backs the pager adapter; a fragment's index in this list is the page index the radio handler
     * selects.
     */
    private val fragments = ArrayList<Fragment>()
    private val notCommit = ExamFragment()
    private val notCheck = ExamFragment()
    private val isChecked = ExamFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_home_work)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTextForView("", "我的试卷", "")
        findViewById<CustomTitleBar>(R.id.cvTitle).setOnClick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only the left title icon reacts, acting as back; every other id falls through
                // with no effect.
                when (v!!.id) {
                    R.id.titlebar_img_left -> onBackPressed()
                    else -> {
                    }
                }
            }
        })
        // rdWork1 gets the committed label and rdWork2 the not committed one; the handler below
        // sends them to pages 1 and 0.
        val rdWork1 = findViewById<RadioButton>(R.id.rdWork1)
        rdWork1.text = getString(R.string.isCommit)
        val rdWork2 = findViewById<RadioButton>(R.id.rdWork2)
        rdWork2.text = getString(R.string.notCommit)
        val rgWork = findViewById<RadioGroup>(R.id.rgWork)
        rgWork.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Mapping: rdWork2 to 0 (notCommit), rdWork1 to 1 (notCheck), rbCheck to 2
                // (isChecked). No page listener is set, so the radio group drives the pager but
                // never follows it.
                when (checkedId) {
                    R.id.rdWork1 -> {
                        findViewById<NoScrollViewPager>(R.id.vpWork).currentItem = 1
                    }
                    R.id.rdWork2 -> {
                        findViewById<NoScrollViewPager>(R.id.vpWork).currentItem = 0
                    }
                    R.id.rbCheck -> {
                        findViewById<NoScrollViewPager>(R.id.vpWork).currentItem = 2
                    }
                }
            }
        })
        initFrg()
    }

    private fun initFrg() {

        notCommit.doGet(Api().GET_NOT_COMMIT_EXAM_LIST)
        notCheck.doGet(Api().GET_NO_CHECKED_EXAM_LIST)
        isChecked.doGet(Api().GET_CHECKED_EXAM_LIST)
        fragments.add(notCommit)
        fragments.add(notCheck)
        fragments.add(isChecked)
        val viewPager = findViewById<NoScrollViewPager>(R.id.vpWork)
        viewPager.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }

    override fun onStart() {
        super.onStart()
        // onStart also runs right after onCreate, so on first display notifyData comes after the
        // doGet calls in initFrg.
        notCommit.notifyData(Api().GET_NOT_COMMIT_EXAM_LIST)

        notCheck.notifyData(Api().GET_NO_CHECKED_EXAM_LIST)

        isChecked.notifyData(Api().GET_CHECKED_EXAM_LIST)
    }
}
