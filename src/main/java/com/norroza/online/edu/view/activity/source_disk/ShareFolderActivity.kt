/*
 * Shows the contents of shared folders the user has received, one folder level per screen, in a
 * paged list or a two-column grid. Two requests feed it: getDiskTree fills diskTree with the
 * folder listing, and search fills searchTree with name matches. Which one runs is decided by
 * whether the search box is empty, and both pass their list to showDiskTree for display. pageNum
 * and listMode are shared by both paths. Tapping a folder opens a new instance of this activity
 * for that folder id, and a file's menu popup can show its version history or leave the share.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.SourceDiskApi
import com.norroza.online.edu.api.bean.response.source_disk.DiskFileTree
import com.norroza.online.edu.api.bean.response.source_disk.DiskFiles
import com.norroza.online.edu.api.bean.response.source_disk.FileVersion
import com.norroza.online.edu.common.adapter.source_disk.FileVersionAdapter
import com.norroza.online.edu.common.adapter.source_disk.MyDiskAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.PlayActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.view.activity.course_ware.PlayMusicActivity
import com.norroza.online.edu.widget.MarqueeTextView
import com.norroza.online.edu.widget.MessageDialog

import kotlinx.android.synthetic.main.activity_share_folder.*

import unnamed.AppConfig
import unnamed.PrefsCache
import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * @desc 我收到的共享文件夹
 */
class ShareFolderActivity : UIActivity() {
    /**
     * Display mode: 1 is a vertical list, any other value is the two-column grid.
     */
    private var listMode = 1
    private var pageSize = 20
    /**
     * Page counter shared by the folder listing and search. A refresh or a text change sets it
     * back to 1, and each load-more adds one before the request, so after two load-mores page 3 is
     * requested.
     */
    private var pageNum = 1
    /**
     * Folder being shown. It is sent as folderId only when above 0. At 0 the screen shows the top
     * level, which is also the only place the exit-share option appears.
     */
    private var fId = 0
    private var treeAdapter: MyDiskAdapter? = null
    private val TAG = javaClass.name
    /**
     * Folder results and search results are kept in separate lists, so switching between them
     * never mixes entries. exitShared removes an exited item from both.
     */
    private val diskTree = ArrayList<DiskFiles>()
    private val searchTree = ArrayList<DiskFiles>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_folder)

        init()
    }

    private fun init() {
        ivBack.setOnClickListener { onBackPressed() }
        ivRight1.setImageResource(R.drawable.icon_disk_upload)
        tvModel.setOnClickListener { changeMode() }
        ivRight1.setOnClickListener { startActivitys(DiskUploadListActivity::class.java) }
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Paging continues whichever request is active, based on the search text at that
                // moment.
                pageNum++
                if (edtSearch.text.isNullOrEmpty()) getDiskTree(fId) else search(fId, edtSearch.text.toString())
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                if (edtSearch.text.isNullOrEmpty()) {
                    pageNum = 1
                    getDiskTree(fId)
                } else {
                    pageNum = 1
                    search(fId, edtSearch.text.toString())
                }
            }
        })
        // Load-more stays off until a response shows that more items remain than have been loaded.
        refresh.setEnableLoadMore(false)
        // Every edit restarts from page 1. Clearing the text goes back to the plain folder
        // listing.
        edtSearch.afterTextChanged {
            if (it.isEmpty()) {
                pageNum = 1
                getDiskTree(fId)
            } else {
                pageNum = 1
                search(fId, it)
            }
        }

        // The stored mode is used only when it is positive, so a missing or zero preference falls
        // back to the list mode.
        listMode = if (PrefsCache.getInstance().getInt("diskMode") > 0) PrefsCache.getInstance().getInt("diskMode") else 1
        // Without extras, fId stays 0 and the title keeps its layout text. With extras but no
        // name, the title falls back to the default string resource.
        intent?.extras?.apply {
            fId = getInt("fId", 0)
            (findViewById<MarqueeTextView>(R.id.tvTitle)).text = getString("name", getString(R.string.我收到的共享文件))
        }
        getDiskTree(fId)
    }

    /**
     * Toggles between list and grid. Setting the adapter again at the end rebuilds the item views
     * with the newly chosen item layout.
     */
    private fun changeMode() {
        if (listMode != 1) {
            listMode = 1
            tvModel.isSelected = false
            rvList.layoutManager = LinearLayoutManager(this)
            treeAdapter?.setLayoutRes(R.layout.item_disk_main_line)
        } else {
            listMode = 2
            tvModel.isSelected = true
            rvList.layoutManager = GridLayoutManager(this, 2)
            treeAdapter?.setLayoutRes(R.layout.item_disk_main_grid)
        }
        rvList.adapter = treeAdapter
    }


    /**
     * 显示更多-操作菜单
     * @param file 选中的文件
     */
    private fun showMoreMenuPop(file: DiskFiles) {
        // Inflated without a parent and shown full screen, anchored below the back button.
        val popView = layoutInflater.inflate(R.layout.pop_shared_menu, null)
        val popupWindow = PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val background = resources.getDrawable(R.drawable.transparent)
        popView.apply {
            val tvName: TextView = findViewById(R.id.tvTitle)
            val tvCancel: TextView = findViewById(R.id.tvCancel)
            val tvHistory: TextView = findViewById(R.id.tvVersion)
            val tvExit: TextView = findViewById(R.id.tvExit)
            tvName.text = file.fileName
            tvHistory.setOnClickListener {
                getFileVersion(file.id)
                popupWindow.dismiss()
            }
            // Version history is offered only for file types 1 to 4. Leaving the share is offered
            // only at the top level (fId of 0 or below).
            tvHistory.visibility = if (file.fileType in 1..4) View.VISIBLE else View.GONE
            tvExit.visibility = if (fId <= 0) View.VISIBLE else View.GONE
            tvExit.setOnClickListener {
                val listen = object : MessageDialog.ButtonClickListener {
                    // Only button index 1 confirms; any other button leaves the share in place.
                    override fun onClick(v: View?, which: Int) {
                        if (which == 1) exitShared(file)
                    }
                }
                val msg = getString(R.string.是否退出文件共享)
                showConfirm(listen, msg)
                // The popup closes as soon as the dialog is shown; the dialog carries the listener
                // on its own.
                popupWindow.dismiss()
            }
            tvCancel.setOnClickListener { popupWindow.dismiss() }
        }
        popupWindow.apply {
            setBackgroundDrawable(background)
            // isOutsideTouchable is assigned twice, and the later true is the value that holds
            // when the popup is shown.
            isOutsideTouchable = false
            isFocusable = true
            isOutsideTouchable = true
        }
        popupWindow.showAsDropDown(ivBack)
    }

    /**
     * Lists the fetched versions. Tapping one opens the web viewer, titled with the version
     * creator's name, on the version URL wrapped in AppConfig.officeViewUrlFormat.
     */
    private fun showVersionPop(history: ArrayList<FileVersion>) {
        val popView = layoutInflater.inflate(R.layout.pop_round2_list, null)
        val popupWindow = PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val background = resources.getDrawable(R.drawable.transparent)
        popView.apply {
            val layPlaylist: LinearLayout = findViewById(R.id.layPlaylist)
            val tvCancel: TextView = findViewById(R.id.tvClose)
            val layTop2: LinearLayout = findViewById(R.id.layTop2)
            val rvHistory: RecyclerView = findViewById(R.id.rvList)
            rvHistory.layoutManager = LinearLayoutManager(this@ShareFolderActivity)
            rvHistory.adapter = FileVersionAdapter(history).apply {
                setOnItemClickListener(object : FileVersionAdapter.FileVersionItemClickListener {
                    override fun onItemClicked(pos: Int, data: FileVersion) {
                        val bundle = Bundle().apply {
                            putString("name", data.createUserName)
                            putString("url", String.format(AppConfig.officeViewUrlFormat, data.fileUrl))
                        }
                        startActivity(WebActivity().javaClass, bundle)
                    }

                })
            }
            tvCancel.setOnClickListener { popupWindow.dismiss() }
        }
        popupWindow.apply {
            setBackgroundDrawable(background)
            isOutsideTouchable = false
            isFocusable = true
            isOutsideTouchable = true
        }
        popupWindow.showAsDropDown(ivBack)
    }

    /**
     * 确认提示框
     * @param msg tips
     */
    fun showConfirm(listener: MessageDialog.ButtonClickListener?, msg: String?) {
        // The result arrives through the listener; which button was pressed is passed as its
        // second argument.
        val messageDialog = MessageDialog.createWithContent(msg)
        messageDialog.setOnMessageDialogListener(listener)
        messageDialog.show(supportFragmentManager, TAG)
    }

    /**
     * On page 1 a new adapter is built from the given list, using the layout manager and item
     * layout that match listMode. On later pages the caller has already appended to that same
     * list, so the existing adapter is only told to refresh.
     */
    private fun showDiskTree(list: ArrayList<DiskFiles>) {
        if (pageNum == 1) {
            treeAdapter = MyDiskAdapter(list).also {
                if (listMode == 1) {
                    tvModel.isSelected = false
                    rvList.layoutManager = LinearLayoutManager(this)
                    it.setLayoutRes(R.layout.item_disk_main_line)
                } else {
                    tvModel.isSelected = true
                    rvList.layoutManager = GridLayoutManager(this, 2)
                    it.setLayoutRes(R.layout.item_disk_main_grid)
                }
            }
            rvList.adapter = treeAdapter
        } else {
            treeAdapter?.notifyDataSetChanged()
        }
        // The item listener is set again after every page, and its closure captures the list
        // passed on this call.
        treeAdapter?.setBindStatus(View.GONE)
        treeAdapter?.setOnItemClickListener(object : MyDiskAdapter.OnItemActionListener {
            override fun onItemClicked(type: Int, data: DiskFiles) {
                val bundle = Bundle().apply {
                    putString("name", data.fileName)
                }
                // An item with id 0 always opens a nested screen, whatever its type, and still
                // falls through to the menu check below when type is 1.
                if (data.id == 0) {
                    bundle.putInt("fId", data.id)
                    startActivity(ShareFolderActivity::class.java, bundle)
                } else when (type) {
                    0 -> when (data.fileType) {
                        9 -> {
                            bundle.putString("url", data.fileUrl)
                            startActivity(PlayMusicActivity().javaClass, bundle)
                        }
                        0 -> {//文件夹
                            bundle.putInt("fId", data.id)
                            startActivity(ShareFolderActivity::class.java, bundle)
                        }
                        6, 4, 3, 2, 1 -> {
                            bundle.putString("url", String.format(AppConfig.officeViewUrlFormat, data.fileUrl))
                            startActivity(WebActivity().javaClass, bundle)
                        }
                        5 -> {
                            bundle.putString("url", data.fileUrl)
                            startActivity(if (FileUtil().isAudio(data.fileUrl)) PlayMusicActivity().javaClass else PlayActivity().javaClass, bundle)
                        }
                        else -> {//其他
                            bundle.putString("url", String.format(AppConfig.officeViewUrlFormat, data.fileUrl))
                            startActivity(WebActivity().javaClass, bundle)
                        }
                    }
                }
                // Type 1 is the menu action and opens the more-options popup for that item.
                if (type == 1) {
                    showMoreMenuPop(data)
                }
            }


            // Flips the selection flag of the item at pos, redraws only that row and updates the
            // selected count.
            override fun onItemChecked(pos: Int, data: DiskFiles) {
                list[pos].isSelected = !list[pos].isSelected
                treeAdapter?.notifyItemChanged(pos)
                tvNum.text = "${getString(R.string.已选择)} ${treeAdapter!!.getCheckedList().size}"
            }
        })
    }

    //--------------------------------------------https
    private fun stopRefreshAndLoad() {
        // Both calls are made because the same callbacks end either a pull-to-refresh or a
        // load-more.
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }


    /**
     * 获取文件夹内容
     */
    private fun getDiskTree(fId: Int) {
        // userId, page number and page size are always sent; folderId is added only inside a
        // subfolder.
        val params = ArrayList<Param>().apply {
            add(Param("userId", user_2?.id))
            add(Param("pageNum", pageNum))
            add(Param("pageSize", pageSize))
            if (fId > 0) {
                add(Param("folderId", fId))
            }
        }
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_SHARED_FOLDER, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Clearing on page 1 makes a refresh replace the list, while later pages append to
                // it.
                if (pageNum == 1) diskTree.clear()
                val res = GsonUtil.fromJson(resp?.data, DiskFileTree::class.java) as DiskFileTree
                diskTree.addAll(res.result)
                // With totalCount 45 and pageSize 20: after page 1, 20 < 45 keeps load-more on;
                // after page 3, 45 < 45 is false, so it turns off.
                refresh.setEnableLoadMore(diskTree.size < res.totalCount)
                showDiskTree(diskTree)
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshAndLoad()
            }
        }, getToken(), params)
    }

    /**
     * Same paging scheme as getDiskTree, with the typed text sent as fileName, filtered within the
     * current folder when fId is above 0.
     */
    private fun search(fId: Int, fileName: String) {
        val params = ArrayList<Param>().apply {
            add(Param("userId", user_2?.id))
            add(Param("pageNum", pageNum))
            add(Param("fileName", fileName))
            add(Param("pageSize", pageSize))
            if (fId > 0) {
                add(Param("folderId", fId))
            }
        }
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.SEARCH_SHARED_FOLDER, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The search list is reset on page 1 so that a new search term does not keep
                // matches from the previous one.
                if (pageNum == 1) searchTree.clear()
                val res = GsonUtil.fromJson(resp?.data, DiskFileTree::class.java) as DiskFileTree
                searchTree.addAll(res.result)
                // Load-more follows the search total, just as getDiskTree follows the folder
                // total.
                refresh.setEnableLoadMore(searchTree.size < res.totalCount)
                showDiskTree(searchTree)
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshAndLoad()
            }
        }, getToken(), params)
    }

    /**
     * Leaves the share for the file's id. On success the entry is removed locally from both result
     * lists by equality, without fetching the folder again.
     */
    fun exitShared(file: DiskFiles) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.EXIT_SHARED_FOLDER, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                searchTree.remove(file)
                diskTree.remove(file)
                // This repaint relies on the adapter showing whichever of the two lists the entry
                // was just removed from.
                treeAdapter?.notifyDataSetChanged()
                dismissLoading()
                ToastUtils.showResToast(R.string.退出共享成功)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("fileDirectoryId", file.id))
    }

    /**
     * Asks for only the first 10 versions and never pages further. The parameter is the file's id
     * and hides the fId field inside this method.
     */
    private fun getFileVersion(fId: Int) {
        showLoading(TAG)
        val params = ArrayList<Param>().apply {
            add(Param("pageNum", 1))
            add(Param("pageSize", 10))
            add(Param("fileId", fId))
        }
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_FILE_VERSION, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The parsed version list goes straight to the popup, and the loading indicator is
                // closed only after the popup has been built.
                val res = GsonUtil.parseResList(resp?.data, FileVersion::class.java)
                showVersionPop(res.list)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), params)
    }
}
