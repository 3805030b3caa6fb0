/*
 * Lists the Q&A entries for a category id taken from the extras. init wires up the back, search
 * and feedback actions and starts getTree. On success, getTree replaces data and calls setAdapter.
 * Tapping an item serializes that entry to JSON and passes it as "result" to QAContentActivity.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResQAContent
import com.norroza.online.edu.common.adapter.QAItemAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import kotlinx.android.synthetic.main.activity_qa.*
import unnamed.ToastUtils

class QAActivity : UIActivity() {
    private val tag = javaClass.name
    /**
     * The adapter and the click handler share this list. A click reads data[position] at the
     * moment of the tap.
     */
    private var data = ArrayList<ResQAContent.QAContentBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qa)
        init()
    }

    private fun init() {
        tvBack.setOnClickListener { onBackPressed() }
        llSearch.setOnClickListener { startActivitys(QASearchActivity().javaClass) }
        tvFreeBack.setOnClickListener { startActivitys(FreeBackActivity().javaClass) }
        elvList.layoutManager = LinearLayoutManager(this)
        // With no extras, no request is made and the list stays empty.
        intent.extras?.let {
            // If "id" is missing, an empty string is used, so the bare endpoint path is requested.
            getTree(it.getString("id", ""))
        }
    }

    private fun setAdapter() {
        val adapter = QAItemAdapter(data, this)
        elvList.adapter = adapter
        adapter.setOnItemClickListener(object : QAItemAdapter.OnItemClickListener {
            override fun onItemClicked(position: Int) {
                // The entry is passed as a JSON string because the bundle does not carry the bean
                // itself.
                startActivity(QAContentActivity().javaClass, Bundle().apply {
                    putString("result", Gson().toJson(data[position]))
                })
            }
        })
        // The search field only becomes clickable after the first successful load.
        edtSearch.setOnClickListener { startActivitys(QASearchActivity().javaClass) }
    }


    private fun getTree(id: String) {
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_QA_ITEM + id,
            tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // Both a null body and the literal text "null" are treated as no data.
                    if (resp?.data != null && resp.data != "null") {
                        val result =
                            GsonUtil.parseList(resp.data, ResQAContent.QAContentBean().javaClass)
                        // If parsing yields null, the existing list and adapter stay unchanged.
                        result?.let {
                            // Clearing first keeps a repeated load from duplicating entries.
                            data.clear()
                            data.addAll(it)
                            // Each successful load builds a new adapter and click listener.
                            this@QAActivity.setAdapter()
                        }
                    }
                }

                override fun OnFailed(error: String?, code: Int) {
                    ToastUtils.showToast(error)
                }
            },
            this.getToken()
        )
    }
}
