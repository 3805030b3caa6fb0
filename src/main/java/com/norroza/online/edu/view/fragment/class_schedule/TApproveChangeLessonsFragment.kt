/*
 * Hosts three approval lists, for statuses 1, 2 and 3, in a pager that a radio group switches.
 * `init` labels the tabs, connects the radio group to the pager and hides the title bar. It then
 * fills `fragments` and only afterwards builds the pager adapter. Each list gets its status
 * through `setTime` before it has a view. A fresh list is not yet visible, so it only sets
 * `needRefresh` and loads once `setUserVisibleHint(true)` reaches it.
 */
package com.norroza.online.edu.view.fragment.class_schedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.NoScrollViewPager

class TApproveChangeLessonsFragment : UIFragment() {
    private val TAG = TApproveChangeLessonsFragment::class.java.name
    private var mainView: View? = null
    private var param1: String? = null
    private var param2: String? = null
    private var pageNum = 1
    private val fragments = ArrayList<Fragment>()
    /**
     * These three instances are created with the host and reused by every `initFragment` call.
     */
    private val waitingList = TApproveChangeLessonListFragment()
    private val agreedList = TApproveChangeLessonListFragment()
    private val disagreedList = TApproveChangeLessonListFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_change_lesson_record_t, container, false)
        init()
        return mainView
    }

    private fun init() {
        mainView!!.findViewById<RadioButton>(R.id.rd1).text = resources.getText(R.string.waitCallBack)
        mainView!!.findViewById<RadioButton>(R.id.rd2).text = resources.getText(R.string.agree)
        mainView!!.findViewById<RadioButton>(R.id.rd3).text = resources.getText(R.string.disagree)
        // rd1 and rd2 map to pager positions 0 and 1; any other checked id selects position 2.
        mainView!!.findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { group, i ->
            when (i) {
                R.id.rd1 -> mainView!!.findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 0
                R.id.rd2 -> mainView!!.findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 1
                else -> mainView!!.findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 2
            }
        }
        val titleBar = mainView!!.findViewById<CustomTitleBar>(R.id.cvTitle)
        titleBar.visibility = View.GONE
        // The list must be filled before the adapter below is built over it.
        initFragment()
        mainView!!.findViewById<NoScrollViewPager>(R.id.vpPager).adapter = FragmentViewPagerAdapter(childFragmentManager, fragments)
    }

    private fun initFragment() {
        // Clearing keeps a repeated `onCreateView` from adding the same three instances twice.
        fragments.clear()
        // The status order 1, 2, 3 follows the tab order, so rd1 shows pending requests at
        // position 0.
        waitingList.setTime("", "", "1")
        fragments.add(waitingList)
        agreedList.setTime("", "", "2")
        fragments.add(agreedList)
        disagreedList.setTime("", "", "3")
        fragments.add(disagreedList)
    }
}
