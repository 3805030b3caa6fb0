/*
 * Collects a question (title, description, anonymity flag and a type passed as JSON in the "type"
 * extra) plus image or video attachments, then submits it. On start it loads the user's school
 * relations. Pressing commit runs check, which fills json and chooses the school either directly
 * or through a picker. Local attachments then go through getUploadList, getOss (fetching storage
 * credentials), upload and setUploadList. Each successful path ends in process, which posts json
 * and then opens the history screen through toList. The pic list is shared with ImgAdapter, so
 * each change to it is followed by notifyDataSetChanged.
 */
package com.norroza.online.edu.view.activity.president_ques

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.PresidentQueslApi
import com.norroza.online.edu.api.bean.request.president_ques.CreatePresidentQues
import com.norroza.online.edu.api.bean.request.president_ques.IssuesFileReq
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.UserAllInfo
import com.norroza.online.edu.api.bean.response.president_ques.PresidentQuesType
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import org.json.JSONObject
import unnamed.BitmapUtils
import unnamed.DateUtils
import unnamed.ToastUtils
import java.io.File

class CreateQuesActivity : UIActivity() {
    private val tag = javaClass.name
    /**
     * Shared with adapter. It holds attachment paths and the "drawable/pic_add.png" add
     * placeholder, which addPic and the delete branch put back at index 0 while there is room.
     */
    private val pic = arrayListOf<String>()
    /**
     * Filled only by the single-school branch of check; after a successful submit, clearFile
     * deletes marked entries from it.
     */
    private val waitUpload = arrayListOf<String>()
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    /**
     * Upper bound on pic entries, placeholder included; addPic trims from the front once this is
     * exceeded.
     */
    private val MAX = 6
    private var type: PresidentQuesType? = null
    /**
     * schoolNames and schools must stay index-aligned, because showPicker reads schools at the
     * index chosen from schoolNames.
     */
    private val schoolNames = arrayListOf<String>()
    private val schools = arrayListOf<UserAllInfo.ClassInfo>()
    /**
     * Request body, filled step by step by check, showPicker and setUploadList before process
     * serializes it.
     */
    private val json = CreatePresidentQues()
    private var adapter = ImgAdapter(pic, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_ques)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.quesFree), this)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = GridLayoutManager(this, 3)
        choiceUploadUtil = FileChoiceUploadUtil(this)
        choiceUploadUtil!!.setType("img*video")
        findViewById<Button>(R.id.btnCommit).setOnClickListener { check() }
        findViewById<ClearEditText>(R.id.edvQuesTitle).addTextChangedListener(watcher)
        findViewById<ClearEditText>(R.id.edvReason).addTextChangedListener(watcher)
        // check later dereferences type with !!, so a non-empty "type" extra is required before
        // commit.
        intent.extras?.run {
            if (!getString("type").isNullOrEmpty())
                type = GsonUtil.fromJson(getString("type"), PresidentQuesType::class.java) as PresidentQuesType
            type?.let {
                findViewById<TextView>(R.id.tvType).text = it.name
                findViewById<TextView>(R.id.tvLabel).text = "例：${it.example}"
            }
        }

        getSchools()

        // pic has exactly one entry here, so setImgAdapter creates and attaches a fresh adapter.
        pic.add("drawable/pic_add.png")
        setImgAdapter()
    }

    private fun initSchool() {
        // The lambda returns the result of schoolNames.add, which is true, for the first entry of
        // each universityName, and false for repeats. Kept entries get their school fields copied
        // from the university fields. Example: relations A, A, B become A, B.
        schools.retainAll {
            if (!schoolNames.contains(it.universityName)) {
                it.schoolId = it.universityId
                it.schoolName = it.universityName
                schoolNames.add(it.universityName)
            } else false
        }
        // Colleges from the cached user info are appended only if their schoolName is not yet
        // listed, so schools from relations C, B plus colleges B, D ends as C, B, D.
        MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO?.forEach {
            if (!schoolNames.contains(it.schoolName)) {
                schoolNames.add(it.schoolName)
                schools.add(it)
            }
        }
    }

    private fun showPicker() {
        DateUtils.showListWithSelection(this, getString(R.string.选择问题归属院校),
            "", schoolNames
        ) { o, _, _, _ ->
            json.universityId = schools[o].schoolId
            json.universityName = schools[o].schoolName
            // In this branch the upload list is passed on directly and is not stored in
            // waitUpload.
            getUploadList().run {
                if (isNotEmpty()) getOss(this)
                else process()
            }
        }
    }

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        // Commit is enabled only when both trimmed fields are non-empty; check validates them
        // again anyway.
        override fun afterTextChanged(s: Editable?) {
            findViewById<Button>(R.id.btnCommit).isEnabled =
                findViewById<ClearEditText>(R.id.edvQuesTitle).text.toString().trim().isNotEmpty()
                        && findViewById<ClearEditText>(R.id.edvReason).text.toString().trim().isNotEmpty()
        }
    }

    private fun check() {
        val title = findViewById<ClearEditText>(R.id.edvQuesTitle).text.toString().trim()
        val reason = findViewById<ClearEditText>(R.id.edvReason).text.toString().trim()
        when {
            // The school check runs first, so a user with no school sees that message even when
            // the fields are empty.
            schools.isEmpty() -> {
                showToast("当前用户无行政归属，请联系管理员")
                return
            }
            title.isEmpty() -> {
                showToast("请输入问题标题")
                return
            }
            reason.isEmpty() -> {
                showToast("请输入问题描述")
                return
            }
        }
        json.content = reason
        json.title = title
        // The server receives 1 for anonymous and 0 otherwise.
        json.isAnonymous = if (findViewById<CheckBox>(R.id.ckNoName).isChecked) 1 else 0
        json.plateId = type!!.plateId
        json.typeId = type!!.id
        // With one school no picker is needed; with two or more, showPicker sets the university
        // and continues the same upload-or-submit flow.
        if (schools.size == 1) {
            json.universityId = schools.first().schoolId
            json.universityName = schools.first().schoolName
            waitUpload.clear()
            waitUpload.addAll(getUploadList())
            if (waitUpload.isNotEmpty()) getOss(waitUpload)
            else process()
        } else showPicker()
    }

    private fun getUploadList(): ArrayList<String> {
        val temp = arrayListOf<String>()
        pic.forEach {
            // only local files are uploaded
            if (!(it.contains("storage") || it.contains(DirManager.ROOT_PATH))) return@forEach
            // Images are replaced by the path that compressImageIfLarge returns; other files are
            // uploaded as they are.
            temp.add(if (FileUtil().isImage(it)) BitmapUtils().compressImageIfLarge(it) else it)
        }
        return temp
    }

    private fun getOss(urls: ArrayList<String>) {
        showLoading(tag)
        // The credential response data is forwarded to upload together with the local paths.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let {
                    upload(it, urls)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    private fun upload(js: String, urls: ArrayList<String>) {
        val obj = JSONObject(js)
        var str = ""
        // Paths are joined with commas, so a and b become "a,b", stored under "path" in the
        // credential JSON.
        urls.forEach {
            str += (if (str.isNotEmpty()) "," else "") + it
        }
        obj.put("path", str)
        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnProgress(current: Long, total: Long) = Unit
            override fun OnSuccess(result: String) {
                setUploadList(
                    GsonUtil.parseList(result, ResFile().javaClass)
                )
            }

            override fun OnFailed(ex: String) {
                ToastUtils.showFormattedToast(ex)
                dismissLoading()
            }

        }).execute(obj.toString())
    }

    private fun setUploadList(list: ArrayList<ResFile>) {
        // Cleared first so that a repeated submit does not append the same attachments twice.
        json.issuesFileReqs.clear()
        list.forEach {
            IssuesFileReq().run {
                fileName = it.fileName
                filePath = it.fileUrl
                // The type is chosen from the uploaded file name: image is 1, video is 3, anything
                // else is 2.
                fileType = when {
                    FileUtil().isImage(it.fileName) -> 1
                    FileUtil().isVideo(it.fileName) -> 3
                    else -> 2
                }
                json.issuesFileReqs.add(this)
            }
        }
        process()
    }

    private fun toList() {
        // Cleans up the marked files and opens the history screen, with this screen closed after
        // the delay passed to finishAtTime.
        finishAtTime(500)
        clearFile()
        startActivitys(PresidentQuesHisActivity().javaClass)
    }

    private fun getSchools() {
        showLoading(tag)
        // user_2 supplies the id sent as the userId parameter.
        val user = user_2
        OkHttpUtil.getInstance().requestAsyncGet(PresidentQueslApi.GET_USER_RELATIONS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Relations are appended to schools before initSchool dedupes them and adds
                // colleges.
                schools.addAll(GsonUtil.parseList(resp?.data, UserAllInfo.ClassInfo::class.java))
                initSchool()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("userId", user?.run { id }))
    }


    private fun process() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestPostJson(PresidentQueslApi.CREATE_PRESIDENT_QUES, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showFormattedToast("问题反馈提交成功")
                dismissLoading()
                toList()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), GsonUtil.toJson(json))
    }


    private fun setImgAdapter() {
        // If pic already has more than one entry, the attached adapter is only refreshed;
        // otherwise a new adapter is attached. The click listener is set again either way.
        if (pic.size > 1) adapter.notifyDataSetChanged()
        else {
            adapter = ImgAdapter(pic, this@CreateQuesActivity)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        }
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                when {
                    data.contains("pic_add") -> {
                        if (hasPermission()) {
                            choiceUploadUtil?.setPic(pic, false)
                            choiceUploadUtil?.showAddDialog()
                        } else requestPermission()
                    }
                    data.contains("del") -> {
                        // The bounds check keeps a stale position from throwing; the placeholder
                        // is put back at the front if the removed entry left it missing.
                        if (pic.size > pos) pic.removeAt(pos)
                        if (pic.size > 0 && !pic[0].contains("pic_add"))
                            pic.add(0, "drawable/pic_add.png")
                        adapter.notifyDataSetChanged()
                    }
                    FileUtil().isVideo(data) -> toVideo(data)
                    else -> showImgDialog(pic, pos)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All branches need choiceUploadUtil, and results other than OK are ignored.
        if (resultCode == Activity.RESULT_OK && choiceUploadUtil != null) {
            when (requestCode) {
                // Request 272 appends the single path held by choiceUploadUtil.
                272 -> addPic(choiceUploadUtil!!.path)
                273 -> {
                    data?.extras?.run {
                        val list = getStringArrayList("data")
                        // Requests 273 and 274 replace the whole list, placeholder included, with
                        // the returned "data" list; addPic restores the placeholder.
                        pic.clear()
                        addPic(list)
                    }
                }
                274 -> {
                    data?.extras?.run {
                        val list = getStringArrayList("data")
                        pic.clear()
                        addPic(list)
                    }
                }
                else -> showImgDialog(pic, 0)
            }
        }
    }

    private fun addPic(str: String) {
        addPic(arrayListOf(str))
    }

    private fun addPic(arr: List<String>?) {
        arr?.run {
            pic.addAll(this)
        }
        // Trimming removes from the front, so an overflowing list loses the placeholder first.
        // Example: placeholder plus five files, plus one more, gives seven entries; the
        // placeholder is dropped, leaving six files and no add tile.
        while (pic.size > MAX) {
            pic.removeAt(0)
        }
        // If the placeholder survived, the list is already in shape and only needs a refresh.
        if (pic.isNotEmpty() && pic[0].contains("pic_add")) {
            adapter.notifyDataSetChanged()
            return
        }
        if (pic.size < MAX)
            pic.add(0, "drawable/pic_add.png")

        adapter.notifyDataSetChanged()
    }

    private fun toVideo(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val uri: Uri
        val file = File(url)
        uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
            this@CreateQuesActivity,
            packageName + ".fileprovider",
            file
        ) else Uri.fromFile(file)
        intent.setDataAndType(uri, "video/*")
        startActivity(intent)
    }

    //展示大图片
    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        val dialog = ImgShowDialog.createWithListAndPosition(pic, pos)
        // Refreshes the grid after the preview closes.
        dialog.setOnDismiss { adapter.notifyDataSetChanged() }
        dialog.show(supportFragmentManager, tag)
    }

    private fun clearFile() {
        waitUpload.forEach {
            // Only upload paths containing this marker are deleted; a media scan follows each
            // deletion so the system index drops the file.
            if (it.contains("示例书院")) {
                FileUtil().delete(it)
                FileUtil().notifySystemToScan(it)
            }
        }
        waitUpload.clear()
    }
}
