/*
 * Shows a study analysis screen for the logged-in user: it loads the user's school and class
 * entries, then the terms of the chosen school, and hands the selected term to one chart fragment
 * in a pager. Control runs init, getSchools, check or the failure fallback, setSchool, getStuNum
 * and then setStuNum. Each step after a request starts from that request's callback, so the chain
 * moves on only once a response arrives. Picking another school restarts from setSchool, and
 * picking another term restarts from setStuNum(index). schoolPos and stuNumIndex hold the shared
 * selection, and isInit decides whether the fragment is created or only refreshed.
 */
package com.norroza.online.edu.view.activity.study_analyze

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.UserAllInfo
import com.norroza.online.edu.api.bean.response.study_analyze.ResSchoolNum
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.study_analyze.StuChartFragment
import kotlinx.android.synthetic.main.activity_stu_analyze.*
import unnamed.DateUtils
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.PrefsCache
import unnamed.ToastUtils

class StuAnalyzeActivity :UIActivity(){
    private val tag = javaClass.name
    private var REQ_CODE = 0x112

    private val fragments = arrayListOf<Fragment>()
    /**
     * The only page in vpPager, kept as a field so later term changes update this same instance
     * instead of building a new adapter.
     */
    private val chartFragment = StuChartFragment()

    /**
     * Both stay -1 until setSchool copies them from the selected entry; schoolId is sent as
     * universityId for the term request and classId goes to the chart.
     */
    private var classId = -1
    private var schoolId = -1

    /**
     * Index into schools of the chosen entry; starts at 0 and changes only through the picker in
     * showSchools.
     */
    private var schoolPos = 0
    private val schools = arrayListOf<UserAllInfo.ClassInfo>()

    /**
     * Index into stuNum of the shown term; setStuNum() resets it to the current term whenever the
     * list is reloaded.
     */
    private var stuNumIndex = 0
    private val stuNum = arrayListOf<ResSchoolNum>()

    /**
     * False until initFragment runs once; setStuNum(index) uses it to choose between building the
     * pager and refreshing the existing fragment.
     */
    private var isInit = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stu_analyze)
        setStatusBar(false,true)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString( R.string.studyAnalyze),this)
        // The school list is requested only when user_2 is set; otherwise nothing is loaded and no
        // fragment is created.
        if (user_2!=null){
            getSchools()
        }

        tvSchool.setOnClickListener { showSchools() }
        tvWeekNum.setOnClickListener { showSchoolNum() }
    }

    private fun initFragment(){
        fragments.clear()
        isInit = true
        // The Bundle from intent.extras is filled with the term as JSON, the user id and the class
        // id, and becomes the fragment's arguments; if the launching intent had no extras, the ?.
        // call yields null and the fragment gets no arguments.
        chartFragment.arguments = intent.extras?.apply {
            this.putString("obj",GsonUtil.toJson(stuNum[stuNumIndex]))
            this.putLong("userId",user_2!!.id)
            this.putInt("classId",classId)
        }
        fragments.add(chartFragment)
        // This runs from a network callback that can arrive after the activity is gone, so the
        // adapter is attached only while it is not destroyed.
        if (!isDestroyed){
            vpPager.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
        }
    }

    private fun notifyFragment(){
        // The arguments are rewritten with the newly selected term before the existing fragment's
        // notifyFragment is called, so they hold the new term by then.
        chartFragment.arguments = intent.extras?.apply {
            this.putString("obj",GsonUtil.toJson(stuNum[stuNumIndex]))
            this.putLong("userId",user_2!!.id)
            this.putInt("classId",classId)
        }
        if (!isDestroyed){
            chartFragment.notifyFragment()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE) {
            data?.extras
        }
    }


    /**
     * A show value of 0 clears the title bar's right text and icon; any other value shows the
     * filter label with an icon on the right.
     */
    private fun setRight(show: Int){
        if (show==0){
            cvTitle.rightTxtView.text = ""
            cvTitle.rightTxtView.setCompoundDrawables(null, null,  null, null)
        }else{
            cvTitle.rightTxtView.text = resources.getString( R.string.filter)
            val drawableLeft = resources.getDrawable(R.mipmap.btn_sx)
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; without this the icon would have empty bounds.
            drawableLeft.setBounds(0, 0, drawableLeft.minimumWidth, drawableLeft.minimumHeight)
            cvTitle.rightTxtView.setCompoundDrawables(null, null,  drawableLeft, null)
        }
    }


    private fun getSchools() {
        // Cleared first so a reload replaces the earlier entries instead of appending duplicates.
        schools.clear()
        showLoading(tag)
        val token = PrefsCache.getInstance().getString("token")
        // Without a stored token no request is made and the loading indicator closes right away.
        if (token.isNullOrEmpty()){ dismissLoading(); return }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_USER_INFO, tag, object : NetCallBack {
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // On failure the list falls back to the user info cached in MyApplication, or to
                // an empty list if none is cached, in which case setSchool shows its no-data
                // toast.
                schools.addAll(MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO?: arrayListOf())
                setSchool()
                dismissLoading()
            }

            override fun OnSuccess(resp: BaseResp?) {
                val userAllInfo = GsonUtil.fromJson(resp?.data, UserAllInfo().javaClass) as UserAllInfo
                check(userAllInfo,token)
                dismissLoading()
            }
        }, token)

    }
    /**
     * Stores the fresh user info and token in the application object, then reads the entries back
     * from it, so the success and failure paths both fill schools from the same source.
     */
    private fun check(userAllInfo: UserAllInfo, token: String) {
        MyApplication.getInstance()?.userAllInfo = userAllInfo
        MyApplication.getInstance()?.token = token
        schools.addAll(MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO?: arrayListOf())
        setSchool()
    }

    private fun setSchool(){
        // With no entries the chain stops here and no terms are requested.
        if (schools.isEmpty()){
            dismissLoading()
            ToastUtils.showFormattedToast("暂无学校信息")
            return
        }
        tvSchool.text = schools[schoolPos].schoolName
        tvSchool.setOnClickListener { showSchools() }
        // The school label and its divider show only when there is more than one entry to pick
        // from; a single entry is hidden but still used.
        tvSchool.visibility =if (schools.size>1) View.VISIBLE else View.GONE
        tvLine.visibility = tvSchool.visibility

        // A new selection changes schoolId, so getStuNum reloads the terms for that school.
        schoolId =schools[schoolPos].schoolId
        classId = schools[schoolPos].classId
        getStuNum()
    }


    //选学校
    private fun showSchools() {
        if (schools.isNotEmpty()){
            val list = arrayListOf<String>()
            // The picker lists class names, one per entry in order, so the chosen position maps
            // straight onto schoolPos.
            schools.forEach { list.add(it.className) }
            DateUtils.showList(this, list, object : OnOptionsSelectListener{
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                    // Picking the entry already selected does nothing, which avoids a needless
                    // reload.
                    if (schoolPos!=options1){
                        schoolPos = options1
                        setSchool()
                    }
                }

            })
        }
    }

    private fun showSchoolNum() {
        if (stuNum.isNotEmpty()){
            val list = arrayListOf<String>()
            stuNum.forEach { list.add(it.name) }
            DateUtils.showList(this, list, object : OnOptionsSelectListener{
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                    // Same guard as for schools: reselecting the current term does not refresh the
                    // chart.
                    if (stuNumIndex!=options1){
                        stuNumIndex = options1
                        setStuNum(stuNumIndex)
                    }
                }
            })
        }
    }


    //取学期
    private fun getStuNum() {
        val params = arrayListOf<Param>()
        params.add(Param("universityId", schoolId))

        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SCHOOL_CTTERMS,tag,object: NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val list = GsonUtil.parseList(resp?.data,ResSchoolNum().javaClass)
                // The old terms are replaced only after a successful response; on failure the
                // previous list and selection stay.
                stuNum.clear()
                stuNum.addAll(list)
                setStuNum()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }

        },getToken(), params)

    }

    private fun setStuNum(){
        // select the first term marked as current
        stuNumIndex = 0
        // For terms with currentTerm values 0, 1, 1 this picks index 1; if no term has 1 the index
        // stays 0.
        for (it in stuNum) {
            if (it.currentTerm==1){ stuNumIndex = stuNum.indexOf(it); break }
        }
        setStuNum(stuNumIndex)
    }

    private fun setStuNum(index:Int){
        // For an empty list, index 0 is not below size 0, so the label shows placeholder text and
        // the fragment is neither built nor refreshed.
        if (index<stuNum.size){
            // The label reads stuNumIndex before index is assigned to it; both callers set
            // stuNumIndex to index beforehand, so the two agree.
            tvWeekNum?.text = stuNum[stuNumIndex].name
            stuNumIndex = index
            if (!isInit){ initFragment() }
            else{ notifyFragment() }
        }else{
            tvWeekNum?.text = "暂无数据"
        }
    }
}
