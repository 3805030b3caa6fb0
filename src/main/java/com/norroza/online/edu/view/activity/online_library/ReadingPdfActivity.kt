/*
 * Shows a book as a swipeable PDF and reports reading sessions to the server, downloading the PDF
 * into a per-book cache path when no usable copy exists. init parses the book from the intent
 * extras, then open2LocalOrNet either loads the cached file into pdfView2 or starts a download
 * whose success callback calls open2LocalOrNet again. After the first render, fileReady fills the
 * shared record. A main-looper handler runs two timers: message 1 hides the title and bottom bars,
 * and message 2 fires after the idle timeout to submit the record and pause reading. Lifecycle
 * hooks restart the session on resume and submit it on stop, and the overlay adds notes, lists
 * them in a popup and toggles bookshelf membership.
 */
package com.norroza.online.edu.view.activity.online_library

import unnamed.privateSign
import unnamed.TextStyleUtils
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.barteksc.pdfviewer.PDFView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.LibraryApi
import com.norroza.online.edu.api.bean.response.online_library.BookDetails
import com.norroza.online.edu.api.bean.response.online_library.BookNote
import com.norroza.online.edu.api.bean.response.online_library.BookReadingRecord
import com.norroza.online.edu.common.adapter.online_library.BookNoteAdapter2
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MessageDialog

import java.io.File
import java.net.URLDecoder

import kotlin.math.abs

import kotlinx.android.synthetic.main.activity_reading_pdf.*

import org.json.JSONObject

import unnamed.DensityUtil
import unnamed.KeyboardUtil
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import unnamed.LogUtil
import unnamed.Downloader
import unnamed.DownloadTask
import unnamed.PrefsCache
import com.github.barteksc.pdfviewer.listener.OnRenderListener
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener
import com.github.barteksc.pdfviewer.listener.OnTapListener
import unnamed.ToastUtils

class ReadingPdfActivity : UIActivity(), Downloader.Callback {

    /**
     * Used as the log prefix and also as the tag passed to showLoading and to every OkHttpUtil
     * request.
     */
    private val mTAG = this.javaClass.name
    private var details: BookDetails? = null

    /**
     * Stays true until a successful load writes firstRead=1 to prefs. While true, the bars start
     * visible and the auto-hide timer runs.
     */
    private var firstOpen = true
    /**
     * One-based page to resume from. defaultPage subtracts one, so 5 opens index 4, and 0 or less
     * opens index 0.
     */
    private var startPage: Int = 0
    /**
     * Idle timeout of 600000 ms. resetExitTime schedules message 2 this far ahead.
     */
    private var exitTime = 10 * 60 * 1000L
    private var universityId = -1
    /**
     * Counts onPageScrolled callbacks. During the first two, tvBack may offer a jump to saved
     * progress; from the third on, right1 takes over that role.
     */
    private var scrollNum = 0
    /**
     * what 1 hides both bars (scheduled by setReadMode). what 2 is the idle timeout (scheduled by
     * resetExitTime): it submits the current session and asks the user to resume.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    this@ReadingPdfActivity.rlTitle.visibility = View.GONE
                    this@ReadingPdfActivity.llBottom.visibility = View.GONE
                }
                2 -> {
                    this@ReadingPdfActivity.doRecord()
                    // Set before the dialog so that onStop does not submit the same session a
                    // second time.
                    isStop = true
                    showNoticeDlg(object : MessageDialog.ButtonClickListener {
                        override fun onClick(view: View?, code: Int) {
                            if (code == 1) {
                                // A null startTime makes both doRecord and onResume skip, so no
                                // further segment is recorded before the result bundle is set.
                                record.startTime = null
                                setResultCallBack()
                            }
                        }
                    }, "系统检测未在阅读状态，请重新点击进行阅读")
                }
            }
        }
    }

    /**
     * Shared session state. fileReady and onResume fill the start fields, doRecord fills the end
     * fields, and a null startTime means no session is active.
     */
    private val record: BookReadingRecord = BookReadingRecord()
    internal var isStop = false
    /**
     * Read once when the activity is constructed and sent only with teacher records.
     */
    private val administrative = PrefsCache.getInstance().getString("bookAdmin")
    /**
     * The popup adapter is built on this same list, and getNotes clears and refills it in place.
     */
    private val notes = ArrayList<BookNote>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reading_pdf)

        init()
    }

    private fun init() {
        // Any stored value other than 1, including an absent key, counts as a first open.
        firstOpen = PrefsCache.getInstance().getInt("firstRead") != 1
        intent?.extras?.let { bd ->
            universityId = bd.getInt("universityId")
            // The non-null cast throws if parsing yields null, and every later details!! relies on
            // this line having succeeded.
            details = GsonUtil.fromJson(bd.getString("obj"), BookDetails::class.java) as BookDetails
            txt_title.text = details!!.title
            // A non-negative startPage extra wins. Otherwise readPages is used, so with the extra
            // absent and readPages 12 the reader resumes at 12. If the intent has no extras at
            // all, startPage stays 0.
            startPage = if (bd.getInt("startPage", -1) >= 0) {
                bd.getInt("startPage", -1)
            } else {
                details?.let { d ->
                    if (d.readPages != 0 && d.progressPages == d.pages) {
                        LogUtil.info("reading over")
                    }
                    d.readPages
                } ?: 0
            }
        }

        // The 5 s hide timer is scheduled even when the bars start hidden.
        setReadMode(true, if (firstOpen) View.VISIBLE else View.GONE)

        // existBookCase 1 means shelved. The add and remove success callbacks flip this flag and
        // the label, so the next click chooses the other request.
        right2.text = if (details!!.existBookCase == 1) getString(R.string.已加入书架) else getString(R.string.加入书架)
        right2.setOnClickListener {
            if (details!!.existBookCase == 1) removeBookRack() else addBookRack()
        }
        img_left.setOnClickListener { this.onBackPressed() }

        open2LocalOrNet(true)

        // Tapping the bottom bar cancels the pending auto-hide and keeps the bars shown.
        llBottom.setOnClickListener { setReadMode(false, View.VISIBLE) }

        ivEdt.setOnClickListener {
            showNotePop()
            setReadMode(false, View.VISIBLE)
        }
        edtNote.setOnFocusChangeListener { v, hasFocus -> setReadMode(false, View.VISIBLE) }
        // On IME send with non-empty trimmed text the event is consumed. For other actions, or
        // when the text is blank, it returns false so default handling runs.
        edtNote.setOnEditorActionListener { _, a, _ ->
            if (a == EditorInfo.IME_ACTION_SEND) {
                KeyboardUtil.hideKeyboard(this@ReadingPdfActivity, edtNote)
                val str = edtNote.text.toString().trim()
                if (str.isNotEmpty()) {
                    addNote(str)
                    return@setOnEditorActionListener true
                }
            }
            false
        }
        tvSave.setOnClickListener {
            val str = edtNote.text.toString().trim()
            if (str.isNotEmpty()) {
                addNote(str)
            }
        }
        // Checks the untrimmed text, so spaces alone enable tvSave, but its click handler still
        // ignores blank input.
        edtNote.afterTextChanged {
            tvSave.isEnabled = it.isNotEmpty()
        }
        btnComplete.setOnClickListener { this.onBackPressed() }
        // Sets the result, zeroes readPages, writes the updated book back into the same extras
        // bundle, and starts a new reader. The zero only takes effect when those extras carry no
        // non-negative startPage.
        btnRepeat.setOnClickListener {
            this.onBackPressed()
            this.details!!.readPages = 0
            val extras = intent?.extras
            extras?.also { bd ->
                bd.putString("obj", GsonUtil.toJson(details))
            }
            startActivity(ReadingPdfActivity::class.java, extras)
        }
        // progressPages is one-based. With progress 30, this jumps to index 29 and the label shows
        // 30/N. A progress of 0 does nothing.
        tvBack.setOnClickListener {
            tvBack.visibility = View.INVISIBLE
            if (details!!.progressPages > 0) {
                pdfView2.jumpTo(details!!.progressPages - 1)
                tvPages.text = "${details!!.progressPages}/${this@ReadingPdfActivity.pdfView2.pageCount}"
            }
        }
        right1.setOnClickListener {
            if (details!!.progressPages > 0) {
                pdfView2.jumpTo(details!!.progressPages - 1)
                tvPages.text = "${details!!.progressPages}/${this@ReadingPdfActivity.pdfView2.pageCount}"
            }
        }
    }

    /**
     * Replaces the default back handling. Only the result bundle is set here, and super is not
     * called.
     */
    override fun onBackPressed() {
        setResultCallBack()
    }

    /**
     * Passed false when called again after a download, because getTokenStr already showed a
     * loading dialog.
     */
    private fun open2LocalOrNet(loading: Boolean) {
        File("${DirManager.filePath}${File.separator}" + details!!.id + ".pdf").apply {
            // A file of 0 or 1 bytes is treated as missing and downloaded again.
            if (exists() && length() > 1) {
                if (loading) showLoading(mTAG, "正在加载图书...")
                LogUtil.info("$mTAG  $startPage ${this.absolutePath}  exists  ${this.length()}")
                pdfView2.fromFile(File("${DirManager.filePath}${File.separator}" + details!!.id + ".pdf"))
                    .enableSwipe(true)
                    .enableDoubletap(true)
                    .swipeHorizontal(true)
                    .onPageScroll(object : OnPageScrollListener {
                        @SuppressLint("SetTextI18n")
                        override fun onPageScrolled(page: Int, positionOffset: Float) {
                            // page is zero-based; the label is one-based.
                            tvPages.text = "${page + 1}/${this@ReadingPdfActivity.pdfView2.pageCount}"
                            scrollNum++
                            if (page == pdfView2.pageCount - 1) {
                                tvBack.visibility = View.INVISIBLE
                                llComplete.visibility = View.VISIBLE
                                tvComplete.visibility = View.VISIBLE
                            } else {
                                // Before the saved progress page, with progress inside the book:
                                // during the first two scroll callbacks tvBack appears only if
                                // reading started before progress. For example, progress 30 and
                                // start 10 at index 12 shows tvBack; later callbacks show right1
                                // instead.
                                if (pdfView2.currentPage < details!!.progressPages - 1) {
                                    if (details!!.progressPages < pdfView2.pageCount) {
                                        tvBack.visibility = if (scrollNum < 3) {
                                            right1.visibility = View.INVISIBLE
                                            if (startPage >= details!!.progressPages || details!!.progressPages >= pdfView2.pageCount) {
                                                View.INVISIBLE
                                            } else {
                                                View.VISIBLE
                                            }
                                        } else {
                                            right1.visibility = View.VISIBLE
                                            View.INVISIBLE
                                        }
                                    }
                                } else {
                                    // At or past the saved progress, neither jump control is
                                    // shown.
                                    right1.visibility = View.INVISIBLE
                                    tvBack.visibility = View.INVISIBLE
                                }
                                tvComplete.visibility = View.GONE
                                llComplete.visibility = View.GONE
                            }
                        }

                        // Every drag restarts the idle timer. getOrientation returns combined
                        // labels, so only a drag with a vertical offset above 50 and a horizontal
                        // offset of at most 20 yields exactly "上" and shows the bars. A diagonal
                        // drag such as "左上" is ignored.
                        override fun onPageScroll(offsetX: Float, offsetY: Float) {
                            this@ReadingPdfActivity.resetExitTime()
                            if (abs(offsetY) > 50) {
                                when (this@ReadingPdfActivity.getOrientation(offsetX, offsetY)) {
                                    "上" -> {
                                        this@ReadingPdfActivity.setReadMode(true, View.VISIBLE)
                                    }
                                }
                            }
                        }
                    })
                    .onTap(object : OnTapListener {
                        override fun onSinglePress() {
                            this@ReadingPdfActivity.resetExitTime()
                            // Toggles the bars and cancels any pending auto-hide.
                            setReadMode(false, if (llBottom.visibility == View.GONE) View.VISIBLE else View.GONE)
                        }
                    })
                    .onLoad(object : OnLoadCompleteListener {
                        // Loads notes, records that the first read happened, and shows the
                        // completion panel if the book opened on its last page. When
                        // completeReadTime is positive, the first completion time is formatted as
                        // h:m:s.
                        override fun loadComplete(nbPages: Int) {
                            LogUtil.info("onLoad")
                            getNotes()
                            PrefsCache.getInstance().putInt("firstRead", 1)
                            tvComplete.visibility = if (pdfView2.currentPage == (pdfView2.pageCount - 1)) View.VISIBLE else View.GONE
                            llComplete.visibility = if (pdfView2.currentPage == (pdfView2.pageCount - 1)) View.VISIBLE else View.GONE
                            tvComplete.text = if (details!!.completeReadTime > 0) getString(R.string.首次阅读完成值, TextStyleUtils.formatSecondsHms(details!!.completeReadTime)) else ""
                        }
                    })
                    .onRender(object : OnRenderListener {
                        // fileReady runs here, after the first render, so pageCount and
                        // currentPage are set before the session start is recorded. The idle timer
                        // starts at the same point.
                        override fun onInitiallyRendered(nbPages: Int) {
                            dismissLoading()
                            LogUtil.info("onRender")
                            this@ReadingPdfActivity.resetExitTime()
                            this@ReadingPdfActivity.fileReady()
                        }
                    })
                    .defaultPage(if (startPage > 0) startPage - 1 else 0)
                    .pageSnap(true)
                    .load()
            } else {
                LogUtil.info("$mTAG  ${this.absolutePath}  not exists")
                // No usable local copy, so the file is downloaded. onSuccess brings control back
                // to this method.
                getTokenStr()
            }
        }
    }

    /**
     * Starts a reading session. startTime comes from getServerTime. tvBack shows when saved
     * progress lies after the start page and inside the book, for example start 10, progress 30,
     * 200 pages.
     */
    private fun fileReady() {
        this.record.startPage = startPage.toLong()
        this.record.startTime = getServerTime()
        this.record.bookId = details!!.id
        this.record.bookName = details!!.title


        tvPages.text = "${pdfView2.currentPage + 1}/${this@ReadingPdfActivity.pdfView2.pageCount}"
        tvBack.visibility = if (startPage < details!!.progressPages && details!!.progressPages < pdfView2.pageCount) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Keeps at most one pending idle message, and each call pushes the deadline to exitTime from
     * now.
     */
    private fun resetExitTime() {
        handler.removeMessages(2)
        handler.sendEmptyMessageDelayed(2, exitTime)
    }

    /**
     * With isAuto true, the visibility is applied and a hide is scheduled after 5 s. With false,
     * any pending hide is cancelled and the bars keep the given state.
     */
    private fun setReadMode(isAuto: Boolean, visibly: Int) {
        if (isAuto) {
            rlTitle.visibility = visibly
            llBottom.visibility = visibly
            handler.removeMessages(1)
            handler.sendEmptyMessageDelayed(1, 5000L)
        } else {
            handler.removeMessages(1)
            rlTitle.visibility = visibly
            llBottom.visibility = visibly
        }
    }

    /**
     * Writes to the same path open2LocalOrNet checks. The activity receives the Downloader
     * callbacks, and DownloadTask is given a main-looper Handler.
     */
    private fun cacheFile(url: String) {
        val downloader = DownloadTask(this, Handler(Looper.getMainLooper()), this)
        downloader.download(url, "${DirManager.filePath}${File.separator}" + details!!.id + ".pdf")
    }

    /**
     * The badge shows the exact count up to 99 and "99+" above that; the view is hidden when the
     * list is empty.
     */
    private fun setNoteNum() {
        tv_point.text = when {
            notes.size in 0..99 -> notes.size.toString()
            notes.isEmpty() -> ""
            else -> "99+"
        }
        tv_point.visibility = if (notes.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Opens the note detail screen with the clicked note serialized as the "obj" extra.
     */
    private val clickListener = object : BookNoteAdapter2.OnItemClickListener {
        override fun onItemClicked(clickType: Int, data: BookNote) {
            val bd = Bundle()
            bd.putString("obj", GsonUtil.toJson(data))
            startActivity(BookNoteActivity::class.java, bd)
        }
    }

    private fun showNotePop() {
        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = layoutInflater.inflate(R.layout.pop_note_list, null)
        val widthScreen = LinearLayout.LayoutParams.MATCH_PARENT
        // Height is the second value of getScreenSize minus 100 dp; width fills the parent.
        val widthHeight = DensityUtil.getScreenSize(this)[1] - DensityUtil.dp2px(this, 100f)
        val pw = PopupWindow(contentView, widthScreen, widthHeight)
        val drawable = resources.getDrawable(R.drawable.transparent)
        val tvNone = contentView.findViewById<TextView>(R.id.tvNone)
        val rv = contentView.findViewById<RecyclerView>(R.id.rv)
        val llMain = contentView.findViewById<LinearLayout>(R.id.llMain)
        val tvClose = contentView.findViewById<TextView>(R.id.tvClose)
        pw.setBackgroundDrawable(drawable)
        val adt = BookNoteAdapter2(this.notes)
        rv.adapter = adt
        rv.layoutManager = LinearLayoutManager(this)
        pw.isOutsideTouchable = false
        //设置popWindow可点击
        pw.isFocusable = true
        // This later assignment wins over the false set above, so touches outside the popup
        // dismiss it.
        pw.isOutsideTouchable = true
        tvClose.setOnClickListener {
            pw.dismiss()
        }
        adt.setOnItemClickListener(clickListener)
        // consumes clicks so they do not reach the dismissing background
        llMain.setOnClickListener {

        }
        // Taps on the root outside llMain dismiss the popup; llMain's empty listener absorbs its
        // own taps.
        contentView.setOnClickListener { pw.dismiss() }
        tvNone.visibility = if (notes.isEmpty()) View.VISIBLE else View.GONE
        pw.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    private fun cacheReadingProgress() {
        PrefsCache.getInstance().apply {
            this.putString(details!!.id.toString(), GsonUtil.toJson(record))
        }
    }

    /**
     * Each axis adds a label only when its magnitude exceeds 20. For example, (-30, -60) gives
     * "左上", (5, -60) gives "上", and (0, 0) gives an empty string.
     */
    private fun getOrientation(beginX: Float, beginY: Float): String {
        var orientation1 = ""
        var orientation2 = ""
        if (abs(beginX) > 20) {
            orientation1 = if (beginX < 0) "左" else "右"
        }
        if (abs(beginY) > 20) {
            orientation2 = if (beginY < 0) "上" else "下"
        }
        return orientation1 + orientation2
    }

    /**
     * Needs an active session, because startTime!! throws if it is null; doRecord guards this.
     * totalTime is measured with a fresh server time. When the server page count differs from the
     * rendered one, the count is appended to the path: with 200 against 198, the path ends in
     * /198. Success is ignored and failure shows a toast.
     */
    private fun studentRecord() {
        val param = JSONObject()
        param.put("universityId", universityId)
        param.put("studentName", user_2?.name)
        param.put("totalTime", getServerTime() - this.record.startTime!!)
        param.put("startTime", this.record.startTime!!)
        param.put("overTime", getServerTime())
        param.put("pages", pdfView2.currentPage + 1)
        param.put("bookId", details!!.id)
        param.put("userId", user_2?.id)
        param.put("allPages", pdfView2.pageCount)
        OkHttpUtil.getInstance().requestPostJson((if ((details!!.pages != pdfView2.pageCount)) LibraryApi.LibraryReadCodeStudent + "/${pdfView2.pageCount}" else LibraryApi.LibraryReadCodeStudent),
            mTAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {

                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }

            }, getToken(), param.toString())
    }

    /**
     * Same report as studentRecord, sent to the teacher endpoint, with teacherName and the
     * administrative value from prefs added.
     */
    private fun teacherRecord() {
        val param = JSONObject()
        param.put("universityId", universityId)
        param.put("teacherName", user_2?.name)
        param.put("totalTime", getServerTime() - this.record.startTime!!)
        param.put("startTime", this.record.startTime!!)
        param.put("overTime", getServerTime())
        param.put("userId", user_2?.id)
        param.put("administrative", administrative)
        param.put("pages", pdfView2.currentPage + 1)
        param.put("bookId", details!!.id)
        param.put("allPages", pdfView2.pageCount)
        OkHttpUtil.getInstance().requestPostJson((if ((details!!.pages != pdfView2.pageCount)) LibraryApi.LibraryReadCodeTeacher + "/${pdfView2.pageCount}" else LibraryApi.LibraryReadCodeTeacher), mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {

            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }

        }, getToken(), param.toString())
    }

    /**
     * The note is tagged with the one-based current page. userType is 2 for students and 1
     * otherwise. The input is cleared and notes reloaded only when the response carries data; the
     * loading dialog closes in every case.
     */
    private fun addNote(note: String) {
        showLoading(mTAG)
        val param = JSONObject()
        param.put("universityId", universityId)
        param.put("bookId", details!!.id)
        param.put("content", note)
        param.put("pages", pdfView2.currentPage + 1)
        param.put("userId", user_2?.id)
        param.put("userType", if (isStudent()) 2 else 1)
        OkHttpUtil.getInstance().requestPostJson(LibraryApi.ADD_BOOK_NOTE, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                if (resp != null && resp.data != null) {
                    edtNote.setText("")
                    showToast(resp.data.toString())
                    getNotes()
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        }, getToken(), param.toString())
    }

    private fun addBookRack() {
        val param = JSONObject()
        param.put("bookId", details!!.id)
        param.put("userId", user_2?.id)
        param.put("universityId", universityId)
        param.put("userType", (if (isStudent()) 2 else 1))
        // On success, the flag and label switch so the next click on right2 removes the book.
        OkHttpUtil.getInstance().requestPostJson(LibraryApi.ADD_BOOK_RACK, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                showToast(getString(R.string.已加入书架))
                details!!.existBookCase = 1
                right2.text = getString(R.string.已加入书架)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }

        }, getToken(), param.toString())
    }

    private fun removeBookRack() {
        // A DELETE request whose bookIds parameter holds only this book's id. On success, the flag
        // and label revert.
        OkHttpUtil.getInstance().doDelete(LibraryApi.DEL_BOOK_RACK, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                showToast("已移除出书架")
                details!!.existBookCase = 0
                right2.text = getString(R.string.加入书架)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("bookIds", details!!.id), Param("userId", user_2?.id), Param("userType", (if (isStudent()) 2 else 1)))
    }


    private fun addPages() {
        OkHttpUtil.getInstance().requestPut(LibraryApi.UPDATE_PAGES, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }

        }, getToken(), Param("bookId", details!!.id), Param("pages", pdfView2.pageCount))
    }

    /**
     * Requests page 1 with up to 200 notes. The list is replaced only when the response has data,
     * but the badge is refreshed either way.
     */
    private fun getNotes() {
        showLoading(mTAG)
        OkHttpUtil.getInstance().requestAsyncGet(LibraryApi.GET_BOOK_NOTE_DETAILS, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                resp?.data?.also {
                    notes.clear()
                    val ll = GsonUtil.parseResList(it, BookNote::class.java)
                    notes.addAll(ll.list)
                }
                setNoteNum()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
            }

        }, getToken(),
            Param("universityId", universityId)
            , Param("bookId", details!!.id)
            , Param("pageNum", 1)
            , Param("pageSize", 200)
            , Param("userId", user_2?.id)
            , Param("userType", (if (isStudent()) 2 else 1)))
    }

    /**
     * The stored URL is decoded as UTF-8 and passed through privateSign before downloading. This
     * loading dialog stays until the first render or a download failure.
     */
    private fun getTokenStr() {
        showLoading(mTAG, "首次加载需要一定时间\n 请耐心等待")
        val url = (URLDecoder.decode(details!!.url, "utf-8")).privateSign()
        cacheFile(url)
    }

    /**
     * Removing message 2 stops the idle timeout from submitting a session or opening a dialog
     * after destroy; recycle frees the viewer's rendering resources.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeMessages(2)
        pdfView2.recycle()
    }

    /**
     * Hands back the one-based current page and the shelf flag, so the caller can refresh its
     * progress and shelf state.
     */
    internal fun setResultCallBack() {
        Bundle().also {
            it.putInt("pages", this@ReadingPdfActivity.pdfView2.currentPage + 1)
            it.putInt("status", details!!.existBookCase)
            setResultOk(it)
        }
    }

    override fun onPause() {
        super.onPause()
        LogUtil.error("onPause  主动切入后台")
    }

    override fun onResume() {
        super.onResume()
        // A non-null startTime means a session began earlier, so returning starts a new segment
        // from now at the current page index and re-arms the idle timer.
        if (this.record.startTime != null) {
            LogUtil.error("onResume  恢复前台")
            this.record.startTime = getServerTime()
            this.record.startPage = pdfView2.currentPage.toLong()
            resetExitTime()
        }
    }

    /**
     * Cancels the idle timer and submits the current segment, unless the idle timeout has already
     * submitted it and set isStop.
     */
    override fun onStop() {
        super.onStop()
        LogUtil.error("onStop  主动切入后台")
        handler.removeMessages(2)
        if (!isStop) doRecord()
    }

    /**
     * Does nothing when no session is active. Otherwise it stores the one-based end page and end
     * time, then reports through the student or teacher endpoint according to isStudent.
     */
    internal fun doRecord() {
        if (this.record.startTime != null) {
            this.record.endPage = (pdfView2.currentPage + 1).toLong()
            this.record.endTime = getServerTime()
            if (isStudent()) {
                studentRecord()
            } else {
                teacherRecord()
            }
        }
    }

    /**
     * The file now exists at the cached path, so loading goes ahead without a second loading
     * dialog.
     */
    override fun onSuccess(url: String?, destinationPath: String?) {
        open2LocalOrNet(false)
    }

    /**
     * Closes the loading dialog; any button in the notice then finishes the activity.
     */
    override fun onFailure(e: java.lang.Exception?) {
        e?.printStackTrace()
        dismissLoading()
        showNoticeDlg(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, code: Int) {
                this@ReadingPdfActivity.finish()
            }

        }, "文件获取失败")

    }

    /**
     * Download progress is only logged.
     */
    override fun onProgressUpdate(progress: Int, total: Int) {
        LogUtil.info("$mTAG  total=$total pro=$progress")
    }

}
