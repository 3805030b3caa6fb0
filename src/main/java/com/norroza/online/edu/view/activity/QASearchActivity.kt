/*
 * Searches Q&A items by title as the user types. Each text change stores the box's text in name
 * and sends a request. Each successful response replaces data and builds a new list adapter.
 * Tapping a row serializes that item to JSON and opens QAContentActivity with it under "result".
 * Nothing here orders the responses, so the list shows whichever one arrives last.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResQAContent
import com.norroza.online.edu.common.adapter.QAItemAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import unnamed.ToastUtils

class QASearchActivity : UIActivity() {

    private val tag:String = javaClass.name
    /**
     * Current search text, sent as the title parameter; it starts empty until the first change.
     */
    private var  name = ""


    private val watcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            // Runs on every change, deletions included, so clearing the box sends a request with
            // an empty title.
            name = findViewById<EditText>(R.id.edtSearch).text.toString()
            getSearchList()
        }
    }
    var data = arrayListOf<ResQAContent.QAContentBean>()
    /**
     * One request asks for up to 50 items, and pageNum is never advanced here, so only the first
     * 50 matches can be shown.
     */
    private val pageSize = 50
    private var pageNum = 1
    private var level = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qasearch)
        setStatusBar(false,true)

        init()
    }

    private fun init() {
        findViewById<ImageView>(R.id.tvBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<EditText>(R.id.edtSearch).addTextChangedListener(watcher)
        findViewById<RecyclerView>(R.id.rvList)
            .layoutManager = LinearLayoutManager(this)
    }

    private fun setAdapter() {
        // A new adapter is built over the same data list on each successful response, and the
        // click listener is attached to it again.
        val adp = QAItemAdapter(data, this)
        findViewById<RecyclerView>(R.id.rvList)
            .adapter = adp
        adp.setOnItemClickListener(object : QAItemAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int) {
                val bundle = Bundle()
                // pos indexes the same data list that the adapter displays, so the JSON sent is
                // the tapped row's bean.
                bundle.putString("result", Gson().toJson(data[pos]))
                startActivity(QAContentActivity().javaClass, bundle)
            }
        })
    }


    private fun  getSearchList() {
        val params = arrayListOf<Param>()
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", pageNum))
        params.add(Param("title", name))

        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_QA_CONTENT, tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                     // A body consisting of the literal text null is treated the same as having no
                     // data, so the current list stays as it is.
                     if (resp?.data != null && resp.data != "null") {
                        val res = GsonUtil.fromJson(resp.data, ResQAContent().javaClass) as ResQAContent
                        data.clear()
                        // The list is replaced, not appended, because each keystroke starts a new
                        // search.
                        data.addAll(res.list)

                             setAdapter()
                     }
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            },
            getToken(),
            params,

            )
    }

}
