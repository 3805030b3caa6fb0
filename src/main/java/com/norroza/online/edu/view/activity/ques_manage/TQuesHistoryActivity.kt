/*
 * Shows a teacher's question history as two tabs, each a `TQuesRecordFragment` in a view pager.
 * The radio group selects the page: the first tab is labelled R.string.未解决 and is given type "2",
 * while the second is labelled R.string.已解决 and is given type "1". Both fragments receive the same
 * extras and the same `classId`, so `classId` has to be read before `initFragment` runs. A result
 * that matches `REQ_CODE` reapplies the types through `doIt`.
 */
package com.norroza.online.edu.view.activity.ques_manage

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.ques_manage.TQuesRecordFragment
import com.norroza.online.edu.widget.CustomTitleBar
import kotlinx.android.synthetic.main.activity_sign_record_t.*
import unnamed.txtRes

class TQuesHistoryActivity : UIActivity() {
    private val tag = this::class.java.name
    /**
     * The request code that `onActivityResult` checks against.
     */
    private var REQ_CODE = 274

    /**
     * Is -1 until the extras are read; `getInt` returns 0 when the key is missing.
     */
    private var classId = -1
    private val fragments = ArrayList<Fragment>()
    private val firstRecordFragment = TQuesRecordFragment()
    private val secondRecordFragment = TQuesRecordFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_record_t)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.historyRecord), this)
        rd1.txtRes(R.string.未解决)
        rd2.txtRes(R.string.已解决)
        // Any checked id other than `rd1` selects page 1.
        rgTab.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rd1 -> {
                    vpPager.currentItem = 0
                }
                else -> {
                    vpPager.currentItem = 1
                }
            }
        }

        intent.extras?.let {
            classId = it.getInt("classId")
        }
        // This runs after `classId` is read, because `setType` receives it. It runs before the
        // adapter is built, because the adapter takes the filled list.
        initFragment()
        vpPager.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }

    private fun initFragment() {
        // Both fragments share the activity's extras bundle as their arguments.
        firstRecordFragment.arguments = intent.extras
        firstRecordFragment.setType("2", classId)
        fragments.add(firstRecordFragment)

        secondRecordFragment.arguments = intent.extras
        secondRecordFragment.setType("1", classId)
        fragments.add(secondRecordFragment)
    }

    //*******************筛选区域****************************
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for `REQ_CODE` that carries extras triggers `doIt`; every other result
        // is ignored.
        if (resultCode == RESULT_OK && requestCode == REQ_CODE) {
            if (data == null || data.extras == null) {
                return
            } else {
                doIt()
            }
        }
    }

    /**
     * A value of 0 clears the right-hand text and icon; any other value shows the filter label
     * with the `btn_sx` icon on its right.
     */
    private fun setRight(show: Int) {
        if (show == 0) {
            findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text = ""
            findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setCompoundDrawables(null, null, null, null)
        } else {
            findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text = resources.getString(R.string.filter)
            // `setCompoundDrawables` draws a drawable only within its bounds, so the bounds are
            // set to the drawable's minimum size.
            val listdown = resources.getDrawable(R.mipmap.btn_sx).apply {
                setBounds(0, 0, minimumWidth, minimumHeight)
            }
            findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setCompoundDrawables(null, null, listdown, null)
        }
    }

    private fun doIt() {
        // Passes each fragment the same type and `classId` that `initFragment` gave it.
        firstRecordFragment.setType("2", classId)
        secondRecordFragment.setType("1", classId)
    }
}
