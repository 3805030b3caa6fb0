/*
 * Lists the courseware files saved on the device for one book, and lets the user open them or
 * delete them. The book id from the launching intent picks that book's folder under the course
 * file directory. getLocal scans that folder into the shared list `has`, and setAdapter then
 * builds a new list adapter over it, so every rescan resets selection. The title's right-hand text
 * doubles as the mode flag: while it reads the select string the list is in browse mode, otherwise
 * it is in selection mode with a select-all bar and a counter. Deleting goes through a confirm
 * dialog, then rescans and returns to browse mode.
 */
package com.norroza.online.edu.view.activity.bookrack

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.BookCourseWare
import com.norroza.online.edu.common.adapter.bookrack.CourseWareListAdapter
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.File
import unnamed.FileOpenUtil
import unnamed.MiscUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils
import unnamed.txtRes

class DownLoadFileActivity : UIActivity() {

    /**
     * Class name, used as the fragment tag when showing dialogs.
     */
    private val TAG: String = javaClass.name

    private var pageSize = 10
    private var pageNum = 1
    /**
     * Stays -1 when the intent carries no "book_id" extra.
     */
    private var bookId = -1
    /**
     * Filled by getLocal and handed to each new adapter, so it is the list the adapter shows; it
     * is cleared at the start of every scan.
     */
    private val has = arrayListOf<BookCourseWare.ListBean>()
    /**
     * Replaced by setAdapter on every scan, so the listeners below read this field each time
     * instead of keeping their own reference.
     */
    var adp = CourseWareListAdapter(has)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_ware_list)
        setStatusBar(false, true)
        init()
    }

    @SuppressLint("SetTextI18n")
    private fun init() {
        intent.extras?.let {
            bookId = it.getInt("book_id", -1)
        }
        findViewById<RadioGroup>(R.id.rgDown).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.课件资料), this)
        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView
                .txtRes(R.string.select)
        // The mode is decided by whether the label contains the select string. Entering selection
        // mode shows the select-all bar and the counter "x/y", where x is the number of checked
        // entries and y is itemCount.
        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text.contains(getString(R.string.select))) {
                    findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.txtRes(R.string.cancel)
                    findViewById<LinearLayout>(R.id.llAll).visibility = View.VISIBLE
                    adp.setChecked(true)
                    findViewById<TextView>(R.id.tvState).text = getString(R.string.已选择) + adp.getCheck().size + "/" + adp.itemCount
                } else {
                    findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.txtRes(R.string.select)
                    findViewById<LinearLayout>(R.id.llAll).visibility = View.GONE
                    adp.setChecked(false)
                }
            }
        })
        // Tapping the label flips the checkbox, which then runs the checkbox listener below.
        findViewById<TextView>(R.id.tvAll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<CheckBox>(R.id.ckAll).isChecked = !findViewById<CheckBox>(R.id.ckAll).isChecked
            }
        })
        // Runs both for direct taps and for the label above; it checks or unchecks every entry,
        // then refreshes the counter.
        findViewById<CheckBox>(R.id.ckAll).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                adp.checkAll(isChecked)
                findViewById<TextView>(R.id.tvState).text = getString(R.string.已选择) + adp.getCheck().size + "/" + adp.itemCount
            }
        })

        // With nothing checked only a toast is shown; otherwise the checked entries go to the
        // delete confirmation.
        findViewById<Button>(R.id.btnDo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (adp.getCheck().size > 0) {
                    showConfirmDialog(adp.getCheck())
                } else {
                    ToastUtils.showFormattedToast("请先选择要删除的课件")
                }
            }
        })
        // Only pull-to-refresh is active, and both callbacks rescan the whole folder because there
        // is no paging.
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getLocal()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                getLocal()
            }
        })
        // Scanning needs storage access, so it runs here only if that access is already granted.
        if (hasSDPermission()) {
            getLocal()
        } else {
            requestSDPermission()
        }
    }

    /**
     * Builds a fresh adapter on each call, so checks and selection mode held by the old one are
     * dropped; the per-row button is hidden.
     */
    private fun setAdapter(data: ArrayList<BookCourseWare.ListBean>) {
        adp = CourseWareListAdapter(data)
        adp.setButtonVisivle(View.GONE)
        findViewById<RecyclerView>(R.id.rvList).adapter = adp
        adp.setOnItemClickListener(object : CourseWareListAdapter.CourseWareItemClickListener {
            @SuppressLint("SetTextI18n")
            override fun onItemClicked(pos: Int, data: BookCourseWare.ListBean) {
                // The adapter passes -1 for a single-item delete request and -2 when a check mark
                // changes; any other value is a row tap that opens the file.
                if (pos == -1) {
                    showConfirmDialog(arrayListOf(data))
                } else if (pos == -2) {
                    findViewById<TextView>(R.id.tvState).text = getString(R.string.已选择) + adp.getCheck().size + "/" + adp.itemCount
                } else {
                    // If opening throws, for example when no installed app can handle the file,
                    // the catch offers to go to the app market instead.
                    try {
                        FileOpenUtil.openFile(this@DownLoadFileActivity, File(data.path))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showConfirmDia()
                    }

                }

            }
        })
    }

    private fun showConfirmDia() {
        var msg = MessageDialog.createWithContent("当前应用无法打开文件，是否去下载相关应用？")
        msg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, i: Int) {
                // Only button index 1 opens the market page; every button closes the dialog.
                if (i == 1) {
                    MiscUtils.openMarket(this@DownLoadFileActivity, "cn.wps.moffice_eng", "")
                }
                msg.dismiss()
            }
        })
        msg.show(supportFragmentManager, TAG)
    }

    private fun showConfirmDialog(arrayList: ArrayList<BookCourseWare.ListBean>) {
        var msg = MessageDialog.createWithContent("是否删除已选中的课件资料？")
        msg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, i: Int) {
                // Button index 1 confirms; the entries deleted are the ones captured when the
                // dialog was created.
                if (i == 1) {
                    delete(arrayList)
                }
                msg.dismiss()
            }

        })
        msg.show(supportFragmentManager, TAG)
    }

    private fun getLocal() {
        has.clear()
        // listFiles returns null when the folder is missing or unreadable, and orEmpty turns that
        // into an empty scan.
        for (file in File(DirManager.courseFilePath).listFiles().orEmpty()) {
            if (file.isDirectory) {
                // A book's folder is named "<bookId>_<bookName>", so only folders starting with
                // the id and "_" are scanned. If no id was passed, the prefix searched for is "-1_".
                if (file.getName().startsWith(bookId.toString() + "_")) {
                    // Example: with bookId 12, folder "12_Math" is scanned but "123_Art" is not,
                    // because its name does not start with "12_".
                    for (file1 in file.listFiles().orEmpty()) {
                        // Entries whose own name contains the "<bookId>_" text are left out. Each
                        // kept file becomes an entry whose id is the folder name and whose path is
                        // the file's absolute path.
                        if (!file1.getName().contains(bookId.toString() + "_")) {
                            val bean = BookCourseWare.ListBean()
                            bean.setName(file1.name)
                            bean.setId(file.name)
                            bean.setPath(file1.absolutePath)
                            bean.setExit(true)
                            has.add(bean)
                        }
                    }
                }
            }
        }
        setAdapter(has)
        // finishRefresh ends the pull animation when the scan was started by a pull.
        if (findViewById<SmartRefreshLayout>(R.id.refresh) != null)
            findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
    }

    private fun delete(arrayList: ArrayList<BookCourseWare.ListBean>) {
        // Entries with no path are skipped.
        for (entity in arrayList) {
            if (entity.path.isNullOrEmpty())
                continue
            FileUtil().delete(entity.path)
        }
        // The toast is shown once after the loop, and then the list is rescanned.
        ToastUtils.showFormattedToast("课件资料删除成功")
        getLocal()
        // These steps put the screen back into browse mode; setChecked is called on the adapter
        // that getLocal has just created.
        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.txtRes(R.string.select)
        findViewById<LinearLayout>(R.id.llAll).visibility = View.GONE
        adp.setChecked(false)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The list is rescanned each time the window regains focus, such as after a dialog closes
        // or a viewer returns, except in selection mode, so the checks made there are kept.
        if (hasFocus && findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text.contains(getString(R.string.select))) {
            getLocal()
        }
    }
}
