/*
 * Runs one school inspection check-in: without an "obj" record it shows a check-in panel, and with
 * one it shows the signed-in batch's paged list of check entries and a check-out button. Check-in
 * and check-out both go through the same chain: a permission check, a camera activity for a photo,
 * `onActivityResult`, an OBS upload, then `create` or `update`, chosen by `startOrEnd`.
 * `LocationHelper` keeps writing `lat`, `lng` and `address`, which those request bodies read. A
 * main-looper handler ticks every second to redraw the clock, the coordinates and a 12-hour
 * check-out countdown, and it leaves the screen once that time runs out.
 */
package com.norroza.online.edu.view.activity.check_behavior

import unnamed.TextStyleUtils
import unnamed.DateUtils
import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.CheckBehaviorApi
import com.norroza.online.edu.api.bean.response.check_behavior.CheckBehaviorRecord
import com.norroza.online.edu.api.bean.response.check_behavior.CheckBehaviorSign
import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles
import com.norroza.online.edu.common.adapter.check_behavior.BehaviorPatrolAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.ObsParamHelper
import com.norroza.online.edu.utils.ObsUploadFlowUtils
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.utils.location.LocationHelper
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.camera.TakeCameraxActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.json.JSONObject

import unnamed.AppConfig
import unnamed.DeviceUtils
import unnamed.FileLogger
import unnamed.LogUtil
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

//巡检

class CheckBehaviorSignActivity : UIActivity() {

    /**
     * Null until a check-in exists; it is set from the "obj" extra or from the create response,
     * and `tvAdd`, `update` and `getList` dereference its `checkBatchId` with `!!`.
     */
    private var record: CheckBehaviorSign? = null  //学校巡查考核详情
    /**
     * Stays -1 when the extra is missing, and is sent unchanged in every request.
     */
    private var universityId = -1 //当前用户学校id
    private val req_refresh = 307
    /**
     * Set just before the camera is launched; `onActivityResult` reads it to pick `create` (1) or
     * `update` (2).
     */
    var startOrEnd = 1   //1：去签到  2：签退
    private var auditStatus = ""
    private val pageSize = 100
    /**
     * The page last requested; the response callback and `setAdapter` read it to decide whether to
     * clear or append.
     */
    private var pageNum = 1
    private var studentName = ""
    /**
     * This one list is shared by every adapter instance; `setAdapter` rebuilds the adapter around
     * it instead of copying it.
     */
    private val records: ArrayList<CheckBehaviorRecord> = arrayListOf()
    private var adapter = BehaviorPatrolAdapter(records)
    /**
     * These stay 0.0, 0.0 and "" until the first location fix, and a photo submitted before then
     * sends those values.
     */
    private var lat: Double = 0.0
    private var lng: Double = 0.0
    private var address = ""

    val reqCamera = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before `init`, because `init` looks up views immediately.
        setContentView(R.layout.activity_check_behavior_sign)
        init()
    }

    //region init
    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.填写检查内容), this)
        intent?.let {
            it.extras?.let {
                // If the intent carries no extras, neither `initRecord` nor `initNew` runs.
                universityId = it.getInt("universityId", -1)
                if (!it.getString("obj", "").isNullOrEmpty()) {
                    record = GsonUtil.fromJson(it.getString("obj", ""), CheckBehaviorSign::class.java) as CheckBehaviorSign
                    initRecord()
                } else {
                    initNew()
                }
            }
        }

        findViewById<RecyclerView>(R.id.rvList).apply {
            layoutManager = LinearLayoutManager(this@CheckBehaviorSignActivity)
        }

        // Forwards the launch extras plus `batchId`, so it needs a non-null `record`; an OK result
        // comes back to `onActivityResult` and reloads page 1.
        findViewById<TextView>(R.id.tvAdd).setOnClickListener {
            val bundle = intent?.extras
            bundle?.putLong("batchId", record!!.checkBatchId)
            startActivityForResult(CheckBehaviorActivity::class.java, bundle!!, req_refresh)
        }
    }

    override fun onBackPressed() {
        // Back press is routed through `setResultOk` with an empty Bundle instead of the default
        // handling.
        setResultOk(Bundle())
    }

    /**
     * Check-in mode: the sign panel is shown, the content list is hidden, and both status cells
     * read as not yet punched.
     */
    private fun initNew() {
        findViewById<LinearLayout>(R.id.llSign).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llContent).visibility = View.GONE
        findViewById<TextView>(R.id.tvStart).text = SpanStringUtils.setTextColor("开始检查\n未打卡", "未打卡", AppConfig.COLOR_GRAY1)
        findViewById<TextView>(R.id.tvEnd).text = SpanStringUtils.setTextColor("结束检查\n未打卡", "未打卡", AppConfig.COLOR_GRAY1)
        val now = getServerTime()
        findViewById<TextView>(R.id.tvSign).text = SpanStringUtils.setColorSizeText("开始检查\n${DateUtils.formatTimestamp(now, "HH:mm:ss")}",
            DateUtils.formatTimestamp(now, "HH:mm:ss"), AppConfig.colorWhite, 0.8f)
        findViewById<TextView>(R.id.tvSign2).setOnClickListener {
            // Without all five permissions the tap only requests them, and the user must tap again
            // afterwards.
            if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA)
            ) {
                requestPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
            } else {
                // Check-in is allowed only while no record exists; after `create` succeeds,
                // `record` is set and this path shows an error toast.
                if (record == null) {
                    startOrEnd = 1
                    startActivityForResult(TakeCameraxActivity::class.java, Bundle(), reqCamera)
                } else ToastUtils.showFormattedToast("数据异常，请返回刷新再试")
            }
        }
        startLocation()
        // Starts the once-per-second tick that keeps `tvSign` showing the current server time.
        handler.sendEmptyMessage(0)
    }

    /**
     * Runs from `init` for an existing record, and again from `create` after a fresh check-in;
     * either way it swaps to the list panel.
     */
    private fun initRecord() {
        findViewById<LinearLayout>(R.id.llSign).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llContent).visibility = View.VISIBLE
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clears the shared list before reloading page 1.
                records.clear()
                getList(1)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Pre-increments, so `pageNum` already holds the next page when `getList` stores
                // it.
                getList(++pageNum)
            }
        })
        record?.let {
            // Shows the check-in time in gray and the punched label in green.
            findViewById<TextView>(R.id.tvStart).text = SpanStringUtils.setTextColor(
                "开始检查\n${DateUtils.formatTimestamp(it.signStartTime, "HH:mm:ss")}\n已打卡",
                arrayOf(AppConfig.COLOR_GRAY1, AppConfig.colorGreen),
                arrayOf(DateUtils.formatTimestamp(it.signStartTime, "HH:mm:ss"), "已打卡")
            )
            // This is placeholder text for check-out; while check-out is pending, the handler
            // overwrites it each second with a countdown.
            findViewById<TextView>(R.id.tvEnd).text = SpanStringUtils.setTextColor(
                "结束检查\n去打卡\n${DateUtils.formatDay(it.signStartTime)}",
                "去打卡", AppConfig.COLOR_GRAY1
            )
            findViewById<TextView>(R.id.tvEnd).setOnClickListener { _ ->
                if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                ) {
                    requestPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    )
                } else {
                    // Location services must be on, and check-out starts only while `signEndTime
                    // <= 0`; otherwise the tap has no effect.
                    if (!DeviceUtils.isLocationEnabled(this)) {
                        ToastUtils.showFormattedToast("请保持定位开启")
                    } else if (it.signEndTime <= 0) {
                        startOrEnd = 2
                        startActivityForResult(TakeCameraxActivity::class.java, Bundle(), reqCamera)
                    }
                }
            }
            // Adding entries is hidden once the batch has been checked out.
            findViewById<TextView>(R.id.tvAdd).visibility = if (it.signEndTime > 0) View.GONE else View.VISIBLE
        }
        getList(1)
        startLocation()
        handler.sendEmptyMessage(0)
    }

    private fun stopRefreshLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    //region data upload

    private fun uploadFiles(arr: ArrayList<String>, commit: (String) -> Unit) {
        // The loading view is also shown by `onActivityResult`; create and update dismiss it, and
        // upload failure dismisses it here.
        showLoading(mTag)
        ObsUploadFlowUtils().obsUploadFlow(arr, object : ObsUploadFlowUtils.ObsFlowCallback {
            override fun onSuccess(result: ArrayList<DiskUploadFiles>, isSaveInfo: Boolean) {
                if (LogUtil.debug) FileLogger.getInstance().writeLog("$mTag obs files：\n$result")
                // Only the first uploaded file's URL is passed on, and `first()` throws if the
                // result list is empty.
                commit(result.first().url)
            }

            override fun onFailed(ex: String) {
                // Failure only hides the loading view; no message is shown.
                dismissLoading()
            }
        }, ObsParamHelper.schoolPatrolParams)
    }

    /**
     * Check-in request: it stamps server time, location and the photo URL, and parses the response
     * into `record`, which `initRecord` then displays.
     */
    private fun create(url: String) {
        val p = JSONObject()
        p.put("signStartTime", getServerTime())
        p.put("universityId", universityId)
        p.put("location", address)
        p.put("latitude", lat)
        p.put("longitude", lng)
        // With org.json, putting a null value removes the key, so a missing user omits
        // `checkUserId`.
        p.put("checkUserId", user_2?.id)
        p.put("signPhotoUrl", url)
        p.put("checkType", 1)
        OkHttpUtil.getInstance().requestPostJson(
            CheckBehaviorApi.ADD_SIGN_RECORD, mTag, object : NetCallBack {
                override fun OnSuccess(res: BaseResp?) {
                    record = GsonUtil.fromJson(res?.data, CheckBehaviorSign::class.java) as CheckBehaviorSign
                    initRecord()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    showToast(e.toString())
                }
            }, getToken(), p.toString()
        )
    }

    /**
     * Check-out request for the current `checkBatchId`; on success the screen reports OK through
     * `setResultOk`.
     */
    private fun update(url: String) {
        val p = JSONObject()
        p.put("signEndTime", getServerTime())
        p.put("universityId", universityId)
        p.put("endLocation", address)
        p.put("latitude", lat)
        p.put("longitude", lng)
        p.put("checkUserId", user_2?.id)
        p.put("endPhotoUrl", url)
        p.put("checkType", 1)
        p.put("checkBatchId", record!!.checkBatchId)
        OkHttpUtil.getInstance().putJson(CheckBehaviorApi.UPDATE_SIGN_RECORD,
            mTag,
            object : NetCallBack {
                override fun OnSuccess(res: BaseResp?) {
                    dismissLoading()
                    setResultOk(Bundle())
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    showToast(e.toString())
                }
            }, getToken(), p.toString())
    }
    //endregion

    //region request array
    private fun getList(pgNum: Int) {
        // Stored before the request so the callback and `setAdapter` know whether this was page 1.
        pageNum = pgNum
        val ps = ArrayList<Param>().apply {
            add(Param("pageNum", pageNum))
            add(Param("pageSize", pageSize))
            add(Param("universityId", universityId))
            add(Param("checkBatchId", record!!.checkBatchId))
        }
        OkHttpUtil.getInstance().requestAsyncGet(CheckBehaviorApi.GET_SCHOOL_CHECK_RECORD,
            mTag,
            object : NetCallBack {
                override fun OnSuccess(res: BaseResp?) {
                    if (pageNum == 1) records.clear()
                    res?.data?.let {
                        // Data of four characters or fewer is skipped, leaving `records`
                        // unchanged; an empty list still shows the no-data view.
                        if (it.length > 4) {
                            val r = GsonUtil.parseResList(it, CheckBehaviorRecord::class.java)
                            records.addAll(r.list)
                            // enables load more while fewer than the total have been loaded
                            findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(records.size < r.total)
                        }
                    }
                    dismissLoading()
                    // The adapter is refreshed before the indicators stop, so the list is updated
                    // when the spinner ends.
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    showToast(e.toString())
                    // On failure the list and the adapter are left as they were.
                    stopRefreshLoadMore()
                }
            }, getToken(), ps)
    }
    //endregion

    //region adapter
    private fun setAdapter() {
        // Page 1 attaches a new adapter over the same list; later pages only notify the existing
        // one.
        if (pageNum == 1) {
            adapter = BehaviorPatrolAdapter(records)
            findViewById<RecyclerView>(R.id.rvList)?.adapter = adapter
        } else adapter.notifyDataSetChanged()

        // The click listener is attached again on each call, so it always sits on the current
        // adapter.
        adapter.setOnItemClickListener(object : BehaviorPatrolAdapter.OnPatrolItemClickListener {
            override fun onItemClicked(pos: Int) {
                val bundle = Bundle()
                // The tapped entry is passed as JSON together with the fixed role "schoolPatrol".
                bundle.putString("record", GsonUtil.toJson(records[pos]))
                bundle.putString("role", "schoolPatrol")
                startActivity(CheckBehaviorResultActivity::class.java, bundle)
            }
        })

        // The empty-state view follows the list size after every load.
        findViewById<TextView>(R.id.tvNoData)?.visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
    }
    //endregion

    private fun startLocation() {
        // Each fix overwrites the shared fields that `create` and `update` read at send time.
        LocationHelper.start(this) { latitude, longitude, address ->
            lat = latitude
            lng = longitude
            this.address = address
        }
    }

    override fun onStop() {
        super.onStop()
        // Location updates stop whenever the activity stops.
        LocationHelper.close()
    }

    /**
     * Handles only message 0, which re-posts itself every second once `initNew` or `initRecord`
     * has sent the first one.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    // Shows the raw latitude and longitude from the last fix.
                    findViewById<TextView>(R.id.tvLocation).text = "$lat + $lng "
                    val now = getServerTime()
                    findViewById<TextView>(R.id.tvSign).text = SpanStringUtils.setColorSizeText("开始检查\n${DateUtils.formatTimestamp(now, "HH:mm:ss")}",
                        DateUtils.formatTimestamp(now, "HH:mm:ss"), AppConfig.colorWhite, 0.8f)
                    // The countdown runs only for an existing record that is still waiting for
                    // check-out.
                    record?.takeIf { it.signEndTime <= 0 }?.let {
                        // 12 hours after the sign-in time
                        val left = 43200000 - (getServerTime() - it.signStartTime)
                        if (left > 0) {
                            val duration = left / 1000
                            findViewById<TextView>(R.id.tvEnd).text = SpanStringUtils.setTextColor("结束检查\n去打卡\n剩余时长:${TextStyleUtils.formatSecondsHms(duration)}",
                                arrayOf(AppConfig.COLOR_GRAY1, AppConfig.colorRed),
                                arrayOf("去打卡", "剩余时长:${TextStyleUtils.formatSecondsHms(duration)}")
                            )
                        } else {
                            // Once the 12 hours have passed, the screen reports OK instead of
                            // drawing the countdown.
                            setResultOk(Bundle())
                        }
                    }
                    // Re-posts the tick unconditionally; only `onDestroy` stops the chain.
                    sendEmptyMessageDelayed(0, 1000)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the pending tick so the main-looper handler stops touching this activity's
        // views.
        handler.removeMessages(0)
    }

    /**
     * Only OK results are handled: camera results start an upload, and any other OK result reloads
     * page 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == reqCamera) {
                data?.let {
                    it.extras?.let {
                        val path = it.getString("path", "")
                        // An empty path aborts with a toast and never shows the loading view.
                        if (path.isNullOrEmpty()) showToast("拍照文件无法读取")
                        else {
                            showLoading(mTag)
                            // With `startOrEnd` 1 the uploaded URL goes to `create` (check-in);
                            // any other value sends it to `update` (check-out).
                            uploadFiles(arrayListOf(path), if (startOrEnd == 1) this::create else this::update)
                        }
                    }
                }
            } else getList(1)
        }
    }
}
