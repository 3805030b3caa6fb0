/*
 * Hosts three attendance record lists in a non-swiping pager and switches between them with a
 * three-button radio group. Each start labels the buttons and wires rd1, rd2 and rd3 to pages 0, 1
 * and 2. Only the first start builds the three list fragments and the pager adapter. setTime
 * passes a new date range to the list of the checked button, and it needs the view to exist
 * because it reads the radio group through requireView.
 */
package com.norroza.online.edu.view.fragment.attendance

import android.content.Intent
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

class TAttendanceRecordFragment : UIFragment() {

    /**
     * Never reassigned here, so it stays 0; setTime passes it as the rd1 list's type, the same 0
     * that initFragment gives f1.
     */
    private var type: Int = 0
    private val TAG = this.javaClass.name
    private var start = ""
    private var end = ""
    /**
     * Filled once by initFragment, and its order sets the pager positions: f1 at 0, f2 at 1, f3 at
     * 2. The radio listener relies on these positions.
     */
    private val fragments = ArrayList<Fragment>()
    private val f1 = TAttendanceRecordListFragment()
    private val f2 = TAttendanceRecordListFragment()
    private val f3 = TAttendanceRecordListFragment()


    override fun onCreateView(
        inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_attendance_record, parent, false)
        return root
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the labels and listener are set again each time; the isEmpty
        // check in init keeps the pages from being added twice.
        init()
    }

    private fun init() {
        requireView().findViewById<RadioButton>(R.id.rd1).text = resources.getString(R.string.applyAttendance)
        requireView().findViewById<RadioButton>(R.id.rd2).text = resources.getString(R.string.addAttendance)
        requireView().findViewById<RadioButton>(R.id.rd3).text = resources.getString(R.string.cancelAttendance)
        requireView().findViewById<RadioGroup>(R.id.rgAttendance)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    val rg = requireView().findViewById<RadioGroup>(R.id.rgAttendance)
                    // The group's current checked id is read rather than checkedId; an id outside
                    // rd1..rd3 leaves the page unchanged.
                    when (rg.checkedRadioButtonId) {
                        R.id.rd1 -> {
                            requireView().findViewById<NoScrollViewPager>(R.id.vpPager)
                                .currentItem = 0
                        }
                        R.id.rd2 -> {
                            requireView().findViewById<NoScrollViewPager>(R.id.vpPager)
                                .currentItem = 1
                        }
                        R.id.rd3 -> {
                            requireView().findViewById<NoScrollViewPager>(R.id.vpPager)
                                .currentItem = 2
                        }
                    }
                }

            })
        if (fragments.isEmpty()) {
            initFragment()
            requireView().findViewById<NoScrollViewPager>(R.id.vpPager).also {
                it.setAdapter(
                    FragmentViewPagerAdapter(
                        childFragmentManager, fragments
                    )
                )
            }
        }
    }

    private fun initFragment() {
        // Each child starts with an empty range and its own type, 0, 1 or 2. setTime later passes
        // the same numbers for rd1, rd2 and rd3.
        f1.setTime("", "", 0)
        fragments.add(f1)
        f2.setTime("", "", 1)
        fragments.add(f2)
        f3.setTime("", "", 2)
        fragments.add(f3)
    }

    fun setTime(start: String, end: String) {
        this.start = start
        this.end = end
        // Only the checked button's list gets the new range; the other two keep the range they
        // last received. If no button is checked, no list is told.
        val rg = requireView().findViewById<RadioGroup>(
            R.id.rgAttendance
        )
        when (rg.checkedRadioButtonId) {
            R.id.rd1 -> {
                f1.setTime(start, end,type)
            }
            R.id.rd2 -> {
                f2.setTime(start, end,1)
            }
            R.id.rd3 -> {
                f3.setTime(start, end,2)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
