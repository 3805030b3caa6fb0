/*
 * Shows the course folders downloaded to local storage as a three-column grid and lets the user
 * delete chosen ones. getBookRack scans DirManager.courseFilePath and deletes folders that hold
 * one entry or none. It turns each remaining folder name into a ResBook.BookList in the shared
 * data list, then rebinds the adapter and ends the refresh. The title's right text switches edit
 * mode, which shows the checkboxes and the delete button. Delete opens a confirm dialog, then
 * deleteBookRack removes the folders on disk and remove drops the same entries from data.
 */
package com.norroza.online.edu.view.activity.bookrack

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResBook
import com.norroza.online.edu.common.adapter.bookrack.BookRackListAdapter
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MessageDialog

import java.io.File

import kotlinx.android.synthetic.main.activity_book_rack.*

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils
import unnamed.txtRes

/**
 * 已下载课件
 */
class BookDownloadActivity : UIActivity() {

    private val TAG = BookDownloadActivity::class.java.name
    private var pageSize = 10
    private var pageNum = 1
    private val data = ArrayList<ResBook.BookList>()
    /**
     * The adapter is built over the same data list that getBookRack clears and refills, so the
     * list and the grid share one backing list.
     */
    var adp = BookRackListAdapter(data, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_rack)
        setStatusBar(false, true)
        init()
    }

    /**
     * 初始化
     */
    private fun init() {
        rvList.layoutManager = LinearLayoutManager(this)
        cvTitle.setTitleWithBack(getString(R.string.self_course_ware), this)
        cvTitle.getRightTxtView().txtRes(R.string.edit)
        cvTitle.getRightTxtView().setOnClickListener {
            //编辑删除
            if (cvTitle.getRightTxtView().text.toString().contains(getString(R.string.cancel))) {
                tvDelete.visibility = View.GONE
                cvTitle.getRightTxtView().txtRes(R.string.edit)
                adp.setCheckboxVisibility(View.GONE)
            } else {
                cvTitle.getRightTxtView().txtRes(R.string.cancel)
                tvDelete.visibility = View.VISIBLE
                adp.setCheckboxVisibility(View.VISIBLE)
            }

        }
        llSearch.visibility = View.GONE
        rvList.layoutManager = GridLayoutManager(this, 3)

        // Load-more is turned off, so only pull-to-refresh triggers a rescan of the disk.
        refresh.setEnableLoadMore(false)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getBookRack()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getBookRack()
            }
        })
        // The scan runs here only with storage permission; otherwise permission is requested and
        // the list stays empty for now.
        if (hasSDPermission()) {
            getBookRack()
        } else {
            requestSDPermission()
        }
        tvDelete.setOnClickListener {
            if (adp.checkedBooks.isEmpty()) {
                ToastUtils.showFormattedToast("请先选择要删除的书籍")
            } else {
                showConfirmDialog(adp.checkedBooks)
            }
        }
    }

    /**
     * 适配器
     */
    private fun setAdapter() {
        tvDelete.visibility = View.GONE
        // pageNum stays at 1 in this class, so each scan creates and attaches a new adapter and
        // hides the delete button.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
        } else {
            adp = BookRackListAdapter(data, this)
            rvList.adapter = adp
            adp.setOnItemClickListener(object : BookRackListAdapter.OnItemClickListener {
                override fun onItemClicked(position: Int, book: ResBook.BookList) {
                    // Position -2 is treated as a checkbox change, not an item open, and refreshes
                    // the delete label's count.
                    if (position == -2) {
                        //点击多选删除
                        setDelTxt()
                    } else {
                        //点击正常课件
                        val b = Bundle()
                        b.putInt("book_id", book.getBookId())
                        startActivity(DownLoadFileActivity().javaClass, b)
                    }
                }
            })
        }
    }

    private fun setDelTxt() {
        if (adp.checkedBooks.isNotEmpty()) {
            // With 3 books checked, the label shows delete_num formatted with 3.
            tvDelete.text = getString(R.string.delete_num, adp.checkedBooks.size)
        } else {
            tvDelete.txtRes(R.string.delete)
        }
    }


    /**
     * 读取本地已下载的课件
     */
    private fun getBookRack() {
        // Clearing first keeps the list in step with what is on disk now, not stacked on the last
        // scan.
        data.clear()
        val dir = File(DirManager.courseFilePath)
        val fs = dir.listFiles()
        fs?.forEach { sf ->
            if (sf.isDirectory) {
                val files = sf.listFiles()
                // A folder with zero or one entry is taken as holding no courseware and is deleted
                // from disk.
                if (files.isEmpty() || files.size <= 1) {
                    //没有子目录或者没有课件文件,删除文件夹
                    FileUtil().delete(sf)
                } else {
                    //目录正常
                    val item = ResBook.BookList()
                    // A folder named "12_Math" gives id 12 and name "Math". "12_Intro_Math" gives
                    // only "Intro". A non-numeric prefix throws in toInt, and that folder is
                    // skipped but kept on disk.
                    val split = sf.name.split("_")
                    try {
                        item.setBookId(split[0].toInt())
                        if (split.size > 1) {
                            item.setBookName(split[1])
                        }
                        item.setCheck(false)
                        // The cover is looked for inside the folder, as a file named after the
                        // folder plus ".jpg".
                        item.setImgUrl(sf.absolutePath + File.separator + sf.name + ".jpg")
                        data.add(item)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        setAdapter()
        stopRefreshAndLoad()
    }

    /**
     * 展示可删除的弹窗
     */
    private fun showConfirmDialog(list: ArrayList<ResBook.BookList>) {
        val dialog = MessageDialog.createWithContent("是否删除已选中的课件资料？")
        dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, pos: Int) {
                // Only pos 1 deletes; the dialog is dismissed whichever button was pressed.
                if (pos == 1) {
                    deleteBookRack(list)
                }
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, TAG)
    }


    /**
     * 删除书架
     */
    private fun deleteBookRack(values: ArrayList<ResBook.BookList>) {
        values.forEach {
            // The folder name is rebuilt in the same id_name form that getBookRack parsed.
            FileUtil().delete(DirManager.getCourseWare(it.getBookId().toString() + "_" + it.getBookName()))
        }
        remove(values)
    }

    /**
     * 删除当前已选择的课件资料
     */
    private fun remove(value: ArrayList<ResBook.BookList>) {
        value.forEach {
            // Entries are matched through contains and remove, so each checked item must equal an
            // element of data to leave the grid.
            if (data.contains(it)) {
                data.remove(it)
            }
        }
        ToastUtils.showFormattedToast("课件资料删除成功")
        tvDelete.visibility = View.GONE
        adp.notifyDataSetChanged()
    }

    override fun onRestart() {
        super.onRestart()
        // Rescans on return to this screen so the grid matches the disk.
        getBookRack()
    }


    /**
     * 停止刷新或者加载
     */
    private fun stopRefreshAndLoad() {
        // Both are finished because either gesture may be running.
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }
}
