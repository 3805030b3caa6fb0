/*
 * Shows three resource pages in a pager that the user can't swipe, and a radio group switches
 * between them. The first and third pages are both PrivateSourceFragment instances, each given a
 * different "url" argument. The second page is a PrivateUpSourceFragment. The pager adapter is
 * built when the view is created, before the tab listener is attached, so every page index the
 * listener can select already exists.
 */
package com.norroza.online.edu.view.fragment.source_disk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.api.SourceDiskApi
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.widget.NoScrollViewPager

/**
 * 我的资源
 */
class MySourcesFragment : UIFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_sources, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run here and not in onCreate, because initFragment finds the pager through
        // requireView, which throws until the view exists.
        initFragment()
        // Each tab selects a fixed pager index that must match the page order built in
        // initFragment. Any checked id other than rd1 or rd2 selects page 2.
        requireView().findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rd1 -> {
                    val vpPager = requireView().findViewById<NoScrollViewPager>(R.id.vpPager)
                    vpPager.currentItem = 0
                }
                R.id.rd2 -> {
                    val vpPager = requireView().findViewById<NoScrollViewPager>(R.id.vpPager)
                    vpPager.currentItem = 1
                }
                else -> {
                    val vpPager = requireView().findViewById<NoScrollViewPager>(R.id.vpPager)
                    vpPager.currentItem = 2
                }
            }
        }
    }

    /**
     * Both PrivateSourceFragment pages differ only in the "url" string they read from their
     * arguments. The list order (private, upload, unpassed) fixes pager indices 0, 1 and 2, which
     * the tab listener relies on.
     */
    private fun initFragment() {
        val bundle = Bundle()
        bundle.putString("url", SourceDiskApi.GET_T_PRIVATE_SOURCE)
        val privateSourceFragment = PrivateSourceFragment()
        privateSourceFragment.arguments = bundle
        val privateUpSourceFragment = PrivateUpSourceFragment()
        val privatePassSourceFragment = PrivateSourceFragment()
        val bundle1 = Bundle()
        bundle1.putString("url", SourceDiskApi.GET_T_UN_PASS_SOURCE)
        privatePassSourceFragment.arguments = bundle1
        val vpPager = requireView().findViewById<NoScrollViewPager>(R.id.vpPager)
        // The pages go to childFragmentManager, so this fragment owns them rather than the
        // activity.
        vpPager.adapter = FragmentViewPagerAdapter(childFragmentManager, arrayListOf<Fragment>(privateSourceFragment,
                privateUpSourceFragment, privatePassSourceFragment))
    }
}
