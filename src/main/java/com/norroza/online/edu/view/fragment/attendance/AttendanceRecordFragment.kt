/*
 * Hosts four attendance record lists in a NoScrollViewPager that a radio group drives, and keeps
 * the state filter of the shown tab in type. Each radio button moves the pager to its page and
 * sets type to the state that initFragment gave the list on that page, so setTime passes a date
 * range to the matching list only. setCheckPos lets other code pick a tab; if this fragment is not
 * visible yet, the choice is held in refreshPos and replayed by setUserVisibleHint.
 */
package com.norroza.online.edu.view.fragment.attendance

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

class AttendanceRecordFragment : UIFragment() {
    private val TAG = javaClass.name
    private var mainView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_attendance_record, container, false)
        return mainView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init runs here and not in onCreateView because it calls requireView(), which only works
        // once the view has been returned.
        init()

    }

    // state filter of the currently selected tab
    private var type = 2
    private var start = ""
    private var end = ""
    private val fragments = ArrayList<Fragment>()
    private val f1 = StuAttendanceRecordListFragment()
    private val f2 = StuAttendanceRecordListFragment()
    private val f3 = StuAttendanceRecordListFragment()
    private val f4 = StuAttendanceCancelRecordFragment()
    private fun init() {
        // Making rd4 visible exposes the fourth page, which holds the
        // StuAttendanceCancelRecordFragment.
        requireView().findViewById<RadioButton>(R.id.rd4)?.visibility = View.VISIBLE
        mainView?.findViewById<RadioGroup>(R.id.rgAttendance)?.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Tab to page and state: rd1 gives page 0 and state 2, rd2 gives page 1 and state
                // 0, rd3 gives page 2 and state 1, and rd4 gives page 3 and state 3; any other id
                // changes neither.
                when (requireView().findViewById<RadioGroup>(R.id.rgAttendance).checkedRadioButtonId) {
                    R.id.rd1 -> {
                        requireView().findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 0
                        type = 2
                    }
                    R.id.rd2 -> {
                        requireView().findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 1
                        type = 0
                    }
                    R.id.rd3 -> {
                        requireView().findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 2
                        type = 1
                    }
                    R.id.rd4 -> {
                        requireView().findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 3
                        type = 3
                    }
                }
            }
        })
        // The list is filled before the adapter is built because the adapter receives this same
        // list.
        initFragment()
        mainView?.findViewById<NoScrollViewPager>(R.id.vpPager)?.adapter = FragmentViewPagerAdapter(childFragmentManager, fragments)
    }

    private fun initFragment() {
        // Clearing first keeps exactly four pages if init runs again; each list starts with an
        // empty range and the state its tab uses.
        fragments.clear()
        f1.setTime("", "", 2)
        fragments.add(f1)
        f2.setTime("", "", 0)
        fragments.add(f2)
        f3.setTime("", "", 1)
        fragments.add(f3)
        f4.setTime("", "", 3)
        fragments.add(f4)
    }

    private var refreshPos = -1
    fun setCheckPos(pos: Int) {
        if (!isVisibleToUser) {
            refreshPos = pos
            return
        }
        // Only 0 to 3 act. When the selection changes, checking a button fires the listener above,
        // which moves the pager and sets type; pos 1 also clears the ranges of f1 to f3, and pos 3
        // clears those of f2 and f4, with each list keeping its own state.
        when (pos) {
            0 -> {
                mainView?.findViewById<RadioGroup>(R.id.rgAttendance)?.check(R.id.rd1)
            }
            1 -> {
                mainView?.findViewById<RadioGroup>(R.id.rgAttendance)?.check(R.id.rd2)
                f1.setTime("", "", 2)
                f2.setTime("", "", 0)
                f3.setTime("", "", 1)
            }
            2 -> {
                mainView?.findViewById<RadioGroup>(R.id.rgAttendance)?.check(R.id.rd3)
            }
            3 -> {
                f2.setTime("", "", 0)
                f4.setTime("", "", 3)
                mainView?.findViewById<RadioGroup>(R.id.rgAttendance)?.check(R.id.rd4)
            }
        }
    }

    /**
     * This forwards only to the list of the current tab. The other lists keep their previous range.
     */
    fun setTime(start: String, end: String) {
        this.start = start
        this.end = end
        // Example: after rd3 is checked, type is 1, so setTime(s, e) calls f3.setTime(s, e, 1);
        // any type outside 0 to 3 forwards nothing.
        when (type) {
            0 -> {
                f2.setTime(start, end, type)
            }
            1 -> {
                f3.setTime(start, end, type)
            }
            2 -> {
                f1.setTime(start, end, type)
            }
            3 -> {
                f4.setTime(start, end, type)
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // Replays a choice that setCheckPos deferred, using the same radio checks; only pos 1 also
        // resets list ranges here. Resetting refreshPos to -1 makes the replay happen once.
        if (refreshPos != -1 && isVisibleToUser) {
            when (refreshPos) {
                0 -> {
                    mainView?.findViewById<RadioGroup>(R.id.rgAttendance)?.check(R.id.rd1)
                }
                1 -> {
                    mainView?.findViewById<RadioGroup>(R.id.rgAttendance)?.check(R.id.rd2)
                    f1.setTime("", "", 2)
                    f2.setTime("", "", 0)
                    f3.setTime("", "", 1)
                }
                2 -> {
                    mainView?.findViewById<RadioGroup>(R.id.rgAttendance)?.check(R.id.rd3)
                }
                3 -> {
                    mainView?.findViewById<RadioGroup>(R.id.rgAttendance)?.check(R.id.rd4)
                }
            }
            refreshPos = -1
        }
    }

    /**
     * setCheckPos defers while this is false, which holds until setUserVisibleHint first reports
     * true.
     */
    private var isVisibleToUser = false

}
