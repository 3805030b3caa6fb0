/*
 * An Android screen for creating, viewing, editing and deleting one area patrol record with up to
 * 9 photos. When the extras carry an "obj" JSON record, it loads the full record from the server
 * and shows it read-only; otherwise it fills fields from the extras and opens in edit mode. The
 * list `pic` is shared with the grid adapter, and in edit mode it holds a "pic_add" placeholder at
 * index 0 while there are fewer than MAX photos. On submit, `req` is filled in stages:
 * checkCommit, then setService with the kept server URLs, then setUploadList with the newly
 * uploaded URLs after getOss and upload. Only after that does it call doUpdate or doCommit.
 */
package com.norroza.online.edu.view.activity.images_manage

import unnamed.DateUtils
import android.Manifest.permission
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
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
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_add_images_patrol.*
import org.json.JSONObject
import unnamed.BitmapUtils
import unnamed.DeviceUtils
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.txtRes

/**
 * 指导员-教室巡查
 */
class InstructorClassRoomActivity : UIActivity() {

    private val tag = javaClass.name
    /**
     * Non-null only for an existing record; its id decides between update and create, and it is
     * the record that gets deleted.
     */
    private var patrol: ResAreaPatrolList.AreaPatrolBean? = null

    /**
     * Backing list of the image adapter, holding local paths or server URLs and possibly the
     * placeholder entry at index 0.
     */
    private val pic = arrayListOf<String>()
    private val MAX = 9
    private var editable = true

    /**
     * These fields start at -1, empty or null and are overwritten from the extras (notify) or from
     * the loaded record (showInView); checkCommit sends them in the request.
     */
    private var schoolId = -1
    private var localAreaId = -1
    private var areaName = ""
    private var userId:Long?=null

    /**
     * Used only by setType to decide which rows are visible.
     */
    private var patrolType = 1

    private val CHOICE_CODE = 281

    /**
     * Wraps the same `pic` list; setImgAdapter may replace it with a new instance.
     */
    private var adapter = ImgAdapter(pic, this)
    /**
     * Request code for the place chooser; its result is merged into the extras in
     * onActivityResult.
     */
    private val CHOICE_REQ = 293
    private var choiceUploadUtil: FileChoiceUploadUtil? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_images_patrol)
        init()
    }

    private fun init() {
        init(intent.extras)
    }

    /**
     * Copies the extras into the fields and views. getLong gives 0 for a missing key, so userId
     * becomes null unless dutyUserId is positive. School name only replaces the shown text when it
     * is non-empty.
     */
    private fun notify(bd: Bundle?) {
        if (bd != null) {
            userId= if(bd.getLong("dutyUserId")>0)bd.getLong("dutyUserId") else null
            schoolId = bd.getInt("schoolId")
            localAreaId = bd.getInt("areaId")
            this.areaName = bd.getString("areaName","")
            if (!bd.getString("schoolName").isNullOrEmpty()){
                tvSchool.text = bd.getString("schoolName")
            }
            tvTeach.text = bd.getString("userName")
            edvPlace.text = areaName
        }
    }

    /**
     * Picks the mode from the "obj" extra. A record JSON leads to a detail fetch and a read-only
     * view; anything else is the editable "add" form.
     */
    private fun init(bd: Bundle?) {
        rvList.layoutManager = GridLayoutManager(this, 4)
        if (bd != null) {
            if (!bd.getString("obj", "").isNullOrEmpty()) {
                cvTitle.setTitleWithBack(resources.getString(R.string.patrolContent),this)
                patrol = GsonUtil.fromJson(bd.getString("obj"), ResAreaPatrolList.AreaPatrolBean::class.java) as ResAreaPatrolList.AreaPatrolBean
                // Views are filled only after the server reply, in showInView, not from the parsed
                // extra.
                getDetail(patrol?.id!!)
            } else {
                cvTitle.setTitleWithBack(resources.getString(R.string.addPatrol),this)
                notify(bd)
                setType(bd.getInt("type"))
                setEditable(true)
            }
        }

        // Dials only when a number is shown; without the permission it only requests it, so the
        // user must tap again.
        rlPhone.setOnClickListener {
            if (!tvPhone.text.isNullOrEmpty()) {
                if (hasPermission(permission.CALL_PHONE)) {
                    DeviceUtils.dialPhone(this@InstructorClassRoomActivity, tvPhone.text)
                } else {
                    requestPermission(permission.CALL_PHONE)
                }
            }
        }

        btnModify.setOnClickListener {
            setEditable(!editable)
        }

        btnDelete.setOnClickListener {
            showConfirm()
        }

        // Guards against double taps; checkCommit also disables the button until a request
        // finishes or validation fails.
        btnCommit.setOnClickListener(object : CustomClickListener() {
            override fun onNoDoubleClick(v: View) {
                checkCommit()
            }
        })

        rlPlace.setOnClickListener {
            val bd = intent.extras
            // Type 3 is added to the extras handed to the place chooser.
            bd?.putInt("type",3)
            startActivityForResult(PlaceChoiceListActivity().javaClass, bd!!, CHOICE_REQ)
        }
        tvPlace.text = "公区"
        // Default time is the current time plus getDiffTime() from the base class, formatted like
        // all other times here.
        tvTime.text = DateUtils.formatTimestamp(System.currentTimeMillis() + getDiffTime(), "yyyy-MM-dd HH:mm")

        choiceUploadUtil = FileChoiceUploadUtil(this)
        choiceUploadUtil!!.setMAX(9)
    }

    /**
     * Switches to read-only and loads the fetched record into fields and views. schoolId, userId
     * and localAreaId are taken from the record, so a later edit-and-commit sends the same ids.
     */
    private fun showInView() {
        setEditable(false)
        patrol?.let { val bean = it
            this@InstructorClassRoomActivity.apply {
                schoolId = bean.universityId
                userId=bean.dutyUserId
                localAreaId = bean.areaId
                tvSchool.text = bean.universityName
                tvTeach.text = if(bean.dutyUserName.isNullOrEmpty()) "-" else bean.dutyUserName
                edvPlace.text = bean.areaName
                if (!bean.campusName.isNullOrEmpty()){
                    rlCampus.visibility = View.VISIBLE
                    tvCampus.text = bean.campusName
                }
                tvTime.text = DateUtils.formatTimestamp(bean.patrolDate,"yyyy-MM-dd HH:mm")
                // qualified 0 means failed; only then is the reason row shown.
                tvResult.text = if (bean.qualified == 0) getString(R.string.不合格) else getString(R.string.合格)
                rlContent.visibility = if (bean.qualified == 0) View.VISIBLE else View.GONE
                edvContent.setText(bean.info)
                // Reapplies the current patrolType; the record itself does not set it.
                setType(patrolType)
                if (!bean.pictures.isNullOrEmpty()) {
                    // Pictures are stored as one ";"-joined string, the same format setService and
                    // setUploadList build.
                    pic.addAll(bean.pictures!!.split(";"))
                    setImgAdapter()
                    adapter.setEditable(View.GONE)
                }
            }
        }
    }

    /**
     * The result row is shown for types 1 to 3 and the phone row for 4 and 5. For example, type 2
     * shows result and hides phone, type 4 does the opposite, and 0 hides both.
     */
    private fun setType(patrolType: Int) {
        this.patrolType = patrolType
        rlResult.visibility = if (1 > patrolType || 3 < patrolType) View.GONE else View.VISIBLE
        rlPhone.visibility = if (4 > patrolType || 5 < patrolType) View.GONE else View.VISIBLE
    }

    /**
     * Toggles between edit mode (commit button, pickers, placeholder tile) and read-only mode
     * (bottom bar, no placeholder, listeners made no-ops).
     */
    private fun setEditable(edit: Boolean) {
        editable = edit
        rlPlace.isEnabled = edit
        edvContent.isEnabled = edit
        if (edit) {
            btnCommit.visibility = View.VISIBLE
            llBottom.visibility = View.GONE
            tvImg.text = TextStyleUtils.highlightText("上传照片(最多上传9张)", "(最多上传9张)", "#999999", 1f)
            val next = resources.getDrawable(R.mipmap.btn_next)
            TextStyleUtils.setRightDrawable(tvTime, 1, next)
            TextStyleUtils.setRightDrawable(tvResult, 1, next)
            rlTime.setOnClickListener {
                showPicker()
            }
            rlResult.setOnClickListener {
                PopWindowUtil.getType2Pop(this,
                        tvResult.text.toString().trim(),
                        object : PopWindowUtil.StringResultListener {
                            override fun onResult(content: String) {
                                tvResult.text = content
                                if (content == "不合格") {
                                    rlContent.visibility = View.VISIBLE
                                } else {
                                    rlContent.visibility = View.GONE
                                }
                            }
                        }, arrayOf<String>("合格", "不合格"))
                        .showAsDropDown(cvTitle)
            }

            // Inserts the placeholder when the list is empty, or when it has fewer than MAX
            // entries and none at the front. With 9 real photos, no tile is added.
            if (pic.isEmpty() || (pic.size < MAX && !pic.first().contains("pic_add"))){
                pic.add(0,"drawable/pic_add.png")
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
            // The placeholder is dropped in read-only mode so it is neither shown nor counted.
            if (!pic.isEmpty() && pic.first().contains("pic_add")){
                pic.removeAt(0)
            }
            // Empty listeners replace the edit-mode ones, so the rows can no longer be tapped.
            rlTime.setOnClickListener {  }
            rlResult.setOnClickListener {  }
            rlTeach.setOnClickListener {  }
            adapter.setEditable(View.GONE)
            setImgAdapter()
        }
    }

    /**
     * With more than one entry it only refreshes the existing adapter; with 0 or 1 entries it
     * creates and attaches a new one. The click listener is set again on every call.
     */
    private fun setImgAdapter() {
        if (pic.size > 1) {
            adapter.notifyDataSetChanged()
        } else {
            adapter = ImgAdapter(pic, this)
            rvList.adapter = adapter
        }
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener{
            override fun onItemClicked(pos:Int,data: String) {
                // The placeholder tile opens the chooser, which is given the current list; without
                // the permission it only requests it.
                if (data.contains("pic_add")){
                    if (hasPermission()){
                        choiceUploadUtil?.setPic(pic, false)
                        choiceUploadUtil?.showAddDialog(0,8,8)
                    }else{
                        requestPermission()
                    }
                }else if (data.contains("del")){
                    // The bounds check guards against a stale position. After removal, the
                    // placeholder is put back at the front if the list is not empty. For example,
                    // deleting one of 9 photos leaves 8 photos plus the tile.
                    if (pic.size>pos) pic.removeAt(pos)
                    if (pic.size>0){
                        val top = pic[0]
                        if (!top.contains("pic_add"))pic.add(0,"drawable/pic_add.png")
                    }
                    adapter.notifyDataSetChanged()
                }else {
                    showImgDialog(pic,pos)
                }
            }
        })
    }


    /**
     * Handles results only when they are RESULT_OK and the upload helper exists. 272 brings a
     * single path from the helper, and 273 brings a list under "data".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            choiceUploadUtil?.let {
                when (requestCode) {
                    272 -> {
                        addPic(it.path)
                    }
                    273 -> if (data != null) {
                        val bd = data.extras
                        if (bd != null) {
                            val urls = bd.getStringArrayList("data")
                            val isOrigin = bd.getBoolean("isAll",false)
                            // For a new record the returned list replaces `pic`, and addPic adds
                            // the placeholder back. For an existing record the paths are appended.
                            if (patrol==null){
                                pic.clear()
                            }
                            addPic(urls)
                        }
                    }
                    CHOICE_REQ -> {
                        if (data == null || data.extras == null){
                            return
                        }
                        // The chooser's extras are merged over the activity's extras and reapplied
                        // through notify, which updates place, school and duty user.
                        val bd =intent.extras!!
                        bd.putAll(data.extras!!)
                        notify(bd)
                    }
                    else -> {
                        // Any other OK result reopens the image viewer at the first item.
                        showImgDialog(pic,0)
                    }
                }
            }
        }
    }

    private fun addPic(str: String){
        addPic(arrayListOf(str))
    }

    /**
     * Adds paths not already present, trims from the front down to MAX, then restores the
     * placeholder if there is room. For example, [tile, a..h] plus i gives 10 entries; removing
     * index 0 drops the tile, and with 9 entries no tile is re-added.
     */
    private fun addPic(arr: List<String>?){
        arr?.let { it ->
            for (p in it){
                if (!pic.contains(p)){
                    pic.add(p)
                }
            }
        }
        while (pic.size>MAX){
            pic.removeAt(0)
        }
        if (pic.isNotEmpty()){
            val top = pic[0]
            if (!top.contains("pic_add") && pic.size<MAX){
                pic.add(0,"drawable/pic_add.png")
            }
        }else{
            pic.add(0,"drawable/pic_add.png")
        }
        adapter.notifyDataSetChanged()
    }

    private fun showPicker() {
        val startDate = Calendar.getInstance()
        // Date.year counts from 1900, so adding 1900 gives the calendar year. The range starts on
        // January 1 of the previous year, and Calendar.set keeps the current time of day.
        startDate[(Date().year + 1900) - 1, 0] = 1
        val endDate = Calendar.getInstance()
        endDate[(Date().year + 1900) + 1, 12] = 31
        PickerFactory.buildFullDateTimePicker(this, startDate, endDate, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                tvTime.text = DateUtils.formatDate(date, "yyyy-MM-dd HH:mm")
            }
        })
                .show()
    }
    /** 删除提示框 */

    private fun showConfirm() {
        // Button index 1 confirms the deletion of the loaded record by its id.
        val msg = MessageDialog.createWithContent("是否删除该巡查记录?")
        msg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(v: View?, which: Int) {
                msg.dismiss()
                if (which == 1) {
                    delRecord(patrol!!.id)
                }
            }
        })
        msg.show(supportFragmentManager, tag)
    }

    /**
     * The dialog gets the same list object, so the grid is refreshed when it closes.
     */
    private fun showImgDialog(pic:ArrayList<String>,pos:Int) {
        val dialog = ImgShowDialog.createWithListAndPosition(pic,pos)
        dialog.setOnDismiss {
            adapter.notifyDataSetChanged()
        }
        dialog.show(supportFragmentManager, tag)
    }

    /** 提交巡查 */
    private val req = ReqPatrolArea()
    /**
     * Validates the form in order (place, result, time, failure reason, at least one photo) and
     * re-enables the button on each rejection. It then fills `req` and either uploads local photos
     * first or sends the request directly.
     */
    private fun checkCommit() {
        btnCommit.isEnabled = false
        val time = tvTime.text.toString().trim()
        val place = edvPlace.text.toString().trim()
        val result = tvResult.text.toString().trim()
        val score = edvContent.text.toString().trim()

        if (place.isEmpty()) {
            ToastUtils.showFormattedToast("请选择巡查地点")
            btnCommit.isEnabled = true
            return
        } else if (result.isEmpty()) {
            ToastUtils.showFormattedToast("请选择巡查结果")
            btnCommit.isEnabled = true
            return
        } else if (time.isEmpty()) {
            ToastUtils.showFormattedToast("请选择巡查时间")
            btnCommit.isEnabled = true
            return
        } else if (result.contains("不合格") && score.isEmpty()) {
            ToastUtils.showFormattedToast("请输入不合格原因")
            btnCommit.isEnabled = true
            return
        } else if (pic.size==1 && pic.first().contains("pic_add")) {
            ToastUtils.showFormattedToast("请上传巡查附件")
            btnCommit.isEnabled = true
            return
        }
        /** 获取信息数据  */
        req.areaPatrolId = patrol?.id
        // "不合格" maps to qualified 0 and anything else to 1, matching how showInView reads it.
        req.qualified = if (result.contains("不合格")) 0 else 1
        req.areaId=localAreaId
        req.dutyUserId=userId
        req.info = score
        req.patrolDate = DateUtils.parseDate(time, "yyyy-MM-dd HH:mm")
        req.universityId = schoolId

        /** 上传照片 */
        val urls = getUploadList()
        // This must run after getUploadList, which fills serverList, and before any upload result,
        // because setUploadList appends to the pictures string set here.
        setService()
        // Each request callback dismisses the loading view.
        showLoading(tag)
        if (urls.isNotEmpty()){
            getOss(urls)
        }else{
            // A record with a positive id is updated with PUT; otherwise a new one is created with
            // POST.
            if (patrol != null && patrol!!.id > 0) doUpdate(patrol!!.id) else doCommit()
        }
    }

    /**
     * Posts `req` as JSON; on success it shows a toast and finishes with RESULT_OK and the
     * original extras.
     */
    private fun doCommit() {
        OkHttpUtil.getInstance().requestPostJson(Api().PATROL_AREA, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showFormattedToast("巡查记录提交成功")
                dismissLoading()
                setResultOk(intent.extras)
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
                btnCommit.isEnabled = true
            }

        }, getToken(), GsonUtil.toJson(req))
    }

    private fun getDetail(pId: Int) {
        showLoading(tag)
        // The record id is inserted into the URL template; the reply replaces `patrol` before the
        // view is filled.
        OkHttpUtil.getInstance().requestAsyncGet(String.format(Api().GET_PATROL_AREA_DETAIL, pId), tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                patrol = GsonUtil.fromJson(resp?.data, ResAreaPatrolList.AreaPatrolBean::class.java) as ResAreaPatrolList.AreaPatrolBean
                showInView()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }

        }, getToken())
    }

    private fun delRecord(pId: Int) {
        showLoading(tag)
        // Uses the same URL template as doUpdate, with DELETE instead of PUT.
        OkHttpUtil.getInstance().doDelete(String.format(Api().DEL_UPDATE_PATROL_AREA, pId), tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showFormattedToast("巡查记录删除成功")
                dismissLoading()
                setResultOk(intent.extras)
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }

        }, getToken())
    }

    private fun doUpdate(pId: Int) {
        // Sends `req` as JSON with PUT to the record's URL.
        OkHttpUtil.getInstance().putJson(String.format(Api().DEL_UPDATE_PATROL_AREA, pId),
                tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showFormattedToast("巡查记录修改成功")
                dismissLoading()
                setResultOk(intent.extras)
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
                btnCommit.isEnabled = true
            }

        }, getToken(), GsonUtil.toJson(req))
    }

    /**
     * Server URLs of photos that are kept, rebuilt on every getUploadList call.
     */
    private val serverList = arrayListOf<String>()
    private fun getUploadList(): ArrayList<String> {
        val urls = arrayListOf<String>()
        serverList.clear()
        pic.forEach {
            if (it.contains("storage") || it.contains(DirManager.ROOT_PATH)){
                urls.add(BitmapUtils().compressImageIfLarge(it))
            }else{
                if (!it.contains("pic_add"))serverList.add(it)
            }
        }
        return urls
    }
    private fun getOss(urls: ArrayList<String>){
        // Fetches the upload configuration JSON; the upload starts only when the reply has data.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (resp?.data != null) {
                    upload(resp.data!!, urls)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                btnCommit.isEnabled = true
            }

        }, getToken())
    }

    private fun upload(js: String, urls: ArrayList<String>) {
        // The server JSON gets a "path" key with the local files joined by commas, for example
        // "a.jpg,b.jpg", and is passed to AsyncOSSUtil.
        val obj = JSONObject(js)
        /** 拼接path */
        var path = ""
        urls.forEach {
            path += if (path.isEmpty()) it else ",$it"
        }
        obj.put("path", path)

        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                /** 文件组装成url */
                val fileList = GsonUtil.parseList(result, ResFile().javaClass)
                setUploadList(fileList)
            }

            override fun OnFailed(ex: String) {
                ToastUtils.showFormattedToast("上传失败，请稍后再试")
                dismissLoading()
                btnCommit.isEnabled = true
            }

            override fun OnProgress(current: Long, total: Long) {}
        }).execute(obj.toString())
    }

    /**
     * Joins the kept server URLs with ";", so [b, c] becomes "b;c" and an empty list leaves "".
     */
    private fun setService(){
        var server = ""
        serverList.forEach {
            server += if (server.isEmpty()) it else ";$it"
        }
        req.pictures = server
    }

    /**
     * Appends each uploaded fileUrl to req.pictures with ";" separators, or with none if the
     * string is empty or null. For example, "b" plus [x, y] gives "b;x;y". It then sends the
     * request.
     */
    private fun setUploadList(list: ArrayList<ResFile>) {
        var arrays = req.pictures
        list.forEach {
            arrays += if (arrays.isNullOrEmpty()) it.fileUrl else ";${it.fileUrl}"
        }
        req.pictures = arrays

        if (patrol != null && patrol!!.id > 0) doUpdate(patrol!!.id) else doCommit()
    }

}
