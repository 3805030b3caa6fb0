/*
 * Shows a book's courseware list, lets the user select entries, and downloads them into a per-book
 * folder, deletes local copies, or opens an entry in a web viewer. Intent extras supply the book
 * id, name and cover URL, and getCourseWare fetches the list by id. setBookInfo parses the reply
 * into bookCourseWare and shows it through the `not` list. The bottom button reads the adapter's
 * checked items and branches on the radio group: it deletes the local files, or downloads after a
 * network check and an optional confirm dialog. Every target path passes through courseWarePath,
 * which refuses names that would resolve outside the book's folder.
 */
package com.norroza.online.edu.view.activity.bookrack

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.BookCourseWare
import com.norroza.online.edu.api.bean.response.BookCourseWare.ListBean
import com.norroza.online.edu.common.adapter.bookrack.CourseWareListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.widget.MessageDialog

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_course_ware_list.*

import unnamed.AppConfig
import unnamed.ApkDownloadDialog
import unnamed.ImageLoader2
import unnamed.MiscUtils
import unnamed.NetworkUtil
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils
import unnamed.txtRes

/**
 * Screen state lives in the fields below, and the click listeners read them, so swapping adp or
 * refilling the lists changes what every handler sees.
 */
class CourseWareListActivity : UIActivity() {

    private val TAG: String = javaClass.name


    /**
     * Paging counters that only the refresh listener changes; getCourseWare builds its URL from
     * bookId alone.
     */
    private var pageSize = 10
    private var pageNum = 1

    /**
     * These defaults remain only when there are no intent extras; otherwise the getString defaults
     * of "-1" take over for missing keys.
     */
    private var bookId = "-1"
    private var bookName = ""

    private var imgUrl = ""


    private var bookCourseWare: BookCourseWare? = null
    /**
     * Entries split by local presence: `has` for files already in the book folder, `not` for the
     * rest.
     */
    private val has = arrayListOf<ListBean>()
    private val not = arrayListOf<ListBean>()
    /**
     * Starts on the empty `has` list; setAdapter replaces it with a new adapter each time data
     * arrives.
     */
    private var adp = CourseWareListAdapter(has)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_ware_list)
        setStatusBar(false, true)
        init()
    }


    private fun init() {
        rgDown.visibility = View.GONE
        val extras = intent.extras
        extras?.apply {
            bookId = getString("book_id", "-1")
            bookName = getString("book_name", "-1")
            imgUrl = getString("book_img", "-1")
            // The fetch starts only when extras exist; with no extras the list stays empty.
            getCourseWare()
        }
        rvList.layoutManager = LinearLayoutManager(this)

        cvTitle.setTitleWithBack(getString(R.string.课件资料), this)

        rgDown.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rbHas) {
                setAdapter(has)
                btnDo.txtRes(R.string.delete)
                cvTitle.rightTxtView.txtRes(R.string.select)
                llAll.visibility = View.GONE
            } else {
                btnDo.txtRes(R.string.downLoad)
                setAdapter(not)
                cvTitle.rightTxtView.txtRes(R.string.select)
                llAll.visibility = View.GONE
            }
        }


        tvAll.setOnClickListener {
            ckAll.isChecked = !ckAll.isChecked
        }
        // Each toggle checks or unchecks every row, then refreshes the counter, e.g. 3 of 10 rows
        // gives the selected label followed by "3/10".
        ckAll.setOnCheckedChangeListener { _, isChecked ->
            adp.checkAll(isChecked)
            tvState.text = getString(R.string.已选择) + adp.getCheck().size + "/" + adp.itemCount
        }

        // The radio group picks the action: rbHas deletes the checked local files, and any other
        // choice downloads them.
        btnDo.setOnClickListener {
            if (rgDown.checkedRadioButtonId == R.id.rbHas) { //删除
                if (adp.getCheck().size > 0) {
                    showConfirmDialog(adp.getCheck())
                } else {
                    ToastUtils.showFormattedToast("请选择要删除的课件")
                }
            } else { //下载
                if (adp.getCheck().size < 1) {
                    ToastUtils.showFormattedToast("请选择要下载的课件")
                    return@setOnClickListener
                }

                // The network type is compared as a string. "FAIL" stops here, any type other than
                // "WIFI" asks for confirmation first, and Wi-Fi downloads at once.
                if (NetworkUtil.getNetworkType(this) == "FAIL") {
                    ToastUtils.showFormattedToast("网络连接失败")
                    return@setOnClickListener
                } else if (NetworkUtil.getNetworkType(this) != "WIFI") {
                    showDialog(adp.getCheck())
                } else {
                    doDownLoad(adp.getCheck())
                }
            }
        }

        // Pull-to-refresh and load-more are both switched off, so the listener below has no effect
        // while they stay disabled.
        refresh.setEnableLoadMore(false)
        refresh.setEnableRefresh(false)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getCourseWare()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getCourseWare()
            }
        })
    }

    private fun setAdapter(data: ArrayList<ListBean>) {
        // A fresh adapter starts with no checked items, so changing tabs or reloading clears the
        // selection.
        adp = CourseWareListAdapter(data)
        rvList.adapter = adp
        adp.setOnItemClickListener(object : CourseWareListAdapter.CourseWareItemClickListener {
            override fun onItemClicked(pos: Int, data: ListBean) {
                // -2: selection changed, -1: delete the item, otherwise open it
                when (pos) {
                    -2 ->
                        tvState.text = getString(R.string.已选择) + adp.getCheck().size + "/" + adp.itemCount

                    -1 ->
                        showConfirmDialog(arrayListOf(data))

                    else -> {
                        // Any non-negative position opens the entry's remote URL in the viewer;
                        // the local file is not used.
                        val url = data.url
                        val name = data.name
                        toWeb(url, name)
                    }
                }
            }
        })
    }

    private fun toWeb(resource: String, name: String) {
        val bundle = Bundle().apply {
            // The resource URL is placed into the configured office-viewer URL format before it is
            // handed to WebActivity.
            putString("url", AppConfig.officeViewUrlFormat.format(resource))
            putString("name", name)
        }
        startActivity(WebActivity().javaClass, bundle)
    }

    private fun showConfirmDia() {
        val msg = MessageDialog.createWithContent("当前应用无法打开文件，是否去下载相关应用？").apply {
            setOnMessageDialogListener { _, which ->
                if (which == 1) {
                    MiscUtils.openMarket(
                        this@CourseWareListActivity, "cn.wps.moffice_eng", ""
                    )
                }
                // The dialog is dismissed whatever button was pressed; only which == 1 takes the
                // action.
                this.dismiss()
            }
        }
        msg.show(supportFragmentManager, TAG)
    }

    private fun showConfirmDialog(arr: ArrayList<ListBean>) {
        val msg = MessageDialog.createWithContent("是否删除已选中的课件资料？").apply {
            setOnMessageDialogListener { _, which ->
                if (which == 1) {
                    delete(arr)
                }
                this.dismiss()
            }
        }
        msg.show(supportFragmentManager, TAG)
    }

    private fun showDialog(arr: ArrayList<ListBean>) {
        val msg = MessageDialog.createWithContent("当前不是在WIFI网络下，是否继续下载课件？").apply {
            setOnMessageDialogListener { _, which ->
                if (which == 1) {
                    doDownLoad(arr)
                }
                this.dismiss()
            }
        }
        msg.show(supportFragmentManager, TAG)
    }

    /**
     * save book cover
     */
    private fun saveHeader() {
        // The cover goes into the same book folder as "<bookId>_<bookName>.jpg". A name that
        // resolves outside that folder aborts the save.
        val headPath = courseWarePath(bookId + "_" + bookName + ".jpg") ?: return
        // The image is downloaded only when a cover URL exists and no file is already at that
        // path, so a repeat download does not fetch the cover again.
        if (imgUrl.isNotEmpty() && !FileUtil().isExists(headPath)) {
            ImageLoader2.downloadAndSaveImage(this, imgUrl, headPath)
        }
    }

    private fun doDownLoad(arr: ArrayList<ListBean>) {
        // Without storage permission the request is made and nothing is queued; the user has to
        // press the button again.
        if (hasSDPermission()) {
            val url = arrayListOf<String>()
            val paths = arrayListOf<String>()   //local path
            arr.forEach {
                // A rejected name skips both lists, so urls[i] and paths[i] stay paired for the
                // same entry.
                val path = courseWarePath(it.name) ?: return@forEach
                url.add(it.url)
                paths.add(path)
            }
            showDlg(url, paths)
        } else {
            requestSDPermission()
        }
    }

    private fun courseWarePath(name: String): String? {
        val dir = DirManager.getCourseWare(bookId + "_" + bookName)
        val path = dir + File.separator + name
        // Canonical paths resolve ".." segments. For a folder /a/b, the name "../x.pdf" becomes
        // /a/x.pdf, which does not start with "/a/b/", so null is returned.
        val base = File(dir).canonicalPath + File.separator
        return if (File(path).canonicalPath.startsWith(base)) path else null
    }


    private fun showDlg(urls: ArrayList<String>, paths: ArrayList<String>) {
        // If every name was rejected, or nothing was selected, no download dialog is created.
        if (urls.isEmpty()) return
        val dialog = ApkDownloadDialog(this)
        dialog.setCancelable(false)
        // The dialog is not cancelable. Its URL/path pairs are set next, and its dismiss listener
        // posts the completion toast.
        dialog.setClickListener { _, _ ->
        }
        dialog.setTasks(urls, paths)
        dialog.setDismissListener {
            ToastUtils.showFormattedToast("课件下载完成，请到我的>我下载的课件资料中进行查看！")
        }
        saveHeader()
    }

    /**
     * 获取图书课件
     */
    private fun getCourseWare() {
        // The book id is appended directly to the endpoint, and TAG both tags the request and
        // names the loading indicator.
        val url = Api().GET_BOOK_COURSE_WARE + bookId
        showLoading(TAG)
        val vParamsMap: MutableList<Param> =
            arrayListOf()

        OkHttpUtil.getInstance()
            .requestAsyncGet(url, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The indicator is dismissed and the refresh animations stopped before
                    // parsing, so a parse failure still leaves the UI unlocked.
                    dismissLoading()
                    stopRefreshAndLoad()
                    setBookInfo(resp?.data)
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    stopRefreshAndLoad()
                    dismissLoading()
                }
            }, getToken(), vParamsMap)
    }

    /**
     * 停止刷新或加载
     */
    private fun stopRefreshAndLoad() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun getLocal() {
        has.clear()
        not.clear()
        bookCourseWare?.apply {
            // File names in the book folder are matched against entry names exactly. A missing or
            // empty folder sends every entry to `not`.
            val filesName = File(DirManager.getCourseWare(bookId + "_" + bookName)).list()
            if (filesName != null && filesName.isNotEmpty()) {
                list.forEach {
                    // isExit records the split on each bean, so the adapter can show whether the
                    // file is on disk.
                    if (filesName.contains(it.name)) {
                        it.isExit = true
                        has.add(it)
                    } else {
                        it.isExit = false
                        not.add(it)
                    }
                }
            } else {
                not.addAll(list)
            }
            // The adapter follows whichever tab is currently checked, so the view stays on the
            // same tab after a reload.
            if (rgDown.checkedRadioButtonId == R.id.rbHas) {
                setAdapter(has)
            } else {
                setAdapter(not)
            }
        }
    }

    private fun delete(arr: ArrayList<ListBean>) {
        // The folder is listed once, and only entries whose exact name is present are deleted;
        // selected entries with no local file are skipped.
        val filesName = File(DirManager.getCourseWare(bookId + "_" + bookName)).list()
        if (filesName != null && filesName.isNotEmpty()) {
            arr.forEach {
                if (filesName.contains(it.name)) {
                    FileUtil().delete(DirManager.getCourseWare(bookId + "_" + bookName) + File.separator + it.name)
                }
            }
        }
        // The success toast is shown whether or not any file was removed.
        ToastUtils.showFormattedToast("课件资料删除成功")
        // Reloading goes through setBookInfo, which puts the full list back under `not` and drops
        // the current selection.
        getCourseWare()
    }

    private fun setBookInfo(res: String?) {
        // The parsed object replaces any earlier one. Its list is copied whole into `not`, without
        // checking which files are on disk.
        bookCourseWare = GsonUtil.fromJson(res, BookCourseWare().javaClass) as BookCourseWare
        not.clear()
        not.addAll(bookCourseWare!!.list)
        setAdapter(not)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }
}
