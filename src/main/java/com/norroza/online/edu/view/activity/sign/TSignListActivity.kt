/*
 * Shows two sign-in record lists in a pager, switched by a radio group, and lets the user narrow
 * both lists through a filter screen. Tapping the title's right text opens TSignFilterActivity for
 * a result. A matching RESULT_OK reply stores class, lesson and date values and passes them to
 * both fragments. Each fragment keeps its own fixed last argument.
 */
package com.norroza.online.edu.view.activity.sign

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.sign.TSignedListFragment

import kotlinx.android.synthetic.main.activity_sign_record_t.*

class TSignListActivity : UIActivity() {

    private val tag = javaClass.name

    // Request code for the filter screen
    private var REQ_CODE = 0x112

    // Order matters because the pager shows these by index, so f2 is page 0 and f1 is page 1.
    private val fragments = ArrayList<Fragment>()

    private val f1 = TSignedListFragment()
    private val f2 = TSignedListFragment()

    private var classIds = ""
    private var start = ""
    private var end = ""
    private var offlineCourseId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_record_t)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.signInRecord), this)
        rd2.text = resources.getText(R.string.classSignIn)
        rd1.text = resources.getText(R.string.lessonSignIn)
        cvTitle.rightTxtView.setOnClickListener {
            val b = Bundle()
            startActivityForResult(TSignFilterActivity().javaClass, b, REQ_CODE)
        }

        // rd2 selects page 0 (f2, type "1"). Any other checked id selects page 1 (f1, type "2").
        rgTab.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rd2) {
                vpPager.currentItem = 0
            } else {
                vpPager.currentItem = 1
            }
        }
        // Only ever called with 1 here, so the title always shows the filter text with the icon
        // drawn to its right.
        setRight(1)
        initFragment()
        vpPager.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }

    private fun initFragment() {
        // Both start with empty strings in the positions that applyFilter later fills with start,
        // end, class and lesson values. Only the last argument differs.
        f1.setTime("", "", "", "", "2")
        f2.setTime("", "", "", "", "1")
        fragments.apply {
            add(f2)
            add(f1)
        }
    }

    private fun setRight(show: Int) {
        if (show == 0) {
            cvTitle.rightTxtView.text = ""
            cvTitle.rightTxtView.setCompoundDrawables(null, null, null, null)
            return
        }
        cvTitle.rightTxtView.text = resources.getString(R.string.filter)
        val drawable = resources.getDrawable(R.mipmap.btn_sx)
        // setCompoundDrawables draws nothing until the drawable has bounds, so they are set to its
        // minimum size.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        cvTitle.rightTxtView.setCompoundDrawables(null, null, drawable, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from other requests, cancellations and replies without data are ignored, which
        // leaves the previous filter in place.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE && data != null) {
            data.extras?.let {
                // Missing keys fall back to "", so an absent value is passed on as empty rather
                // than null.
                classIds = it.getString("classId", "")
                offlineCourseId = it.getString("lessonId", "")
                end = it.getString("end", "")
                start = it.getString("start", "")
                applyFilter()
            }
        }
    }

    private fun applyFilter() {
        // Both lists get the same values. Only the last argument tells them apart, and it matches
        // the one used in initFragment.
        f1.setTime(start, end, classIds, offlineCourseId, "2")
        f2.setTime(start, end, classIds, offlineCourseId, "1")
    }

}
