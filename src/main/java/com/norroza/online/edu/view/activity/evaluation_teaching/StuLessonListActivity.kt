/*
 * Shows a student's lessons that can be evaluated for a selected school, with a search box and a
 * paged list. Startup runs a chain of requests: getSchools loads the schools and restores the
 * cached choice, setSchool calls getStatus to read the switch state, getList fetches today's
 * lessons, and getRecordList fetches the paged list and merges both into record. Pull-to-refresh
 * restarts the whole chain, while load-more only calls getRecordList. The callbacks share pageNum,
 * schoolPos, name, record and mState. Tapping an item opens an evaluation or details screen, and
 * an OK result reloads the list from the first page.
 */
package com.norroza.online.edu.view.activity.evaluation_teaching

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.ClassScheduleApi
import com.norroza.online.edu.api.bean.response.class_schedule.TableSchool
import com.norroza.online.edu.api.bean.response.evaluation_teach.StuLessonList
import com.norroza.online.edu.api.bean.response.evaluation_teach.StuLessons
import com.norroza.online.edu.common.adapter.evaluation_teaching.StuLessonsListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.class_schedule.EvaluationTeachActivity
import com.norroza.online.edu.widget.WrapContentLinearLayoutManager

import kotlinx.android.synthetic.main.activity_search_top_list.*

import org.json.JSONObject

import unnamed.DateUtils
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.PrefsCache
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils

/**
 * 教学评估
 */
class StuLessonListActivity : UIActivity() {

    /**
     * Used both as the request tag and as the loading-dialog tag.
     */
    private val TAG = StuLessonListActivity::class.java.name
    /**
     * Applies only to getRecordList; getList always asks for page 1 with 50 items.
     */
    private val pageSize = 10 //每页条数
    /**
     * Starts at 1. A failed load-more steps it back so the next load-more asks for the same page
     * again.
     */
    private var pageNum = 1 //页码
    /**
     * Index into schools, set by getCacheSchool or the picker. Every request reads
     * schools[schoolPos], so schools must be non-empty first.
     */
    private var schoolPos = 0 //学校位置
    /**
     * Trimmed search text, sent as courseOfflineName by both list requests. It is empty until the
     * user types.
     */
    private var name: String = ""

    /**
     * Backing list shared with every adapter instance. It is cleared only when a page-1 response
     * or failure arrives.
     */
    private val record = ArrayList<StuLessons>()
    private val schools = ArrayList<TableSchool>()

    /**
     * Replaced by setAdapter whenever page 1 is shown.
     */
    private var adapter = StuLessonsListAdapter(record, this)

    /**
     * Read from the switch-status response. When it is 1, items not yet evaluated that have
     * project data open the details screen instead of the evaluation screen.
     */
    private var mState = 0  //开关状态

    /**
     * Request code for the detail and evaluation screens; onActivityResult reloads only for this
     * code.
     */
    private val REFRESH = 0x123

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_top_list)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.课程评教), this)
        cvTitle.rightTxtView.text = getString(R.string.评教记录)
        // Opens the record screen for the current school's id. It needs the school list to be
        // loaded.
        cvTitle.rightTxtView.setOnClickListener {
            if (schools.isNotEmpty()){
                val bundle = Bundle()
                bundle.putInt("universityId", schools[schoolPos].id)
                startActivity(StuEvaluationTeachRecordActivity::class.java, bundle)
            }else{
                showToast("未获取到学校信息")
            }
        }
        rvList.layoutManager = WrapContentLinearLayoutManager(this)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Passes an empty top list, so today's lessons are merged only into page 1.
                pageNum += 1
                getRecordList(arrayListOf())
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Restarts from the school list, so the cached school choice is applied again.
                pageNum = 1
                getSchools()
            }

        })
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Each edit resets to page 1 and reruns getList directly, without fetching the switch
            // status again.
            override fun afterTextChanged(s: Editable?) {
                pageNum = 1
                name = edtSearch.text.toString().trim()
                if (schools.isEmpty()) {
                    ToastUtils.showFormattedToast("未获取到学校信息")
                } else {
                    getList()
                }
            }
        })
        // Stays off until getRecordList sees that more pages exist.
        refresh.setEnableLoadMore(false)
        getSchools()
    }

    /**
     * Finishes both indicators because either a refresh or a load-more may be running.
     */
    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    /**
     * Precondition: schools is non-empty. The school picker is shown only when there is more than
     * one school. It ends by calling getStatus, which continues the chain.
     */
    private fun setSchool() {
        if (schools.size > 1) {
            tvType.visibility = View.VISIBLE
        } else {
            tvType.visibility = View.GONE
        }
        tvType?.text = schools[schoolPos].name
        tvType.setOnClickListener {
            showSchools()
        }
        getStatus()
    }
    /**
     * Fetches up to 50 of today's lessons for the search name and school. Its result always goes
     * to getRecordList, and a failure passes an empty list so the main list still loads.
     */
    private fun getList() {
        showLoading(TAG)
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", 1)
        jsonObject.put("pageSize", 50)
        jsonObject.put("courseOfflineName", name)
        jsonObject.put("universityId", schools[schoolPos].id)
        jsonObject.put("userType", 2)
        OkHttpUtil.getInstance()
            .requestPostJson(ClassScheduleApi.GET_TODAY_LESSONS,
                TAG, object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        val response = GsonUtil.fromJson(resp?.data, StuLessonList::class.java) as StuLessonList
                        getRecordList(response.list)
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        getRecordList(arrayListOf())
                    }
                }, getToken(), jsonObject.toString()
            )
    }

    /**
     * Requests one page of lessons that are not yet evaluated, using the current time as
     * classesEndTime. Example: pageNum 1, three items in topList of which two ended before server
     * time, and ten items returned. record then holds 12 items, the two ended ones first.
     */
    private fun getRecordList(topList: ArrayList<StuLessons>) {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        jsonObject.put("courseOfflineName", name)
        jsonObject.put("appraiseStatus", 0)
        jsonObject.put("universityId", schools[schoolPos].id)
        jsonObject.put("classesEndTime", System.currentTimeMillis())
        jsonObject.put("userType", 2)
        jsonObject.put("userId", user_2?.id)

        OkHttpUtil.getInstance()
            .requestPostJson(ClassScheduleApi.GET_STU_LESSON_LIST,
                TAG, object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        if (pageNum == 1) record.clear()
                        // Only today's lessons that have already ended are kept.
                        record.addAll(topList.filter { it.classesEndTime < getServerTime() })
                        val response = GsonUtil.parseResList(resp?.data, StuLessons::class.java)
                        record.addAll(response.list)
                        // Example: pageNum 2 with pages 3 keeps load-more on; pageNum 3 with pages
                        // 3 turns it off.
                        refresh?.setEnableLoadMore(pageNum < response.pages)
                        setAdapter()
                        stopRefreshLoadMore()
                        dismissLoading()
                    }

                    // On page 1 the list still shows today's ended lessons, so the screen is not
                    // left empty by the failure alone.
                    override fun OnFailed(e: String?, code: Int) {
                        if (pageNum == 1) record.clear()
                        record.addAll(topList.filter { it.classesEndTime < getServerTime() })
                        setAdapter()
                        if (pageNum > 1) pageNum -= 1
                        ToastUtils.showFormattedToast(e)
                        stopRefreshLoadMore()
                        dismissLoading()
                    }
                }, getToken(), jsonObject.toString()
            )
    }

    /**
     * Replaces the school list and restores the cached choice before setSchool runs. An empty
     * result stops the spinners and shows a toast, and setSchool is never called.
     */
    private fun getSchools() {
        showLoading(TAG)
        OkHttpUtil.getInstance()
            .requestAsyncGet(Api().GET_STU_SCHOOLS, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    schools.clear()
                    schools.addAll(GsonUtil.parseList(resp?.data, TableSchool::class.java))
                    getCacheSchool()
                    dismissLoading()
                    if (schools.isNotEmpty()) {
                        setSchool()
                    } else {
                        stopRefreshLoadMore()
                        ToastUtils.showFormattedToast("未获取到学校组织信息")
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
     * Page 1 attaches a new adapter over the same record list; later pages only notify the current
     * adapter. The click listener and the empty-view state are set again on each call.
     */
    private fun setAdapter() {
        if (pageNum == 1) {
            adapter = StuLessonsListAdapter(record, this)
            rvList?.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }

        adapter.setOnItemClickListener(object : StuLessonsListAdapter.OnLessonClickListener {
            // An empty dtoList sends appraiseStatus -1. The first dto decides the route. No dto,
            // or empty projectJson, opens the evaluation screen. Otherwise the dto is passed as
            // JSON in obj, and a positive status opens details. Status 0 or below opens details
            // only when mState is 1.
            override fun onItemClicked(position: Int, data: StuLessons) {
                val bundle = Bundle()
                bundle.putLong("studentAppraiseRelationId", data.id)
                bundle.putInt(
                    "appraiseStatus",
                    if (data.dtoList.isNullOrEmpty()) -1 else data.dtoList.first().appraiseStatus
                )
                if (data.dtoList.isNullOrEmpty()) {
                    startActivityForResult(EvaluationTeachActivity::class.java,bundle,REFRESH)
                } else if (data.dtoList.first().projectJson.isNullOrEmpty()) {
                    startActivityForResult(EvaluationTeachActivity::class.java,bundle,REFRESH)
                } else {
                    bundle.putString("obj", GsonUtil.toJson(data.dtoList.first()))
                    if (bundle.getInt("appraiseStatus") > 0) {
                        startActivityForResult(EvaluationTeachDetailsActivity::class.java,bundle,REFRESH)
                    } else {
                        if (mState == 1)
                            startActivityForResult(EvaluationTeachDetailsActivity::class.java,bundle,REFRESH)
                        else
                            startActivityForResult(EvaluationTeachActivity::class.java,bundle,REFRESH)
                    }
                }
            }
        })
        if (adapter.itemCount < 1) {
            tvNoData?.visibility = View.VISIBLE
        } else {
            tvNoData?.visibility = View.GONE
        }
    }

    /**
     * Reads the evaluation switch for the current school and then calls getList. On failure it
     * only shows a toast, so the list is not requested.
     */
    private fun getStatus() {
        showLoading(TAG)
        OkHttpUtil.getInstance()
            .requestAsyncGet(ClassScheduleApi.GET_SWITCH_STATUS, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    // A null data turns into the string "null", which is 4 characters long, so the
                    // check skips parsing. In that case mState keeps its previous value.
                    if (resp?.data.toString().length > 4) {
                        val jsonObject = JSONObject(resp?.data!!)
                        mState = jsonObject.optInt("state")
                    }
                    getList()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(), Param("universityId", schools[schoolPos].id))
    }

    /**
     * Falls back to index 0 when the cached id matches no school.
     */
    private fun getCacheSchool() {
        schoolPos = 0
        val universityId = PrefsCache.getInstance().getInt("StuSchoolId")
        for (s in schools) {
            if (universityId == s.id) {
                // The first school with a matching id wins.
                schoolPos = schools.indexOf(s)
                break
            }
        }
    }

    private fun showSchools() {
        if (schools.isNotEmpty()) {
            val options_options3Items: ArrayList<String> = ArrayList()
            // Names are added in the same order as schools, so options1 can be used directly as
            // schoolPos.
            for (s in schools) options_options3Items.add(s.name)
            DateUtils.showList(this,
                options_options3Items, object : OnOptionsSelectListener {
                    override fun onOptionsSelect(
                        options1: Int,
                        option2: Int,
                        options3: Int,
                        v: View?
                    ) {
                        // Picking the school that is already selected does nothing. Any other pick
                        // restarts from page 1 through setSchool, which fetches the switch status
                        // again.
                        if (schoolPos != options1) {
                            schoolPos = options1
                            pageNum = 1
                            setSchool()
                        }
                    }
                })
        } else {
            ToastUtils.showFormattedToast("未获取到学校组织信息")
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads from page 1 through getList only, keeping the current school and switch state.
        if (resultCode == Activity.RESULT_OK && requestCode == REFRESH) {
            pageNum = 1
            if (schools.isNotEmpty()) getList()
        }
    }
}
