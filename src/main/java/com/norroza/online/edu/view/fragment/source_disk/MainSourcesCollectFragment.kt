/*
 * Hosts three collected resource pages in a NoScrollViewPager, switched by a three-button radio
 * group. Each page is a SourceCollectFragment set up only through its arguments: a request url and
 * a type from 1 to 3. Because both the pager and the tabs are found through view, all of this
 * setup runs in onActivityCreated, after onCreateView has inflated the layout. The rest of
 * onActivityCreated sets the tab labels, backgrounds and sizes.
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
import com.norroza.online.edu.api.SourceDiskApi
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.widget.NoScrollViewPager

import unnamed.DensityUtil

class MainSourcesCollectFragment : UIFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_sources, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sets up the pager pages before the tab listener is attached, so every tab has a page to
        // switch to.
        initFragment()

        view?.findViewById<RadioButton>(R.id.rd1)?.text = getString(R.string.教材资源)
        view?.findViewById<RadioButton>(R.id.rd2)?.text = getString(R.string.课程案例)
        view?.findViewById<RadioButton>(R.id.rd3)?.text = getString(R.string.岗位案例)

        // The group's background is removed, and each button gets the round drawable instead.
        view?.findViewById<RadioGroup>(R.id.rgTab)?.background = null
        view?.findViewById<RadioButton>(R.id.rd1)?.background = resources.getDrawable(R.drawable.round20_view_bg)
        view?.findViewById<RadioButton>(R.id.rd2)?.background = resources.getDrawable(R.drawable.round20_view_bg)
        view?.findViewById<RadioButton>(R.id.rd3)?.background = resources.getDrawable(R.drawable.round20_view_bg)

        // Heights are given in dp and converted: 40dp for the group, 30dp for each button.
        view?.findViewById<RadioGroup>(R.id.rgTab)?.layoutParams?.height = DensityUtil.dp2px(mContext, 40f)
        view?.findViewById<RadioButton>(R.id.rd1)?.layoutParams?.height = DensityUtil.dp2px(mContext, 30f)
        view?.findViewById<RadioButton>(R.id.rd2)?.layoutParams?.height = DensityUtil.dp2px(mContext, 30f)
        view?.findViewById<RadioButton>(R.id.rd3)?.layoutParams?.height = DensityUtil.dp2px(mContext, 30f)
        // setPadding takes raw pixels, so this top padding is 5px, not 5dp.
        view?.findViewById<RadioGroup>(R.id.rgTab)?.setPadding(0,5,0,0)
        view?.findViewById<RadioGroup>(R.id.rgTab)?.setOnCheckedChangeListener { _, i ->
            view?.findViewById<NoScrollViewPager>(R.id.vpPager)?.let {
                // Maps the checked button to a page index: rd1 to 0, rd2 to 1, and any other id to
                // 2.
                when (i) {
                    R.id.rd1 -> it.currentItem = 0
                    R.id.rd2 -> it.currentItem = 1
                    else -> it.currentItem = 2
                }
            }

        }
    }



    /**
     * 初始化三个收藏资源页
     */
    private fun initFragment() {
        // Page 1 reads GET_T_COLLECT_SOURCE with type 1; pages 2 and 3 both read
        // GET_T_COLLECT_SOURCE2 and differ only by type 2 and 3.
        val bundle1 = Bundle()
        bundle1.putString("url", SourceDiskApi.GET_T_COLLECT_SOURCE)
        bundle1.putInt("type", 1)
        val f1 = SourceCollectFragment()
        f1.arguments = bundle1
        val bundle2 = Bundle()
        bundle2.putString("url", SourceDiskApi.GET_T_COLLECT_SOURCE2)
        bundle2.putInt("type", 2)
        val f2 = SourceCollectFragment()
        f2.arguments = bundle2
        val f3 = SourceCollectFragment()
        val bundle3 = Bundle()
        bundle3.putString("url", SourceDiskApi.GET_T_COLLECT_SOURCE2)
        bundle3.putInt("type", 3)
        f3.arguments = bundle3
        // Uses childFragmentManager so the pages are nested in this fragment; the list order f1,
        // f2, f3 matches indices 0 to 2 used by the tab listener.
        view?.findViewById<NoScrollViewPager>(R.id.vpPager)?.adapter = FragmentViewPagerAdapter(childFragmentManager, arrayListOf<Fragment>(f1, f2, f3))
    }


}
