/*
 * Lists question types from GET_PRESIDENT_QUES_TYPES, posted as JSON with page values and a name
 * filter. The first load shows a loading indicator. After that, every edit of the search box sets
 * name to the trimmed text and reloads without the indicator. pageNum stays 1, so each response
 * replaces data and setAdapter installs a new adapter. Tapping a type opens CreateQuesActivity
 * with that type as JSON, and the title's right text opens PresidentQuesHisActivity.
 */
package com.norroza.online.edu.view.activity.president_ques

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.PresidentQueslApi
import com.norroza.online.edu.api.bean.response.president_ques.PresidentQuesType
import com.norroza.online.edu.common.adapter.president_ques.PQuesTypeListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import kotlinx.android.synthetic.main.activity_president_ques_type.*
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.ToastUtils

class PresidentQuesTypeActivity : UIActivity() {
    private val tag = javaClass.name

    private val pageSize = 50
    /**
     * Nothing in this class changes this value, so every response takes the page-1 path and clears
     * data.
     */
    private var pageNum = 1
    private var name = ""
    private var data = ArrayList<PresidentQuesType>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_president_ques_type)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.quesFree), this)
        cvTitle.rightTxtView.text = getString(R.string.查看历史问题)
        cvTitle.rightTxtView.setTextColor(Color.parseColor(AppConfig.colorGreen))
        cvTitle.rightTxtView.setOnClickListener {
            startActivitys(PresidentQuesHisActivity().javaClass)
        }

        rvList.layoutManager = LinearLayoutManager(this)

        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs after every edit, so each keystroke sends its own request filtered by the
            // trimmed text.
            override fun afterTextChanged(s: Editable?) {
                name = edtSearch.text.toString().trim()
                getQuesType(false)
            }

        })
        getQuesType(true)
    }


    private fun getQuesType(need: Boolean) {
        // need is true only for the first load from init.
        if (need) showLoading(tag)
        val json = JSONObject()
        json.put("pageSize", pageSize)
        json.put("pageNum", pageNum)
        json.put("name", name)
        OkHttpUtil.getInstance().requestPostJson(
            PresidentQueslApi.GET_PRESIDENT_QUES_TYPES, tag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // parseResList returns a wrapper whose list field holds the parsed types.
                    val parseResList = GsonUtil.parseResList(
                        resp?.data,
                        PresidentQuesType::class.java
                    )
                    if (pageNum == 1) data.clear()
                    data.addAll(parseResList.list)
                    setAdapter()
                    // dismissLoading runs on both outcomes, including searches that never showed
                    // the indicator.
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(), json.toString()
        )
    }

    private fun setAdapter() {
        // A new adapter is created for each response, and the click listener is attached to it
        // here.
        val adapter = PQuesTypeListAdapter(data, this)
        rvList.adapter = adapter

        adapter.setOnItemClickListener(object : PQuesTypeListAdapter.OnTypeItemClickListener {
            override fun onItemClicked(pos: Int, data: PresidentQuesType) {
                val bundle = Bundle()
                // The whole selected type is serialized to JSON and passed under "type" rather
                // than by id.
                bundle.putString("type", GsonUtil.toJson(data))
                startActivity(CreateQuesActivity().javaClass, bundle)
            }
        })
    }
}
