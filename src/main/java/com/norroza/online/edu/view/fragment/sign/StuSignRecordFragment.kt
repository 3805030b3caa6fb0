/*
 * Hosts a three-tab student attendance record screen. A radio group picks a page in a
 * NoScrollViewPager, and each page is its own StuSignedChildListFragment created with a fixed sign
 * type. The radio selection also stores the current tab in type, and setTime uses that to pass a
 * new date range only to the child on screen. initFragment gives the children their sign type
 * before the pager adapter is set, so each child starts with an empty date range.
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

class StuSignRecordFragment : UIFragment() {
    private val TAG = javaClass.name

    private var mainView: View? = null
    private var start = ""
    private var end = ""
    private var type = 0//0，1，2对应全部、班级、课程
    /**
     * Pages are kept in tab order. Indexes 0, 1 and 2 must match rd1, rd2 and rd3, because the
     * listener selects pages by those indexes.
     */
    private val fragments = ArrayList<Fragment>()
    private val f1 = StuSignedChildListFragment()
    private val f2 = StuSignedChildListFragment()
    private val f3 = StuSignedChildListFragment()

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
        mainView!!.findViewById<RadioButton>(R.id.rd1).txtRes(R.string.全部签到)
        mainView!!.findViewById<RadioButton>(R.id.rd2).txtRes(R.string.classSignIn)
        mainView!!.findViewById<RadioButton>(R.id.rd3).txtRes(R.string.lessonSignIn)
        // The listener ignores its arguments and reads the checked id from the fragment's root
        // view again. The page index and type are changed together, so setTime targets the child
        // on the visible page.
        mainView!!.findViewById<RadioGroup>(R.id.rgAttendance)
            .setOnCheckedChangeListener { _, _ ->
                when (view!!.findViewById<RadioGroup>(R.id.rgAttendance).checkedRadioButtonId) {
                    R.id.rd1 -> {
                        view!!.findViewById<NoScrollViewPager>(R.id.vpPager)
                            .setCurrentItem(0)
                        type = 0
                    }
                    R.id.rd2 -> {
                        view!!.findViewById<NoScrollViewPager>(R.id.vpPager)
                            .setCurrentItem(1)
                        type = 1
                    }
                    R.id.rd3 -> {
                        view!!.findViewById<NoScrollViewPager>(R.id.vpPager)
                            .setCurrentItem(2)
                        type = 2
                    }
                }
            }
        initFragment()
        mainView!!.findViewById<NoScrollViewPager>(R.id.vpPager).adapter =
            FragmentViewPagerAdapter(childFragmentManager, fragments)
    }

    private fun initFragment() {
        // The all tab sends an empty sign type, the class tab sends "2" and the lesson tab sends
        // "1". setTime must repeat the same strings for each tab.
        f1.setTime("", "", "")
        fragments.add(f1)
        f2.setTime("", "", "2")
        fragments.add(f2)
        f3.setTime("", "", "1")
        fragments.add(f3)
    }

    /**
     * Only the child for the current tab gets the new range; the other two keep the range they
     * last received. start and end are stored here but not read anywhere else in this class.
     */
    fun setTime(start: String, end: String) {
        this.start = start
        this.end = end
        when (type) {
            0 -> {
                f1.setTime(start, end, "")
            }
            1 -> {
                f2.setTime(start, end, "2")
            }
            2 -> {
                f3.setTime(start, end, "1")
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }
}
