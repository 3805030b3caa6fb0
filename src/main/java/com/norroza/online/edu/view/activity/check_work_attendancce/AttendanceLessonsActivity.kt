/*
 * Shows a three-tab attendance screen (lessons, attendance records, remedy records) scoped to one
 * school chosen from a list the server returns. Loading the schools drives setup in a fixed order:
 * the list is fetched, the last-used school id is restored from PrefsCache, the selector and
 * fragments are updated, and only then is the pager built. All three fragments get the same
 * universityId/universityName pair, first as arguments and again via setType whenever the
 * selection changes. The chosen id is written back to PrefsCache so the next visit starts on the
 * same school.
 */
package com.norroza.online.edu.view.activity.check_work_attendancce

import android.os.Bundle
import android.view.View
import android.widget.PopupWindow

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.class_schedule.TableSchool
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.check_work_attendance.AttendanceLessonsFragment
import com.norroza.online.edu.view.fragment.check_work_attendance.TeacherAttendanceRecordFragment
import com.norroza.online.edu.view.fragment.check_work_attendance.TeacherRemedyFragment

import kotlinx.android.synthetic.main.activity_attendance_lessons.*

import unnamed.PrefsCache
import unnamed.ToastUtils

class AttendanceLessonsActivity : UIActivity() {
    /**
     * Used both as the loading-dialog key and as the request tag for the school fetch.
     */
    private val tag=javaClass.name
    private val lessonsFragment = AttendanceLessonsFragment()
    private val recordFragment = TeacherAttendanceRecordFragment()
    private val remedyFragment = TeacherRemedyFragment()
    /**
     * Index into schools; it stays 0 unless a cached id matches or the user picks another entry.
     */
    private var schoolPos = 0
    private val schools = ArrayList<TableSchool>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_lessons)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.考勤), this)
        // Tab index maps directly to pager page 0, 1 or 2; only the record tab shows the filter
        // text in the title bar.
        rgTab.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbLessons -> {
                    vpPager.currentItem = 0
                    cvTitle.setTitleWithBack(getString(R.string.考勤), this)
                    cvTitle.rightTxtView.text = ""
                }
                R.id.rbRecord -> {
                    vpPager.currentItem = 1
                    cvTitle.setTitleWithBack(getString(R.string.考勤记录), this)
                    cvTitle.rightTxtView.text = getString(R.string.filter)
                }
                else -> {
                    vpPager.currentItem = 2
                    cvTitle.setTitleWithBack(getString(R.string.补卡记录), this)
                    cvTitle.rightTxtView.text = ""
                }
            }
        }
        getSchools()
    }

    private fun initFragment() {
        // The click listener is attached only once schools have loaded, so before that the right
        // title text does nothing.
        cvTitle.rightTxtView.setOnClickListener { recordFragment.toFilter() }
        val fragmentList = ArrayList<Fragment>()
        val bundle = Bundle()
        // Needs a non-empty schools list; the only caller runs this after checking isNotEmpty.
        bundle.putInt("universityId", schools[schoolPos].id)
        bundle.putString("universityName", schools[schoolPos].name)
        lessonsFragment.arguments = bundle
        recordFragment.arguments = bundle
        remedyFragment.arguments = bundle
        fragmentList.add(lessonsFragment)
        fragmentList.add(recordFragment)
        fragmentList.add(remedyFragment)
        vpPager.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragmentList)
    }

    /**
     * Pushes the current school to fragments that already exist, so switching schools does not
     * rebuild the pager.
     */
    private fun notifyFrg() {
        val bundle = Bundle()
        bundle.putInt("universityId", schools[schoolPos].id)
        bundle.putString("universityName", schools[schoolPos].name)
        lessonsFragment.setType(bundle)
        recordFragment.setType(bundle)
        remedyFragment.setType(bundle)
    }

    private fun getSchools(){
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_T_SCHOOLS,this.tag,object :NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                schools.clear()
                schools.addAll(GsonUtil.parseList(resp?.data, TableSchool()::class.java))
                // Runs before setSchool so the restored position is what gets shown and re-cached.
                getCacheSchool()
                if (schools.isNotEmpty()){
                    setSchool()
                    initFragment()
                }else{
                    // With no schools, initFragment is skipped and the pager is left without an
                    // adapter.
                    ToastUtils.showResToast(R.string.未获取到学校组织信息)
                }
                dismissLoading()
            }

            // On failure the fragments are never set up and there is no retry here.
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        },getToken())
    }
    private fun getCacheSchool(){
        // Example: cached id 7 with schools whose ids are [3, 7] gives schoolPos 1; with no match
        // the previous position is kept.
        val c = PrefsCache.getInstance().getInt("TSchoolId")
        for (school in schools){
            if (c==school.id){
                schoolPos = schools.indexOf(school)
            }
        }
    }
    private fun setSchool() {
        // The selector row is hidden when there is only one school to choose from.
        if (schools.size==1){
            llSelect.visibility = View.GONE
        }else{
            llSelect.visibility = View.VISIBLE
        }
        tvSelect.text = schools[schoolPos].name
        // Persisting here covers both the first load and every later pick from the popup.
        PrefsCache.getInstance().putInt("TSchoolId", schools[schoolPos].id)
        tvSelect.setOnClickListener {
            showSchools()
        }
        notifyFrg()
    }

    private fun showSchools() {
        if (schools.isNotEmpty()) {
            val schoolNames = ArrayList<String>()
            for (school in schools) {
                schoolNames.add(school.name)
            }
            val pop = PopWindowUtil.getWhiteSimpleListPop(this,
                    object : PopWindowUtil.InputResultListener {
                        override fun onResult(pos: Int, content: String, pop: PopupWindow) {
                            // pos indexes schoolNames, which was built in the same order as
                            // schools, so it maps straight back to a school.
                            schoolPos = pos
                            setSchool()
                            pop.dismiss()
                        }
                    }, schoolNames)
            pop.isOutsideTouchable = false
            pop.isFocusable = true
            // This second assignment is the one in effect, overriding the false set just above.
            pop.isOutsideTouchable = true
            pop.showAsDropDown(llSelect)
        }
    }
}
