/*
 * Shows a paged list of discipline records for one class and student, filtered by the date range
 * of a chosen school term. On launch it reads the ids from the intent extras and fetches the
 * university's terms. It then selects the current term, or the first one, which sets start and end
 * and requests the first page. Pull-to-refresh resets pageNum to 1 and load-more increments it;
 * each response fills the shared record list that the adapter displays. Picking another term in
 * the picker stores that term's dates and calls getList again.
 */
package com.norroza.online.edu.view.activity.discipline

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResDiscipline
import com.norroza.online.edu.api.bean.response.study_analyze.ResSchoolNum
import com.norroza.online.edu.common.adapter.discipline.DisciplineRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils
import unnamed.txtRes

/**
 * 违纪记录
 */
class DisciplineRecordActivity : UIActivity() {
    private val TAG = DisciplineRecordActivity::class.java.name
    /**
     * These stay -1 unless extras exist; Bundle.getInt yields 0 for a missing key, so an absent id
     * is sent as 0 rather than -1.
     */
    private var schoolId = -1
    private var classId = -1
    private var studentId = -1
    private var isInstructor = false
    /**
     * Empty until a term is selected, then sent as startDate and endDate.
     */
    private var start = ""
    private var end = ""
    private val pageSize = 10
    /**
     * One-based page number; the value 1 makes getList and setAdapter replace the list and adapter
     * instead of appending.
     */
    private var pageNum = 1
    /**
     * Position in stuNum of the selected term, compared by showSchoolNum to skip reselecting the
     * same term.
     */
    private var stuNumIndex = 0

    /**
     * The adapter is built over this same list, so rows appended here appear after
     * notifyDataSetChanged.
     */
    private val record = ArrayList<ResDiscipline.ListBean>()
    /**
     * Not attached to the RecyclerView until setAdapter runs for page 1.
     */
    private var adapter = DisciplineRecordAdapter(record, this)
    private val stuNum = ArrayList<ResSchoolNum>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top1_recycler)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.disciplineRecord), this)
        val dataView = findViewById<RecyclerView>(R.id.rvList)
        dataView.layoutManager = LinearLayoutManager(this)

        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }
        })
        findViewById<LinearLayout>(R.id.llSelect).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llSelect).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showSchoolNum()
            }
        })

        // Without extras no terms are fetched, so no term is selected and no list request is made.
        intent.extras?.let {
            schoolId = it.getInt("schoolId")
            classId = it.getInt("classId")
            isInstructor = it.getBoolean("isInstructor")
            studentId = it.getInt("userId")
            getStuNum()
        }
        // Both gestures start disabled; getStuNum's success enables refresh, and getList decides
        // whether load-more is enabled.
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
    }

    /**
     * Both finish calls run whichever gesture started the request, ending any active indicator.
     */
    private fun stopRefreshLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList() {
        val params = ArrayList<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("classesId", classId))
        params.add(Param("startDate", start))
        params.add(Param("endDate", end))
        params.add(Param("studentUserId", studentId))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_DISCIPLINE_RECORD, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val bean = GsonUtil.fromJson(resp?.data, ResDiscipline().javaClass) as ResDiscipline
                // Page 1 drops the old rows, so a refresh replaces the list rather than
                // duplicating it.
                if (pageNum == 1) {
                    record.clear()
                }
                record.addAll(bean.list)
                // Example with total 23 and pageSize 10: after pages 1 and 2 the size is 10 and
                // 20, so load-more stays on; after page 3 the size is 23 and it turns off.
                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(record.size < bean.total)
                setAdapter()
                // Closes the loading dialog opened in getStuNum before the first list request.
                dismissLoading()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                stopRefreshLoadMore()
            }
        }, getToken(), params)
    }

    private fun setAdapter() {
        // For page 1 a new adapter is attached; later pages only notify the existing one, which
        // already holds the appended rows.
        if (pageNum == 1) {
            adapter = DisciplineRecordAdapter(record, this)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // The instructor flag and click listener are set again on every call, so a newly created
        // adapter also gets them.
        adapter.set(isInstructor)
        adapter.setOnItemClickListener(object : DisciplineRecordAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: ResDiscipline.ListBean) {
                val param = Bundle()
                param.putLong("id", data.id)
                param.putBoolean("isInstructor", isInstructor)
                startActivity(WriteDisciplineActivity().javaClass, param)
            }
        })
        // Shows the empty-state text when no records are loaded, such as a term with zero
        // discipline entries.
        if (adapter.itemCount < 1) {
            findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }
    }

    private fun showSchoolNum() {
        // Does nothing until getStuNum has loaded terms, so tapping before then opens no picker.
        if (stuNum.isNotEmpty()) {
            val list = ArrayList<String>()
            for (it in stuNum) {
                list.add(it.name)
            }
            DateUtils.showList(this, list, object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                    // Choosing the already selected term sends no request.
                    if (stuNumIndex != options1) {
                        stuNumIndex = options1
                        setStuNum(stuNumIndex)
                    }
                }
            })
        }
    }

    private fun getStuNum() {
        showLoading(TAG)
        val params = ArrayList<Param>()
        params.add(Param("universityId", schoolId))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SCHOOL_CTTERMS_2, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val list = GsonUtil.parseList(resp?.data, ResSchoolNum().javaClass)
                stuNum.clear()
                stuNum.addAll(list)
                // Selecting a term here also triggers the first list request, and refresh is
                // enabled only after terms have loaded.
                getCurrent()
                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(true)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), params)
    }

    // Selects the current term, or the first one when none is marked current
    private fun getCurrent() {
        // Example: currentTerm values [0, 1, 0] give index 1; with no 1 present the index stays 0.
        var index = 0
        var i = 0
        for (x in stuNum) {
            if (x.currentTerm == 1) {
                index = i
                break
            }
            i++
        }
        setStuNum(index)
    }

    private fun setStuNum(i: Int) {
        // An empty term list fails this check, so the text shows noData and no list request is
        // made.
        if (i < stuNum.size) {
            stuNumIndex = i
            findViewById<TextView>(R.id.tvSelect)?.text = stuNum[stuNumIndex].name
            start = stuNum[stuNumIndex].startDate
            end = stuNum[stuNumIndex].endDate
            getList()
        } else {
            // start, end and stuNumIndex keep their previous values on this path.
            findViewById<TextView>(R.id.tvSelect)?.txtRes(R.string.noData)
        }
    }
}
