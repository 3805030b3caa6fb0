/*
 * Hosts two tabs, a library list and a reading room, in a pager that the user cannot swipe and
 * that is switched by a radio group. Both fragments receive the launch extras as their arguments.
 * Without extras no pager adapter is set, so tab clicks have no pages to show.
 */
package com.norroza.online.edu.view.activity.online_library

import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.online_library.LibraryListFragment
import com.norroza.online.edu.view.fragment.online_library.ReadingRoomFragment
import com.norroza.online.edu.widget.NoScrollViewPager

/**图书馆列表*/
class LibraryMainActivity : UIActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_library_main)
        init()
    }

    private fun init() {
        findViewById<RadioButton>(R.id.rd1).text = getString(R.string.图书馆)
        findViewById<RadioButton>(R.id.rd2).text = getString(R.string.阅览室)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        //切换页面
        findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { _, index ->
            findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = when (index) {
                // Only rd1 maps to page 0. Any other checked id, rd2 included, selects page 1.
                R.id.rd1 -> 0
                else -> 1
            }
        }

        intent?.apply {
            if (extras != null) {
                // The list order fixes the page indices used by the radio listener: the library
                // list is page 0 and the reading room is page 1.
                val fragmentList = arrayListOf<Fragment>(LibraryListFragment(), ReadingRoomFragment())
                fragmentList[0].arguments = extras
                fragmentList[1].arguments = extras

                val mAdapter = FragmentViewPagerAdapter(supportFragmentManager, fragmentList)
                findViewById<NoScrollViewPager>(R.id.vpPager).adapter = mAdapter
            }
        }
    }


}
