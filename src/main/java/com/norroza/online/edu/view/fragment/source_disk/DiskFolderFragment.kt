/*
 * Shows one folder of a cloud disk as a paged, searchable list or grid, and runs every file action
 * from it: open, rename, move, copy, delete, share, version restore, folder creation and queuing
 * uploads. Listing is split between getDiskTree, for the plain folder contents, and
 * searchDiskTree, for name or type filters; pageNum, fileName and fileType decide which one runs
 * and which page it fetches. Both feed showDiskTree, which rebuilds or refreshes treeAdapter. Move
 * and copy use a second, popup-only tree (folderTree plus the breadcrumb path folderTop) that
 * getFolderTree loads and showFolderTree, notifyFolder and notifyTop navigate. Each network call
 * goes through OkHttpUtil with getToken(), and its NetCallBack updates the shared lists and closes
 * loading or refresh indicators.
 */
package com.norroza.online.edu.view.fragment.source_disk

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.norroza.online.edu.R
import com.norroza.online.edu.api.SourceDiskApi
import com.norroza.online.edu.api.bean.response.CheckTabBean
import com.norroza.online.edu.api.bean.response.source_disk.DiskFileTree
import com.norroza.online.edu.api.bean.response.source_disk.DiskFileUploadUtils
import com.norroza.online.edu.api.bean.response.source_disk.DiskFiles
import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles
import com.norroza.online.edu.api.bean.response.source_disk.FileVersion
import com.norroza.online.edu.api.bean.response.source_disk.FolderTree
import com.norroza.online.edu.common.adapter.HomeMenuAdapter
import com.norroza.online.edu.common.adapter.source_disk.FileVersionAdapter
import com.norroza.online.edu.common.adapter.source_disk.FolderTreeAdapter
import com.norroza.online.edu.common.adapter.source_disk.FolderTreeTopAdapter
import com.norroza.online.edu.common.adapter.source_disk.MyDiskAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutManager
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.PlayActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.view.activity.course_ware.PlayMusicActivity
import com.norroza.online.edu.view.activity.source_disk.DiskFolderActivity
import com.norroza.online.edu.view.activity.source_disk.ShareFolderActivity
import com.norroza.online.edu.view.activity.source_disk.ShareManageActivity
import com.norroza.online.edu.widget.MessageDialog
import kotlinx.android.synthetic.main.fragment_disk_folder.*
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import unnamed.AppConfig
import unnamed.DeviceUtils
import unnamed.FolderCreateListener
import unnamed.Md5Util
import unnamed.PrefsCache
import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.txtRes

/**
 * Expects arguments with an "fId" entry; without arguments, nothing is loaded and no listeners are
 * bound.
 */
class DiskFolderFragment : UIFragment() {
    private val TAG = javaClass.name
    /**
     * Root view kept so every popup can be anchored to it with showAtLocation.
     */
    private var mainView: View? = null
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    /**
     * Current folder id. It stays -1 until getDiskTree receives a positive id, so while it is not
     * positive, requests and new folders omit their id/folderId field.
     */
    var foderId = -1
    private val tabs = ArrayList<CheckTabBean>()
    private val menus = ArrayList<CheckTabBean>()
    private var popupWindow: PopupWindow? = null
    /**
     * Breadcrumb path in the move/copy picker. Index 0 is the first folder entered below the top
     * level, and the last entry is the folder currently shown and the move/copy target.
     */
    val folderTop = ArrayList<FolderTree>()
    /**
     * 1 selects the linear list layout and 2 the two-column grid; changeMode toggles between them.
     */
    private var listMode = 1
    private var treeAdapter: MyDiskAdapter? = null
    /**
     * Top-level folders returned by getFolderTree; the picker shows this list whenever folderTop
     * is empty.
     */
    private val folderTree = ArrayList<FolderTree>()
    /**
     * True while multi-select mode is on (see checkedMode).
     */
    private var canChecked = false
    private var fileType = ""//文件类型：1word, 2excel, 3ppt, 4pdf, 5视频, 6图片, 7其他
    private var fileName = ""
    private val searchTree = ArrayList<DiskFiles>()
    /**
     * Page size sent with both listing requests. The load-more check compares the accumulated list
     * size against the server's total.
     */
    private var pageSize = 20
    /**
     * 1-based page index shared by getDiskTree and searchDiskTree. A value of 1 tells both
     * callbacks to clear their list and tells showDiskTree to create a new adapter.
     */
    private var pageNum = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_disk_folder, container, false)
        return mainView
    }

    /**
     * getDiskTree runs before init, which is harmless because its result arrives later on a
     * callback, once the views are bound. Bundle.getInt returns 0 when "fId" is absent, which
     * loads the top level.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            getDiskTree(it.getInt("fId"))
            init()
        }
    }

    private fun init() {
        // The upload helper must exist before showMenuPop or onActivityResult use it.
        choiceUploadUtil = FileChoiceUploadUtil(mActivity!!)
        choiceUploadUtil?.setType("img*video")
        choiceUploadUtil?.setHasAll(false)
        choiceUploadUtil?.setMAX(10)
        // Text plus filter choose the endpoint. Empty text with no type filter reloads the plain
        // folder. Anything else searches with fileName set to the text. Example: fileType "3" is
        // active and the text is cleared, so a search runs with fileName "" and fileType "3".
        edtSearch.afterTextChanged {
            if (it.isEmpty()) {
                if (fileType.isEmpty()) {
                    pageNum = 1
                    fileName = ""
                    getDiskTree(foderId)
                    return@afterTextChanged
                }
            }
            pageNum = 1
            fileName = it
            searchDiskTree(foderId)
        }
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // Load-more advances the page and reuses the same test as the text watcher, so the
            // next page comes from the same endpoint that produced the current rows.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                if (edtSearch.text.isNullOrEmpty() && fileType.isEmpty()) {
                    getDiskTree(foderId)
                } else {
                    searchDiskTree(foderId)
                }
            }

            // Pull-to-refresh always restarts at page 1, which makes the callback clear the list
            // before adding rows.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                if (edtSearch.text.isNullOrEmpty() && fileType.isEmpty()) {
                    pageNum = 1
                    getDiskTree(foderId)
                } else {
                    pageNum = 1
                    searchDiskTree(foderId)
                }
            }
        })
        tvAll?.setOnClickListener { showFileTypePop() }
        tvModel?.setOnClickListener { changeMode() }
        btnAdd?.setOnClickListener { showMenuPop() }
        // A stored mode of 0 or below (for example, one never saved) falls back to the list
        // layout.
        val mode = PrefsCache.getInstance().getInt("diskMode")
        listMode = if (mode > 0) mode else 1
        initIcon()
    }

    /**
     * Called once from init, so tabs and menus are filled only once. Tab ids are the fileType
     * codes sent to the search endpoint, and their order in the grid differs from their ids: PPT
     * sits at position 1 with id 3. showFileTypePop therefore uses the position only for "all" and
     * reads data.id otherwise. Menu ids are the cases matched in showMenuPop.
     */
    private fun initIcon() {
        tabs.add(CheckTabBean(0, resources.getString(R.string.全部文件), R.drawable.file_type_all))
        tabs.add(CheckTabBean(3, resources.getString(R.string.PPT), R.drawable.file_type_ppt))
        tabs.add(CheckTabBean(1, resources.getString(R.string.WORD), R.drawable.file_type_word))
        tabs.add(CheckTabBean(2, resources.getString(R.string.EXCEL), R.drawable.file_type_excel))
        tabs.add(CheckTabBean(4, resources.getString(R.string.PDF), R.drawable.file_type_pdf))
        tabs.add(CheckTabBean(5, resources.getString(R.string.VIDEO), R.drawable.file_type_video))
        tabs.add(CheckTabBean(6, resources.getString(R.string.PICTURE), R.drawable.file_type_pic))
        tabs.add(CheckTabBean(7, resources.getString(R.string.other), R.drawable.file_type_other))
        menus.add(CheckTabBean(1, resources.getString(R.string.gallery), R.drawable.icon_disk_gallery))
        menus.add(CheckTabBean(2, resources.getString(R.string.camera), R.drawable.icon_disk_camera))
        menus.add(CheckTabBean(3, resources.getString(R.string.上传), R.drawable.icon_disk_menu_upload))
        menus.add(CheckTabBean(4, resources.getString(R.string.新建文件夹), R.drawable.icon_disk_create))
    }

    /**
     * Accumulated pages of the plain folder listing. getDiskTree fills it, createFolder inserts
     * into it, and checkedMode clears its selections.
     */
    private val tree = ArrayList<DiskFiles>()
    /**
     * Called with tree or searchTree after each page arrives. Page 1 wraps the list in a new
     * MyDiskAdapter. Later pages only notify, because the adapter already holds the same list
     * instance that the callback just appended to. The layout manager and item layout are
     * reapplied on every call to match listMode, and the click listener is re-registered on the
     * current adapter.
     */
    private fun showDiskTree(t: ArrayList<DiskFiles>) {
        if (pageNum == 1) {
            treeAdapter = MyDiskAdapter(t)
            rvList.adapter = treeAdapter
        } else {
            treeAdapter?.notifyDataSetChanged()
        }
        if (listMode == 1) {
            rvList.layoutManager = LinearLayoutManager(mContext)
            treeAdapter?.setLayoutRes(R.layout.item_disk_main_line)
        } else {
            rvList.layoutManager = GridLayoutManager(mContext, 2)
            treeAdapter?.setLayoutRes(R.layout.item_disk_main_grid)
        }
        // type 0 is a tap that opens the item, and type 1 opens the per-item action menu. An id of
        // 0 opens the shared-folder screen instead of going by fileType. Because the type 1 check
        // is a separate if, it is evaluated even when id is 0.
        treeAdapter?.setOnItemClickListener(object : MyDiskAdapter.OnItemActionListener {
            override fun onItemClicked(type: Int, data: DiskFiles) {
                val bundle = Bundle()
                bundle.putString("name", data.fileName)
                if (data.id == 0) {
                    startActivitys(ShareFolderActivity::class.java)
                } else if (type == 0) {
                    // fileType values follow the comment on the fileType field. Folders open
                    // another DiskFolderActivity with their id as "fId". Documents, images and
                    // unknown types are shown in WebActivity through
                    // AppConfig.officeViewUrlFormat. Media goes to a player.
                    when (data.fileType) {
                        0 -> {
                            //文件夹
                            bundle.putInt("fId", data.id)
                            startActivity(DiskFolderActivity::class.java, bundle)
                        }
                        5 -> {
                            //视频
                            bundle.putString("url", data.fileUrl)
                            // Type 5 entries are checked by URL, so an audio file stored under the
                            // video type still opens in the music player.
                            if (FileUtil().isAudio(data.fileUrl)) {
                                startActivity(PlayMusicActivity().javaClass, bundle)
                            } else {
                                startActivity(PlayActivity().javaClass, bundle)
                            }
                        }
                        1, 2, 3, 4, 7 -> {
                            //1word, 2excel, 3ppt, 4pdf, 7其他
                            bundle.putString("url", String.format(AppConfig.officeViewUrlFormat, data.fileUrl))
                            startActivity(WebActivity().javaClass, bundle)
                        }
                        6 -> {
                            //6图片
                            bundle.putString("url", String.format(AppConfig.officeViewUrlFormat, data.fileUrl))
                            startActivity(WebActivity().javaClass, bundle)
                        }
                        9 -> {
                            //9用音乐播放器打开
                            bundle.putString("url", data.fileUrl)
                            startActivity(PlayMusicActivity().javaClass, bundle)
                        }
                        else -> {
                            bundle.putString("url", String.format(AppConfig.officeViewUrlFormat, data.fileUrl))
                            startActivity(WebActivity().javaClass, bundle)
                        }
                    }
                }
                if (type == 1) {
                    showMoreMenuPop(data)
                }
            }

            // Flips isSelected directly on the list passed to showDiskTree, so the selection lives
            // in tree or searchTree, whichever is currently displayed.
            override fun onItemChecked(pos: Int, data: DiskFiles) {
                t[pos].apply {
                    isSelected = !isSelected
                }
            }
        })
    }

    /**
     * Name dialog for a new folder under fId. With a null onBack, the created folder is inserted
     * into the main list; with a listener, the result goes to that listener (used by the move/copy
     * picker). Only this popup is stored in the popupWindow field.
     */
    @SuppressLint("InflateParams")
    fun showNameInput(fId: Int, onBack: FolderCreateListener?) {
        val contentView = layoutInflater.inflate(R.layout.pop_cer_input_layout, null)
        val edtName = contentView.findViewById(R.id.edtInput) as EditText
        edtName.visibility = View.VISIBLE
        val tvConfirm = contentView.findViewById(R.id.btnConfirm) as TextView
        val tvTitle = contentView.findViewById(R.id.tvTitle) as TextView
        val tvCancel = contentView.findViewById(R.id.btnCancel) as TextView
        val tilText = contentView.findViewById(R.id.tilText) as TextInputLayout
        popupWindow = PopupWindow(
                contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        val dw = resources.getDrawable(R.drawable.transparent)
        tvTitle.txtRes(R.string.新建文件夹)
        // The counter is hidden, and input is capped at 50 characters by the LengthFilter below.
        tilText.isCounterEnabled = false
        tilText.counterMaxLength = 50
        edtName.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        tvConfirm.setOnClickListener {
            val text = edtName.text.toString()
            // The name is trimmed before use. A blank or whitespace-only name shows a toast and
            // leaves the dialog open.
            if (text.trim().isNotEmpty()) {
                createFolder(text.trim(), fId, onBack)
                popupWindow?.dismiss()
            } else ToastUtils.showFormattedToast("请输入文件夹名称")
        }
        tvCancel.setOnClickListener {
            popupWindow?.dismiss()
        }
        popupWindow?.setBackgroundDrawable(dw)
        popupWindow?.isFocusable = true
        popupWindow?.isOutsideTouchable = true
        popupWindow?.showAtLocation(mainView, Gravity.CENTER, 0, 0)
    }

    /**
     * Same dialog layout as showNameInput, prefilled with the current name. Confirming calls
     * renameFolder, and a blank name keeps the dialog open.
     */
    private fun showReNameInput(f: DiskFiles) {
        val contentView = layoutInflater.inflate(R.layout.pop_cer_input_layout, null)
        val edtName = contentView.findViewById(R.id.edtInput) as EditText
        edtName.visibility = View.VISIBLE
        val tvConfirm = contentView.findViewById(R.id.btnConfirm) as TextView
        val tvTitle = contentView.findViewById(R.id.tvTitle) as TextView
        val tvCancel = contentView.findViewById(R.id.btnCancel) as TextView
        val tilText = contentView.findViewById(R.id.tilText) as TextInputLayout
        val popupWindow = PopupWindow(
                contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        val dw = resources.getDrawable(R.drawable.transparent)
        tvTitle.txtRes(R.string.重命名)
        tilText.isCounterEnabled = false
        tilText.counterMaxLength = 50
        edtName.setText(f.fileName)
        edtName.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        tvConfirm.setOnClickListener {
            val text = edtName.text.toString()
            if (text.trim().isNotEmpty()) {
                renameFolder(text.trim(), f)
                popupWindow.dismiss()
            } else ToastUtils.showResToast(R.string.input_folder_name)
        }
        tvCancel.setOnClickListener {
            popupWindow.dismiss()
        }
        popupWindow.setBackgroundDrawable(dw)
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0)
    }

    /**
     * Type filter grid. Choosing position 0 clears fileType and returns to the plain listing. Any
     * other choice stores its id as a string and searches from page 1 with the current fileName.
     * The tvAll label shows the chosen tab's name.
     */
    private fun showFileTypePop() {
        val contentView = layoutInflater.inflate(R.layout.pop_round2_list, null)

        val popupWindow = PopupWindow(
                contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val dw = resources.getDrawable(R.drawable.transparent)
        val llTitle = contentView.findViewById(R.id.llTitle) as LinearLayout
        val tvTitle = contentView.findViewById(R.id.btnDismiss) as TextView
        val llHeight = contentView.findViewById(R.id.llHeight) as LinearLayout
        val rvTag = contentView.findViewById(R.id.rvList) as RecyclerView
        rvTag.layoutManager = GridLayoutManager(mContext, 4)
        val adapter = HomeMenuAdapter(tabs)
        adapter.setOnItemClickListener(object : HomeMenuAdapter.MenuItemClickListener {
            override fun onItemClicked(pos: Int, data: CheckTabBean) {
                requireView().findViewById<TextView>(R.id.tvAll).text = tabs[pos].name
                when (pos) {
                    0 -> {
                        pageNum = 1
                        fileType = ""
                        getDiskTree(foderId)
                    }
                    else -> {
                        pageNum = 1
                        fileType = data.id.toString()
                        searchDiskTree(foderId)
                    }
                }
                popupWindow.dismiss()
            }
        })
        rvTag.adapter = adapter

        tvTitle.setOnClickListener {
            popupWindow.dismiss()
        }
        popupWindow.setBackgroundDrawable(dw)
        popupWindow.isOutsideTouchable = false
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0)
    }

    /**
     * Version list with a two-step restore. The restore button appears only when auth is "true"
     * and more than one version exists. Its label holds the state: the first tap switches it to
     * confirm and turns on checking in the adapter. The second tap restores the first checked
     * version, or shows a toast if none is checked. Cancel only puts the label back.
     */
    private fun showVersionPop(his: ArrayList<FileVersion>, f: DiskFiles, auth: String) {
        val contentView = layoutInflater.inflate(R.layout.pop_round2_list, null)

        val popupWindow = PopupWindow(
                contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val dw = resources.getDrawable(R.drawable.transparent)
        val llTitle = contentView.findViewById(R.id.llTitle) as LinearLayout
        val tvNow = contentView.findViewById(R.id.btnDismiss) as TextView
        val llHeight = contentView.findViewById(R.id.llHeight) as LinearLayout
        val tvTitle = contentView.findViewById(R.id.tvTitle) as TextView
        val tvBack = contentView.findViewById(R.id.tvConfirm) as TextView
        val tvCancel = contentView.findViewById(R.id.tvCancel) as TextView
        tvBack.visibility = if (auth == "true" && his.size > 1) View.VISIBLE else View.INVISIBLE
        tvBack.text = "恢复"
        tvTitle.text = f.fileName
        val rvTag = contentView.findViewById(R.id.rvList) as RecyclerView
        rvTag.layoutManager = LinearLayoutManager(mContext)
        val adapter = FileVersionAdapter(his)
        tvBack.setOnClickListener {
            if (tvBack.text == "恢复") {
                tvCancel.visibility = View.VISIBLE
                tvCancel.text = "取消"
                tvBack.text = "确定"
                adapter.setChecked(true)
            } else if (tvBack.text == "确定") {
                if (adapter.getChecked().isNotEmpty()) {
                    backFileVersion(f, adapter.getChecked().first())//可以恢复
                    popupWindow.dismiss()
                } else ToastUtils.showFormattedToast("请选择要恢复的版本")
            }
        }
        rvTag.adapter = adapter
        tvCancel.setOnClickListener {
            if (tvCancel.text == "取消") {
                tvCancel.visibility = View.INVISIBLE
                tvBack.text = "恢复"
            }
        }
        tvNow.setOnClickListener {
            popupWindow.dismiss()
        }
        popupWindow.setBackgroundDrawable(dw)
        popupWindow.isOutsideTouchable = false
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0)
    }

    /**
     * Add menu. Gallery and camera hand off to choiceUploadUtil, whose results come back through
     * onActivityResult. Id 3 only shows a toast. Id 4 creates a folder in foderId with a null
     * listener, so it lands in the main list.
     */
    private fun showMenuPop() {
        val contentView = layoutInflater.inflate(R.layout.pop_round2_list, null)

        val popupWindow = PopupWindow(
                contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val dw = resources.getDrawable(R.drawable.transparent)
        val llTitle = contentView.findViewById(R.id.llTitle) as LinearLayout
        val tvNow = contentView.findViewById(R.id.btnDismiss) as TextView
        val llHeight = contentView.findViewById(R.id.llHeight) as LinearLayout
        val rvTag = contentView.findViewById(R.id.rvList) as RecyclerView
        rvTag.layoutManager = GridLayoutManager(mContext, 4)
        val adapter = HomeMenuAdapter(menus)
        adapter.setOnItemClickListener(object : HomeMenuAdapter.MenuItemClickListener {
            override fun onItemClicked(pos: Int, data: CheckTabBean) {
                when (data.id) {
                    1 -> {
                        //相册
                        choiceUploadUtil?.chooseGallery2(ArrayList<String>(), false)
                    }
                    2 -> {
                        //拍照
                        choiceUploadUtil?.takeCamera()
                    }
                    3 -> {
                        //上传，暂未开放
                        ToastUtils.showFormattedToast("暂未开放")
                    }
                    4 -> {
                        showNameInput(foderId, null)
                    }
                }
                popupWindow.dismiss()
            }
        })
        rvTag.adapter = adapter

        tvNow.setOnClickListener {
            popupWindow.dismiss()
        }
        popupWindow.setBackgroundDrawable(dw)
        popupWindow.isOutsideTouchable = false
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0)
    }

    /**
     * Per-item action menu. The tvWater entry, which leads to the version history, is shown only
     * for fileType 1, 2 and 3. Cancel-share is shown only when sharedStatus is 1. Move passes type
     * 2 and copy passes type 1 to getFolderTree; moveOrCopy reads 1 as copy and anything else as
     * move.
     */
    private fun showMoreMenuPop(data: DiskFiles) {
        val contentView = layoutInflater.inflate(R.layout.pop_disk_menu, null)
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dw = resources.getDrawable(R.drawable.transparent)
        val tvName = contentView.findViewById(R.id.tvTitle) as TextView
        val tvCancel = contentView.findViewById(R.id.btnDismiss) as TextView
        val tvReName = contentView.findViewById(R.id.tvReName) as TextView
        val tvMoveTo = contentView.findViewById(R.id.tvMoveTo) as TextView
        val tvCopyTo = contentView.findViewById(R.id.tvCopyTo) as TextView
        val tvWater = contentView.findViewById(R.id.tvWater) as TextView
        val tvShare = contentView.findViewById(R.id.tvShare) as TextView
        val tvCancelShare = contentView.findViewById(R.id.tvCancelShare) as TextView
        val tvDel = contentView.findViewById(R.id.tvDel) as TextView
        tvName.text = data.fileName
        if (data.fileType != 1 && data.fileType != 2 && data.fileType != 3)
            tvWater.visibility = View.GONE
        if (data.sharedStatus != 1)
            tvCancelShare.visibility = View.GONE
        tvReName.setOnClickListener {
            showReNameInput(data)
            popupWindow.dismiss()
        }
        tvMoveTo.setOnClickListener {
            popupWindow.dismiss()
            getFolderTree(arrayListOf(data.id), 0, 2)
        }
        tvCopyTo.setOnClickListener {
            popupWindow.dismiss()
            getFolderTree(arrayListOf(data.id), 0, 1)
        }
        tvWater.setOnClickListener {
            getFilePermission(data)
            popupWindow.dismiss()
        }
        tvShare.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("fId", data.id)
            bundle.putInt("fType", data.fileType)
            startActivity(ShareManageActivity::class.java, bundle)
            popupWindow.dismiss()
        }
        tvCancelShare.setOnClickListener {
            updateStatus(true, data)
            popupWindow.dismiss()
        }
        tvDel.setOnClickListener {
            deleteFile(arrayListOf(data.id))
            popupWindow.dismiss()
        }
        tvCancel.setOnClickListener {
            popupWindow.dismiss()
        }
        popupWindow.setBackgroundDrawable(dw)
        popupWindow.isOutsideTouchable = false
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0)
    }

    /**
     * Opens the move/copy picker at the top level. folderTop is cleared first, so the target path
     * always starts empty. Back pops one crumb and shows the new last crumb's children, or
     * folderTree if the path is now empty. The popup is dismissed only by cancel or a successful
     * moveOrCopy.
     */
    private fun showFolderTree(lst: ArrayList<Int>, fId: Int, type: Int) {
        folderTop.clear()
        val contentView = layoutInflater.inflate(R.layout.pop_move_copy, null)
        val popupWindow = PopupWindow(
                contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val dw = resources.getDrawable(R.drawable.transparent)
        val llTitle = contentView.findViewById(R.id.llTitle) as LinearLayout
        val tvCancel = contentView.findViewById(R.id.tvCancel) as TextView
        val tvBack = contentView.findViewById(R.id.tvBack) as TextView
        val tvCreate = contentView.findViewById(R.id.tvCreate) as TextView
        val tvTitle = contentView.findViewById(R.id.tvMoveTo) as TextView
        val rvList = contentView.findViewById(R.id.rvList) as RecyclerView
        val rvTop = contentView.findViewById(R.id.rvTop) as RecyclerView
        tvTitle.text = if (type == 1) getString(R.string.复制到这里) else getString(R.string.移动到这里)
        rvTop.layoutManager = LayoutManager().createHorizontalLayoutManager(mContext)
        rvList.layoutManager = LinearLayoutManager(mContext)
        notifyFolder(folderTree, rvList, rvTop, tvBack, type, tvCreate)
        //返回键
        tvBack.setOnClickListener {
            if (folderTop.isNotEmpty()) {
                folderTop.removeAt(folderTop.size - 1)
                notifyTop(rvList, rvTop, tvBack, type, tvCreate)
                val list = if (folderTop.isEmpty()) folderTree else folderTop.last().childNode
                notifyFolder(list, rvList, rvTop, tvBack, type, tvCreate)
            }
        }
        //确定
        tvTitle.setOnClickListener {
            // An empty path sends -1 as the target, meaning the top level. Otherwise the last
            // crumb's id is the target.
            moveOrCopy(fId, if (folderTop.isEmpty()) -1 else folderTop.last().id, lst, type, popupWindow)
        }
        tvCancel.setOnClickListener {
            popupWindow.dismiss()
        }
        popupWindow.setBackgroundDrawable(dw)
        popupWindow.isOutsideTouchable = false
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.showAsDropDown(requireView().findViewById(R.id.ivBack))
    }

    /**
     * Shows lst as the picker's current level. Tapping a folder shows its childNode, pushes it
     * onto folderTop and rebuilds the breadcrumb bar, so the last crumb is always the level being
     * shown.
     */
    private fun notifyFolder(lst: ArrayList<FolderTree>, rv: RecyclerView, top: RecyclerView, back: TextView, type: Int, tvCreate: TextView) {
        val adapter = FolderTreeAdapter(lst, mContext)
        adapter.setOnItemClickListener(object : FolderTreeAdapter.FolderTreeItemClickListener {
            override fun onItemClicked(pos: Int, data: FolderTree) {
                notifyFolder(data.childNode, rv, top, back, type, tvCreate)
                folderTop.add(data)
                notifyTop(rv, top, back, type, tvCreate)
            }
        })
        rv.adapter = adapter
        // Rebound on every notifyFolder call, so a folder created from the picker is appended to
        // whichever level is on screen.
        tvCreate.setOnClickListener {
            // At the top level 0 is passed, so createFolder omits folderId; otherwise the last
            // crumb's id is the parent. The non-null listener routes the result here instead of
            // into the main list.
            this@DiskFolderFragment.showNameInput(if (folderTop.isEmpty()) 0 else folderTop.last().id, object : FolderCreateListener {
                override fun onFolderCreate(f: FolderTree) {
                    lst.add(f)
                    adapter.notifyDataSetChanged()
                }
            })
        }
    }

    /**
     * Rebuilds the breadcrumb bar from folderTop, and shows the back button only while the path is
     * non-empty. Tapping the last crumb does nothing. Tapping position 0 empties the path and
     * shows folderTree.
     */
    private fun notifyTop(rv: RecyclerView, top: RecyclerView, back: TextView, type: Int, tvCreate: TextView) {
        back.visibility = if (folderTop.isNotEmpty()) View.VISIBLE else View.GONE
        val adapter = FolderTreeTopAdapter(folderTop)
        adapter.setType(type)
        adapter.setOnItemClickListener(object : FolderTreeTopAdapter.FolderTreeItemClickListener {
            override fun onItemClicked(pos: Int, data: FolderTree) {
                if (pos != folderTop.size - 1) {
                    if (pos == 0) {
                        //0层
                        folderTop.clear()
                        notifyFolder(folderTree, rv, top, back, type, tvCreate)
                    } else {
                        // Trims the path so that the tapped crumb becomes the last. Example: size
                        // 4, pos 1 runs i = 1 and 2, removing two entries and leaving size 2 with
                        // the tapped crumb last.
                        for (i in pos until folderTop.size - 1) {
                            folderTop.removeAt(folderTop.size - 1)
                        }
                        notifyFolder(data.childNode, rv, top, back, type, tvCreate)
                    }
                    notifyTop(rv, top, back, type, tvCreate)
                }
            }
        })
        top.adapter = adapter
    }

    /**
     * Shows a MessageDialog with the given text in this fragment's child fragment manager; the
     * buttons report to the caller's listener.
     */
    fun showConfirm(listener: MessageDialog.ButtonClickListener, content: String) {
        val dialog = MessageDialog.createWithContent(content)
        dialog.setOnMessageDialogListener(listener)
        dialog.show(this.childFragmentManager, TAG)
    }

    /**
     * Toggles between list and grid. The adapter is set again so the RecyclerView rebinds every
     * row with the new item layout.
     */
    private fun changeMode() {
        if (listMode != 1) {//列表
            listMode = 1
            tvModel?.isSelected = false
            rvList.layoutManager = LinearLayoutManager(mContext)
            treeAdapter?.setLayoutRes(R.layout.item_disk_main_line)
        } else {//网格
            listMode = 2
            tvModel?.isSelected = true
            rvList.layoutManager = GridLayoutManager(mContext, 2)
            treeAdapter?.setLayoutRes(R.layout.item_disk_main_grid)
        }
        rvList.adapter = treeAdapter
    }

    /**
     * folderId is included only when positive, so 0 or -1 creates the folder at the top level. The
     * response is parsed as a DiskFiles entry for the main list, or as a FolderTree node when a
     * picker listener is given.
     */
    private fun createFolder(name: String, folderId: Int, onBack: FolderCreateListener?) {
        showLoading(TAG)
        val json = JSONObject()
        json.put("fileName", name)
        if (folderId > 0) json.put("folderId", folderId)
        json.put("fileType", 0)
        OkHttpUtil.getInstance().requestPostJson(SourceDiskApi.CREATE_DISK_FILE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                if (onBack == null) {
                    val f = GsonUtil.fromJson(resp?.data, DiskFiles::class.java) as DiskFiles
                    // Inserts at index 1, or at index 0 when the list is empty. Example: with 5
                    // rows, the new folder becomes the second row.
                    tree.add(minOf(1, tree.size), f)
                    treeAdapter?.notifyDataSetChanged()
                } else {
                    val f = GsonUtil.fromJson(resp?.data, FolderTree::class.java) as FolderTree
                    onBack.onFolderCreate(f)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), json.toString())
    }

    /**
     * Sends the new name and the file id as GET parameters. On success it changes the same
     * DiskFiles object held by the list, so a notify is enough to show the new name.
     */
    private fun renameFolder(name: String, f: DiskFiles) {
        showLoading(TAG)
        val list = ArrayList<Param>()
        list.add(Param("newName", name))
        list.add(Param("fileId", f.id))
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.RENAME_FILE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The displayed name is taken from the server's response data rather than from the
                // typed text.
                f.fileName = resp?.data.toString()
                treeAdapter?.notifyDataSetChanged()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), list)
    }

    /**
     * Loads up to 50 versions of one file in a single page. auth is the permission answer from
     * getFilePermission, passed through to showVersionPop.
     */
    private fun getFileVersion(f: DiskFiles, auth: String) {
        showLoading(TAG)
        val list = ArrayList<Param>()
        list.add(Param("pageNum", 1))
        list.add(Param("pageSize", 50))
        list.add(Param("fileId", f.id))
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_FILE_VERSION, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val list = GsonUtil.parseResList(resp?.data, FileVersion::class.java)
                showVersionPop(list.list, f, auth)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), list)
    }

    /**
     * First step of the version chain: fetches permission, then getFileVersion opens the list. The
     * loading indicator shown here stays up on success and is dismissed by getFileVersion's
     * callbacks.
     */
    private fun getFilePermission(f: DiskFiles) {
        showLoading(TAG)
        val list = ArrayList<Param>()
        list.add(Param("fileId", f.id))
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.CHECK_FILE_VERSION_BACK, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let {
                    getFileVersion(f, it)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), list)
    }

    /**
     * Restores the file to the chosen version by its history id. Only a response of exactly "true"
     * counts as success, and any other value shows the failure toast.
     */
    private fun backFileVersion(f: DiskFiles, ver: FileVersion) {
        showLoading(TAG)
        val list = ArrayList<Param>()
        list.add(Param("fileId", f.id))
        list.add(Param("targetHisId", ver.id))
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.FILE_VERSION_BACK, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let {
                    if (it == "true") {
                        ToastUtils.showFormattedToast("版本回退成功")
                    } else {
                        ToastUtils.showFormattedToast("版本回退失败")
                    }
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), list)
    }

    /**
     * Public; used by the item menu with one id and by multi-select with the checked ids. On
     * success the folder reloads from page 1, so deleted rows disappear without local removal.
     */
    fun deleteFile(lst: ArrayList<Int>) {
        showLoading(TAG)
        val json = JSONObject()
        val array = JSONArray()
        for (f in lst) array.put(f)
        json.put("fileIdList", array)
        OkHttpUtil.getInstance().requestPostJson(SourceDiskApi.DELETE_DISK_SOURCE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                pageNum = 1
                getDiskTree(foderId)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), json.toString())
    }

    /**
     *
     * @param fId Int
     */
    private fun getFolderTree(lst: ArrayList<Int>, fId: Int, type: Int) {
        // userId is always sent and id only when fId is positive. Each caller in this class passes
        // 0, so the whole folder tree is requested. Failure only shows a toast, and no picker
        // opens.
        val list = ArrayList<Param>()
        list.add(Param("userId", user?.id))
        if (fId > 0) list.add(Param("id", fId))
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_DISK_DIR_TREE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                folderTree.clear()
                folderTree.addAll(GsonUtil.parseList(resp?.data, FolderTree::class.java))
                showFolderTree(lst, fId, type)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), list)
    }

    /**
     * 更新分享状态
     * @param status Boolean
     * @param f DiskFiles
     */
    private fun updateStatus(status: Boolean, f: DiskFiles) {
        // Sends fileDirectoryId in a PUT. Success sets sharedStatus to 0 on the shown item, which
        // hides the cancel-share entry the next time its menu opens.
        OkHttpUtil.getInstance().requestPut(SourceDiskApi.UPDATE_SHARE_IN_STATUS + "1", TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                f.sharedStatus = 0
                treeAdapter?.notifyDataSetChanged()
                ToastUtils.showFormattedToast("已取消共享")
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("fileDirectoryId", f.id))
    }

    /**
     * 移动/复制文件夹或文件
     * @param nowId Int
     * @param targetId Int
     */
    private fun moveOrCopy(nowId: Int, targetId: Int, lst: ArrayList<Int>, type: Int, pop: PopupWindow) {
        // folderId is the fId given to getFolderTree, which is 0 for every caller here.
        // targetFolderId is -1 for the top level. The picker closes only on success and then
        // reloads the folder from page 1; on failure it stays open.
        val json = JSONObject()
        json.put("folderId", nowId)
        json.put("targetFolderId", targetId)
        val array = JSONArray()
        for (f in lst) array.put(f)
        json.put("fileIdList", array)
        OkHttpUtil.getInstance().requestPostJson(if (type == 1) SourceDiskApi.COPY_DISK_FILE else SourceDiskApi.MOVE_DISK_FILE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showFormattedToast(if (type == 1) "文件复制成功" else "文件移动成功")
                pop.dismiss()
                pageNum = 1
                getDiskTree(foderId)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), json.toString())
    }

    /**
     * Sends both filters on every call, even when one is empty, plus id when the folder id is
     * positive. Unlike getDiskTree, this does not change foderId.
     */
    private fun searchDiskTree(fId: Int) {
        val list = ArrayList<Param>()
        list.add(Param("userId", user?.id))
        list.add(Param("pageNum", pageNum))
        list.add(Param("pageSize", pageSize))
        list.add(Param("fileType", fileType))
        list.add(Param("fileName", fileName))
        if (fId > 0) list.add(Param("id", fId))
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.SEARCH_DISK, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (pageNum == 1) {
                    searchTree.clear()
                }
                val r = GsonUtil.parseResList(resp?.data, DiskFiles::class.java)
                searchTree.addAll(r.list)
                // Load-more stays enabled while fewer rows are held than the server total.
                // Example: total 45 with pageSize 20 leaves it on after pages 1 and 2 (20, 40) and
                // off after page 3 (45).
                refresh.setEnableLoadMore(searchTree.size < (r.total))
                showDiskTree(searchTree)
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshAndLoad()
            }
        }, getToken(), list)
    }

    /**
     * Plain listing of one folder. A positive fId also becomes foderId, so later pages, refreshes,
     * uploads and new folders use it. With 0 or less, id is omitted and foderId keeps its old
     * value.
     */
    private fun getDiskTree(fId: Int) {
        val list = ArrayList<Param>()
        list.add(Param("userId", user?.id))
        list.add(Param("pageNum", pageNum))
        list.add(Param("pageSize", pageSize))
        if (fId > 0) {
            foderId = fId
            list.add(Param("id", fId))
        }
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_CURRENT_DIR_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (pageNum == 1) {
                    tree.clear()
                }
                val list = GsonUtil.fromJson(resp?.data, DiskFileTree::class.java) as DiskFileTree
                tree.addAll(list.result)
                showDiskTree(tree)
                // Same paging rule as the search, using DiskFileTree.totalCount as the total.
                refresh.setEnableLoadMore(tree.size < (list.totalCount))
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshAndLoad()
            }
        }, getToken(), list)
    }

    /**
     * Public toggle for multi-select. It shows the bottom bar, disables search while on, and tells
     * the adapter to show check states. Entering the mode does not clear selections; leaving it
     * clears isSelected on every entry of tree.
     */
    fun checkedMode() {
        if (canChecked) {
            canChecked = false
            rlBottom.visibility = View.INVISIBLE
            edtSearch.isEnabled = true
            for (t in tree) t.isSelected = false
        } else {
            canChecked = true
            rlBottom.visibility = View.VISIBLE
            edtSearch.isEnabled = false
        }
        treeAdapter?.setChecked(canChecked)
        // Bottom-bar actions read the adapter's checked list when tapped. An empty or missing list
        // shows a toast instead of calling the server. Move opens the picker with type 2.
        tvMoveTo.setOnClickListener {
            if (treeAdapter?.getCheckedList().isNullOrEmpty()) {
                ToastUtils.showFormattedToast("请先选择文件/文件夹")
            } else {
                getFolderTree(treeAdapter!!.getCheckedList(), 0, 2)
            }
        }
        tvDel.setOnClickListener {
            if (treeAdapter?.getCheckedList().isNullOrEmpty()) {
                ToastUtils.showFormattedToast("请先选择文件/文件夹")
            } else {
                deleteFile(treeAdapter!!.getCheckedList())
            }
        }
    }

    /**
     * Finishes both indicators, so it can end either a refresh or a load-more.
     */
    private fun stopRefreshAndLoad() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    /**
     * Handled only when the result is RESULT_OK. For request code 272, the single path stored in
     * choiceUploadUtil.path is queued. For 273, the string list under the "data" extra is queued,
     * and nothing happens if that extra is absent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            choiceUploadUtil?.apply {
                when (requestCode) {
                    272 -> {
                        insertTask(arrayListOf(path))
                    }
                    273 -> {
                        data?.extras?.getStringArrayList("data")?.let { insertTask(it) }
                    }
                }
            }
        }
    }

    //插入上传任务
    private fun insertTask(files: ArrayList<String>) {
        // Each path becomes one upload task with the file's size, name, MD5 and the current
        // foderId. The MD5 is computed from the file contents here, before the task is stored.
        for (l in files) {
            val f = DiskUploadFiles()
            val f1 = File(l)
            f.fileLength = f1.length()
            f.fileName = f1.name
            f.location = l
            f.state = -1
            f.folder = "我的云盘"
            f.md5 = Md5Util.md5OfFile(f1)
            f.folderId = foderId
            f.updateTime = getServerTime()
            DiskFileUploadUtils().insertUploadTask(f)
        }
        // One broadcast after all tasks are inserted, rather than one per file.
        DeviceUtils.sendBroadcastAction(AppConfig.ACTION_UPLOAD_REFRESH, mActivity)
    }
}
