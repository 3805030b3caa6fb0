/*
 * Shows the questions of one question bank page by page. It reuses the list layout of
 * QuesBankListActivity with its checkbox hidden. The bank name and id come from the intent extras
 * under "name" and "id". Without extras, no title is set and nothing is loaded. getQues requests
 * the page held in pageNum and passes the result to the adapter. Refresh resets pageNum to 1, and
 * onPaging increments it. Tapping a question opens ErrorCorrectionActivity with its universityId
 * and id.
 */
package com.norroza.online.edu.view.activity.online_ques_bank

import android.annotation.SuppressLint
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
import com.norroza.online.edu.view.activity.online_ques_bank.adapter.QuestionViewAdapter
import com.norroza.online.edu.view.activity.online_ques_bank.model.QuesBankDetails
import com.norroza.online.edu.widget.CustomTitleBar
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import unnamed.requestFlow
import unnamed.show

class QuesDetailsActivity : UIActivity() {
    private var paperName: String = ""
    private var paperId: Long? = null
    private val record: ArrayList<QuesBankDetails> = arrayListOf()
    /**
     * onPaging reads pageNum only when it is called, which is after construction, so the forward
     * reference to pageNum is fine.
     */
    private val adapter: QuestionViewAdapter = QuestionViewAdapter(record).apply {
        mListener = {
            val bundle = Bundle().apply {
                // These extras are what ErrorCorrectionActivity receives for the tapped question.
                putInt("universityId", it.universityId)
                putLong("quesId", it.id)
            }
            startActivity(ErrorCorrectionActivity::class.java, bundle)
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
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener { pageNum = 1; getQues() }
        findViewById<CheckBox>(R.id.ckOpen).apply {
            show(false)
        }

        intent.extras?.let {
            paperName = it.getString("name", "")
            findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(paperName, this)
            // getLong returns 0 when "id" is absent, so paperId is non-null whenever extras exist.
            paperId = it.getLong("id")
            // The loading indicator is shown here once for the first load, because requestFlow
            // below gets null as its start argument.
            showLoading(mTag)
            getQues()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setAdapter(data: SimpleResList<QuesBankDetails>?) = adapter.addData(data, pageNum)

    private fun getQues() {
        requestFlow({ RetrofitHelper.quesBankService.getQuesPaperDetails(paperId, pageNum) }, null, {
            dismissLoading()
        }).onEach {
            setAdapter(it.data)
            findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
        }.catch {
            showToast(it.message ?: "- -")
            dismissLoading()
            findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
        }.launchIn(lifecycleScope)
    }

}
