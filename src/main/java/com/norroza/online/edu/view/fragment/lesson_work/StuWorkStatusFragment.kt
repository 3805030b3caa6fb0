/*
 * Shows a student's work in four pages by submission state: rd1 to rd4 in a radio group select
 * pages 0 to 3 of a ViewPager holding four WorkFragment instances. onActivityCreated first reads
 * workType from the arguments. It then calls init, which styles the buttons, wires the listener
 * and calls initFragment to build the pages and set the adapter. Every page gets the same workType
 * and a different URL, so the pages differ only in what they load. Selecting a tab only moves the
 * pager and sends no visibility hints to the children.
 */
package com.norroza.online.edu.view.fragment.lesson_work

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
import com.norroza.online.edu.view.fragment.WorkFragment

import kotlinx.android.synthetic.main.fragment_attendance_record.*

import unnamed.DensityUtil

/**
 * 学生作业状态
 */

class StuWorkStatusFragment : UIFragment() {
    private val TAG: String = this.javaClass.name
    private var start = ""
    private var end = ""
    private val fragments = ArrayList<Fragment>()
    /**
     * Starts at 1 and is replaced by the "workType" argument when arguments exist. Every page
     * bundle copies this value.
     */
    private var workType = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_attendance_record, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (arguments != null) {
            // getInt falls back to 1 when the bundle lacks the key, so a missing key and missing
            // arguments both leave 1.
            workType = arguments!!.getInt("workType",1)
        }
        init()
    }

    private fun init() {
        rd1.text = getText(R.string.notCommit)
        rd2.text = getText(R.string.isCommit)
        rd3.text = getText(R.string.isChecked)
        rd4.text = getText(R.string.已过期)
        // Shown explicitly, so the fourth tab appears whatever visibility the layout gives it.
        rd4.setVisibility(View.VISIBLE)
        rd1.setTextColor(resources.getColor(R.color.type_item_color))
        rd2.setTextColor(resources.getColor(R.color.type_item_color))
        rd3.setTextColor(resources.getColor(R.color.type_item_color))
        rd4.setTextColor(resources.getColor(R.color.type_item_color))
        rd1.setBackgroundResource(R.drawable.center_work_status_tab)
        rd2.setBackgroundResource(R.drawable.center_work_status_tab)
        rd3.setBackgroundResource(R.drawable.center_work_status_tab)
        rd4.setBackgroundResource(R.drawable.center_work_status_tab)
        rd1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        rd2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        rd3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        rd4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        rgAttendance.setBackgroundResource(R.drawable.round5_work_table_bg)

        // A weight sum of 4 splits the row evenly among the four buttons.
        rgAttendance.weightSum = 4f
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(20,20,20,0)
        params.height=DensityUtil.dp2px(mContext, 25f)
        rgAttendance.layoutParams = params
        rgAttendance.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // Maps buttons to pager indexes one to one, rd1 to 0 through rd4 to 3. An
                // unmatched id leaves the pager unchanged.
                when (rgAttendance.checkedRadioButtonId) {
                    R.id.rd1 -> {
                        vpPager.currentItem = 0
                    }
                    R.id.rd2 -> {
                        vpPager.currentItem = 1
                    }
                    R.id.rd3 -> {
                        vpPager.currentItem = 2
                    }
                    R.id.rd4 -> {
                        vpPager.currentItem = 3
                    }
                }
            }
        })
        initFragment()
    }

    /**
     * Creates new WorkFragment instances on every call instead of reusing stored ones. It clears
     * the list before refilling it, so the list always holds exactly these four pages.
     */
    private fun initFragment(){
        val f1 = WorkFragment()
        val f2 = WorkFragment()
        val f3 = WorkFragment()
        val f4 = WorkFragment()

        val bundle1 = Bundle()
        bundle1.putInt("workType", workType)
        bundle1.putString("url", Api().GET_WORK_NOT)
        //未提交
        val bundle2 = Bundle()
        bundle2.putInt("workType", workType)
        bundle2.putString("url", Api().GET_WORK_NOT_CHECK)
        //已提交未批阅
        val bundle3 = Bundle()
        bundle3.putInt("workType", workType)
        bundle3.putString("url", Api().GET_WORK_IS_CHECK)
        //已批阅
        val bundle4 = Bundle()
        bundle4.putInt("workType",workType)
        // Builds the fourth page's URL by appending "&state=" and 3 to GET_WORK_END, so a base
        // value X becomes "X&state=3". The other three pages use their URLs unchanged.
        bundle4.putString("url", Api().GET_WORK_END + "&state=" + 3)

        f1.arguments = bundle1
        f2.arguments = bundle2
        f3.arguments = bundle3
        f4.arguments = bundle4

        fragments.clear()
        fragments.add(f1)
        fragments.add(f2)
        fragments.add(f3)
        fragments.add(f4)
        // The adapter is attached only after the list holds all four pages, so the pager sees
        // every page.
        vpPager.adapter = FragmentViewPagerAdapter(childFragmentManager, fragments)
    }


    /**
     * Only delegates to the superclass and adds no behaviour of its own.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }
}
