/*
 * Creates, shows, edits and deletes one public-area patrol record, choosing detail mode when the
 * extras carry a non-empty "obj" JSON and new-record mode otherwise. The photo list pic is shared
 * with the grid adapter and the file chooser, and holds a "pic_add" placeholder at index 0
 * whenever more photos can be added in edit mode. Committing runs checkCommit, which fills req and
 * splits pic into local files and server paths. Local files go through getOss, upload and
 * setUploadList before the save request; otherwise doUpdate or doCommit runs at once. setService
 * must run after getUploadList, because it reads the serverList that getUploadList fills.
 */
package com.norroza.online.edu.view.activity.images_manage.area_images

import android.Manifest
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
import com.norroza.online.edu.api.bean.request.iamges_patrol.ReqPatrolArea
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.images_manage.ResAreaPatrolList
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
import java.util.Calendar
import org.json.JSONObject
import unnamed.BitmapUtils
import unnamed.DateUtils
import unnamed.DeviceUtils
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.txtRes

/**
 * 新增公区巡查界面
 */
class AddAreaPatrolActivity : UIActivity() {
    /**
     * Created at the end of init(bd) with a limit of MAX; used to open the photo chooser and to
     * supply the single path for request code 272.
     */
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    /**
     * Null in new-record mode; in detail mode it is first the parsed "obj" extra and then the
     * record fetched by getDetail. A positive id here makes a commit an update rather than a
     * create.
     */
    private var patrol: ResAreaPatrolList.AreaPatrolBean? = null
    /**
     * Null when the extras carry no positive dutyUserId, so req.dutyUserId is sent as null in that
     * case.
     */
    private var userId: Long?=null
    private val tag = javaClass.name

    /**
     * Shared with the adapter and the chooser, so every add or remove here must be followed by a
     * grid refresh to show up.
     */
    private val pic = arrayListOf<String>()
    /**
     * Cap on the number of entries in pic; addPic trims from the front to keep to it.
     */
    private val MAX = 9
    private var editable = true
    /**
     * Stays -1 until notify or showInView fills it from the extras or the record.
     */
    private var schoolId = -1
    private var localAreaId = -1
    private var areaName = ""
    /**
     * Values 1 to 3 show the result row and 4 to 5 show the phone row; see setType.
     */
    private var patrolType = 1

    private val CHOICE_CODE = 281
    /**
     * Built on the same pic list, but only attached to the RecyclerView inside setImgAdapter.
     */
    private var adapter = ImgAdapter(pic, this)
    /**
     * Request code for the place chooser; its result is merged into the extras in
     * onActivityResult.
     */
    private val CHOICE_REQ=293


    /**
     * Filled in checkCommit; pictures is set later by setService and setUploadList before it is
     * serialized.
     */
    private val req = ReqPatrolArea()
    /**
     * Remote picture paths that need no upload, rebuilt on each getUploadList call.
     */
    private val serverList = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_images_patrol)
        init()
    }

    private fun init() {
        init(intent.extras)

    }

    /**
     * Copies the duty user, school, area and labels from a bundle; runs in new-record mode and
     * again after a place is chosen.
     */
    private fun notify(bd: Bundle?) {
        bd?.let{
            // Bundle.getLong returns 0 for a missing key, so a missing, zero or negative id all
            // end up as null.
            userId=if(it.getLong("dutyUserId")>0){
                it.getLong("dutyUserId")
            }else{
                null
            }
            schoolId=it.getInt("schoolId").toInt()
            localAreaId=it.getInt("areaId").toInt()
            areaName=it.getString("areaName","")
            // The school label is only overwritten for a non-empty name, so an earlier value
            // stays.
            it.getString("schoolName")?.let{s->
                if(s.isNotEmpty()){
                    findViewById<TextView>(R.id.tvSchool).text=s
                }
            }
            findViewById<TextView>(R.id.tvTeach).text=it.getString("userName")
            findViewById<TextView>(R.id.edvPlace).text=areaName
        }
    }

    /**
     * Decides the mode from the extras, wires the click handlers, and sets the default place label
     * and time.
     */
    private fun init(bd: Bundle?) {
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = GridLayoutManager(this, 4)
        if (null != bd) {

            // Only a non-empty "obj" string selects detail mode; the parsed object is used just
            // for its id, and the full record comes from getDetail.
            if (!bd.getString("obj", "").isNullOrEmpty()) {//查看详情
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.patrolContent), this)
                patrol =GsonUtil.fromJsonTyped(bd.getString("obj"),ResAreaPatrolList.AreaPatrolBean::class.java)
                getDetail(patrol!!.id)
            } else {//新增
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.addPatrol), this)
                // notify must come before setEditable(true), so the labels are filled before the
                // placeholder and grid are set up.
                notify(bd)
                setType(bd.getInt("type"))
                setEditable(true)
            }
        }

        // With no CALL_PHONE permission this tap only requests it; dialing happens on a later tap.
        findViewById<RelativeLayout>(R.id.rlPhone).setOnClickListener {
            val s=findViewById<TextView>(R.id.tvPhone)
            if (!s.text.isNullOrEmpty()) {
                if (hasPermission(Manifest.permission.CALL_PHONE)) {
                    DeviceUtils.dialPhone(this, s.text)
                } else {
                    requestPermission(Manifest.permission.CALL_PHONE)
                }
            }
        }

        findViewById<Button>(R.id.btnModify).setOnClickListener {
            // Toggles between the read-only view and edit mode on the same record.
            setEditable(!editable)
        }

        findViewById<Button>(R.id.btnDelete).setOnClickListener {
            showConfirm()
        }

        findViewById<Button>(R.id.btnCommit).setOnClickListener(object : CustomClickListener() {
            override fun onNoDoubleClick(v: View) {
                checkCommit()
            }
        })

        findViewById<RelativeLayout>(R.id.rlPlace).setOnClickListener {
            val bd=intent.extras
            // Adds type 3 to the bundle sent to the place chooser; the chosen values return
            // through CHOICE_REQ.
            bd?.putInt("type",3)
            startActivityForResult(PlaceChoiceListActivity::class.java, bd!!,CHOICE_REQ)
        }

        findViewById<TextView>(R.id.tvPlace).text = "公区"
        // The patrol time defaults to the server's time until the picker or a fetched record
        // replaces it.
        findViewById<TextView>(R.id.tvTime).text = DateUtils.formatTimestamp(getServerTime(), "yyyy-MM-dd HH:mm")

        choiceUploadUtil = FileChoiceUploadUtil(this)
        choiceUploadUtil?.setMAX(MAX)
    }

    /**
     * Renders a fetched record read-only and pulls its ids into the fields that checkCommit later
     * sends.
     */
    private fun showInView() {
        setEditable(false)
        patrol?.let {
            schoolId=it.universityId
            userId=it.dutyUserId
            localAreaId=it.areaId
            findViewById<TextView>(R.id.tvSchool).text = it.universityName
            // A missing duty user name is shown as "-".
            findViewById<TextView>(R.id.tvTeach).text = if(it.dutyUserName.isNullOrEmpty())"-" else it.dutyUserName
            findViewById<TextView>(R.id.edvPlace).text = it.areaName
            if (!it.campusName.isNullOrEmpty()) {
                findViewById<RelativeLayout>(R.id.rlCampus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvCampus).text = it.campusName
            }
            findViewById<TextView>(R.id.tvTime).text = DateUtils.formatTimestamp(it.patrolDate, "yyyy-MM-dd HH:mm")
            // qualified 0 shows the 不合格 label and the reason row; any other value shows 合格 and
            // hides the row.
            findViewById<TextView>(R.id.tvResult).text = getString(if (it.qualified == 0) R.string.不合格 else R.string.合格)
            findViewById<RelativeLayout>(R.id.rlContent).visibility = if(it.qualified==0)View.VISIBLE else View.GONE
            findViewById<ClearEditText>(R.id.edvContent).setText( it.info)
            // Re-applies the current patrolType field to the row visibility.
            setType(patrolType)
            if (!it.pictures.isNullOrEmpty()) {
                // Pictures are stored as one ";"-separated string, so "a.jpg;b.jpg" adds two
                // entries.
                pic.addAll(it.pictures!!.split(";"))
                setImgAdapter()
                adapter.setEditable(8)
            }
        }
    }

    /**
     * Stores the type and shows or hides the result and phone rows from it; types outside 1 to 5
     * hide both.
     */
    private fun setType(patrolType:Int){
        this.patrolType=patrolType
        findViewById<RelativeLayout>(R.id.rlResult).visibility=if (patrolType in 1..3) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.rlPhone).visibility=if (patrolType in 4..5) View.VISIBLE else View.GONE
    }

    /**
     * Switches every input between edit and view mode and adds or removes the placeholder so the
     * grid matches the mode.
     */
    private fun setEditable(edit: Boolean) {
        this.editable = edit
        findViewById<RelativeLayout>(R.id.rlPlace).isEnabled = edit
        findViewById<ClearEditText>(R.id.edvContent).isEnabled=edit
        if (edit) {
            findViewById<Button>(R.id.btnCommit).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llBottom).visibility = View.GONE
            findViewById<TextView>(R.id.tvImg).text = TextStyleUtils.highlightText("上传照片(最多上传9张)", "(最多上传9张)", "#999999", 1.0f)
            val icon = resources.getDrawable(R.mipmap.btn_next)
            // The arrow drawable marks time and result as tappable in edit mode; view mode removes
            // it again.
            TextStyleUtils.setRightDrawable(findViewById<TextView>(R.id.tvTime), 1, icon)
            TextStyleUtils.setRightDrawable(findViewById<TextView>(R.id.tvResult), 1, icon)
            findViewById<RelativeLayout>(R.id.rlTime).setOnClickListener { showPicker() }
            findViewById<RelativeLayout>(R.id.rlResult).setOnClickListener {
                PopWindowUtil.getType2Pop(this,
                        findViewById<TextView>(R.id.tvResult).text.toString().trim(), object : PopWindowUtil.StringResultListener {
                    override fun onResult(content: String) {
                        findViewById<TextView>(R.id.tvResult).text = content
                        if(content=="不合格"){
                            findViewById<RelativeLayout>(R.id.rlContent). visibility = View.VISIBLE
                        }else{
                            findViewById<RelativeLayout>(R.id.rlContent).visibility = View.GONE
                        }
                    }
                }, arrayOf("合格", "不合格")).showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle))
            }
            // && binds tighter than ||, so the placeholder is added when pic is empty, or when it
            // has fewer than 9 entries and none at the front; with 9 photos none is added.
            if (pic.isEmpty() || pic.size < MAX && !pic.first().contains("pic_add")) {
                pic.add(0, "drawable/pic_add.png")
            }
            // The adapter gets 0 in edit mode and 8 in view mode.
            adapter.setEditable(0)
            setImgAdapter()
        } else {
            findViewById<LinearLayout>(R.id.llBottom).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnCommit).visibility = View.GONE
            findViewById<TextView>(R.id.tvImg).txtRes(R.string.上传照片)
            TextStyleUtils.setRightDrawable(findViewById<TextView>(R.id.tvTeach), 0, null)
            TextStyleUtils.setRightDrawable(findViewById<TextView>(R.id.tvTime), 0, null)
            TextStyleUtils.setRightDrawable(findViewById<TextView>(R.id.tvResult), 0, null)
            // View mode drops the placeholder so only real photos are shown.
            if (pic.isNotEmpty() && pic.first().contains("pic_add")) {
                pic.removeAt(0)
            }
            // Empty listeners replace the edit-mode handlers, so taps on these rows do nothing in
            // view mode.
            findViewById<RelativeLayout>(R.id.rlTime).setOnClickListener { }
            findViewById<RelativeLayout>(R.id.rlResult).setOnClickListener { }
            findViewById<RelativeLayout>(R.id.rlTeach).setOnClickListener { }
            adapter.setEditable(8)
            setImgAdapter()
        }
    }

    /**
     * With more than one entry the attached adapter is just refreshed; with zero or one entry a
     * new adapter over pic is created and attached. This is the only place the grid gets an
     * adapter.
     */
    private fun setImgAdapter() {
        if (pic.size > 1) {
            adapter.notifyDataSetChanged()
        } else {
            adapter = ImgAdapter(pic, this)
            (findViewById<RecyclerView>(R.id.rvList)).adapter = adapter
        }
        // Set again on every call, so the newest adapter always has the listener.
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                if (data.contains("pic_add")) {
                    // Opening the chooser needs permission; without it this tap only requests it.
                    if(hasPermission()) {
                        choiceUploadUtil?.setPic(pic,false)
                        choiceUploadUtil?.showAddDialog(0, 8, 8)
                    }else{
                        requestPermission()
                    }
                } else if (data.contains("del")) {
                    // Removes the tapped photo, guarding against a stale position.
                    if (pic.size > pos) pic.removeAt(pos)
                    // Puts the placeholder back after a delete; if the list is now empty, none is
                    // added.
                    if (pic.size > 0 && !pic.first().contains("pic_add")) {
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
     * Only RESULT_OK results are handled, and only while choiceUploadUtil exists, since run skips
     * the block when it is null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> {
                choiceUploadUtil?.run {
                    // Code 272 adds the chooser's single path; code 273 adds the list under
                    // "data".
                    if (requestCode == 272) {
                        addPic(path)
                    } else if (requestCode == 273) {
                        if (null != data?.extras) {
                            val list = data.extras!!.getStringArrayList("data")
                            data.extras!!.getBoolean("isAll",false)
                            // In new-record mode the returned list replaces pic, placeholder
                            // included; in detail mode it is appended.
                            if(patrol==null) {
                                pic.clear()
                            }
                            addPic(list)
                        }
                    } else if(requestCode==CHOICE_REQ){
                        // The chosen place's extras are merged into the activity's extras and
                        // shown again through notify.
                        if(null!=data?.extras){
                            val bd=intent.extras
                            bd?.putAll(data.extras)
                            notify(bd)
                        }
                    } else {
                        // Any other request code with RESULT_OK opens the image viewer at position
                        // 0.
                        showImgDialog(pic, 0)
                    }
                }
            }

        }
    }

    /**
     * Wraps a single path so it goes through the same dedupe and cap logic.
     */
    private fun addPic(str: String) {
        addPic(arrayListOf(str))
    }

    /**
     * Adds new paths, skipping duplicates, then trims from the front so there are at most 9
     * entries, then restores the placeholder if there is room.
     */
    private fun addPic(arr: List<String>?) {
        arr?.forEach {
            if (!pic.contains(it)) pic.add(it)
        }
        // The front may be the placeholder: placeholder plus 8 photos plus 2 new is 11, so the
        // placeholder and the oldest photo go, leaving 9 and no placeholder.
        while (pic.size > MAX) {
            pic.removeAt(0)
        }
        if(pic.isNullOrEmpty()){
            pic.add(0, "drawable/pic_add.png")
        }else if(!pic.first().contains("pic_add") && pic.size<MAX) {
            pic.add(0, "drawable/pic_add.png")
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Opens a date-time picker limited to the previous, current and next calendar years.
     */
    private fun showPicker() {
        val start = Calendar.getInstance()
        // Date.year counts from 1900, so adding 1900 gives the current year; Calendar months start
        // at 0, so 0 is January and 11 is December.
        start.set(java.util.Date().year + 1900 - 1, 0, 1)
        val end = Calendar.getInstance()
        end.set(java.util.Date().year + 1900 + 1, 11, 31)
        val picker = PickerFactory.buildFullDateTimePicker(this, start, end, object : OnTimeSelectListener {
            override fun onTimeSelect(date: java.util.Date, v: View) {
                findViewById<TextView>(R.id.tvTime).text = DateUtils.formatDate(date, "yyyy-MM-dd HH:mm")
            }
        })
        picker.show()
    }

    /**
     * Asks before deleting; the delete request runs only when the dialog reports button 1.
     */
    private fun showConfirm() {
        val msg = MessageDialog.createWithContent("是否删除该巡查记录?")
        msg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, button: Int) {
                msg.dismiss()
                if (button == 1) {
                    delRecord(patrol!!.id)
                }
            }
        })
        msg.show(supportFragmentManager, tag)
    }

    /**
     * Opens the full-screen viewer on the shared list at pos and refreshes the grid when it
     * closes.
     */
    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        val imgShowDialog = ImgShowDialog.createWithListAndPosition(pic, pos)
        imgShowDialog.setOnDismiss {
            adapter.notifyDataSetChanged()
        }
        imgShowDialog.show(supportFragmentManager, tag)
    }

    /**
     * 检查是否可提交
     */
    private fun checkCommit() {
        // The button is disabled first so repeated taps cannot start a second submit; each failed
        // check and each failed request enables it again.
        val btnCommit=findViewById<Button>(R.id.btnCommit)
        btnCommit.isEnabled=false
        val time = findViewById<TextView>(R.id.tvTime).text.toString().trim()
        val place = findViewById<TextView>(R.id.edvPlace).text.toString().trim()
        val result = findViewById<TextView>(R.id.tvResult).text.toString().trim()
        val content =findViewById<ClearEditText>(R.id.edvContent).text.toString().trim()
        // The checks run in order: place, result, time, a reason when the result is 不合格, then at
        // least one real photo.
        when {
            place.isEmpty() -> {
                ToastUtils.showFormattedToast("请选择巡查地点")
                btnCommit.isEnabled=true
            }
            result.isEmpty() -> {
                ToastUtils.showFormattedToast("请选择巡查结果")
                btnCommit.isEnabled=true
            }
            time.isEmpty() -> {
                ToastUtils.showFormattedToast("请选择巡查时间")
                btnCommit.isEnabled=true
            }
            (result.contains("不合格")&&content.isEmpty())-> {
                ToastUtils.showFormattedToast("请输入不合格原因")
                btnCommit.isEnabled=true
            }
            // A list that holds only the placeholder counts as having no photos.
            pic.size == 1 && pic.first().contains("pic_add") -> {
                ToastUtils.showFormattedToast("请上传巡查附件")
                btnCommit.isEnabled=true
            }
            else -> {
                req.apply {
                    areaPatrolId = patrol?.id
                    // A result containing 不合格 is sent as 0, anything else as 1.
                    qualified= if(result.contains("不合格")) 0 else 1
                    areaId = localAreaId
                    dutyUserId =userId
                    info =content
                    patrolDate = DateUtils.parseDate(time, "yyyy-MM-dd HH:mm")
                    universityId = schoolId
                }
                // getUploadList fills serverList, which setService then turns into req.pictures,
                // so this order must be kept.
                val uploadList = getUploadList()
                setService()
                showLoading(tag)
                // When there are local files, the save runs later from setUploadList after the
                // upload finishes.
                if (uploadList.isNotEmpty()) {
                    getOss(uploadList)
                } else if (null != patrol && patrol!!.id > 0) {
                    //修改
                    doUpdate(patrol!!.id)
                } else {
                    //新增
                    doCommit()
                }
            }
        }
    }

    /**
     * 提交
     */
    private fun doCommit() {
        // POSTs req as JSON to create a new record and, on success, returns the activity's extras
        // as the result.
        OkHttpUtil.getInstance().requestPostJson(Api().PATROL_AREA, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showFormattedToast("巡查记录提交成功")
                dismissLoading()
                setResultOk(intent.extras)
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast (e)
                findViewById<Button>(R.id.btnCommit).isEnabled=true
            }
        }, getToken(),  GsonUtil.toJson(req))
    }

    /**
     * 获取详情信息
     */
    private fun getDetail(pId: Int) {
        // Loads one record by id, with the id put into the URL template.
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(String.format(Api().GET_PATROL_AREA_DETAIL,pId),tag,
                object :NetCallBack{
                    override fun OnSuccess(resp: BaseResp?) {
                        // Replaces the parsed "obj" with the server's full record before rendering
                        // it.
                        patrol=GsonUtil.fromJsonTyped(resp?.data,ResAreaPatrolList.AreaPatrolBean::class.java)
                        showInView()
                        dismissLoading()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        dismissLoading()
                        ToastUtils.showFormattedToast (e)
                    }
                },getToken())
    }

    /**
     * 删除巡查记录
     */
    private fun delRecord(pId: Int) {
        showLoading(tag)
        // Sends a DELETE using the same URL template as doUpdate.
        OkHttpUtil.getInstance().doDelete(String.format(Api().DEL_UPDATE_PATROL_AREA, pId), tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showFormattedToast("巡查记录删除成功")
                dismissLoading()
                setResultOk(intent.extras)
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast (e)
            }
        }, getToken())
    }


    /**
     * 修改
     */
    private fun doUpdate(pId: Int) {
        // PUTs req as JSON to the record's URL; a failure enables the commit button again.
        OkHttpUtil.getInstance().putJson(String.format(Api().DEL_UPDATE_PATROL_AREA,pId), tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showFormattedToast("巡查记录修改成功")
                dismissLoading()
                setResultOk(intent.extras)
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast (e)
                findViewById<Button>(R.id.btnCommit).isEnabled=true
            }
        }, getToken(), GsonUtil.toJson(req))
    }

    /**
     * 获取上传列表
     */
    private fun getUploadList(): ArrayList<String> {
        // Splits pic into local files to upload and remote paths to keep, skipping the
        // placeholder.
        val list = arrayListOf<String>()
        serverList.clear()
        pic.forEach {
            // Paths containing "storage" or DirManager.ROOT_PATH count as local and may be
            // compressed; for [placeholder, /storage/a.jpg, b.jpg] the result is [a] and
            // serverList is [b.jpg].
            if (it.contains("storage") || it.contains(DirManager.ROOT_PATH)) {
                list.add(BitmapUtils().compressImageIfLarge(it))
            } else if (!it.contains("pic_add")) {
                serverList.add(it)
            }
        }
        return list
    }

    /**
     * 获取OSS
     */
    private fun getOss(urls: ArrayList<String>) {
        // Fetches the upload settings and passes the response's data JSON to upload with the local
        // paths.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.let {
                    it.data?.let {
                        upload(it, urls)
                    }
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast (e)
                dismissLoading()
                findViewById<Button>(R.id.btnCommit).isEnabled=true
            }
        }, getToken())
    }

    /**
     * 上传图片
     * @param js String
     * @param uploadList ArrayList<String>
     */
    private fun upload(js: String, uploadList: ArrayList<String>) {
        // Adds the local paths to the settings JSON under "path", joined by commas, so ["x","y"]
        // becomes "x,y".
        val jsonObject = JSONObject(js)
        var paths = ""
        uploadList.forEach { paths = paths + (if (paths.isEmpty()) "" else ",") + it }
        jsonObject.put("path", paths)
        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            // The uploaded files come back as a list whose URLs are appended to req.pictures.
            override fun OnSuccess(result: String) {
                setUploadList(GsonUtil.parseList(result, ResFile::class.java))
            }

            override fun OnFailed(ex: String) {
                ToastUtils.showFormattedToast("上传失败，请稍后再试")
                dismissLoading()
                findViewById<Button>(R.id.btnCommit).isEnabled=true
            }

            override fun OnProgress(progress: Long, max: Long) {}
        }).execute(jsonObject.toString())
    }

    /**
     * 设置原有服务器地址
     */
    private fun setService() {
        // Joins the kept remote paths with ";", the same separator showInView splits on.
        var paths = ""
        serverList.forEach { paths = paths + (if (paths.isEmpty()) "" else ";") + it }
        req.pictures = paths
    }

    /**
     * 设置上传完文件
     * @param list ArrayList<ResFile>
     */
    private fun setUploadList(list: ArrayList<ResFile>) {
        // Appends each uploaded fileUrl after the kept paths: "b.jpg" plus u1 gives "b.jpg;u1",
        // and an empty start gives just "u1".
        var paths = req.pictures
        list.forEach {
            paths = paths + (if (paths.isNullOrEmpty()) it.fileUrl else ";" + it.fileUrl)
        }
        req.pictures = paths
        // Uses the same update-or-create rule as checkCommit, based on a positive record id.
        if (null != patrol && patrol!!.id > 0) {
            doUpdate(patrol!!.id)
        } else {
            doCommit()
        }
    }

}
