/*
 * Shows a paged list of energy patrol records from the server, filtered by school, date range,
 * grade, faculty, major, campus, custodian and binding state. The launch extras set the school and
 * start the first load. Search, filter, add and item taps each open another screen for a result.
 * onActivityResult copies returned values into the filter fields, goes back to page one and
 * reloads. getList builds the query from those fields, its callback fills or extends the shared
 * record list, and setAdapter shows it; pageNum is the cursor that refresh resets, load-more
 * advances and a failed load rolls back.
 */
package com.norroza.online.edu.view.activity.images_manage.energy

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.images_manage.ResClassRoomPatrolList
import com.norroza.online.edu.api.bean.response.images_manage.ResClassRoomPatrolList.ClassRoomPatrolBean
import com.norroza.online.edu.common.adapter.images_manage.ClassRoomPatrolListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.images_manage.ImagePatrolFilterActivity
import com.norroza.online.edu.view.activity.images_manage.PlaceChoiceListActivity
import com.norroza.online.edu.view.activity.patrol_manage.PatrolSearchActivity
import kotlinx.android.synthetic.main.activity_patrol_list.*
import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class PatrolEnergyListActivity : UIActivity() {
    private val TAG: String = javaClass.name
    private val SEARCH_REQ = 291//搜索返回码
    private val FILTER_REQ = 292//筛选返回码
    private val CHOICE_REQ = 293//添加返回码

    private var startDate: String = ""//开始时间
    private var endDate: String = ""//结束时间
    private var universityId: String = ""//学校ID
    private var gradeId: String = ""//年级ID
    private var facultyId: String = ""//学部ID
    private var majorId: String = ""//专业ID
    private var createUser: String = ""//用户名
    private var isBind: String = ""//是否绑定
    private var campusName: String = ""//校区名称
    private var campusId: String = ""//校区ID
    private var patrolType: String = "1"//巡查类型
    private val pageSize: Int = 100
    private var pageNum: Int = 1
    /**
     * The one list every adapter made here wraps, so appending to it and notifying the adapter is
     * enough to show a new page.
     */
    private val record = ArrayList<ClassRoomPatrolBean>()
    private val UPDATE_REQ = 288//更新返回码
    /**
     * Placeholder until the first page arrives; setAdapter replaces it on every page-one load.
     */
    private var adapter = ClassRoomPatrolListAdapter(record)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patrol_list)
        setStatusBar(false, true)
        init()
    }

    private fun init() {

        // The title and the first load happen only when the activity was started with extras.
        intent.extras?.let {
            patrolType =
                it.getInt("type", 1).toString()
            // getInt defaults to 0, so a missing schoolId is sent as "0".
            universityId = it.getInt("schoolId").toString()
            cvTitle.setTitleWithBack(getString(R.string.节能巡查记录), this as Activity)
            getList()
        }

        edtSearch.hint = getString(R.string.search_patrol_hint)
        rvList.layoutManager = LinearLayoutManager(this)
        edtSearch.setOnClickListener {
            val extras = intent.extras
            startActivityForResult(
                PatrolSearchActivity().javaClass,
                extras!!,
                SEARCH_REQ
            )
        }
        tvFilter.setOnClickListener {
            val extras = intent.extras
            startActivityForResult(
                ImagePatrolFilterActivity().javaClass,
                extras!!,
                FILTER_REQ
            )
        }
        tvAdd.setOnClickListener {
            val extras = intent.extras
            extras?.putInt("type", 2)
            startActivityForResult(
                PlaceChoiceListActivity().javaClass,
                extras!!,
                CHOICE_REQ
            )
        }
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page number rises before the request; OnFailed lowers it again if the load
                // fails.
                ++pageNum
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Page one makes the success callback clear the list instead of appending.
                pageNum = 1
                getList()
            }
        })
    }

    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun getList() {
        val list = ArrayList<Param>()
        list.add(Param("pageNum", pageNum))
        list.add(Param("pageSize", pageSize))
        list.add(Param("universityId", universityId))
        list.add(Param("gradeId", gradeId))
        list.add(Param("facultyId", facultyId))
        list.add(Param("majorId", majorId))
        // Campus is sent only as a pair; if either the name or the id is empty, neither is sent.
        if (campusName.isNotEmpty() && campusId.isNotEmpty()) {
            list.add(Param("campusId", campusId))
            list.add(Param("campusName", campusName))
        }
        // The date strings from the filter screen are parsed with this pattern and sent only when
        // set.
        if (startDate.isNotEmpty()) {
            list.add(
                Param(
                    "startDate", DateUtils.parseDate(
                        startDate,
                        "yyyy-MM-dd HH:mm:ss"
                    )
                )
            )
        }
        if (endDate.isNotEmpty()) {
            list.add(
                Param(
                    "endDate", DateUtils.parseDate(
                        endDate,
                        "yyyy-MM-dd HH:mm:ss"
                    )
                )
            )
        }
        // The search name and the binding flag are always sent, even when empty.
        list.add(Param("custodian", createUser))
        list.add(Param("relevancePlace", isBind))
        OkHttpUtil.getInstance()
            .requestAsyncGet(Api().GET_ENERY_PATROL_LIST, TAG, object : NetCallBack {
                override fun OnSuccess(t: BaseResp?) {
                    val result = GsonUtil.fromJson(t?.data, ResClassRoomPatrolList().javaClass) as ResClassRoomPatrolList
                    // Page one replaces the list, and later pages append to it.
                    if (pageNum == 1)
                        record.clear()
                    result.list?.let { record.addAll(it) }
                    cvTitle.getRightTxtView().text = "共${result.total}条记录"
                    // Load-more stays on while fewer rows are held than the server total. For
                    // example, with total 250 and 100 per page, it is still on after pages one
                    // (100) and two (200), and goes off after page three (250).
                    refresh.setEnableLoadMore(record.size < result.total)
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(msg: String?, code: Int) {
                    ToastUtils.showFormattedToast(msg)
                    // Undoes the load-more increment so the next pull asks for the same page
                    // again.
                    if (pageNum > 1) pageNum--
                    stopRefreshLoadMore()
                }

            }, getToken(), list)
    }

    private fun setAdapter() {
        // On page one a new adapter is built and attached; on later pages the existing one is only
        // notified.
        if (pageNum == 1) {
            adapter = ClassRoomPatrolListAdapter(record)
            rvList.adapter = adapter
        } else
            adapter.notifyDataSetChanged()

        // Set on every call because the adapter may have just been replaced.
        adapter.setOnItemClickListener(object : ClassRoomPatrolListAdapter.OnPatrolItemClickListener {
            override fun onItemClicked(pos: Int, data: ClassRoomPatrolBean) {
                val extras = intent.extras
                // The tapped record goes to the edit screen as JSON with its school id, and an OK
                // result comes back as UPDATE_REQ.
                extras?.putString("obj", GsonUtil.toJson(data))
                extras?.putInt("schoolId", data.universityId)
                startActivityForResult(
                    AddEnergyPatrolActivity().javaClass,
                    extras!!,
                    UPDATE_REQ
                )
            }
        })
        //如果数据为空，显示无数据提示
        tvNoData.visibility = if (adapter.itemCount < 1)
            View.VISIBLE
        else View.GONE
        // Makes sure the list shows the current adapter even if the branch above did not attach
        // it.
        if (rvList.adapter !== adapter) {
            rvList.adapter = adapter
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            //搜索
            if (requestCode == SEARCH_REQ && data != null) {
                data.extras?.let {
                    // The returned name becomes the custodian filter and the search box text.
                    createUser = it.getString("name", "")
                    edtSearch.text = createUser
                    pageNum = 1
                    getList()
                }
            }

            //筛选
            if (requestCode == FILTER_REQ && data != null) {
                data.extras?.let {
                    // Each filter field is overwritten, and any missing key clears that field to
                    // "".
                    startDate = it.getString("start", "")
                    endDate = it.getString("end", "")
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
            // An OK from the edit screen needs no data; it only reloads from page one.
            if (requestCode == UPDATE_REQ) {
                pageNum = 1
                getList()
            }
            // The chosen place's extras are merged onto the launch extras, and the edit screen
            // opens with them; saving there comes back through the UPDATE_REQ branch and reloads.
            if (requestCode == CHOICE_REQ && data != null && data.extras != null) {
                val extras = intent.extras
                extras?.let {
                    it.putAll(data.extras!!)
                }
                startActivityForResult(
                    AddEnergyPatrolActivity().javaClass,
                    extras!!,
                    UPDATE_REQ
                )
            }
        }
    }

}
