/*
 * Shows the user's collected items in a pager: a course collection page always, and a resource
 * collection page plus the tab bar only when both isStudent() and isNormal() are false. init()
 * reads the intent extras, labels and wires the tabs, fills the fragments list, gives it to the
 * pager adapter and may then jump to the second page. The title bar's right text switches the
 * course page in and out of selection mode.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.CourseCollectFragment
import com.norroza.online.edu.view.fragment.source_disk.MainSourcesCollectFragment
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.NoScrollViewPager

import unnamed.txtRes

class MyCollectActivity : UIActivity() {

    /**
     * -1 means the extra was absent; any other majorId opens the second page at the end of init().
     */
    private var majorId = -1
    private var subjectId = -1
    /**
     * Pager pages in tab order: index 0 is course collections, and index 1 is resources when that
     * page is added.
     */
    val fragments: ArrayList<Fragment> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_note)
        init()
    }

    private fun init() {
        intent.extras?.also {
            majorId = it.getInt("majorId", -1)
            subjectId = it.getInt("subId", -1)
        }
        findViewById<RadioButton>(R.id.tvVideoNote).txtRes(R.string.videoCourse)
        findViewById<RadioButton>(R.id.tvNewsCollect).visibility = View.GONE
        findViewById<RadioButton>(R.id.tvTestNote).txtRes(R.string.教学资源)
        // The resource tab is only shown to users who are neither students nor normal users
        findViewById<RadioGroup>(R.id.rgNote).visibility = if (!isStudent() && !isNormal()) View.VISIBLE else View.GONE
        findViewById<CustomTitleBar>(R.id.cvTitle).setTextForView("", getString(R.string.self_collect), getString(R.string.select))
        // Any checked id other than tvVideoNote, such as tvTestNote, maps to page 1.
        findViewById<RadioGroup>(R.id.rgNote).setOnCheckedChangeListener { _, checkedId -> findViewById<NoScrollViewPager>(R.id.vpNote).currentItem = if (checkedId == R.id.tvVideoNote) 0 else 1 }
        val f = CourseCollectFragment()
        fragments.add(f)
        if (!isStudent() && !isNormal()) {
            fragments.add(MainSourcesCollectFragment())
        }
        findViewById<NoScrollViewPager>(R.id.vpNote).adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
        // check() fires the listener above when the checked tab changes, which already selects
        // page 1; the explicit assignment also sets page 1 if the tab was already checked.
        if (majorId != -1) {
            findViewById<RadioGroup>(R.id.rgNote).check(R.id.tvTestNote)
            findViewById<NoScrollViewPager>(R.id.vpNote).currentItem = 1
        }
        findViewById<CustomTitleBar>(R.id.cvTitle).setOnClick {
            if (it.id == R.id.titlebar_txt_right) {
                // The right label's text is the mode flag: while it reads select, a tap calls
                // select with 0 (View.VISIBLE) on the course page and relabels it cancel;
                // otherwise it restores select and passes View.GONE. Only the course page gets
                // this call, not the resource page.
                if (findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text.contains(getString(R.string.select))) {
                    f.select(0)
                    findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.txtRes(R.string.cancel)
                } else {
                    findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.txtRes(R.string.select)
                    f.select(View.GONE)
                }
            } else if (it.id == R.id.titlebar_img_left) {
                onBackPressed()
            }
        }
    }
}
