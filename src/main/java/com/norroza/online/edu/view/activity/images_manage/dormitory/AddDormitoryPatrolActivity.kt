/*
 * Shows one dormitory patrol record: it either creates a new record from the bundle extras or
 * loads an existing record by id so it can be viewed, edited or deleted. The shared `pic` list
 * feeds the image grid. It can hold a leading "pic_add" placeholder, local file paths and server
 * picture paths. Edit mode inserts the placeholder and view mode removes it. On commit the form is
 * checked and copied into `req`, server pictures are joined first, and local files are uploaded to
 * OSS and appended. The record is then sent as a POST when new or a PUT when an existing id is
 * positive.
 */
package com.norroza.online.edu.view.activity.images_manage.dormitory

import unnamed.DateUtils
import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.request.iamges_patrol.ReqPatrolDormitory
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.images_manage.ResDormitoryPatrolList
import com.norroza.online.edu.base.CustomClickListener
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.images_manage.PlaceChoiceListActivity
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog
import kotlinx.android.synthetic.main.activity_add_images_patrol.*
import org.json.JSONObject
import unnamed.BitmapUtils
import unnamed.DeviceUtils
import unnamed.LogUtil
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.txtRes
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class AddDormitoryPatrolActivity : UIActivity() {

    private val tag = javaClass.name
    /**
     * Backing list for the grid, shared with `adapter` and handed to `choiceUploadUtil`. Entries
     * containing "pic_add" act as the add button. Entries containing "storage" or
     * `DirManager.ROOT_PATH` are local files. All other entries are pictures already on the
     * server.
     */
    private val pic = ArrayList<String>()
    /**
     * Cap on `pic` entries, counting the placeholder; the same value is copied into
     * `choiceUploadUtil.MAX` during init.
     */
    private val MAX = 9
    /**
     * Left null when the incoming "dutyUserId" is not positive, so `req.dutyUserId` is sent as
     * null instead of 0.
     */
    private var userId: Long? = null
    private var campusId: Long? = null

    private var editable = true
    private var schoolId = -1
    /**
     * Set only when the screen opens on an existing record. Its presence chooses PUT over POST. It
     * also stops `pic` from being cleared when pictures come back with request code 273, and it
     * supplies the id for delete.
     */
    private var patrol: ResDormitoryPatrolList.DormitoryPatrolBean? = null
    private var areaId = -1
    private var areaName = ""
    /**
     * Values 1 to 3 show the result row and values 4 to 5 show the phone row; any other value
     * hides both rows.
     */
    private var patrolType = 1

    private val CHOICE_CODE = 0x119  //选择教师
    private var adapter = ImgAdapter(pic, this)

    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    /**
     * Request code for the place picker; its result extras are merged into the launching extras
     * and applied again through `notify`.
     */
    private val CHOICE_REQ = 0x125

    /**
     * One request object reused across commit attempts. `checkCommit` overwrites each field, and
     * `pictures` is rebuilt by `setService` before upload results are appended.
     */
    private val req = ReqPatrolDormitory()

    /**
     * Server picture paths gathered by `getUploadList` and joined by `setService`.
     */
    private val serverList: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_images_patrol)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.error("onDestroy")
    }

    private fun init() {
        init(intent.extras)
    }

    /**
     * Copies the extras for a new record into fields and labels. Absent numeric keys read as 0, so
     * `schoolId` and `areaId` become 0 rather than keeping -1, and `campusId` is never null here.
     */
    private fun notify(bd: Bundle?) {
        bd ?: return
        userId = if (bd.getLong("dutyUserId") > 0) bd.getLong("dutyUserId") else null
        schoolId = bd.getInt("schoolId")
        areaId = bd.getInt("areaId")
        campusId = bd.getLong("campusId")
        areaName = bd.getString("areaName", "")
        if (!bd.getString("schoolName").isNullOrEmpty()) {
            tvSchool.text = bd.getString("schoolName")
        }
        tvTeach.text = bd.getString("userName")
        edvPlace.text = areaName

    }

    /**
     * The "obj" extra selects the mode. JSON there switches to detail mode and fetches the current
     * record by the parsed id. Without it an editable new record is started, typed by the "type"
     * extra. The click listeners and default labels below are set in both modes.
     */
    private fun init(bd: Bundle?) {
        rvList.layoutManager = GridLayoutManager(this, 4)
        bd?.apply {
            if (!getString("obj", "").isNullOrEmpty()) {
                cvTitle.setTitleWithBack(resources.getString(R.string.patrolContent), this@AddDormitoryPatrolActivity)
                patrol = GsonUtil.fromJson(getString("obj"), ResDormitoryPatrolList.DormitoryPatrolBean::class.java) as ResDormitoryPatrolList.DormitoryPatrolBean
                getDetail(patrol!!.id)
            } else {
                cvTitle.setTitleWithBack(resources.getString(R.string.addPatrol), this@AddDormitoryPatrolActivity)
                notify(this)
                setType(bd.getInt("type"))
                setEditable(true)
            }
        }
        // Dials only when a number is shown; without the permission it only requests it, so the
        // user has to tap again after granting.
        rlPhone.setOnClickListener {
            if (!tvPhone.text.isNullOrEmpty()) {
                if (hasPermission(Manifest.permission.CALL_PHONE)) {
                    DeviceUtils.dialPhone(this, tvPhone.text)
                } else {
                    requestPermission(Manifest.permission.CALL_PHONE)
                }
            }
        }

        btnModify.setOnClickListener { setEditable(!editable) }
        btnDelete.setOnClickListener { showConfirm() }
        btnCommit.setOnClickListener(object : CustomClickListener() {
            override fun onNoDoubleClick(v: View) {
                checkCommit()
            }
        })
        rlPlace.setOnClickListener {
            // The place picker gets the launching extras with "type" forced to 1.
            val bd = intent.extras
            if (bd != null) {
                bd.putInt("type", 1)
            }
            startActivityForResult(PlaceChoiceListActivity().javaClass, bd!!, CHOICE_REQ)
        }
        tvPlace.text = "宿舍"
        // Defaults the time to the server time; in detail mode `showInView` later overwrites it
        // with the record's own date.
        tvTime.text = DateUtils.formatTimestamp(getServerTime(), "yyyy-MM-dd HH:mm")

        choiceUploadUtil = FileChoiceUploadUtil(this)
        choiceUploadUtil!!.MAX = MAX
    }

    /**
     * Fills the form from `patrol` after the detail fetch. It also reloads `schoolId`, `userId`,
     * `areaId` and `campusId`, so a later update sends the record's values. `setEditable(false)`
     * runs first, while `pic` does not yet hold the server pictures.
     */
    private fun showInView() {
        setEditable(false)
        patrol?.apply {
            schoolId = universityId
            userId = dutyUserId
            areaId = dormitoryId
            this@AddDormitoryPatrolActivity.campusId = campusId
            tvSchool.text = universityName
            tvTeach.text = if (dutyUserName.isNullOrEmpty()) getString(R.string.暂无教师) else dutyUserName
            edvPlace.text = dormitoryName
            if (!campusName.isNullOrEmpty()) {
                rlCampus.visibility = View.VISIBLE
                tvCampus.text = campusName
            }
            tvTime.text = DateUtils.formatTimestamp(patrolDate, "yyyy-MM-dd HH:mm")
            // A `qualified` value of 0 shows the failed label and reveals the reason row; any
            // other value counts as passed.
            tvResult.text = if (qualified == 0) getString(R.string.不合格) else getString(R.string.合格)
            rlContent.visibility = if (this.qualified == 0) View.VISIBLE else View.GONE
            edvContent.setText(this.info)
            setType(patrolType)
            if (!pictures.isNullOrEmpty()) {
                // Splitting on ";" matches the separator used when `setService` and
                // `setUploadList` build `req.pictures`; for example "a.jpg;b.jpg" adds two
                // entries.
                pic.addAll(pictures!!.split(";"))
                setImgAdapter()
                adapter.setEditable(View.GONE)
            }
        }
    }

    private fun setType(patrolType: Int) {
        this.patrolType = patrolType
        // For example, type 2 shows only the result row, type 5 shows only the phone row, and type
        // 0 hides both.
        rlResult.visibility = if (1 <= patrolType && 3 >= patrolType) View.VISIBLE else View.GONE
        rlPhone.visibility = if (4 <= patrolType && 5 >= patrolType) View.VISIBLE else View.GONE
    }

    /**
     * Switches the form between edit and view mode. Edit mode attaches the time picker and the
     * pass/fail dropdown. View mode replaces those listeners with empty ones so earlier handlers
     * stop acting, and the modify button simply flips between the two modes.
     */
    private fun setEditable(edit: Boolean) {
        editable = edit
        rlPlace.isEnabled = edit
        edvContent.isEnabled = edit
        if (edit) {
            btnCommit.visibility = View.VISIBLE
            llBottom.visibility = View.GONE
            tvImg.text = TextStyleUtils.highlightText("上传照片(最多上传9张)", "(最多上传9张)", "#999999", 1.0f)
            val drawable = resources.getDrawable(R.mipmap.btn_next)
            TextStyleUtils.setRightDrawable(tvTime, 1, drawable)
            TextStyleUtils.setRightDrawable(tvResult, 1, drawable)
            rlTime.setOnClickListener { showPicker() }
            rlResult.setOnClickListener {
                PopWindowUtil.getType2Pop(this, tvResult.text.toString().trim(), object : PopWindowUtil.StringResultListener {
                    override fun onResult(content: String) {
                        tvResult.text = content
                        // Picking "不合格" shows the reason field; `checkCommit` then requires it to
                        // be filled.
                        if (content == "不合格") {
                            rlContent.visibility = View.VISIBLE
                        } else {
                            rlContent.visibility = View.GONE
                        }
                    }
                }, arrayOf("合格", "不合格")).showAsDropDown(cvTitle)
            }
            // The placeholder goes in only when the list is empty, or when it has room below `MAX`
            // and none is at the front. A full list of 9 pictures gets no add button. `first()`
            // runs only after the emptiness check has failed.
            if (pic.isEmpty() || (pic.size < MAX && !pic.first().contains("pic_add"))) {
                pic.add(0, "drawable/pic_add.png")
            }
            adapter.setEditable(View.VISIBLE)
            setImgAdapter()
        } else {
            llBottom.visibility = View.VISIBLE
            btnCommit.visibility = View.GONE
            tvImg.txtRes(R.string.上传照片)
            TextStyleUtils.setRightDrawable(tvTeach, 0, null)
            TextStyleUtils.setRightDrawable(tvTime, 0, null)
            TextStyleUtils.setRightDrawable(tvResult, 0, null)
            // Only a placeholder at index 0 is removed, which matches where every insert puts it.
            if (!pic.isEmpty() && pic.first().contains("pic_add")) {
                pic.removeAt(0)
            }
            rlTime.setOnClickListener { }
            rlResult.setOnClickListener { }
            rlTeach.setOnClickListener { }
            adapter.setEditable(View.GONE)
            setImgAdapter()
        }
    }

    /**
     * With more than one entry it only refreshes the existing adapter. With zero or one entry it
     * builds a new `ImgAdapter` on `pic` and attaches it to `rvList`; this is the path that first
     * attaches an adapter, since `init` never sets one. The click listener is registered again on
     * every call.
     */
    private fun setImgAdapter() {
        if (pic.size > 1) {
            adapter.notifyDataSetChanged()
        } else {
            adapter = ImgAdapter(pic, this)
            rvList.adapter = adapter
        }
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                // Tapping the placeholder opens the chooser on the shared `pic` list, or asks for
                // permission first.
                if (data.contains("pic_add")) {
                    if (hasPermission()) {
                        choiceUploadUtil?.setPic(pic, false)
                        choiceUploadUtil?.showAddDialog(0, 8, 8)
                    } else {
                        requestPermission()
                    }
                } else if (data.contains("del")) {
                    // The bounds check skips the removal if `pos` is stale. After a removal the
                    // placeholder returns only while the list is not empty.
                    if (pic.size > pos) {
                        pic.removeAt(pos)
                    }
                    if (pic.isNotEmpty() && !pic.first().contains("pic_add")) {
                        pic.add(0, "drawable/pic_add.png")
                    }
                    adapter.notifyDataSetChanged()
                } else {
                    showImgDialog(pic, pos)
                }
            }
        })
    }

    /**
     * Only `RESULT_OK` results are handled, and only while `choiceUploadUtil` exists. Code 272
     * adds the single path held by `choiceUploadUtil`, and code 273 adds the "data" string list
     * from the result. Any other code opens the viewer at index 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored.
        if (resultCode == RESULT_OK) {
            choiceUploadUtil?.apply {
                when (requestCode) {
                    272 -> {
                        addPic(path)
                    }
                    273 -> {
                        data?.extras?.apply {
                            val remotePic = getStringArrayList("data")
                            getBoolean("isAll", false)
                            if (patrol == null) {
                                pic.clear()
                            }
                            addPic(remotePic)
                        }
                    }
                    CHOICE_CODE -> {
                        data?.extras?.apply {
                            userId = getLong("userId")
                            schoolId = getInt("schoolId")
                            tvTeach.text = getString("userName")
                        }
                    }
                    CHOICE_REQ -> {
                        if (data != null && data.extras != null) {
                            // Merges the picker's extras into the launching extras and runs
                            // `notify` again, so the place name and ids are refreshed.
                            notify(intent.extras?.apply { putAll(data.extras!!) })
                        }
                    }
                    else -> {
                        showImgDialog(pic, 0)
                    }
                }
            }
        }
    }

    private fun addPic(str: String) {
        addPic(arrayListOf(str))
    }

    /**
     * Skips duplicates, trims from the front down to `MAX`, then puts the placeholder back if
     * there is room. Example: 8 entries with a placeholder plus 2 new paths gives 10; trimming
     * removes the placeholder and the oldest picture, leaving 8, and the placeholder is added back
     * for 9.
     */
    private fun addPic(arr: List<String>?) {
        arr?.forEach { if (!pic.contains(it)) pic.add(it) }
        while (pic.size > MAX) {
            pic.removeAt(0)
        }
        if (pic.isEmpty() || (!pic.first().contains("pic_add") && pic.size < MAX)) {
            pic.add(0, "drawable/pic_add.png")
        }
        adapter.notifyDataSetChanged()
    }

    private fun showPicker() {
        val startDate = Calendar.getInstance()
        // `Date().year` counts years since 1900, so the range starts on January 1 of last year and
        // ends in the following year.
        startDate.set(Date().year + 1900 - 1, 0, 1)

        val endDate = Calendar.getInstance()
        endDate.set(Date().year + 1900 + 1, 12, 31)
        // 时间选择器
        val pvTime = PickerFactory.buildFullDateTimePicker(this,
            startDate, endDate, OnTimeSelectListener { date, _ -> //选中事件回调
                tvTime.text = DateUtils.formatDate(date, "yyyy-MM-dd HH:mm")
            })
        pvTime.show()
    }

    /**
     * Button index 1 confirms the delete, which uses the loaded record's id.
     */
    private fun showConfirm() {
        val msg = MessageDialog.createWithContent("是否删除该巡查记录?")
        msg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, i: Int) {
                msg.dismiss()
                if (i == 1) {
                    delRecord(patrol!!.id)
                }
            }
        })
        msg.show(supportFragmentManager, tag)
    }

    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        val imgDialog = ImgShowDialog.createWithListAndPosition(pic, pos)
        imgDialog.show(supportFragmentManager, tag)
    }

    /**
     * Disables the button at once to block repeated submits. Each validation failure re-enables
     * it, and so does each failure in the request chain. The checks run in order (place, result,
     * time, reason if failed, at least one picture), and only the first failure is shown.
     */
    private fun checkCommit() {
        btnCommit.isEnabled = false
        val time = tvTime.text.toString().trim()
        val place = edvPlace.text.toString().trim()
        val result = tvResult.text.toString().trim()
        val content = edvContent.text.toString().trim()
        when {
            place.isEmpty() -> {
                ToastUtils.showFormattedToast("请选择巡查地点")
                btnCommit.isEnabled = true
                return
            }
            result.isEmpty() -> {
                ToastUtils.showFormattedToast("请选择巡查结果")
                btnCommit.isEnabled = true
                return
            }
            time.isEmpty() -> {
                ToastUtils.showFormattedToast("请选择巡查时间")
                btnCommit.isEnabled = true
                return
            }
            result.contains("不合格") && content.isEmpty() -> {
                ToastUtils.showFormattedToast("请输入不合格原因")
                btnCommit.isEnabled = true
                return
            }
            // A single entry that is the placeholder means no picture has been chosen.
            pic.size == 1 && pic.first().contains("pic_add") -> {
                ToastUtils.showFormattedToast("请上传巡查附件")
                btnCommit.isEnabled = true
                return
            }
        }

        req.dormitoryPatrolId = patrol?.id
        // Any result containing "不合格" is sent as 0; everything else is sent as 1.
        req.qualified = if (!result.contains("不合格")) 1 else 0
        req.dormitoryId = areaId
        req.dutyUserId = userId
        req.info = content
        req.campusId = campusId
        req.patrolDate = DateUtils.parseDate(time, "yyyy-MM-dd HH:mm")
        req.universityId = schoolId

        // Must run before `setService`, because it refills `serverList`.
        val uploadList = getUploadList()

        setService()

        showLoading(tag)
        // Local files need a credential fetch and an upload first; otherwise the stored paths are
        // already in `req.pictures` and the request is sent directly.
        if (uploadList.isNotEmpty()) {
            getOss(uploadList)
        } else {
            if (patrol != null && patrol!!.id > 0) {
                doUpdate(patrol!!.id)
            } else {
                doCommit()
            }
        }
    }

    /**
     * POSTs `req` as JSON. On success the launching extras are returned through `setResultOk`, and
     * the button stays disabled.
     */
    private fun doCommit() {
        OkHttpUtil.getInstance().requestPostJson(Api().PATROL_DORMITORY, tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    ToastUtils.showFormattedToast("巡查记录提交成功")
                    dismissLoading()
                    this@AddDormitoryPatrolActivity.setResultOk(this@AddDormitoryPatrolActivity.intent.extras)
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    btnCommit.isEnabled = true
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken(), GsonUtil.toJson(req))
    }

    /**
     * Replaces the `patrol` parsed from the intent with the server's copy, then renders it.
     */
    private fun getDetail(pId: Int) {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(String.format(Api().GET_PATROL_DORMITORY_DETAIL, pId), tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    patrol = GsonUtil.fromJson(resp?.data,
                        ResDormitoryPatrolList.DormitoryPatrolBean::class.java) as ResDormitoryPatrolList.DormitoryPatrolBean
                    showInView()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken())
    }

    /**
     * Uses the same URL template as the update, sent as a DELETE.
     */
    private fun delRecord(pId: Int) {
        showLoading(tag)
        OkHttpUtil.getInstance().doDelete(String.format(Api().DEL_UPDATE_PATROL_DORMITORY, pId), tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    ToastUtils.showFormattedToast("巡查记录删除成功")
                    dismissLoading()
                    this@AddDormitoryPatrolActivity.setResultOk(this@AddDormitoryPatrolActivity.intent.extras)
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken())
    }

    /**
     * PUTs the same `req` body as `doCommit`, addressed by record id; the button is re-enabled
     * only on failure.
     */
    private fun doUpdate(pId: Int) {
        OkHttpUtil.getInstance().putJson(String.format(Api().DEL_UPDATE_PATROL_DORMITORY, pId), tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    ToastUtils.showFormattedToast("巡查记录修改成功")
                    dismissLoading()
                    this@AddDormitoryPatrolActivity.setResultOk(this@AddDormitoryPatrolActivity.intent.extras)
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    btnCommit.isEnabled = true
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken(), GsonUtil.toJson(req))
    }

    /**
     * Sorts `pic` into local files, which are returned after `compressImageIfLarge` so the
     * returned paths are what gets uploaded, and server paths kept in `serverList`. The
     * placeholder goes into neither list.
     */
    private fun getUploadList(): ArrayList<String> {
        val arr = arrayListOf<String>()
        // rebuilt on every commit attempt so a retry does not duplicate server pictures
        serverList.clear()
        pic.forEach {
            if (it.contains("storage") || it.contains(DirManager.ROOT_PATH)) {
                arr.add(BitmapUtils().compressImageIfLarge(it))
            } else if (!it.contains("pic_add")) {
                this.serverList.add(it)
            }
        }
        return arr
    }

    /**
     * Fetches OSS settings as a JSON string, then hands them with the local paths to `upload`.
     */
    private fun getOss(urls: ArrayList<String>) {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    resp?.apply {
                        val js = resp.data
                        js?.apply { upload(js, urls) }
                    }
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                    btnCommit.isEnabled = true
                }
            }, getToken())
    }

    /**
     * Adds the local paths to the settings JSON under "path" as one comma-separated string, for
     * example "/a.jpg,/b.jpg". The result string is parsed into a `ResFile` list.
     */
    private fun upload(js: String, urls: ArrayList<String>) {
        val json = JSONObject(js)
        var phones = ""
        urls.forEach { phones += (if (phones.isNullOrEmpty()) it else ",$it") }
        json.put("path", phones)
        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                val list: ArrayList<ResFile> = GsonUtil.parseList(result, ResFile().javaClass)
                setUploadList(list)
            }

            override fun OnFailed(ex: String) {
                ToastUtils.showFormattedToast("上传失败，请稍后再试")
                dismissLoading()
                btnCommit.isEnabled = true
            }

            override fun OnProgress(current: Long, total: Long) {}
        }).execute(json.toString())
    }

    /**
     * Joins the server paths with ";", so ["x","y"] becomes "x;y" and an empty list gives an empty
     * string.
     */
    private fun setService() {
        val sb = StringBuilder()
        serverList.forEach {
            sb.append(if (sb.isNullOrEmpty()) it else ";$it")
        }
        req.pictures = sb.toString()
    }

    /**
     * Appends each uploaded `fileUrl` after the server paths already in `req.pictures`. For
     * example, "x" plus upload "u" gives "x;u", and with no server paths the result is just "u".
     * The record is then sent as an update or as a new record.
     */
    private fun setUploadList(list: ArrayList<ResFile>) {
        val sb = StringBuilder(req.pictures)
        list.forEach {
            sb.append(if (sb.isNullOrEmpty()) it.fileUrl else ";${it.fileUrl}")
        }
        req.pictures = sb.toString()
        if (patrol != null && patrol!!.id > 0) {
            doUpdate(patrol!!.id)
        } else {
            doCommit()
        }
    }

}
