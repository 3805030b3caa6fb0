/*
 * Builds a two-tab patrol screen whose contents depend on the "role" and "type" extras of the
 * launching intent. init reads the extras, sets the title and tab labels, and fills frgs with two
 * record or two approve fragments, then hands frgs to the pager adapter. Each fragment reports its
 * filtered count through FilterResultListener, and the tab listener shows the current tab's stored
 * count in the title bar. A returned result can switch tabs, which runs that same listener.
 */
package com.norroza.online.edu.view.activity.patrol_manage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.images_mange.SchoolPatrolApproveFragment
import com.norroza.online.edu.view.fragment.images_mange.SchoolPatrolRecordFragment
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.NoScrollViewPager

/**
 * 校园巡查
 */
class SchoolPatrolActivity : UIActivity() {
    /**
     * Copied from the "type" extra and only picks the title: 0 and 1 pick their own titles, and
     * any other value gets the third.
     */
    private var type: Int = 0
    /**
     * Pager pages in tab order: index 0 belongs to rd1 and index 1 to rd2. The init helpers must
     * fill this before init builds the adapter.
     */
    private val frgs = ArrayList<Fragment>()
    private val refresh_req = 0x123

    /**
     * Callback through which each fragment passes its filtered total, so the activity can write it
     * into the title bar's right text.
     */
    interface FilterResultListener {
        fun filterRes(total: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_school_patrol)
        init()
    }

    /**
     * If the extras are missing or the role is neither "patrol" nor "approve", frgs stays empty
     * and the pager is given no pages.
     */
    private fun init() {
        intent.extras?.let { bundle ->
            type = bundle.getInt("type", 0)
            // Both role checks read the same extra, so at most one branch runs and frgs gets
            // exactly two fragments.
            if (bundle.getString("role", "") == "patrol") {
                findViewById<CustomTitleBar>(R.id.cvTitle)
                        .setTitleWithBack(if (type == 0) "宿舍巡查" else if (type == 1) "教室巡查" else "公区巡查", this)
                findViewById<RadioButton>(R.id.rd1).text = getString(R.string.合格)
                findViewById<RadioButton>(R.id.rd2).text = getString(R.string.不合格)
                initPatrolFragment()
            }

            if (bundle.getString("role", "") == "approve") {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(if (type == 0) "宿舍巡查审核" else if (type == 1) "教室巡查审核" else "公区巡查审核", this)
                findViewById<RadioButton>(R.id.rd1).text = getString(R.string.waitAudit)
                findViewById<RadioButton>(R.id.rd2).text = getString(R.string.已审核)
                initApproveFragment()
            }
        }

        // This must come after the role branches, since the adapter is built from whatever frgs
        // holds at this point.
        findViewById<NoScrollViewPager>(R.id.vpPager).adapter = FragmentViewPagerAdapter(supportFragmentManager, frgs)
    }

    /**
     * Approve mode: the first tab loads status 0 and the second loads status 1. This is the
     * reverse of patrol mode.
     */
    private fun initApproveFragment() {
        val frg1 = SchoolPatrolApproveFragment().apply {
            filterResult(object : FilterResultListener {
                override fun filterRes(total: Int) {
                    findViewById<CustomTitleBar>(R.id.cvTitle)?.rightTxtView?.text = if (total > 0) "共${total}条记录" else "暂无记录"
                }
            })
        }
        // The fragment receives the launching extras with "status" set, so it also sees "type" and
        // "role".
        frg1.arguments = intent.extras?.apply { putInt("status", 0) }
        val frg2 = SchoolPatrolApproveFragment().apply {
            filterResult(object : FilterResultListener {
                override fun filterRes(total: Int) {
                    findViewById<CustomTitleBar>(R.id.cvTitle)?.rightTxtView?.text = if (total > 0) "共${total}条记录" else "暂无记录"
                }
            })
        }
        frg2.arguments = intent.extras?.apply { putInt("status", 1) }

        frgs.add(frg1)
        frgs.add(frg2)

        // On a tab switch, the title is refreshed from the fragment's stored count instead of
        // waiting for a new callback, and the page follows the tab.
        findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { _, i ->
            if (i == findViewById<RadioButton>(R.id.rd1).id) {
                // A negative filterTotal blanks the title text. Zero shows the no-records text,
                // and a positive total such as 5 shows the count.
                if (frg1.filterTotal >= 0) {
                    findViewById<CustomTitleBar>(R.id.cvTitle)?.rightTxtView?.text = if (frg1.filterTotal > 0) "共${frg1.filterTotal}条记录" else "暂无记录"
                } else {
                    findViewById<CustomTitleBar>(R.id.cvTitle)?.rightTxtView?.text = ""
                }
                findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 0
            } else {
                if (frg2.filterTotal >= 0) {
                    findViewById<CustomTitleBar>(R.id.cvTitle)?.rightTxtView?.text = if (frg2.filterTotal > 0) "共${frg2.filterTotal}条记录" else "暂无记录"
                } else {
                    findViewById<CustomTitleBar>(R.id.cvTitle)?.rightTxtView?.text = ""
                }
                findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 1
            }
        }
    }

    /**
     * Patrol mode: the first tab loads status 1 and the second loads status 0.
     */
    private fun initPatrolFragment() {
        val frg1 = SchoolPatrolRecordFragment().apply {
            filterResult(object : FilterResultListener {
                override fun filterRes(total: Int) {
                    findViewById<CustomTitleBar>(R.id.cvTitle)?.rightTxtView?.text = if (total > 0) "共${total}条记录" else "暂无记录"
                }
            })
        }
        // Same extras passed along as in approve mode, but with the status values swapped between
        // the two tabs.
        frg1.arguments = intent.extras?.apply { putInt("status", 1) }
        val frg2 = SchoolPatrolRecordFragment().apply {
            filterResult(object : FilterResultListener {
                override fun filterRes(total: Int) {
                    findViewById<CustomTitleBar>(R.id.cvTitle)?.rightTxtView?.text = if (total > 0) "共${total}条记录" else "暂无记录"
                }
            })
        }
        frg2.arguments = intent.extras?.apply { putInt("status", 0) }


        frgs.add(frg1)
        frgs.add(frg2)

        // Same title and page sync as in approve mode, run against the record fragments.
        findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { _, i ->
            if (i == findViewById<RadioButton>(R.id.rd1).id) {
                if (frg1.filterTotal >= 0) {
                    findViewById<CustomTitleBar>(R.id.cvTitle)?.rightTxtView?.text = if (frg1.filterTotal > 0) "共${frg1.filterTotal}条记录" else "暂无记录"
                } else {
                    findViewById<CustomTitleBar>(R.id.cvTitle)?.rightTxtView?.text = ""
                }
                findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 0
            } else {
                if (frg2.filterTotal >= 0) {
                    findViewById<CustomTitleBar>(R.id.cvTitle)?.rightTxtView?.text = if (frg2.filterTotal > 0) "共${frg2.filterTotal}条记录" else "暂无记录"
                } else {
                    findViewById<CustomTitleBar>(R.id.cvTitle)?.rightTxtView?.text = ""
                }
                findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 1
            }
        }
    }

    /**
     * requestCode is not checked, so any OK result whose extras hold a non-negative "tab" selects
     * a tab.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            data?.extras?.let {
                // "tab" 0 checks rd1, and any other non-negative value, for example 3, checks rd2.
                // Checking the button goes through the group listener, which moves the pager and
                // updates the title.
                if (it.getInt("tab", -1) >= 0) {
                    (if (it.getInt("tab", -1) == 0) findViewById<RadioButton>(R.id.rd1) else
                        findViewById<RadioButton>(R.id.rd2)).also { rb ->
                        findViewById<RadioGroup>(R.id.rgTab).check(rb.id)
                    }
                }
            }
        }
    }
}
