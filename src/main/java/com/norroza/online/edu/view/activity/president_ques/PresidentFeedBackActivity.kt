/*
 * Collects a text reply to a president question, with media and document attachments, and submits
 * it, optionally editing an earlier reply passed in as JSON. init reads the ids and any earlier
 * reply from the intent extras, and showInView then fills the text box, the media grid `pic`
 * (headed by an add placeholder) and the document list `files`. On commit, check fills the shared
 * `json` form and splits `pic` into local paths to upload and paths already on the server. With
 * local paths present, getOss fetches upload credentials, upload sends the files and setUploadList
 * appends the results; apply then posts the form. A successful post deletes marked local files and
 * returns a refresh result.
 */
package com.norroza.online.edu.view.activity.president_ques

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.PresidentQueslApi
import com.norroza.online.edu.api.bean.request.president_ques.IssuesFileReq
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.president_ques.PresidentFeedBack
import com.norroza.online.edu.api.bean.response.president_ques.PresidentQuesDetails
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.common.adapter.president_ques.PresidentFilesAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.widget.ImgShowDialog
import kotlinx.android.synthetic.main.activity_feed_back_ques.*
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.BitmapUtils
import unnamed.ToastUtils

class PresidentFeedBackActivity : UIActivity() {
    private val tag = javaClass.name
    private val pic = ArrayList<String>()
    /**
     * Caps the media grid, placeholder included; the add dialog's limit is this minus the number
     * of attached documents.
     */
    private var MAX = 6//最多展示的图片数量
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    private var detail: PresidentQuesDetails? = null
    private var recordId = -1//校长提问的问题
    /**
     * When set (not -1), it replaces recordId as the id sent in the form.
     */
    private var objId = -1//需要修改反馈的对象ID     主键ID
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back_ques)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.quesFreeBack), this)
        intent?.extras?.let {
            recordId = it.getInt("hisId", -1)
            objId = it.getInt("objId", -1)

            // The earlier reply is parsed only when the "obj" extra is present and non-empty;
            // otherwise `detail` stays null and showInView shows only the placeholder.
            if (it.getString("obj", "").isNotEmpty()) detail = GsonUtil.fromJson(it.getString("obj", ""), PresidentQuesDetails::class.java) as PresidentQuesDetails
            showInView()
        }

        rvList.layoutManager = GridLayoutManager(this, 4)
        rvList2.layoutManager = LinearLayoutManager(this)

        edvContent.addTextChangedListener(watcher)
        // Choosing a progress option re-checks only the text, so the button stays disabled while
        // the text is blank.
        rgPro.setOnCheckedChangeListener { _, _ -> commit.isEnabled = edvContent.text.toString().trim().isNotEmpty() }
        commit.setOnClickListener { check() }
        choiceUploadUtil = FileChoiceUploadUtil(this)
    }

    private fun showInView() {
        // Videos are added before images, so the grid shows them first. Documents go to `files`,
        // not the grid.
        if (detail != null) detail?.let {
            edvContent.setText(it.backContent)
            it.presidentIssueFiles?.let { p ->
                p.feedback.video.forEach { r -> pic.add(r.filePath) }
                p.feedback.image.forEach { r -> pic.add(r.filePath) }
                files.addAll(p.feedback.file)
            }
            // The add placeholder always sits at index 0 and only appears while fewer than 6
            // entries exist. For example, 6 earlier media entries leave no placeholder.
            if (pic.size < 6)
                pic.add(0, "drawable/pic_add.png")

        } else pic.add("drawable/pic_add.png")
        setImgAdapter()
        initFiles2()
    }

    private fun initFiles2() {
        // With no documents, the document list stays hidden and has no adapter.
        if (files.isEmpty()) return
        val filesAdapter = PresidentFilesAdapter(files)
        filesAdapter.setEditable(0)
        filesAdapter.setOnItemClickListener(object : PresidentFilesAdapter.OnFileItemClickListener {
            override fun onItemClicked(type: Int, data: IssuesFileReq) {

                // -1 means the file was removed from the list
                if (type == -1) {
                    files.remove(data)
                    filesAdapter.notifyDataSetChanged()
                } else
                    toWeb(data.filePath, data.fileName)
            }
        })
        rvList2.visibility = View.VISIBLE
        rvList2.adapter = filesAdapter
    }

    private fun check() {
        // A blank reply shows a toast and returns before any form field is touched.
        if (edvContent.text.toString().trim().isEmpty()) {
            ToastUtils.showFormattedToast("请输入反馈内容").apply { return }
        }
        json.backContent = edvContent.text.toString().trim()
        // State is 1 when the first option is checked and 2 otherwise, including when nothing is
        // checked.
        json.state = if (rgPro.checkedRadioButtonId == R.id.rdPro1) 1 else 2
        json.id = if (objId == -1) recordId else objId
        // Lists from an earlier attempt are cleared before this submit is built.
        waitUpload.clear()
        serverList.clear()
        // Without this clear, a second tap after a failed upload or post would send duplicate file
        // entries.
        json.issuesFileReq.clear()
        waitUpload.addAll(getUploadList())
        // This must run after getUploadList, which fills serverList.
        setSeverFile()
        if (waitUpload.isNotEmpty())
            getOss(waitUpload)
        else
            apply()
    }

    private fun getUploadList(): ArrayList<String> {
        val list = ArrayList<String>()
        pic.forEach {
            // A path containing neither "storage" nor the app root directory counts as already on
            // the server. The placeholder also lands here and is skipped, and return@forEach moves
            // on to the next path.
            if (!it.contains("storage") && !it.contains(DirManager.ROOT_PATH)) {
                if (!it.contains("pic_add"))
                    serverList.add(it)
                return@forEach
            }

            // Local images are added after compressImageIfLarge runs, and other local files are
            // added unchanged.
            if (FileUtil().isImage(it)) {
                val new = BitmapUtils().compressImageIfLarge(it)
                list.add(new)
            } else {
                list.add(it)
            }
        }
        return list
    }

    private fun getOss(urls: java.util.ArrayList<String>) {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Only a non-null data payload continues to the upload step.
                resp?.data?.let { upload(it, urls) }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    private fun upload(js: String, urls: ArrayList<String>) {
        val obj = JSONObject(js)
        var s = ""
        // Joins the paths with commas, for example ["a", "b"] becomes "a,b", and stores the result
        // under "path" in the credential JSON passed to the uploader.
        urls.forEach {
            var t = it
            if (s.isNotEmpty())
                t = ",$t"
            s += t
        }
        obj.put("path", s)
        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                // Uploaded files are appended to the form only after the upload succeeds, and the
                // form is posted from there.
                setUploadList(GsonUtil.parseList(result, ResFile().javaClass))
            }

            override fun OnFailed(ex: String) {
                ToastUtils.showFormattedToast(ex)
                dismissLoading()
            }

            override fun OnProgress(current: Long, total: Long) {
            }

        }).execute(obj.toString())
    }

    private fun setSeverFile() {
        // Each kept server path is matched by filePath against the earlier video and image
        // entries, and the first match is re-sent. Documents are added here only when the earlier
        // reply has file data.
        detail?.presidentIssueFiles?.let {
            serverList.forEach { s ->
                for (r in it.feedback.video) {
                    if (s == r.filePath) {
                        json.issuesFileReq.add(r)
                        break
                    }
                }
                for (f in it.feedback.image) {
                    if (s == f.filePath) {
                        json.issuesFileReq.add(f)
                        break
                    }
                }
            }
            json.issuesFileReq.addAll(files)
        }
    }

    private fun setUploadList(list: ArrayList<ResFile>) {
        list.forEach {
            val req = IssuesFileReq()
            req.filePath = it.fileUrl
            // File types sent: 1 for images, 3 for videos, 2 for everything else, judged from the
            // returned file name.
            req.fileType = if (FileUtil().isImage(it.fileName)) 1 else if (FileUtil().isVideo(it.fileName)) 3 else 2
            req.fileName = it.fileName
            json.issuesFileReq.add(req)
        }
        apply()
    }

    private val waitUpload = ArrayList<String>()
    private val serverList = ArrayList<String>()
    private fun apply() {
        showLoading(tag)
        // The whole `json` form is posted: text, state, id, plus the server and newly uploaded
        // file entries.
        OkHttpUtil.getInstance().requestPostJson(PresidentQueslApi.FEEDBACK_QUES, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showFormattedToast("问题反馈成功")
                toList()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), GsonUtil.toJson(json))
    }

    private fun toList() {
        // Runs after a successful post. It removes marked local upload copies, then returns the
        // question id with needRefresh set so the caller can reload.
        clearFile()
        val b = Bundle()
        b.putInt("hisId", recordId)
        b.putBoolean("needRefresh", true)
        setResultOk(b)
    }

    /**
     * Set at construction so addPic and showImgDialog can notify it before setImgAdapter replaces
     * it with the one bound to the grid.
     */
    private var adapter: ImgAdapter = ImgAdapter(pic, this)
    private fun setImgAdapter() {
        adapter = ImgAdapter(pic, this)
        rvList.adapter = adapter
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                if (data.contains("pic_add")) {
                    if (hasPermission()) {
                        choiceUploadUtil?.setPic(pic, false)
                        // Documents share the MAX budget. For example, 2 attached documents leave
                        // room to pick 4 media items.
                        choiceUploadUtil?.setMAX(MAX - files.size)
                        choiceUploadUtil?.showAddDialog()
                    } else
                        requestPermission()
                    return
                }

                // After a delete, entries are trimmed from the front down to MAX, and the
                // placeholder returns if space opened. For example, 6 photos with no placeholder
                // become 5 after a delete, and the placeholder takes slot 0, giving 6 entries.
                if (data.contains("del")) {
                    if (pic.size > pos)
                        pic.removeAt(pos)
                    while (pic.size > MAX) {
                        pic.removeAt(0)
                    }
                    if (!(pic.isNotEmpty() && pic[0].contains("pic_add")) && pic.size < MAX)
                        pic.add(0, "drawable/pic_add.png")
                    adapter.notifyDataSetChanged()
                    commit.isEnabled = edvContent.text.toString().trim().isNotEmpty()
                } else
                    showImgDialog(pic, pos)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        choiceUploadUtil?.let {
            when (requestCode) {
                // For this code the picked path comes from choiceUploadUtil.path. The next two
                // codes read a "data" path list from the result extras.
                272 -> addPic(it.path)
                273 -> {
                    val b = data?.extras
                    b?.let { bb ->
                        val arr = bb.getStringArrayList("data")
                        val isVideo = bb.getBoolean("isAll", false)
                        addPic(arr)
                    }
                }

                274 -> {
                    val b = data?.extras
                    b?.let { bb ->
                        val arr = bb.getStringArrayList("data")
                        val isVideo = bb.getBoolean("isAll", false)
                        addPic(arr)
                    }
                }
                else -> showImgDialog(pic, 0)
            }
        }
    }

    private fun addPic(str: String) {
        addPic(arrayListOf(str))
    }

    private fun addPic(arr: MutableList<String>?) {
        arr?.forEach {
            // Paths already in the grid are skipped, so picking the same file twice adds it once.
            if (!pic.contains(it))
                pic.add(it)
        }
        // Extra entries are dropped from the front, the placeholder first. For example,
        // placeholder plus 6 photos is 7 entries, so the placeholder is removed, leaving 6 photos.
        while (pic.size > MAX) {
            pic.removeAt(0)
        }
        if (!(pic.isNotEmpty() && pic[0].contains("pic_add")) && pic.size < MAX)
            pic.add(0, "drawable/pic_add.png")
        adapter.notifyDataSetChanged()
        commit.isEnabled = edvContent.text.toString().trim().isNotEmpty()
    }

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            commit.isEnabled = edvContent.text.toString().trim().isNotEmpty()
        }
    }

    private fun showImgDialog(pic: java.util.ArrayList<String>, pos: Int) {
        val dialog = ImgShowDialog.createWithListAndPosition(pic, pos)
        // The dialog receives the live `pic` list, so the grid is refreshed when the dialog
        // closes.
        dialog.setOnDismiss {
            adapter.notifyDataSetChanged()
        }
        dialog.show(supportFragmentManager, tag)
    }

    private fun toWeb(url: String, name: String) {
        val b = Bundle()
        // Documents open in WebActivity through a viewer URL built from
        // AppConfig.officeViewUrlFormat with the file path inserted.
        b.putString("url", String.format(AppConfig.officeViewUrlFormat, url))
        b.putString("name", name)
        startActivity(WebActivity::class.java, b)
    }

    private fun clearFile() {
        // Only upload paths containing the fixed directory marker are deleted, and the system is
        // asked to rescan each one.
        waitUpload.forEach {
            if (it.contains("样例学苑")) {
                FileUtil().delete(it)
                FileUtil().notifySystemToScan(it)
            }
        }
        waitUpload.clear()
    }

    /**
     * Property initializers run at construction, so this and the form below are ready before
     * onCreate even though they are declared last.
     */
    private val files = ArrayList<IssuesFileReq>()//已上传的文件列表
    private val json = PresidentFeedBack()//提交表单
    private val WAIT_REFRESH = 291 // 刷新消息

}
