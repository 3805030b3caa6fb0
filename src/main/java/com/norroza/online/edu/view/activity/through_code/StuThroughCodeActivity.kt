/*
 * Hosts the student's campus access code page and scan record page in a two-page pager switched by
 * a radio group. The title's right text serves as a filter only on the record page, and its click
 * is forwarded to the kept StuCodeRecordFragment instance. The window is marked secure so its
 * content is kept out of screenshots and recordings.
 */
package com.norroza.online.edu.view.activity.through_code

import android.os.Bundle
import android.view.WindowManager

import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.through_code.StuCodeRecordFragment
import com.norroza.online.edu.view.fragment.through_code.StuThroughCodeFragment

import kotlinx.android.synthetic.main.activity_stu_through_code.*

/**
 * 学生的 校园出入码界面
 */
class StuThroughCodeActivity : UIActivity() {

    private var recordFragment: StuCodeRecordFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the content view so the secure flag covers the window from the start.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_stu_through_code)
        // The click calls the record fragment's own time picker; the label is shown only while
        // page 1 is selected.
        cvTitle.rightTxtView.setOnClickListener { recordFragment?.showTimePicker() }
        cvTitle.setTitleWithBack(getString(R.string.校园出入码), this)
        rgTag.setOnCheckedChangeListener { _, id ->
            when (id) {
                rd1.id -> {
                    cvTitle.title = getString(R.string.校园出入码)
                    cvTitle.rightTxtView.text = ""
                    vpPager.currentItem = 0
                }
                else -> {
                    cvTitle.title = getString(R.string.扫码记录)
                    cvTitle.rightTxtView.text = getString(R.string.filter)
                    vpPager.currentItem = 1
                }
            }
        }
        // Kept in a field so the title click reaches the same instance the pager shows at index 1.
        recordFragment = StuCodeRecordFragment()
        vpPager.adapter = FragmentViewPagerAdapter(supportFragmentManager, arrayListOf(StuThroughCodeFragment(), recordFragment!!))
    }
}
