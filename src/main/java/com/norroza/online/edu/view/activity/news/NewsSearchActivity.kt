/*
 * Lets the user pick a discipline name from the discipline.txt asset and hands it back through
 * setResultOk. init loads the names into rule, then a worker thread initializes PinyinTable and
 * messages the main-thread handler. The handler attaches a SearchableArrayAdapter to the search
 * box and lays out every name as a tappable chip. A dropdown pick, a chip tap or the tvSearch
 * button each takes the intent extras, adds "name" and, for picks and chips, "pos" (the name's
 * index in rule). A history list is stored in PrefsCache under "discipline" as a JSON array.
 */
package com.norroza.online.edu.view.activity.news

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

import java.io.InputStream

import org.json.JSONArray

import unnamed.DensityUtil
import unnamed.PinyinTable
import unnamed.PrefsCache
import unnamed.SearchableArrayAdapter
import unnamed.TextStyleUtils
import unnamed.txtRes

/*
*  进行学科的查询
* */
class NewsSearchActivity : UIActivity() {
    private var adapter: ArrayAdapter<String>? = null
    private var listPopupWindow: ListPopupWindow? = null
    private val TAG = javaClass.name
    /**
     * Runs on the main thread and ignores the message's contents, so any message rebuilds the
     * dropdown adapter from rule and redraws the chips; it must arrive only after getContent has
     * filled rule.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val searchAdapter: SearchableArrayAdapter<*> =
                SearchableArrayAdapter(this@NewsSearchActivity, R.layout.simple_textview1, rule, -1)
            findViewById<AppCompatAutoCompleteTextView>(R.id.edtSearch).setAdapter(searchAdapter)
            initLabelHis(rule)
        }
    }
    /**
     * All discipline names in file order; every "pos" sent back to the caller is an index into
     * this list.
     */
    private var rule = ArrayList<String>()
    private var seach = ArrayList<String>()    //用来显示搜索后的结果
    /**
     * Recent names, with names added through addHis going to the front.
     */
    private val his = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discipline_search)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        val view: AppCompatAutoCompleteTextView
        view = findViewById<AppCompatAutoCompleteTextView>(R.id.edtSearch)
        `view`.setHint("请输入或选择")
        findViewById<AppCompatAutoCompleteTextView>(R.id.edtSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(edt: Editable?) {

                // Any change, including deleting text, sets the label to the cancel string;
                // nothing here sets it back.
                findViewById<TextView>(R.id.tvSearch).txtRes(R.string.cancel)


            }

        })
        findViewById<ImageView>(R.id.ivDelete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                clear()
            }
        })
        findViewById<TextView>(R.id.tvSearch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // When the intent carried no extras this is null, nothing is stored and
                // setResultOk receives null.
                var exts: Bundle? = intent.extras
                // Any edit turns this button into the cancel string; an empty name is returned only
                // while the search box is blank.
                if (findViewById<TextView>(R.id.tvSearch).text.toString().contains("取消") &&
                    findViewById<AppCompatAutoCompleteTextView>(R.id.edtSearch).text.toString().isBlank()) {
                    exts?.putString("name", "")
                } else {
                    exts?.putString("name",
                        findViewById<AppCompatAutoCompleteTextView>(R.id.edtSearch).text.toString()
                            .trim())
                }
                setResultOk(exts)
            }
        })

        // Must run before the worker thread below starts, because the handler reads rule.
        getContent()
        findViewById<AppCompatAutoCompleteTextView>(R.id.edtSearch).onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, select: Int, id: Long) {
                    var exts: Bundle? = intent.extras
                    // AutoCompleteTextView has already put the picked text in the box when this
                    // listener fires, so its trimmed contents are the name.
                    exts?.putString(
                        "name",
                        findViewById<AppCompatAutoCompleteTextView>(R.id.edtSearch).text.toString().trim()
                    )
                    // indexOf gives -1 when the item's text matches no entry of rule, and the
                    // first match when names repeat.
                    if (exts != null) {
                        // The index in rule of the entry picked from the dropdown.
                        exts.putInt("pos", rule.indexOf(parent?.getItemAtPosition(select).toString()))
                    }
                    setResultOk(exts)
                }
            }




        // The offset is in pixels, placing the dropdown 15 px below the box.
        findViewById<AppCompatAutoCompleteTextView>(R.id.edtSearch).dropDownVerticalOffset = 15

        // PinyinTable.getInstance() runs off the main thread; the empty message then hands control
        // back to handler.
        Thread(object : Runnable {

            override fun run() {
                PinyinTable.getInstance()
                handler.sendEmptyMessage(0)
            }

        }).start()
    }

    private fun initLabelHis(labels: ArrayList<String>) {
        // Replaces every child of afHistory, so a second call rebuilds the chips instead of
        // appending to them.
        findViewById<NestedScrollView>(R.id.scvContent).setVisibility(View.VISIBLE)
        var s = labels
        (findViewById<AutoFlowLayout>(R.id.afHistory)).removeAllViews()
        for (str in s) {
            val rb = TextView(this)
            rb.text = str
            rb.setBackgroundResource(R.drawable.round5_gray_table_bg)
            rb.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    var exts: Bundle? = intent.extras
                    exts?.putString("name", str)
                    if (exts != null) {
                        // Same -1-on-miss, first-match rule as a dropdown pick.
                        exts.putInt("pos", rule.indexOf(str))
                    }
                    setResultOk(exts)
                }
            })
            TextStyleUtils.applySelectedTextColor(rb, this)
            rb.textSize = 12.0f
            // Converts 14 dp horizontal and 7 dp vertical padding to pixels for setPadding.
            val left = DensityUtil.dp2px(this, 14.0f)
            val top = DensityUtil.dp2px(this, 7.0f)
            rb.setPadding(left, top, left, top)
            findViewById<AutoFlowLayout>(R.id.afHistory).addView(rb)
        }
    }

    private fun getContent() {
        // open throws if the asset is missing, and nothing here catches it.
        val giveInput: InputStream = applicationContext.assets.open("discipline.txt")
        val s = FileUtil().readFileByLines(giveInput, "utf-8")
        rule.addAll(s.split("\n"))
        // Drops the last piece of the split; for text "A\nB\n" the pieces are A, B and an empty
        // string, leaving A and B.
        rule.removeAt(rule.size - 1)
    }

    /**
     * Case-sensitive substring match that refills seach in rule order; an empty str matches every
     * entry. E.g. rule [数学, 应用数学, 物理] with str 数学 gives [数学, 应用数学].
     */
    private fun search(str: String) {
        seach.clear()
        for (rul in rule) {
            if (rul.contains(str)) {
                seach.add(rul)
            }
        }
    }

    /**
     * Clicks read seach[pos], so the adapter must list the same entries as seach in the same
     * order.
     */
    private fun showListPopuWindow() {
        listPopupWindow?.setAdapter(adapter)
        listPopupWindow?.anchorView = findViewById<AppCompatAutoCompleteTextView>(R.id.edtSearch)
        listPopupWindow?.isModal = true
        listPopupWindow?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                findViewById<AppCompatAutoCompleteTextView>(R.id.edtSearch).setText(seach[pos])
            }

        })
        listPopupWindow?.show()
    }

    private fun dissMiss() {
        // Dismisses only when a popup exists and is on screen.
        if (listPopupWindow != null && listPopupWindow!!.isShowing) {
            listPopupWindow?.dismiss()
        }
    }


    private fun setHis() {
        // Overwrites the stored value with the whole current list, so an empty list stores an
        // empty array.
        PrefsCache.getInstance().putString("discipline", GsonUtil.toJsonArrayList(his))
    }

    private fun addHis(h: String) {
        // Removes the earlier copy so a repeated name moves instead of appearing twice. E.g. [a,
        // b, c] with b becomes [a, c], then [b, a, c].
        if(his.indexOf(h)>=0){
            his.removeAt(his.indexOf(h))
        }
        if(his.size<5){
            his.add(0,h)
        }else{
            his.removeAt(4)
        }
        setHis()
    }

    private fun clear() {
        // Empties memory and storage, then afHistory, which also holds the chips built from rule.
        his.clear()
        setHis()
        findViewById<AutoFlowLayout>(R.id.afHistory).removeAllViews()
    }

    private fun getHis() {
        val head = PrefsCache.getInstance().getString("discipline")
        // Null or empty stored text leaves his unchanged; other text must parse as a JSON array or
        // JSONArray throws.
        if (head.isNullOrEmpty()) {
            return
        }
        val per = JSONArray(head)
        var size = per.length()
        for (i in 0 until size) {
            // Appends after whatever his already holds, in stored order.
            his.add(per.get(i).toString())
        }

    }

}
