/*
 * Hosts two question-record lists in a pager: unsolved questions (type "2") first and solved
 * questions (type "1") second. A radio group switches between the pages. When a started screen
 * returns an OK result that has extras, both lists get their types set again.
 */
package com.norroza.online.edu.view.activity.ques_manage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.ques_manage.QuesRecordFragment

import kotlinx.android.synthetic.main.activity_sign_record_t.*

import unnamed.txtRes

class QuesHistoryActivity : UIActivity() {
    private val tag = javaClass.name
    private var REQ_CODE: Int = 0x112
    /**
     * The order of this list must match the tab indexes: page 0 is unsolved and page 1 is solved.
     */
    private val fragments: ArrayList<Fragment> = ArrayList()
    private val unsolvedFragment = QuesRecordFragment()
    private val solvedFragment = QuesRecordFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_record_t)
        init()
    }


    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.historyRecord), this)
        rd1.txtRes(R.string.未解决)
        rd2.txtRes(R.string.已解决)
        rgTab.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    // Any checked id other than rd1 selects the second page.
                    R.id.rd1 -> vpPager.currentItem = 0
                    else -> vpPager.currentItem = 1
                }
            }

        })
        initFragment()
        vpPager.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }

    /**
     * The unsolved list uses type "2" and the solved list uses type "1".
     */
    private fun initFragment() {
        unsolvedFragment.setType("2")
        fragments.add(unsolvedFragment)
        solvedFragment.setType("1")
        fragments.add(solvedFragment)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result that carries a non-null intent with extras reaches doIt.
        if (resultCode == Activity.RESULT_OK) {
            data?.apply {
                extras?.apply {
                    doIt()
                }
            }
        }
    }

    private fun setRight(show: Int) {
        // A value of 0 clears the right title text and icon; any other value shows the filter
        // label with the icon at its right.
        if (show == 0) {
            cvTitle.rightTxtView.text = ""
            cvTitle.rightTxtView.setCompoundDrawables(null, null, null, null)
        } else {
            cvTitle.rightTxtView.text = resources.getString(R.string.filter)
            val drawableRight = resources.getDrawable(R.mipmap.btn_sx)
            // setCompoundDrawables does not size the drawable itself, so its bounds are set to its
            // minimum size first or it would not be drawn.
            drawableRight.setBounds(0, 0, drawableRight.minimumWidth, drawableRight.minimumHeight)
            cvTitle.rightTxtView.setCompoundDrawables(null, null, drawableRight, null)
        }

    }

    private fun doIt() {
        unsolvedFragment.setType("2")
        solvedFragment.setType("1")
    }

}
