/*
 * Hosts three TChangeLessonListFragment instances in a non-swiping pager, each filtered by a
 * different applyStatus value, with a radio group acting as the tab bar. init labels the buttons,
 * maps each checked button to a pager page, builds the fragment list and attaches the adapter. The
 * second tab and page are selected at start.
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

/**
 * description: 调课申请记录
 */
/**
 * 调课记录
 */
class TChangeLessonRecordFragment : UIFragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var mainView: View? = null
    private val TAG = javaClass.name
    private var pageNum = 1
    private val fragments = ArrayList<Fragment>()
    /**
     * initFragment gives these the statuses "2", "1" and "3", matching the approve2, approve1 and
     * approve3 labels on rd1 to rd3.
     */
    private val f1 = TChangeLessonListFragment()
    private val f2 = TChangeLessonListFragment()
    private val f3 = TChangeLessonListFragment()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        mainView =
            inflater.inflate(R.layout.fragment_change_lesson_record_t, container, false)
        init()
        return mainView
    }

    private fun init() {
        mainView!!.findViewById<RadioButton>(R.id.rd1).text =
            resources.getText(R.string.approve2)
        mainView!!.findViewById<RadioButton>(R.id.rd2).text =
            resources.getText(R.string.approve1)
        mainView!!.findViewById<RadioButton>(R.id.rd3).text =
            resources.getText(R.string.approve3)
        mainView!!.findViewById<RadioGroup>(R.id.rgTab)
            .setOnCheckedChangeListener { group, i ->
                when (i) {
                    R.id.rd1 -> {
                        mainView!!.findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 0
                    }
                    R.id.rd2 -> {
                        mainView!!.findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 1
                    }
                    else -> {
                        mainView!!.findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 2
                    }
                }
            }
        // Checking rd2 runs the listener while the pager has no adapter yet, so the page is set
        // again at the end of init.
        mainView!!.findViewById<RadioGroup>(R.id.rgTab).check(R.id.rd2)
        mainView!!.findViewById<CustomTitleBar>(R.id.cvTitle).visibility = View.GONE
        initFragment()
        mainView!!.findViewById<NoScrollViewPager>(R.id.vpPager).adapter =
            FragmentViewPagerAdapter(childFragmentManager, fragments)
        mainView!!.findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 1
    }

    private fun initFragment() {
        // Cleared first so a second call does not add the same three fragments twice.
        fragments.clear()
        // The children are not visible yet, so setTime only stores the status and marks each for
        // loading when first shown.
        f1.setTime("2")
        fragments.add(f1)
        f2.setTime("1")
        fragments.add(f2)
        f3.setTime("3")
        fragments.add(f3)
    }
}
