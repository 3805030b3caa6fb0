/*
 * Shows a search box whose hint can come from the launching intent's "hint" extra, and returns the
 * trimmed query to the caller through setResultOk under both the "name" and "userName" keys. A
 * result can come from two places. The keyboard's search action returns a result only when the
 * text is not empty. The tvSearch button has a label that a text watcher switches between cancel,
 * which returns empty strings, and confirm, which returns the trimmed text. The delete icon asks
 * for confirmation before delHisLabel sends a DELETE request, and ClearHistoryCallback reports the
 * outcome by toast. getHisLabel fetches one page of history labels and passes them to
 * initLabelHis, which adds one styled chip per label to afHistory.
 */
package com.norroza.online.edu.view.activity.patrol_manage

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.NestedScrollView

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

/**
 * 巡查搜索
 */
class PatrolSearchActivity : UIActivity() {

    /**
     * Used as the request tag for the history GET and as the fragment tag for the confirmation
     * dialog.
     */
    private val TAG = this.javaClass.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        // Must run after setContentView, because every lookup in init uses findViewById on the
        // inflated layout.
        init()

    }


    private fun init() {
        // Hides the hot-search, suggestion and content areas of the layout. This code does not
        // hide the history area.
        findViewById<TextView>(R.id.tvHot).visibility = View.GONE
        findViewById<AutoFlowLayout>(R.id.afSearch).visibility = View.GONE
        findViewById<NestedScrollView>(R.id.scvContent).visibility = View.GONE

        // Default hint. It is replaced below when the intent has extras, and the same default is
        // used if the extras have no "hint" key.
        findViewById<AppCompatEditText>(R.id.edtSearch).hint = "请输入辅导员姓名"
        intent?.also {
            it.extras?.also {
                findViewById<AppCompatEditText>(R.id.edtSearch).hint =
                    it.getString("hint", "请输入辅导员姓名")
            }
        }

        // Input is capped at 10 characters, so a returned name is at most 10 characters before
        // trimming.
        findViewById<AppCompatEditText>(R.id.edtSearch).filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(10))
        findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
            val dialog = MessageDialog.createWithTitle("提示信息", "是否清空历史信息？")
            // Only button index 1 clears the history. Any button dismisses the dialog.
            dialog.setOnMessageDialogListener { _: View?, i ->
                if (i == 1) {
                    delHisLabel()
                }
                dialog.dismiss()
            }
            dialog.show(supportFragmentManager, TAG)
        }
        findViewById<AppCompatEditText>(R.id.edtSearch).setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            val result = findViewById<AppCompatEditText>(R.id.edtSearch).text.toString().trim()
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (result.isNotEmpty()) {
                    // When the intent has no extras, a new bundle carries both keys to setResultOk.
                    val bundle = intent.extras ?: Bundle()
                    bundle?.also {
                        it.putString("name", result)
                    }
                    bundle?.also {
                        it.putString("userName", result)
                    }
                    setResultOk(bundle)
                    return@setOnEditorActionListener true
                }
            }
            return@setOnEditorActionListener false
        }
        findViewById<AppCompatEditText>(R.id.edtSearch).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs after every edit. For example, typing two spaces keeps the label at cancel,
            // because trimming leaves an empty string.
            override fun afterTextChanged(s: Editable?) {
                val result = findViewById<AppCompatEditText>(R.id.edtSearch).text.toString().trim()
                if (result.isEmpty()) {
                    findViewById<TextView>(R.id.tvSearch).text = "取消"
                } else {
                    findViewById<TextView>(R.id.tvSearch).text = "确定"
                }
            }
        })
        findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            var bundle = intent.extras ?: Bundle()
            // The branch depends on the button's current label, not on the text. Before any edit,
            // the label is whatever the layout sets.
            if (findViewById<TextView>(R.id.tvSearch).text.toString().contains("取消")) {
                bundle?.also {
                    it.putString("name", "")
                }
                bundle?.also {
                    it.putString("userName", "")
                }
            } else {
                bundle?.also {
                    it.putString("name", findViewById<AppCompatEditText>(R.id.edtSearch).text.toString().trim())
                }
                bundle?.also {
                    it.putString("userName", findViewById<AppCompatEditText>(R.id.edtSearch).text.toString().trim())
                }
            }
            // Both branches end the search with an OK result. Cancel differs only in returning
            // empty name and userName.
            setResultOk(bundle)
        }
    }

    /**
     * Adds one chip per label in list order. It appends to afHistory without clearing existing
     * children first.
     */
    private fun initLabelHis(labels: ArrayList<SearchLabel>) {
        labels.forEach { label ->
            val view = TextView(this)
            view.text = label.keyword
            view.setBackgroundResource(R.drawable.label_click_result)
            view.setOnClickListener {
                val bundle: Bundle = Bundle().apply {
                    putString("name", label.keyword)
                }
            }
            TextStyleUtils.applySelectedTextColor(view, this)

            view.textSize = 12f
            // Padding of 14dp horizontally and 7dp vertically, converted to pixels for the current
            // display density.
            val px1 = DensityUtil.dp2px(this, 14f)
            val px2 = DensityUtil.dp2px(this, 7f)
            view.setPadding(px1, px2, px1, px2)
            findViewById<AutoFlowLayout>(R.id.afHistory).addView(view)
        }
    }

    private fun getHisLabel() {
        // Requests only page 1, with pageSize 10, sending the session token.
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_SEARCH_HIS,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // resp.data is deserialized into SearchLabelResp. If resp is null, the !!
                    // throws here.
                    val labelResp = GsonUtil.fromJson(resp!!.data, SearchLabelResp().javaClass) as SearchLabelResp
                    this@PatrolSearchActivity.initLabelHis(labelResp.list)
                }

                override fun OnFailed(e: String?, code: Int) {
                    // The failure message is shown as a toast, and no labels are added.
                    ToastUtils.showFormattedToast(e)
                }

            }, getToken(), Param("pageSize", 10), Param("pageNum", 1)
        )
    }

    /**
     * Only sends the DELETE request with the token. Chips already in afHistory are not removed by
     * this code.
     */
    internal fun delHisLabel() {
        OkHttpUtil.getInstance().doDelete(
            Api().DELETE_SEARCH_HIS,
            ClearHistoryCallback(),
            getToken()
        )
    }

    /**
     * A nested, not inner, class, so it holds no reference to the activity and reports the outcome
     * only by toast.
     */
    internal class ClearHistoryCallback : NetCallBack {
        override fun OnSuccess(resp: BaseResp?) {
            ToastUtils.showFormattedToast("已清空")
        }

        override fun OnFailed(e: String?, code: Int) {
            ToastUtils.showFormattedToast(e)
        }
    }

}
