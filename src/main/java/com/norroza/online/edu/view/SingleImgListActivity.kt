/*
 * Keeps a grid of picked images and videos behind a leading "add" tile and uploads chosen files to
 * OSS, for activities that extend it. The shared `pic` list feeds `ImgAdapter` and is changed by
 * tile clicks, picker results in `onActivityResult` and `addPic`, each followed by an adapter
 * refresh. `ossUpload` first fetches OSS settings from `Api().GET_OSS`, optionally adjusts them,
 * and hands them with the file paths to `AsyncOSSUtil`. `onCreate` must run before
 * `setImgAdapter`, since it seeds the placeholder and creates `choiceUploadUtil`.
 */
package com.norroza.online.edu.view

import unnamed.isServerPath
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.api.Api
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.widget.ImgShowDialog

import java.io.File

import org.json.JSONObject

import unnamed.LogUtil
import unnamed.ToastUtils
import unnamed.ClickListener
import unnamed.UploadCallback
import com.zhihu.matisse.Matisse

abstract class SingleImgListActivity : UIActivity() {
     var choiceUploadUtil: FileChoiceUploadUtil? = null
     val pic = ArrayList<String>()
     /**
      * Counts the placeholder tile too: `addPic` trims `pic` down to `MAX` entries and adds the
      * placeholder only when fewer than `MAX` remain, so `MAX` images leave no add tile.
      */
     var MAX = 6
    /**
     * Built over the same `pic` instance, so changes to `pic` show after a notify; `setImgAdapter`
     * may replace it.
     */
    private var adapter = ImgAdapter(pic, this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The placeholder is recognised everywhere by the substring "pic_add", not by position
        // alone.
        pic.add("drawable/pic_add.png")
        choiceUploadUtil = FileChoiceUploadUtil(this)
    }

    fun ossUpload(urls: ArrayList<String>, callBack: UploadCallback) {
        ossUpload(urls, false, "", callBack)
    }

    /**
     * With a non-empty `dir`, the server's "dir" value gets `dir` appended (server "upload/" plus
     * "avatar" gives "upload/avatar") and a "rename" flag is added. With an empty `dir`, the
     * server data passes on unchanged and `rename` is not used.
     */
    fun ossUpload(urls: ArrayList<String>, rename: Boolean, dir: String, callBack: UploadCallback) {
        LogUtil.error("ossDir=$dir")
        showLoading(javaClass.name)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, javaClass.name, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // If the response or its data is null, neither upload nor callback happens.
                resp?.data?.run {
                    if (dir.isNotEmpty()) {
                        JSONObject(this).let {
                            val dirTmp = it.optString("dir")
                            it.put("rename", rename)
                            it.put("dir", dirTmp.plus(dir))
                            upload(it.toString(), urls, callBack)
                        }
                    } else {
                        upload(this, urls, callBack)
                    }
                }
            }

            // Loading is dismissed here and on upload failure, with the error passed to
            // `callBack`.
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                callBack.uploadErr(code, e)
                dismissLoading()
            }

        }, getToken())
    }

    /**
     * Joins the paths with commas, so ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg" under "path", and
     * sends the whole settings JSON to `AsyncOSSUtil`. Progress reports are ignored.
     */
    private fun upload(oss: String, list: ArrayList<String>, callBack: UploadCallback) {
        val jo = JSONObject(oss)
        var pathStr = ""
        list.forEach {
            pathStr += (if (pathStr.isEmpty()) "" else ",") + it
        }
        jo.put("path", pathStr)

        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                callBack.uploadResult(result)
            }

            override fun OnFailed(ex: String) {
                ToastUtils.showFormattedToast(ex)
                callBack.uploadErr(0, ex)
                dismissLoading()
            }

            override fun OnProgress(current: Long, total: Long) {
            }
        }).execute(jo.toString())
    }

    /**
     * Shows three tiles per row. The click listener is set again on whichever adapter ends up
     * attached.
     */
    fun setImgAdapter(rv: RecyclerView, callBack: ClickListener?) {
        rv.layoutManager = GridLayoutManager(this, 3)
        // When pic holds only the placeholder, a fresh adapter is created and attached to rv.
        // Otherwise the existing adapter is attached to rv and refreshed.
        if (pic.size > 1) rv.adapter = adapter.also { it.notifyDataSetChanged() } else {
            adapter = ImgAdapter(pic, this).also { rv.adapter = it }
        }

        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                if (data.contains("pic_add")) {
                    if (hasPermission()) {
                        choiceUploadUtil?.setPic(pic, false)
                        // Without a `callBack`, the Matisse picker dialog opens.
                        callBack?.onClick(1)?:choiceUploadUtil?.showMatisseDialog()
                    } else {
                        requestPermission()
                    }
                } else if (data.contains("del")) {
                    // Guards against a stale position. Deleting from a full list, which has no
                    // placeholder, puts the add tile back at the front, but a list emptied by
                    // deletion gets none.
                    if (pic.size > pos)
                        pic.removeAt(pos)
                    if (pic.size > 0 && !pic[0].contains("pic_add")) pic.add(0, "drawable/pic_add.png")
                    adapter.notifyDataSetChanged()
                } else {
                    // Any other tile opens a video in an external player, or an image in the
                    // preview dialog.
                    if (FileUtil().isVideo(data)) {
                        toVideo(data)
                    } else {
                        showImgDialog(pic, pos)
                    }
                }
            }
        })
    }

    fun notifyImg() {
        adapter.notifyDataSetChanged()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancelled results and results that arrive before `onCreate` has created
        // `choiceUploadUtil`.
        if (resultCode != RESULT_OK || choiceUploadUtil == null) return
        when (requestCode) {
            272 -> addPic(choiceUploadUtil!!.path)
            273 -> data?.extras?.run {
                val list = getStringArrayList("data") ?: arrayListOf()
                val isAll = getBoolean("isAll", false)
                val oldList = ArrayList<String>()
                // Keeps entries in `pic` that `isServerPath` accepts in front of the newly
                // returned list; all other entries, the placeholder included, are dropped before
                // `addPic` rebuilds the list.
                pic.forEach { if (it.isServerPath()) oldList.add(it) }
                list.addAll(0, oldList)
                pic.clear()
                addPic(list)
            }
            274 -> {
                data?.extras?.run {
                    val list = getStringArrayList("data") ?: arrayListOf()
                    val isAll = getBoolean("isAll", false)
                    val oldList = ArrayList<String>()
                    pic.forEach { if (it.isServerPath()) oldList.add(it) }
                    list.addAll(0, oldList)
                    pic.clear()
                    addPic(list)
                }
            }
            275 -> {
                // Matisse results are merged the same way: server path S with picked [X, Y] gives
                // [S, X, Y].
                val mutableList = Matisse.obtainPathResult(data) ?: emptyList<String>().toMutableList()
                val oldList = ArrayList<String>()
                pic.forEach { if (it.isServerPath()) oldList.add(it) }
                mutableList.addAll(0, oldList)
                pic.clear()
                addPic(mutableList)
            }
            else -> {}
        }
    }

    private fun addPic(str: String) {
        addPic(arrayListOf(str))
    }

    /**
     * Appends, then removes from the front until the size is at most `MAX`. With `MAX` 6, [add, a,
     * b, c, d] plus [e, f] has 7 entries; removing index 0 drops the placeholder, leaving [a to f]
     * and no add tile.
     */
    private fun addPic(arr: List<String>?) {
        arr?.run {
            pic.addAll(this)
            while (pic.size > MAX) {
                pic.removeAt(0)
            }
            if (pic.isEmpty() || !pic[0].contains("pic_add")) 
                if (pic.size < MAX) pic.add(0, "drawable/pic_add.png")
            adapter.notifyDataSetChanged()
        }
    }

    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        ImgShowDialog.createWithListAndPosition(pic, pos).apply {
            // Refreshes the grid when the preview closes.
            setOnDismiss { adapter.notifyDataSetChanged() }
        }.show(supportFragmentManager, javaClass.name)
    }

    private fun toVideo(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        val file = File(url)
        // From Android N on, a content URI from the ".fileprovider" authority under the package
        // name is used, with read permission granted to the viewer. Older versions use a plain
        // file URI.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, packageName + ".fileprovider", file)
        } else Uri.fromFile(file)

        intent.setDataAndType(uri, "video/*")
        startActivity(intent)
    }

    /**
     * Deletes only entries containing the marker substring and asks the system to rescan them,
     * then empties `pic`, placeholder included.
     */
    fun clearFile() {
        for (i in pic) {
            if (i.contains("示例应用")) {
                FileUtil().delete(i)
                FileUtil().notifySystemToScan(i)
            }
        }
        pic.clear()
    }
}
