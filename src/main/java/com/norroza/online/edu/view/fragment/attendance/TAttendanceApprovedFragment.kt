/*
 * Hosts three approval list pages in a pager and switches between them with a three-button radio
 * group, each button mapped to a pager index and a type of 0, 1 or 2. The child pages are created
 * with the fragment and given an empty time range and their own type before being attached. That
 * leaves each child waiting for its first visible hint before it loads. setTime later forwards a
 * new range only to the page that is on screen.
 */
package com.norroza.online.edu.view.fragment.attendance

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.attendance.NotCancelAttendanceActivity
import com.norroza.online.edu.widget.NoScrollViewPager

class TAttendanceApprovedFragment : UIFragment() {
    private val TAG = TAttendanceApprovedFragment::class.java.name
    private var type = 0
    private var start = ""
    private var end = ""
    /**
     * Filled once by initFragment; the order of adds fixes each page's pager index.
     */
    private val fragments = ArrayList<Fragment>()
    private val applyPage = TAttendanceApprovedListFragment()
    private val addPage = TAttendanceApprovedListFragment()
    private val cancelPage = TAttendanceApprovedListFragment()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_attendance_record, container, false)
    }

    override fun onStart() {
        super.onStart()
        init()
    }

    /**
     * Runs on every onStart, so the listeners are attached again each time, while the emptiness
     * check below keeps the pages and the pager adapter from being created twice.
     */
    private fun init() {
        requireView().findViewById<RadioButton>(R.id.rd1).text = resources.getString(R.string.applyAttendance)
        requireView().findViewById<RadioButton>(R.id.rd2).text = resources.getString(R.string.addAttendance)
        requireView().findViewById<RadioButton>(R.id.rd3).text = resources.getString(R.string.cancelAttendance)

        // Reads the group's checked id rather than the callback arguments; only the third tab
        // shows the commit button.
        requireView().findViewById<RadioGroup>(R.id.rgAttendance).setOnCheckedChangeListener { _, _ ->
            when (requireView().findViewById<RadioGroup>(R.id.rgAttendance).checkedRadioButtonId) {
                R.id.rd1 -> {
                    requireView().findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 0
                    type = 0
                    requireView().findViewById<Button>(R.id.commit).visibility = View.GONE
                }
                R.id.rd2 -> {
                    requireView().findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 1
                    type = 1
                    requireView().findViewById<Button>(R.id.commit).visibility = View.GONE
                }
                R.id.rd3 -> {
                    requireView().findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 2
                    type = 2
                    requireView().findViewById<Button>(R.id.commit).visibility = View.VISIBLE
                }
            }
        }
        if (fragments.isEmpty()) {
            initFragment()
            requireView().findViewById<NoScrollViewPager>(R.id.vpPager).adapter = FragmentViewPagerAdapter(childFragmentManager, fragments)
        }
        requireView().findViewById<Button>(R.id.commit).setOnClickListener {
            startActivitys(NotCancelAttendanceActivity::class.java)
        }

    }

    /**
     * Each child's setTime runs while it is not yet visible, so it only raises its needRefresh
     * flag and no request is sent here.
     */
    private fun initFragment() {
        applyPage.setTime("", "", 0)
        fragments.add(applyPage)
        addPage.setTime("", "", 1)
        fragments.add(addPage)
        cancelPage.setTime("", "", 2)
        fragments.add(cancelPage)
    }

    /**
     * Needs the view to exist, because requireView throws otherwise. With no button checked
     * nothing is forwarded, and the two hidden pages keep the range they last received.
     */
    fun setTime(start: String, end: String) {
        this.start = start
        this.end = end
        when (requireView().findViewById<RadioGroup>(R.id.rgAttendance).checkedRadioButtonId) {
            R.id.rd1 -> {
                // type is updated by the radio listener on each tab change, along with the page
                // index.
                applyPage.setTime(start, end, type)
            }
            R.id.rd2 -> {
                addPage.setTime(start, end, type)
            }
            R.id.rd3 -> {
                cancelPage.setTime(start, end, type)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

}
