/*
 * Shows two StuEvaluationTeachListFragment pages in a pager that the radio group at the top
 * switches between. Both pages are set up from the same intent extras (rId, className, isToday,
 * classesId). They differ only in the type value passed to setType: 1 for the first page and 0 for
 * the second.
 */
package com.norroza.online.edu.view.activity.evaluation_teaching

import android.content.Intent
import android.os.Bundle
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.evaluation_teaching.StuEvaluationTeachListFragment

import kotlinx.android.synthetic.main.activity_evaluation_teach_info.*

class EvaluationTeachInfoActivity : UIActivity() {
    // Filled by initFragment before the pager adapter is created. It stays empty when the intent
    // has no extras, and then the pager has no pages.
    private val fragments = ArrayList<Fragment>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evaluation_teach_info)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.评教记录), this)
        rgTab.setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
            if (checkedId == R.id.rbLeft) vpPager.setCurrentItem(0) else vpPager.setCurrentItem(1)
        }
        val intent: Intent? = intent
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                val rId = bundle.getLong("rId", 0)
                val className = bundle.getString("className", "")
                // Missing extras fall back to rId 0, an empty class name, isToday false and
                // classesId 0.
                initFragment(rId, className,bundle.getBoolean("isToday", false),bundle.getInt("classesId", 0))
            }
        }
        // The adapter is set after the fragments are added, so it sees both pages.
        vpPager.setAdapter(FragmentViewPagerAdapter(supportFragmentManager, fragments))
    }

    private fun initFragment(rId: Long, className: String,isToday: Boolean,classesId:Int) {
        val first = StuEvaluationTeachListFragment()
        val second = StuEvaluationTeachListFragment()
        first.setType(rId, className, 1,isToday,classesId)
        fragments.add(first)
        second.setType(rId, className, 0,isToday,classesId)
        fragments.add(second)
    }
}
