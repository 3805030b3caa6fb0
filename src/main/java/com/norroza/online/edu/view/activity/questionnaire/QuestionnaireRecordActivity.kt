/*
 * Shows questionnaire history for one school in two pages, each a QuestionnaireRecordFragment,
 * switched by a radio group. init labels the tabs and starts getSchools. On a non-empty result the
 * two fragments are added, setSchool hands the school id to both, and only then is the pager
 * adapter attached. Picking another school later calls setSchool again, which updates the existing
 * fragments without rebuilding the pager.
 */
package com.norroza.online.edu.view.activity.questionnaire

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.api.QuestionnaireApi
import com.norroza.online.edu.api.bean.response.class_schedule.TableSchool
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.questionnaire.QuestionnaireRecordFragment

import kotlinx.android.synthetic.main.activity_questionnaire_record.*

import unnamed.DateUtils
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.ToastUtils
import unnamed.txtRes

class QuestionnaireRecordActivity: UIActivity() {
    private val TAG = this.javaClass.name
    /**
     * Backs the pager. initFragment adds f1 then f2, so page 0 is f1 and page 1 is f2, matching
     * rd1 and rd2.
     */
    private val fragments = ArrayList<Fragment>()
    private val f1 = QuestionnaireRecordFragment()
    private val f2 = QuestionnaireRecordFragment()
    private val schools = ArrayList<TableSchool>()
    private var schoolPos = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questionnaire_record)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.historyRecord), this)
        rd1.txtRes(R.string.已填写)
        rd2.txtRes(R.string.逾期未填写)
        // rd1 selects page 0, and any other checked id selects page 1.
        rgTab.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd1){
                vpPager.currentItem = 0
            }else{
                vpPager.currentItem = 1
            }
        }
        getSchools()
    }

    private fun initFragment(){
        fragments.add(f1)
        fragments.add(f2)
    }
    /**
     * Each fragment gets its own type string together with the same school id.
     */
    private fun notify(universityId: Int){
        f1.setType("1", universityId)
        f2.setType("3", universityId)
    }

    private fun getSchools() {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(QuestionnaireApi.GET_UNIVERSITY, TAG, object : NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                schools.clear()
                schools.addAll(GsonUtil.parseList(resp?.data, TableSchool().javaClass))
                // The order matters: the fragments are added, then given the school, then the
                // adapter is attached. With no schools the pager gets no adapter.
                if (schools.isNotEmpty()){
                    initFragment()
                    setSchool()
                    setAdapter()
                } else {
                    ToastUtils.showResToast(R.string.未获取到学校组织信息)
                }
                // The loading dialog is closed after success and after an empty result alike.
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    /**
     * Updates the label and picker visibility, then pushes the selected school's id to both
     * fragments.
     */
    private fun setSchool() {
        tvSelect.text = schools[schoolPos].name
        llSelect.setOnClickListener { showSchools() }
        llSelect.visibility = if (schools.size > 1) View.VISIBLE else View.GONE
        notify(schools[schoolPos].id)
    }
    private fun setAdapter(){
        val adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
        vpPager.adapter = adapter
    }

    private fun showSchools() {
        if (schools.isNotEmpty()){
            val arr = ArrayList<String>()
            for (school in schools){
                arr.add(school.name)
            }
            DateUtils.showList(this, arr, object : OnOptionsSelectListener{
                override fun onOptionsSelect(option1: Int, option2: Int, option3: Int, v: View?) {
                    // Selecting the already chosen school is ignored; any other one re-notifies
                    // both fragments.
                    if (schoolPos != option1) {
                        schoolPos = option1
                        setSchool()
                    }
                }
            })
        }
    }
}
