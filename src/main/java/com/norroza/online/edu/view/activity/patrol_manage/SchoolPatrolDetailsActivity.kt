/*
 * Shows one school patrol record, or collects a new one, and sends it to the server. When the
 * extras carry a serialized record, getDetails loads its full details and showDetails fills a
 * read-only form that btnModify can reopen for editing. Otherwise the form starts editable and the
 * place chooser opens at once. Every edit is gathered into the shared request object add. On
 * commit, checkAdd or checkUpdate validates the form, and checkCommit uploads any local pictures
 * before addRecord or updateDetails posts add as JSON.
 */
package com.norroza.online.edu.view.activity.patrol_manage

import unnamed.DateUtils
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.ImagePatrolApi
import com.norroza.online.edu.api.bean.request.patrol.AddSchoolPatrol
import com.norroza.online.edu.api.bean.response.patrol_manage.SchoolPatrol
import com.norroza.online.edu.api.bean.response.patrol_manage.SchoolPatrolDetails
import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles
import com.norroza.online.edu.base.CustomClickListener
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.ObsParamHelper
import com.norroza.online.edu.utils.ObsUploadFlowUtils
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.images_manage.SchoolPatrolPlaceActivity
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog
import kotlinx.android.synthetic.main.activity_school_patrol_details.*
import unnamed.BitmapUtils
import unnamed.FileLogger
import unnamed.LogUtil
import unnamed.ToastUtils

/**
 * Each commit, delete or update ends with setResultOk carrying "tab", which is 1 when
 * add.qualified is 0 and 0 otherwise.
 */
class SchoolPatrolDetailsActivity : UIActivity() {

    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    private var details: SchoolPatrolDetails? = null
    private var obj: SchoolPatrol? = null
    /**
     * Patrol place kind from the extras. 0 selects the dormitory label and id field, 1 the
     * classroom, and 2 the public area.
     */
    private var type = 0
    /**
     * Upper limit on the size of pic. addPic trims to this size and the picker is told the same
     * limit.
     */
    private val max = 9
    /**
     * Request code for the place chooser. onActivityResult matches it to read the duty user,
     * campus and area back.
     */
    private val req_patrol = 291
    /**
     * Picture entries shown in the grid: local paths, http URLs, and, while editable, the
     * "drawable/pic_add.png" placeholder kept at index 0.
     */
    private val pic: ArrayList<String> = ArrayList()

    /**
     * setImgAdapter replaces this each time, so callers must not keep an older instance.
     */
    private var adapter = ImgAdapter(pic, this)

    /**
     * Rebuilt by checkCommit on every commit. It holds the compressed local files still to upload.
     */
    private val waitUpload = ArrayList<String>()
    /**
     * URLs from pic that are already on the server, rebuilt by checkCommit and read again by
     * uploadFiles.
     */
    private val netPic = ArrayList<String>()

    /**
     * Request body built up by the UI handlers, onActivityResult and showDetails, then serialized
     * by addRecord and updateDetails.
     */
    private val add = AddSchoolPatrol()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_school_patrol_details)
        init()
    }

    private fun init() {
        rvList.layoutManager = GridLayoutManager(this, 3)
        choiceUploadUtil = FileChoiceUploadUtil(this)
        // Index 0 is the unqualified label and index 1 the qualified one, matching the values
        // stored in add.qualified.
        val ss = arrayOf(getString(R.string.不合格), getString(R.string.合格))
        intent?.extras?.apply {
            type = getInt("type", 0)
            // A non-empty "obj" extra means an existing record is opened for viewing. An absent or
            // empty one means a new record.
            if (getString("obj", "").isNotEmpty()) {
                cvTitle.setTitleWithBack(getString(R.string.巡查详情), this@SchoolPatrolDetailsActivity)
                // Only the id of this object is used afterwards, by getDetails.
                obj = GsonUtil.fromJson(getString("obj", ""), SchoolPatrol::class.java) as SchoolPatrol
                getDetails()
            } else {
                cvTitle.setTitleWithBack(getString(R.string.addPatrol), this@SchoolPatrolDetailsActivity)
                add.universityId = getInt("schoolId")
                tvSchool.text = getString("schoolName")
                setEditable(true)
                // Passes the received extras bundle on to the place chooser. If the chooser
                // returns without a place, onRestart closes this screen.
                startActivityForResult(SchoolPatrolPlaceActivity::class.java, this, req_patrol)
            }
        }
        edvContent.afterTextChanged {
            add.info = it
        }
        btnCommit.setOnClickListener(object : CustomClickListener() {
            override fun onNoDoubleClick(v: View) {
                // A loaded record means an update, and no record means a new entry.
                if (details == null) checkAdd() else checkUpdate()
            }
        })
        btnDelete.setOnClickListener(object : CustomClickListener() {
            override fun onNoDoubleClick(v: View) {
                showConfirmDlg(object : MessageDialog.ButtonClickListener {
                    override fun onClick(view: View?, which: Int) {
                        if (which == 1) {
                            delRecord()
                        }
                    }
                }, "是否删除当前巡查记录？")
            }
        })
        btnModify.setOnClickListener(object : CustomClickListener() {
            override fun onNoDoubleClick(v: View) {
                setEditable(true)
            }
        })
        // Only reacts while the form is editable, which is when btnCommit is visible.
        rlAddress.setOnClickListener {
            if (btnCommit.visibility == View.VISIBLE) {
                startActivityForResult(SchoolPatrolPlaceActivity::class.java, intent?.extras!!, req_patrol)
            }
        }
        rlResult.setOnClickListener {
            // The result can only be picked for a new record, because details is still null then.
            if (btnCommit.visibility == View.VISIBLE && details == null) {
                PopWindowUtil.getType2Pop(
                    this,
                    tvResult.text.toString().trim(),
                    object : PopWindowUtil.StringResultListener {
                        override fun onResult(content: String) {
                            tvResult.text = content
                            if (content == getString(R.string.不合格)) {
                                add.qualified = 0
                                rlReason.visibility = View.VISIBLE
                                // Clearing the reason runs the afterTextChanged handler, which
                                // writes the new text into add.info.
                                edvContent.setText("")
                            } else {
                                add.qualified = 1
                                add.info = ""
                                rlReason.visibility = View.GONE
                            }
                        }

                    },
                    ss
                ).showAsDropDown(cvTitle)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showDetails() {
        val ss = arrayOf(getString(R.string.不合格), getString(R.string.合格))
        setEditable(false)
        details?.apply {
            // examineState 1 and 2 get their own status images, and every other value, including
            // 0, gets the third.
            when (examineState) {
                1 -> ivStatus.setImageResource(R.drawable.patrol_approve_status1)
                2 -> ivStatus.setImageResource(R.drawable.patrol_approve_status2)
                else -> ivStatus.setImageResource(R.drawable.patrol_approve_status3)
            }
            tvTeach.text = if (dutyUserName.isNullOrEmpty()) "暂无辅导员" else dutyUserName
            edvAddress.text = if (placeName.isNullOrEmpty()) "" else placeName
            tvAddress.text =
                when (type) {
                    0 -> getString(R.string.dormitory)
                    1 -> getString(R.string.教室)
                    else -> getString(R.string.公区)
                }
            tvSchool.text = universityName
            // The campus row stays in its layout default unless the record has a positive
            // campusId.
            if (details!!.campusId > 0) {
                add.campusId = details!!.campusId
                rlCampus.visibility = View.VISIBLE
                tvCampus.text = details?.campusName
            }
            // qualified is used directly as an index into ss, so 0 shows the unqualified label and
            // 1 the qualified one.
            tvResult.text = ss[qualified]
            if (!pictures.isNullOrEmpty()) {
                // The server stores the picture list as one string joined with ";", so each piece
                // becomes one grid entry.
                pictures!!.split(";").forEach {
                    pic.add(it)
                }
                setImgAdapter()
                adapter.setEditable(View.GONE)

            }
            if (qualified == 0) {
                rlReason.visibility = View.VISIBLE
                edvContent.setText(info.toString())
                edvContent.isEnabled = false
            }
            tvApprove.visibility = if (qualified == 0) View.GONE else View.VISIBLE
            // Any positive examineState hides the result picker and shows the reviewer and review
            // time. State 1 shows the approved text, and any other positive state also shows the
            // rejection reason.
            if (examineState > 0) {
                rlResult.visibility = View.GONE
                if (examineState == 1) {
                    tvApprove.text = "审核状态：" + getString(R.string.through) + "\n审核人员：${details!!.examineUserName}\n审核时间：${DateUtils.formatDay(details!!.examineTime)}"
                } else {
                    tvApprove.text = ("审核状态：" + getString(R.string.unThrough) + "\n不通过原因：${details!!.reason}" + "\n审核人员：${details!!.examineUserName}\n审核时间：${DateUtils.formatDay(details!!.examineTime)}")
                }
            } else {
                tvApprove.text = "审核状态：" + getString(R.string.waitAudit)
            }
            tvTime.text = DateUtils.formatDay(details!!.patrolDate)
            ivStatus.visibility = if (qualified == 0) View.GONE else View.VISIBLE
            // The bottom bar (llBottom) is shown only for unqualified records, replacing the
            // examineState rule set in setEditable.
            llBottom.visibility = if (qualified != 0) View.GONE else View.VISIBLE

            // Copies the stored result, duty user and place id into add so that a later update
            // sends them unchanged. The place goes into the field that matches type.
            add.apply {
                qualified = details!!.qualified
                dutyUserId = details!!.dutyUserId
                when (this@SchoolPatrolDetailsActivity.type) {
                    0 -> dormitoryId = details!!.placeId
                    1 -> classroomId = details!!.placeId
                    2 -> areaId = details!!.placeId
                }
            }
        }
    }

    /**
     * Toggles the form between edit and read mode. It adds or removes the picture placeholder,
     * aligns values right with arrow icons when editable and left when not, and rebuilds the grid
     * adapter. The read branch dereferences details, so it needs a loaded record.
     */
    private fun setEditable(editable: Boolean) {
        if (editable) {
            // The contains check keeps repeated calls from stacking placeholders.
            if (!pic.contains("drawable/pic_add.png")) {
                pic.add(0, "drawable/pic_add.png")
            }
            val drawable = BitmapUtils().getDrawableWithBounds(this, R.mipmap.btn_next)
            tvSchool.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            tvCampus.gravity = tvSchool.gravity
            tvTeach.gravity = tvSchool.gravity
            tvTime.gravity = tvSchool.gravity
            edvAddress.gravity = tvSchool.gravity
            tvResult.gravity = tvSchool.gravity
            tvResult.setCompoundDrawables(
                null,
                null,
                if (details == null) drawable else null,
                null
            )
            edvAddress.setCompoundDrawables(null, null, drawable, null)
            btnCommit.visibility = View.VISIBLE
            ivStatus.visibility = View.GONE
            tvApprove.visibility = View.GONE
            llBottom.visibility = View.GONE
            btnCommit.isEnabled = true
            tvImg.text = "上传照片（最多上传9张）"
        } else {
            if (pic.contains("drawable/pic_add.png")) {
                pic.removeAt(pic.indexOf("drawable/pic_add.png"))
            }
            tvSchool.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            tvCampus.gravity = tvSchool.gravity
            tvTeach.gravity = tvSchool.gravity
            tvTime.gravity = tvSchool.gravity
            tvResult.setCompoundDrawables(null, null, null, null)
            edvAddress.setCompoundDrawables(null, null, null, null)
            edvAddress.gravity = tvSchool.gravity
            tvResult.gravity = tvSchool.gravity
            ivStatus.visibility = View.VISIBLE
            tvApprove.visibility = if (details!!.examineState > 0) View.VISIBLE else View.GONE
            llBottom.visibility = if (details!!.examineState == 0) View.VISIBLE else View.GONE
            btnCommit.visibility = View.INVISIBLE
            tvImg.text = "上传照片"
        }
        edvContent.isEnabled = editable
        setImgAdapter()
        adapter.setEditable(if (editable) View.VISIBLE else View.GONE)
    }

    /**
     * A new adapter is built over the same pic list, so later changes to pic only need
     * notifyDataSetChanged on this instance.
     */
    private fun setImgAdapter() {
        adapter = ImgAdapter(pic, this)
        rvList.adapter = adapter
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                // Tapping the placeholder opens the picker, which is handed the limit and the
                // current list. Without permission it only asks for permission.
                if (data.contains("pic_add")) {
                    if (hasPermission()) {
                        choiceUploadUtil?.setMAX(max)
                        choiceUploadUtil?.setPic(pic, false)
                        choiceUploadUtil?.showAddDialog(0, 8, 8)
                    } else requestPermission()
                } else if (data.contains("del")) {
                    // Deleting from a full grid (9 pictures, no placeholder) leaves 8 pictures.
                    // The branch below then puts the placeholder back at index 0.
                    pic.removeAt(pos)
                    // keep the "add" placeholder at the head of the list
                    if (pic.size > 0 && !pic[0].contains("pic_add")) {
                        pic.add(0, "drawable/pic_add.png")
                    } else if (pic.isEmpty()) {
                        pic.add(0, "drawable/pic_add.png")
                    }
                    adapter.notifyDataSetChanged()
                } else showImgDialog(pic, pos)
            }

        })
    }

    private fun addPic(str: String) {
        addPic(arrayListOf(str))
    }

    /**
     * Merges new entries without duplicates, then trims from the front down to max. Example:
     * placeholder plus a to h (9 entries) plus i and j makes 11. The placeholder and a are
     * removed, leaving b to j (9), and no placeholder is added back because the grid is full.
     */
    private fun addPic(arr: ArrayList<String>?) {
        arr?.forEach {
            if (!pic.contains(it)) {
                pic.add(it)
            }
        }
        while (pic.size > max) {
            pic.removeAt(0)
        }
        // The placeholder survived trimming, so there is room left and nothing needs to be
        // inserted.
        if (pic.isNotEmpty() && pic[0].contains("pic_add")) {
            adapter.notifyDataSetChanged()
            return
        }
        if (pic.size < max) {
            pic.add(0, "drawable/pic_add.png")
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Opens the full-screen viewer at pos and refreshes the grid when it closes, since the viewer
     * works on the same list.
     */
    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        val dialog = ImgShowDialog.createWithListAndPosition(pic, pos)
        dialog.setOnDismiss {
            adapter.notifyDataSetChanged()
        }
        dialog.show(supportFragmentManager, mTag)
    }

    /**
     * Validates a new record in order (place, result, reason when unqualified, at least one
     * picture) and stops at the first failure with a toast.
     */
    private fun checkAdd() {
        if (edvAddress.text.isNullOrEmpty()) {
            showToast("请先选择巡查地点")
            return
        }
        if (tvResult.text.isNullOrEmpty()) {
            ToastUtils.showFormattedToast("请选择巡查结果")
            return
        }
        if (add.qualified == 0 && add.info.isNullOrEmpty()) {
            ToastUtils.showFormattedToast("请输入不合格原因")
            return
        }
        // A single entry that is the placeholder means no real picture was added.
        if (pic.size == 1 && pic.first().contains("pic_add")) {
            ToastUtils.showFormattedToast("请上传巡查附件")
            return
        }
        LogUtil.error(GsonUtil.toJson(add))
        // The button stays disabled until a network or upload failure re-enables it or the screen
        // closes on success.
        btnCommit.isEnabled = false
        showLoading(mTag)
        checkCommit { addRecord() }
    }

    private fun checkUpdate() {
        if (edvAddress.text.isNullOrEmpty()) {
            showToast("请先选择巡查地点")
            return
        }
        if (tvResult.text.isNullOrEmpty()) {
            ToastUtils.showFormattedToast("请选择巡查结果")
            return
        }
        // Here the reason check reads the loaded record rather than add.
        if (details!!.qualified == 0 && details!!.info.isNullOrEmpty()) {
            ToastUtils.showFormattedToast("请输入不合格原因")
            return
        }
        if (pic.size == 1 && pic.first().contains("pic_add")) {
            ToastUtils.showFormattedToast("请上传巡查附件")
            return
        }
        // Copies the identity fields from the loaded record, which the update request needs and
        // which the edit form never sets.
        add.apply {
            id = details!!.id
            patrolDate = details!!.patrolDate
            universityId = details!!.universityId
            type = this@SchoolPatrolDetailsActivity.type
        }
        LogUtil.error(GsonUtil.toJson(add))
        btnCommit.isEnabled = false
        showLoading(mTag)
        checkCommit { updateDetails() }
    }

    // Local pictures are uploaded first; the commit runs once their URLs are known
    private fun checkCommit(commit: () -> Unit) {
        // Sorts pic in one pass. Local files are compressed when large and queued for upload,
        // entries containing "http" are kept as they are, and the placeholder matches neither.
        // Example: placeholder, one local file and one URL give one upload and one kept URL.
        waitUpload.clear()
        netPic.clear()
        add.pictures = ""
        pic.forEach {
            if (FileUtil().isLocalPath(it)) {
                waitUpload.add(BitmapUtils().compressImageIfLarge(it))
            }
            if (it.contains("http")) {
                netPic.add(it)
            }
        }
        if (LogUtil.verbose) FileLogger.getInstance().writeLog("$mTag files：\n$pic \n $waitUpload")
        if (waitUpload.isEmpty()) {
            // With nothing to upload, the kept URLs alone become the ";"-joined pictures string.
            add.pictures = netPic.joinToString(";")
            commit()
        } else uploadFiles(waitUpload, commit)
    }

    /**
     * Uploads the files with the patrol upload parameters. Only after success is commit called, so
     * the record never references unfinished uploads.
     */
    private fun uploadFiles(arr: ArrayList<String>, commit: () -> Unit) {
        showLoading(mTag)
        ObsUploadFlowUtils().obsUploadFlow(arr, object : ObsUploadFlowUtils.ObsFlowCallback {
            override fun onSuccess(result: ArrayList<DiskUploadFiles>, isSaveInfo: Boolean) {
                if (LogUtil.verbose) FileLogger.getInstance().writeLog("$mTag obs files：\n$result")
                for (str in netPic) {
                    // Existing URLs come first, then the newly uploaded ones, joined with ";" to
                    // give "a;b;c". This is the same separator showDetails splits on. add.pictures
                    // is reset in checkCommit before each commit.
                    if (add.pictures.isNullOrEmpty()) add.pictures += str else add.pictures += ";$str"
                }
                for (file in result) {
                    if (add.pictures.isNullOrEmpty()) add.pictures += file.url else add.pictures += ";${file.url}"
                }
                commit()

            }

            // On failure no request is sent. The button is enabled again so the user can retry the
            // whole commit.
            override fun onFailed(ex: String) {
                dismissLoading()
                btnCommit.isEnabled = true
            }

        }, ObsParamHelper.schoolPatrolParams)
    }

    /**
     * Fetches the record by id and type, using the same pair that delRecord sends later.
     */
    private fun getDetails() {
        showLoading(mTag)
        OkHttpUtil.getInstance().requestAsyncGet(
            ImagePatrolApi.GET_SCHOOL_PATROL_DETAILS, mTag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    details = GsonUtil.fromJson(resp?.data, SchoolPatrolDetails::class.java) as SchoolPatrolDetails
                    // The id from the list entry is copied onto the loaded details because
                    // delRecord and the update read details.id.
                    details!!.id = obj!!.id
                    showDetails()
                    dismissLoading()

                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(),
            Param("id", obj!!.id), Param("type", type)
        )
    }

    /**
     * Posts the full add object. The result bundle tells the caller which tab to show, 1 for
     * unqualified and 0 for qualified.
     */
    private fun updateDetails() {
        showLoading(mTag)
        if (LogUtil.verbose) FileLogger.getInstance().writeLog("$mTag updateDetails：\n$add")
        OkHttpUtil.getInstance().requestPostJson(ImagePatrolApi.UPDATE_SCHOOL_PATROL,
            mTag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    showToast("记录修改成功")
                    dismissLoading()
                    val bundle = Bundle()
                    bundle.putInt("tab", if (add.qualified == 0) 1 else 0)
                    setResultOk(bundle)
                }

                override fun OnFailed(e: String?, code: Int) {
                    btnCommit.isEnabled = true
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(), GsonUtil.toJson(add)
        )
    }

    /**
     * Loading is already shown by checkAdd, so this only sends the request.
     */
    private fun addRecord() {
        if (LogUtil.verbose) FileLogger.getInstance().writeLog("$mTag addRecord：\n$add")
        OkHttpUtil.getInstance().requestPostJson(ImagePatrolApi.ADD_SCHOOL_PATROL,
            mTag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    showToast("记录添加成功")
                    dismissLoading()
                    val bundle = Bundle()
                    bundle.putInt("tab", if (add.qualified == 0) 1 else 0)
                    setResultOk(bundle)
                }

                override fun OnFailed(e: String?, code: Int) {
                    btnCommit.isEnabled = true
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(), GsonUtil.toJson(add)
        )
    }

    /**
     * Runs only after the confirm dialog returns button 1. It deletes by the loaded details.id, so
     * it needs a loaded record.
     */
    internal fun delRecord() {
        showLoading(mTag)
        OkHttpUtil.getInstance().requestAsyncGet(
            ImagePatrolApi.DEL_SCHOOL_PATROL, mTag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    showToast("记录已删除")
                    dismissLoading()
                    val bundle = Bundle()
                    bundle.putInt("tab", if (add.qualified == 0) 1 else 0)
                    setResultOk(bundle)
                }

                override fun OnFailed(e: String?, code: Int) {
                    btnCommit.isEnabled = true
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(),
            Param("id", details!!.id), Param("type", type)
        )
    }

    /**
     * Results other than OK are ignored. Codes 272 to 274 come from the picture picker, and
     * req_patrol comes from the place chooser.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            choiceUploadUtil?.apply {
                when (requestCode) {
                    // 272 gives a single new file through the picker's path property.
                    272 -> addPic(path)
                    273 -> data?.extras?.apply {
                        val arr = getStringArrayList("data")
                        val isAll = getBoolean("isAll", false)
                        // For a new record the picker's returned list replaces pic completely.
                        // addPic then puts the placeholder back if there is room.
                        if (details == null) pic.clear()
                        addPic(arr)
                    }
                    274 -> data?.extras?.apply {
                        val arr = getStringArrayList("data")
                        val isAll = getBoolean("isAll", false)
                        if (details == null) pic.clear()
                        addPic(arr)
                    }
                    req_patrol -> data?.extras?.apply {
                        // A positive dutyUserId sets the duty user. Otherwise it is cleared to
                        // null and the no-counselor text is shown.
                        if (getLong("dutyUserId") > 0) {
                            tvTeach.text = getString("userName")
                            add.dutyUserId = getLong("dutyUserId")
                        } else{
                            add.dutyUserId = null
                            tvTeach.text = "暂无辅导员"
                        }
                        // The campus row is shown only when the chooser returns a positive
                        // campusId.
                        if (getLong("campusId", 0) > 0) {
                            add.campusId = getLong("campusId")
                            tvCampus.text = getString("campusName")
                            rlCampus.visibility = View.VISIBLE
                        } else rlCampus.visibility = View.GONE
                        // The chosen area id goes into the one add field that matches type, and
                        // add.type is set to the same value.
                        when(type){
                            0->{ add.dormitoryId = getInt("areaId")
                                tvAddress.text = getString(R.string.dormitory)
                                add.type = 0
                            }
                            1->{
                                add.classroomId = getInt("areaId")
                                tvAddress.text = getString(R.string.教室)
                                add.type = 1
                            }
                            2->{add.areaId = getInt("areaId")
                                tvAddress.text = getString(R.string.dormitory)
                                tvAddress.text = getString(R.string.公区)
                                add.type = 2
                            }
                        }
                        // The patrol date is taken from server time when the place is chosen, not
                        // typed in by the user.
                        tvTime.text = DateUtils.formatDay(getServerTime())
                        add.patrolDate = getServerTime()

                        edvAddress.text = getString("areaName", "")
                    }
                    else -> showImgDialog(pic, 0)
                }
            }
        }
    }


    override fun onRestart() {
        super.onRestart()
        LogUtil.error("onRestart")
        // Returning with no place id set, for example after backing out of the place chooser for a
        // new record, closes the screen.
        if (add.dormitoryId == null && add.classroomId == null && add.areaId == null) finish()
    }

    override fun onResume() {
        super.onResume()
        LogUtil.error("onResume")
    }

    override fun onStart() {
        super.onStart()
        LogUtil.error("onStart")
    }
}
