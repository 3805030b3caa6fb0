/*
 * Runs the search for the term passed in and lets the user pick one result. The term comes from
 * the "name" extra and the class from "obj". The request is sent at start and again whenever
 * either radio group changes, each time with the current filter fields. A successful response
 * replaces the list and rebuilds the adapter, and tapping an item ends the screen with that item
 * as JSON under "obj". The search box is read-only, and tapping it goes back to the search screen
 * for editing.
 */
package com.norroza.online.edu.view.activity.morality_evaluate

import android.os.Bundle
import android.text.InputFilter

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.api.bean.response.morality.ResMoralityItem
import com.norroza.online.edu.common.adapter.morality_evaluate.MoralityItemAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_morality_search_result.*

import unnamed.ToastUtils

/**
 *
 * 搜索结果页面
 */
class MoralitySearchResultActivity : UIActivity() {
    private val TAG = javaClass.name
    private var sch: ResTeachClass.TeachClass? = null
    /**
     * Only page 1 is ever requested here, so at most 100 items are shown.
     */
    private val pageSize = 100
    private var pageNum = 1
    private var name = ""
    /**
     * scoreType (1 or 2) and disciplineManagement (1 to 4) start at 1 and are changed by the radio
     * groups below.
     */
    private var scoreType = 1
    private var disciplineManagement = 1
    private var adds = ArrayList<ResMoralityItem.ListBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_morality_search_result)
        init()
    }

    private fun init() {
        intent.extras?.let {
            sch = GsonUtil.fromJson(it.getString("obj"), ResTeachClass.TeachClass().javaClass) as ResTeachClass.TeachClass
            edtSearch.setText(it.getString("name", ""))
            name = it.getString("name", "")
            editSearch.text = name
            getSearch()
        }

        rvList.layoutManager = LinearLayoutManager(this)
        editSearch.hint = getString(R.string.pleaseInput)
        editSearch.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
        editSearch.setOnClickListener {
            onBackPressed()
        }
        // With no key listener the field can't be edited here; its click handler returns to the
        // search screen instead.
        editSearch.keyListener = null

        tvSearch.setOnClickListener {
            if (tvSearch.text.toString().contains(getString(R.string.cancel))) {
                this@MoralitySearchResultActivity.onBackPressed()
            } else {
                getSearch()
            }
        }

        // Maps the four discipline buttons to 1 through 4 and queries again on any change; an
        // unmatched id keeps the old value but still queries again.
        rgType2.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                rdType1.id
                -> {
                    disciplineManagement = 1
                }
                rdType2.id
                -> {
                    disciplineManagement = 2
                }
                rdType3.id
                -> {
                    disciplineManagement = 3
                }
                rdType4.id
                -> {
                    disciplineManagement = 4
                }
            }
            getSearch()
        }
        rgType.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rd1) {
                rd1.textSize = 16f
                rd2.textSize = 14f
                scoreType = 1
                getSearch()
            } else {
                rd1.textSize = 14f
                rd2.textSize = 16f
                scoreType = 2
                getSearch()
            }
        }
    }

    private fun getSearch() {
        val pmMap = arrayListOf<Param>()
        pmMap.add(Param("pageNum", pageNum))
        pmMap.add(Param("pageSize", pageSize))
        pmMap.add(Param("name", name))
        pmMap.add(Param("scoreType", scoreType))
        pmMap.add(Param("disciplineManagement", disciplineManagement))
        pmMap.add(Param("type", "1"))
        // sch!! requires the "obj" extra; universityId comes from its schoolId.
        pmMap.add(Param("universityId", sch!!.schoolId))

        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_MORALITY_ITEM, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // A null or unparsable payload returns before the list is touched, so the previous
                // results stay on screen.
                val res = GsonUtil.fromJson(resp?.data, ResMoralityItem().javaClass) as? ResMoralityItem ?: return
                adds.clear()
                adds.addAll(res.result)
                setAdapter()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), pmMap)
    }

    private fun setAdapter() {
        // A new adapter is built for each response instead of updating the old one.
        val adapter = MoralityItemAdapter(adds, this)
        rvList.adapter = adapter
        adapter.setType(MoralityItemAdapter.MoralityType.ADD)
        adapter.setOnItemClickListener(object : MoralityItemAdapter.MoralityItemClickListener {
            override fun onItemClicked(pos: Int, data: ResMoralityItem.ListBean) {
                // MoralitySearchActivity passes these extras on when it gets RESULT_OK.
                setResultOk(Bundle().also {
                    it.putString("obj", GsonUtil.toJson(data))
                })
            }
        })
    }
}
