/*
 * Shows the join-class history as two JoinClassListFragment pages, switched by a radio group. The
 * class id comes from either the "obj" JSON extra or the "classId" int extra. Each source that is
 * present adds its own pair of fragments, so with both present the list holds four. The pager
 * adapter is set only after those fragments are built.
 */
package com.norroza.online.edu.view.activity.join_class

import android.os.Bundle
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.join_class.JoinClassListFragment
import com.norroza.online.edu.widget.CustomTitleBar
import kotlinx.android.synthetic.main.activity_sign_record_t.*
import unnamed.txtRes

/**
 * 入班记录
 */
class JoinClassRecordActivity : UIActivity() {
    private val tag = javaClass.name

    private var cls: ResTeachClass.TeachClass? = null
    private val fragments: ArrayList<Fragment> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_record_t)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.historyRecord),
                this)
        rd1.txtRes(R.string.attendance_yes)
        rd2.txtRes(R.string.attendance_no)
        // rd1 selects page 0, and any other checked id selects page 1.
        rgTab.setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            if (checkedId == R.id.rd1) {
                vpPager.setCurrentItem(0)
            } else {
                vpPager.setCurrentItem(1)
            }
        }
        intent?.apply {
            extras?.apply {
                // The JSON is parsed only when "obj" is present and non-empty.
                if (!(getString("obj").isNullOrEmpty())) {
                    cls = GsonUtil.fromJson(getString("obj"), ResTeachClass.TeachClass().javaClass) as ResTeachClass.TeachClass
                    cls?.run { initFragment(this@run) }
                }
                // getInt returns 0 for a missing key, so only a positive id adds fragments.
                if (getInt("classId") > 0) {
                    initFragment(getInt("classId"))
                }

                // Set inside the extras block, so without extras the pager gets no adapter.
                vpPager.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
            }
        }
    }

    private fun initFragment(cls: ResTeachClass.TeachClass) {
        val fragment1 = JoinClassListFragment()
        val fragment2 = JoinClassListFragment()
        // Type "2" goes first and "3" second, matching the page indexes that rd1 and rd2 select.
        fragment1.setType("2", cls.id)
        fragments.add(fragment1)
        fragment2.setType("3", cls.id)
        fragments.add(fragment2)
    }

    /**
     * The same pair as the overload above, built from a bare class id.
     */
    private fun initFragment(cls: Int) {
        val fragment1 = JoinClassListFragment()
        val fragment2 = JoinClassListFragment()
        fragment1.setType("2", cls)
        fragments.add(fragment1)
        fragment2.setType("3", cls)
        fragments.add(fragment2)
    }
}
