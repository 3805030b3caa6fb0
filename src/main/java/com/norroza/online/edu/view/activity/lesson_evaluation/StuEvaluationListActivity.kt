/*
 * Shows a student's pending lesson evaluations for one school, loaded through a fixed chain of
 * requests. Startup and pull-to-refresh load the schools, pick the cached school or the first one,
 * fetch that school's evaluation switch and then page 1 of the pending list. Picking another
 * school restarts the chain from the switch request. The fields schools, schoolPos, pageNum and
 * mState carry state between these asynchronous callbacks, and record is the list each adapter is
 * built on.
 */
package com.norroza.online.edu.view.activity.lesson_evaluation

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.ClassScheduleApi
import com.norroza.online.edu.api.RetrofitHelper
import com.norroza.online.edu.api.bean.response.class_schedule.TableSchool
import com.norroza.online.edu.api.bean.response.stu_evaluation.StuEvaluation
import com.norroza.online.edu.common.adapter.stu_evaluation.StuEvaluationAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.WrapContentLinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_search_top_list.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import org.json.JSONObject
import unnamed.DateUtils
import unnamed.PrefsCache
import unnamed.ToastUtils
import unnamed.checkResponse
import unnamed.launch
import unnamed.requestFlowWithMessage

/**
 * 学生评教活动页面
 *
 */
class StuEvaluationListActivity : UIActivity() {

    /**
     * Evaluation switch state of the selected school, 0 until a switch response sets it; it only
     * controls whether items can be edited.
     */
    private var mState = 0
    private val TAG = javaClass.name
    val schools = ArrayList<TableSchool>()//学校

    /**
     * An index into schools, not a school id; every use of schools[schoolPos] relies on schools
     * being non-empty.
     */
    var schoolPos = 0
    /**
     * Page 1 means a fresh load: record is cleared and a new adapter is created.
     */
    var pageNum = 1
    private var name = ""


    /**
     * 列表课程信息
     */
    val record = ArrayList<StuEvaluation>()
    /**
     * Replaced by setAdapter on every page-1 load, so listeners set on an earlier adapter do not
     * carry over.
     */
    private var adapter = StuEvaluationAdapter(record)

    /**
     * Request code for the details screen, checked in onActivityResult.
     */
    private val REFRESH = 291

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_top_list)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.stu_evaluation), this)
        //评教记录
        cvTitle.rightTxtView.text = getString(R.string.评教记录)
        // The empty check comes first because indexing an empty schools list would throw.
        cvTitle.rightTxtView.setOnClickListener {
            if (schools.isEmpty())
                showToast("未获取到学校信息")
            else {
                val b = Bundle()
                b.putInt("universityId", schools[schoolPos].id)
                startActivity(StuEvaluationRecordActivity::class.java, b)
            }
        }
        rvList.layoutManager = WrapContentLinearLayoutManager(this)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
            }

            // A pull-to-refresh restarts the whole chain from the school request, not just the
            // list request.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                //查询学校
                getSchools()
            }
        })
        // Each text change reloads page 1, but only once schools are loaded, because getList reads
        // schools[schoolPos].
        edtSearch.afterTextChanged {
            pageNum = 1
            name = it.trim()
            if (schools.isEmpty()) ToastUtils.showResToast(R.string.未获取到学校信息) else getList()
        }
        // With load-more turned off, pull-to-refresh is the only gesture that reloads the list.
        refresh.setEnableLoadMore(false)
        getSchools()
    }

    /**
     * 停止刷新
     */
    fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun setSchool() {
        // The picker is shown only when there is more than one school to choose from.
        if (schools.size > 1)
            tvType.visibility = View.VISIBLE
        else tvType.visibility = View.GONE
        tvType?.text = schools[schoolPos].name
        // Reaches getList only through getStatus, so the switch state is fetched again before each
        // list load.
        tvType.setOnClickListener { showSchools() }
        //查询是否关闭
        getStatus()
    }


    /**
     * 查询待评教列表
     */
    private fun getList() {
        launch({ stopRefreshLoadMore() }) {
            requestFlowWithMessage({
                RetrofitHelper.stuEvaluationApi.getWaitEvaluations(schools[schoolPos].id, pageNum)
            }, completeCallback = {
                stopRefreshLoadMore()
            }).catch {
                ToastUtils.showFormattedToast(it.message)
            }.collect {
                stopRefreshLoadMore()
                checkResponse(it)
                withContext(Dispatchers.Main) {
                    // If data or list is null, record is left unchanged, but setAdapter still runs
                    // and updates the empty-data view.
                    it.data?.list?.let { records ->
                        if (pageNum == 1) record.clear()
                        record.addAll(records)
                    }
                    setAdapter()
                }
            }
        }
    }


    /**
     * 获取学校列表
     */
    private fun getSchools() {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_STU_SCHOOLS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                schools.clear()
                schools.addAll(GsonUtil.parseList(resp?.data, TableSchool().javaClass))
                // Must run after the list is filled, since it searches schools for the cached id.
                getCacheSchool()
                dismissLoading()
                // With no schools the chain stops here, so no switch or list request is made.
                if (schools.isEmpty()) {
                    stopRefreshLoadMore()
                    ToastUtils.showResToast(R.string.未获取到学校信息)
                } else setSchool()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                stopRefreshLoadMore()
            }

        }, getToken())
    }

    /**
     * 填充adapter
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setAdapter() {
        stopRefreshLoadMore()
        if (pageNum == 1) {
            // A new adapter is built over record, which also scrolls the list back to the top.
            adapter = StuEvaluationAdapter(record)
            rvList?.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // State 1 is the school's switch turned on, as on the lesson list.
        adapter.editable = mState == 1
        // The details screen gets the item as JSON and is started for a result, so saving there
        // can reload this list.
        adapter.mListener = { i, it ->
            val b = Bundle()
            b.putString("obj", GsonUtil.toJson(it))
            b.putBoolean("editable", mState == 1)//是否可评教
            startActivityForResult(StuEvaluationDetailsActivity::class.java, b, REFRESH)
        }
        // Reads the current adapter's count, so the hint follows the record list after each load.
        if (adapter.itemCount < 1) tvNoData?.visibility = View.VISIBLE else tvNoData?.visibility = View.GONE
    }


    /**
     * 获取学生评教开关
     */
    private fun getStatus() {
        showLoading(TAG)
        // Uses the selected school's id, so schoolPos must already point at the chosen school.
        OkHttpUtil.getInstance().requestAsyncGet(ClassScheduleApi.GET_SWITCH_STATUS, TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    // A null resp or data becomes the four-character string "null" and is skipped,
                    // so mState keeps its previous value, even from another school.
                    if (resp?.data.toString().length > 4) {
                        val obj = JSONObject(resp!!.data)
                        mState = obj.optInt("state")
                    }
                    // The list is loaded after every successful switch response, even when the
                    // state did not change.
                    getList()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                    stopRefreshLoadMore()
                }
            }, getToken(), Param("universityId", schools[schoolPos].id))
    }

    //查询缓存中的id
    private fun getCacheSchool() {
        // Falls back to the first school when no id matches; for ids [5, 9, 12] and a cached 9,
        // schoolPos becomes 1.
        schoolPos = 0
        val schoolId = PrefsCache.getInstance().getInt("StuSchoolId")
        for (s in schools) {
            if (schoolId == s.id) {
                schoolPos = schools.indexOf(s)
                break
            }
        }
    }


    //切换学校
    private fun showSchools() {
        if (schools.isEmpty()) {
            ToastUtils.showResToast(R.string.未获取到学校信息)
            return
        }
        val items = ArrayList<String>()
        for (s in schools) {
            items.add(s.name)
        }
        DateUtils.showList(this, items) { options1, _, _, _ ->
            if (schoolPos != options1) {
                schoolPos = options1
                setSchool()
            }
        }
    }


    /**
     * 处理评教返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the details screen reloads page 1, and only if schools are
        // loaded.
        if (resultCode == RESULT_OK && requestCode == REFRESH) {
            pageNum = 1
            if (schools.isNotEmpty()) getList()
        }
    }
}
