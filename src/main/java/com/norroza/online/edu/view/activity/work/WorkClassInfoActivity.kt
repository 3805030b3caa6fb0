/*
 * Shows how one class did on a piece of homework, split across four pager pages: checked,
 * unchecked, submitted and not submitted. The homework arrives as JSON under "work", and "pos"
 * picks the starting class from its class list. Each fragment is configured with the homework id
 * and the id of the class at position. Tapping the title opens a picker of class names, and the
 * current ids are pushed back into the fragments when another class is chosen, when a matching
 * activity result arrives, or when the window regains focus.
 */
package com.norroza.online.edu.view.activity.work

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResTeachWork
import com.norroza.online.edu.api.bean.response.SignInClass
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.work.WorkAllSubmitFragment
import com.norroza.online.edu.view.fragment.work.WorkSubmitedFragment
import com.norroza.online.edu.view.fragment.work.WorkUnSubmitFragment
import kotlinx.android.synthetic.main.activity_work_class_info.*
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.txtRes
import unnamed.DateUtils

/**
 * 班级作业提交与批改情况页面
 *
 */
class WorkClassInfoActivity : UIActivity() {
    private val tag = javaClass.name
    private var REQ_CODE = 0x112
    private val fragments = ArrayList<Fragment>()
    /**
     * f1 and f2 share one fragment class, and the first setType argument tells them apart: 1 for
     * the checked tab and 0 for the unchecked tab.
     */
    private val f1 = WorkSubmitedFragment()
    private val f2 = WorkSubmitedFragment()
    private val f3 = WorkAllSubmitFragment()
    private val f4 = WorkUnSubmitFragment()
    private var data = ArrayList<SignInClass>()
    /**
     * Index into data of the class being shown; every data[position] lookup assumes it is in
     * range, including the "pos" value read from the extras.
     */
    private var position: Int = 0
    private var homeWork: ResTeachWork.TeachWork? = null

    /**
     * Read from the "mcqHalf" extra, -1 when absent, and written back into the extras bundle
     * before the fragments are created.
     */
    private var mcqHalf: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work_class_info)
        init()
    }

    private fun init() {
        rd1.txtRes(R.string.isChecked)
        rd2.txtRes(R.string.未批改)
        rd3.txtRes(R.string.isCommit)
        rd4.txtRes(R.string.未提交)
        val bundle = intent.extras
        if (bundle != null) {
            homeWork = GsonUtil.fromJson(bundle.getString("work"), ResTeachWork.TeachWork().javaClass) as ResTeachWork.TeachWork?
            position = bundle.getInt("pos", 0)
            mcqHalf = bundle.getInt("mcqHalf", -1)
            if (homeWork != null) {
                data.addAll(homeWork!!.classDtos)
                // With an empty class list no fragments are created, so the adapter set below has
                // no pages and the title is never set.
                if (data.isNotEmpty()) {
                    setRight(1)
                    initFragment()
                }
            }
        }
        rgTab.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rd1 -> {
                    vpPager.currentItem = 0
                }
                R.id.rd2 -> {
                    vpPager.currentItem = 1
                }
                R.id.rd3 -> {
                    vpPager.currentItem = 2
                }
                else -> {
                    vpPager.currentItem = 3
                }
            }
        }
        cvTitle.titleTxtView.setOnClickListener {
            showSchools()
        }
        vpPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // Keeps the radio tab in step with a swiped page, the reverse of the tab listener
            // above.
            override fun onPageSelected(p0: Int) {
                when (p0) {
                    0 -> rgTab.check(R.id.rd1)
                    1 -> rgTab.check(R.id.rd2)
                    2 -> rgTab.check(R.id.rd3)
                    else -> rgTab.check(R.id.rd4)
                }
            }
        })
        vpPager.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }

    private fun initFragment() {
        // Cleared so the four fragments are added once and in tab order, which is the page order
        // both listeners rely on.
        fragments.clear()
        val bundle = intent.extras
        bundle?.putInt("mcqHalf", mcqHalf)
        f1.arguments = intent.extras
        f1.setType(1, homeWork!!.id, data[position].id)
        fragments.add(f1)

        f2.arguments = intent.extras
        f2.setType(0, homeWork!!.id, data[position].id)
        fragments.add(f2)
        f3.arguments = intent.extras
        f3.setType(homeWork!!.id, data[position].id)
        fragments.add(f3)
        f4.setType(homeWork!!.id, data[position].id)
        f4.arguments = intent.extras
        fragments.add(f4)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE) {
            if (data != null && data.extras != null) {
                notifyFrg()
            }
        }
    }

    private fun setRight(show: Int) {
        if (show == 0) {
            // Both branches show the current class name as the title; only a non-zero show adds
            // the dropdown icon that marks the title as opening the class picker.
            cvTitle.setTitleWithBack(data[position].name, this)
            cvTitle.titleTxtView.setCompoundDrawables(null, null, null, null)
        } else {
            cvTitle.setTitleWithBack(data[position].name, this)
            val drawable = resources.getDrawable(R.mipmap.btn_xl)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            cvTitle.titleTxtView.setCompoundDrawables(null, null, drawable, null)
        }
    }

    private fun showSchools() {
        //选择器
        if (data.isNotEmpty()) {
            val list = ArrayList<String>()
            // Names are listed in data order, so the picker's options1 is directly an index into
            // data.
            for (s in data) {
                list.add(s.name)
            }
            DateUtils.showList(this, list, OnOptionsSelectListener { options1, _, _, _ ->
                if (position != options1) {
                    position = options1
                    if (data.isNotEmpty()) {
                        setRight(1)
                    }
                    notifyFrg()
                }
            })
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Only the fragment behind the checked tab is reconfigured when the window regains focus,
        // for example after returning from another screen.
        if (hasFocus && homeWork != null && data.isNotEmpty()) {
            if (rgTab.checkedRadioButtonId == R.id.rd1) {
                f1.setType(1, homeWork!!.id, data[position].id)
            } else if (rgTab.checkedRadioButtonId == R.id.rd2) {
                f2.setType(0, homeWork!!.id, data[position].id)
            } else if (rgTab.checkedRadioButtonId == R.id.rd3) {
                f3.setType(homeWork!!.id, data[position].id)
            } else {
                f4.setType(homeWork!!.id, data[position].id)
            }
        }
    }

    /**
     * Requires homeWork to be set and position to be valid; it is called after a class change and
     * after a REQ_CODE result that carries extras.
     */
    private fun notifyFrg() {
        f1.setType(1, homeWork!!.id, data[position].id)
        f2.setType(0, homeWork!!.id, data[position].id)
        f3.setType(homeWork!!.id, data[position].id)
        f4.setType(homeWork!!.id, data[position].id)
    }
}
