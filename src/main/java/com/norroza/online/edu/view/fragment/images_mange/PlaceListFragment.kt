/*
 * Shows a paged, pull-to-refresh list of one kind of place (dormitory, classroom or public area),
 * picked by the "type" argument, and lets the user open a place's image page or choose
 * dormitories. init reads the arguments, wires refresh and search, and starts the first fetch.
 * Each fetch method builds query params from the shared paging and filter fields, sends an async
 * GET, and on success either replaces or appends to its list, then updates the adapter and
 * load-more flag. pageNum is shared state: callers set it (1 to reload, ++ for more) before
 * fetching, and the callbacks read it again to choose between replacing and appending.
 * notifyCampus and setUserVisibleHint hold back a reload until the fragment is both initialised
 * and visible.
 */
package com.norroza.online.edu.view.fragment.images_mange

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.images_manage.ResTeachArea
import com.norroza.online.edu.api.bean.response.images_manage.ResTeachClassRoom
import com.norroza.online.edu.api.bean.response.images_manage.ResTeachDormitory
import com.norroza.online.edu.common.adapter.images_manage.AreaMangeListAdapter
import com.norroza.online.edu.common.adapter.images_manage.ClassRoomListAdapter
import com.norroza.online.edu.common.adapter.images_manage.DormitoryListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.images_manage.class_room.TClassRoomImageActivity
import com.norroza.online.edu.view.activity.images_manage.dormitory.TDormitoryImageActivity
import com.norroza.online.edu.widget.MessageDialog
import kotlinx.android.synthetic.main.layout_patrol_place_list.*
import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class PlaceListFragment : UIFragment() {

    private val TAG = this.javaClass.name
    private var type = 1//1 宿舍 2 教室 3 公区
    private var schoolName = ""
    private var status = 0//0 待选 1 已选
    /**
     * Sent as the "preselection" param in dormitory fetches and in the choose request; with status
     * it decides whether dormitory rows open the image page.
     */
    private var isNow = 0
    /**
     * Mirrors the last value passed to setUserVisibleHint, so notifyCampus can tell whether to
     * fetch now or defer.
     */
    private var isVisibleToUser = false
    /**
     * Set by notifyCampus when it cannot fetch yet; consumed and cleared once the fragment becomes
     * visible after init.
     */
    private var needRefresh = false
    /**
     * Page size sent with every list request; the load-more flag compares the server total against
     * the accumulated list, not against this value.
     */
    private val pageSize = 50
    /**
     * 1-based page index; the value 1 also tells the success callbacks and adapter setters to
     * clear the list and rebuild the adapter.
     */
    private var pageNum = 1
    /**
     * Search text, added as the "name" param only when not empty, so an empty box sends no name
     * filter.
     */
    private var name = ""
    /**
     * Stays -1 only if no arguments arrive; from arguments it defaults to 0, and
     * setUserVisibleHint fetches dormitories only when it is above 0.
     */
    private var universityId = -1
    /**
     * Only values above 0 are sent as "campusId", so -1 (or 0) means no campus filter.
     */
    private var campusId = -1L
    private var choiceStatus = false//是否有选择权限


    /**
     * 公区
     */
    private val areaList = ArrayList<ResTeachArea.TeachPlace>()
    /**
     * Replaced with a new instance whenever page 1 loads; later pages only notify it, because it
     * holds the same areaList reference that was appended to.
     */
    private var adapter = AreaMangeListAdapter(areaList)

    /**
     * 教室
     */
    private val classRoomList = ArrayList<ResTeachClassRoom.TeachPlace>()
    /**
     * Request code matched in onActivityResult to find the returned classroom and update it
     * locally.
     */
    private val CLASSROOM_CODE: Int = 260
    private var adapter2 = ClassRoomListAdapter(classRoomList)


    /**
     * 宿舍
     */
    private val dormitoryList = ArrayList<ResTeachDormitory.TeachPlace>()
    private var adapter3 = DormitoryListAdapter(dormitoryList)
    /**
     * Request code matched in onActivityResult to find the returned dormitory and update it
     * locally.
     */
    private val DORMITORY_CODE = 259

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_patrol_place_list, container, false)
    }

    /**
     * init runs here rather than in onCreateView because it touches the inflated views (rvList,
     * tvDesc, edtSearch), which must already exist.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    private fun init() {
        // Marks the views as ready; notifyCampus and setUserVisibleHint check it before starting a
        // fetch.
        isInit = true
        rvList.layoutManager = LinearLayoutManager(mContext)
        refresh?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented before the fetch so the callback sees a page above 1 and appends
                // instead of clearing.
                pageNum++
               when (type) {
                    1 -> getDormitory()
                    2 -> getClassRoom()
                    3 -> getArea()
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to 1 makes the callback clear the old rows and create a fresh adapter.
                pageNum = 1
                when (type) {
                    1 -> getDormitory()
                    2 -> getClassRoom()
                    3 -> getArea()
                }
            }
        })
        // Without arguments, nothing is fetched here and type keeps its default of 1.
        arguments?.let {
            type = it.getInt("type", 1)
            universityId = it.getInt("schoolId", 0)
            schoolName = it.getString("schoolName", "")
            status = it.getInt("status", 0)
            isNow = it.getInt("isNow", 0)
            campusId = it.getLong("campusId", -1L)
            choiceStatus = it.getBoolean("choiceStatus", false)
            tvDesc.visibility = View.VISIBLE
            when (type) {
                1 -> {
                    edtSearch.visibility = View.VISIBLE
                    getDormitory()
                    if (status == 0) {
                        tvDesc.text = resources.getString(R.string.dormitorySelectList)
                    } else {
                        tvDesc.text = resources.getString(R.string.myDormitory)
                    }
                    // The bottom bar holding the confirm button is shown only when dormitories are
                    // still to be chosen and the user may choose them.
                    if (choiceStatus && status == 0) {
                        llBottom.visibility = View.VISIBLE
                    }
                }
                2 -> {
                    tvDesc.text = resources.getString(R.string.myClassRoom)
                    getClassRoom()
                }
                3 -> {
                    tvDesc.text = resources.getString(R.string.myArea)
                    getArea()
                }
            }
        }
        // Each text change resets to page 1 and sends a new dormitory request with the trimmed
        // text as the name filter.
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                name = edtSearch.text.toString().trim()
                pageNum = 1
                getDormitory()
            }
        })
    }

    /**
     * 刷新加载更多停止
     */
    private fun stopRefreshLoadMore() {
        // Called on both success and failure so the loading dialog and the refresh and load-more
        // spinners always stop.
        dismissLoading()
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    /**
     * 公区列表
     */
    private fun getArea() {
        val param = ArrayList<Param>()
        param.add(Param("pageSize", pageSize))
        param.add(Param("pageNum", pageNum))
        if (name.isNotEmpty()) {
            param.add(Param("name", name))
        }
        // Campus filter is optional; a campusId of 0 or below leaves it out of the query.
        if (campusId > 0) {
            param.add(Param("campusId", campusId))
        }
        param.add(Param("universityId", universityId))
        OkHttpUtil.getInstance()
            .requestAsyncGet(
                Api().GET_T_AREA_LIST,
                TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {

                        // Skips parsing when data is missing or is the literal text "null"; the
                        // spinners still stop below.
                        if (resp?.data != null && resp.data != "null") {
                            val area = GsonUtil.fromJson(resp.data, ResTeachArea::class.java) as ResTeachArea
                            if (pageNum == 1) {
                                areaList.clear()
                            }
                            if (area.list != null) {
                                areaList.addAll(area.list)
                            }
                            // Example: total 120 with 50 per page; after two pages the list holds
                            // 100, so load-more stays on; after the third it holds 120 and
                            // load-more turns off.
                            refresh?.setEnableLoadMore(area.total > areaList.size)
                            setAreaAdapter()
                        }
                        stopRefreshLoadMore()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        stopRefreshLoadMore()
                    }
                }, getToken(), param

            )
    }

    /**
     * 公区列表适配器
     */
    private fun setAreaAdapter() {
        // A new adapter is set only on page 1; later pages reuse the existing one because the list
        // it holds has already grown.
        if (pageNum == 1) {
            adapter = AreaMangeListAdapter(areaList)
            rvList?.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        tvDesc2?.text = "*若要修改管理公区请联系后台管理人员"
    }

    /**
     * 教室列表
     */
    private fun getClassRoom() {
        val param = ArrayList<Param>()
        param.add(Param("pageSize", pageSize))
        param.add(Param("pageNum", pageNum))
        if (name.isNotEmpty()) {
            param.add(Param("name", name))
        }
        if (campusId > 0) {
            param.add(Param("campusId", campusId))
        }
        param.add(Param("universityId", universityId))
        OkHttpUtil.getInstance()
            .requestAsyncGet(
                Api().GET_T_CLASS_ROOM_LIST,
                TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        if (resp?.data != null && resp.data != "null") {
                            val room = GsonUtil.fromJson(resp.data, ResTeachClassRoom::class.java) as ResTeachClassRoom
                            if (pageNum == 1) {
                                classRoomList.clear()
                            }
                            if (room.list != null) {
                                classRoomList.addAll(room.list)
                            }
                            setClassRoomAdapter()
                            refresh?.setEnableLoadMore(room.total > classRoomList.size)
                        }
                        stopRefreshLoadMore()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        stopRefreshLoadMore()
                    }
                }, getToken(), param
            )
    }

    /**
     * 教室列表适配器
     */
    private fun setClassRoomAdapter() {

        if (pageNum == 1) {
            adapter2 = ClassRoomListAdapter(classRoomList)
            rvList?.adapter = adapter2
        } else {
            adapter2.notifyDataSetChanged()
        }
        adapter2.setHasNext(true)
        // The click listener is set again on every call because page 1 may have created a new
        // adapter instance.
        adapter2.setOnItemClickListener(object : ClassRoomListAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: ResTeachClassRoom.TeachPlace) {
                val bundle = Bundle()
                // The clicked place goes to the image activity as JSON under "place"; the result
                // comes back through CLASSROOM_CODE.
                bundle.putString("place", GsonUtil.toJson(data))
                startActivityForResult(
                    TClassRoomImageActivity::class.java,
                    bundle,
                    CLASSROOM_CODE
                )
            }
        })
        tvDesc2?.text = "*若要修改管理教室请联系后台管理人员"
    }

    /**
     * 宿舍列表
     */
    private fun getDormitory() {
        val param = ArrayList<Param>()
        param.add(Param("pageSize", pageSize))
        param.add(Param("pageNum", pageNum))

        if (name.isNotEmpty()) {
            param.add(Param("name", name))
        }
        if (campusId > 0) {
            param.add(Param("campusId", campusId))
        }
        // isNow goes out as "preselection", and universityId is sent even when it is 0 or -1.
        param.add(Param("preselection", isNow))
        param.add(Param("universityId", universityId))
        // userId is null when user returns null.
        param.add(Param("userId", user?.id))
        OkHttpUtil.getInstance()
            .requestAsyncGet(
                if (status == 0) {//待选
                    Api().GET_T_DORMITORY_LIST_1
                } else {//已选
                    Api().GET_T_DORMITORY_LIST_2
                },
                TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        if (resp?.data != null && resp.data != "null") {
                            val dormitory =
                                GsonUtil.fromJson(resp.data, ResTeachDormitory::class.java) as ResTeachDormitory
                            if (pageNum == 1) {
                                dormitoryList.clear()
                            }
                            if (dormitory.list != null) {
                                dormitoryList.addAll(dormitory.list)
                            }
                            setDormitoryAdapter()
                            refresh?.setEnableLoadMore(dormitory.total > dormitoryList.size)
                        }
                        stopRefreshLoadMore()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        stopRefreshLoadMore()
                    }
                },
                getToken(), param
            )
    }

    /**
     * 执行宿舍选择
     */
    private fun setDormitory(ids: ArrayList<Int>) {
        // preselection and universityId go in the query string, while the body is the JSON array
        // of checked ids, e.g. ids 3 and 7 give the body [3,7].
        OkHttpUtil.getInstance()
            .requestPostJson(
                Api().POST_CHOICE_PLACE + "?preselection=$isNow&universityId=$universityId",
                TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // After a successful choice, the list reloads from page 1 so the chosen
                        // dormitories drop out of or move into the shown list.
                        pageNum = 1
                        getDormitory()
                        ToastUtils.showFormattedToast("宿舍选取成功")
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                    }
                },
                getToken(),
                GsonUtil.toJson(ids)
            )
    }

    /**
     * 宿舍列表适配器
     */
    @SuppressLint("SetTextI18n")
    private fun setDormitoryAdapter() {
        if (pageNum == 1) {
            adapter3 = DormitoryListAdapter(dormitoryList)
            rvList?.adapter = adapter3
        } else {
            adapter3.notifyDataSetChanged()
        }

        // Rows open the image page only for dormitories already chosen (status 1) while isNow is
        // 0; checkboxes appear only when choosing is allowed.
        adapter3.setHasNext(status == 1 && isNow == 0)
        adapter3.isChecked(status == 0 && choiceStatus)
        adapter3.setOnItemClickListener(object : DormitoryListAdapter.DormitoryItemClickListener {
            @SuppressLint("SetTextI18n")
            override fun onItemClicked(pos: Int, data: ResTeachDormitory.TeachPlace) {
                // The count covers only rows loaded so far, e.g. 2 checked of 50 loaded gives
                // "2/50  已选择2".
                tvNum.text = "${adapter3.getCheckedIdList().size}/${dormitoryList.size}  已选择${adapter3.getCheckedIdList().size}"
                if (status == 0) {
                    if (!choiceStatus) {
                        ToastUtils.showFormattedToast("当前没有选择权限，请联系管理员")
                    }
                }
                // Same condition as setHasNext above, so only rows shown with a next step open
                // TDormitoryImageActivity.
                if (status == 1 && isNow == 0) {
                    val bundle = Bundle()
                    bundle.putString("place", GsonUtil.toJson(data))
                    startActivityForResult(
                        TDormitoryImageActivity::class.java,
                        bundle,
                        DORMITORY_CODE
                    )
                }
            }

        })
        if (status == 1) {
            tvDesc2?.text = "*若要修改管理教室请联系后台管理人员"
        }

        // Reset on each load so the counter matches the current list size and checks.
        tvNum?.text = "${adapter3.getCheckedIdList().size}/${dormitoryList.size}  已选择${adapter3.getCheckedIdList().size}"

        // Takes the checked ids at click time, so the dialog confirms whatever is checked when the
        // button is pressed.
        btnConfirm?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showConfirm(adapter3.getCheckedIdList())
            }
        })
    }

    /**
     * Only the button reported as which == 1 sends the choice; any other button just closes the
     * dialog.
     */
    private fun showConfirm(checkedIdList: ArrayList<Int>) {
        val msg = MessageDialog.createWithContent("确认负责所选择的宿舍?")
        msg.setOnMessageDialogListener(object : com.norroza.online.edu.widget.MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, which: Int) {
                msg.dismiss()
                if (which == 1) {
                    setDormitory(checkedIdList)
                }
            }

        })
        // Shown with the fragment's own tag on the child fragment manager, so it is tied to this
        // fragment's lifecycle.
        msg.show(childFragmentManager, tag)
    }

    /**
     * Stores the campus filter and resets to page 1, then fetches now if views are ready and the
     * page is visible, or defers through needRefresh.
     */
    fun notifyCampus(campusId: Long, name: String) {
        this.campusId = campusId
        pageNum = 1
        if (isInit && isVisibleToUser) {
            showLoading(TAG)
            when (type) {
                1 -> getDormitory()
                2 -> getClassRoom()
                3 -> getArea()
            }
        } else {
            needRefresh = true
        }
    }

    /**
     * Runs any fetch deferred by notifyCampus once the page becomes visible; needRefresh is
     * cleared first so it runs only once.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser && needRefresh && isInit) {
            needRefresh = false
            showLoading(TAG)
            when (type) {
                // Dormitory reload is skipped when no school id came in the arguments
                // (universityId still 0 or -1).
                1 -> if (universityId > 0) getDormitory()
                2 -> getClassRoom()
                3 -> getArea()
            }
        }
    }

    /**
     * Only RESULT_OK results are handled; the matching row is changed in memory and redrawn
     * without a new server request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == DORMITORY_CODE) {//宿舍图片上传返回
                data?.let {
                    if (it.extras != null) {
                        // Bundle.getInt returns 0 when "dId" is missing, which then matches only a
                        // place whose id is 0.
                        val dId = it.extras!!.getInt("dId")
                        dormitoryList.forEach { place ->
                            if (dId == place.id) {
                                // Every place with the returned id gets passableWriteTime set to
                                // getServerTime() plus DateUtils.dayMillis(); the adapter is then
                                // notified so the row redraws.
                                place.passableWriteTime =
                                    getServerTime() + DateUtils.dayMillis()
                            }
                        }
                        adapter3.notifyDataSetChanged()
                    }
                }

            }
            // Same local update as for dormitories, using classRoomList and adapter2.
            if (requestCode == CLASSROOM_CODE) {//教室图片上传返回
                data?.let {
                    if (it.extras != null) {
                        val dId = it.extras!!.getInt("dId")
                        classRoomList.forEach { place ->
                            if (dId == place.id) {
                                place.passableWriteTime =
                                    getServerTime() + DateUtils.dayMillis()
                            }
                        }
                        adapter2.notifyDataSetChanged()
                    }
                }

            }
        }
    }
}
