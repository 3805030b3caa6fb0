/*
 * Lets a user write or edit an appeal against an assessment score, attach files, and submit it.
 * init reads the extras, and when a "res" JSON is present, showDetails fills the reason and splits
 * the comma-joined fileUrl and fileName into the shared paths list that the adapter displays. On
 * submit, checkInput refills appeal and collects the paths that are not server paths into
 * waitUpload. It then posts at once, or first runs uploadFiles, whose callback swaps local paths
 * for returned URLs and joins them into appeal. addResult chooses the edit or add endpoint by
 * whether appeal has an id.
 */
package com.norroza.online.edu.view.activity.examine

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.AppealApi
import com.norroza.online.edu.api.bean.response.examine.AppealFiles
import com.norroza.online.edu.api.bean.response.examine.AppealResult
import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles
import com.norroza.online.edu.common.adapter.examine.AppealFilesAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.ObsUploadFlowUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog

import unnamed.AppConfig
import unnamed.ToastUtils
import unnamed.TextStyleUtils
import unnamed.isServerPath
import unnamed.txtRes

class ExamineAppealActivity : UIActivity() {

    /**
     * Request code that lets onActivityResult recognise the file picker's reply.
     */
    private val REQ_FILE = 0x110
    private var appeal: AppealResult? = null //原有数据
    /**
     * Attachments shown in the list; each entry holds either a server path or a local path that
     * still needs uploading. The adapter is built on this same list, so removals here change what
     * it shows.
     */
    val paths = ArrayList<AppealFiles>() //文件路径
    /**
     * Rebuilt from paths on every submit, so retries start from the current list.
     */
    private var waitUpload = ArrayList<String>()//待上传文件

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_examine_appeal)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.writeAppealReason), this)
        val rvPic = findViewById<RecyclerView>(R.id.rvPic)
        rvPic.layoutManager = LinearLayoutManager(this)
        val extra = intent.extras
        extra?.let {
            // A non-empty "res" means an existing appeal is being edited; showDetails then
            // relabels the submit button and prefills the form.
            if (!it.getString("res").isNullOrEmpty()) appeal = GsonUtil.fromJson(it.getString("res"), AppealResult::class.java) as AppealResult
            findViewById<TextView>(R.id.tvNow).text = getString(R.string.nowRuleScore) + "：" + it.getString("name")
            findViewById<TextView>(R.id.tvScore).text = getString(R.string.nowRuleScore) + "：" + it.getDouble("score", 0.0)
            showDetails()
        }
        findViewById<TextView>(R.id.tvContent).text = TextStyleUtils.colorText("* " + getString(R.string.writeAppealReason), "*", AppConfig.colorRed)
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            checkInput()
        }
        findViewById<TextView>(R.id.tvAdd).setOnClickListener {
            if (!hasSDPermission()) requestSDPermission() else {
                // New files can only be picked while fewer than three are listed.
                if (paths.size < 3) choiceFile()
            }
        }
    }

    private fun showDetails() {
        appeal?.let {
            findViewById<Button>(R.id.btnSubmit).txtRes(R.string.save)
            findViewById<ClearEditText>(R.id.edtDesc).setText(it.appealReason)
            (it.fileUrl?.split(","))?.let { urls ->
                val nameArr = it.fileName?.split(",")
                // Pairs each URL with the name at the same index, e.g. fileUrl "u1,u2" and
                // fileName "a,b" give entries (a,u1) and (b,u2).
                urls.forEachIndexed { index, s ->
                    paths.add(AppealFiles().apply {
                        fileName = nameArr?.get(index)
                        filePath = s
                    })
                }
            }
            setFileAdapter()
        }
    }

    private fun checkInput() {
        // A new appeal carries only the result id from "dataId" and no id of its own, so addResult
        // later uses ADD_RESULT.
        if (appeal == null) {
            appeal = AppealResult().apply { assessQuotaResultId = intent.extras?.getInt("dataId") }
        }
        val edt = findViewById<ClearEditText>(R.id.edtDesc)
        val txt = edt.text.toString()
        if (txt.isEmpty()) {
            showToast(getString(R.string.appealReasonHint))
            return
        }
        appeal?.appealReason = txt
        // Reset to empty so that uploadFiles can append from scratch; the no-upload branch
        // overwrites them with a join instead.
        appeal?.fileUrl = ""
        appeal?.fileName = ""
        waitUpload.clear()
        paths.forEach {
            val pathStr = it.filePath!!
            if (!pathStr.isServerPath()) waitUpload.add(pathStr)
        }
        // When every file is already on the server, names and paths are joined in list order, e.g.
        // two entries give "a,b" and "u1,u2".
        if (waitUpload.isEmpty()) {
            appeal?.fileName = paths.joinToString(",") { "${it.fileName}" }
            appeal?.fileUrl = paths.joinToString(",") { "${it.filePath}" }
            showLoading(mTag)
            addResult()
        } else uploadFiles { addResult() }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setFileAdapter() {
        val rvList = findViewById<RecyclerView>(R.id.rvPic)
        val adapter = AppealFilesAdapter(paths)
        adapter.setEditable(0)
        // A position of -1 means delete. Any other position previews the file: images open in a
        // dialog, non-image server files open in WebActivity through officeViewUrlFormat, and
        // local non-images only show a toast.
        adapter.mListener = { pos, data ->
            if (pos == -1) {
                paths.remove(data)
                adapter.notifyDataSetChanged()
            } else {
                if (FileUtil().isImage(data.filePath!!)) {
                    showImgDialog(data.filePath!!)
                } else if (data.filePath?.isServerPath() == true) {
                    val build = Intent().apply {
                        setClass(this@ExamineAppealActivity, WebActivity::class.java)
                        val bd = Bundle()
                        bd.putString("url", String.format(AppConfig.officeViewUrlFormat, data.filePath!!))
                        bd.putString("name", data.fileName)
                        putExtras(bd)
                    }
                    startActivity(build)
                } else {
                    showToast(getString(R.string.notPreview))
                }
            }
        }
        rvList.adapter = adapter
    }

    private fun choiceFile() {
        // Opens the system document picker for any openable file of any MIME type.
        val i = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
        }
        startActivityForResult(i, REQ_FILE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_FILE && data != null) {
            // If the URI cannot be resolved to a path, nothing is added, but the adapter is still
            // rebuilt.
            FileUtil().getRealPathFromURI(this, data.data!!)?.let { path ->
                //取消重复的文件
                if (!paths.any { f -> path.contains(f.fileName!!) }) {
                    paths.add(AppealFiles().apply {
                        fileName = path.split("/").last()
                        filePath = path
                    })
                }
            }
            // Builds a fresh adapter over paths each time instead of notifying the old one.
            setFileAdapter()
        }
    }

    /**
     * Reads the MediaStore DATA column of the first row for the URI; returns null when the query
     * yields no cursor.
     */
    fun getRealPathFromURI(uri: Uri): String? {
        val res: String?
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor: Cursor? = contentResolver.query(uri, proj, null, null, null)
        val columnIndex: Int? = cursor?.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        cursor?.moveToFirst()
        res = columnIndex?.let { cursor?.getString(it) }
        cursor?.close()
        return res
    }

    private fun uploadFiles(commit: () -> Unit) {
        showLoading(mTag)
        ObsUploadFlowUtils().doObsUploadFlow(waitUpload, object : ObsUploadFlowUtils.ObsFlowCallback {
            override fun onSuccess(result: ArrayList<DiskUploadFiles>, isSaveInfo: Boolean) {
                // Matches upload results to entries by file name and replaces their local path
                // with the returned URL, so entries sharing a name get the same URL.
                result.forEach { re ->
                    paths.forEach { p ->
                        if (p.fileName == re.fileName) p.filePath = re.url
                    }
                }
                appeal?.let {
                    // Appends every entry, including ones already on the server. checkInput left
                    // both fields empty, so the first entry has no leading comma: "" becomes "a",
                    // then "a,b".
                    paths.forEach { p ->
                        it.fileName = "${it.fileName}" + if (it.fileName.isNullOrEmpty()) p.fileName else ",${p.fileName}"
                        it.fileUrl = "${it.fileUrl}" + if (it.fileUrl.isNullOrEmpty()) p.filePath else ",${p.filePath}"
                    }
                }
                // Runs addResult, which posts the completed appeal.
                commit()
            }

            override fun onFailed(ex: String) {
                // On failure only the loading view closes; nothing is posted, and the typed reason
                // stays in appeal.
                dismissLoading()
            }
        })
    }

    private fun addResult() {
        showLoading(mTag)
        val json = GsonUtil.toJson(appeal)
        // An appeal that already has an id is edited; otherwise a new one is added.
        val url = if (appeal?.id != null) AppealApi.EDIT_RESULT else AppealApi.ADD_RESULT
        OkHttpUtil.getInstance().requestPostJson(url, mTag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                // Closes the screen half a second after success, passing an empty result Bundle.
                finishAtTime(500, Bundle())
            }

            override fun OnFailed(e: String?, code: Int) {
                // Shows the server or network error text and leaves the form open so the user can
                // retry.
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), json)
    }

    internal fun showImgDialog(str: String) {
        // Shows the single image in the list-based image dialog.
        ImgShowDialog.createWithList(arrayListOf(str)).show(supportFragmentManager, mTag)
    }
}
