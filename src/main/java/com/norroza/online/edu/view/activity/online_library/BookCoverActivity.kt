/*
 * Shows one library book's cover and details, lets the user add it to or remove it from the
 * bookshelf, and opens the PDF reader. The book comes in as JSON in the "book" or "record" extra,
 * and its id is used to fetch BookDetails from the server. That response is stored in details and
 * drawn by showDetail. Every later action reads details and does nothing until it is set. A tap on
 * btnReading or a leftward swipe opens the reader, and onActivityResult copies the reader's
 * returned pages and status back into details.
 */
package com.norroza.online.edu.view.activity.online_library

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.LibraryApi
import com.norroza.online.edu.api.bean.response.online_library.BookDetails
import com.norroza.online.edu.api.bean.response.online_library.LibraryList
import com.norroza.online.edu.api.bean.response.online_library.ReadRecord
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.view.UIActivity
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.glidePrivate
import kotlin.math.absoluteValue

class BookCoverActivity : UIActivity() {
    private val mTAG = this.javaClass.name
    /**
     * Touch-down coordinates, saved on ACTION_DOWN and subtracted on ACTION_UP to get the swipe
     * distance.
     */
    private var downX: Float = 0.toFloat()
    private var downY: Float = 0.toFloat()
    private var bookObj: LibraryList? = null
    /**
     * Stays -1 only when the intent has no extras. Bundle.getInt returns 0 when the key is
     * missing.
     */
    private var universityId = -1
    private var bookRecord: ReadRecord? = null
    private var details: BookDetails? = null
    /**
     * Request code for the reader activity; onActivityResult only handles results carrying this
     * code.
     */
    private val REQ_READ = 0x133
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_cover)
        init()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun init() {
        findViewById<ImageView>(R.id.img_left).setOnClickListener { onBackPressed() }
        intent?.let {
            it.extras?.let { bundle ->
                universityId = bundle.getInt("universityId")
                if (!bundle.getString("book").isNullOrEmpty()) {
                    bookObj = GsonUtil.fromJson(bundle.getString("book"), LibraryList::class.java) as LibraryList
                    // If both "book" and "record" are present, two detail requests are sent, and
                    // each response overwrites details.
                    getBookObj(bookObj!!.id, universityId)
                }
                if (!bundle.getString("record").isNullOrEmpty()) {
                    bookRecord = GsonUtil.fromJson(bundle.getString("record"), ReadRecord::class.java) as ReadRecord
                    getBookObj(bookRecord!!.bookId, universityId)
                }
            }
        }
        findViewById<TextView>(R.id.tvAuthor).setOnClickListener {
            findViewById<TextView>(R.id.tvAuthor).isFocusable = true
            findViewById<TextView>(R.id.tvAuthor).isFocusableInTouchMode = true
        }
        findViewById<TextView>(R.id.tvBookName).setOnClickListener {
            findViewById<TextView>(R.id.tvAuthor).isFocusable = true
            findViewById<TextView>(R.id.tvAuthor).isFocusableInTouchMode = true
        }
        findViewById<TextView>(R.id.btnJoin).setOnClickListener {
            details?.let { book ->
                if (book.existBookCase != 1) {
                    addBookRack()
                } else {
                    removeBookRack()
                }
            }
        }
        findViewById<TextView>(R.id.btnReading).setOnClickListener {
            details?.let {
                // Only bookStatus 1 opens the reader. For any other value the tap does nothing,
                // and showDetail shows tvStatus instead.
                if (it.bookStatus == 1) {
                    val bundle = Bundle()
                    bundle.putString("obj", GsonUtil.toJson(details))
                    bundle.putInt("universityId", universityId)
                    startActivityForResult(ReadingPdfActivity::class.java, bundle, REQ_READ)
                    overridePendingTransition(R.anim.right_in, R.anim.left_out)
                }
            }
        }
        findViewById<LinearLayout>(R.id.llScroll).setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                // Returning true here claims the gesture, so the matching ACTION_UP is delivered
                // to this listener.
                MotionEvent.ACTION_DOWN -> {
                    downX = motionEvent.x
                    downY = motionEvent.y
                    true
                }
                MotionEvent.ACTION_UP -> run {
                    //抬起的时候判断x y轴的差值来判断滑动方向
                    val motionX = motionEvent.x - downX
                    val motionY = motionEvent.y - downY
                    // Example: down at x=300, up at x=250, y moved 5 gives motionX=-50 and result
                    // "左", so the reader opens. A diagonal result such as "左上" also contains "左"
                    // and opens it.
                    if (getOrientation(motionX, motionY).contains("左")) {
                        details?.let {
                            if (it.bookStatus == 1) {
                                val bundle = Bundle()
                                bundle.putString("obj", GsonUtil.toJson(details))
                                bundle.putInt("universityId", universityId)
                                startActivityForResult(ReadingPdfActivity::class.java, bundle, REQ_READ)
                                overridePendingTransition(R.anim.right_in, R.anim.left_out)
                            }
                        }
                    }
                    false
                }
                else -> false
            }
        }
    }

    /**
     * Builds a direction string from the x part, then appends the y part. Each axis counts only
     * beyond 20 px in either direction, so exactly 20 adds nothing. Movement within 20 px on both
     * axes returns an empty string.
     */
    private fun getOrientation(x: Float, y: Float): String {
        var result = ""
        if (x.absoluteValue > 20) {
            result = if (x < 0)
                "左"
            else
                "右"
        }
        if (y.absoluteValue > 20) {
            result += if (y < 0)
                "上"
            else
                "下"
        }
        return result
    }


    private fun showDetail() {
        details?.let {
            findViewById<TextView>(R.id.tvBookName).text = it.title
            // tvStatus is hidden only when bookStatus is 1, the same value that allows reading.
            findViewById<TextView>(R.id.tvStatus).visibility = if (it.bookStatus == 1) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.btnJoin).text = if (it.existBookCase == 1) getString(R.string.已加入书架) else getString(R.string.加入书架)
            findViewById<TextView>(R.id.tvAuthor).text = if (it.author.isNullOrEmpty()) "" else it.author
            findViewById<TextView>(R.id.tvPress).text = if (it.press.isNullOrEmpty()) "" else it.press
            findViewById<TextView>(R.id.tvIssueDate).text = if (it.issueDate.isNullOrEmpty()) "" else it.issueDate
            findViewById<TextView>(R.id.tvReadNum).text = TextStyleUtils.colorText(
                    "${it.readTotal} \n阅读（人）", "${it.readTotal}", AppConfig.COLOR_GRAY1)
            // p is an Int or the string "-", so zero or negative page counts show "-" in both page
            // labels.
            val p = if (it.pages > 0) it.pages else "-"
            findViewById<TextView>(R.id.tvPageNum).text = TextStyleUtils.colorText(
                    " $p \n页数（页）", " $p", AppConfig.COLOR_GRAY1)
            findViewById<TextView>(R.id.tvReadOver).apply {
                text = SpanStringUtils.setTextColor("页数  |  ${p}页", " ${p}页", AppConfig.COLOR_GRAY1)
            }
            findViewById<ImageView>(R.id.ivBook).glidePrivate(it.pic)
        }
    }

    /**
     * Fetches BookDetails with a GET. userType is 2 for students and 1 otherwise. The loading
     * dialog is dismissed on both success and failure. A success with null data leaves details and
     * the screen unchanged.
     */
    private fun getBookObj(bookId: Long, university: Int) {
        showLoading(mTAG)
        OkHttpUtil.getInstance().requestAsyncGet(LibraryApi.LibraryReadDetail, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                resp?.let {
                    if (it.data != null) {
                        details = GsonUtil.fromJson(it.data, BookDetails::class.java) as BookDetails
                        showDetail()
                    }
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(),
                Param("userId", user_2?.id),
                Param("bookId", bookId),
                Param("userType", if (isStudent()) 2 else 1),
                Param("universityId", university))
    }

    /**
     * Only called from btnJoin inside details?.let, so details is non-null here. The result is
     * saved locally by setting existBookCase and the button text, without fetching the details
     * again.
     */
    private fun addBookRack() {
        val param = JSONObject()
        param.put("bookId", details!!.id)
        param.put("universityId", universityId)
        param.put("userId", user_2?.id)
        param.put("userType", if (isStudent()) 2 else 1)
        OkHttpUtil.getInstance().requestPostJson(LibraryApi.ADD_BOOK_RACK, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                showToast(getString(R.string.已加入书架))
                findViewById<TextView>(R.id.btnJoin).text = getString(R.string.已加入书架)
                details!!.existBookCase = 1
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), param.toString())
    }

    /**
     * Sends the single current id as "bookIds" with no universityId. On success it resets
     * existBookCase to 0 so the next btnJoin tap adds the book again.
     */
    private fun removeBookRack() {
        OkHttpUtil.getInstance().doDelete(LibraryApi.DEL_BOOK_RACK, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                showToast("已移除出书架")
                details!!.existBookCase = 0
                findViewById<TextView>(R.id.btnJoin).text = getString(R.string.加入书架)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("bookIds", details!!.id),
                Param("userId", user_2?.id),
                Param("userType", if (isStudent()) 2 else 1))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from other request codes, and cancelled results, are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_READ) {
            data?.let {
                it.extras?.let {
                    details?.readPages = it.getInt("pages")
                    // getInt returns 0 for a missing "status", so a result without it marks the
                    // book as not on the shelf. showDetail then relabels btnJoin to match.
                    details?.existBookCase = it.getInt("status")
                    showDetail()
                }
            }
        }
    }
}
