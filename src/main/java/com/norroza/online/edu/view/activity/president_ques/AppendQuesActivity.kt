/*
 * Lets the user write additional text for an existing question record, attach up to a handful of
 * images or videos, and submit it. The pic list is shared with the grid adapter, with a
 * placeholder entry at index 0 for adding media. Submitting follows a fixed chain. check validates
 * the text and queues local files. If any are queued, getOss, upload and setUploadList run before
 * append; otherwise check calls append directly. On success toList deletes temporary files and
 * reopens the details screen for the same record.
 */
package com.norroza.online.edu.view.activity.president_ques

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Button
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.PresidentQueslApi
import com.norroza.online.edu.api.bean.request.president_ques.IssuesFileReq
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.president_ques.AppendQues
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import unnamed.BitmapUtils
import unnamed.ToastUtils
import org.json.JSONObject
import java.io.File

/**
 * 追加内容
 */
class AppendQuesActivity : UIActivity() {
    /**
     * Used as the loading-indicator key, the network request tag and the dialog tag.
     */
    private val tag = javaClass.name
    /**
     * Backs the adapter directly, so every change must be followed by a notify call; holds local
     * paths, server paths and the placeholder.
     */
    private val pic = ArrayList<String>()
    /**
     * Counts the placeholder too: with it present at most five files fit, without it six.
     */
    private val MAX = 6
    /**
     * Comes from the "hisId" extra, -1 when absent; sent as parentId and handed back to the
     * details screen.
     */
    private var recordId = -1
    /**
     * Request body, filled by check and setUploadList and serialized by append.
     */
    private val json = AppendQues()
    /**
     * Holds compressed or original local paths; cleared at the start of each check and after a
     * successful submit.
     */
    private val waitUpload = ArrayList<String>()//上传队列
    private val serverList = ArrayList<String>()
    private var adapter = ImgAdapter(pic, this)
    private var choiceUploadUtil: FileChoiceUploadUtil? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_append_ques)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.追加内容), this)
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = GridLayoutManager(this, 3)
        choiceUploadUtil = FileChoiceUploadUtil(this)
        choiceUploadUtil?.setType("img*video")
        // The placeholder is added and the adapter attached only when extras exist; otherwise the
        // grid stays empty with no adapter.
        intent?.extras?.let {
            recordId = it.getInt("hisId", -1)
            pic.add("drawable/pic_add.png")
            setImgAdapter()
        }
        findViewById<Button>(R.id.btnCommit).setOnClickListener { check() }
    }

    /**
     * Text is required first; media is optional.
     */
    private fun check() {
        waitUpload.clear()
        val edv = findViewById<ClearEditText>(R.id.edvReason)
        val r = edv.text.toString().trim()
        if (r.isEmpty()) {
            ToastUtils.showFormattedToast("请输入追加内容")
            return
        }
        json.content = r
        json.parentId = recordId
        val add = getUploadList()
        waitUpload.addAll(add)
        // No local files means no upload round trip.
        if (waitUpload.isNotEmpty()) getOss(waitUpload) else append()
    }

    /**
     * The loading indicator stays visible from getOss until this call succeeds or fails.
     */
    private fun append() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestPostJson(PresidentQueslApi.APPEND_QUES, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showFormattedToast("问题追加成功")
                toList()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), GsonUtil.toJson(json))
    }

    /**
     * Temporary files are deleted before waitUpload is cleared. The details activity's class name
     * is passed to removeObj before a new instance is started with the same hisId.
     */
    private fun toList() {
        clearFile()
        finishAtTime(500)
        MyApplication.getInstance()?.removeObj("com.norroza.online.edu.view.activity.president_ques.UserQuesDetailsActivity")
        val b = Bundle()
        b.putInt("hisId", recordId)
        startActivity(UserQuesDetailsActivity().javaClass, b)
    }

    /**
     * 获取上传列表
     */
    private fun getUploadList(): ArrayList<String> {
        // A path counts as local if it contains "storage" or DirManager.ROOT_PATH. Local images
        // are queued as the path returned by compressImageIfLarge; other local files are queued as
        // they are. Example: [drawable/pic_add.png, /storage/a.jpg, /storage/b.mp4] gives
        // [compressed a.jpg, /storage/b.mp4]. Remaining entries other than the placeholder go to
        // serverList.
        val list = ArrayList<String>()
        pic.forEach { path ->
            if (path.contains("storage") || path.contains(DirManager.ROOT_PATH)) {
                if (FileUtil().isImage(path)) {
                    //压缩图片并上传
                    list.add(BitmapUtils().compressImageIfLarge(path))
                } else list.add(path)
            } else if (!path.contains("pic_add")) serverList.add(path)//服务器图片
        }
        return list
    }

    /**
     * The response data is forwarded as a JSON string to upload.
     */
    private fun getOss(urls: ArrayList<String>) {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let { upload(it, urls) }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    /**
     * Joins the local paths with commas and stores them under "path" in the server JSON. Example:
     * ["/x/a.jpg", "/x/b.mp4"] becomes "/x/a.jpg,/x/b.mp4". The whole object is passed to
     * AsyncOSSUtil.
     */
    private fun upload(js: String, urls: ArrayList<String>) {
        val obj = JSONObject(js)
        var path = ""
        urls.forEach {
            path = if (path.isEmpty()) {
                path + it
            } else "$path,$it"
        }
        obj.put("path", path)
        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                setUploadList(GsonUtil.parseList(result, ResFile().javaClass))
            }

            override fun OnFailed(ex: String) {
                ToastUtils.showFormattedToast(ex)
                dismissLoading()
            }

            override fun OnProgress(current: Long, total: Long) {}
        }).execute(obj.toString())
    }

    /**
     * 设置文件参数
     */
    private fun setUploadList(list: ArrayList<ResFile>) {
        json.issuesFileReqs.clear()
        list.forEach {
            val req = IssuesFileReq()
            req.filePath = it.fileUrl
            val name = it.fileName
            // The type comes from the file name: 1 if FileUtil treats it as an image, 3 if a
            // video, 2 otherwise.
            val type = if (FileUtil().isImage(name)) 1 else if (FileUtil().isVideo(name)) 3 else 2
            req.fileType = type
            req.fileName = name
            json.issuesFileReqs.add(req)
        }
        append()
    }

    //刷新图片
    private fun setImgAdapter() {
        // A fresh adapter is attached while pic holds at most the placeholder; later calls only
        // refresh. The click listener is reattached on every call.
        if (pic.size > 1) adapter.notifyDataSetChanged() else {
            adapter = ImgAdapter(pic, this)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        }
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                // Routes a tap by the item's string. The placeholder opens the picker, asking for
                // permission first if needed. Entries containing "del" are removed. Videos play,
                // and anything else opens the image viewer.
                if (data.contains("pic_add")) {
                    //点击添加
                    if (hasPermission()) {
                        choiceUploadUtil?.setPic(pic, false)
                        choiceUploadUtil?.showAddDialog()
                    } else requestPermission()
                } else if (data.contains("del")) {
                    if (pic.size > pos) pic.removeAt(pos)
                    // A removal leaves room again, so the placeholder is restored at the front if
                    // missing.
                    if (pic.size > 0) {
                        val first = pic[0]
                        if (!first.contains("pic_add")) pic.add(0, "drawable/pic_add.png")
                    }
                    adapter.notifyDataSetChanged()
                } else if (FileUtil().isVideo(data)) toVideo(data)
                else showImgDialog(pic, pos)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignored unless the result is OK and the picker helper exists.
        if (resultCode != Activity.RESULT_OK) return
        choiceUploadUtil ?: return
        if (requestCode == 272) addPic(choiceUploadUtil!!.path)   //只添加一张图片
        else if (requestCode == 273) {
            //选择结果列表替换当前图片
            data?.extras?.let { bundle ->
                val p = bundle.getStringArrayList("data")
                bundle.getBoolean("isAll", false)
                // The returned list replaces the current one; addPic then restores the
                // placeholder.
                pic.clear()
                addPic(p)
            }
        } else if (requestCode == 274) {
            data?.extras?.let { bundle ->
                val p = bundle.getStringArrayList("data")
                bundle.getBoolean("isAll", false)
                pic.clear()
                addPic(p)
            }
        } else showImgDialog(pic, 0)
    }

    private fun addPic(str: String) {
        addPic(arrayListOf(str))
    }

    /**
     * Appends, trims from the front to MAX, then adds the placeholder if room remains. Example:
     * [add, a, b] plus five new items gives eight entries. Trimming drops "add" and "a", leaving
     * six with no placeholder.
     */
    private fun addPic(arr: List<String>?) {
        if (arr != null) pic.addAll(arr)
        while (pic.size > MAX) pic.removeAt(0)
        if (pic.isNotEmpty()) {
            val first = pic[0]
            if (first.contains("pic_add")) {
                adapter.notifyDataSetChanged()
                return
            }
        }
        if (pic.size < MAX) pic.add(0, "drawable/pic_add.png")
        adapter.notifyDataSetChanged()
    }

    private fun toVideo(url: String) {
        val action = Intent(Intent.ACTION_VIEW)
        action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        action.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val uri: Uri
        val file = File(url)
        uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, packageName + ".fileprovider", file)
        } else Uri.fromFile(file)
        action.setDataAndType(uri, "video/*")
        startActivity(action)
    }

    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        val dialog = ImgShowDialog.createWithListAndPosition(pic, pos)
        // The dialog receives the live pic list, so the grid is refreshed on dismiss.
        dialog.setOnDismiss { adapter.notifyDataSetChanged() }
        dialog.show(supportFragmentManager, tag)
    }

    private fun clearFile() {
        // Only queued paths containing the fixed folder marker are deleted, and the media scanner
        // is notified for each.
        waitUpload.forEach {
            if (it.contains("示例应用")) {
                FileUtil().delete(it);FileUtil().notifySystemToScan(it)
            }
        }
        waitUpload.clear()
    }
}
