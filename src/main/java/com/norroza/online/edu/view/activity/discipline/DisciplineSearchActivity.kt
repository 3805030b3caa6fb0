/*
 * Lets the user pick a discipline name and hands it back through setResultOk, together with the
 * intent's own extras. The names come from the bundled discipline.txt asset, which is read into
 * rule on the main thread during init. A background thread then calls PinyinTable.getInstance()
 * and posts to the main-looper handler, which attaches a SearchableArrayAdapter over rule to the
 * search field and shows every rule entry as a tappable label. A result can come from the search
 * button, a dropdown pick or a label tap; picks and taps also carry "pos", the entry's index in
 * rule. Recent entries are kept in his and stored as a JSON array in PrefsCache under
 * "discipline".
 */
package com.norroza.online.edu.view.activity.discipline

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListPopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.widget.NestedScrollView

import com.norroza.online.edu.R
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.AutoFlowLayout

import org.json.JSONArray

import unnamed.DensityUtil
import unnamed.PinyinTable
import unnamed.PrefsCache
import unnamed.SearchableArrayAdapter
import unnamed.TextStyleUtils
import unnamed.txtRes

class DisciplineSearchActivity : UIActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discipline_search)
        init()
    }

    private val TAG = javaClass.name
    /**
     * Bound to the main looper so the adapter and the label views built in handleMessage are
     * touched on the UI thread; the message content is ignored, and any message triggers the
     * rebuild.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val ruleAdapter = SearchableArrayAdapter<String>(
                this@DisciplineSearchActivity,
                R.layout.simple_textview1, rule, -1)
            findViewById<AppCompatAutoCompleteTextView>(R.id.edtSearch).setAdapter(ruleAdapter)
            initLabelHis(rule)
        }
    }
    private var adapter: ArrayAdapter<String>? = null
    private var listPopupWindow: ListPopupWindow? = null
    /**
     * Every discipline name from the asset, in file order; result positions ("pos") are indexes
     * into this list.
     */
    private var rule: ArrayList<String> = ArrayList()
    /**
     * Matches filled by search and read by position in the list popup's click handler.
     */
    private var seach: ArrayList<String> = ArrayList()
    /**
     * Recent names, with the newest at index 0 when added by addHis.
     */
    private val his: ArrayList<String> = ArrayList()

    private fun init() {
        findViewById<AppCompatAutoCompleteTextView>(R.id.edtSearch).hint = "请输入或选择"
        findViewById<AppCompatAutoCompleteTextView>(R.id.edtSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(edt: Editable?) {
                // Any edit switches the button label to the cancel text; the click handler below
                // returns an empty name only while the field is blank.
                findViewById<TextView>(R.id.tvSearch).txtRes(R.string.cancel)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
            clear()
        }
        findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            // Requires the activity to have been started with extras, since !! throws otherwise;
            // the result reuses those extras and adds "name".
            val bundle = intent.extras!!
            // While the label contains the cancel text and the field is blank, "name" is an empty
            // string; otherwise it is the trimmed input.
            if (findViewById<TextView>(R.id.tvSearch).text.toString().contains(getString(R.string.cancel)) &&
                findViewById<AppCompatAutoCompleteTextView>(R.id.edtSearch).text.toString().isBlank()) {
                bundle.putString("name", "")
            } else {
                val name = findViewById<AppCompatAutoCompleteTextView>(R.id.edtSearch).text.toString()
                bundle.putString("name", name.trim())
            }
            setResultOk(bundle)
        }
        // Must run before the thread below starts, so rule is already filled when the handler
        // builds its adapter and labels.
        getContent()
       findViewById<AppCompatAutoCompleteTextView>(R.id.edtSearch).onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val bundle = intent.extras!!
                    val name = findViewById<AppCompatAutoCompleteTextView>(R.id.edtSearch).text.toString()
                    bundle.putString("name", name.trim())
                    // The picked item is looked up in rule, so the position is an index in rule.
                    bundle.putInt("pos", rule.indexOf(parent?.getItemAtPosition(position).toString()))
                    setResultOk(bundle)
                }
            }

       // The offset is in pixels and moves the dropdown 15 px below the field.
       findViewById<AppCompatAutoCompleteTextView>(R.id.edtSearch).dropDownVerticalOffset = 15
        // Only PinyinTable.getInstance() runs off the main thread; the empty message then hands
        // control back to the handler.
        Thread(Runnable {
            PinyinTable.getInstance()

            handler.sendEmptyMessage(0)
        }).start()
    }

    /**
     * Replaces all chips in afHistory with one TextView per label and reveals the scroll
     * container. A chip tap returns the label as "name" and its index in rule as "pos", which is
     * -1 if the label is not in rule.
     */
    private fun initLabelHis(labels: ArrayList<String>) {

        findViewById<NestedScrollView>(R.id.scvContent).visibility = View.VISIBLE
        findViewById<AutoFlowLayout>(R.id.afHistory).removeAllViews()
        labels.forEach { label ->
            val tv = TextView(this)
            tv.text = label

            tv.setBackgroundResource(R.drawable.round5_gray_table_bg)
            tv.setOnClickListener {

                val bundle = intent.extras!!
                bundle.putString("name", label)
                bundle.putInt("pos", rule.indexOf(label))
                setResultOk(bundle)
            }
            TextStyleUtils.applySelectedTextColor(tv, this)
            tv.textSize = 12f
            // Padding is 14 dp left and right and 7 dp top and bottom, converted to pixels for the
            // current screen density.
            val dpH = DensityUtil.dp2px(this, 14f)
            val dpV = DensityUtil.dp2px(this, 7f)
            tv.setPadding(dpH, dpV, dpH, dpV)


            findViewById<AutoFlowLayout>(R.id.afHistory).addView(tv)
        }
    }


    private fun getContent() {
        val content: String
        content = FileUtil().readFileByLines(
            applicationContext.assets.open("discipline.txt"), "utf-8")
        rule.addAll(content.split("\n"))
        // Drops the last split piece; for example, text "A\nB\n" splits into A, B and a trailing
        // empty piece, which leaves A and B.
        rule.removeAt(rule.size - 1)
    }


    /**
     * Does a case-sensitive substring match over rule and keeps rule order; an empty str matches
     * every entry.
     */
    private fun search(str: String) {
        seach.clear()
        rule.forEach { string ->
            if (string.contains(str)) {
                seach.add(string)
            }
        }
    }

    private fun showListPopuWindow() {
        listPopupWindow?.setAdapter(adapter)
        listPopupWindow?.setAnchorView(findViewById(R.id.edtSearch))
        listPopupWindow?.isModal = true
        // The clicked position indexes seach, so the adapter given to the popup must list seach in
        // the same order.
        listPopupWindow?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                findViewById<AppCompatAutoCompleteTextView>(R.id.edtSearch).setText(seach[position])
            }
        })
        listPopupWindow?.show()
    }

    private fun dissMiss() {
        // While listPopupWindow is null, the safe call yields null, the check fails and nothing is
        // dismissed.
        if (listPopupWindow?.isShowing == true) listPopupWindow?.dismiss()
    }

    private fun setHis() {
        PrefsCache.getInstance().putString("discipline", GsonUtil.toJsonArrayList(his))
    }

    /**
     * Any existing copy of h is removed first. Then, with five or more entries, the entry at index
     * 4 is dropped; otherwise h is inserted at the front. The list is persisted in both cases.
     */
    private fun addHis(h: String) {
        if (his.indexOf(h) >= 0) his.removeAt(his.indexOf(h))
        if (his.size >= 5) {
            his.removeAt(4)
        } else {
            his.add(0, h)
        }
        setHis()
    }

    /**
     * Empties the list, stores the empty array and removes every chip from afHistory.
     */
    private fun clear() {
        his.clear()
        setHis()
        findViewById<AutoFlowLayout>(R.id.afHistory).removeAllViews()
    }

    /**
     * Appends each stored element to his in stored order without clearing it first. A null or
     * empty preference leaves his unchanged, while malformed JSON makes JSONArray throw
     * JSONException.
     */
    private fun getHis() {
        val s = PrefsCache.getInstance().getString("discipline")
        if (s == null || s.isEmpty()) return

        val arr = JSONArray(s)
        val len = arr.length()
        for (i in 0 until len) {
            his.add(arr.get(i).toString())
        }
    }

}
