/*
 * Shows a paged, searchable list of live rooms fetched from the server, filtered by live state
 * (tab), room type (dropdown, shown only to students) and search text. Every filter change resets
 * pageNum to 1 and calls getList, whose success callback either replaces or extends the shared
 * record list and then rebuilds or refreshes the adapter. Tapping a room starts a chain of
 * requests: access check, blacklist check, then for roomType 2 a stored-password lookup and
 * password verification. TrainLiveActivity opens at the end of this chain. A password the server
 * accepts is cached in PrefsCache under the room's liveCourseId. When the opened room returns
 * RESULT_OK, page one is reloaded.
 */
package com.norroza.online.edu.view.activity.train_live

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.textfield.TextInputLayout
import com.norroza.online.edu.R
import com.norroza.online.edu.api.TrainLiveApi
import com.norroza.online.edu.api.bean.response.live.LiveRooms
import com.norroza.online.edu.common.adapter.live.LiveRoomsAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import kotlinx.android.synthetic.main.activity_live_rooms.*
import unnamed.DensityUtil
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.PrefsCache
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.StringListAdapter
import unnamed.ToastUtils

class LiveRoomsActivity : UIActivity() {
    private val tag = LiveRoomsActivity::class.java.name
    /**
     * Dropdown labels; a label's index is also the roomType code sent to the server, and index 0
     * sends an empty string.
     */
    private val typeStr = arrayListOf<String>()
    private val pageSize = 10
    /**
     * One-based page index, increased before a load-more request and decreased again if that
     * request fails.
     */
    private var pageNum = 1
    /**
     * 2 while the rbLive tab is checked, 3 for any other tab; starts at 2.
     */
    private var liveState = 2
    /**
     * Empty string sends no type filter; for non-students it is fixed at "2" in initView.
     */
    private var roomType = ""
    private var condition = ""
    /**
     * The adapter holds this same list instance, so clearing and appending here is what the
     * adapter displays.
     */
    private val record = arrayListOf<LiveRooms>()

    private val REQ_REFRESH = 0X101

    /**
     * Replaced by a new instance on every page-one load in setAdapter.
     */
    private var adapter: LiveRoomsAdapter = LiveRoomsAdapter(record, this)

    /**
     * Kept in a field so the ensure and cancel handlers can dismiss the password popup.
     */
    private var popupWindow: PopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_rooms)
        initView()
    }

    private fun initView() {
        cvTitle.setTitleWithBack(getString(R.string.直播课程), this)
        rvList.layoutManager = LinearLayoutManager(this)

        typeStr.add(getString(R.string.all))
        typeStr.add(getString(R.string.课后辅导))
        typeStr.add(getString(R.string.在线培训))
        typeStr.add(getString(R.string.onlineLesson))
        //如果角色为学员，显示类型
        if (isStudent()) {
            tvType.visibility = View.VISIBLE
        } else {
            tvType.visibility = View.GONE
            // Non-students never see the type dropdown, so every one of their requests keeps
            // roomType "2".
            roomType = 2.toString()
            edtSearch.setPadding(30, 0, 30, 0)
        }

        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Each edit, even a single keystroke, sends a new page-one request with the trimmed
            // text.
            override fun afterTextChanged(p0: Editable?) {
                pageNum = 1
                condition = edtSearch.text.toString().trim()
                getList()
            }

        })

        tvType.setOnClickListener { showAsDropDown() }

        // Switching tabs shows the loading view and reloads from page one with the new liveState.
        rgTab.setOnCheckedChangeListener { _, checkedId ->
            liveState = if (checkedId == R.id.rbLive) 2 else 3
            showLoading(tag)
            pageNum = 1
            getList()
        }

        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The increment happens before the request; OnFailed undoes it so the next
                // load-more asks for the same page.
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }

        })

        getList()
    }

    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    /**
     * 获取列表
     */
    private fun getList() {
        // All current filter fields are posted with every request, so the list always matches the
        // visible tab, type and search text.
        val params = ArrayList<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("liveState", liveState))
        params.add(Param("roomType", roomType))
        params.add(Param("condition", condition))
        OkHttpUtil.getInstance().requestPost(TrainLiveApi.GET_LIVE_ROOMS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val data = GsonUtil.parseResList(resp?.data, LiveRooms::class.java)
                // Page one replaces the list; later pages append to it.
                if (pageNum == 1)
                    record.clear()
                record.addAll(data.list)
                // Example: total 23 and pageSize 10 give 10, 20 and then 23 records, and after the
                // third page load-more is turned off.
                refresh.setEnableLoadMore(record.size < data.total)
                setAdapter()
                stopRefreshLoadMore()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(getString(R.string.暂无数据))
                // Page one is never decremented, so a failed refresh leaves pageNum at 1.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
                dismissLoading()
            }

        }, getToken(), params)
    }


    /**
     * First step of entering a room: asks whether the user may enter, sending the room's
     * liveRoomCode under the liveCourseId key.
     */
    private fun getRoomAuth(data: LiveRooms) {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(TrainLiveApi.GET_LIVE_ROOM_AUTH, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // String.toBoolean is true only for "true" (ignoring case), so any other payload
                // counts as refused.
                val enter = resp?.data!!.toBoolean()
                if (enter) { //验证通过，进行并黑名单验证
                    getRoomBlack(data)
                } else {
                    showToast(getString(R.string.您已被禁止进入该直播间))
                    dismissLoading() //结束
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        }, getToken(), Param("liveCourseId", data.liveRoomCode), Param("roomType", data.roomType))
    }

    /**
     * 验证黑名单逻辑
     */
    private fun getRoomBlack(data: LiveRooms) {
        // Second step: sends the chat room code and user id; a true result lets the user continue.
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(TrainLiveApi.GET_LIVE_BLACK_LIST, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val inBlack = resp?.data!!.toBoolean()
                if (inBlack) { //验证通过, 并跳转
                    // Only rooms of type 2 need a password; every other room opens at once with
                    // the room serialized as JSON under "room".
                    if (data.roomType == 2) { //验证房间密码
                        verifyPwdHasInput(data)
                    } else {
                        dismissLoading()
                        val args = Bundle().apply { putString("room", GsonUtil.toJson(data)) }
                        // REQ_REFRESH lets onActivityResult reload the list when the room returns
                        // RESULT_OK.
                        startActivityForResult(TrainLiveActivity::class.java, args, REQ_REFRESH)
                    }
                } else {
                    dismissLoading() //结束
                    showToast(getString(R.string.您已被拉入该直播间黑名单))
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("roomId", data.chatRoomCode), Param("userId", user_2?.id))
    }

    /**
     * Page one gets a fresh adapter bound to rvList; later pages only notify the existing one,
     * since record was already extended.
     */
    private fun setAdapter() {
        if (pageNum == 1) {
            adapter = LiveRoomsAdapter(record, this)
            rvList.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }

        // The click listener is set again on the current adapter each time, so a newly created
        // adapter also starts the entry chain.
        adapter.setOnItemClickListener(object : LiveRoomsAdapter.OnRoomItemClickListener {
            override fun onItemClicked(pos: Int, data: LiveRooms) {
                // Item clicks start the entry chain at the access check, then the blacklist check.
                // Rooms with roomType 2 then go on to the password steps.
                getRoomAuth(data)
            }

        })

        // The empty-state text is shown only when no records are loaded.
        if (adapter.itemCount < 1) {
            tvNoData.visibility = View.VISIBLE
        } else tvNoData.visibility = View.GONE
    }

    private fun verifyPwd(data: LiveRooms) {
        val cacheLiveRoomPwd = PrefsCache.getInstance().getString(data.liveCourseId)
        if (cacheLiveRoomPwd.isNullOrEmpty()) {
            dismissLoading()
            showPasswordInput(data)
        } else {
            netVerifyPwd(data, cacheLiveRoomPwd)
        }
    }

    /**
     * Third step for type-2 rooms: the server returns the password the user entered before, or
     * nothing.
     */
    private fun verifyPwdHasInput(data: LiveRooms) {
        OkHttpUtil.getInstance().requestAsyncGet(TrainLiveApi.VERITY_HAS_INPUT_PWD, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                val pwdHasInput = resp?.data
                // A literal "null" string in the payload is treated the same as a missing
                // password.
                if (pwdHasInput.isNullOrEmpty() || pwdHasInput == "null") {
                    showPasswordInput(data)
                } else netVerifyPwd(data, pwdHasInput.trim())
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("liveCourseId", data.liveCourseId))

    }


    /**
     * Final check: a true result caches the password under liveCourseId and opens the room; a
     * false result shows a wrong-password toast and reopens the input popup.
     */
    private fun netVerifyPwd(data: LiveRooms, pwd: String) {
        OkHttpUtil.getInstance().requestAsyncGet(TrainLiveApi.VERITY_ROOM_PWD, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading() //结束
                val check = resp?.data!!.toBoolean() //是否可以进入
                if (check) { //验证成功，保存到缓存,跳转
                    PrefsCache.getInstance().putString(data.liveCourseId, pwd)
                    val args = Bundle().apply { putString("room", GsonUtil.toJson(data)) }
                    startActivityForResult(TrainLiveActivity::class.java, args, REQ_REFRESH)

                } else { //验证失败，输入密码
                    ToastUtils.showFormattedToast(getString(R.string.密码错误))
                    showPasswordInput(data)

                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        }, getToken(), Param("liveCourseId", data.liveCourseId), Param("liveRoomPassword", pwd))
    }


    /**
     * Builds a full-screen popup that accepts digits only, at most six by the length filter.
     */
    private fun showPasswordInput(data: LiveRooms) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.pop_cer_input_layout, null)
        val edtInput = popupView.findViewById<EditText>(R.id.edtInput)
        edtInput.visibility = View.VISIBLE
        val tvEnsure = popupView.findViewById<TextView>(R.id.tvEnsure)
        val tvTitle = popupView.findViewById<TextView>(R.id.tvTitle)
        val tvCancel = popupView.findViewById<TextView>(R.id.tvCancel)
        val tilPwd = popupView.findViewById<TextInputLayout>(R.id.tilPwd)
        popupWindow = PopupWindow(popupView, ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)

        val dw = resources.getDrawable(R.drawable.transparent)
        tvTitle.text = getString(R.string.请输入房间密码)
        edtInput.inputType = InputType.TYPE_CLASS_NUMBER
        tilPwd.isCounterEnabled = false
        tilPwd.counterMaxLength = 6
        edtInput.filters = arrayOf(InputFilter.LengthFilter(6))
        tvEnsure.setOnClickListener {
            val input = edtInput.text.toString().trim()
            // Together with the six-character filter, only input of exactly six characters after
            // trimming reaches the server.
            if (input.length < 6) {
                ToastUtils.showFormattedToast(getString(R.string.请输入6位房间密码))
            } else {
                // The popup is dismissed before loading starts; netVerifyPwd reopens it if the
                // password is rejected.
                popupWindow?.dismiss()
                showLoading(tag)
                netVerifyPwd(data, input) //验证密码
            }
        }
        tvCancel.setOnClickListener {
            popupWindow?.dismiss()
        }
        popupWindow?.setBackgroundDrawable(dw)
        // 设置好参数之后再show
        popupWindow?.isFocusable = true
        popupWindow?.isOutsideTouchable = true
        popupWindow?.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)

    }

    /**
     * Room-type dropdown, 75 dp wide, anchored under tvType.
     */
    private fun showAsDropDown() {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.listview_layout, null)
        val lvList = popupView.findViewById<ListView>(R.id.lvList)
        val pop = PopupWindow(popupView, DensityUtil.dp2px(this, 75f), LinearLayout.LayoutParams.WRAP_CONTENT)
        val dw = resources.getDrawable(R.drawable.white_bg)
        lvList.adapter = StringListAdapter(this, typeStr)
        lvList.onItemClickListener = AdapterView.OnItemClickListener { _, _, pos, _ ->
            tvType.text = typeStr[pos]
            // Example: picking the third label (pos 2) sends roomType "2", and picking the first
            // sends "".
            val type = if (pos == 0) "" else pos.toString()
            // Picking the type that is already active closes the popup without a request.
            if (type != roomType) {
                pageNum = 1
                roomType = type
                getList()
            }
            pop.dismiss()
        }

        // Tapping the popup's own background also closes it.
        popupView.setOnClickListener { pop.dismiss() }
        pop.setBackgroundDrawable(dw)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        // This later assignment is the one that takes effect, so a touch outside also closes the
        // dropdown.
        pop.isOutsideTouchable = true
        pop.showAsDropDown(tvType)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and other results leave the list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_REFRESH) {
            pageNum = 1
            getList()
        }
    }

}
