/*
 * Lets the user move one question record to another section and type. On start it reads the record
 * id from the extras and loads the sections into data, each section carrying its own list of
 * types. The section picker writes plateId into json, drops any typeId, turns commit off and then
 * opens the type picker. The type picker writes typeId and turns commit back on. Commit adds the
 * record id, posts json, and on success closes this screen and opens the details screen for the
 * same record again.
 */
package com.norroza.online.edu.view.activity.president_ques

import android.os.Bundle
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.PresidentQueslApi
import com.norroza.online.edu.api.bean.response.president_ques.QuesSection
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import org.json.JSONObject
import unnamed.DateUtils
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.ToastUtils

/**
 * 问题分类/板块修改。
 */
class ModifyQuesTypeActivity : UIActivity() {
    /**
     * Read from the "hisId" extra. If that extra is missing, -1 stays and is still sent as "id" on
     * commit.
     */
    private var recordId = -1 // 问题记录id

    private val pageSize = 50
    private var pageNum = 1
    private var name: String = ""

    /**
     * Filled by getQuesSection. Each section's presidentIssueTypes list is what the type picker
     * shows, and index and pos point into these lists.
     */
    private var data = ArrayList<QuesSection>() // 所有板块

    // 选中项
    private var index = -1
    /**
     * index is the picked section in data and pos the picked type within that section's types; -1
     * means nothing has been picked yet. A new section pick leaves pos unchanged.
     */
    private var pos = -1

    /**
     * Builds the request body across picks: plateId comes from the section picker, typeId from the
     * type picker and id from update(). The same object is reused on every commit.
     */
    private val json = JSONObject() // 修改项

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_ques_type)
        init()
    }

    private fun init() {
        val cvTitle: CustomTitleBar = findViewById(R.id.cvTitle)
        cvTitle.leftImgView.setOnClickListener { onBackPressed() }
        // The sections are only loaded when the intent carries extras; otherwise data stays empty
        // and the section picker lists nothing.
        intent?.let {
            it.extras?.let { bdl ->
                recordId = bdl.getInt("hisId", -1)
                getQuesSection()
            }
        }
        findViewById<RelativeLayout>(R.id.rlSection).setOnClickListener { showPicker1() }
        // The type row goes straight to the type picker only after a type has been picked once
        // (pos >= 0). Otherwise it starts at the section picker, so index gets set first.
        findViewById<RelativeLayout>(R.id.rlType).setOnClickListener { if (pos >= 0) showPicker2() else showPicker1() }
        findViewById<Button>(R.id.btnCommit).setOnClickListener { update() }
    }

    /** 获取问题板块，主要用于取出板块id */
    private fun getQuesSection() {
        showLoading(name)
        val params = JSONObject()
        params.put("pageSize", pageSize)
        params.put("pageNum", pageNum)

        OkHttpUtil.getInstance().requestAsyncGet(PresidentQueslApi.GET_PRESIDENT_QUES_SECTION, name, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val list = GsonUtil.parseList(resp?.data, QuesSection::class.java)
                // Page 1 replaces the list and later pages add to it. pageNum stays 1 in this
                // screen, so every load replaces.
                if (pageNum > 1) data.addAll(list) else {
                    data.clear()
                    data.addAll(list)
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    /** 选择板块 */
    private fun showPicker1() {
        val names = ArrayList<String>()
        data.forEach {
            names.add(it.name)
        }
        // names is built in the same order as data, so i1 indexes data directly.
        DateUtils.showListWithSelection(this, getString(R.string.选择问题板块), "", names, OnOptionsSelectListener { i1, i2, i3, v ->
            index = i1
            val tvSection: TextView = findViewById(R.id.tvSection)
            tvSection.text = names[index]
            json.put("plateId", data[index].id)
            // Removes a typeId left from an earlier section so it is never sent with the new
            // plateId. Commit stays off until a type is picked for this section.
            json.remove("typeId")
            findViewById<Button>(R.id.btnCommit).isEnabled = false
            showPicker2()
        })
    }

    /** 选择类型 */
    private fun showPicker2() {
        val names = ArrayList<String>()
        data[index].presidentIssueTypes.forEach {
            names.add(it.name)
        }
        DateUtils.showListWithSelection(this, getString(R.string.选择问题类型), "", names, OnOptionsSelectListener { i, i2, i3, v ->
            pos = i
            // For example, index 2 and pos 0 send the id of the first type under the third
            // section.
            json.put("typeId", data[index].presidentIssueTypes[pos].id)
            val tvLabel = findViewById<TextView>(R.id.tvLabel)
            tvLabel.text = names[pos]
            val btnCommit: Button = findViewById(R.id.btnCommit)
            btnCommit.isEnabled = true
        })
    }

    /** 更新问题的板块或类型  */
    private fun update() {
        showLoading(name)
        // Set just before each post, so the body always names the record whatever was picked.
        json.put("id", recordId)
        OkHttpUtil.getInstance().requestPostJson(PresidentQueslApi.UPDATE_QUES, name, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showFormattedToast("问题类型/板块修改成功")
                dismissLoading()
                toList()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), json.toString())
    }

    private fun toList() {
        // Closes this screen after a 500 ms delay. Then it removes the entry that MyApplication
        // keys by the details screen's class name, and opens a fresh details screen for recordId.
        finishAtTime(500)
        MyApplication.getInstance()?.removeObj("com.norroza.online.edu.view.activity.president_ques.PQuesDetailsActivity")
        val bdl = Bundle()
        bdl.putInt("hisId", recordId)
        startActivity(PQuesDetailsActivity::class.java, bdl)
    }
}
