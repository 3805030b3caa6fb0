/*
 * Shows a question report in one of three modes, chosen by the "type" extra. Mode 1 fetches a work
 * report for "id", mode 2 fetches redo results for the wrong questions, and mode 3 reads a locally
 * saved practice from FileUtil. Every mode fills testData and then calls show. show counts the
 * correct answers, builds the answer-card grid in setAnswers and builds the question list in
 * setQues. The "id" extra serves as the request parameter and, in setQues, as the list position to
 * select.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.QrCodeWork
import com.norroza.online.edu.api.bean.response.ResWorkInfo
import com.norroza.online.edu.api.bean.response.SingleQues
import com.norroza.online.edu.common.adapter.ReportCardAdapter
import com.norroza.online.edu.common.adapter.ReportQuesAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutManager
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.DividerGridItemDecoration
import com.norroza.online.edu.widget.DividerListItemDecoration
import kotlinx.android.synthetic.main.activity_pratice_result.*
import unnamed.DensityUtil
import unnamed.ToastUtils

/**
 * description ： 练习作业报告
 */
class PracticeResultActivity : UIActivity() {
    private val TAG = this::class.java.name
    private var report: ResWorkInfo?=null
    private var type = 1    //1:练习作业报告 2:重做错题报告 3:二维码练习报告
    /**
     * When the extra is missing, "-1" is sent to the server as-is, and setQues turns it into
     * position -1.
     */
    private var id: String = "-1"
    private var tempData = ArrayList<SingleQues>()
    /**
     * Holds one map per question, in testData order. This is the data for ReportCardAdapter.
     */
    private val answers = ArrayList<HashMap<String, Any?>>()
    /**
     * getResult replaces this list entirely, while the other modes append to it.
     */
    private var testData = ArrayList<SingleQues>()
    var adp : ReportQuesAdapter?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pratice_result)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        intent.extras?.let {
            // If "type" is missing, the screen falls back to mode 1, the work report.
            type = it.getInt("type", 1)
            id = it.getString("id", "-1")
        }
        // Any other type value leaves the title unset and loads no data.
        when (type) {
            1 -> {
                cvTitle.setTitleWithBack(getString(R.string.workReport), this)
                getInfo()
            }
            2 -> {
                cvTitle.setTitleWithBack(getString(R.string.wrongReport), this)
                getResult()
            }
            3 -> {
                cvTitle.setTitleWithBack(getString(R.string.workReport), this)
                initQrWork()
            }
            else->{

            }
        }
        // This only swaps the layout manager and adds a divider on rvList. The adapter set in
        // setQues stays in place.
        btnSee.setOnClickListener {
            btnSee.visibility = View.GONE
            rvList.layoutManager = LinearLayoutManager(this)
            rvList.addItemDecoration(
                DividerListItemDecoration(this, 1, R.color.white5)
            )
        }
    }

    private fun initQrWork(){
        // Both branches below reach dismissLoading at the end of this method.
        showLoading(TAG)
        val examStr = FileUtil().getExamStr(this, "practice")
        if (!examStr.isNullOrEmpty()) {
            val qrWork = GsonUtil.fromJson(examStr, QrCodeWork().javaClass) as QrCodeWork
            testData.addAll(qrWork.datas)
            // QR mode hides the header and the answer card. setAnswers still fills the hidden
            // grid.
            rlTop.visibility = View.GONE
            rvAnswerList.visibility = View.GONE
            tvDesc.text = getString(R.string.本次练习)
            show()
        }else{
            ToastUtils.showResToast(R.string.练习题目不存在)
        }
        dismissLoading()
    }
    private fun show(){
        // An answer counts as correct only when sanswer equals answer exactly. For example, 10
        // questions with 7 matches show "7道" right and "3道" wrong.
        var right = 0
        testData.forEach {
            if (it.sanswer==it.answer){right += 1}
        }
        tvRight.text = "${right}道"
        tvWrong.text = "${testData.size - right}道"
        // Both builders read testData, so it must be filled before show is called.
        setAnswers()
        setQues()
    }

    private fun setQues() {
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.addItemDecoration(
            DividerListItemDecoration(this, 1, R.color.white5)
        )
        // The report adapter hides the per-item buttons and the first section.
        adp = ReportQuesAdapter(testData, this,supportFragmentManager)
        adp?.setButtonVisibility(View.GONE)
        adp?.setFirstVisibility(View.GONE)
        rvList.adapter = adp
        // A non-numeric id makes toInt throw. The catch swallows it, so nothing is selected.
        try {
            adp?.setSelectedPosition(id.toInt())
        }catch (e:Exception){e.printStackTrace()}
        // This closes the loading indicator. In QR mode, initQrWork also dismisses it right after
        // this returns.
        dismissLoading()
    }

    private fun notifyData() {
        rvList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val manager = rvList.layoutManager as LinearLayoutManager
                if (manager.findLastCompletelyVisibleItemPosition() == manager.itemCount - 1) {
                    getTemp()
                    adp?.notifyDataSetChanged()
                }
            }
        })
    }

    private fun getTemp(): ArrayList<SingleQues> {
        if (tempData.size < testData.size) {
            val start = if (tempData.isEmpty()) 0 else tempData.size - 1
            val end = if (testData.size - tempData.size > 10) 10 else testData.size - tempData.size
            this.tempData.addAll(testData.subList(start, end))
        }
        return this.tempData
    }

    private fun setAnswers() {
        // Maps are appended, not replaced, so this assumes show runs once per screen.
        testData.forEach {
            val map = HashMap<String, Any?>()
            map["answer"] = it.answer
            // The trimmed value keeps surrounding whitespace off the answer card.
            map["sanswer"] = it.sanswer.trim()
            answers.add(map)
        }
        // The grid has seven columns with 8dp spacing in white5.
        rvAnswerList.layoutManager = LayoutManager().createGridLayoutManager(this, 7)
        val itemDecoration =
            DividerGridItemDecoration(this, DensityUtil.dp2px(this, 8f), this.resources.getColor(R.color.white5))
        rvAnswerList.addItemDecoration(itemDecoration)

        val adp = ReportCardAdapter(answers)
        rvAnswerList.adapter = adp
    }

    private fun getResult(){
        val params = ArrayList<Param>()
        // The wrong-question endpoint takes the id under the key "ids".
        params.add(Param("ids",id))
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_WRONG_RESULT,
            TAG,
            object :NetCallBack{
                override fun OnSuccess(resp: BaseResp?) {
                    // The parsed list replaces testData before show reads it.
                    testData=GsonUtil.parseList(resp?.data, SingleQues().javaClass)
                    show()
                }

                override fun OnFailed(error: String?, code: Int) {
                    ToastUtils.showToast(error)
                }
            },this.getToken(),params
        )
    }

    private fun getInfo() {
        val params = ArrayList<Param>()
        params.add(Param("workId",id))
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_REPEAT_RESULT,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The data is parsed into ResWorkInfo, and its datas are appended to testData.
                    report= GsonUtil.fromJson(resp!!.data, ResWorkInfo().javaClass) as ResWorkInfo
                    this@PracticeResultActivity.report?.let {
                        testData.addAll(it.datas)
                    }
                    show()
                }

                override fun OnFailed(error: String?, code: Int) {
                    ToastUtils.showToast(error)
                }
            },this.getToken(),Param("id",id)
        )
    }


    private fun showInView(){
        val adp = ReportQuesAdapter(testData, this,supportFragmentManager)
        adp.setButtonVisibility(View.GONE)
        adp.setFirstVisibility(View.GONE)
        rvList.adapter = adp
        adp.setOnItemClickListener(object :ReportQuesAdapter.OnItemActionListener{
            override fun onItemClicked(position: Int, buttonVisible: Int) {

            }
        })
    }
}
