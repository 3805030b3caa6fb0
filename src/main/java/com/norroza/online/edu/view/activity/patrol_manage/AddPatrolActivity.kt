/*
 * An Android screen for creating, viewing, editing and deleting one patrol record. The launch
 * extras pick the mode: without an "obj" JSON string it starts a new editable record from the
 * passed user, school and type; with one it parses that record and shows it read-only until Modify
 * is pressed. The list pic is shared by the image grid adapter, the photo chooser callbacks and
 * the upload step, and it holds a "pic_add" placeholder at index 0 while editing and fewer than
 * MAX images are present. Commit validates the form and fills commitJson. If there are local
 * images, it fetches OSS settings, uploads those files and appends the returned URLs to the
 * attachments. It then POSTs a new record or PUTs the existing one.
 */
package com.norroza.online.edu.view.activity.patrol_manage

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputLayout
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.patrol_manage.ResPatrolList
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
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog

import java.util.Calendar
import java.util.Date

import org.json.JSONObject

import unnamed.BitmapUtils
import unnamed.DateUtils
import unnamed.DeviceUtils
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import unnamed.TextStyleUtils
import unnamed.ToastUtils

/**
 * 新增巡查记录
 *
 */
class AddPatrolActivity : UIActivity() {
    private val tag = this.javaClass.name
    /**
     * Image paths or URLs shown in the grid. The same list object is handed to ImgAdapter and to
     * FileChoiceUploadUtil.setPic, so changes here must be followed by an adapter notify.
     */
    private val pic = ArrayList<String>()
    private val MAX = 9
    /**
     * Toggled by the Modify button through setEditable. It controls field enabling, row click
     * handlers and the photo placeholder.
     */
    private var editable = true//是否可编辑
    /**
     * Null for a new record. When it is set and its id is above 0, commit sends an update instead
     * of a create, and chooser results are appended instead of replacing pic.
     */
    private var patrol: ResPatrolList.ListBean? = null
    private var userId = -1
    private var schoolId = -1
    private val maxLength = 100
    /**
     * Type code passed to setType: 1 to 3 show the address and result rows, 4 to 5 show the
     * details and phone rows.
     */
    private var patrolType = 1
    /**
     * Request code for choosing the patrol user in PatrolAddActivity; onActivityResult handles it
     * under the same value.
     */
    private val CHOICE_CODE = 0x119
    private var adapter: ImgAdapter = ImgAdapter(pic,this)
    /**
     * Reused across commit attempts; each attempt overwrites the same keys before sending.
     */
    private val commitJson = JSONObject()
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    /**
     * Attachment URLs already on the server, collected by getUploadList and written into
     * "attachments" by setServier.
     */
    private val serverList = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_patrol)

        init()
    }

    private fun init() {
        findViewById<RecyclerView>(R.id.rvList).layoutManager = GridLayoutManager(this, 4)

        val bun = this.intent.extras
        bun?.run {
            // An empty or missing "obj" extra means a new record; otherwise the extra is the
            // record JSON to display.
            if (getString("obj", "").isNullOrEmpty()) {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.addPatrol), this@AddPatrolActivity)
                userId = getInt("userId")
                schoolId = getInt("schoolId")
                findViewById<TextView>(R.id.tvSchool).text = getString("schoolName")
                findViewById<TextView>(R.id.tvTeach).text = getString("userName")
                findViewById<TextView>(R.id.tvPhone).text = getString("phone")
                setType(getInt("type"))
                setEditable(true)
            } else {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.patrolContent), this@AddPatrolActivity)
                patrol = GsonUtil.fromJson(getString("obj"), ResPatrolList.ListBean::class.java) as ResPatrolList.ListBean
                showInView()
            }
        }

        // Dialing needs the CALL_PHONE permission; without it the tap only requests the permission
        // and does not dial.
        findViewById<RelativeLayout>(R.id.rlPhone).setOnClickListener {
            if (!findViewById<TextView>(R.id.tvPhone).text.isNullOrEmpty()) {
                if (hasPermission(Manifest.permission.CALL_PHONE))
                    DeviceUtils.dialPhone(this, findViewById<TextView>(R.id.tvPhone).text)
                else
                    requestPermission(Manifest.permission.CALL_PHONE)
            }
        }

        findViewById<Button>(R.id.btnModify).setOnClickListener {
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
        findViewById<TextView>(R.id.tvTime).text = DateUtils.formatTimestamp(System.currentTimeMillis()+ getDiffTime(), "yyyy-MM-dd HH:mm")

        choiceUploadUtil = FileChoiceUploadUtil(this)
        // Caps how many images the chooser may return, matching the 9-image limit used for pic.
        choiceUploadUtil?.MAX = MAX
    }

    private fun showInView() {
        setEditable(false)
        patrol?.let { it ->
            this.schoolId = it.universityId
            this.userId = it.patrolUserDTO!!.id
            findViewById<TextView>(R.id.tvSchool).text = it.universityName
            findViewById<TextView>(R.id.tvTeach).text = it.patrolUserDTO?.name
            findViewById<TextView>(R.id.tvPhone).text = it.patrolUserDTO?.phone
            findViewById<TextView>(R.id.tvTime).text = DateUtils.formatTimestamp(it.patrolDatetime,"yyyy-MM-dd HH:mm")
            findViewById<EditText>(R.id.edvAddress).setText(it.patrolSite)
            // Result code 0 means "不合格" and any other value "合格"; checkCommit encodes it back the
            // same way.
            findViewById<TextView>(R.id.tvResult).text = if (it.patrolResult == 0) "不合格" else "合格"
            findViewById<ClearEditText>(R.id.edvContent).setText(it.detail)
            setType(it.patrolType)
            // For types 1–3 the reason row is visible only when the result is "不合格", the
            // same rule the result picker applies while editing. It is set after setType, which
            // hides it.
            if (it.patrolType in 1..3)
                // For types 1 to 3, the reason row is visible only when the result is "不合格", which
                // is the same rule the result picker applies while editing. It is set after
                // setType because setType hides that row.
                findViewById<RelativeLayout>(R.id.rlContent).visibility = if (findViewById<TextView>(R.id.tvResult).text.toString().trim() == "不合格") View.VISIBLE else View.GONE
            if(!it.attachments.isNullOrEmpty()){
                // Stored attachments are one ";"-joined string, the same separator setServier and
                // setUploadList use when building it.
                this.pic.addAll(it.attachments!!.split(";"))
                setImgAdapter()
                // Called after setImgAdapter, because that call can create a fresh adapter, and
                // hiding the edit controls must apply to the adapter actually attached.
                adapter.setEditable(View.GONE)
            }
        }
    }

    /**
     * 1宿舍 2教室 3公区
     */
    private fun setType(type: Int) {
        this.patrolType = type
        // Types 1 to 3 show address and result and hide details and phone; types 4 to 5 do the
        // opposite. Any other value hides all four rows and falls to the "地点" label below.
        findViewById<RelativeLayout>(R.id.rlAddress).visibility = if (1 <= type && 3 >= type) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.rlResult).visibility = if (1 <= type && 3 >= type) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.rlContent).visibility = if (4 <= type && 5 >= type) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.rlPhone).visibility = if (4 <= type && 5 >= type) View.VISIBLE else View.GONE
        // The when expression returns the address label and also sets each type's hint and content
        // title. Every branch caps the content field at maxLength (100) through both the counter
        // and an InputFilter.
        findViewById<TextView>(R.id.tvAddress).text = when (type) {
            1 -> {
                findViewById<TextInputLayout>(R.id.tlInput).setCounterMaxLength(maxLength)
                findViewById<ClearEditText>(R.id.edvContent).filters = arrayOf(InputFilter.LengthFilter(maxLength))
                findViewById<TextView>(R.id.tvContent).text = "不合格原因"
                findViewById<EditText>(R.id.edvAddress).hint = "请填写宿舍楼栋名称及门牌号（至多20个字）"
                "宿舍"
            }
            2 -> {
                findViewById<TextInputLayout>(R.id.tlInput).setCounterMaxLength(maxLength)
                findViewById<ClearEditText>(R.id.edvContent).filters = arrayOf(InputFilter.LengthFilter(maxLength))
                findViewById<TextView>(R.id.tvContent).text = "不合格原因"
                findViewById<EditText>(R.id.edvAddress).hint = "请填写教室楼栋名称及门牌号（至多20个字）"
                "教室"
            }
            3 -> {
                findViewById<EditText>(R.id.edvAddress).hint = "请填写公区名称（至多20个字）"
                findViewById<TextView>(R.id.tvContent).text = "不合格原因"
                findViewById<TextInputLayout>(R.id.tlInput).setCounterMaxLength(maxLength)
                findViewById<ClearEditText>(R.id.edvContent).filters = arrayOf(InputFilter.LengthFilter(maxLength))
                "公区"
            }
            else -> {
                findViewById<TextView>(R.id.tvContent).text = "巡查详情"
                findViewById<TextInputLayout>(R.id.tlInput).setCounterMaxLength(maxLength)
                findViewById<ClearEditText>(R.id.edvContent).filters = arrayOf(InputFilter.LengthFilter(maxLength))
                "地点"
            }
        }
    }

    /**
     * Switches the form between edit and read-only. It also adds or removes the "pic_add"
     * placeholder in pic, so the grid and commit logic always see a consistent first entry.
     */
    private fun setEditable(edit: Boolean) {
        this.editable = edit
        findViewById<EditText>(R.id.edvAddress).isEnabled = edit
        findViewById<ClearEditText>(R.id.edvContent).isEnabled = edit

        if (edit) {
            findViewById<Button>(R.id.btnCommit).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llBottom).visibility = View.GONE
            findViewById<TextView>(R.id.tvImg).text = TextStyleUtils.highlightText("上传照片(最多上传9张)", "(最多上传9张)", "#999999", 1.0f)
            val right = resources.getDrawable(R.mipmap.btn_next)
            TextStyleUtils.setRightDrawable(findViewById<TextView>(R.id.tvTeach), 1, right)
            TextStyleUtils.setRightDrawable(findViewById<TextView>(R.id.tvTime), 1, right)
            TextStyleUtils.setRightDrawable(findViewById<TextView>(R.id.tvResult), 1, right)
            findViewById<RelativeLayout>(R.id.rlTeach).setOnClickListener {
                val bun = intent.extras
                bun?.run {
                    putInt("modify", CHOICE_CODE)
                }
                // Reuses the launching extras with "modify" set to CHOICE_CODE; the chosen user
                // and school come back in onActivityResult.
                startActivityForResult(PatrolAddActivity().javaClass, bun!!, CHOICE_CODE)
            }
            findViewById<RelativeLayout>(R.id.rlResult).setOnClickListener {
                // Offers "合格" and "不合格". Choosing "不合格" reveals the reason row, which checkCommit
                // then requires to be filled.
                PopWindowUtil.getType2Pop(this,findViewById<TextView>(R.id.tvResult).text.toString().trim(),object : PopWindowUtil.StringResultListener {
                    override fun onResult(content: String) {
                        findViewById<TextView>(R.id.tvResult).text = content
                        if(content == "不合格"){
                            findViewById<RelativeLayout>(R.id.rlContent).visibility = View.VISIBLE
                        }else{
                            findViewById<RelativeLayout>(R.id.rlContent).visibility = View.GONE
                        }
                    }
                },arrayOf("合格","不合格")).showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle))
            }
            // A placeholder is added only if pic is empty, or if it has fewer than MAX entries and
            // does not already start with one. With 9 real photos no add slot appears.
            if (pic.isEmpty() || (pic.size < MAX && !pic.first().contains("pic_add")))
                pic.add(0, "drawable/pic_add.png")
            adapter.setEditable(View.VISIBLE)
            setImgAdapter()
        } else {
            findViewById<LinearLayout>(R.id.llBottom).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnCommit).visibility = View.GONE
            findViewById<TextView>(R.id.tvImg).text = "上传照片"
            TextStyleUtils.setRightDrawable(findViewById<TextView>(R.id.tvTeach), 0, null)
            TextStyleUtils.setRightDrawable(findViewById<TextView>(R.id.tvTime), 0, null)
            TextStyleUtils.setRightDrawable(findViewById<TextView>(R.id.tvResult), 0, null)
            // In read-only mode the placeholder is removed so only real images are shown and
            // opened in the viewer.
            if (pic.isNotEmpty() && pic.first().contains("pic_add"))
                pic.removeAt(0)
            // Replacing the listeners with empty ones disables the pickers while read-only.
            findViewById<RelativeLayout>(R.id.rlTime).setOnClickListener {  }
            findViewById<RelativeLayout>(R.id.rlResult).setOnClickListener {  }
            findViewById<RelativeLayout>(R.id.rlTeach).setOnClickListener {  }
            adapter.setEditable(View.GONE)
            setImgAdapter()
        }
    }

    /**
     * With more than one entry, the existing adapter is notified. Otherwise a new ImgAdapter over
     * the same pic list is created and attached. The click listener is attached again on each
     * call, so the adapter in use always carries it.
     */
    private fun setImgAdapter() {
        if (pic.size > 1) {
            adapter.notifyDataSetChanged()
        } else {
            adapter = ImgAdapter(pic, this)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        }

        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                // Placeholder taps open the chooser when permissions are granted; otherwise they
                // request permissions and do nothing else.
                if (data.contains("pic_add")) {
                    if (hasPermission()) {
                        choiceUploadUtil?.setPic(pic, false)
                        choiceUploadUtil?.showAddDialog(View.VISIBLE, View.GONE, View.GONE)
                    } else {
                        requestPermission()
                    }
                } else if (data.contains("del")) {
                    if (pic.size > pos)
                        pic.removeAt(pos)
                    if (pic.size > 0 && !pic.first().contains("pic_add"))
                        pic.add(0, "drawable/pic_add.png")
                    adapter.notifyDataSetChanged()
                } else {
                    showImgDialog(pic, pos)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && choiceUploadUtil != null) {
            when (requestCode) {
                // Request codes 272, 273 and 274 come from the chooser utility. 272 adds the
                // single path held in choiceUploadUtil, and the other two read a "data" string
                // list.
                272 -> {
                    addPic(choiceUploadUtil!!.path)
                }
                273 -> {
                    data?.extras?.run {
                        val list = getStringArrayList("data")
                        getBoolean("isAll", false)
                        // For a new record the returned list replaces pic entirely, placeholder
                        // included, and addPic restores the placeholder. For an existing record
                        // the new images are appended.
                        if(patrol == null){
                            pic.clear()
                        }
                        addPic(list)
                    }
                }
                274 -> {
                    data?.extras?.run {
                        val list = getStringArrayList("data")
                        getBoolean("isAll", false)
                        if(patrol == null){
                            pic.clear()
                        }
                        addPic(list)
                    }
                }
                CHOICE_CODE -> {
                    data?.extras?.run {
                        // Both ids are taken from the chooser result; they feed custodianUserId
                        // and universityId on commit.
                        this@AddPatrolActivity.userId = getInt("userId")
                        this@AddPatrolActivity.schoolId = getInt("schoolId")
                        findViewById<TextView>(R.id.tvTeach).text = getString("userName")
                    }
                }
                else -> {
                    // Any other successful result opens the image viewer at the first entry.
                    showImgDialog(pic, 0)
                }
            }
        }
    }

    private fun addPic(str: String) {
        addPic(arrayListOf(str))
    }

    private fun addPic(arr: List<String>?) {
        arr?.let {
            pic.addAll(it)
        }
        // Trims from the front so at most MAX entries remain. For example, placeholder plus 8
        // photos with 2 more added gives 11. Two front entries are dropped, the placeholder and
        // the oldest photo, leaving 9 photos and no placeholder.
        while (pic.size > MAX)
            pic.removeAt(0)
        if (pic.isNotEmpty()) {
            // The placeholder is restored only while there is room for another image, so a full
            // list of 9 photos has no add slot.
            if (!pic.first().contains("pic_add") && pic.size < MAX)
                pic.add(0, "drawable/pic_add.png")
        } else {
            pic.add(0, "drawable/pic_add.png")
        }
        adapter.notifyDataSetChanged()
    }

    private fun showPicker() {
        var selStart: Calendar? = Calendar.getInstance()
        selStart!!.set(Date().year + 1900 - 1, 0, 1)
        var selEnd: Calendar? = Calendar.getInstance()
        selEnd!!.set(Date().year + 1900 + 1, 12, 31)
        PickerFactory.buildFullDateTimePicker(this, selStart, selEnd, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                findViewById<TextView>(R.id.tvTime).text=DateUtils.formatDate(date,"yyyy-MM-dd HH:mm")
            }
        }).show()
    }

    private fun showConfirm() {
        // Button index 1 confirms the delete; any other button only dismisses the dialog.
        val msg = MessageDialog.createWithContent("是否删除该巡查记录?")
        msg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(v: View, which: Int) {
                msg.dismiss()
                if (which == 1) {
                    doDel()
                }
            }
        })
        msg.show(supportFragmentManager, tag)
    }

    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        ImgShowDialog.createWithListAndPosition(pic, pos).show(supportFragmentManager, tag)
    }

    private fun checkCommit() {
        // Disabled for the whole submit chain. Every validation return and network failure path
        // enables it again, and success finishes with setResultOk.
        findViewById<Button>(R.id.btnCommit).isEnabled = false
        val time = findViewById<TextView>(R.id.tvTime).text.toString().trim()
        val content = findViewById<ClearEditText>(R.id.edvContent).text.toString().trim()
        // Types below 4 need an address, a result, a reason when the result is "不合格", and at least
        // one photo. Other types need details, and only type 4 also needs a photo.
        if (patrolType < 4) {
            val address = findViewById<EditText>(R.id.edvAddress).text.toString().trim()
            val result = findViewById<TextView>(R.id.tvResult).text.toString().trim()
            if (address.isEmpty()) {
                ToastUtils.showFormattedToast("请输入巡查地点")
                findViewById<Button>(R.id.btnCommit).isEnabled = true
                return
            }
            if (result.isEmpty()) {
                ToastUtils.showFormattedToast("请选择巡查结果")
                findViewById<Button>(R.id.btnCommit).isEnabled = true
                return
            }
            if (result.contains("不合格")) {
                if (content.isEmpty()) {
                    ToastUtils.showFormattedToast("请输入不合格原因")
                    findViewById<Button>(R.id.btnCommit).isEnabled = true
                    return
                }
            }
            // A single entry that is the placeholder means no real image has been chosen.
            if (pic.size == 1 && pic.first().contains("pic_add")) {
                ToastUtils.showFormattedToast("请上传巡查附件")
                findViewById<Button>(R.id.btnCommit).isEnabled = true
                return
            }
            commitJson.put("patrolResult", if (result.contains("不合格")) 0 else 1)
            commitJson.put("patrolSite", address)
        } else {
            if (content.isEmpty()) {
                ToastUtils.showFormattedToast("请输入巡查详情")
                findViewById<Button>(R.id.btnCommit).isEnabled = true
                return
            }
            if (patrolType == 4 && pic.size == 1 && pic.first().contains("pic_add")) {
                ToastUtils.showFormattedToast("请上传巡查附件")
                findViewById<Button>(R.id.btnCommit).isEnabled = true
                return
            }
        }
        if (time.isEmpty()) {
            ToastUtils.showFormattedToast("请选择巡查时间")
            findViewById<Button>(R.id.btnCommit).isEnabled = true
            return
        }
        commitJson.put("detail", content)
        commitJson.put("custodianUserId", userId)
        // tvTime holds "yyyy-MM-dd HH:mm", so seconds are appended, for example "10:30" becomes
        // "10:30:00".
        commitJson.put("patrolDatetime", "$time:00")
        commitJson.put("patrolType", patrolType)
        commitJson.put("universityId", schoolId)
        commitJson.put("universityName", findViewById<TextView>(R.id.tvSchool).text.toString().trim())

        // getUploadList must run before setServier because it refills serverList. setServier
        // writes the already-uploaded URLs into "attachments", and setUploadList later appends the
        // new uploads to that value.
        val choiceList = getUploadList()
        setServier()
        showLoading(tag)
        if (choiceList.isNotEmpty())
            getOss(choiceList)
        else {
            // With no local images the request goes out at once. It is an update when an existing
            // record with a positive id is loaded, and a create otherwise.
            if (patrol != null && patrol!!.id > 0)
                doUpdate()
            else
                doCommit()
        }
    }
    private fun doCommit() {
        // POSTs commitJson as a new record. On success it returns RESULT_OK with the original
        // launch extras so the caller can refresh.
        OkHttpUtil.getInstance().requestPostJson(Api().ADD_PATROL_RECORD, tag, object : NetCallBack {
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
        }, getToken(), commitJson.toString())
    }

    private fun doGet(pId: Int) {
        showLoading(tag)
        OkHttpUtil.getInstance().doDelete(Api().GET_PUT_DEL_PATROL_INFO + pId, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                patrol = GsonUtil.fromJson(resp?.data, ResPatrolList.ListBean::class.java) as ResPatrolList.ListBean
                showInView()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken())
    }

    private fun doUpdate() {
        // PUTs commitJson to the record URL built from the loaded record's id.
        OkHttpUtil.getInstance().putJson(Api().GET_PUT_DEL_PATROL_INFO + patrol!!.id, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showFormattedToast("巡查记录修改成功")
                dismissLoading()
                setResultOk(intent.extras)
            }
            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
                findViewById<Button>(R.id.btnCommit).isEnabled = true
            }
        }, getToken(), commitJson.toString())
    }

    private fun doDel() {
        // DELETEs the loaded record. The caller receives RESULT_OK with the launch extras after
        // success.
        OkHttpUtil.getInstance().doDelete(Api().GET_PUT_DEL_PATROL_INFO + patrol!!.id, tag, object : NetCallBack {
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

    private fun getUploadList(): ArrayList<String> {
        val res = arrayListOf<String>()
        serverList.clear()
        for (s in pic) {
            // Paths containing "storage" or DirManager.ROOT_PATH count as local files and are
            // compressed if large before upload. Other non-placeholder entries are treated as
            // existing server URLs.
            if (s.contains("storage") || s.contains(DirManager.ROOT_PATH))
                res.add(BitmapUtils().compressImageIfLarge(s))
            else
                if (!s.contains("pic_add"))
                    serverList.add(s)
        }
        return res
    }

    private fun getOss(urls: ArrayList<String>) {
        showLoading(tag)
        // The server response data is the OSS configuration JSON that upload extends with the file
        // paths.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let {
                    upload(it, urls)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                findViewById<Button>(R.id.btnCommit).isEnabled = true
            }
        }, getToken())
    }

    private fun upload(js: String, urls: ArrayList<String>) {
        val o = JSONObject(js)
        var path = ""
        for (s in urls) {
            // Local paths are joined with "," for the uploader's "path" field. For example, [a, b]
            // becomes "a,b", while attachments use ";".
            path += (if (path.isEmpty()) "" else ",") + s
        }
        o.put("path", path)
        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                // The uploader's result is parsed as a list of ResFile, whose fileUrl values are
                // appended to the attachments.
                val res = GsonUtil.parseList(result, ResFile().javaClass)
                setUploadList(res)
            }

            override fun OnFailed(ex: String) {
                ToastUtils.showFormattedToast("上传失败，请稍后再试")
                dismissLoading()
                findViewById<Button>(R.id.btnCommit).isEnabled = true
            }

            override fun OnProgress(current: Long, total: Long) {}
        }).execute(o.toString())
    }

    private fun setServier() {
        var path = ""
        for (s in serverList) {
            // Builds the ";"-joined attachments string from the server URLs. If there are none,
            // "attachments" is set to an empty string, which setUploadList relies on.
            path += (if (path.isEmpty()) "" else ";") + s
        }
        commitJson.put("attachments", path)
    }

    private fun setUploadList(list: ArrayList<ResFile>) {
        var str = commitJson.getString("attachments")
        for (file in list) {
            // The first URL is added without a separator when the string is empty. For example,
            // "a;b" plus [c] gives "a;b;c", and "" plus [c, d] gives "c;d".
            str += (if (str.isEmpty())  file.fileUrl else ";"+ file.fileUrl )
        }
        commitJson.put("attachments", str)
        // Same create-or-update choice as checkCommit, made only after all uploads have finished.
        if (patrol != null && patrol!!.id > 0)
            doUpdate()
        else
            doCommit()
    }
}
