/*
 * Shows the student handbook of a school chosen from the schools linked to the current user.
 * Loading runs as a chain: init calls getSchool, whose success fills schools and calls setSchool,
 * which labels the selected school and calls getHandBook, whose result goes to showDetails. The
 * schools list and selectPos are the shared state, and selectPos always indexes into schools, so
 * schools must be non-empty before setSchool or getHandBook run. Picking another school in the
 * popup updates selectPos and reruns setSchool. Tapping the cover or the content block opens the
 * handbook URL in WebActivity through the office-viewer format.
 */
package com.norroza.online.edu.view.activity.student_handbook

import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.HandBookApi
import com.norroza.online.edu.api.bean.response.DataDir
import com.norroza.online.edu.api.bean.response.hand_book.HandBook
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog

import java.io.File

import unnamed.AppConfig
import unnamed.ApkDownloadDialog
import unnamed.ImageLoader2
import unnamed.Md5Util
import unnamed.TextStyleUtils
import unnamed.ToastUtils

/**
 * 学生手册列表
 */
class HandBookListActivity : UIActivity() {

    private val mTAG = javaClass.name
    /**
     * Filled by getSchool's success; addAll appends, so each further successful call would add the
     * same schools again.
     */
    private val schools = ArrayList<DataDir>()  // 学校信息
    /**
     * Index into schools of the school whose handbook is shown; it starts at the first school and
     * is changed only by a click in the chooser popup.
     */
    private var selectPos = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hand_book_list)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.学生手册), this)
        findViewById<CustomTitleBar>(R.id.cvTitle).setRightText(getString(R.string.选择学校))
        // The title bar's right text and the tvSchool label open the same chooser. Both show only
        // a toast while schools is still empty, for example before getSchool answers or after it
        // failed.
        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setOnClickListener {
            if (schools.isNotEmpty()) {
                showSchoolWindow()
            } else {
                showToast(getString(R.string.暂无学校信息))
            }
        }
        findViewById<TextView>(R.id.tvSchool).setOnClickListener {
            if (schools.isNotEmpty()) {
                showSchoolWindow()
            } else {
                showToast(getString(R.string.暂无学校信息))
            }
        }

        // getSchool dereferences user_2 with !!, so it must only run when a user is present.
        if (user_2 != null) {
            getSchool()
        }

    }

    private fun showDetails(handBook: HandBook?) {
        handBook?.let {
            val id = it.id
            // A handbook with id 0 or below counts as absent, and the no-data text replaces the
            // content block. Title, synopsis and cover are still filled in below.
            if (id > 0) {
                findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlContent).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlContent).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tvDesc).text = it.synopsis
            findViewById<TextView>(R.id.tvTitle).text = it.title
            // A null or empty frontCover falls back to a fixed default cover image.
            ImageLoader2.loadRoundedImageMedium(this, findViewById(R.id.ivImg), if (it.frontCover.isNullOrEmpty()) "https://cdn.example/files/default_cover.png" else it.frontCover)


            // The content block and the cover image open the same page: studentHandbookUrl is put
            // into AppConfig.officeViewUrlFormat and passed as "url", with the title as "name".
            // Each showDetails call sets the listeners again, so they use the latest handbook.
            findViewById<RelativeLayout>(R.id.rlContent).setOnClickListener { _ ->
                val hashMap = Bundle().apply {
                    putString("url", String.format(AppConfig.officeViewUrlFormat, it.studentHandbookUrl))
                    putString("name", it.title)
                }
                startActivity(WebActivity::class.java, hashMap)
            }
            findViewById<ImageView>(R.id.ivImg).setOnClickListener { _ ->
                val hashMap = Bundle().apply {
                    putString("url", String.format(AppConfig.officeViewUrlFormat, it.studentHandbookUrl))
                    putString("name", it.title)
                }
                startActivity(WebActivity::class.java, hashMap)
            }
        }
    }

    /**
     * 校检文件
     */
    private fun checkFile(handBook: HandBook) {
        handBook.let {
            val fileLength = handBook.fileLength
            (if (1024 > fileLength) "B" else if (1024 <= fileLength && 1024 * 1024 >= fileLength) "K" else "M").run {
                val size = if (1024 > fileLength) it.fileLength.toString() else if (1024 <= fileLength && 1024 * 1024 >= fileLength) (TextStyleUtils.formatFloatTwoDecimals(fileLength.toFloat() / 1024)) else TextStyleUtils.formatFloatTwoDecimals(fileLength.toFloat() / 1024 / 1024)
                val folderPath = DirManager.filePath + File.separator + File("${it.title}.pdf").name
                if (File(folderPath).exists()) {
                    val md5 = Md5Util.md5OfFile(File(folderPath)).toLowerCase()
                    if (it.studentHandbookMd5.isNullOrEmpty()) {
                        val hashMap = Bundle().apply {
                            putString("path", folderPath)
                        }
                        startActivity(PDFViewerActivity::class.java, hashMap)
                    } else if (md5 == it.studentHandbookMd5.toLowerCase()) {
                        val hashMap = Bundle().apply {
                            putString("path", folderPath)
                        }
                        startActivity(PDFViewerActivity::class.java, hashMap)
                    } else {
                        MessageDialog.createWithButtons("#温馨提示#", "该学生手册约：$size $this ,请选择预览方式", "本地浏览", "#在线浏览#", true).run {
                            setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
                                override fun onClick(view: View?, which: Int) {
                                    when (which) {
                                        1 -> {
                                            val hashMap = Bundle().apply {
                                                putString("url", String.format(AppConfig.officeViewUrlFormat, it.studentHandbookUrl))
                                                putString("name", it.title)
                                            }
                                            startActivity(WebActivity::class.java, hashMap)
                                        }
                                        else -> {
                                            doDownload(it.studentHandbookUrl, folderPath)
                                        }
                                    }
                                }
                            })
                            show(supportFragmentManager, mTAG)
                        }
                    }
                } else {
                    MessageDialog.createWithButtons("#温馨提示#", "该学生手册约：$size $this ,请选择预览方式", "本地浏览", "#在线浏览#", true).run {
                        setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
                            override fun onClick(view: View?, which: Int) {
                                when (which) {
                                    1 -> {
                                        val hashMap = Bundle().apply {
                                            putString("url", String.format(AppConfig.officeViewUrlFormat, it.studentHandbookUrl))
                                            putString("name", it.title)
                                        }
                                        startActivity(WebActivity::class.java, hashMap)
                                    }
                                    else -> {
                                        doDownload(it.studentHandbookUrl, folderPath)
                                    }
                                }
                            }
                        })
                        show(supportFragmentManager, mTAG)
                    }
                }
            }
        }
    }


    /**
     * Downloads url to path in a non-cancelable ApkDownloadDialog. When the dialog is dismissed,
     * it opens PDFViewerActivity with that path only if a file now exists there.
     */
    private fun doDownload(url: String, path: String) {
        val dialog = ApkDownloadDialog(this).apply {
            setCancelable(false)
            setClickListener { view, i -> }
            setDismissListener { dialog ->
                if (File(path).exists()) {
                    startActivity(PDFViewerActivity::class.java, Bundle().apply { putString("path", path) })
                }
            }
        }
        dialog.addTask(url, path)
    }

    private fun setSchool() {
        // The school label becomes visible only when there is more than one school. With a single
        // school, its visibility stays as the layout sets it, but its text is still filled.
        if (schools.size > 1) {
            findViewById<TextView>(R.id.tvSchool).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tvSchool).text = schools[selectPos].name

        // Each school change fetches that school's handbook, so selectPos must already point at
        // the new school before this runs.
        getHandBook()
    }

    private fun showSchoolWindow() {
        val aItem = ArrayList<String>()
        schools.forEach {
            aItem.add(it.name)
        }
        val popView = layoutInflater.inflate(R.layout.pop_choice_top2, null)
        val popWindow = PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // 设置背景图片， 过时
        val draw = this.resources
            .getDrawable(R.drawable.transparent)

        val rgStyle: LinearLayout = popView.findViewById(R.id.rgStyle)
        val tvTitle: TextView = popView.findViewById(R.id.tvTitle)
        val tvDetermine2: TextView = popView.findViewById(R.id.tvDetermine2)

        for (i in aItem) {
            // Adds one row per school name. The row whose index equals selectPos starts selected,
            // and its tag holds that index for the click handler. indexOf returns the first match,
            // so with two equal names both rows carry the first one's index.
            val v = layoutInflater.inflate(R.layout.source_type_txt_item, null) as TextView
            v.apply {
                text = i
                isSelected = selectPos == aItem.indexOf(i)
                tag = aItem.indexOf(i)
                // Clicking a row closes the popup before setSchool starts the handbook request for
                // the new index.
                setOnClickListener {
                    popWindow.dismiss()
                    selectPos = tag as Int
                    setSchool()
                }
            }
            rgStyle.addView(v)
        }

        tvTitle.text = getString(R.string.选择学校)
        // The confirm text only closes the popup, because the choice is already applied when a row
        // is clicked.
        tvDetermine2.setOnClickListener {
            popWindow.dismiss()
        }
        // The second isOutsideTouchable assignment overrides the first. The popup ends up
        // focusable and outside-touchable, with the transparent drawable as its background.
        popWindow.setBackgroundDrawable(draw)
        popWindow.isOutsideTouchable = false
        popWindow.isFocusable = true
        popWindow.isOutsideTouchable = true
        // The full-size popup is anchored below the title bar.
        popWindow.showAsDropDown(findViewById(R.id.cvTitle))
    }


    private fun getSchool() {
        // The loading indicator started here is dismissed in either callback of this request, and
        // again in getHandBook's callbacks.
        showLoading(mTAG)
        // Sends userId and a type value: user_2.isDouble when it is non-zero, otherwise
        // user_2.type. For example, isDouble 2 sends 2, and isDouble 0 with type 1 sends 1.
        OkHttpUtil.getInstance().requestAsyncGet(HandBookApi.GET_SCHOOLS, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                schools.addAll(GsonUtil.parseList(resp?.data, DataDir::class.java))
                // The first school's handbook is loaded right away only when the response holds
                // any schools. With an empty list, nothing else is shown.
                if (schools.isNotEmpty()) {
                    setSchool()
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }
        }, getToken(),
            Param("userId", user_2?.id),
            Param("type", if (user_2 != null && user_2?.isDouble != 0) user_2!!.isDouble else user_2!!.type)
        )
    }


    private fun getHandBook() {
        // Requests the handbook for schools[selectPos], sending its id as universityId. Both
        // callbacks dismiss the loading indicator, and on failure the previous details stay on
        // screen.
        OkHttpUtil.getInstance().requestAsyncGet(HandBookApi.GET_HAND_BOOK, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                showDetails(GsonUtil.fromJson(resp?.data, HandBook::class.java) as HandBook)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }
        }, getToken(),
            Param("universityId", schools[selectPos].id)
        )
    }
}
