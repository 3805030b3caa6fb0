/*
 * Shows a file browser over the app's cache directory, starting at DirManager.ROOT_PATH, with a
 * breadcrumb row on top and the current folder's contents below. topFolder is a stack of (name,
 * absolute path) pairs with the root at index 0, and it is shared by the breadcrumb clicks, the
 * list clicks and the back key. Each navigation step first changes the stack, then rebuilds both
 * adapters from it. Tapping an entry opens a folder, previews an image, or offers to upload a .log
 * file; the other callback type deletes the entry after confirmation. An uploaded log's URL is
 * copied to the clipboard.
 */
package com.norroza.online.edu.view.activity.cache_folder

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.LayoutManager
import com.norroza.online.edu.utils.ObsParamHelper
import com.norroza.online.edu.utils.ObsUploadFlowUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog
import java.io.File
import unnamed.DeviceUtils

class CacheFolderActivity : UIActivity() {

    /**
     * Breadcrumb stack. The last pair is the folder shown in rvList, and it is never emptied below
     * the root entry.
     */
    private val topFolder = arrayListOf<Pair<String, String>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cache_folder)
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.appCache), this)
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = LinearLayoutManager(this)
        val rvTop = findViewById<RecyclerView>(R.id.rvTop)
        rvTop.layoutManager = LayoutManager().createHorizontalLayoutManager(this)
        createFirst()
    }

    /**
     * Seeds the stack with the root, so the list and the breadcrumb start in step.
     */
    private fun createFirst() {
        val folder = File(DirManager.ROOT_PATH)
        setAdapter(folder.absolutePath)
        topFolder.add(Pair(folder.name, folder.absolutePath))
        setTopAdapter()
    }

    /**
     * A fresh adapter is built over topFolder after every change to it. For example, with the
     * stack [root, a, b], tapping root (pos 0) pops b and then a, leaving [root], and shows root's
     * files. Tapping the last crumb does nothing.
     */
    fun setTopAdapter() {
        val rvTop = findViewById<RecyclerView>(R.id.rvTop)
        val adapter = CacheFolderTopAdapter(topFolder)
        adapter.mListener = object : CacheFolderTopAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: Pair<String, String>) {
                if (pos != topFolder.size - 1) {
                    while (pos < topFolder.size - 1) {
                        topFolder.removeAt(topFolder.size - 1)
                    }
                    setTopAdapter()
                    setAdapter(data.second)
                }
            }
        }
        rvTop.adapter = adapter
    }

    /**
     * The second argument is true only when the shown folder is below the root. Type 0 opens the
     * entry and type -1 deletes it. Dialog button index 1 is the confirm action.
     */
    fun setAdapter(bolderPath: String) {
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        val adapter = CacheFilesAdapter(getFiles(bolderPath), (topFolder.size > 1))
        adapter.mListener = object : CacheFilesAdapter.ItemClickListener {
            override fun onItemClicked(data: File?, type: Int) {
                if (data == null) return
                when (type) {
                    0 -> {
                        if (data.isDirectory) {
                            // Push before rebuilding, so the new list sees the deeper stack size.
                            topFolder.add(Pair(data.name, data.absolutePath))
                            setTopAdapter()
                            setAdapter(data.absolutePath)
                        } else {
                            if (FileUtil().isImage(data.absolutePath)) {
                                showImgDialog(arrayListOf(data.absolutePath), 0)
                            } else if (data.name.endsWith(".log")) {
                                showConfirmDlg(object : MessageDialog.ButtonClickListener {
                                    override fun onClick(view: View?, i: Int) {
                                        if (i == 1) {
                                            uploadLog(data.absolutePath)
                                        }
                                    }
                                }, "是否上传日志\n”" + data.name + "“？上传成功后，将上传结果‘粘贴’发送给客服")
                            } else {
                                showToast("文件无法预览")
                            }
                        }
                    }
                    -1 -> {
                        showConfirmDlg(object : MessageDialog.ButtonClickListener {
                            override fun onClick(view: View?, i: Int) {
                                if (i == 1) {
                                    FileUtil().delete(data)
                                    // The same folder is reloaded so that the deleted entry
                                    // disappears.
                                    setAdapter(bolderPath)
                                }
                            }
                        }, "是否删除\n”" + data.name + "“？")
                    }
                }
            }
        }
        rvList.adapter = adapter
    }

    /**
     * Lists directories first, then plain files, each in listFiles order. listFiles returns null
     * when the path is not a readable directory, and that gives an empty list.
     */
    private fun getFiles(bolderPath: String): ArrayList<File> {
        val files = arrayListOf<File>()
        val folder = File(bolderPath).listFiles()?.filter { it.isDirectory }
        if (folder != null) files.addAll(folder) else files.addAll(listOf())
        val file = File(bolderPath).listFiles()?.filter { it.isFile }
        if (file != null) files.addAll(file) else files.addAll(listOf())
        return files
    }

    fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        ImgShowDialog.createWithListAndPosition(pic, pos).show(supportFragmentManager, mTag)
    }

    /**
     * At the root, back leaves the screen. Otherwise it pops one level and shows the new top,
     * which always exists because the root stays.
     */
    override fun onBackPressed() {
        when {
            topFolder.size <= 1 -> super.onBackPressed()
            else -> {
                topFolder.removeAt(topFolder.size - 1)
                setTopAdapter()
                setAdapter(topFolder.last().second)
            }
        }
    }


    /**
     * 日志上传
     */

    fun uploadLog(logPath: String) {
        showLoading(mTag)
        val key = ObsParamHelper.schoolPatrolParams.opt("objectKey")
        ObsUploadFlowUtils().apply {
            obsUploadFlow(arrayListOf(logPath), object : ObsUploadFlowUtils.ObsFlowCallback {
                override fun onSuccess(result: ArrayList<DiskUploadFiles>, isSaveInfo: Boolean) {
                    dismissLoading()
                    // Only the first uploaded file's URL is used, since a single path was sent.
                    showShare(result.first().url)
                }

                override fun onFailed(ex: String) {
                    dismissLoading()
                }
            }, ObsParamHelper.schoolPatrolParams.apply { put("objectKey", "${key}log/") })
        }
    }

    /**
     * Copies the URL to the clipboard, then shows a notice whose button does nothing more.
     */
    private fun showShare(result: String) {
        DeviceUtils.copyToClipboard(this, result)
        showNoticeDlg(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, i: Int) {
            }
        }, "已复制结果到剪贴板，请联系客服时选择‘粘贴’，将结果发送给客服")
    }

}
