/*
 * Creates, shows, edits and deletes an energy patrol record. The intent extras pick the mode. An
 * "obj" JSON string means an existing record: its id drives a detail fetch that fills a read-only
 * form. Without it, the extras prefill a new record in edit mode. The shared pic list backs the
 * image grid and, while editing, holds a leading "pic_add" placeholder beside local and server
 * paths. On commit the inputs are checked and copied into req, local images are uploaded through
 * an OSS credential request and AsyncOSSUtil, and the record is then posted or put, with success
 * finishing the screen through setResultOk.
 */
package com.norroza.online.edu.view.activity.images_manage.energy

import android.Manifest.permission
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.request.iamges_patrol.ReqPatrolClassRoom
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.images_manage.ResClassRoomPatrolList
import com.norroza.online.edu.base.CustomClickListener
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.images_manage.PlaceChoiceListActivity
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_add_images_patrol.*

import org.json.JSONObject

import unnamed.BitmapUtils
import unnamed.DateUtils
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import unnamed.TextStyleUtils
import unnamed.DeviceUtils
import unnamed.txtRes
import unnamed.ToastUtils

/**
 * @desc 创建节能巡查
 *
 */
class AddEnergyPatrolActivity : UIActivity() {

    private val tag = AddEnergyPatrolActivity::class.java.name
    /**
     * Image grid data, passed by reference to the adapter and to choiceUploadUtil; while editing,
     * index 0 holds "drawable/pic_add.png", and other entries are local file paths or server
     * paths.
     */
    private val pic = ArrayList<String>()
    /**
     * Cap on pic entries, counting the placeholder; addPic trims from the front when over it.
     */
    private val MAX = 9//最多上传张数
    /**
     * Tracks the last value given to setEditable, so btnModify can flip it.
     */
    private var editable = true
    private var schoolId = -1//单位id
    private var areaId = -1
    private var areaName = ""
    /**
     * Null when the extras carry no positive dutyUserId; sent as req.dutyUserId.
     */
    private var userId: Long? = null//被巡查人id
    /**
     * Kept so showInView can reapply the row visibility chosen in init.
     */
    private var patrolType = 1 //巡查类型
    /**
     * Request code whose result sets userId, schoolId and the teacher label.
     */
    private val CHOICE_CODE = 281

    /**
     * Replaced by setImgAdapter when pic has at most one entry, so other code must reach the
     * adapter through this field.
     */
    private var adapter = ImgAdapter(pic, this)
    /**
     * Request code for PlaceChoiceListActivity; its result extras are merged with the intent
     * extras and passed to notify.
     */
    private val CHOICE_REQ = 293
    /**
     * Set only for an existing record; an id above 0 makes a commit update instead of create.
     */
    private var patrol: ResClassRoomPatrolList.ClassRoomPatrolBean? = null

    private var choiceUploadUtil: FileChoiceUploadUtil? = null//选择图片框
    /**
     * Reused across commits; each commit overwrites its fields before sending.
     */
    private val req = ReqPatrolClassRoom()//请求参数对象
    /**
     * Filled by getUploadList with entries that are neither local files nor the placeholder;
     * setService joins it into req.pictures.
     */
    private val serverList = ArrayList<String>()//服务器路径

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_images_patrol)
        setStatusBar(false, true)
        init()
    }

    /**
     * Sets the header text, then hands the intent extras to init(bd).
     */
    @SuppressLint("SetTextI18n")
    private fun init() {
        tvContent.text = "巡查详情"
        init(intent.extras)
    }

    /**
     * Copies new-record values from a bundle into fields and labels; a missing or empty
     * "schoolName" keeps the current school label. Runs at creation and again after a place is
     * chosen.
     */
    private fun notify(bd: Bundle?) {
        if (bd != null) {
            // getLong yields 0 for an absent key, so 0 or a negative value becomes null.
            userId = if (bd.getLong("dutyUserId") > 0) bd.getLong("dutyUserId") else null
            schoolId = bd.getInt("schoolId")
            areaId = bd.getInt("areaId")
            areaName = bd.getString("areaName", "")
            if (!bd.getString("schoolName").isNullOrEmpty()) {
                tvSchool.text = bd.getString("schoolName")
            }
            tvTeach.text = bd.getString("userName")
            edvPlace.text = areaName
        }
    }

    /**
     * Sets up a four-column grid, picks view or new mode from the extras, then wires the click
     * handlers. In view mode getDetail is asynchronous, so setType here runs before showInView
     * repeats it with the same patrolType.
     */
    private fun init(bd: Bundle?) {
        val layoutManager = GridLayoutManager(this, 4)
        rvList.layoutManager = layoutManager
        if (bd != null) {
            if (!bd.getString("obj", "").isNullOrEmpty()) {
                cvTitle.setTitleWithBack(resources.getString(R.string.patrolContent), this)
                patrol = GsonUtil.fromJson(bd.getString("obj"), ResClassRoomPatrolList.ClassRoomPatrolBean::class.java) as ResClassRoomPatrolList.ClassRoomPatrolBean
                //显示内容详情
                getDetail(patrol!!.id)
                setType(bd.getInt("type"))
            } else {
                //新建
                cvTitle.setTitleWithBack(resources.getString(R.string.addPatrol), this)
                notify(bd)
                setType(bd.getInt("type"))
                setEditable(true)
            }
        }
        // Dialing needs a non-empty phone label and CALL_PHONE; without the permission the tap
        // only requests it, so the user must tap again.
        rlPhone.setOnClickListener {
            //电话
            if (tvPhone.text.isNullOrEmpty()) {
                return@setOnClickListener
            }
            if (hasPermission(permission.CALL_PHONE)) {
                DeviceUtils.dialPhone(this@AddEnergyPatrolActivity, tvPhone.text)
            } else {
                requestPermission(permission.CALL_PHONE)
            }
        }
        btnModify.setOnClickListener {
            setEditable(!editable)
        }
        btnDelete.setOnClickListener {
            showConfirm()
        }
        btnCommit.setOnClickListener(object : CustomClickListener() {
            override fun onNoDoubleClick(v: View) {
                checkCommit()
            }
        })
        rlPlace.setOnClickListener {
            // Puts type 2 into the extras bundle and passes it to the place list; the launch
            // requires the intent to carry extras.
            val extras = intent.extras.apply {
                this?.putInt("type", 2)
            }
            startActivityForResult(PlaceChoiceListActivity()::class.java, extras!!, CHOICE_REQ)
        }
        tvPlace.text = "教室"
        // Defaults the time to server time at minute precision; showInView overwrites it for an
        // existing record.
        tvTime.text = DateUtils.formatTimestamp(getServerTime(), "yyyy-MM-dd HH:mm")

        // Its MAX is matched to this screen's nine-image cap.
        choiceUploadUtil = FileChoiceUploadUtil(this)
        choiceUploadUtil!!.MAX = MAX
    }


    /**
     * Runs only from getDetail's success path. Locks the form first, then copies the fetched
     * record's school, user and classroom ids into the fields so a later commit reuses them.
     * Pictures arrive as one semicolon-joined string, so "a.jpg;b.jpg" becomes two entries, with
     * no placeholder because editing is off.
     */
    private fun showInView() {
        setEditable(false)
        patrol?.let {
            schoolId = it.universityId
            userId = it.dutyUserId
            areaId = it.classroomId
            tvSchool.text = it.universityName
            tvTeach.text = if (it.dutyUserName.isNullOrEmpty()) "-" else it.dutyUserName
            edvPlace.text = it.classroomName
            tvTime.text = DateUtils.formatTimestamp(it.patrolDate, "yyyy-MM-dd HH:mm")
            if (!it.campusName.isNullOrEmpty()) {
                rlCampus.visibility = View.VISIBLE
                tvCampus.text = it.campusName
            }
            rlContent.visibility = if (it.info.isNullOrEmpty()) View.GONE else View.VISIBLE
            edvContent.setText(it.info)
            setType(patrolType)
            if (!it.pictures.isNullOrEmpty()) {
                pic.addAll(it.pictures!!.split(";"))
                setImgAdapter()
                adapter.setEditable(View.GONE)
            }
        }
    }


    /**
     * Types 1 to 3 show the result row, type 5 shows the phone row, and the content row is always
     * shown; for example type 4 hides both the result and phone rows.
     */
    private fun setType(type: Int) {
        patrolType = type
        rlResult.visibility = if (type < 1 || type > 3) View.GONE else View.VISIBLE
        rlContent.visibility = View.VISIBLE
        rlPhone.visibility = if (type == 5) View.VISIBLE else View.GONE
    }


    /**
     * Edit mode shows the commit button, enables the time picker and puts the placeholder at index
     * 0. Read mode shows the bottom bar, removes the placeholder and replaces the row click
     * handlers with empty ones. Both branches end in setImgAdapter so the grid matches pic.
     */
    private fun setEditable(b: Boolean) {
        editable = b
        rlPlace.isEnabled = b
        rlPlace.isEnabled = b
        edvContent.isEnabled = b
        if (b) {
            btnCommit.visibility = View.VISIBLE
            llBottom.visibility = View.GONE
            tvImg.text = TextStyleUtils.highlightText("上传照片(最多上传9张)", "(最多上传9张)", "#999999", 1.0f)

            val drawable = resources.getDrawable(R.mipmap.btn_next)
            TextStyleUtils.setRightDrawable(tvTime, 1, drawable)
            TextStyleUtils.setRightDrawable(tvResult, 1, drawable)
            rlTime.setOnClickListener { showPicker() }

            // Since && binds tighter than ||, the placeholder is added when pic is empty, or when
            // it has fewer than MAX entries and index 0 is not already the placeholder; nine
            // images get none.
            if (pic.isEmpty() || pic.size < MAX && !pic.first().contains("pic_add")) {//没有添加键，添加一个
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
            // Only index 0 is checked because every insertion puts the placeholder there.
            if (pic.isNotEmpty() && pic.first().contains("pic_add")) {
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
     * With more than one entry the current adapter is refreshed; otherwise a new ImgAdapter is
     * built and attached. The click listener is set on whichever adapter the field then holds, and
     * it dispatches on the tapped entry's text.
     */
    private fun setImgAdapter() {
        if (pic.size > 1) {
            adapter.notifyDataSetChanged()
        } else {
            adapter = ImgAdapter(pic, this)
            rvList.adapter = adapter
        }
        adapter.setOnItemClickListener { pos, data ->
            if (data.contains("pic_add")) {
                if (hasPermission()) {
                    choiceUploadUtil?.setPic(pic, false)
                    choiceUploadUtil?.showAddDialog(0, 8, 8)
                } else {
                    requestPermission()
                }
            } else if (data.contains("del")) { //删除图片
                // Position check avoids removing past the end of pic.
                if (pic.size > pos) {
                    pic.removeAt(pos)
                }
                // Puts the placeholder back at index 0 when entries remain; a list emptied by the
                // delete stays empty.
                if (pic.size > 0) {
                    if (!pic[0].contains("pic_add")) {
                        pic.add(0, "drawable/pic_add.png")
                    }
                }
                adapter.notifyDataSetChanged()
            } else {//点击图片，显示大图
                showImgDialog(pic, pos)
            }
        }
    }

    /**
     * Acts only on OK results once choiceUploadUtil exists. Code 272 adds the single path held in
     * choiceUploadUtil.path, and 273 adds the "data" string list. CHOICE_CODE sets the duty user,
     * and CHOICE_REQ reruns notify on the merged extras. Any other OK result opens the viewer at
     * index 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && choiceUploadUtil != null) {
            if (requestCode == 272) {
                addPic(choiceUploadUtil!!.path)
            } else if (requestCode == 273) {
                if (data != null && data.extras != null) {
                    val bundle = data.extras
                    val list = bundle!!.getStringArrayList("data")
                    bundle.getBoolean("isAll", false)
                    // For a new record pic is cleared, placeholder included, before the returned
                    // list is added; addPic then restores the placeholder. An existing record
                    // keeps its pictures and appends.
                    if (patrol == null) {
                        pic.clear()
                    }
                    addPic(list)
                }

            } else if (requestCode == CHOICE_CODE) {
                if (data != null && data.extras != null) {
                    val bd = data.extras
                    userId = bd!!.getLong("userId")
                    schoolId = bd.getInt("schoolId")
                    tvTeach.text = bd.getString("userName")
                }
            } else if (requestCode == CHOICE_REQ) {
                if (data != null && data.extras != null) {
                    val bd = intent.extras
                    bd?.putAll(data.extras!!)
                    notify(bd)
                }
            } else {
                showImgDialog(pic, 0)
            }
        }
    }

    private fun addPic(str: String) {
        addPic(arrayListOf(str))
    }

    /**
     * Appends paths not already present, drops from the front while over MAX, then puts the
     * placeholder at index 0 if room remains. Example: placeholder plus eight images, add two new
     * gives eleven; two front removals leave nine images and no placeholder.
     */
    private fun addPic(arr: List<String>?) {
        arr?.forEach {
            if (!pic.contains(it)) {
                pic.add(it)
            }
        }
        while (pic.size > MAX) {
            pic.removeAt(0)
        }

        if (pic.isNotEmpty()) {
            if (!pic[0].contains("pic_add") && pic.size < MAX) {
                pic.add(0, "drawable/pic_add.png")
            }
        } else {
            pic.add(0, "drawable/pic_add.png")
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * The picker range starts on January 1 of the year before the current one; Date().year counts
     * from 1900, hence the added 1900.
     */
    private fun showPicker() {
        val calendarS = Calendar.getInstance()
        calendarS.set(Date().year + 1900 - 1, 0, 1)
        val calendarE = Calendar.getInstance()
        calendarE.set(Date().year + 1900 + 1, 12, 31)
        PickerFactory.buildFullDateTimePicker(this, calendarS, calendarE, OnTimeSelectListener { date, _ ->
            tvTime.text = DateUtils.formatDate(date, "yyyy-MM-dd HH:mm")
        }).show()
    }

    /**
     * Confirming with button index 1 deletes the loaded record by its id.
     */
    private fun showConfirm() {
        val msg = MessageDialog.createWithContent("是否删除该巡查记录?")
        msg.setOnMessageDialogListener { _, which ->
            msg.dismiss()
            if (1 == which) {
                delRecord(patrol!!.id)
            }
        }
        msg.show(supportFragmentManager, tag)
    }

    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        val imgDialog = ImgShowDialog.createWithListAndPosition(pic, pos)
        imgDialog.show(supportFragmentManager, tag)
    }

    /**检查输入项**/
    private fun checkCommit() {
        // Disables commit while checking. Each failed check and each failed request turns it back
        // on. The checks cover place, time, description and at least one real image, since a list
        // holding only the placeholder fails. The inputs then go into req, and the method chooses:
        // upload first if local files exist, else update for a positive patrol id, else create.
        btnCommit.isEnabled = false
        val time = tvTime.text.toString().trim()
        val place = edvPlace.text.toString().trim()
        val des = edvContent.text.toString().trim()

        if (place.isEmpty()) {
            ToastUtils.showToast("请选择巡查地点")
            btnCommit.isEnabled = true
            return
        }
        if (time.isEmpty()) {
            ToastUtils.showToast("请选择巡查时间")
            btnCommit.isEnabled = true
            return
        }
        if (des.isEmpty()) {
            ToastUtils.showToast("请输入巡查详情")
            btnCommit.isEnabled = true
            return
        }
        if (pic.size == 1 && pic.first().contains("pic_add")) {
            ToastUtils.showToast("请上传巡查附件")
            btnCommit.isEnabled = true
            return
        }

        req.classroomPatrolId = patrol?.id
        req.classroomId = areaId
        req.dutyUserId = userId
        req.info = des
        // The time label is parsed with the same pattern used to show it.
        req.patrolDate = DateUtils.parseDate(time, "yyyy-MM-dd HH:mm")
        req.universityId = schoolId

        val uploadList = getUploadList()
        // Must follow getUploadList, which refills serverList before it is joined.
        setService()
        showLoading(tag)
        if (uploadList.isNotEmpty()) {
            getOss(uploadList)
        } else if (patrol != null && patrol!!.id > 0) {
            doUpdate(patrol!!.id)
        } else {
            doCommit()
        }
    }

    /**提交**/
    private fun doCommit() {
        // Posts req as JSON. Success finishes with the intent extras as the result, and failure
        // re-enables commit and shows the error.
        OkHttpUtil.getInstance().requestPostJson(Api().ADD_PATROL_ENERY, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showToast("巡查记录提交成功")
                dismissLoading()
                setResultOk(intent.extras)
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                btnCommit.isEnabled = true
                ToastUtils.showToast(e)
            }
        }, getToken(), GsonUtil.toJson(req))
    }

    /**删除巡查记录**/
    private fun delRecord(pId: Int) {
        showLoading(tag)
        // The id is formatted into the endpoint template.
        OkHttpUtil.getInstance().doDelete(java.lang.String.format(Api().DEL_ENERY_PATROL, pId), tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showToast("巡查记录删除成功")
                dismissLoading()
                setResultOk(intent.extras)
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                btnCommit.isEnabled = true
                ToastUtils.showToast(e)
            }
        }, getToken())
    }

    /**详情**/
    private fun getDetail(pId: Int) {
        showLoading(tag)
        // Fetches the record by id, replaces patrol with the response data and renders it; a
        // failure only shows the error.
        OkHttpUtil.getInstance().requestAsyncGet(String.format(Api().GET_PATROL_ENERY, pId), tag,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        patrol = GsonUtil.fromJson(resp?.data, ResClassRoomPatrolList.ClassRoomPatrolBean::class.java) as ResClassRoomPatrolList.ClassRoomPatrolBean
                        showInView()
                        dismissLoading()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        dismissLoading()
                        ToastUtils.showToast(e)
                    }
                }, getToken())
    }

    /**修改*/
    private fun doUpdate(pId: Int) {
        // PUTs req as JSON to the endpoint template formatted with the id; its callbacks match
        // doCommit.
        OkHttpUtil.getInstance().putJson(String.format(Api().DEL_ENERY_PATROL, pId), tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showToast("巡查记录修改成功")
                dismissLoading()
                setResultOk(intent.extras)
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                btnCommit.isEnabled = true
                ToastUtils.showToast(e)
            }
        }, getToken(), GsonUtil.toJson(req))

    }

    /**获取上传列表[本地文件]*/
    private fun getUploadList(): java.util.ArrayList<String> {
        // Entries containing "storage" or DirManager.ROOT_PATH count as local and are compressed
        // when large for upload; other non-placeholder entries go to serverList. Clearing first
        // keeps repeated commits from duplicating. Example: placeholder, "/storage/x.jpg", "y.jpg"
        // gives one upload and one server path.
        val list = ArrayList<String>()
        serverList.clear()
        pic.forEach { str ->
            if (str.contains("storage") || str.contains(DirManager.ROOT_PATH)) {
                list.add(BitmapUtils().compressImageIfLarge(str))
            } else if (!str.contains("pic_add")) {
                serverList.add(str)
            }
        }
        return list
    }

    /**获取oss*/
    private fun getOss(urls: ArrayList<String>) {
        // Fetches upload credentials and continues to upload only when the response carries data.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (resp != null && resp.data != null) {
                    upload(resp.data!!, urls)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                btnCommit.isEnabled = true
                dismissLoading()
            }
        }, getToken())
    }

    /**上传oss*/
    private fun upload(js: String, urls: java.util.ArrayList<String>) {
        // Adds a comma-joined "path" field to the credential JSON, so two files give
        // "a.jpg,b.jpg", and runs AsyncOSSUtil with it; success parses a ResFile list and
        // continues in setUploadList.
        val json = JSONObject(js)
        var s = ""
        urls.forEach {
            s += if (s.isNotEmpty()) "," else ""
            s += it
        }
        json.put("path", s)
        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnProgress(current: Long, total: Long) {}
            @SuppressLint("SetTextI18n")
            override fun OnSuccess(result: String) {
                val list = GsonUtil.parseList(result, ResFile().javaClass)
                setUploadList(list)
            }

            override fun OnFailed(ex: String) {
                ToastUtils.showToast("上传失败，请稍后再试")
                btnCommit.isEnabled = true
                dismissLoading()
            }
        }).execute(json.toString())
    }

    /**
     * Joins serverList with semicolons into req.pictures; an empty list leaves an empty string.
     */
    private fun setService() {
        var service = ""
        serverList.forEach {
            service += if (service.isNotEmpty()) ";" else ""
            service += it
        }
        req.pictures = service
    }

    /**
     * Appends each uploaded fileUrl to req.pictures, with no separator when it is empty, so
     * "a.jpg" plus one upload gives "a.jpg;u.jpg". It then makes the same update-or-create choice
     * as checkCommit.
     */
    private fun setUploadList(list: java.util.ArrayList<ResFile>) {
        var service = req.pictures
        list.forEach {
            service += if (service.isNullOrEmpty()) it.fileUrl else ";" + it.fileUrl
        }
        req.pictures = service
        if (patrol != null && patrol!!.id > 0) {
            doUpdate(patrol!!.id)
        } else {
            doCommit()
        }
    }
}
