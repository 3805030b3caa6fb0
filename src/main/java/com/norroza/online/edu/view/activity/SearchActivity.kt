/*
 * Search screen that loads two keyword lists from the server, hot searches and the user's search
 * history, and shows each keyword as a tappable chip in its own flow layout. Each list is
 * requested as page 1 with a page size of 10. Tapping a chip, or pressing the search action on the
 * keyboard, opens LessonListActivity with the keyword under the "name" bundle key. A delete icon
 * asks for confirmation in a MessageDialog and then sends a request to delete the history. init
 * starts both list requests once, and each result is added whenever its callback arrives, so the
 * two lists may appear in either order.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListPopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.SearchLabel
import com.norroza.online.edu.api.bean.response.SearchLabelResp
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.AutoFlowLayout
import com.norroza.online.edu.widget.MessageDialog

import unnamed.DensityUtil
import unnamed.TextStyleUtils
import unnamed.ToastUtils

class SearchActivity : UIActivity() {
    /**
     * Used both as the tag for network requests and as the fragment tag of the confirmation
     * dialog.
     */
    val TAG = javaClass.name
    private var selectLabels = ArrayList<SearchLabel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        init()
    }

    private fun init() {
        findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
            val dialog = MessageDialog.createWithTitle("提示信息", "是否清空历史信息？")
            // Only code 1 deletes the history; the dialog is dismissed whatever the code.
            dialog.setOnMessageDialogListener { view, code ->
                if (code == 1) {
                    delHisLabel()
                }
                dialog.dismiss()
            }
            dialog.show(supportFragmentManager, TAG)
        }
        // Returns true, consuming the action, only for the IME search action with non-empty
        // trimmed text. Otherwise it returns false so the editor's default handling runs, and
        // blank or whitespace-only input starts nothing.
        findViewById<AppCompatEditText>(R.id.edtSearch).setOnEditorActionListener { v, actionId, event ->
            val edtSearch = findViewById<AppCompatEditText>(R.id.edtSearch)
            val search = edtSearch.text.toString().trim()
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (search.isNotEmpty()) {
                    val bundle = Bundle()
                    bundle.putString("name", search)
                    startActivity(LessonListActivity().javaClass, bundle)
                    return@setOnEditorActionListener true
                }
            }
            false
        }
        // This view only closes the screen; it does not start a search.
        findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            onBackPressed()
        }
        getLabel()
        getHisLabel()
    }

    /**
     * Adds one chip per label to afSearch without clearing it first, so a second call would show
     * the keywords twice; an empty list adds nothing.
     */
    private fun initLabel(labels : ArrayList<SearchLabel>) {
        for (label in labels) {
            // run returns this at the end, so labelTv is the configured TextView itself. Padding
            // is 14dp horizontally and 7dp vertically, converted to pixels for the device density.
            val labelTv = TextView(this).run {
                text = label.keyword
                setBackgroundResource(R.drawable.label_click_result)
                setOnClickListener {
                    val bundle = Bundle()
                    bundle.putString("name", label.keyword)
                    startActivity(LessonListActivity().javaClass, bundle)
                }
                TextStyleUtils.applySelectedTextColor(this, this@SearchActivity)
                setTextSize(12f)
                val dpH = DensityUtil.dp2px(this@SearchActivity, 14f)
                val dpV = DensityUtil.dp2px(this@SearchActivity, 7f)
                setPadding(dpH, dpV, dpH, dpV)
                this
            }
            findViewById<AutoFlowLayout>(R.id.afSearch).addView(labelTv)
        }
    }

    /**
     * Builds the same chips as initLabel but adds them to afHistory.
     */
    private fun initLabelHis(labels : ArrayList<SearchLabel>) {
        for (label in labels) {
            val labelTv = TextView(this).run {
                text = label.keyword
                setBackgroundResource(R.drawable.label_click_result)
                setOnClickListener {
                    val bundle = Bundle()
                    bundle.putString("name", label.keyword)
                    startActivity(LessonListActivity().javaClass, bundle)
                }
                TextStyleUtils.applySelectedTextColor(this, this@SearchActivity)
                setTextSize(12f)
                val dpH = DensityUtil.dp2px(this@SearchActivity, 14f)
                val dpV = DensityUtil.dp2px(this@SearchActivity, 7f)
                setPadding(dpH, dpV, dpH, dpV)
                this
            }
            findViewById<AutoFlowLayout>(R.id.afHistory).addView(labelTv)
        }
    }

    private fun getLabel() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_HOT_SEARCH, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // resp is force-unwrapped, so a null success response throws here. Its data is
                // parsed as SearchLabelResp, and the resulting list fills the hot-search layout.
                val labelResp = GsonUtil.fromJson(resp!!.data, SearchLabelResp().javaClass) as SearchLabelResp
                initLabel(labelResp.list)
            }

            override fun OnFailed(e: String?, code: Int) {
                // On failure only the error text is shown, and the hot-search layout stays empty.
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("pageSize", 10), Param("pageNum", 1))
    }

    private fun getHisLabel() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SEARCH_HIS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Same parsing as getLabel; a null resp throws here as well, and the list fills
                // the history layout.
                val labelResp = GsonUtil.fromJson(resp!!.data, SearchLabelResp().javaClass) as SearchLabelResp
                initLabelHis(labelResp.list)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("pageSize", 10), Param("pageNum", 1))
    }

    /**
     * Called after the dialog returns code 1. The outcome is reported only by
     * DeleteHistoryCallBack's toasts.
     */
    fun delHisLabel() {
        OkHttpUtil.getInstance().doDelete(Api().DELETE_SEARCH_HIS, DeleteHistoryCallBack(), getToken())
    }

    private fun showListPopulWindow() {
        val lists = arrayOf("1", "2", "3", "4")
        val dropdownWindow = ListPopupWindow(this)
        dropdownWindow.setAdapter(ArrayAdapter(this, R.layout.simple_textview1, lists))
        dropdownWindow.anchorView = findViewById<AppCompatEditText>(R.id.edtSearch)
        dropdownWindow.isModal = true
        dropdownWindow.setOnItemClickListener { parent, view, position, id ->
            findViewById<TextView>(R.id.tvSearch).text = lists[position]
        }
        dropdownWindow.show()
    }

    /**
     * A nested class rather than an inner one, so it holds no reference to the activity; it only
     * shows a success or error toast.
     */
    class DeleteHistoryCallBack : NetCallBack {
        override fun OnSuccess(resp: BaseResp?) {
            ToastUtils.showResToast(R.string.success)
        }

        override fun OnFailed(e: String?, code: Int) {
            ToastUtils.showFormattedToast(e)
        }
    }
}
