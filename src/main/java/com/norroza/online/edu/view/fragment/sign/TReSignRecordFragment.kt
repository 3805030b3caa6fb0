/*
 * Hosts a three-tab teacher sign record screen built like the student one. Radio buttons rd1 to
 * rd3 carry the waitAudit, attendance_yes and attendance_no strings and switch a NoScrollViewPager
 * of TReSignedListFragment children, which are set up with type "1", "2" and "3". setTime forwards
 * a date range only to the child of the current tab, chosen by type. Each time this fragment
 * becomes visible, setUserVisibleHint replays the stored start and end through setTime, so the
 * current tab's child receives the last range again.
 */
package com.norroza.online.edu.view.fragment.sign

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
import com.norroza.online.edu.widget.NoScrollViewPager

import unnamed.txtRes

class TReSignRecordFragment : UIFragment() {
    private val TAG = javaClass.name

    private var mainView: View? = null
    private var needRefresh = false
    private var start = ""
    private var end = ""
    private var type = 1//1，2，3分别对应rd1、rd2、rd3
    /**
     * Pages are kept in tab order, and page index i belongs to type i + 1.
     */
    private val fragments = ArrayList<Fragment>()
    private val f1 = TReSignedListFragment()
    private val f2 = TReSignedListFragment()
    private val f3 = TReSignedListFragment()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        mainView = inflater.inflate(R.layout.fragment_attendance_record, container, false)
        init()
        return mainView
    }

    private fun init() {
        mainView!!.findViewById<RadioButton>(R.id.rd1).txtRes(R.string.waitAudit)
        mainView!!.findViewById<RadioButton>(R.id.rd2).txtRes(R.string.attendance_yes)
        mainView!!.findViewById<RadioButton>(R.id.rd3).txtRes(R.string.attendance_no)
        mainView!!.findViewById<RadioGroup>(R.id.rgAttendance)
            .setOnCheckedChangeListener { _, _ ->
                when (view!!.findViewById<RadioGroup>(R.id.rgAttendance).checkedRadioButtonId) {
                    R.id.rd1 -> {
                        view!!.findViewById<NoScrollViewPager>(R.id.vpPager)
                            .setCurrentItem(0)
                        type = 1
                    }
                    R.id.rd2 -> {
                        view!!.findViewById<NoScrollViewPager>(R.id.vpPager)
                            .setCurrentItem(1)
                        type = 2
                    }
                    R.id.rd3 -> {
                        view!!.findViewById<NoScrollViewPager>(R.id.vpPager)
                            .setCurrentItem(2)
                        type = 3
                    }
                }
            }
        initFragment()
        mainView!!.findViewById<NoScrollViewPager>(R.id.vpPager).adapter =
            FragmentViewPagerAdapter(childFragmentManager, fragments)
    }

    private fun initFragment() {
        // Each child's string type equals its tab's numeric type here. For example, rd2 sets type
        // 2, and child f2 gets "2".
        f1.setTime("", "", "1")
        fragments.add(f1)
        f2.setTime("", "", "2")
        fragments.add(f2)
        f3.setTime("", "", "3")
        fragments.add(f3)
    }

    /**
     * Only the current tab's child is updated. Before any tab change type is 1, so the first call
     * goes to f1.
     */
    fun setTime(start: String, end: String) {
        this.start = start
        this.end = end
        when (type) {
            1 -> {
                f1.setTime(start, end, "1")
            }
            2 -> {
                f2.setTime(start, end, "2")
            }
            3 -> {
                f3.setTime(start, end, "3")
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Becoming visible re-sends the stored range. That range is empty strings until setTime is
        // first called from outside.
        if (isVisibleToUser) {
            setTime(start, end)
        }
    }
}
