/*
 * Shows teaching-lesson work in three tabs by grading status: a radio group of three buttons sits
 * above a ViewPager whose pages are three TeachLessonWorkFragment instances. init runs from
 * onActivityCreated once the view exists. It styles the buttons, wires the check listener, and has
 * initFragment build the page list before handing it to the adapter. Each page gets the same URL
 * and workType 2 and differs only in its status argument, "0", "1" or "2". Choosing a button moves
 * the pager to the matching index. While this fragment is marked visible, it also flags only the
 * matching child as visible.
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
import com.norroza.online.edu.view.fragment.work.TeachLessonWorkFragment

import kotlinx.android.synthetic.main.fragment_attendance_record.*

import unnamed.DensityUtil

class LessonWorkStatusFragment : UIFragment() {
    private val TAG: String = this.javaClass.name

    private var start = ""
    private var end = ""

    /**
     * Holds the pages in pager order. Indexes 0 to 2 must line up with rd1 to rd3 for the
     * listener's page switches to be right.
     */
    private val fragments = ArrayList<Fragment>()

    /**
     * Created along with this fragment and reused on every init, so the listener and the pager
     * always refer to these same three objects.
     */
    private val f1: TeachLessonWorkFragment = TeachLessonWorkFragment()
    private val f2: TeachLessonWorkFragment = TeachLessonWorkFragment()
    private val f3: TeachLessonWorkFragment = TeachLessonWorkFragment()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_attendance_record, container, false)
    }

    /**
     * Synthetic view properties only resolve after onCreateView has inflated the layout, which is
     * why setup waits until here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    private fun init() {
        rd1.text = " " + getString(R.string.未批改完成) + " "
        rd2.text = " " + getString(R.string.已批改完成) + " "
        rd3.text = getString(R.string.全部批改完成)
        // A weight sum of 3 gives each of the three buttons an equal third of the row.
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
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // setMargins takes pixels, so these 20s are raw pixels. The height is set from
        // DensityUtil.dp2px with 25f.
        params.setMargins(20,20,20,0)
        params.height=DensityUtil.dp2px(mContext, 25f)
        rgAttendance.layoutParams = params
        rgAttendance.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // Reads the group's current selection rather than checkedId. An id outside rd1 to
                // rd3 matches no branch and leaves the pager where it is.
                when (rgAttendance.checkedRadioButtonId) {
                    R.id.rd1 -> {
                        // Child hints are only changed while this parent is flagged visible, so a
                        // hidden parent never marks one of its pages as shown.
                        if(userVisibleHint){
                            f1.setUserVisibleHint(true)
                            f2.setUserVisibleHint(false)
                            f3.setUserVisibleHint(false)
                        }
                        vpPager.currentItem = 0
                    }
                    R.id.rd2 -> {
                        if(userVisibleHint){
                            f1.setUserVisibleHint(false)
                            f2.setUserVisibleHint(true)
                            f3.setUserVisibleHint(false)
                        }
                        vpPager.currentItem = 1
                    }
                    R.id.rd3 -> {
                        if(userVisibleHint){
                            f1.setUserVisibleHint(false)
                            f2.setUserVisibleHint(false)
                            f3.setUserVisibleHint(true)
                        }
                        vpPager.currentItem = 2
                    }
                }
            }
        })

        // Must run before the adapter is built, because the adapter receives the list this call
        // fills.
        initFragment()
        vpPager.adapter = FragmentViewPagerAdapter(childFragmentManager, fragments)

    }

    private fun initFragment() {
        val bundle1 = Bundle()
        bundle1.putString("url", Api().GET_ISSUE_WORK)
        bundle1.putInt("workType", 2)
        bundle1.putString("status", "0")
        //未批改完成
        f1.arguments = bundle1

        val bundle2 = Bundle()
        bundle2.putString("url", Api().GET_ISSUE_WORK)
        bundle2.putInt("workType", 2)
        bundle2.putString("status", "1")
        //已批改完成
        f2.arguments = bundle2

        val bundle3 = Bundle()
        bundle3.putString("url", Api().GET_ISSUE_WORK)
        bundle3.putInt("workType", 2)
        bundle3.putString("status", "2")
        //全部批改完成
        f3.arguments = bundle3


        // Clearing first keeps the list at exactly three entries if init runs again, for example
        // after the view is rebuilt.
        fragments.clear()
        fragments.add(f1)
        fragments.add(f2)
        fragments.add(f3)
    }
}
