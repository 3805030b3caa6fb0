/*
 * Collects a feedback entry (a heading, a description, an anonymity choice and images) and posts
 * it as JSON, either as a new entry or as a follow-up to an earlier entry passed in through the
 * intent. init reads the extras, fetches the class list into teachers and wires the inputs. The
 * commit button chooses a class index and calls checkInput, which fills the shared json body. If
 * there are images, the body is only sent after a chain of callbacks: getOss, then upload, then
 * setUploadList, and finally apply or update. The pic list is both the grid's data and the source
 * of the upload list.
 */
package com.norroza.online.edu.view.activity.ques_manage

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.ResTeacher
import com.norroza.online.edu.api.bean.response.ques_manage.QuesType
import com.norroza.online.edu.api.bean.response.ques_manage.StuQuesSimple
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import org.json.JSONArray
import org.json.JSONObject
import unnamed.BitmapUtils
import unnamed.ToastUtils

/**
 * 提交问题反馈界面
 */
class CommitQuesActivity : UIActivity() {
    private val tag = javaClass.name
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    /**
     * Image paths shown in the grid. Entries containing "pic_add" are the add-button placeholder:
     * they open the picker when clicked and are skipped when uploading.
     */
    private val pic = arrayListOf<String>()
    /**
     * Cap on pic's size, with the placeholder counted. addPic drops entries from the front once
     * the list grows past it.
     */
    private val MAX = 6
    /**
     * Stays -1 when the extra is missing. It is sent as the class-list query parameter and as
     * universityId for new entries.
     */
    private var schoolId = -1

    private var type: QuesType? = null          //上个界面传入的反馈类型
    private var quesSimple: StuQuesSimple? = null   //问题反馈概要信息
    /**
     * Request body built up by checkInput and setUploadList and sent by apply or update. It is
     * never cleared, so keys from an earlier attempt remain unless they are overwritten.
     */
    private val json = JSONObject()
    private val teachers = arrayListOf<ResTeacher>()
    /**
     * Built on the same pic list, so adding to or removing from pic followed by a notify is enough
     * to refresh the grid.
     */
    private var adapter: ImgAdapter = ImgAdapter(pic, this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commit_ques)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.mangeQuesType), this)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = GridLayoutManager(this, 3)
        choiceUploadUtil = FileChoiceUploadUtil(this)
        //显示上个界面传入的类型
        intent.extras?.let { b ->
            if (!b.getString("type").isNullOrEmpty()) {
                // The type arrives as a JSON string extra and is parsed back into a QuesType.
                type = GsonUtil.fromJson(b.getString("type"), QuesType::class.java) as QuesType
                type?.let {
                    findViewById<TextView>(R.id.tvType).text = it.name
                    findViewById<TextView>(R.id.tvLabel).text = "ps："+it.labelText
                }
            }
            schoolId = b.getInt("schoolId", -1)
            //从问题反馈记录界面进入
            if (!b.getString("obj").isNullOrEmpty()) {
                // An "obj" extra means follow-up mode. showInView then replaces type with the
                // earlier entry's own type.
                quesSimple = GsonUtil.fromJson(b.getString("obj"), StuQuesSimple::class.java) as StuQuesSimple
                showInView()
            }
            // Called only when extras exist. Without extras, teachers stays empty and the commit
            // button only shows the toast.
            getTeachers()   //获取被提问的班级
        }

        findViewById<ClearEditText>(R.id.edvAddr).addTextChangedListener(watcher)
        findViewById<ClearEditText>(R.id.edvReason).addTextChangedListener(watcher)

        // With exactly one class, index 0 is used directly; with several, a popup supplies the
        // index. With no classes, only a follow-up can proceed, because it sends issueId instead
        // of a class.
        findViewById<Button>(R.id.commit).setOnClickListener {
            if (teachers.isNotEmpty()) {
                if (teachers.size == 1)
                    checkInput(0)
                else
                    showChoiceTeacher()
            } else {
                if (quesSimple != null)
                    checkInput(0)
                else
                    showToast("暂无班级信息")
            }
        }
        // The placeholder is the first entry, so setImgAdapter sees a size of 1 and creates and
        // attaches the adapter.
        pic.add("drawable/pic_add.png")
        setImgAdapter()
    }

    /**
     * Fills the form from the earlier entry. first() throws when issueContentInfoDTOList is empty,
     * so that list must hold at least one item.
     */
    private fun showInView() {
        quesSimple?.let { q ->
            type = q.issueTypeDTO
            //隐藏匿名选项
            findViewById<CheckBox>(R.id.ckNoName).visibility = View.GONE
            // Passing 0 removes the right-hand arrow from the type label.
            setRight(0, findViewById(R.id.tvType))

            type?.let {
                findViewById<TextView>(R.id.tvType).text = it.name
                findViewById<TextView>(R.id.tvLabel).text = "ex："+it.labelText
            }

            //是否匿名
            findViewById<RelativeLayout>(R.id.rlNot).apply { this.visibility = View.VISIBLE }
            // The earlier entry stores 0 for anonymous, the same coding that checkInput uses, so 0
            // shows as "是".
            findViewById<TextView>(R.id.tvNot).text = if (q.isAnonymity() == 0) "是" else "否"
            //head内容
            findViewById<ClearEditText>(R.id.edvAddr).setText(q.issueContentInfoDTOList.first().issueLabelContent)
            findViewById<ClearEditText>(R.id.edvReason).setText(q.issueContentInfoDTOList.first().issueDesc)

            // The text watchers are only attached after showInView runs, so the setText calls
            // above do not enable the button; it is enabled here explicitly.
            findViewById<Button>(R.id.commit).isEnabled = true
        }
    }

    /**
     * A value of 0 clears all compound drawables. Any other value draws btn_next on the right, and
     * its bounds are set first because setCompoundDrawables does not size the drawable itself.
     */
    private fun setRight(show: Int, view: TextView) {
        if (show == 0) {
            view.setCompoundDrawables(null, null, null, null)
        } else {
            resources.getDrawable(R.mipmap.btn_next).apply {
                this.setBounds(0, 0, this.minimumWidth, this.minimumHeight) //设置边界
                view.setCompoundDrawables(null, null, this, null)       //画在右边
            }
        }
    }

//收集输入内容，有图片时先上传图片，否则直接提交
    private fun checkInput(pos:Int) {
        val head = findViewById<ClearEditText>(R.id.edvAddr).text.toString().trim()
        val reason = findViewById<ClearEditText>(R.id.edvReason).text.toString().trim()
        json.put("issueLabelContent", head)
        json.put("issueDesc", reason)
        json.put("issueDesc", reason)

        // pos indexes teachers. This guard skips the student field when the list is empty, which
        // is the follow-up case.
        if (pos < teachers.size)
            json.put("studentStatusInformation", teachers[pos].studentStatusInformation)
        //0匿名
        val isAnonymity = if (findViewById<CheckBox>(R.id.ckNoName).isChecked) 0 else 1
        json.put("isAnonymity", isAnonymity)
        json.put("issueTypeId", type!!.id)
        // A follow-up only adds issueId. A new entry adds the school and the classId of the chosen
        // class.
        quesSimple?.let {
            json.put("issueId", quesSimple!!.id)    //为追加提问
        } ?: run {
            json.put("universityId", schoolId)
            json.put("classId", teachers[pos].classesId)
        }

        // A non-empty list starts the upload chain, which ends in apply or update. Otherwise the
        // body is posted straight away.
        val list = getUploadList()
        if(list.isNotEmpty()){
            getOss(list)
        }else{
            if (quesSimple != null)
                update()
            else
                apply()
        }
    }

    /**
     * The popup lists the teachers entries and passes the chosen index on to checkInput.
     */
    private fun showChoiceTeacher() {
        mPopupWindow = PopWindowUtil.getChoiceTeacher(this, teachers, object : PopWindowUtil.PositionListener {
            override fun onResult(pos: Int) {
                checkInput(pos)
            }
        }, 0, "选择班级", true)
        mPopupWindow?.let { p -> p.showAtLocation(window.decorView, Gravity.CENTER, 0, 0) }
    }

    /**
     * Skips the placeholder and adds the path string that compressImageIfLarge returns for each
     * image.
     */
    private fun getUploadList():ArrayList<String>{
        val list = arrayListOf<String>()
        pic.forEach {
            if(!it.contains("pic_add")) {
                list.add(BitmapUtils().compressImageIfLarge(it))
            }
        }
        return list
    }

    private fun getOss(urls:ArrayList<String>) {
        // The loading indicator shown here stays up until the upload fails or until apply or
        // update finishes.
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, tag, object :
            NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The chain only continues when the response carries data, which upload parses as
                // a JSON object.
                resp?.data?.let {
                    upload(it, urls)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    /**
     * The local json here is the upload request built from the credential response, not the field
     * that holds the submission body.
     */
    private fun upload(js: String, urls:ArrayList<String>) {
        val json = JSONObject(js)
        // Joins the paths with commas and no leading comma; for example, ["a.jpg", "b.jpg"]
        // becomes "a.jpg,b.jpg".
        json.put("path", urls.fold("") { acc, next -> if (acc.isEmpty()) next else "$acc,$next" })
        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnProgress(currentSize: Long, totalSize: Long) {
            }

            override fun OnSuccess(result: String) {

                // The result string is parsed as a list of uploaded file records.
                val files = GsonUtil.parseList(result, ResFile().javaClass)
                setUploadList(files)

            }

            override fun OnFailed(ex: String) {
                ToastUtils.showToast("上传失败，请稍后再试")
                dismissLoading()
            }

        }).execute(json.toString())

    }

    /**
     * Turns each uploaded file into a url, name and fileType entry, stores the array in the body,
     * and then submits through the same branch that checkInput uses.
     */
    private fun setUploadList(files: ArrayList<ResFile>) {
        val jsArr = JSONArray()
        for (f in files) {
            val obj = JSONObject()
            obj.put("url", f.fileUrl)
            obj.put("name", f.fileName)
            obj.put("fileType", 1)
            jsArr.put(obj)
        }
        json.put("issueFileAddDTOS", jsArr)
        if (quesSimple != null)
            update()
        else
            apply()
    }


    /**
     * The commit button is enabled only while both fields are non-empty after trimming; for
     * example, a heading of "   " keeps it disabled.
     */
    private val watcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            findViewById<Button>(R.id.commit).apply {
                this.isEnabled =
                    this@CommitQuesActivity.findViewById<ClearEditText>(R.id.edvAddr).text.toString().trim().isNotEmpty()
                            && this@CommitQuesActivity.findViewById<ClearEditText>(R.id.edvReason).text.toString().trim()
                        .isNotEmpty()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    }

    private fun setImgAdapter() {
        // With more than one entry the adapter is already attached, so it is only notified.
        // Otherwise a fresh adapter is created and attached. The click listener is set again on
        // each call.
        if (pic.size > 1) {
            adapter.notifyDataSetChanged()
        } else {
            adapter = ImgAdapter(pic, this)
            findViewById<RecyclerView>(R.id.rvList).apply {
                this.adapter = this@CommitQuesActivity.adapter
            }
        }
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                // The placeholder opens the picker with pic passed in, but only when the
                // permission is held; otherwise the user is asked for it.
                if (data.contains("pic_add")) {
                    if (hasPermission()) {
                        choiceUploadUtil?.let { u ->
                            u.setPic(pic, false)
                            u.showAddDialog()
                        }
                    } else
                        dialogPermission(getString(R.string.filesPermission)) {
                            requestPermission()
                        }
                } else if (data.contains("del")) {
                    // After a deletion the placeholder is put back at the front. For example, six
                    // images with no placeholder become five images plus the placeholder.
                    if (pic.size > pos)
                        pic.removeAt(pos)
                    if (pic.size > 0 && !(pic[0].contains("pic_add"))) {
                        pic.add(0, "drawable/pic_add.png")
                    }
                    adapter.notifyDataSetChanged()
                } else
                    showImgDialog(pic, pos)

            }
        })
    }

    private fun getTeachers() {
        OkHttpUtil.getInstance()
            .requestAsyncGet(Api().GET_QUES_CLASS_INFO, tag, object : NetCallBack {
                // Replaces the list as a whole. A failure leaves the earlier contents in place.
                override fun OnSuccess(resp: BaseResp?) {
                    teachers.clear()
                    teachers.addAll(GsonUtil.parseList(resp?.data, ResTeacher().javaClass))
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                }
            }, getToken(), Param("universityId", schoolId))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are handled. Request 272 adds the single path held by
        // choiceUploadUtil, while 273 and 274 both replace pic with the returned "data" list.
        if (resultCode == RESULT_OK) {
            choiceUploadUtil?.let { u ->
                when (requestCode) {
                    272 -> {
                        addPic(u.path)
                    }
                    273 -> {
                        data?.extras?.let { b ->
                            val list = b.getStringArrayList("data")
                            b.getBoolean("isAll", false)
                            // Clearing also removes the placeholder, and addPic puts it back when
                            // there is room.
                            pic.clear()
                            addPic(list)
                        }
                    }
                    274 -> {
                        data?.extras?.let { b ->
                            val list = b.getStringArrayList("data")
                            b.getBoolean("isAll", false)
                            pic.clear()
                            addPic(list)
                        }
                    }
                    else -> showImgDialog(pic,0)
                }
            }
        }
    }

    private fun addPic(str:String){
        addPic(arrayListOf(str))
    }

    /**
     * Appends the new paths, trims from the front down to MAX, then adds the placeholder if it is
     * missing and there is room. Example: [add, a, b, c, d, e] plus f becomes seven entries, the
     * front placeholder is dropped, and [a..f] is left with no placeholder because the list is
     * full.
     */
    private fun addPic(arr: List<String>?) {
        arr?.let { a -> pic.addAll(a) }
        while (pic.size > MAX) {
            pic.removeAt(0)
        }
        if (pic.isNotEmpty() && pic[0].contains("pic_add")) {
            adapter.notifyDataSetChanged()
            return
        }
        if (pic.size < MAX) pic.add(0, "drawable/pic_add.png")
        adapter.notifyDataSetChanged()
    }

    /**
     * The viewer receives the same list object, and the grid is refreshed when it closes so that
     * it shows the list's current contents.
     */
    fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        val dialog = ImgShowDialog.createWithListAndPosition(pic, pos)
        dialog.setOnDismiss {
            adapter.notifyDataSetChanged()
        }
        dialog.show(supportFragmentManager, tag)
    }

    /**
     * 提交成功后跳转问题反馈记录界面
     */
    private fun toList() {
        finishAtTime(500)
        startActivitys(QuesHistoryActivity().javaClass)
    }

    /**
     * Posts the body for a new entry. Both outcomes dismiss the loading indicator, and only
     * success moves on to the history screen.
     */
    private fun apply() {
        showLoading(tag)
        OkHttpUtil.getInstance()
            .requestPostJson(Api().STU_ADD_QUES, tag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    ToastUtils.showToast("问题反馈提交成功")
                    dismissLoading()
                    toList()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showToast(e)
                }
            }, getToken(), json.toString())
    }
    /**
     * Same flow as apply, but it posts to the follow-up endpoint, used when an earlier entry was
     * passed in.
     */
    private fun update() {
        showLoading(tag)
        OkHttpUtil.getInstance()
            .requestPostJson(Api().STU_ADD_QUES2, tag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    ToastUtils.showToast("重新提交问题成功")
                    dismissLoading()
                    toList()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showToast(e)
                }
            }, getToken(), json.toString())
    }
}
