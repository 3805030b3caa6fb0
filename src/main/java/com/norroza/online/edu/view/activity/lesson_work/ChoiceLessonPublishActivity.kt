/*
 * Hosts a single LessonsListFragment in the shared view pager layout, with the tab group hidden.
 * onCreate sets the layout and calls init, which sets the back title, fills the fragment list
 * through initFragment and only then attaches the pager adapter. initFragment hands the launching
 * intent's extras to the fragment, both as its arguments and through setType, after adding "type"
 * = "1" to them.
 */
package com.norroza.online.edu.view.activity.lesson_work

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.lesson_work.LessonsListFragment
import kotlinx.android.synthetic.main.activity_sign_record_t.*

/**
 * 发布作业选择课程
 */
class ChoiceLessonPublishActivity : UIActivity() {
    private val tag = ChoiceLessonPublishActivity::class.java.name
    private var REQ_CODE = 0x112
    // Page list given to FragmentViewPagerAdapter; it holds only lessonsFragment once initFragment
    // has run.
    private val fragments = arrayListOf<Fragment>()
    private val lessonsFragment = LessonsListFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_record_t)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.选择课程), this)
        rgTab.visibility = View.GONE
        initFragment()
        // Must follow initFragment so the adapter is built from a list that already holds the
        // fragment.
        vpPager.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }

    private fun initFragment() {
        val bundle = intent.extras
        lessonsFragment.arguments = bundle
        bundle?.putString("type", "1")
        // The launching intent must carry extras; without them the !! throws a
        // NullPointerException here.
        lessonsFragment.setType(bundle!!)
        fragments.add(lessonsFragment)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == REQ_CODE && data != null) {
            val bundle = data.extras
        }
    }

    // A show value of 0 clears the title's right text and icon; any other value shows the filter
    // text with the btn_sx icon at its end.
    private fun setRight(show: Int) {
        if (show == 0) {
            cvTitle.rightTxtView.text = ""
            cvTitle.rightTxtView.setCompoundDrawables(null, null, null, null)
        } else {
            cvTitle.rightTxtView.text = resources.getString(R.string.filter)
            val drawable = resources.getDrawable(R.mipmap.btn_sx)
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            cvTitle.rightTxtView.setCompoundDrawables(null, null, drawable, null)

        }
    }
}
