/*
 * Shows two PQuesRecordFragment pages in a view pager, switched by the rd1 and rd2 radio buttons.
 * Both fragments receive the intent extras and classId; f1 starts with type "1" and f2 with type
 * "2". A RESULT_OK result for REQ_CODE that carries extras makes doIt swap those types between the
 * two fragments. setRight switches the title's right text between empty and a filter label with an
 * icon.
 */
package com.norroza.online.edu.view.activity.president_ques

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.president_ques.PQuesRecordFragment
import kotlinx.android.synthetic.main.activity_sign_record_t.*

class PresidentQuesHisActivity : UIActivity() {
    private val tag = javaClass.name

    private var REQ_CODE = 0x112

    // -1 when there are no extras. getInt gives 0 when extras exist but lack "classId".
    private var classId = -1

    private val fragments = ArrayList<Fragment>()
    private val f1: PQuesRecordFragment = PQuesRecordFragment()
    private val f2: PQuesRecordFragment = PQuesRecordFragment()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_record_t)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.historyRecord), this)
        rd1.text = "待解决"
        rd2.text = "已解决"
        // Any checked id other than rd1 selects the second page.
        rgTab.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rd1) {
                vpPager.currentItem = 0
            } else {
                vpPager.currentItem = 1
            }
        }
        intent.extras?.apply {
            classId = getInt("classId")
        }
        initFragment()
        // initFragment must run first, because the adapter is built from the fragments list as it
        // stands.
        vpPager.adapter = (FragmentViewPagerAdapter(supportFragmentManager, fragments))
    }

    private fun initFragment() {
        f1.arguments = intent.extras
        f1.setType("1", classId)
        fragments.add(f1)
        f2.arguments = intent.extras
        f2.setType("2", classId)
        fragments.add(f2)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        // The request must succeed and carry extras; otherwise nothing changes.
        if (requestCode == REQ_CODE && data != null && data.extras != null) {
            doIt()
        }

    }

    // A value of 0 clears the text and icon, and any other value shows both.
    private fun setRight(show: Int) {
        if (show == 0) {
            cvTitle.rightTxtView.text = ""
            cvTitle.rightTxtView.setCompoundDrawables(null, null, null, null)
            return
        }
        cvTitle.rightTxtView.text = resources.getString(R.string.filter)
        val drawable = resources.getDrawable(R.mipmap.btn_sx)
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // intrinsic minimum size first.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        cvTitle.rightTxtView.setCompoundDrawables(null, null, drawable, null)
    }

    // 交换两个页面的问题状态
    private fun doIt() {
        f1.setType("2", classId)
        f2.setType("1", classId)
    }
}
