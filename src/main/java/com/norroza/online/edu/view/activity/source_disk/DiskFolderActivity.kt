/*
 * Shows the contents of one disk folder as a paged list or grid and handles search, type
 * filtering, batch selection, and per-item actions such as rename, version history, cancel share,
 * move, copy and delete. Folder listings land in diskFiles through getDiskTree, and search or
 * type-filtered results land in fileLst through searchDiskTree. Both go to showDiskTree, which
 * builds a MyDiskAdapter on page 1 and afterwards only notifies it. pageNum, fileType, fileName
 * and foderId are shared by every reload path, and each reload that restarts the list resets
 * pageNum to 1 before requesting. Several actions run as chained requests: permission then version
 * history, share lookup then remove people then status update, tree fetch then popup, and storage
 * query then upload queueing.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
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
import com.norroza.online.edu.api.bean.response.source_disk.DiskMemory
import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles
import com.norroza.online.edu.api.bean.response.source_disk.FileVersion
import com.norroza.online.edu.api.bean.response.source_disk.FolderTree
import com.norroza.online.edu.api.bean.response.source_disk.ShareInDetails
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
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.PlayActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.view.activity.course_ware.PlayMusicActivity
import com.norroza.online.edu.widget.MessageDialog

import java.io.File

import kotlinx.android.synthetic.main.activity_disk_folder.*

import org.json.JSONArray
import org.json.JSONObject

import unnamed.AppConfig
import unnamed.FolderCreateListener
import unnamed.Md5Util
import unnamed.PrefsCache
import unnamed.DeviceUtils
import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.txtRes

/**
 * 资源库文件夹页面
 */
class DiskFolderActivity : UIActivity() {
    /**
     * Used both as the request tag for every OkHttpUtil call and as the tag for the loading
     * indicator and confirm dialog.
     */
    private val TAG = javaClass.name
    /**
     * Id of the folder this screen lists; it is read from the "fId" extra and sent as "id" for
     * listings and as "folderId" for searches, uploads and moves.
     */
    var foderId = -1 //文件夹id
    /**
     * Read from the "rootId" extra and passed unchanged to child folders. The value -3 switches
     * the search hint, the move target tree and the move source id.
     */
    private var rootFolderId = -1 //层级id
    /**
     * Restored from PrefsCache key "diskMode" in init, where any stored value of 0 or less falls
     * back to 1; changeMode writes it back.
     */
    private var listMode = 1 //展示模式 1列表 2网格
    internal var mTreeAdapter: MyDiskAdapter? = null
    private var mMemory: DiskMemory? = null //储存
    /**
     * Breadcrumb path inside the move/copy popup: the last entry is the folder currently shown,
     * and an empty list means the top level of folderTree.
     */
    val folderTop = ArrayList<FolderTree>() //文件夹层级记录
    private val tabs = ArrayList<CheckTabBean>() //文件类型
    private val menus = ArrayList<CheckTabBean>() //新建菜单
    /**
     * Top level of the folder tree loaded by getFolderTree. Each node carries its children in
     * childNode, so navigation in the popup needs no further requests.
     */
    private val folderTree = ArrayList<FolderTree>() //文件夹树数据
    /**
     * True while batch selection is on; checkedMode flips it, and showDiskTree reads it after
     * every load.
     */
    private var canChecked = false //是否是选择模式
    private var checkMode = false //选择
    private var pageSize = 20
    /**
     * One-based page index sent with both listing and search requests; load-more increments it and
     * every fresh load resets it to 1.
     */
    private var pageNum = 1
    /**
     * Accumulated pages of the plain folder listing. The adapter built on page 1 keeps this same
     * list, so later pages appended here appear after notifyDataSetChanged.
     */
    private val diskFiles = ArrayList<DiskFiles>()
    /**
     * Type id string sent to the search endpoint; empty means no type filter. Together with the
     * search text, it decides between listing and searching.
     */
    private var fileType = ""
    private var fileName = "" //文件名
    /**
     * Accumulated pages of search or type-filtered results, the counterpart of diskFiles for
     * searchDiskTree.
     */
    private val fileLst = ArrayList<DiskFiles>() //文件列表
    /**
     * Configured in init to pick images or video, at most 10, and kept so onActivityResult can
     * read its path after a capture.
     */
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disk_folder)
        init()
    }

    /**
     * Wires every listener first and then, only when the intent has extras, reads the folder id
     * and triggers the first listing load, so nothing is fetched without extras.
     */
    private fun init() {
        choiceUploadUtil = FileChoiceUploadUtil(this).also {
            it.setType("img*video")
            it.setHasAll(false)
            it.MAX = 10
        }
        // Typing restarts from page 1. Clearing the text with no type filter returns to the plain
        // listing, and any other state runs a search with the typed name.
        edtSearch.afterTextChanged {
            if (it.isEmpty() && fileType.isEmpty()) {
                pageNum = 1
                fileName = ""
                getDiskTree(foderId)
            } else {
                pageNum = 1
                fileName = it
                searchDiskTree(foderId)
            }
        }
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // Load-more and refresh pick the request by search text and type filter.
            override fun onLoadMore(refresh: RefreshLayout) {
                // The page index is bumped before the request so the fetch asks for the next page;
                // both result handlers then append instead of clearing.
                pageNum++
                if (edtSearch.text.isNullOrEmpty() && fileType.isEmpty()) {
                    getDiskTree(foderId)
                } else {
                    searchDiskTree(foderId)
                }
            }

            // A pull-to-refresh restarts whichever mode is active at page 1, and the success
            // handler then clears the matching list before refilling it.
            override fun onRefresh(refresh: RefreshLayout) {
                if (edtSearch.text.isNullOrEmpty() && fileType.isEmpty()) {
                    pageNum = 1
                    getDiskTree(foderId)
                } else {
                    pageNum = 1
                    searchDiskTree(foderId)
                }
            }
        })
        ivBack.setOnClickListener { onBackPressed() }
        ivRight1.setImageResource(R.drawable.icon_disk_upload)
        ivRight2.setImageResource(R.drawable.icon_disk_dx)
        ivRight1.setOnClickListener { startActivitys(DiskUploadListActivity::class.java) }
        ivRight2.setOnClickListener { checkedMode() }
        tvAll.setOnClickListener { showFileTypePop() }
        tvModel.setOnClickListener { changeMode() }
        btnAdd.setOnClickListener {
            if (hasPermission()) showMenuPop() else requestPermission()
        }
        // Stored values of 0 or less fall back to list mode (1), so a first launch with nothing
        // stored shows a list.
        listMode = if (PrefsCache.getInstance().getInt("diskMode") > 0) PrefsCache.getInstance().getInt("diskMode") else 1
        initIcon()
        // The title, folder id and root id all come from the extras; showDiskTree's item click
        // passes the same keys when opening a subfolder.
        intent?.extras?.let {
            tvTitle.text = it.getString("name")
            foderId = it.getInt("fId")
            rootFolderId = it.getInt("rootId")
            getDiskTree(foderId)
            // With rootFolderId -3 the hint reads as a school-files search, and with any other
            // value as a search of the user's own files.
            edtSearch.hint = getString(if (rootFolderId == -3) R.string.搜索学校资源文件 else R.string.搜索我的文件)
        }
    }

    /**
     * 网络请求成功刷新界面
     */
    private fun showDiskTree(treeList: ArrayList<DiskFiles>) {
        // A new adapter is built only for the first page, bound to the list passed in. Later pages
        // rely on that list having been appended to in place.
        if (pageNum == 1) {
            mTreeAdapter = MyDiskAdapter(treeList)
            if (listMode == 1) {
                tvModel.isSelected = false
                rvList.layoutManager = LinearLayoutManager(this)
                mTreeAdapter?.setLayoutRes(R.layout.item_disk_main_line)
            } else {
                tvModel.isSelected = true
                rvList.layoutManager = GridLayoutManager(this, 2)
                mTreeAdapter?.setLayoutRes(R.layout.item_disk_main_grid)
            }
            // Setting the adapter after choosing the layout manager and row layout makes the
            // RecyclerView bind rows with the layout that matches listMode.
            rvList.adapter = mTreeAdapter
        } else {
            // Pages after the first only notify. If a caller passed a different list than the one
            // the adapter holds, the new rows would not appear.
            mTreeAdapter?.notifyDataSetChanged()
        }
        // checkedMode toggles, so when a load completes during batch mode this call turns batch
        // mode off and clears every selected flag.
        if (canChecked) checkedMode()
        // The listener is set again on every load. type 0 is a row tap and type 1 opens the more
        // menu; on a page-1 load it goes onto the adapter built above.
        mTreeAdapter?.setOnItemClickListener(object : MyDiskAdapter.OnItemActionListener {
            override fun onItemClicked(type: Int, data: DiskFiles) {
                val bundle = Bundle()
                bundle.putString("name", data.fileName)
                // An id of -1 marks an entry that opens ShareFolderActivity instead of a folder or
                // a file viewer.
                if (data.id == -1) { //分享
                    bundle.putInt("fId", data.id)
                    startActivity(ShareFolderActivity::class.java)
                } else {
                    if (type == 0) { //点击item
                        // fileType picks the viewer. Type 0 opens this screen again one level
                        // deeper with the same rootId, types 1-4, 6 and unknown types open the
                        // office view URL in WebActivity, type 5 picks audio or video playback by
                        // URL, and type 9 opens PlayMusicActivity directly.
                        when (data.fileType) {
                            0 -> {
                                bundle.putInt("fId", data.id)
                                bundle.putInt("rootId", rootFolderId)
                                startActivity(DiskFolderActivity::class.java, bundle)
                            }
                            1, 2, 3, 4 -> {
                                // The raw file URL is inserted into AppConfig.officeViewUrlFormat
                                // with String.format, so the format string must hold exactly one
                                // %s-style slot.
                                val url = String.format(AppConfig.officeViewUrlFormat, data.fileUrl)
                                bundle.putString("url", url)
                                startActivity(WebActivity().javaClass, bundle)
                            }
                            5 -> {
                                bundle.putString("url", data.fileUrl)
                                // Type 5 entries are split by FileUtil.isAudio on the URL. Audio
                                // goes to PlayMusicActivity, and anything else goes to
                                // PlayActivity.
                                if (FileUtil().isAudio(data.fileUrl))
                                    startActivity(PlayMusicActivity().javaClass, bundle)
                                else startActivity(PlayActivity().javaClass, bundle)
                            }
                            6 -> {
                                val url = String.format(AppConfig.officeViewUrlFormat, data.fileUrl)
                                bundle.putString("url", url)
                                startActivity(WebActivity().javaClass, bundle)
                            }
                            9 -> {
                                bundle.putString("url", data.fileUrl)
                                startActivity(PlayMusicActivity().javaClass, bundle)
                            }
                            else -> {
                                val url = String.format(AppConfig.officeViewUrlFormat, data.fileUrl)
                                bundle.putString("url", url)
                                startActivity(WebActivity().javaClass, bundle)
                            }
                        }
                    }
                }
                // This check sits outside the type-0 branch, so only type 1 reaches the more-menu
                // popup for the tapped entry.
                if (type == 1) showMoreMenuPop(data)
            }

            // Toggles the flag on the list the adapter was built with and redraws that one row.
            // The count then comes from the adapter's own checked list.
            override fun onItemChecked(pos: Int, data: DiskFiles) {
                treeList[pos].isSelected = !treeList[pos].isSelected
                mTreeAdapter?.notifyItemChanged(pos)
                tvNum.text = "${getString(R.string.已选择)} ${mTreeAdapter!!.getCheckedList().size}"
            }
        })
    }

    /**
     * 切换模式
     */
    private fun changeMode() {
        // Any mode other than 1 switches to list, and list switches to a two-column grid. The
        // choice is saved at once, so the next screen opens in the same mode.
        if (listMode != 1) {
            listMode = 1
            PrefsCache.getInstance().putInt("diskMode", listMode)
            tvModel.isSelected = false
            rvList.layoutManager = LinearLayoutManager(this)
            mTreeAdapter?.setLayoutRes(R.layout.item_disk_main_line)
        } else {
            listMode = 2
            PrefsCache.getInstance().putInt("diskMode", listMode)
            tvModel.isSelected = true
            rvList.layoutManager = GridLayoutManager(this, 2)
            mTreeAdapter?.setLayoutRes(R.layout.item_disk_main_grid)
        }
        // Reassigning the same adapter makes the RecyclerView rebind its rows with the row layout
        // just set; the layout resource alone does not redraw existing rows.
        rvList.adapter = mTreeAdapter
    }

    /**
     * 批量模式
     */
    private fun checkedMode() {
        // Leaving batch mode restores the title bar, add button and search box, hides the bottom
        // action bar and resets the select-all label and count.
        if (canChecked) {
            tvCheckedAll.txtRes(R.string.selectAll)
            canChecked = false
            edtSearch.isEnabled = true
            rlCheckBar.visibility = View.GONE
            rlTitle.visibility = View.VISIBLE
            btnAdd.visibility = View.VISIBLE
            rlBottom.visibility = View.INVISIBLE
            // Leaving batch mode clears the selected flag on the folder listing and the search
            // results.
            (diskFiles + fileLst).forEach { it.isSelected = false }
            tvNum.text = ""
        } else {
            // Entering batch mode disables the search box, so the shown list cannot switch between
            // diskFiles and fileLst while items are selected.
            canChecked = true
            edtSearch.isEnabled = false
            rlCheckBar.visibility = View.VISIBLE
            rlBottom.visibility = View.VISIBLE
            rlTitle.visibility = View.GONE
            btnAdd.visibility = View.GONE
        }
        // The adapter's checked flag decides whether rows show check boxes and whether taps are
        // reported as checks.
        mTreeAdapter?.setChecked(canChecked)
        // The button's current label decides the action: "select all" marks every shown item, and
        // any other label clears them. The label then flips and the count is recomputed from the
        // adapter.
        tvCheckedAll.setOnClickListener {
            if (tvCheckedAll.text == getString(R.string.selectAll)) {
                tvCheckedAll.txtRes(R.string.取消全选)
                shownFiles().forEach { it.isSelected = true }
                mTreeAdapter?.notifyDataSetChanged()
            } else {
                tvCheckedAll.txtRes(R.string.selectAll)
                shownFiles().forEach { it.isSelected = false }
                mTreeAdapter?.notifyDataSetChanged()
            }
            tvNum.text = "${getString(R.string.已选择)} ${mTreeAdapter!!.getCheckedList().size}"
        }
        // Moving is blocked with a toast when nothing is checked. With rootFolderId -3 the tree
        // starts from this folder; otherwise it starts from -1. Type 2 marks a move.
        tvMoveTo.setOnClickListener {
            if(mTreeAdapter?.getCheckedList().isNullOrEmpty()) ToastUtils.showResToast(R.string.selectFolder)
            else getFolderTree(mTreeAdapter!!.getCheckedList(), if (rootFolderId == -3) foderId else -1, 2)
        }
        // Copy always starts the tree fetch from -1 and uses type 1.
        tvCopyTo.setOnClickListener {
            if (mTreeAdapter?.getCheckedList().isNullOrEmpty()) ToastUtils.showResToast(R.string.selectFolder)
            else getFolderTree(mTreeAdapter!!.getCheckedList(), -1, 1)
        }
        // Batch delete sends every checked id in one request. Unlike the single-item menu, there
        // is no confirm dialog here.
        tvDelete.setOnClickListener {
            if (mTreeAdapter?.getCheckedList().isNullOrEmpty()) ToastUtils.showResToast(R.string.selectFolder)
            else deleteFile(mTreeAdapter!!.getCheckedList())
        }
        tvCancel.setOnClickListener {
            checkedMode()
        }
    }

    /**
     * Returns the list currently bound to the adapter, using the same test as the reload paths: no
     * search text and no type filter means diskFiles.
     */
    private fun shownFiles(): ArrayList<DiskFiles> =
        if (edtSearch.text.isNullOrEmpty() && fileType.isEmpty()) diskFiles else fileLst

    /**
     * 新建文件夹
     */
    internal fun showNameInput(fId: Int, onback: FolderCreateListener?) {
        // Builds a full-screen popup around the shared input layout and stores it in the inherited
        // mPopupWindow, which both buttons dismiss.
        val inflate = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.pop_cer_input_layout, null)
        val edtCertification = inflate.findViewById<EditText>(R.id.edtCertification)
        edtCertification.visibility = View.VISIBLE
        val tvCommit = inflate.findViewById<TextView>(R.id.tvCommit)
        val title = inflate.findViewById<TextView>(R.id.title)
        val tvClose = inflate.findViewById<TextView>(R.id.btnCancel)
        val mTlCertification = inflate.findViewById<TextInputLayout>(R.id.mTlCertification)
        mPopupWindow = PopupWindow(inflate, -1, -1)
        val transparent = resources.getDrawable(R.drawable.transparent)
        title.txtRes(R.string.新建文件夹)
        mTlCertification.isCounterEnabled = false
        // The counter display is off, but InputFilter.LengthFilter(50) still stops input beyond 50
        // characters, so names sent to the server are at most 50 chars.
        mTlCertification.counterMaxLength = 50
        edtCertification.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        tvCommit.setOnClickListener {
            // Text is trimmed before both the empty check and the request, so a name of only
            // spaces shows the toast and sends nothing.
            if (edtCertification.text.toString().trim().isNotEmpty()) {
                createFolder(edtCertification.text.toString().trim(), fId, onback)
                mPopupWindow?.dismiss()
            } else {
                ToastUtils.showResToast(R.string.input_folder_name)
            }
        }
        tvClose.setOnClickListener { mPopupWindow?.dismiss() }
        mPopupWindow?.setBackgroundDrawable(transparent)
        mPopupWindow?.isFocusable = true
        mPopupWindow?.isOutsideTouchable = true
        mPopupWindow?.showAtLocation(this.window.decorView, Gravity.CENTER, 0, 0)
    }

    /**
     * 文件重命名
     */
    private fun showReNameInput(data: DiskFiles) {
        // Uses the same input popup as folder creation, prefilled with the current name and
        // sharing mPopupWindow.
        val inflate = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.pop_cer_input_layout, null)
        val edtCertification = inflate.findViewById<EditText>(R.id.edtCertification)
        edtCertification.visibility = View.VISIBLE
        val tvCommit = inflate.findViewById<TextView>(R.id.tvCommit)
        val title = inflate.findViewById<TextView>(R.id.title)
        val tvClose = inflate.findViewById<TextView>(R.id.btnCancel)
        val mTlCertification = inflate.findViewById<TextInputLayout>(R.id.mTlCertification)
        mPopupWindow = PopupWindow(inflate, -1, -1)
        val transparent = resources.getDrawable(R.drawable.transparent)
        title.txtRes(R.string.重命名)
        mTlCertification.isCounterEnabled = false
        mTlCertification.counterMaxLength = 50
        // The full current name, suffix included, is prefilled; renameFolder only appends the
        // suffix when the edited name lacks it.
        edtCertification.setText(data.fileName)
        edtCertification.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        tvCommit.setOnClickListener {
            if (edtCertification.text.toString().trim().isNotEmpty()) {
                renameFolder(edtCertification.text.toString().trim(), data)
                mPopupWindow?.dismiss()
            } else {
                ToastUtils.showResToast(R.string.input_folder_name)
            }
        }
        tvClose.setOnClickListener { mPopupWindow?.dismiss() }
        mPopupWindow?.setBackgroundDrawable(transparent)
        mPopupWindow?.isFocusable = true
        mPopupWindow?.isOutsideTouchable = true
        mPopupWindow?.showAtLocation(this.window.decorView, Gravity.CENTER, 0, 0)
    }

    /**
     * 文件类型弹窗
     */
    private fun showFileTypePop() {
        // Lists the type tabs built by initIcon in a four-column grid, dropped down under the back
        // button.
        val view = layoutInflater.inflate(R.layout.pop_round2_list, null)
        val pop = PopupWindow(view, -1, -2)
        val transparent = resources.getDrawable(R.drawable.transparent)
        val llBack = view.findViewById<LinearLayout>(R.id.llBack)
        val tvClose = view.findViewById<TextView>(R.id.tvClose)
        val llFront = view.findViewById<LinearLayout>(R.id.llFront)
        val rvList = view.findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = GridLayoutManager(this, 4)
        val adapter = HomeMenuAdapter(tabs)
        adapter.setOnItemClickListener(object : HomeMenuAdapter.MenuItemClickListener {
            override fun onItemClicked(pos: Int, data: CheckTabBean) {
                tvAll.text = tabs[pos].name
                // Position 0 is the "all files" tab. Choosing it clears the type filter and
                // reloads the plain listing, even when search text is present.
                if (pos == 0) {
                    pageNum = 1
                    fileType = ""
                    getDiskTree(foderId)
                } else {
                    pageNum = 1
                    // Any other tab stores its id as a string, e.g. tab id 3 becomes "3", and runs
                    // a search from page 1 with the current fileName.
                    fileType = data.id.toString() + ""
                    searchDiskTree(foderId)
                }
                pop.dismiss()
            }
        })
        rvList.adapter = adapter
        tvClose.setOnClickListener { pop.dismiss() }
        pop.setBackgroundDrawable(transparent)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        pop.isOutsideTouchable = true
        pop.showAsDropDown(ivBack)
    }

    /**
     * 版本历史弹窗
     */
    private fun showVersionPop(his: ArrayList<FileVersion>, f: DiskFiles, auth: String) {
        // Shows the versions in his and lets the user view one, or switch into a pick-and-confirm
        // mode to roll back when auth allows it.
        val view = layoutInflater.inflate(R.layout.pop_round2_list, null)
        val pop = PopupWindow(view, -1, -2)
        val transparent = resources.getDrawable(R.drawable.transparent)
        val llBack = view.findViewById<LinearLayout>(R.id.llBack)
        val tvClose = view.findViewById<TextView>(R.id.tvClose)
        val llFront = view.findViewById<LinearLayout>(R.id.llFront)
        val title = view.findViewById<TextView>(R.id.title)
        val tvRecover = view.findViewById<TextView>(R.id.tvRecover)
        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)
        // Restore is offered only when the permission response was the string "true" and there are
        // at least two versions to choose between.
        tvRecover.visibility = if (auth == "true" && his.size > 1) View.VISIBLE else View.INVISIBLE
        tvRecover.txtRes(R.string.恢复)
        title.text = getString(R.string.版本历史)
        val rvList = view.findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = LinearLayoutManager(this)
        val adapter = FileVersionAdapter(his)
        tvRecover.setOnClickListener {
            // The button label drives a two-step flow. "Restore" switches the adapter into
            // checking mode and relabels itself "confirm", and "confirm" rolls back to the first
            // checked version.
            if (tvRecover.text == getString(R.string.恢复)) {
                tvCancel.visibility = View.VISIBLE
                tvCancel.txtRes(R.string.cancel)
                tvRecover.txtRes(R.string.confirm)
                adapter.setChecked(true)
            } else if (tvRecover.text == getString(R.string.confirm)) {
                if (adapter.getChecked().isNotEmpty()) {
                    // Only the first checked entry is used, so checking several versions rolls
                    // back to whichever the adapter lists first.
                    backFileVersion(f, adapter.getChecked().first())
                    pop.dismiss()
                } else {
                    ToastUtils.showResToast(R.string.请选择要恢复的版本)
                }
            }
        }
        tvCancel.setOnClickListener {
            tvCancel.visibility = View.GONE
            tvRecover.txtRes(R.string.恢复)
        }
        adapter.setOnItemClickListener(object : FileVersionAdapter.FileVersionItemClickListener {
            override fun onItemClicked(pos: Int, data: FileVersion) {
                val bundle = Bundle()
                bundle.putString("name", f.fileName)
                bundle.putString("url", String.format(AppConfig.officeViewUrlFormat, data.fileUrl))
                startActivity(WebActivity().javaClass, bundle)
            }
        })
        rvList.adapter = adapter
        tvClose.setOnClickListener { pop.dismiss() }
        pop.setBackgroundDrawable(transparent)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        pop.isOutsideTouchable = true
        pop.showAsDropDown(ivBack)
    }

    /**
     * 新建菜单
     */
    internal fun showMenuPop() {
        // Offers the four new-item actions from menus, reached only after hasPermission in
        // btnAdd's listener has passed or a permission request has been made.
        val view = layoutInflater.inflate(R.layout.pop_round2_list, null)
        val pop = PopupWindow(view, -1, -2)
        val transparent = resources.getDrawable(R.drawable.transparent)
        val llBack = view.findViewById<LinearLayout>(R.id.llBack)
        val tvClose = view.findViewById<TextView>(R.id.tvClose)
        val llFront = view.findViewById<LinearLayout>(R.id.llFront)
        val rvList = view.findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = GridLayoutManager(this, 4)
        val adapter = HomeMenuAdapter(menus)
        adapter.setOnItemClickListener(object : HomeMenuAdapter.MenuItemClickListener {
            override fun onItemClicked(pos: Int, data: CheckTabBean) {
                // The ids match the menus entries built in initIcon. Gallery and camera go through
                // choiceUploadUtil, 3 opens the system file picker, and 4 creates a folder here
                // with no callback.
                when (data.id) {
                    1 -> choiceUploadUtil?.chooseGallery2(ArrayList(), false)
                    2 -> choiceUploadUtil?.takeCamera()
                    3 -> choiceFile()
                    4 -> showNameInput(foderId, null)
                }
                pop.dismiss()
            }
        })
        rvList.adapter = adapter
        tvClose.setOnClickListener { pop.dismiss() }
        pop.setBackgroundDrawable(transparent)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        pop.isOutsideTouchable = true
        pop.showAsDropDown(ivBack)
    }

    /**
     * 文件夹更多菜单
     */
    private fun showMoreMenuPop(data: DiskFiles) {
        // Full-screen action menu for one entry; each action dismisses the popup before or after
        // starting its own flow.
        val view = layoutInflater.inflate(R.layout.pop_disk_menu, null)
        val pop = PopupWindow(view, -1, -1)
        val transparent = resources.getDrawable(R.drawable.transparent)
        val title = view.findViewById<TextView>(R.id.title)
        val tvClose = view.findViewById<TextView>(R.id.tvClose)
        val tvReName = view.findViewById<TextView>(R.id.tvReName)
        val tvMoveTo = view.findViewById<TextView>(R.id.tvMoveTo)
        val tvCopyTo = view.findViewById<TextView>(R.id.tvCopyTo)
        val tvVersion = view.findViewById<TextView>(R.id.tvVersion)
        val tvShare = view.findViewById<TextView>(R.id.tvShare)
        val tvCancelShare = view.findViewById<TextView>(R.id.tvCancelShare)
        val tvDelete = view.findViewById<TextView>(R.id.tvDelete)
        title.text = data.fileName
        // Version history is offered only for file types 1, 2 and 3.
        if (data.fileType != 1 && data.fileType != 2 && data.fileType != 3)
            tvVersion.visibility = View.GONE
        // Cancel-share is shown only for entries whose sharedStatus is 1.
        if (data.sharedStatus != 1) tvCancelShare.visibility = View.GONE
        tvReName.setOnClickListener {
            showReNameInput(data)
            pop.dismiss()
        }
        tvMoveTo.setOnClickListener {
            pop.dismiss()
            // Uses the same start-folder rule as the batch move, wrapping the single id in a list.
            getFolderTree(arrayListOf(data.id), if (rootFolderId == -3) foderId else -1, 2)
        }
        tvCopyTo.setOnClickListener {
            pop.dismiss()
            getFolderTree(arrayListOf(data.id), -1, 1)
        }
        tvVersion.setOnClickListener {
            getFilePermission(data)
            pop.dismiss()
        }
        tvShare.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("fId", data.id)
            bundle.putInt("fType", data.fileType)
            startActivity(ShareManageActivity::class.java, bundle)
            pop.dismiss()
        }
        tvCancelShare.setOnClickListener {
            pop.dismiss()
            showConfirm(object : MessageDialog.ButtonClickListener {
                override fun onClick(view: View?, itemId: Int) {
                    if (itemId == 1) {
                        getShareIn(data)
                    }
                }
            }, getString(R.string.是否确定取消共享))
        }
        tvDelete.setOnClickListener {
            pop.dismiss()
            showConfirm(object : MessageDialog.ButtonClickListener {
                override fun onClick(view: View?, itemId: Int) {
                    if (itemId == 1) {
                        deleteFile(arrayListOf(data.id))
                    }
                }
            }, getString(R.string.确定删除该文件))
        }
        tvClose.setOnClickListener { pop.dismiss() }
        pop.setBackgroundDrawable(transparent)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        pop.isOutsideTouchable = true
        pop.showAsDropDown(ivBack)
    }

    /**
     * 文件树弹窗
     */
    private fun showFolderTree(lst: ArrayList<Int>, fId: Int, type: Int) {
        // The breadcrumb is reset on every open, so the popup always starts at the top level, or
        // one level down in the -3 move case.
        folderTop.clear()
        val view = layoutInflater.inflate(R.layout.pop_move_copy, null)
        val pop = PopupWindow(view, -1, -2)
        val transparent = resources.getDrawable(R.drawable.transparent)
        val llBack = view.findViewById<LinearLayout>(R.id.llBack)
        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)
        val tvBack = view.findViewById<TextView>(R.id.tvBack)
        val tvCreate = view.findViewById<TextView>(R.id.tvCreate)
        val tvMoveTo = view.findViewById<TextView>(R.id.tvMoveTo)
        val rvList = view.findViewById<RecyclerView>(R.id.rvList)
        val rvTop = view.findViewById<RecyclerView>(R.id.rvTop)
        tvMoveTo.text = if (type == 1) getString(R.string.复制到这里) else getString(R.string.移动到这里)
        rvTop.layoutManager = LayoutManager().createHorizontalLayoutManager(this)
        rvList.layoutManager = LinearLayoutManager(this)
        // Shows the top level first. The block below may replace it straight away with the first
        // node's children.
        notifyFolder(folderTree, rvList, rvTop, tvBack, type, tvCreate)
        // With rootFolderId -3 and a move, the popup opens inside the first node (the school
        // folder node added by getFolderTree), with that node already on the breadcrumb.
        if (rootFolderId == -3 && type == 2) {
            notifyFolder(folderTree.first().childNode, rvList, rvTop, tvBack, type, tvCreate)
            folderTop.add(folderTree.first())
            notifyTop(rvList, rvTop, tvBack, type, tvCreate)
        }
        tvBack.setOnClickListener {
            if (folderTop.isNotEmpty()) {
                folderTop.removeAt(folderTop.size - 1)
                notifyTop(rvList, rvTop, tvBack, type, tvCreate)
                // After popping one level the list shows the new last breadcrumb's children, or
                // the top level when the breadcrumb is now empty.
                notifyFolder(if (folderTop.isEmpty()) folderTree else folderTop.last().childNode, rvList, rvTop, tvBack, type, tvCreate)
            }
        }
        tvMoveTo.setOnClickListener {
            // The target is the last breadcrumb's id, or -1 at the top level. fId from the caller
            // is sent as the source folder.
            moveOrCopy(fId, if (folderTop.isEmpty()) -1 else folderTop.last().id, lst, type, pop)
        }
        tvCancel.setOnClickListener { pop.dismiss() }
        pop.setBackgroundDrawable(transparent)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        pop.isOutsideTouchable = true
        pop.showAsDropDown(ivBack)
    }

    /**
     * 更新文件树列表
     */
    private fun notifyFolder(lst: ArrayList<FolderTree>, rv: RecyclerView, top: RecyclerView, back: TextView, type: Int, tvCreate: TextView) {
        // Each call builds a new adapter for lst and rebinds tvCreate, so a folder created
        // afterwards is inserted into the level being shown.
        val myFolderAdapter = FolderTreeAdapter(lst, this)
        myFolderAdapter.setOnItemClickListener(object : FolderTreeAdapter.FolderTreeItemClickListener {
            override fun onItemClicked(pos: Int, data: FolderTree) {
                // Tapping a folder shows its children from the tree data already loaded, then
                // pushes it onto the breadcrumb and rebuilds the top bar.
                notifyFolder(data.childNode, rv, top, back, type, tvCreate)
                folderTop.add(data)
                notifyTop(rv, top, back, type, tvCreate)
            }
        })
        rv.adapter = myFolderAdapter
        // The new folder's parent is the last breadcrumb's id, or -1 at the top level, and the
        // callback routes the created node back into lst.
        tvCreate.setOnClickListener { showNameInput(if (folderTop.isEmpty()) -1 else folderTop.last().id, object : FolderCreateListener {
            override fun onFolderCreate(data: FolderTree) {
                // The created folder goes in at index 1 of the level being shown, leaving index 0
                // where it is, or at index 0 when the level is empty.
                lst.add(minOf(1, lst.size), data)
                myFolderAdapter.notifyDataSetChanged()
            }

        }) }
    }

    /**
     * 更新文件树顶部层级
     */
    private fun notifyTop(rv: RecyclerView, top: RecyclerView, back: TextView, type: Int, tvCreate: TextView) {
        // In the -3 move case the first breadcrumb is the fixed starting node, so back is shown
        // only with at least two entries; otherwise any entry shows it.
        back.visibility = if (rootFolderId == -3 && type == 2) {
            if (folderTop.size > 1) View.VISIBLE else View.GONE
        } else {
            if (folderTop.isEmpty()) View.GONE else View.VISIBLE
        }
        val topAdapter = FolderTreeTopAdapter(folderTop)
        topAdapter.setType(type)
        topAdapter.setOnItemClickListener(object : FolderTreeTopAdapter.FolderTreeItemClickListener {
            override fun onItemClicked(pos: Int, data: FolderTree) {
                // Tapping the last breadcrumb does nothing. Tapping position 0 goes back to the
                // top level of folderTree, and any other position trims the path to end at it.
                if (pos != folderTop.size - 1) {
                    if (pos == 0) {
                        folderTop.clear()
                        notifyFolder(folderTree, rv, top, back, type, tvCreate)
                    } else {
                        // The range is fixed before the loop starts, so it removes size-1-pos
                        // entries from the end. For example, size 4 and pos 1 removes two, leaving
                        // indices 0 and 1.
                        for (i in pos until folderTop.size - 1) folderTop.removeAt(folderTop.size - 1)
                        notifyFolder(data.childNode, rv, top, back, type, tvCreate)
                    }
                    notifyTop(rv, top, back, type, tvCreate)
                }
            }
        })
        top.adapter = topAdapter
    }

    /**
     * Shows a MessageDialog with the given text. Callers treat itemId 1 in the listener as the
     * confirm button.
     */
    internal fun showConfirm(listener: MessageDialog.ButtonClickListener, s: String) {
        val dialog = MessageDialog.createWithContent(s)
        dialog.setOnMessageDialogListener(listener)
        dialog.show(supportFragmentManager, TAG)
    }

    /**
     * 添加文件类型的icon
     */
    private fun initIcon() {
        // The tab ids are the fileType values sent to the search endpoint; position 0 with id 0 is
        // handled as "all" by showFileTypePop.
        tabs.add(CheckTabBean(0, resources.getString(R.string.全部文件), R.drawable.file_type_all))
        tabs.add(CheckTabBean(3, resources.getString(R.string.PPT), R.drawable.file_type_ppt))
        tabs.add(CheckTabBean(1, resources.getString(R.string.WORD), R.drawable.file_type_word))
        tabs.add(CheckTabBean(2, resources.getString(R.string.EXCEL), R.drawable.file_type_excel))
        tabs.add(CheckTabBean(4, resources.getString(R.string.PDF), R.drawable.file_type_pdf))
        tabs.add(CheckTabBean(5, resources.getString(R.string.VIDEO), R.drawable.file_type_video))
        tabs.add(CheckTabBean(6, resources.getString(R.string.PICTURE), R.drawable.file_type_pic))
        tabs.add(CheckTabBean(7, resources.getString(R.string.other), R.drawable.file_type_other))
        // The menu ids 1 to 4 are the ones showMenuPop switches on, so changing one here needs the
        // same change there.
        menus.add(CheckTabBean(1, resources.getString(R.string.gallery), R.drawable.icon_disk_gallery))
        menus.add(CheckTabBean(2, resources.getString(R.string.camera), R.drawable.icon_disk_camera))
        menus.add(CheckTabBean(3, resources.getString(R.string.上传), R.drawable.icon_disk_menu_upload))
        menus.add(CheckTabBean(4, resources.getString(R.string.新建文件夹), R.drawable.icon_disk_create))
    }

    /**
     * 停止刷新和加载
     */
    private fun stopRefreshAndLoad() {
        // Both calls run on every listing or search result so the header or footer spinner stops
        // whichever gesture started the request.
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    /**
     * 新建文件夹
     */
    private fun createFolder(name: String, folderId: Int, onback: FolderCreateListener?) {
        // Posts a JSON body with fileType 0 for the new folder and folderId for its parent.
        showLoading(TAG)
        val jsonObject = JSONObject()
        jsonObject.put("fileName", name)
        jsonObject.put("folderId", folderId)
        jsonObject.put("fileType", 0)
        OkHttpUtil.getInstance().requestPostJson(SourceDiskApi.CREATE_DISK_FILE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                // With a callback, the new folder goes to the move/copy tree. Without one, it goes
                // into the current listing at index 1, or at index 0 when the listing is empty.
                onback?.let {
                    val tree = GsonUtil.fromJson(resp?.data, FolderTree::class.java) as FolderTree
                    it.onFolderCreate(tree)
                } ?: let {
                    diskFiles.add(minOf(1, diskFiles.size), GsonUtil.fromJson(resp?.data, DiskFiles::class.java) as DiskFiles)
                    mTreeAdapter?.notifyDataSetChanged()
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), jsonObject.toString())
    }

    /**
     * 文件重命名
     */
    private fun renameFolder(name: String, f: DiskFiles) {
        showLoading(TAG)
        val lst = ArrayList<Param>()
        // Entries with fileType above 0 are files, so the suffix is added when missing. For
        // example, "report" with suffix ".doc" becomes "report.doc", and "report.doc" is sent as
        // is.
        lst.add(Param("newName", if (f.fileType > 0) { //文件
            if (name.endsWith(f.fileSuffix)) name else "${name}${f.fileSuffix}"
        } else {
            name
        }))
        lst.add(Param("fileId", f.id))
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.RENAME_FILE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The name shown is whatever string the server returns in data, not the text
                // typed, and the whole list is redrawn.
                f.fileName = resp?.data.toString()
                mTreeAdapter?.notifyDataSetChanged()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), lst)
    }

    /**
     * 获取文件版本历史
     */
    private fun getFileVersion(f: DiskFiles, auth: String) {
        // Asks for the first 50 versions in one page; no further pages are requested.
        showLoading(TAG)
        val lst = ArrayList<Param>()
        lst.add(Param("pageNum", 1))
        lst.add(Param("pageSize", 50))
        lst.add(Param("fileId", f.id))
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_FILE_VERSION, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val expResp = GsonUtil.parseResList(resp?.data, FileVersion::class.java)
                val his = expResp.list
                // auth is passed through from getFilePermission so the popup can decide whether to
                // offer restore.
                showVersionPop(his, f, auth)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), lst)
    }

    /**
     * 获取是否可以回退版本历史的权限
     */
    private fun getFilePermission(f: DiskFiles) {
        showLoading(TAG)
        val lst = ArrayList<Param>()
        lst.add(Param("fileId", f.id))
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.CHECK_FILE_VERSION_BACK, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The loading indicator started here stays up until getFileVersion finishes. When
                // data is null, neither request dismisses it.
                resp?.data?.let {
                    getFileVersion(f, it)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), lst)
    }

    /**
     * 回滚文件版本
     */
    private fun backFileVersion(f: DiskFiles, ver: FileVersion) {
        showLoading(TAG)
        val lst = ArrayList<Param>()
        lst.add(Param("fileId", f.id))
        lst.add(Param("targetHisId", ver.id))
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.FILE_VERSION_BACK, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let {
                    // The rollback counts as successful only when data is the exact string "true";
                    // any other non-null value shows the failure toast.
                    if (it == "true") ToastUtils.showResToast(R.string.版本回退成功) else ToastUtils.showResToast(R.string.版本回退失败)
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), lst)
    }

    /**
     * 删除文件
     */
    internal fun deleteFile(lst: ArrayList<Int>) {
        showLoading(TAG)
        val jsonObject = JSONObject()
        val array = JSONArray()
        // Ids are sent as a JSON array under "fileIdList", the same shape moveOrCopy uses.
        lst.forEach { array.put(it) }
        jsonObject.put("fileIdList", array)
        OkHttpUtil.getInstance().requestPostJson(SourceDiskApi.DELETE_DISK_SOURCE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // After a delete the current folder is reloaded from page 1. The plain listing is
                // requested even if a search was showing.
                pageNum = 1
                getDiskTree(foderId)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), jsonObject.toString())
    }

    /**
     * 获取文件树
     * @param fId 上一层级文件夹Id
     */
    private fun getFolderTree(lst: ArrayList<Int>, fId: Int, type: Int) {
        val params = ArrayList<Param>()
        // Loads folders under fId for the current user. The result replaces folderTree before the
        // popup opens.
        params.add(Param("userId", user_2?.id))
        params.add(Param("parentId", fId))
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_DISK_DIR_TREE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                folderTree.clear()
                folderTree.addAll(GsonUtil.parseList(resp?.data, FolderTree::class.java))
                // For rootFolderId -3 a synthetic node with id -3 is put at index 0, and its
                // children are loaded by a second request before the popup opens.
                if (rootFolderId == -3) {
                    val folder = FolderTree()
                    folder.fileName = getString(R.string.学校资源文件夹)
                    folder.fileType = 0
                    folder.id = -3
                    folderTree.add(0, folder)
                    // The second request runs with parentId -3, and -3 is then also passed to
                    // showFolderTree and sent as the move source folder.
                    getParseFolderTree(lst, -3, type)
                } else showFolderTree(lst, fId, type)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), params)
    }

    /**
     * 解析文件树
     */
    private fun getParseFolderTree(lst: ArrayList<Int>, fId: Int, type: Int) {
        val params = ArrayList<Param>()
        params.add(Param("userId", user_2?.id))
        params.add(Param("parentId", fId))
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_DISK_DIR_TREE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Children are appended to the synthetic first node built in getFolderTree, which
                // must still be at index 0 of folderTree.
                folderTree.first().childNode.addAll(GsonUtil.parseList(resp?.data, FolderTree::class.java))
                showFolderTree(lst, fId, type)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), params)
    }

    /**
     * 获取文件共享 取消共享
     */
    internal fun getShareIn(f: DiskFiles) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_FILE_SHARE_IN, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // An empty body or the literal "null" means there is no share record, and the flow
                // ends here with only the loading indicator dismissed.
                if (resp?.data.isNullOrEmpty() || resp!!.data == "null") dismissLoading()
                else {
                    val expResp = GsonUtil.fromJson(resp.data, ShareInDetails::class.java) as ShareInDetails
                    // Starts the second step of cancelling a share. The loading indicator stays up
                    // until updateStatus or a failure dismisses it.
                    removeAllPerson(expResp, f)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("fileDirectoryId", f.id))
    }

    /**
     * 取消共享权限 权限清除掉
     */
    private fun removeAllPerson(details: ShareInDetails?, f: DiskFiles) {
        // Sends the share record id from the details parsed in getShareIn; on success it moves on
        // to the status update.
        OkHttpUtil.getInstance().requestPut(SourceDiskApi.REMOVE_ALL_PERSON, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                updateStatus(false, f)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("stationShareFileId", details!!.id))
    }

    /**
     * 修改共享状态
     */
    private fun updateStatus(status: Boolean, f: DiskFiles) {
        // The status segment "0" and the directory id are built into the URL, and the id is also
        // sent as a parameter.
        OkHttpUtil.getInstance().requestPut(SourceDiskApi.UPDATE_SHARE_STATUS + "0?fileDirectoryId=${f.id}", TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The entry is set to unshared locally after the request succeeds, which hides
                // cancel-share the next time its menu opens.
                f.sharedStatus = 0
                mTreeAdapter?.notifyDataSetChanged()
                ToastUtils.showResToast(R.string.共享取消成功)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("fileDirectoryId", f.id))
    }

    /**
     * 移动或复制
     */
    private fun moveOrCopy(nowId: Int, targetId: Int, lst: ArrayList<Int>, type: Int, pop: PopupWindow) {
        // The same JSON body serves both endpoints; type 1 picks copy and any other value picks
        // move.
        val jsonObject = JSONObject()
        jsonObject.put("folderId", nowId)
        jsonObject.put("targetFolderId", targetId)
        val array = JSONArray()
        lst.forEach { array.put(it) }
        jsonObject.put("fileIdList", array)
        OkHttpUtil.getInstance().requestPostJson(
                if (type == 1) SourceDiskApi.COPY_DISK_FILE else SourceDiskApi.MOVE_DISK_FILE
                , TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // On success the popup is closed and the current folder is reloaded from page 1,
                // since moved items leave this folder.
                ToastUtils.showResToast(if (type == 1) R.string.文件复制成功 else R.string.文件移动成功)
                pop.dismiss()
                pageNum = 1
                getDiskTree(foderId)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), jsonObject.toString())
    }

    /**
     * 获取资源库文件
     */
    private fun getDiskTree(fId: Int) {
        // Requests one page of this folder for the current user using the shared pageNum and
        // pageSize.
        val params = ArrayList<Param>()
        params.add(Param("userId", user_2?.id))
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("id", fId))
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_CURRENT_DIR_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Page 1 replaces the list while later pages append, so diskFiles stays the same
                // object the adapter holds.
                if (pageNum == 1) diskFiles.clear()
                val tree = GsonUtil.fromJson(resp?.data, DiskFileTree::class.java) as DiskFileTree
                diskFiles.addAll(tree.result)
                showDiskTree(diskFiles)
                // Load-more stays enabled until the accumulated count reaches totalCount. For
                // example, 20 of 45 leaves it on, and after the third page, 45 of 45 turns it off.
                refresh.setEnableLoadMore(diskFiles.size < tree.totalCount)
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshAndLoad()
            }
        }, getToken(), params)
    }

    /**
     * 搜索资源库文件
     */
    private fun searchDiskTree(fId: Int) {
        val params = ArrayList<Param>()
        params.add(Param("userId", user_2?.id))
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        // An empty fileType or fileName is still sent, so the search runs on whichever of the two
        // is set.
        params.add(Param("fileType", fileType))
        params.add(Param("fileName", fileName))
        params.add(Param("folderId", fId))
        // rootFolderId goes along with folderId so the server scopes the search the same way the
        // folder was opened.
        params.add(Param("rootFolderId", rootFolderId))
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.SEARCH_DISK, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Mirrors getDiskTree: page 1 clears fileLst and later pages append, keeping the
                // adapter's list object the same.
                if (pageNum == 1) {
                    fileLst.clear()
                }
                val tree = GsonUtil.parseResList(resp?.data, DiskFiles::class.java)
                fileLst.addAll(tree.list)
                // Load-more is enabled here before showDiskTree runs, and it uses the search
                // response's total instead of totalCount.
                refresh.setEnableLoadMore(fileLst.size < tree.total)
                showDiskTree(fileLst)
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshAndLoad()
            }
        }, getToken(), params)
    }

    /**
     * 获取资源库储存
     */
    private fun getDiskMemory(paths: ArrayList<String>) {
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_DISK_MEMORY, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The storage figures are fetched fresh before each batch of uploads, and
                // insertTask depends on mMemory being set here.
                mMemory = GsonUtil.fromJson(resp?.data, DiskMemory::class.java) as DiskMemory
                insertTask(paths)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("userId", user_2?.id))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are handled only when the picker returned OK and the upload helper exists. Each
        // branch ends in getDiskMemory with a list of local paths.
        if (resultCode == RESULT_OK && choiceUploadUtil != null) {
            // Request code 272 yields a single path taken from choiceUploadUtil.path, while 273
            // yields a list of paths in the "data" string-list extra.
            if (requestCode == 272) {
                getDiskMemory(arrayListOf(choiceUploadUtil!!.path))
            } else if (requestCode == 273) {
                data?.extras?.getStringArrayList("data")?.let { getDiskMemory(it) }
            } else if (requestCode == REQ_FILE && data != null) {
                val data1 = data.data
                try {
                    // The content URI from the system picker is converted to a local path. A null
                    // path skips the upload, and an exception shows a toast.
                    data1?.let { val file = FileUtil().getRealPathFromURI(this, data1); file?.let { getDiskMemory(arrayListOf(it)) } }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showFormattedToast("文件无法选取,${e.message}")
                }
            }
        }
    }

    /**
     * Request code for the system file picker, checked in onActivityResult.
     */
    private val REQ_FILE = 2
    private fun choiceFile() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(intent, REQ_FILE)
    }

    /**
     * Queues one upload task per path into the current folder, skipping any file that would exceed
     * the remaining space, then broadcasts once.
     */
    private fun insertTask(files: ArrayList<String>) {
        files.forEach {
            val f = DiskUploadFiles()
            val file = File(it)
            f.fileLength = file.length()
            f.fileName = file.name
            f.location = it
            f.state = -1
            // The task records the screen title as its folder name and foderId as its target, so
            // it uploads into the folder this screen shows.
            f.folder = tvTitle.text.toString()
            // The hash is computed over the whole file on the calling thread before the space
            // check runs.
            f.md5 = Md5Util.md5OfFile(file)
            f.folderId = foderId
            f.updateTime = getServerTime()
            val memory = mMemory!!
            // Space is checked against a running total. With takeSpace 900 and maxSpace 1000, a
            // 200-byte file is skipped with a notice, and a 50-byte file is queued, leaving 950.
            if (memory.takeSpace + file.length() > memory.maxSpace) {
                showNoticeDlg(MessageDialog.ButtonClickListener { _, _ -> }, "磁盘空间不足")
                return@forEach
            }
            // Adding the accepted size to takeSpace makes later files in the same batch see the
            // reduced room.
            memory.takeSpace += file.length()
            DiskFileUploadUtils().insertUploadTask(f)
        }
        // The refresh broadcast is sent even when every file was skipped.
        DeviceUtils.sendBroadcastAction(AppConfig.ACTION_UPLOAD_REFRESH, this)
    }
}
