/*
 * Hosts two pages in a non-swipeable pager: a commit fragment and a tab fragment. A two-button
 * radio group switches between them and also retitles the bar and sets or clears the right-hand
 * filter label. Both fragments receive this activity's intent extras as arguments, and a refresh
 * from the commit fragment makes the tab fragment search again with an empty string. Activity
 * results are forwarded to whichever fragment belongs to the checked tab.
 */
package com.norroza.online.edu.view.activity.dormitory_check

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.dormitory_check.CheckDormitoryTabFragment
import com.norroza.online.edu.view.fragment.dormitory_check.CommitCheckDormitoryFragment
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.NoScrollViewPager
import unnamed.AppConfig

class CheckDormitoryMainActivity : UIActivity() {

    /**
     * Both fragment fields are assigned in initFragment and then read lazily by the listeners
     * wired there.
     */
    private var commitFragment: CommitCheckDormitoryFragment? = null
    private var tabFragment: CheckDormitoryTabFragment? = null
    private val mTAG = javaClass.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_dormitory_main)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle)
                .setTitleWithBack(getString(R.string.我要巡查), this)

        // rbLeft shows page 0 and clears the right label. Any other checked id shows page 1 and
        // turns the right label into the green filter action.
        findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener{ _, checkedId ->
            if (checkedId == R.id.rbLeft) {
                findViewById<NoScrollViewPager>(R.id.vpPager).setCurrentItem(0)
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.我要巡查), this)
                findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text = ""
            } else {
                findViewById<NoScrollViewPager>(R.id.vpPager).setCurrentItem(1)
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.patrolRecode),  this)
                findViewById<CustomTitleBar>(R.id.cvTitle)
                        .rightTxtView.setTextColor(Color.parseColor(AppConfig.colorGreen))
                findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text = getString(R.string.filter)
            }
        }
        initFragment()
    }

    private fun initFragment() {
        commitFragment = CommitCheckDormitoryFragment()
        tabFragment = CheckDormitoryTabFragment()
        // Links the two pages: after the commit page signals a refresh, the tab page searches
        // again with an empty query.
        commitFragment?.setOnRefresh(object : CommitCheckDormitoryFragment.RefreshListener {
            override fun refresh() {
                tabFragment?.search("")
            }
        })
        // On the left tab the label is only emptied, not removed, so this click checks the tab and
        // ignores taps while rbLeft is checked.
        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setOnClickListener {
            if (findViewById<RadioGroup>(R.id.rgTab).checkedRadioButtonId == R.id.rbRight) {
                tabFragment?.toFilter()
            }
        }//filter

        val mList = ArrayList<Fragment>()
        val intent = intent
        // Arguments are set before the fragments go to the adapter, because fragment arguments
        // have to be in place before the fragment is attached.
        commitFragment?.arguments = intent.extras
        tabFragment?.arguments = intent.extras
        // List order fixes the pager positions: the commit fragment is index 0 and the tab
        // fragment is index 1, matching the setCurrentItem calls above.
        mList.add(commitFragment!!)
        mList.add(tabFragment!!)
        findViewById<NoScrollViewPager>(R.id.vpPager).adapter = FragmentViewPagerAdapter(supportFragmentManager, mList)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Routing follows the tab checked now, not requestCode, so a result that arrives after the
        // tab has changed goes to the other fragment.
        if (findViewById<RadioGroup>(R.id.rgTab).checkedRadioButtonId == R.id.rbLeft) {
            commitFragment?.onActivityResult(requestCode, resultCode, data)
        } else {
            tabFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
