/*
 * Hosts two child fragments in a pager and switches between them with a two-button radio group.
 * When the view is created, the pager adapter is built first, then the buttons get their labels,
 * and each checked button id is mapped to a pager index.
 */
package com.norroza.online.edu.view.fragment.source_disk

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

/**
 *
 * 资源界面主类
 *
 * */
class SourceMainFragment : UIFragment() {
    /**
     * The pager adapter shares this list. It is cleared before refilling, so a recreated view
     * holds exactly two pages and does not accumulate them.
     */
    private var fragments: ArrayList<Fragment> = ArrayList()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_tab2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs here rather than in onCreateView because initFragment finds the pager through
        // requireView, which needs the inflated view to be set.
        initFragment()
        requireView().findViewById<RadioButton>(R.id.rd1).setText(R.string.平台资源)
        requireView().findViewById<RadioButton>(R.id.rd2).setText(R.string.我的资源)
        requireView().findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { _, checkedId: Int ->
            when (checkedId) {
                // The indices follow the add order in initFragment: rd1 shows the first page added
                // and rd2 shows the second.
                R.id.rd1 -> requireView().findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 0
                R.id.rd2 -> requireView().findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 1
            }
        }
    }

    private fun initFragment() {
        val fragment1: Fragment = TextbookMainFragment()
        val fragment2: Fragment = MySourcesFragment()
        fragments.clear()
        fragments.add(fragment1)
        fragments.add(fragment2)
        requireView().findViewById<NoScrollViewPager>(R.id.vpPager).adapter = FragmentViewPagerAdapter(childFragmentManager, fragments)
    }
}
