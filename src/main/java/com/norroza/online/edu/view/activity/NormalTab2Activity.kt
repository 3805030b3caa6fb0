/*
 * Shows two NormalListFragment pages in a view pager under a two-button radio tab, and switches
 * pages when the tab changes. It also filters activity results and can toggle a filter label in
 * the title bar.
 */
package com.norroza.online.edu.view.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.NormalListFragment
import kotlinx.android.synthetic.main.activity_sign_record_t.*
import unnamed.txtRes
import java.util.ArrayList

class NormalTab2Activity : UIActivity() {

    private val tag = this.javaClass.name

    private var REQ_CODE = 0x112

    /**
     * Page order follows this list: leaveFragment at index 0, stayFragment at index 1, matching
     * rd1 and rd2.
     */
    private val fragments = ArrayList<Fragment>()
    private val leaveFragment = NormalListFragment()
    private val stayFragment = NormalListFragment()


    private fun initFragment() {
        fragments.add(leaveFragment)
        fragments.add(stayFragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_record_t)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.signInRecord), this)
        rd1.txtRes(R.string.离校)
        rd2.txtRes(R.string.留校)
        // rd1 selects page 0; any other checked id, including rd2, selects page 1.
        rgTab.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd1) {
                vpPager.currentItem = 0
            } else {
                vpPager.currentItem = 1
            }
        }
        //fragment
        initFragment()
        // initFragment must run first so the adapter is given both pages.
        vpPager.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for REQ_CODE that carries an Intent gets past this check.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE && data != null) {
            data.extras?.let {

            }
        }
    }

    private fun setRight(show: Int) {
        // 0 clears the label and drawable; any other value shows the filter text with the btn_sx
        // icon on the right.
        if (show == 0) {
            cvTitle.rightTxtView.text = ""
            cvTitle.rightTxtView.setCompoundDrawables(null, null, null, null)
        } else {
            cvTitle.rightTxtView.text = resources.getString(R.string.filter)
            val drawable: Drawable = resources.getDrawable(R.mipmap.btn_sx)
            // setCompoundDrawables draws nothing without bounds, so the minimum size is set here
            // first.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            cvTitle.rightTxtView.setCompoundDrawables(null, null, drawable, null)
        }
    }
}
