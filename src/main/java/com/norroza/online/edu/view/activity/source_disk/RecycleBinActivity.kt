/*
 * Shows the recycle-bin contents of one folder as a paged list that the user can refresh, search,
 * restore from or delete from. The folder id comes from the intent extras, and every list request
 * is an async GET through OkHttpUtil. A success callback fills diskTree, or searchTree when the
 * search box has text, clearing it first on page 1, then passes that list to showDiskTree.
 * showDiskTree builds a new adapter on page 1 or refreshes the current one on later pages.
 * checkedMode toggles a selection mode that reveals the check bar and wires select-all, restore
 * and delete, and any reload leaves that mode. Restore and delete send the chosen ids as one
 * comma-joined string and then reload page 1 of the folder list.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.SourceDiskApi
import com.norroza.online.edu.api.bean.response.source_disk.DiskFileTree
import com.norroza.online.edu.api.bean.response.source_disk.DiskFiles
import com.norroza.online.edu.common.adapter.source_disk.MyDiskAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.MarqueeTextView
import com.norroza.online.edu.widget.MessageDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.txtRes

/**
 * Describe: 回收站
 *
 */
class RecycleBinActivity : UIActivity() {

    /**
     * Used as the OkHttpUtil request tag, the dialog fragment tag and the loading tag.
     */
    private val TAG = javaClass.name

    /**
     * Sent as pageSize with every list and search request, so each loaded page holds at most 20
     * entries.
     */
    private var pageSize = 20//每页记录数
    /**
     * Shared by the folder list and the search, so any switch between them resets it to 1; page 1
     * replaces the backing list and later pages append to it.
     */
    private var pageNum = 1//当前页码
    /**
     * Stays 0 when no extra is given, and only a positive value is sent as "id", so 0 requests the
     * top level.
     */
    private var fId = 0
    private var canChecked = false//是否在选择模式

    /**
     * This list and searchTree are the backing lists handed to the adapter; which one is on screen
     * depends on the last page-1 load.
     */
    private val diskTree: MutableList<DiskFiles> = ArrayList()//网盘结构
    private val searchTree: MutableList<DiskFiles> = ArrayList()//搜索结果
    /**
     * Rebuilt on every page-1 load, so a reference held from an earlier load can point at a
     * detached adapter.
     */
    var treeAdapter: MyDiskAdapter? = null//网盘适配器


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recycle_bin)
        init()
    }


    /**
     * 初始化控件
     */
    private fun init() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)

        //清空回收站
        findViewById<TextView>(R.id.tvRight1).setOnClickListener {
           val l= object : MessageDialog.ButtonClickListener {
                override fun onClick(dialog: View?, confirm: Int) {
                    // Only a confirm value of 1 acts; any other button just closes the dialog.
                    if (confirm == 1) clearRecycle()
                }
            }
            showConfirm(l, getString(R.string.是否清空回收站))
        }

        //刷新加载
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // A pull-down restarts at page 1 and picks the folder list or the search by whether
            // the search box is empty.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                val searchText = findViewById<ClearEditText>(R.id.edtSearch)
                if (searchText.text.isNullOrEmpty()) {
                    pageNum = 1
                    getDiskTree(fId)
                } else {
                    pageNum = 1
                    search(fId, searchText.text.toString())
                }
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request, and the same query choice as refresh
                // decides which list the next page is appended to.
                pageNum++
                val searchText = findViewById<ClearEditText>(R.id.edtSearch)
                if (searchText.text.isNullOrEmpty()) {
                    getDiskTree(fId)
                } else {
                    search(fId, searchText.text.toString())
                }
            }
        })

        val searchText = findViewById<ClearEditText>(R.id.edtSearch)
        // Each text change restarts at page 1, so clearing the box falls back to the full folder
        // list and typing reruns the search.
        searchText.afterTextChanged { s ->
            if (s.isEmpty()) {
                pageNum = 1
                getDiskTree(fId)
            } else {
                pageNum = 1
                search(fId, s)
            }
        }

        //选择模式
        findViewById<ImageView>(R.id.ivRight2).setOnClickListener { checkedMode() }

        intent.extras?.let {
            // getInt yields 0 when the key is missing, which keeps the request at the top level.
            fId = it.getInt("fId")
            val tvTitle = findViewById<MarqueeTextView>(R.id.tvTitle)
            tvTitle.text = it.getString("name", getString(R.string.回收站))
        }
        // The first load always uses the folder list, since the search box starts out empty.
        getDiskTree(fId)
    }

    /**
     * 选择模式
     */
    private fun checkedMode() {
        // Leaving selection mode restores the title bar and hides the bottom action bar with
        // INVISIBLE, so it still keeps its space.
        if (canChecked) {
            canChecked = false
            findViewById<RelativeLayout>(R.id.rlCheckBar).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlTitle).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlBottom).visibility = View.INVISIBLE
            // Flags in both lists are cleared, so switching between search and folder list cannot
            // bring back stale selections.
            for (f in diskTree + searchTree) f.isSelected = false
            findViewById<MarqueeTextView>(R.id.tvNum).text = ""
        } else {
            canChecked = true
            findViewById<RelativeLayout>(R.id.rlCheckBar).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlBottom).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlTitle).visibility = View.GONE
        }
        treeAdapter?.setChecked(canChecked)

        // The click listeners are set again on every toggle and replace the old ones; select-all
        // works on whichever list matches the search box state.
        findViewById<TextView>(R.id.tvCheckedAll).setOnClickListener {
            val shown = if (findViewById<ClearEditText>(R.id.edtSearch).text.isNullOrEmpty()) diskTree else searchTree
            // The button's current label decides the direction: when it reads selectAll, every
            // shown entry gets selected and the label switches to the cancel text.
            if (findViewById<TextView>(R.id.tvCheckedAll).text == getString(R.string.selectAll)) {
                findViewById<TextView>(R.id.tvCheckedAll).txtRes(R.string.取消全选)
                for (f in shown) f.isSelected = true
                treeAdapter?.notifyDataSetChanged()
            } else {
                findViewById<TextView>(R.id.tvCheckedAll).txtRes(R.string.selectAll)
                for (f in shown) f.isSelected = false
                treeAdapter?.notifyDataSetChanged()
            }
        }

        //恢复选中
        findViewById<TextView>(R.id.reStore).setOnClickListener {
            // A null adapter or an empty checked list only shows a toast, with no dialog.
            if (treeAdapter?.getCheckedList().isNullOrEmpty()) {
                ToastUtils.showResToast(R.string.selectFolder)
            }else{
                val l=object : MessageDialog.ButtonClickListener {
                    override fun onClick(dialog: View?, confirm: Int) {
                        // Type 1 sends the checked ids to the restore endpoint.
                        if (confirm == 1) restoreOrDelFile(treeAdapter!!.getCheckedList(), 1)
                    }
                }
                showConfirm(l, getString(R.string.是否恢复选中文件))
            }
        }

        //删除选中
        findViewById<TextView>(R.id.tvDel).setOnClickListener {
            if (treeAdapter?.getCheckedList().isNullOrEmpty()) {
                ToastUtils.showResToast(R.string.selectFolder)
            }else{
                val l=object : MessageDialog.ButtonClickListener {
                    override fun onClick(dialog: View?, confirm: Int) {
                        // Type -1 sends the checked ids to the delete endpoint.
                        if (confirm == 1) restoreOrDelFile(treeAdapter!!.getCheckedList(), -1)
                    }
                }
                showConfirm(l, getString(R.string.是否删除选中的文件msg))
            }
        }

        findViewById<TextView>(R.id.tvCancel).setOnClickListener { checkedMode() }
    }

    /**
     * 更多菜单
     */
    private fun showMoreMenuPop(data: DiskFiles) {
        val view = layoutInflater.inflate(R.layout.pop_recycle_menu, null)
        // The popup fills the whole window and is anchored below the back button.
        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        /** 设置popupwindow背景颜色  */
        val drawable = resources.getDrawable(R.drawable.transparent)

        val tvTitle = view.findViewById<TextView>(R.id.tvName)
        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)
        val tvRestore = view.findViewById<TextView>(R.id.tvRestore)
        val tvDel = view.findViewById<TextView>(R.id.tvDel)

        tvTitle.text = data.fileName
        //恢复
        tvRestore.setOnClickListener {
            val l=object : MessageDialog.ButtonClickListener {
                override fun onClick(dialog: View?, confirm: Int) {
                    // The confirm callback captures this entry's id, so it still works after the
                    // popup is dismissed on the next line.
                    if (confirm == 1) restoreOrDelFile(arrayListOf(data.id), 1)
                }
            }
            showConfirm(l, getString(R.string.是否恢复选中文件))
            popupWindow.dismiss()
        }

        //删除
        tvDel.setOnClickListener {
            val l=object : MessageDialog.ButtonClickListener {
                override fun onClick(dialog: View?, confirm: Int) {
                    if (confirm == 1) restoreOrDelFile(arrayListOf(data.id), -1)
                }
            }
            showConfirm(l, getString(R.string.是否删除选中的文件msg))
            popupWindow.dismiss()
        }

        //取消
        tvCancel.setOnClickListener { popupWindow.dismiss() }

        popupWindow.setBackgroundDrawable(drawable)
        popupWindow.isOutsideTouchable = false
        // Focusable together with outside-touchable lets back presses and taps outside the content
        // dismiss the popup.
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.showAsDropDown(findViewById(R.id.ivBack))
    }


    private fun showConfirm(l:MessageDialog.ButtonClickListener?,msg:String){
        // Shared by all confirmations: the listener gets the button result and the dialog is shown
        // under TAG.
        val dialog = MessageDialog.createWithContent(msg)
        dialog.setOnMessageDialogListener(l)
        dialog.show(supportFragmentManager, TAG)
    }

    private fun showDiskTree(lst: ArrayList<DiskFiles>) {
        // On later pages the adapter already holds this same list object, because switching query
        // resets pageNum to 1, so a notify is enough to show the appended entries.
        if (pageNum == 1) {
            treeAdapter = MyDiskAdapter(lst)
            treeAdapter?.setChecked(canChecked)
            findViewById<RecyclerView>(R.id.rvList).adapter = treeAdapter
        } else {
            treeAdapter?.notifyDataSetChanged()
        }

        // When selection mode is on, checkedMode() toggles it off. So any reload leaves selection
        // mode and clears every isSelected flag in diskTree and searchTree.
        if (canChecked) checkedMode()

        // The row layout and item listener are set on each call, so they also apply to an adapter
        // that was just created.
        treeAdapter?.setLayoutRes(R.layout.item_disk_main_line)
        treeAdapter?.setOnItemClickListener(object : MyDiskAdapter.OnItemActionListener {
            override fun onItemChecked(pos: Int, data: DiskFiles) {
                // Flips the flag in the list this adapter was built from, using the adapter
                // position as the index.
                lst[pos].isSelected = !lst[pos].isSelected
            }

            override fun onItemClicked(type: Int, item: DiskFiles) {
                //点击文件夹，进入文件夹
                if (type == 0) {
                    // A fileType of 0 opens another instance of this screen, whose init reads the
                    // name as title and the id as fId.
                    if (item.fileType == 0) {
                        val bundle = Bundle()
                        bundle.putString("name", item.fileName)
                        bundle.putInt("fId", item.id)
                        startActivity(RecycleBinActivity::class.java, bundle)
                    }
                }
                //更多操作
                if (type == 1) {
                    showMoreMenuPop(item)
                }

            }
        })
    }

    private fun stopRefreshAndLoad() {
        // Both finish calls are made, so whichever of refresh or load-more is active stops.
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * 获取目录列表和文件列表
     * @param fId 文件夹id
     */
    private fun getDiskTree(fId: Int) {
        val param: MutableList<Param> = ArrayList()
        param.add(Param("userId", user_2?.id))
        param.add(Param("pageNum",pageNum))
        param.add(Param("pageSize", pageSize))
        // The folder id is added only for real subfolders, so the top level sends no "id" at all.
        if (fId > 0) param.add(Param("id",fId))
        OkHttpUtil
                .getInstance()
                .requestAsyncGet(SourceDiskApi.GET_RECYCLE_LIST, TAG, object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        if (pageNum == 1) {
                            diskTree.clear()
                        }
                        // The response data is parsed as a DiskFileTree, whose result holds this
                        // page and whose totalCount holds the overall count.
                        val treeRes=GsonUtil.fromJson(resp?.data,DiskFileTree::class.java) as DiskFileTree
                        diskTree.addAll(treeRes.result)
                        showDiskTree(diskTree as ArrayList<DiskFiles>)

                        // Load-more stays enabled while fewer entries are held than the total;
                        // with 45 items, pages give 20, 40 and 45 held, and the third page turns
                        // it off.
                        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(diskTree.size < treeRes.totalCount)
                        stopRefreshAndLoad()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showToast(e)
                        stopRefreshAndLoad()
                    }
                }, getToken(), param)
    }


    /**
     * 搜索
     */
    private fun search(fId: Int, fileName: String) {
        val param: MutableList<Param> = ArrayList()
        param.add(Param("userId", user_2?.id))
        param.add(Param("pageNum", pageNum))
        param.add(Param("fileName", fileName))
        param.add(Param("pageSize", pageSize))
        // Search is limited to the current folder in the same way as the list request.
        if (fId > 0) param.add(Param("id",fId))

        OkHttpUtil
                .getInstance()
                .requestAsyncGet(SourceDiskApi.SEARCH_RECYCLE_LIST, TAG, object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {

                        if (pageNum == 1) searchTree.clear()
                        // Search results come as a paged list object with list and total instead
                        // of a DiskFileTree.
                        val listRes= GsonUtil.parseResList(resp?.data,DiskFiles::class.java)
                        searchTree.addAll(listRes.list)
                        showDiskTree(searchTree as ArrayList<DiskFiles>)

                        // The same load-more rule as the folder list, compared against the search
                        // total.
                        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(searchTree.size < listRes.total)
                        stopRefreshAndLoad()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showToast(e)
                        stopRefreshAndLoad()
                    }
                }, getToken(), param)
    }


    /**
     * 恢复或删除文件或文件夹
     * @param lst 选中文件
     * @param type 1:恢复 -1:删除
     */
    private fun restoreOrDelFile(lst: ArrayList<Int>, type: Int) {
        showLoading(TAG)
        // The ids are joined with commas without a leading comma, so ids 3, 7 and 9 give "3,7,9".
        var str = ""
        for (id in lst) {
            str+=if (str.isEmpty()) id else ",$id"
        }
        OkHttpUtil
                .getInstance()
                .requestAsyncGet(if (type == -1)SourceDiskApi.DELETE_RECYCLE_LIST
                else SourceDiskApi.RESTORE_RECYCLE_LIST,
                        TAG, object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        dismissLoading()
                        // After success the folder list is reloaded from page 1 even when a search
                        // is shown, and that reload leaves selection mode.
                        pageNum = 1
                        getDiskTree(fId)

                        ToastUtils.showResToast(R.string.success)
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showToast(e)
                        dismissLoading()
                    }
                }, getToken(), Param("idList", str))
    }


    /**
     * 清空回收站
     */
    private fun clearRecycle() {
        showLoading(TAG)

        // The clear request sends only the token, with no folder id or page parameters.
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.CLEAR_RECYCLE_BIN, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Only diskTree is emptied on success, and the adapter is notified so the rows
                // disappear.
                diskTree.clear()
                treeAdapter?.notifyDataSetChanged()

                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }
        }, getToken())
    }

}
