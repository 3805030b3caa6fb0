/*
 * Lets the user pick or type a name and returns it to the caller through setResultOk. The chosen
 * value goes under "name", and list picks also put an index under "pos". Typed text, picks from
 * the drop-down of edtSearch and taps on label views all end in a bundle taken from the launching
 * intent's extras. rule, seach and his are shared lists: rule feeds the drop-down and the labels,
 * seach holds substring matches, and his holds recent entries saved to preferences under
 * "discipline".
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.norroza.online.edu.R
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.AutoFlowLayout

import kotlinx.android.synthetic.main.activity_discipline_search.*

import org.json.JSONArray

import unnamed.DensityUtil
import unnamed.PrefsCache
import unnamed.SearchableArrayAdapter
import unnamed.TextStyleUtils

class NameSearchActivity : UIActivity() {
    private val TAG = javaClass.name
    private var adapter: ArrayAdapter<String>? = null
    private var listPopupWindow: ListPopupWindow? = null

    /**
     * On any message, rebuilds the drop-down adapter and the label area from the current contents
     * of rule, so rule must be filled before a message arrives; the main looper keeps these view
     * changes on the UI thread.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val labelAdapter = SearchableArrayAdapter(this@NameSearchActivity, R.layout.simple_textview1, rule, -1)
            edtSearch.setAdapter(labelAdapter)
            initLabelHis(rule)
        }
    }

    private var rule = arrayListOf<String>()
    private var seach = arrayListOf<String>()
    private val his = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discipline_search)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        // Uses the caller's "hint" extra for the search field, falling back to a default prompt
        // when that key is absent; with no extras at all, the layout's own hint stays.
        var bd: Bundle?
        intent?.let { w ->
            w.extras?.let {
                bd = it
                edtSearch.hint = bd!!.getString("hint", "请输入搜索关键字")
            }
        }
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(cs: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(edt: Editable?) {
                val s = edtSearch.text.toString().trim()
                // The button label tracks whether the trimmed text is empty: 取消 when it is empty
                // and 确定 otherwise. The submit handlers below read this label to decide what to
                // return.
                tvSearch.text = if(s.isNotEmpty()) "确定" else "取消"
            }
        })

        // Handles both the Enter key (IME_NULL) and the keyboard search action; returning false in
        // both branches leaves the event to default handling as well.
        edtSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                val bd = intent.extras
                // An empty field shows the cancel label, so "name" is returned as an empty string;
                // for example, text of two spaces trims to empty and also returns "".
                if (tvSearch.text.toString().contains("取消")) {
                    bd?.putString("name", "")
                } else {
                    bd?.putString("name", edtSearch.text.toString().trim())
                }
                setResultOk(bd!!)
                return@setOnEditorActionListener false
            }
            false
        }

        ivDelete.setOnClickListener { clear() }

        // Tapping the button makes the same choice as the keyboard path.
        tvSearch.setOnClickListener {
            val bd = intent.extras
            if (tvSearch.text.toString().contains("取消")) {
                bd?.putString("name", "")
            } else {
                bd?.putString("name", edtSearch.text.toString().trim())
            }
            setResultOk(bd)
        }

        edtSearch.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                val bd = intent.extras
                bd?.putString("name", edtSearch.text.toString().trim())
                // pos is the index within the drop-down's adapter, while label taps report an
                // index into rule.
                bd?.putInt("pos",pos)
                setResultOk(bd)
            }
        }
        // The offset is in pixels, so the gap under the field varies with screen density.
        edtSearch.dropDownVerticalOffset = 15
    }

    /**
     * Rebuilds afHistory from scratch with one tappable label per entry, removing old views first
     * so that repeated calls don't stack duplicates.
     */
    private fun initLabelHis(labels: ArrayList<String>) {
        findViewById<NestedScrollView>(R.id.scvContent).visibility = View.VISIBLE
        findViewById<AutoFlowLayout>(R.id.afHistory).removeAllViews()
        for (str in labels) {
            val tvHis = TextView(this)
            tvHis.text = str
            tvHis.setBackgroundResource(R.drawable.round5_gray_table_bg)
            tvHis.setOnClickListener {
                val bd = intent.extras
                bd?.putString("name", str)
                // indexOf returns the first match, so duplicate entries in rule all report the
                // earliest position.
                bd?.putInt("pos",rule.indexOf(str))
                setResultOk(bd)
            }
            TextStyleUtils.applySelectedTextColor(tvHis, this)
            tvHis.textSize = 12f
            val ph = DensityUtil.dp2px(this, 14F)
            val pv = DensityUtil.dp2px(this, 7F)
            tvHis.setPadding(ph, pv, ph, pv)
            findViewById<AutoFlowLayout>(R.id.afHistory).addView(tvHis)
        }
    }

    private fun getContent() {
        // Reads the discipline.txt asset as UTF-8 text and appends one entry per line to rule;
        // calling it again appends a second copy.
        applicationContext.assets.open("discipline.txt")?.let {
            FileUtil().readFileByLines(it, "utf-8").run {
                rule.addAll(split("\n"))
                // drop the last entry produced by the split
                rule.removeAt(rule.size - 1)
            }
        }
    }

    /**
     * Runs a case-sensitive substring filter of rule into seach, keeping rule's order; an empty
     * str matches every entry, because every string contains "".
     */
    private fun search(str: String) {
        seach.clear()
        for (s in rule) {
            if (s.contains(str)) {
                seach.add(s)
            }
        }
    }

    private fun showListPopuWindow() {
        listPopupWindow?.setAdapter(adapter)
        listPopupWindow?.anchorView = edtSearch
        listPopupWindow?.isModal = true
        // Selecting row pos copies seach[pos] into the field, so the adapter must list seach in
        // the same order.
        listPopupWindow?.setOnItemClickListener { adapterView, v, pos, l ->
            edtSearch.setText(seach[pos])
        }
        listPopupWindow?.show()
    }

    private fun dissMiss() {
        listPopupWindow?.also { if (it.isShowing) listPopupWindow?.dismiss() }
    }

    /**
     * Saves his as a JSON array string under the "discipline" key, replacing whatever was stored
     * before.
     */
    private fun setHis() {
        PrefsCache.getInstance().putString("discipline", GsonUtil.toJsonArrayList(his))
    }

    private fun addHis(h: String) {
        // Drops an existing copy of h first, so an entry appears at most once in his.
        if (his.indexOf(h) >= 0) his.removeAt(his.indexOf(h))
        if (his.size >= 5) his.removeAt(4) else his.add(0, h)
        setHis()
    }

    /**
     * Empties the stored history and removes every label view from afHistory, including ones that
     * initLabelHis built from rule.
     */
    private fun clear() {
        his.clear()
        setHis()
        findViewById<AutoFlowLayout>(R.id.afHistory).removeAllViews()
    }

    private fun getHis() {
        val str = PrefsCache.getInstance().getString("discipline")
        // Nothing is loaded when no value is stored.
        if (str.isNullOrEmpty()) return
        val jsonArr = JSONArray(str)
        // Appends each array element as a string without clearing his first, so a second call
        // duplicates the stored entries.
        for (i in 0 until jsonArr.length()) {
            his.add(jsonArr[i].toString())
        }
    }
}
