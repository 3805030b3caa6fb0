/*
 * Hosts two teacher authentication pages, a submission form and a record list, in a non-swiping
 * pager driven by a radio group. init sets the title and the tab listener, then initFragment
 * creates both fragments once and keeps references to them. onActivityResult forwards each result
 * to the fragment whose tab is checked, and switching tabs also swaps the title.
 */
package com.norroza.online.edu.view.activity.authentication_teacher

import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.authentication_teacher.AuthenticationRecordFragment
import com.norroza.online.edu.view.fragment.authentication_teacher.CommitAuthenticationFragment
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.NoScrollViewPager

import android.os.Bundle
import android.content.Intent

class AuthenticationMainActivity : UIActivity() {

    private var commitFragment: CommitAuthenticationFragment? = null
    private var recordFragment: AuthenticationRecordFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication_main)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.教师认证), this)
        findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rbCommit) {
                findViewById<NoScrollViewPager>(R.id.vpPager).setCurrentItem(0)
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.教师认证), this)
            } else {
                findViewById<NoScrollViewPager>(R.id.vpPager).setCurrentItem(1)
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.认证记录), this)
            }
        }
        // The listener reacts only to changes, so the pager starts on whatever page the adapter
        // shows first.
        initFragment()
    }

    private fun initFragment() {
        commitFragment = CommitAuthenticationFragment()
        recordFragment = AuthenticationRecordFragment()
        // List order fixes the page indices 0 and 1 that the tab listener selects.
        val fragments = arrayListOf<Fragment>(commitFragment!!, recordFragment!!)
        findViewById<NoScrollViewPager>(R.id.vpPager).apply {
            adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The target is chosen by the checked tab, not by requestCode, so a result arriving while
        // the other tab is selected goes to that tab's fragment.
        if (findViewById<RadioGroup>(R.id.rgTab).checkedRadioButtonId == R.id.rbCommit) {
            commitFragment?.onActivityResult(requestCode, resultCode, data)
        } else {
            recordFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }


}
