/*
 * Shows an attendance list for one term in a pager whose single page is a StuAttedListFragment.
 * The term, user id and class id arrive as launch extras. init reads them, then initFragment
 * passes the term's start and end dates and the ids to the fragment before the adapter is
 * attached. The tab group that switches pages is hidden. A result that returns with REQ_CODE
 * stores a lesson id and a date range and then calls doIt.
 */
package com.norroza.online.edu.view.activity.study_analyze

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.study_analyze.ResSchoolNum
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.study_analyze.StuAttedListFragment
import kotlinx.android.synthetic.main.activity_sign_record_t.*

class StuAttendanceListActivity : UIActivity() {
    private val tag = javaClass.name
    private var REQ_CODE = 0x112

    private val fragments = arrayListOf<Fragment>()
    private val attedFragment = StuAttedListFragment()
    private val attedFragment2 = StuAttedListFragment()

    private var classId = -1
    private var userId = -1

    // These are filled only from an activity result, not from the launch extras.
    private var start = ""
    private var end = ""
    private var  offlineCourseId = ""


    private var stuNum: ResSchoolNum? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_record_t)
        setStatusBar(false,true)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.假勤列表),this)
        rd1.text = resources.getText(R.string.applyAttendance)
        rd2.text = resources.getText(R.string.addAttendance)
        rgTab.visibility = View.GONE
        // rd1 selects page 0 and any other checked button selects page 1.
        rgTab.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd1) {
                vpPager.currentItem = 0
            } else {
                vpPager.currentItem = 1
            }
        }

        // With no extras none of these fields is set and stuNum stays null, so the !! in
        // initFragment throws; the launching intent must carry the term JSON under "obj".
        intent.extras?.apply {
            userId = this.getInt("userId",-1)
            stuNum = GsonUtil.fromJson(this.getString("obj",""),ResSchoolNum().javaClass) as ResSchoolNum
            classId = this.getInt("classId")
        }
        // initFragment must run first, since the adapter is built from the fragments list that it
        // fills.
        initFragment()
        vpPager.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }

    private fun initFragment(){
        // The fragment gets the launch extras as its arguments, and setTime also passes the term's
        // date range, both ids and a fixed "2".
        attedFragment.arguments = intent.extras
        // These locals shadow the start and end fields, which keep their values.
        var start = stuNum!!.startDate
        var end = stuNum!!.endDate
        attedFragment.setTime(start, end,classId,userId,"2")
        fragments.add(attedFragment)
    }

    // A show value of 0 clears the title bar's right text and icon; any other value shows the
    // filter label with a right-side icon.
    private fun setRight(show: Int){
        if (show==0){
            cvTitle.rightTxtView.text = ""
            cvTitle.rightTxtView.setCompoundDrawables(null, null,  null, null)
        }else{
            cvTitle.rightTxtView.text = resources.getString( R.string.filter)
            val drawableLeft = resources.getDrawable(R.mipmap.btn_sx)
            // Bounds are set to the drawable's minimum size because setCompoundDrawables draws
            // with the drawable's existing bounds.
            drawableLeft.setBounds(0, 0, drawableLeft.minimumWidth, drawableLeft.minimumHeight)
            cvTitle.rightTxtView.setCompoundDrawables(null, null,  drawableLeft, null)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE) {
            // A result without extras is ignored; missing keys default to empty strings before
            // doIt runs.
            data?.extras?.apply{
                offlineCourseId = this.getString("lessonId","")
                end = this.getString("end","")
                start = this.getString("start","")
                doIt()
            }
        }
    }

    private fun doIt(){

    }

}
