/*
 * Shows the pay-record screen: a radio group on top switches a pager that does not swipe, holding
 * an apply page and a test-pay page. Both child pages get this fragment's class id. That id must
 * be set with setClassId before the view is created, because init hands its current value to the
 * child pages only once.
 */
package com.norroza.online.edu.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.widget.NoScrollViewPager
import unnamed.ToastUtils

/**
 * 缴费记录
 */
class PayDataFragment : UIFragment() {
    private var mainView: View? = null
    private val TAG = javaClass.name
    private val fragments = ArrayList<Fragment>()
    /**
     * Stays -1 until setClassId is called, and that is the value the child pages receive in that
     * case.
     */
    private var classId = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_pay_data, container, false)
        init()
        return mainView
    }

    private fun init() {
        // Only the first radio button moves the pager, to page 0. Any other choice shows a toast
        // and leaves the page as it is, so the test-pay page is not reached from here.
        mainView!!.findViewById<RadioGroup>(R.id.rgData).setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rdPayType1) {
                mainView!!.findViewById<NoScrollViewPager>(R.id.vpData).currentItem = 0
            } else {
                ToastUtils.showFormattedToast("敬请期待")
            }
        }

        val frApply = ApplyFragment().also { it.setClassId(classId) }
        val frTest = TestPayFragment().also { it.setClassId(classId) }
        fragments.add(frApply)
        fragments.add(frTest)

        mainView!!.findViewById<NoScrollViewPager>(R.id.vpData).adapter =
            FragmentViewPagerAdapter(childFragmentManager, fragments)
    }

    fun setClassId(classId: Int) {
        this.classId = classId
    }
}
