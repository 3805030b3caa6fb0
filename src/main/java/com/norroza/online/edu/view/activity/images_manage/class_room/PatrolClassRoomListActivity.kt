/*
 * Shows a paged list of classroom patrol records loaded from the server and lets the user narrow
 * it by search name, filter screen and pass/fail result. The private fields hold the current query
 * state; each trigger (first open, pull-to-refresh, load-more, dropdown, returned screen results)
 * updates that state, sets pageNum, and calls getList. getList builds the query from the fields
 * and, on success, either replaces or extends the shared record list. setAdapter then rebinds or
 * notifies the list view. onActivityResult applies values returned by other screens and chains a
 * place choice into the add-record screen.
 */
package com.norroza.online.edu.view.activity.images_manage.class_room

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.BaseData
import com.norroza.online.edu.api.bean.response.images_manage.ResClassRoomPatrolList
import com.norroza.online.edu.common.adapter.images_manage.ClassRoomPatrolListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.images_manage.ImagePatrolFilterActivity
import com.norroza.online.edu.view.activity.images_manage.PlaceChoiceListActivity
import com.norroza.online.edu.view.activity.patrol_manage.PatrolSearchActivity
import kotlinx.android.synthetic.main.activity_patrol_list.*
import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils
import unnamed.show

/**
 * 教室巡查记录列表
 */
class PatrolClassRoomListActivity : UIActivity() {
    /**
     * Passed to OkHttpUtil as the tag of each list request.
     */
    private val TAG = javaClass.name
    /**
     * Request codes told apart in onActivityResult, together with UPDATE_REQ; all four must stay
     * distinct.
     */
    private val SEARCH_REQ = 291
    private val FILTER_REQ = 292
    private val CHOICE_REQ = 293

    /**
     * Filter state, where an empty string leaves startDate, endDate and the campus fields out of
     * the query; the other fields are sent even when empty.
     */
    private var startDate = ""
    private var endDate = ""
    private var universityId = ""
    private var gradeId = ""
    private var facultyId = ""
    private var majorId = ""

    private var createUser = ""
    private var isBind = ""
    private var campusName = "" //校区
    private var campusId = ""

    private var patrolResult = ""
    private var patrolType = "1"
    /**
     * pageNum is 1-based and each page holds up to 100 rows.
     */
    private val pageSize = 100
    private var pageNum = 1
    /**
     * Single list shared with the adapter and filled in place by getList, so the adapter reads new
     * rows without being given a new list.
     */
    private val record: ArrayList<ResClassRoomPatrolList.ClassRoomPatrolBean> = ArrayList()
    private val UPDATE_REQ = 288
    private var adapter = ClassRoomPatrolListAdapter(record)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patrol_list)
        init()
    }

    private fun init() {
        // The title and the first load happen only when the activity was started with extras.
        intent.extras?.let {
            patrolType = it.getInt("type", 1).toString()
            // A missing "schoolId" extra yields 0, so universityId becomes "0" rather than empty.
            universityId = it.getInt("schoolId").toString()
            cvTitle.setTitleWithBack(getString(R.string.教室巡查记录), this)
            getList()
        }
        edtSearch.hint = getString(R.string.search_patrol_hint)
        rvList.layoutManager = LinearLayoutManager(this)

        edtSearch.setOnClickListener {
            // Forwards this screen's extras; the !! throws if the activity was started without
            // extras.
            startActivityForResult(
                    PatrolSearchActivity().javaClass,
                    this@PatrolClassRoomListActivity.intent.extras!!,
                    SEARCH_REQ
            )
        }
        tvFilter.setOnClickListener {
            startActivityForResult(
                    ImagePatrolFilterActivity().javaClass,
                    this@PatrolClassRoomListActivity.intent.extras!!,
                    FILTER_REQ
            )
        }
        tvAdd.setOnClickListener {
            val bundle = intent.extras
            bundle?.putInt("type", 2)
            startActivityForResult(PlaceChoiceListActivity().javaClass, bundle!!, CHOICE_REQ)
        }
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request, and OnFailed steps it back so that the
                // next load-more asks for the same page again.
                pageNum++
                this@PatrolClassRoomListActivity.getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                this@PatrolClassRoomListActivity.getList()
            }
        })
        tvResult.show(true)
        tvResult.setOnClickListener {
            showDrop()
        }
    }

    /*Drop menu for result*/
    private fun showDrop() {
        // Menu order matters, because onResult maps the picked position to the query value.
        val areas = ArrayList<BaseData>()
        var data = BaseData()
        data.name = getString(R.string.all)
        areas.add(data)
        data = BaseData()
        data.name = getString(R.string.合格)
        areas.add(data)
        data = BaseData()
        data.name = getString(R.string.不合格)
        areas.add(data)
        PopListUtils.showSingleMenuPop(this@PatrolClassRoomListActivity, "", areas, object : PopListUtils.SingleChoiceListener {
            @SuppressLint("SetTextI18n")
            override fun onResult(pos: Int, pop: PopupWindow) {
                tvResult.text = areas[pos].name
                // Position 0 clears the filter, 1 sends "1" and 2 sends "0" as isQualified.
                patrolResult = when (pos) {
                    0 -> {
                        ""
                    }
                    1 -> {
                        "1"
                    }
                    else -> {
                        "0"
                    }
                }
                // Picking a result restarts from page 1, so the list is replaced rather than
                // appended.
                pop.dismiss()
                pageNum = 1
                getList()
            }
        })
                .showAsDropDown(tvResult, -20, 0)
    }

    /**
     * Stops the refresh and load-more animations.
     */
    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun getList() {
        val param = ArrayList<Param>()
        param.add(Param("pageNum", pageNum))
        param.add(Param("pageSize", pageSize))
        param.add(Param("universityId", universityId))
        param.add(Param("gradeId", gradeId))
        param.add(Param("facultyId", facultyId))
        param.add(Param("majorId", majorId))
        param.add(Param("isQualified", patrolResult))
        // Campus is sent only when both the name and the id are non-empty.
        if (campusName.isNotEmpty()) {
            if (campusId.isNotEmpty()) {
                param.add(Param("campusId", campusId))
                param.add(Param("campusName", campusName))
            }
        }
        if (startDate.isNotEmpty())
            // Dates are passed through DateUtils.parseDate with this pattern before being sent.
            param.add(Param("startDate", DateUtils.parseDate(startDate, "yyyy-MM-dd HH:mm:ss")))
        if (endDate.isNotEmpty())
            param.add(Param("endDate", DateUtils.parseDate(endDate, "yyyy-MM-dd HH:mm:ss")))
        // The name chosen on the search screen is sent as the custodian parameter.
        param.add(Param("custodian", createUser))
        param.add(Param("relevancePlace", isBind))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_PATROL_CLASS_ROOM_SEARCH, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val patrolList = GsonUtil.fromJson(resp?.data, ResClassRoomPatrolList().javaClass) as ResClassRoomPatrolList
                // Page 1 replaces the rows and later pages append to them.
                if (pageNum == 1){
                    record.clear()
                }
                patrolList.getList()?.let {
                    record.addAll(patrolList.getList())
                }
                // The title's right text shows the server's total, not the number of loaded rows.
                cvTitle.rightTxtView.text = "共${patrolList.getTotal()}条记录"
                // Load-more stays on while fewer rows are loaded than the total. For example, with
                // a total of 250: after page 1, 100 < 250 so it stays enabled; after page 3, 250
                // is not < 250 so it turns off.
                this@PatrolClassRoomListActivity.refresh.setEnableLoadMore(record.size < patrolList.getTotal())
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Undoes the increment from onLoadMore, keeping pageNum at the last page that
                // loaded.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
            }
        }, getToken(), param)
    }

    @SuppressLint("SetTextI18n")
    private fun setAdapter() {
        // On page 1 a new adapter is built over the same record list; later pages only notify the
        // existing one.
        if (pageNum == 1) {
            adapter = ClassRoomPatrolListAdapter(record)
            rvList.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // The click listener is attached again on every call, so whichever adapter is current has
        // it.
        adapter.setOnItemClickListener(object : ClassRoomPatrolListAdapter.OnPatrolItemClickListener {
            override fun onItemClicked(pos: Int, data: ResClassRoomPatrolList.ClassRoomPatrolBean) {
                val bundle = Bundle()
                // Sends the tapped record as JSON plus its university id to the edit screen, under
                // UPDATE_REQ so that returning reloads the list.
                bundle.putString("obj", GsonUtil.toJson(data))
                bundle.putInt("schoolId", data.getUniversityId())
                startActivityForResult(
                        AddClassRoomPatrolActivity().javaClass,
                        bundle, UPDATE_REQ
                )
            }
        })
        // Shows the empty message when no rows are loaded.
        if (adapter.itemCount < 1) {
            tvNoData.visibility = View.VISIBLE
        } else {
            tvNoData.visibility = View.GONE
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SEARCH_REQ) {
                // Search, filter and place results are applied only when the returned intent
                // carries extras.
                data?.extras?.let {
                    createUser = it.getString("name", "")
                    edtSearch.text = createUser
                    pageNum = 1
                    getList()
                }
            }
            if (requestCode == FILTER_REQ) {
                data?.extras?.let {
                    startDate = it.getString("start", "")
                    endDate = it.getString("end", "")
                    // Every filter field is overwritten, so a key the filter screen leaves out
                    // resets that filter to empty.
                    gradeId = it.getString("gradeId", "")
                    facultyId = it.getString("facultyId", "")
                    majorId = it.getString("majorId", "")
                    isBind = it.getString("bind", "")
                    campusName = it.getString("campusName", "")
                    campusId = it.getString("campusId", "")
                    pageNum = 1
                    getList()
                }
            }
            // After an add or edit returns OK, the list reloads from page 1.
            if (requestCode == UPDATE_REQ) {
                pageNum = 1
                getList()
            }
            if (requestCode == CHOICE_REQ && data != null && data.extras != null) {
                // Merges the chosen place's extras into this screen's extras and opens the add
                // screen, whose OK result then lands in the UPDATE_REQ branch and reloads the
                // list.
                val bundle = this@PatrolClassRoomListActivity.intent.extras!!
                bundle.putAll(data.extras)
                startActivityForResult(
                        AddClassRoomPatrolActivity().javaClass,
                        bundle, UPDATE_REQ
                )
            }
        }
    }
}
