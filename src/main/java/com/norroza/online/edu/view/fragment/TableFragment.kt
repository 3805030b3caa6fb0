/*
 * Shows a schedule screen where a ViewPager and a RadioGroup mirror each other. Checking a radio
 * button moves the pager, and selecting a page checks the matching button. The pages come from
 * `fragments`, which `init` fills before handing it to the pager adapter.
 */
package com.norroza.online.edu.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.norroza.online.edu.R
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.fragment.class_schedule.TClassScheduleFragment
import kotlinx.android.synthetic.main.fragment_table.view.*
import unnamed.AppConfig

class TableFragment : UIFragment() {

    private var mainView: View? = null
    /**
     * Page order sets the pager index: index 0 pairs with rdTableNet and index 1 with
     * rdTableOffline.
     */
    private var fragments: ArrayList<Fragment> = ArrayList()
    private val teachTable = TClassScheduleFragment()
    private var stuTable: TClassScheduleFragment? =null
    private val TAG = javaClass.name

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_table, container, false)
        // `init` must run after inflation, because it dereferences `mainView` with `!!`.
        init()
        return mainView
    }

    private fun init() {
        // The teaching schedule page is only added for the matching user type
        if (MyApplication.getInstance()?.userInfo?.type == AppConfig.typeOne) {
            // Both conditions must hold, so `teachTable` is added only when the user type matches
            // and `isDouble` differs from `typeTwo`; otherwise the adapter gets an empty list.
            if (MyApplication.getInstance()?.userInfo?.isDouble != AppConfig.typeTwo) {
                fragments.add(teachTable)
            }
        }
        // The adapter uses `childFragmentManager`, so the pages are nested under this fragment
        // rather than its activity.
        mainView!!.vpTable.adapter = FragmentViewPagerAdapter(childFragmentManager, fragments)
        mainView!!.vpTable.setOnPageChangeListener(pagerChange)
        mainView!!.rgTable.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.rdTableNet ->
                        mainView!!.vpTable.currentItem = 0
                    R.id.rdTableOffline -> mainView!!.vpTable.currentItem = 1
                }

            }
        })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * This property initializer runs at construction, before `onCreateView`, so the listener
     * already exists when `init` registers it. Only `onPageSelected` acts: position 0 checks
     * rdTableNet, and any other position checks rdTableOffline.
     */
    private val pagerChange = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            if (position == 0) {
                mainView!!.rgTable.check(R.id.rdTableNet)
            } else {
                mainView!!.rgTable.check(R.id.rdTableOffline)
            }
        }


    }
}
