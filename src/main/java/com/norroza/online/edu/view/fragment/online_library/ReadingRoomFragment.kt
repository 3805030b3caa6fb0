/*
 * Hosts three tabs (book rack, reading record and notes) in a NoScrollViewPager driven by a
 * RadioGroup. On lazy init it labels the radio buttons and maps each checked button to a page
 * index. When arguments are present, it creates the three child fragments with those arguments and
 * installs them through FragmentViewPagerAdapter on childFragmentManager.
 */
package com.norroza.online.edu.view.fragment.online_library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.widget.NoScrollViewPager

/**
 * 我的书籍
 */
class ReadingRoomFragment:UIFragment() {
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tab3, container, false)
    }

    override fun onLazyInit() {
        super.onLazyInit()
        init()
    }

    private fun init() {
        requireView().findViewById<RadioButton>(R.id.rd1).text = getString(R.string.书架)
        requireView().findViewById<RadioButton>(R.id.rd2).text = getString(R.string.阅读记录)
        requireView().findViewById<RadioButton>(R.id.rd3).text = getString(R.string.笔记)
        // Any checked id other than rd1 or rd2 selects page 2, so the page order must match rd1,
        // rd2 and rd3.
        requireView().findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { _, checkedId ->
            when(checkedId){
                R.id.rd1-> requireView().findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 0
                R.id.rd2-> requireView().findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 1
                else-> requireView().findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 2
            }
        }
        // Without arguments no adapter is set, so the pager stays empty even though tab changes
        // still set currentItem.
        arguments?.let {
            val bookRackFragment = MyBookRackFragment()
            val readRecordFragment = ReadRecordFragment()
            val noteFragment = ReadNoteFragment()
            // All three children get the same Bundle instance, and ReadRecordFragment reads
            // "universityId" from it.
            bookRackFragment.arguments = it
            readRecordFragment.arguments = it
            noteFragment.arguments = it
            // init viewpager
            requireView().findViewById<NoScrollViewPager>(R.id.vpPager).adapter = FragmentViewPagerAdapter(childFragmentManager,
                    arrayListOf(
                            bookRackFragment,
                            readRecordFragment,
                            noteFragment
                    )
            )
        }
    }
}
