/*
 * Lists the wrong answers of one paper result, each with its analysis attached. The id extra is
 * sent as paperResultId to getErr. Its parsed records go to setData, which turns them into
 * SingleQues items appended to question before setAdapter binds them to the list.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResWrongObj
import com.norroza.online.edu.api.bean.response.SingleQues
import com.norroza.online.edu.common.adapter.ReportQuesAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.DividerListItemDecoration

import kotlinx.android.synthetic.main.activity_err_ques.*

import unnamed.ToastUtils

/**
 * 查看错题
 */
class ErrQuesActivity : UIActivity() {

    /**
     * Only ever appended to; setAdapter hands this same list to a newly built adapter.
     */
    private var question = ArrayList<SingleQues>()//题目集合

    private val TAG = javaClass.name//接口请求tag

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_err_ques)
        setStatusBar(false, true)
        init()
    }


    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.seeErr), this)
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.addItemDecoration(DividerListItemDecoration(this, 1, R.color.white5))
        // Pull-to-refresh and load-more are both disabled, so the list comes only from the single
        // request in getErr.
        refresh.setEnableLoadMore(false)
        refresh.setEnableRefresh(false)
        // Without extras no request is sent and the list never gets an adapter.
        intent.extras?.apply {
            getErr(getInt("id"))
        }
    }

    /**
     * 配置Adapter
     */
    private fun setAdapter() {
        val reportAdapter = ReportQuesAdapter(question, this, supportFragmentManager)
        // Both adapter visibility options are set to View.GONE before the adapter is attached.
        reportAdapter.setFirstVisibility(View.GONE)
        reportAdapter.setButtonVisibility(View.GONE)
        rvList.adapter = reportAdapter
    }

    /**
     * 配置数据
     */
    private fun setData(list: ArrayList<ResWrongObj>) {
        // Each record's question gets its analysis and is flagged selected before being added, so
        // three records become three list items.
        list.forEach {
            it.questionDTO.resQuesParse = it.questionAnalysisDTO
            it.questionDTO.isSelect = true
            question.add(it.questionDTO)
        }
        setAdapter()
    }

    /**
     * 获取错题
     */
    private fun getErr(resId: Int) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_WRONG_OBJ, TAG, object : NetCallBack {
            override fun OnSuccess(bean: BaseResp?) {
                setData(GsonUtil.parseList(bean?.data, ResWrongObj().javaClass))
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("paperResultId", resId))
    }

}
