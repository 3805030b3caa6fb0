/*
 * Lets the user type or pick a search term and keeps the last five terms. The class JSON comes in
 * under the "obj" extra, and the history is read from the "morality" preference as a JSON array
 * and drawn as tappable labels. Typing switches the side button between cancel and confirm.
 * Confirming, or tapping a label, runs toSearch, which saves the history and opens
 * MoralitySearchResultActivity with the incoming extras plus "name". A RESULT_OK reply from that
 * screen is passed back out through setResultOk.
 */
package com.norroza.online.edu.view.activity.morality_evaluate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MessageDialog

import kotlinx.android.synthetic.main.activity_morality_search.*

import org.json.JSONArray

import unnamed.DensityUtil
import unnamed.PrefsCache
import unnamed.TextStyleUtils
import unnamed.txtRes

/**
 *
 * 搜索页面
 */
class MoralitySearchActivity : UIActivity() {
    internal val TAG = javaClass.name
    private val REQ_SEARCH = 0x111
    private var sch: ResTeachClass.TeachClass? = null

    /**
     * Newest term first, at most five entries, and written to the "morality" preference by setHis
     * after every change.
     */
    private var his = ArrayList<String>()//历史信息
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_morality_search)
        init()
    }

    private fun init() {
        // History is loaded only when the launching intent has extras; without them the history
        // area stays empty.
        intent.extras?.let {
            sch = GsonUtil.fromJson(it.getString("obj"), ResTeachClass.TeachClass().javaClass) as ResTeachClass.TeachClass
            getHis()
        }

        rvList.layoutManager = LinearLayoutManager(this)
        edtSearch.hint = getString(R.string.pleaseInput)
        edtSearch.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
        ivDelete.setOnClickListener {
            MessageDialog.createWithTitle(getString(R.string.提示信息), "是否清空历史信息？").also { it ->
                it.setOnMessageDialogListener { v, which ->
                    when (which) {
                        // Only button value 1 clears the history; every button closes the dialog.
                        1 -> clear()
                    }
                    it.dismiss()
                }
                it.show(supportFragmentManager, TAG)
            }
        }

        edtSearch.setOnEditorActionListener { tv, actionId, event ->

            val value = edtSearch.text.toString().trim()
            true
        }

        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val value = edtSearch.text.toString().trim()
                // The label set here picks the click branch below: a blank field shows cancel,
                // anything else shows confirm.
                if (value.isEmpty()) {
                    tvSearch.txtRes(R.string.cancel)
                } else {
                    tvSearch.txtRes(R.string.confirm)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        tvSearch.setOnClickListener {
            // The branch is chosen by comparing the button text with the cancel string, so it
            // follows whatever afterTextChanged last set.
            if (tvSearch.text.toString().contains(getString(R.string.cancel))) {
                this@MoralitySearchActivity.onBackPressed()
            } else {
                val value = edtSearch.text.toString().trim()
                toSearch(value)
            }
        }
    }

    /**
     * 加载历史信息列表
     */
    private fun initLabelHis(labels: ArrayList<String>) {
        // Old labels are removed first, so repeated calls redraw the list instead of appending to
        // it.
        afHistory.removeAllViews()
        for (str in labels) {
            val mItemTitle = TextView(this)
            mItemTitle.text = str
            mItemTitle.setOnClickListener { toSearch(str) }
            mItemTitle.setBackgroundResource(R.drawable.label_click_result)
            TextStyleUtils.applySelectedTextColor(mItemTitle, this)
            mItemTitle.textSize = 12f
            val paddingHorizontal = DensityUtil.dp2px(this, 14f)
            val paddingVertical = DensityUtil.dp2px(this, 5f)
            mItemTitle.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
            afHistory.addView(mItemTitle)
        }
    }

    /**
     * 搜索功能
     * @param value String
     */
    private fun toSearch(value: String) {
        addHis(value)

        // The result screen gets this screen's extras, "obj" included, plus the term under "name";
        // the !! requires the intent to have had extras.
        val bundle = intent.extras
        bundle?.putString("name", value)
        startActivityForResult(MoralitySearchResultActivity().javaClass, bundle!!, REQ_SEARCH)
        // The labels are redrawn after the launch, so the new term is shown first when the user
        // returns.
        initLabelHis(his)
    }


    private fun setHis() {
        PrefsCache.getInstance().putString("morality", GsonUtil.toJson(his))
    }

    /**
     * Any existing copy of h is removed, then the fifth entry is dropped if five remain, then h
     * goes to the front. For example, [a,b,c,d,e] plus f gives [f,a,b,c,d], and [a,b,c] plus c
     * gives [c,a,b].
     */
    private fun addHis(h: String) {
        if (his.indexOf(h) >= 0) {
            his.removeAt(his.indexOf(h))
        }
        if (his.size >= 5) {
            his.removeAt(4)
        }
        his.add(0, h)
        setHis()
    }


    internal fun clear() {
        his.clear()
        setHis()
        afHistory.removeAllViews()
    }

    private fun getHis() {
        // The list is reset before reading so it isn't duplicated; a missing or empty stored
        // string returns before any labels are drawn.
        his.clear()
        val str = PrefsCache.getInstance().getString("morality")
        if (str.isNullOrEmpty()) return
        JSONArray(str).let {
            for (index in 0 until it.length()) {
                his.add(it.get(index).toString())
            }
        }
        initLabelHis(his)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to REQ_SEARCH is forwarded; its extras hold the item picked on
        // the result screen under "obj".
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    REQ_SEARCH -> {
                        setResultOk(data!!.extras)
                    }
                }
            }
        }
    }
}
