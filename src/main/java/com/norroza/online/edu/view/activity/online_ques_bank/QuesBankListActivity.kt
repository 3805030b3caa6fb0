/*
 * Shows a paged list of question banks from quesBankService, filtered by the ckOpen checkbox.
 * Every load goes through getQues, which reads the shared pageNum and the checkbox state, sends
 * the request and hands the response with pageNum to the adapter. Pull-to-refresh and toggling the
 * checkbox reset pageNum to 1 before loading, while the adapter's onPaging callback increments it
 * first. Tapping a bank opens QuesDetailsActivity with the bank's name and id.
 */
package com.norroza.online.edu.view.activity.online_ques_bank

import android.os.Bundle
import android.widget.CheckBox
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.norroza.online.edu.R
import com.norroza.online.edu.api.RetrofitHelper
import com.norroza.online.edu.http.SimpleResList
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.online_ques_bank.adapter.QuestionBankListAdapter
import com.norroza.online.edu.view.activity.online_ques_bank.model.ResQuesBankList
import com.norroza.online.edu.widget.CustomTitleBar
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import unnamed.LogUtil
import unnamed.requestFlow

class QuesBankListActivity : UIActivity() {
    private val record: ArrayList<ResQuesBankList> = arrayListOf()
    /**
     * Both lambdas read pageNum only when they are invoked, which is after construction, so it is
     * fine that they refer to it before its declaration.
     */
    private val adapter: QuestionBankListAdapter = QuestionBankListAdapter(record).apply {
        mListener = {
            val bundle = Bundle().apply {
                // The "name" and "id" keys must match the keys that QuesDetailsActivity reads from
                // its extras.
                putString("name", it.questionBankName)
                putLong("id", it.id)
            }
            startActivity(QuesDetailsActivity::class.java, bundle)
        }
        onPaging = {
            pageNum++
            getQues()
        }
    }

    private var pageNum = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ques_bank_list)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.题库), this)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            pageNum = 1
            getQues()
        }
        findViewById<CheckBox>(R.id.ckOpen).setOnCheckedChangeListener { _, _ ->
            pageNum = 1
            getQues()
        }
        getQues()
    }

    /**
     * The adapter gets the current pageNum with the response, so whatever value a caller set
     * before getQues is the one used here.
     */
    private fun setAdapter(normalResp: SimpleResList<ResQuesBankList>?) = adapter.addData(normalResp, pageNum)

    private fun getQues() {
        requestFlow({
            // The checkbox state is sent as 1 when checked and 0 otherwise, together with the page
            // to load.
            RetrofitHelper.quesBankService.getQuesBankList(findViewById<CheckBox>(R.id.ckOpen).isChecked.let {
                if (it) 1 else 0
            }, pageNum)
        }, {
            showLoading(mTag)
        }, {
            dismissLoading()
        }).onEach {
            setAdapter(it.data)
            findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
        }.catch {
            showToast(it.message ?: "- -")
            LogUtil.error("launch flow error", "${it.message ?: "- -"}")
            findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
        }.launchIn(lifecycleScope)
    }

}
