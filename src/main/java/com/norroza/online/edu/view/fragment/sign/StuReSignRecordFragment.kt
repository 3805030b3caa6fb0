/*
 * Hosts three StuReSignedChildListFragment pages, one for each state "1" to "3", in a pager
 * switched by a radio group, and forwards a start/end time range to the page being shown. The
 * radio listener keeps type in step with the pager index, and setTime stores the range and passes
 * it only to the child that matches type. setUserVisibleHint resends the stored range whenever
 * this fragment becomes visible.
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

import java.util.Calendar
import java.util.Date

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import unnamed.txtRes

class StuReSignRecordFragment : UIFragment() {
    private var mainView: View? = null
    private val TAG = this.javaClass.name
    private var type = 1 // selected tab, 1..3
    /**
     * Last range passed to setTime, kept so setUserVisibleHint can resend it; start and end begin
     * empty, as do the children's first ranges.
     */
    private var start = ""
    private var end = ""
    private val fragments = ArrayList<Fragment>()
    private val firstStateFragment = StuReSignedChildListFragment()
    private val secondStateFragment = StuReSignedChildListFragment()
    private val thirdStateFragment = StuReSignedChildListFragment()
    private val day = 60 * 60 * 24 * 1000L - 1000


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_attendance_record, container, false)
        init()
        return mainView
    }

    private fun init() {
        mainView!!.findViewById<RadioButton>(R.id.rd1).txtRes(R.string.approve1)
        mainView!!.findViewById<RadioButton>(R.id.rd2).txtRes(R.string.approve2)
        mainView!!.findViewById<RadioButton>(R.id.rd3).txtRes(R.string.approve3)
        // The checked id is read through view, not the listener's arguments; view is only non-null
        // after onCreateView returns, which holds by the time a user checks a button. Each branch
        // keeps type equal to the pager index plus one.
        mainView!!.findViewById<RadioGroup>(R.id.rgAttendance).setOnCheckedChangeListener { group, i ->
            when(view!!.findViewById<RadioGroup>(R.id.rgAttendance).checkedRadioButtonId) {
                R.id.rd1 -> {
                    view!!.findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 0
                    type = 1
                }
                R.id.rd2 -> {
                    view!!.findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 1
                    type = 2
                }
                R.id.rd3 -> {
                    view!!.findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 2
                    type = 3
                }
            }
        }

        initFragment()
        mainView!!.findViewById<NoScrollViewPager>(R.id.vpPager).adapter = FragmentViewPagerAdapter(childFragmentManager, fragments)
    }

    private fun initFragment() {
        // Each child is fixed to its state, "1" to "3", in pager order, matching the radio
        // buttons.
        firstStateFragment.setTime("", "", "1")
        fragments.add(firstStateFragment)
        secondStateFragment.setTime("", "", "2")
        fragments.add(secondStateFragment)
        thirdStateFragment.setTime("", "", "3")
        fragments.add(thirdStateFragment)
    }

    /**
     * Only the child for the selected tab gets the new range. Switching tabs does not resend it,
     * so the other children keep whatever range they last received.
     */
    fun setTime(start: String, end: String) {
        this.start = start
        this.end = end
        when (type) {
            1 -> firstStateFragment.setTime(start, end, "1")
            2 -> secondStateFragment.setTime(start, end, "2")
            3 -> thirdStateFragment.setTime(start, end, "3")
        }
    }

    fun  showPiker() {
        val today = Calendar.getInstance()
        PickerFactory.buildYearRangePicker(mContext, 1991, today.get(Calendar.YEAR), object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
            }

        }).show()
    }

    /**
     * Each time this fragment becomes visible, the stored range goes again to the child of the
     * selected tab.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) setTime(start, end)
    }
}
