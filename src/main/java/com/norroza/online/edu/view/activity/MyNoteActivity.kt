/*
 * Shows the user's course notes as a single pager page with the tab bar hidden. init() reads
 * majorId and subId from the intent extras, sets the title and the tab listener, then initFrg()
 * builds the one-fragment pager and wires the title bar. The title bar's right text switches
 * between select and cancel.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.CourseNoteFragment
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.NoScrollViewPager

import unnamed.txtRes

class MyNoteActivity : UIActivity() {
    private val TAG: String = javaClass.name
    private var subId = -1
    private var majorId = -1
    private val fragments: ArrayList<Fragment> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_note)
        init()
    }

    private fun init() {
        intent.extras?.also {
            majorId = it.getInt("majorId", -1)
            subId = it.getInt("subId", -1)
            // Runs only when extras exist, and before the listener below is attached, so it
            // changes the checked tab without moving the pager.
            findViewById<RadioGroup>(R.id.rgNote).check(R.id.tvTestNote)
        }
        findViewById<CustomTitleBar>(R.id.cvTitle).setTextForView("", getString(R.string.self_note), getString(R.string.选择))
        findViewById<RadioGroup>(R.id.rgNote).setOnCheckedChangeListener { _, checkedId -> findViewById<NoScrollViewPager>(R.id.vpNote).currentItem = if (checkedId == R.id.tvVideoNote) 0 else 1 }
        initFrg()
    }

    /** Hides the tab bar and shows only the course notes page. */
    private fun initFrg() {
        findViewById<RadioGroup>(R.id.rgNote).visibility = View.GONE


        // Kept in a local so the title bar click handler below can switch its selection mode.
        val courseNoteFragment = CourseNoteFragment()
        fragments.add(courseNoteFragment)

        findViewById<NoScrollViewPager>(R.id.vpNote).adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)

        if (majorId != -1) {
            findViewById<RadioGroup>(R.id.rgNote).check(R.id.tvTestNote)
            findViewById<NoScrollViewPager>(R.id.vpNote).currentItem = 1
        }
        findViewById<CustomTitleBar>(R.id.cvTitle).setOnClick {
            if (it.id == R.id.titlebar_txt_right) {
                // The label text is the mode flag and always flips, but the fragment's selection
                // mode changes only when user_2 is null or its type is not 1. It gets 0
                // (View.VISIBLE) to show and View.GONE to hide.
                if (findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text.contains(getString(R.string.select))) {
                    if (user_2 == null || user_2!!.type != 1) courseNoteFragment.select(0)
                    findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.txtRes(R.string.cancel)
                } else {
                    findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.txtRes(R.string.select)
                    if (user_2 == null || user_2!!.type != 1) courseNoteFragment.select(View.GONE)
                }
            } else if (it.id == R.id.titlebar_img_left) {
                onBackPressed()
            }
        }
    }
}
