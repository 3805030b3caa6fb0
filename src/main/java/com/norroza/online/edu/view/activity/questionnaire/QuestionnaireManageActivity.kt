/*
 * Shows a paged list of questionnaires for one school, chosen from the schools the server returns.
 * onCreate calls init, which wires the title button and the refresh callbacks and then starts
 * getSchools. When schools load, setSchool shows the chosen school and calls getList, which fills
 * record and then calls setAdapter. The shared state is pageNum, schoolPos, record and schools,
 * and getList needs schools to be non-empty because it reads schools[schoolPos]. Opening an item
 * starts the detail screen for a result, and an OK result reloads page 1.
 */
package com.norroza.online.edu.view.activity.questionnaire

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.QuestionnaireApi
import com.norroza.online.edu.api.bean.response.class_schedule.TableSchool
import com.norroza.online.edu.api.bean.response.questionnaire.QuestionnaireList
import com.norroza.online.edu.common.adapter.questionnaire.QuestionnaireListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_questionnaire_manage.*

import unnamed.DateUtils
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class QuestionnaireManageActivity: UIActivity() {
    private val TAG = this.javaClass.name
    /**
     * One-based page sent with each list request. It is reset to 1 on refresh, school change and
     * return from details, raised before a load-more and lowered again if that load fails.
     */
    private var pageNum = 1
    private val pageSize = 10
    /**
     * Rows loaded so far for the current school. The adapter reads this list directly, so page 1
     * clears it and later pages append to it.
     */
    private val record = ArrayList<QuestionnaireList>()
    /**
     * Request code that lets onActivityResult recognise the detail screen's result.
     */
    private val REQ_DETAIL = 0x110
    private var adapter = QuestionnaireListAdapter(record, this)
    /**
     * Index into schools. It is read by getList, setSchool and the history button, and stays 0
     * until the picker selects another school.
     */
    private var schoolPos = 0
    private val schools = ArrayList<TableSchool>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questionnaire_manage)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.问卷调查), this)
        rvList.layoutManager = LinearLayoutManager(this)
        cvTitle.rightTxtView.text = getString(R.string.historyRecord)
        cvTitle.rightTxtView.setOnClickListener {
            // The history screen gets the current school's id; before schools have loaded, or when
            // none came back, a toast is shown instead.
            if (schools.isNotEmpty()) {
                val bundle = Bundle()
                bundle.putInt("universityId", schools[schoolPos].id)
                startActivity(QuestionnaireRecordActivity::class.java, bundle)
            } else {
                ToastUtils.showResToast(R.string.未获取到学校组织信息)
            }
        }
        // Both handlers check schools first because getList indexes schools[schoolPos].
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                if (schools.isNotEmpty()) getList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if (schools.isEmpty()) {
                    stopRefreshLoadMore()
                    return
                }
                // For example, after page 1 this requests page 2 of size 10; if it fails, OnFailed
                // puts pageNum back to 1, so the next load-more asks for page 2 again.
                pageNum++
                getList()
            }
        })
        getSchools()
    }
    private fun stopRefreshLoadMore(){
        // Ends both the load-more and the refresh indicator, skipping each call when refresh is
        // null.
        if (refresh != null) refresh.finishLoadMore()
        if (refresh != null) refresh.finishRefresh()
    }

    private fun getList() {
        val paramsList: ArrayList<Param> = ArrayList()
        paramsList.add(Param("pageSize", pageSize))
        paramsList.add( Param("pageNum", pageNum))
        // The list is always filtered by the currently selected school.
        paramsList.add( Param("universityId", schools[schoolPos].id))
        OkHttpUtil.getInstance().requestAsyncGet(QuestionnaireApi.GET_QUESTIONNAIRE_LIST, TAG, object : NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                val list = GsonUtil.parseResList(resp?.data, QuestionnaireList::class.java)
                if (pageNum == 1) record.clear()
                // With a total of 23, page 2 leaves 20 rows, so loading more stays enabled; page 3
                // brings 23 and disables it.
                record.addAll(list.list)
                setAdapter()
                // further pages can be loaded only while fewer than the total are shown
                refresh.setEnableLoadMore(record.size < list.total)
                stopRefreshLoadMore()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                // Undoes the increment from onLoadMore so a retry asks for the same page; page 1
                // is never lowered.
                if (pageNum > 1) pageNum--
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
                dismissLoading()
            }

        }, getToken(), paramsList)
    }

    /**
     * Page 1 builds a new adapter over record and attaches it, while later pages only notify
     * because the same list was appended to. The click listener is set on every call since the
     * adapter may be new.
     */
    private fun setAdapter() {
        if (pageNum == 1){
            adapter = QuestionnaireListAdapter(record, this)
            rvList.adapter = adapter
        }else{
            adapter.notifyDataSetChanged()
        }
        adapter.setOnItemClickListener(object : QuestionnaireListAdapter.OnQuestionnaireListClickListener{
            override fun onItemClicked(pos: Int, data: QuestionnaireList) {
                val bundle = Bundle()
                bundle.putInt("objId", data.id)
                bundle.putInt("resultId", data.questionnaireUserResultId)
                // The detail screen is started for a result, so that returning with RESULT_OK
                // refreshes the list.
                startActivityForResult(QuestionnaireDetailsActivity::class.java, bundle, REQ_DETAIL)
            }
        })
        // The empty label is shown when the adapter has no rows.
        if (adapter.itemCount < 1) {
            tvNoData.visibility = View.VISIBLE
        }else{
            tvNoData.visibility = View.GONE
        }
    }

    private fun getSchools() {
        // This loading dialog is closed by getList's callbacks when schools arrive, and closed
        // here otherwise.
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(QuestionnaireApi.GET_UNIVERSITY, TAG, object : NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                schools.clear()
                schools.addAll(GsonUtil.parseList(resp?.data, TableSchool().javaClass))
                if (schools.isNotEmpty()){
                    setSchool()
                } else {
                    ToastUtils.showResToast(R.string.未获取到学校组织信息)
                    dismissLoading()
                    stopRefreshLoadMore()
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                stopRefreshLoadMore()
            }
        }, getToken())
    }

    /**
     * Shows the selected school, offers the picker only when there is more than one school, then
     * loads its list. pageNum must already be 1 so the old rows are replaced.
     */
    private fun setSchool() {
        tvSelect.text = schools[schoolPos].name
        llSelect.setOnClickListener { showSchools() }
        llSelect.visibility = if (schools.size > 1) View.VISIBLE else View.GONE
        getList()
    }

    private fun showSchools() {
        if (schools.isNotEmpty()){
            val arr = ArrayList<String>()
            for (school in schools){
                arr.add(school.name)
            }
            DateUtils.showList(this, arr, object : OnOptionsSelectListener{
                override fun onOptionsSelect(option1: Int, option2: Int, option3: Int, v: View?) {
                    // Picking the current school again does nothing; a different one reloads from
                    // page 1.
                    if (schoolPos != option1) {
                        schoolPos = option1
                        pageNum = 1
                        setSchool()
                    }
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the detail request with RESULT_OK triggers a reload of page 1.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_DETAIL){
            pageNum = 1
            getList()
        }
    }

}
