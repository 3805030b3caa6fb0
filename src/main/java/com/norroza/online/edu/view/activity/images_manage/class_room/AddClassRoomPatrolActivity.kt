/*
 * Creates, shows, edits and deletes one classroom patrol record. If the launching extras carry an
 * "obj" JSON, the activity loads that record's detail from the server and shows it read-only.
 * Otherwise it fills a blank form from the extras. The photo list pic is shared by reference with
 * the grid adapter, the file choice utility and the upload step, and while the form is editable
 * its index 0 may hold a "pic_add" placeholder. Committing checks the fields and fills req. It
 * uploads any local photos to OSS first, then sends a POST to create a record or a PUT to update
 * one, depending on the loaded record's id.
 */
package com.norroza.online.edu.view.activity.images_manage.class_room

import unnamed.DateUtils
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.images_manage.PlaceChoiceListActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog

import unnamed.BitmapUtils
import unnamed.DeviceUtils
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import unnamed.TextStyleUtils
import unnamed.ToastUtils

import org.json.JSONObject

import java.util.Calendar
import java.util.Date

class AddClassRoomPatrolActivity : UIActivity() {
    private val tag = this::class.java.name
    /**
     * Photo paths and URLs, plus possibly the "drawable/pic_add.png" placeholder at index 0; every
     * photo count check must allow for that entry.
     */
    private val pic = arrayListOf<String>()
    /**
     * Upper bound on pic entries, placeholder included; addPic enforces it, and it is also passed
     * to the choice utility.
     */
    private val MAX = 9
    /**
     * Mirrors the mode last applied by setEditable; the modify button flips it.
     */
    private var editable = true
    private var schoolId = -1
    private var areaId = -1
    private var areaName = ""
    private var campusId: Long? = null
    private var userId: Long? = null
    private var patrolType = 1
    private val CHOICE_CODE = 281
    /**
     * Bound to the same pic list; setImgAdapter may replace it with a new instance over that list.
     */
    private var adapter = ImgAdapter(pic, this)
    private val CHOICE_REQ = 293
    /**
     * One request object reused for every submit attempt; setService resets its pictures field
     * before any upload result is appended.
     */
    private val req = ReqPatrolClassRoom()
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    /**
     * Refilled by getUploadList with entries that are neither local files nor the placeholder, so
     * they are sent as they are.
     */
    private val serverList = arrayListOf<String>()
    /**
     * Set only when a stored record is opened; its id decides between doUpdate and doCommit.
     */
    private var patrol: ResClassRoomPatrolList.ClassRoomPatrolBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_images_patrol)
        init()
    }

    private fun init() {
        init(intent.extras)
    }

    /**
     * Copies the school, place, campus and duty user extras into fields and header views; it runs
     * for a new record and again after the place picker returns.
     */
    private fun notify(bd: Bundle?) {
        bd?.let {
            // A missing key reads as 0, so any non-positive id becomes null and the request
            // carries no duty user.
            userId = it.getLong("dutyUserId").let { may -> if (may > 0) it.getLong("dutyUserId") else null }
            schoolId = it.getInt("schoolId")
            areaId = it.getInt("areaId")
            campusId = it.getLong("campusId")
            areaName = it.getString("areaName", "")
            // The school label keeps its layout text unless a non-empty name is supplied.
            if (!it.getString("schoolName").isNullOrEmpty()) {
                val ts = findViewById<TextView>(R.id.tvSchool)
                ts.text = it.getString("schoolName")
            }
            val tt = findViewById<TextView>(R.id.tvTeach)
            tt.text = it.getString("userName")
            val tp = findViewById<TextView>(R.id.edvPlace)
            tp.text = areaName
        }
    }

    /**
     * Sets up the four-column photo grid and the button handlers, and picks view or create mode
     * from the "obj" extra.
     */
    private fun init(bd: Bundle?) {
        val rv = findViewById<RecyclerView>(R.id.rvList)
        rv.layoutManager = GridLayoutManager(this, 4)
        bd?.apply {
            if (!getString("obj", "").isNullOrEmpty()) {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.patrolContent), this@AddClassRoomPatrolActivity)
                // The list item is used only for its id; the shown fields come from the detail
                // response in getDetail.
                patrol = GsonUtil.fromJson(getString("obj"), ResClassRoomPatrolList.ClassRoomPatrolBean::class.java) as ResClassRoomPatrolList.ClassRoomPatrolBean
                getDetail(patrol!!.id)
            } else {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.addPatrol), this@AddClassRoomPatrolActivity)
                notify(this)
                // getInt returns 0 when "type" is absent, and setType then hides both the result
                // and phone rows.
                setType(getInt("type"))
                setEditable(true)
            }
        }
        // Dialing needs CALL_PHONE; without it a tap only requests the permission, and a later tap
        // dials.
        findViewById<RelativeLayout>(R.id.rlPhone).setOnClickListener {
            val tp = findViewById<TextView>(R.id.tvPhone)
            if (!tp.text.isNullOrEmpty()) {
                if (this.hasPermission("android.permission.CALL_PHONE")) {
                    DeviceUtils.dialPhone(this, findViewById<TextView>(R.id.tvPhone).text)
                } else {
                    this.requestPermission("android.permission.CALL_PHONE")
                }
            }
        }
        findViewById<Button>(R.id.btnModify).setOnClickListener { setEditable(!editable) }

        findViewById<Button>(R.id.btnDelete).setOnClickListener { showConfirm() }
        // checkCommit also disables the button itself until validation or a request fails.
        findViewById<Button>(R.id.btnCommit).setOnClickListener(object : CustomClickListener() {
            override fun onNoDoubleClick(v: View) {
                checkCommit()
            }
        })

        findViewById<RelativeLayout>(R.id.rlPlace).setOnClickListener {
            // Reuses the launching extras with type 2 for the place picker; the answer comes back
            // as CHOICE_REQ in onActivityResult.
            val bd = intent.extras
            bd?.putInt("type", 2)
            this.startActivityForResult(PlaceChoiceListActivity().javaClass, bd!!, CHOICE_REQ)
        }

        findViewById<TextView>(R.id.tvPlace).text = "教室"
        // New records default to the server time, cut to minutes; showInView overwrites it with
        // the stored date.
        findViewById<TextView>(R.id.tvTime).text = DateUtils.formatTimestamp(getServerTime(), "yyyy-MM-dd HH:mm")
        choiceUploadUtil = FileChoiceUploadUtil(this)
        choiceUploadUtil!!.setMAX(MAX)
    }

    /**
     * Fills the form from the loaded detail in read-only mode; called from getDetail's success
     * path.
     */
    private fun showInView() {
        setEditable(false)
        patrol?.let {
            schoolId = it.universityId?.toInt()!!
            userId = it.dutyUserId
            areaId = it.classroomId
            campusId = it.campusId
            findViewById<TextView>(R.id.tvSchool).text = it.universityName
            findViewById<TextView>(R.id.tvTeach).text = if (it.dutyUserName.isNullOrEmpty()) getString(R.string.暂无教师) else it.dutyUserName
            findViewById<TextView>(R.id.edvPlace).text = it.classroomName
            if (!it.campusName.isNullOrEmpty()) {
                findViewById<RelativeLayout>(R.id.rlCampus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvCampus).text = it.campusName
            }
            findViewById<TextView>(R.id.tvTime).text = DateUtils.formatTimestamp(it.patrolDate, "yyyy-MM-dd HH:mm")
            // qualified 0 shows 不合格 and the reason row, and any other value shows 合格; checkCommit
            // maps the label text back to 0 or 1.
            findViewById<TextView>(R.id.tvResult).text = if (it.qualified == 0) getString(R.string.不合格) else getString(R.string.合格)
            findViewById<RelativeLayout>(R.id.rlContent).visibility = if (it.qualified == 0) View.VISIBLE else View.GONE
            findViewById<ClearEditText>(R.id.edvContent).setText(it.info)
            // A loaded record never sets patrolType, so the field's current value (1 unless
            // changed) decides which rows show.
            setType(patrolType)
            if (!it.pictures.isNullOrEmpty()) {
                // Stored pictures are one ";"-separated string, the same separator setService and
                // setUploadList use when building req.pictures.
                pic.addAll(it.pictures!!.split(";"))
                setImgAdapter()
                // setEditable(false) ran before the photos were added, so the item edit controls
                // are hidden again for the new items.
                adapter.setEditable(View.GONE)
            }
        }
    }

    /**
     * Types 1 to 3 show the result row and types 4 and 5 show the phone row; any other value hides
     * both.
     */
    private fun setType(patrolType: Int) {
        this.patrolType = patrolType
        findViewById<RelativeLayout>(R.id.rlResult).visibility = if (patrolType in 1..3) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.rlPhone).visibility = if (patrolType in 4..5) View.VISIBLE else View.GONE
    }

    /**
     * Switches the whole form between edit and view mode, adding or removing the photo placeholder
     * and arming or clearing the time and result pickers.
     */
    private fun setEditable(edit: Boolean) {
        editable = edit
        findViewById<RelativeLayout>(R.id.rlPlace).isEnabled = edit
        findViewById<RelativeLayout>(R.id.rlPlace).isEnabled = edit
        findViewById<ClearEditText>(R.id.edvContent).isEnabled = edit
        if (edit) {
            findViewById<Button>(R.id.btnCommit).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llBottom).visibility = View.GONE
            findViewById<TextView>(R.id.tvImg).text = TextStyleUtils.highlightText("上传照片(最多上传9张)", "(最多上传9张)", "#999999", 1f)
            val drawable = resources.getDrawable(R.mipmap.btn_next)
            TextStyleUtils.setRightDrawable(findViewById<TextView>(R.id.tvTime), 1, drawable)
            TextStyleUtils.setRightDrawable(findViewById<TextView>(R.id.tvResult), 1, drawable)
            findViewById<RelativeLayout>(R.id.rlTime).setOnClickListener { showPicker() }

            findViewById<RelativeLayout>(R.id.rlResult).setOnClickListener {
                // Choosing 不合格 reveals the reason row, which checkCommit then requires to be
                // filled.
                PopWindowUtil.getType2Pop(this, findViewById<TextView>(R.id.tvResult).text.toString().trim(), object : PopWindowUtil.StringResultListener{
                    override fun onResult(content: String) {
                        findViewById<TextView>(R.id.tvResult).text = content
                        if (content == "不合格"){
                            findViewById<RelativeLayout>(R.id.rlContent).visibility = View.VISIBLE
                        }else{
                            findViewById<RelativeLayout>(R.id.rlContent).visibility = View.GONE
                        }
                    }

                }, arrayOf("合格", "不合格")).showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle))



            }

            // && binds tighter than ||, so an empty list short-circuits before first(). Example: 3
            // photos gain a placeholder and become 4 entries, while 9 photos get none.
            if (pic.isEmpty() || pic.size < MAX && pic.first().contains("pic_add").not()) {
                pic.add(0, "drawable/pic_add.png")
            }
            adapter.setEditable(View.VISIBLE)
            setImgAdapter()
        } else {
            findViewById<LinearLayout>(R.id.llBottom).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnCommit).visibility = View.GONE
            findViewById<TextView>(R.id.tvImg).text = "上传照片"
            TextStyleUtils.setRightDrawable(findViewById<TextView>(R.id.tvTeach), 0, null)
            TextStyleUtils.setRightDrawable(findViewById<TextView>(R.id.tvTime), 0, null)
            TextStyleUtils.setRightDrawable(findViewById<TextView>(R.id.tvResult), 0, null)
            // The placeholder is removed only from index 0, which is the only place this code
            // inserts it.
            if (pic.isNotEmpty() && pic.first().contains("pic_add")) {
                pic.removeAt(0)
            }
            // Empty listeners make the rows ignore taps while staying clickable.
            findViewById<RelativeLayout>(R.id.rlTime).setOnClickListener { }
            findViewById<RelativeLayout>(R.id.rlResult).setOnClickListener { }
            findViewById<RelativeLayout>(R.id.rlTeach).setOnClickListener { }
            adapter.setEditable(View.GONE)
            setImgAdapter()
        }
    }

    /**
     * set Img Adapter
     */
    private fun setImgAdapter() {
        // With more than one entry the current adapter is refreshed. Otherwise a new adapter over
        // pic is attached, which is how the grid gets its first adapter when pic is still empty or
        // holds only the placeholder.
        if (pic.size > 1) {
            adapter.notifyDataSetChanged()
        } else {
            adapter = ImgAdapter(pic, this)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        }
        // The listener is attached again on every call, so a newly created adapter also gets it.
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                // A tap on the placeholder hands pic to the choice utility and opens its add
                // dialog; the chosen files come back through onActivityResult.
                if (data.contains("pic_add")) {
                    if (hasPermission()) {
                        choiceUploadUtil?.let {
                            it.setPic(pic, false)
                            it.showAddDialog(0, View.GONE, View.GONE)
                        }
                    } else requestPermission()
                } else {
                    // An item whose data contains "del" removes the entry at pos; a placeholder is
                    // put back only if entries remain and index 0 lacks it.
                    if (data.contains("del")) {
                        if (pic.size > pos) {
                            pic.removeAt(pos)
                        }
                        if (pic.size > 0 && pic[0].contains("pic_add").not()) {
                            pic.add(0, "drawable/pic_add.png")
                        }
                        adapter.notifyDataSetChanged()
                    } else showImgDialog(pic, pos)
                }
            }
        })
    }

    /**
     * Ignores everything except RESULT_OK, and also needs choiceUploadUtil. Code 272 adds the
     * utility's single path, code 273 adds a returned list, CHOICE_CODE sets the duty teacher,
     * CHOICE_REQ applies a new place, and any other code opens the image viewer at 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && choiceUploadUtil != null) {
            if (requestCode == 272) addPic(choiceUploadUtil!!.path)
            else if (requestCode == 273) {
                data?.extras?.let {
                    val p = it.getStringArrayList("data")
                    val isAll = it.getBoolean("isAll", false)
                    // For a new record the returned list replaces the photos; for a loaded record
                    // it is appended.
                    if (patrol == null) pic.clear()
                    addPic(p)
                }
            } else if (requestCode == CHOICE_CODE) {
                data?.extras?.let {
                    userId = it.getLong("userId")
                    schoolId = it.getInt("schoolId")
                    findViewById<TextView>(R.id.tvTeach).text = it.getString("userName")
                }
            } else if (requestCode == CHOICE_REQ) {
                if (data?.extras == null) return
                // Merges the picker's extras over the launching bundle so that notify sees the old
                // keys and the new place together, with returned keys taking precedence.
                val bd = intent.extras
                bd?.putAll(data.extras!!)
                notify(bd)
            } else {
                showImgDialog(pic, 0)
            }
        }
    }

    private fun addPic(str: String) {
        addPic(arrayListOf(str))
    }

    /**
     * Appends paths not already present, trims from the front down to MAX, then restores the
     * placeholder if there is room. Example: placeholder plus 7 photos, add 3 gives 11, and two
     * front removals drop the placeholder and the oldest photo, leaving 9 with no placeholder.
     */
    private fun addPic(arr: List<String>?) {
        arr?.forEach {
            if (!pic.contains(it)) pic.add(it)
        }
        while (pic.size > MAX) {
            pic.removeAt(0)
        }
        if (pic.isNotEmpty() && !pic[0].contains("pic_add") && pic.size < MAX) {
            pic.add(0, "drawable/pic_add.png")
        } else if (pic.isEmpty()) {
            pic.add(0, "drawable/pic_add.png")
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * pick a time
     */
    private fun showPicker() {
        val startDate = Calendar.getInstance()
        // Date().year counts from 1900, so this is the previous calendar year, and the range
        // starts on 1 January of that year.
        startDate[Date().year + 1900 - 1, 0] = 1
        val endDate = Calendar.getInstance()
        endDate[Date().year + 1900 + 1, 12] = 31
        // The chosen date uses the same pattern that checkCommit parses back.
        PickerFactory.buildFullDateTimePicker(this, startDate, endDate, OnTimeSelectListener { date, v ->
            findViewById<TextView>(R.id.tvTime).text = DateUtils.formatDate(date, "yyyy-MM-dd HH:mm")
        }).show()
    }

    /**
     * ask sure to delete
     */
    private fun showConfirm() {
        // Button type 1 deletes the record whose id is in patrol; other buttons only close the
        // dialog.
        val msg = MessageDialog.createWithContent("是否删除该巡查记录?")
        msg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, buttonType: Int) {
                msg.dismiss()
                if (buttonType == 1) delRecord(patrol!!.id)
            }
        })
        msg.show(supportFragmentManager, tag)
    }

    /**
     * img dialog
     */
    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        ImgShowDialog.createWithListAndPosition(pic, pos).show(supportFragmentManager, tag)
    }

    /**
     * Disables commit first, and each failed check re-enables it. The checks run in this order:
     * place, result, time, a reason when 不合格 is chosen, then at least one photo.
     */
    private fun checkCommit() {
        findViewById<Button>(R.id.btnCommit).isEnabled = false
        val time = findViewById<TextView>(R.id.tvTime).text.toString().trim()
        val place = findViewById<TextView>(R.id.edvPlace).text.toString().trim()
        val result = findViewById<TextView>(R.id.tvResult).text.toString().trim()
        val content = findViewById<ClearEditText>(R.id.edvContent).text.toString().trim()
        if (place.isEmpty()) {
            ToastUtils.showFormattedToast("请选择巡查地点")
            findViewById<Button>(R.id.btnCommit).isEnabled = true
            return
        }
        if (result.isEmpty()) {
            ToastUtils.showFormattedToast("请选择巡查结果")
            findViewById<Button>(R.id.btnCommit).isEnabled = true
            return
        }
        if (time.isEmpty()) {
            ToastUtils.showFormattedToast("请选择巡查时间")
            findViewById<Button>(R.id.btnCommit).isEnabled = true
            return
        }
        if (result.contains("不合格")){
            if (content.isEmpty()){
                ToastUtils.showFormattedToast("请输入不合格原因")
                findViewById<Button>(R.id.btnCommit).isEnabled = true
                return
            }
        }
        // A list holding only the placeholder means no photo has been added.
        if (pic.size == 1 && pic.first().contains("pic_add")) {
            ToastUtils.showFormattedToast("请上传巡查附件")
            findViewById<Button>(R.id.btnCommit).isEnabled = true
            return
        }
        // Null for a new record, or the loaded record's id for an edit.
        req.classroomPatrolId = patrol?.id
        req.qualified = if (result.contains("不合格")) 0 else 1
        req.classroomId = areaId
        req.dutyUserId = userId
        req.info = content
        req.campusId = campusId
        // The displayed text is parsed back with its own pattern, so the sent date is precise only
        // to the minute.
        req.patrolDate = DateUtils.parseDate(time, "yyyy-MM-dd HH:mm")
        req.universityId = schoolId
        // getUploadList must run before setService, because it refills serverList, which
        // setService joins into req.pictures.
        val arr = getUploadList()
        setService()
        showLoading(tag)
        // With local photos, submission continues in setUploadList after the OSS upload; otherwise
        // the record is sent now with only remote pictures.
        if (arr.isNotEmpty()) {
            getOss(arr)
        } else {
            // A loaded record with a positive id is updated; no record, or an id of 0 or less,
            // creates a new one. The return exits checkCommit so that doCommit below is not
            // reached as well.
            patrol?.let {
                if (it.id > 0) doUpdate(it.id)
                else doCommit()
                return
            }
            doCommit()
        }
    }


    /**
     * commit patrol record
     */
    private fun doCommit() {
        // POSTs req as JSON with the token. On success it returns the launching extras through
        // setResultOk; on failure it re-enables commit.
        OkHttpUtil.getInstance().requestPostJson(Api().PATROL_CLASS_ROOM, tag
                , object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showFormattedToast("巡查记录提交成功")
                dismissLoading()
                setResultOk(intent.extras)
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
                findViewById<Button>(R.id.btnCommit).isEnabled = true
            }
        }, getToken(), GsonUtil.toJson(req))
    }

    /**
     * delete record
     */
    private fun delRecord(pId: Int) {
        showLoading(tag)
        // The record id is formatted into the same URL template that doUpdate sends its PUT to.
        OkHttpUtil.getInstance().doDelete(String.format(Api().DEL_UPDATE_PATROL_CLASS_ROOM, pId), tag,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        ToastUtils.showFormattedToast("巡查记录删除成功")
                        dismissLoading()
                        setResultOk(intent.extras)
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        dismissLoading()
                        // On failure the activity stays open with the record shown.
                        ToastUtils.showFormattedToast(e)
                    }
                }, getToken())
    }

    /**
     * get patrol detail
     */
    private fun getDetail(pId: Int) {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(String.format(Api().GET_PATROL_CLASS_ROOM_DETAIL, pId), tag,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // Replaces the list bean with the full detail before showInView reads it.
                        patrol = GsonUtil.fromJson(resp?.data, ResClassRoomPatrolList.ClassRoomPatrolBean::class.java) as ResClassRoomPatrolList.ClassRoomPatrolBean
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
     * do update
     */
    private fun doUpdate(pId: Int) {

        // Shows no loading of its own; checkCommit has already called showLoading before either
        // path reaches here.
        OkHttpUtil.getInstance().putJson(String.format(Api().DEL_UPDATE_PATROL_CLASS_ROOM, pId), tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showFormattedToast("巡查记录修改成功")
                dismissLoading()
                setResultOk(intent.extras)
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                findViewById<Button>(R.id.btnCommit).isEnabled = true
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), GsonUtil.toJson(req))
    }


    /**
     * get upload pic
     */
    private fun getUploadList(): ArrayList<String> {
        // Entries containing "storage" or DirManager.ROOT_PATH count as local files, compressed if
        // large and returned for upload; other entries, except the placeholder, go to serverList.
        val arr = arrayListOf<String>()
        serverList.clear()
        pic.forEach {
            if (it.contains("storage") || it.contains(DirManager.ROOT_PATH)) {
                arr.add(BitmapUtils().compressImageIfLarge(it))
            } else {
                if (!it.contains("pic_add")) serverList.add(it)
            }
        }
        return arr
    }

    /**
     * get oss address
     */
    private fun getOss(urls: ArrayList<String>) {
        // Fetches OSS credentials; on success the data string and the local paths are passed to
        // upload.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let { upload(it, urls) }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                findViewById<Button>(R.id.btnCommit).isEnabled = true
            }
        }, getToken())
    }

    /**
     * upload file to oss
     */
    private fun upload(js: String, urls: ArrayList<String>) {
        // Adds the local paths as a comma-joined "path" to the credential JSON, so paths a and b
        // become "a,b", and hands the whole JSON to AsyncOSSUtil.
        val ooss = JSONObject(js)
        var s = ""
        urls.forEach {
            s += if (s.isEmpty()) it else ",$it"
        }
        ooss.put("path", s)
        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                // The result is parsed as ResFile entries, whose URLs setUploadList appends before
                // submitting.
                setUploadList(GsonUtil.parseList(result, ResFile().javaClass))
            }

            override fun OnProgress(current: Long, total: Long) {}
            override fun OnFailed(err: String) {
                ToastUtils.showFormattedToast("上传失败，请稍后再试")
                dismissLoading()
                findViewById<Button>(R.id.btnCommit).isEnabled = true
            }

        }).execute(ooss.toString())
    }

    /**
     * set server list
     */
    private fun setService() {
        // Joins remote URLs with ";", so u1 and u2 become "u1;u2"; with none, pictures becomes an
        // empty string.
        var s = ""
        serverList.forEach {
            s += if (s.isEmpty()) it else ";$it"
        }
        req.pictures = s
    }

    /**
     * set upload list to
     */
    private fun setUploadList(list: ArrayList<ResFile>) {
        // Appends uploaded URLs after the remote ones: "u1" plus f1 gives "u1;f1", and an empty
        // start gives "f1" with no separator.
        var s = req.pictures
        list.forEach {
            s += if (s.isNullOrEmpty()) it.fileUrl else ";${it.fileUrl}"
        }
        req.pictures = s
        // Uses the same create-or-update rule as checkCommit's branch without uploads.
        patrol?.let {
            if (it.id > 0) {
                doUpdate(it.id)
                return
            }
            doCommit()
        } ?: doCommit()
    }
}
