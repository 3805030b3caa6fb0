/*
 * Shows three TeachWorkFragment_v2 children in a pager behind a three-button radio group, one
 * child per correction status of issued assignments. initFragment gives every child the same
 * GET_ISSUE_WORK url and workType 1; the children differ only in status "0", "1" or "2".
 * initFragment fills fragments before init builds the pager adapter from that list. Checking rd1,
 * rd2 or rd3 moves the pager to page 0, 1 or 2 and records that index in type.
 */
package com.norroza.online.edu.view.fragment.work

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.widget.NoScrollViewPager

import kotlinx.android.synthetic.main.fragment_attendance_record.*

import unnamed.DensityUtil

/**
 * 教师-已布置作业
 */
class TWorkStatusFragment : UIFragment() {
    /**
     * Kept so the checked-change listener can look up the radio group in the inflated view.
     */
    private var mainView: View? = null
    private var type = 0
    private val TAG = javaClass.name
    private var start = ""
    private var end = ""

    private val fragments = ArrayList<Fragment>()
    /**
     * Created along with this fragment; initFragment attaches their arguments before the pager
     * adapter receives them.
     */
    private val f1 = TeachWorkFragment_v2()
    private val f2 = TeachWorkFragment_v2()
    private val f3 = TeachWorkFragment_v2()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_attendance_record, container, false)
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // The three buttons get the same color, background and 12sp text size, so the tabs differ
        // only in their labels.
        rd1.text = " ${getString(R.string.未批改完成)} "
        rd2.text = " ${getString(R.string.已批改完成)} "
        rd3.text = getString(R.string.全部批改完成)
        rgAttendance.weightSum = 3f
        rd1.setTextColor(resources.getColor(R.color.type_item_color))
        rd2.setTextColor(resources.getColor(R.color.type_item_color))
        rd3.setTextColor(resources.getColor(R.color.type_item_color))
        rd1.setBackgroundResource(R.drawable.center_work_status_tab)
        rd2.setBackgroundResource(R.drawable.center_work_status_tab)
        rd3.setBackgroundResource(R.drawable.center_work_status_tab)
        rd1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        rd2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        rd3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        rgAttendance.setBackgroundResource(R.drawable.round5_work_table_bg)
        val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The margins are raw pixels (20 on the left, top and right), while the height is
        // converted from 25dp so it scales with screen density.
        lp.setMargins(20, 20, 20, 0)
        lp.height = DensityUtil.dp2px(mContext, 25f)
        rgAttendance.layoutParams = lp

        rgAttendance.setOnCheckedChangeListener { group, checkedId ->
            when (mainView!!.findViewById<RadioGroup>(R.id.rgAttendance).checkedRadioButtonId) {
                R.id.rd1 -> {
                    vpPager.currentItem = 0
                    type = 0
                }
                R.id.rd2 -> {
                    vpPager.currentItem = 1
                    type = 1
                }
                R.id.rd3 -> {
                    vpPager.currentItem = 2
                    type = 2
                }
            }
        }

        initFragment()
        vpPager.adapter = FragmentViewPagerAdapter(childFragmentManager, fragments)
    }

    /**
     * 实例化子fragment
     */
    private fun initFragment() {
        // Each child gets a fresh Bundle. Reusing a single Bundle would leave all three children
        // sharing one object, and each would see the last status written.
        var b = Bundle()
        b.putString("url", Api().GET_ISSUE_WORK)
        b.putInt("workType", 1)
        b.putString("status", "0")
        f1.arguments = b
        fragments.add(f1)

        b = Bundle()
        b.putString("url", Api().GET_ISSUE_WORK)
        b.putInt("workType", 1)
        b.putString("status", "1")
        f2.arguments = b
        fragments.add(f2)

        b = Bundle()
        b.putString("url", Api().GET_ISSUE_WORK)
        b.putInt("workType", 1)
        b.putString("status", "2")
        f3.arguments = b
        fragments.add(f3)
    }

    /**
     * Adds no behavior beyond the superclass call.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }
}
