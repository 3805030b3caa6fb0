/*
 * Shows the result of one finished test: it fetches a report for the paper id passed in the intent
 * and fills in several parts of the page. These are the accuracy header, the time fields, a list
 * of questions and a seven-column answer card. The user can also file a correction or a note for
 * any listed question. init first draws a zero-percent header and an empty card, then getTest
 * loads the report asynchronously. On success the four question groups are merged into testData
 * and showInView redraws the page from report. testData is the shared index space: list positions
 * passed back by the question adapter are looked up in it to find the question id that commitErr
 * and commitNote send.
 */
package com.norroza.online.edu.view.activity

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.PopupWindow
import android.widget.RadioButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResReport
import com.norroza.online.edu.api.bean.response.SingleQues
import com.norroza.online.edu.common.adapter.ReportCardAdapter
import com.norroza.online.edu.common.adapter.ReportQuesAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutManager
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.DividerGridItemDecoration
import com.norroza.online.edu.widget.DividerListItemDecoration
import kotlinx.android.synthetic.main.activity_test_repot.*
import org.json.JSONObject
import unnamed.DensityUtil
import unnamed.ToastUtils
import unnamed.format1

/**
 * 做题报表页
 */
class TestReportActivity : UIActivity() {

    private val TAG = javaClass.name

    /**
     * Null until getTest parses a response; showInView does nothing while it is null, and
     * commitErr reads paperId from it.
     */
    private var report: ResReport? = null
    /**
     * Set from the intent's "id" extra; Bundle.getInt yields 0 if extras exist without that key,
     * so the -1 default remains only when there are no extras at all.
     */
    private var paperId = -1
    /**
     * One map per question with keys "answer" and "sanswer", fed to the answer card adapter;
     * entries are only appended, never cleared.
     */
    private val answers = ArrayList<HashMap<String, Any?>>()// 作答情况
    /**
     * All questions in the order single, multiple, judgment, discriminate; the list and the card
     * both follow this order, so an index from either maps back here.
     */
    private var testData = ArrayList<SingleQues>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_repot)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getText(R.string.report), this)
        cdvHead.visibility = View.VISIBLE
        // Placeholder header shown before the report arrives; showInView rebuilds the same span
        // layout with the real rate.
        val accuracy = getString(R.string.正确率) + "：0%"
        val s = SpannableString(accuracy)
        val sizeSpan = RelativeSizeSpan(4.0f)
        val colorSpan = ForegroundColorSpan(Color.parseColor("#333333"))
        // The span starts at fixed offset 4 and stops before the trailing percent sign, so only
        // the part between is enlarged fourfold, whatever the label's length.
        s.setSpan(sizeSpan, 4, s.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Copying s keeps its size span, so ss carries both the size and the color span over the
        // same range.
        val ss = SpannableString(s).apply {
            setSpan(colorSpan, 4, s.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tvAccuracy.text = ss
        skAccuracy.setProgress(99)
        val rb = RadioButton(this)
        rb.text = ss
        // testData is still empty here, so the card starts with no cells; it is filled when
        // showInView calls this again.
        setAnswers()

        // Without extras no request is made and the page keeps its placeholders.
        intent.extras?.let { bundle ->
            paperId = bundle.getInt("id")
            getTest(paperId)
        }
    }

    private fun showInView() {
        if (report != null) {
            val accuracy = getString(R.string.正确率) + "：" + report!!.correctRate + "%"
            val s = SpannableString(accuracy)
            val sizeSpan = RelativeSizeSpan(4.0f)
            val colorSpan = ForegroundColorSpan(Color.parseColor("#333333"))
            s.setSpan(sizeSpan, 4, s.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val ss = SpannableString(s).apply {
                setSpan(colorSpan, 4, s.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            tvAccuracy.text = ss
            skAccuracy.setProgress(report!!.correctRate.toInt())
            tvTime.format1(R.string.submit_time_v, report!!.endTime)
            tvTimes.text = getString(R.string.testTime) + "：" + report!!.costTime
            tvTestNum.text = getString(R.string.本次做题) + " " + report!!.numbers
            setQues()
            // By now getTest has filled testData, so this call adds one card cell per question.
            setAnswers()
        }
    }

    /**
     * 加载所有题目
     */
    private fun setQues() {
        rvTest.layoutManager = LinearLayoutManager(this)
        rvTest.addItemDecoration(DividerListItemDecoration(this, RecyclerView.VERTICAL, R.color.white5))
        val adapter = ReportQuesAdapter(testData, this, supportFragmentManager)
        rvTest.adapter = adapter
        adapter.setSelectedPosition(paperId)
        adapter.setOnItemClickListener(object : ReportQuesAdapter.OnItemActionListener {
            // Type 0 opens the error-report popup and type 1 the note popup; any other value is
            // ignored. position indexes testData.
            override fun onItemClicked(position: Int, type: Int) {
                if (type == 0)
                    showErrWindow(position)
                if (type == 1)
                    showInputWindow(position)
            }
        })
    }

    /**
     * 加载作答情况
     */
    private fun setAnswers() {
        // Each question adds one map; sanswer is trimmed before storing while answer is stored as
        // is.
        for (ques in testData) {
            val item = HashMap<String, Any?>()
            item["answer"] = ques.answer
            item["sanswer"] = ques.sanswer.trim()
            answers.add(item)
        }
        // Seven cells per row with an 8 dp divider; for example the question at index 9 sits in
        // the second row, third column.
        gvAnswer.layoutManager = LayoutManager().createGridLayoutManager(this, 7)
        val decoration = DividerGridItemDecoration(
            this,
            DensityUtil.dp2px(this, 8.0f),
            resources.getColor(R.color.white5)
        )
        gvAnswer.addItemDecoration(decoration)
        val adapter = ReportCardAdapter(answers)
        gvAnswer.adapter = adapter
    }

    private fun getTest(id: Int) {
        showLoading(TAG)
        // The request is tagged with TAG and carries the token and the id as a parameter.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_TEST_REPORT, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // resp is asserted non-null, and its data payload is parsed into a ResReport.
                report = GsonUtil.fromJsonTyped(resp!!.data, ResReport().javaClass)
                // If parsing leaves report null, nothing is drawn and only the loading indicator
                // is dismissed.
                report?.let {
                    val ques = it.list
                    // Groups are appended in this order, so with 3 single and 2 multiple questions
                    // the first multiple question lands at index 3.
                    testData.addAll(ques.single)
                    testData.addAll(ques.multiple)
                    testData.addAll(ques.judgment)
                    testData.addAll(ques.discriminate)
                    showInView()
                }
                dismissLoading()
            }

            override fun OnFailed(s: String?, code: Int) {
                ToastUtils.showFormattedToast(s)
                dismissLoading()
            }
        }, getToken(), Param("id", id))
    }

    /**
     * 显示输入框
     */
    private fun showInputWindow(position: Int) {
        // The popup's own index argument is ignored; the question comes from the captured list
        // position.
        val win = PopWindowUtil.getNoteInput(this, object : PopWindowUtil.InputResultListener {
            override fun onResult(index: Int, content: String, window: PopupWindow) {
                // 调用接口
                commitNote(testData[position].id.toString(), content, window)
            }
        })
        win.showAsDropDown(cvTitle)
    }

    /**
     * 显示题目纠错框
     */
    private fun showErrWindow(position: Int) {
        val win = PopWindowUtil.showErrWindow(this, object : PopWindowUtil.ErrorResultListener {
            override fun onResult(index: Int, content: String, type: String, window: PopupWindow) {
                // 调用接口
                commitErr(testData[position].id.toString(), content, type, window)
            }
        })
        win.showAsDropDown(cvTitle)
    }

    /**
     * 提交题目笔记
     */
    private fun commitNote(queId: String, note: String, popupWindow: PopupWindow) {
        // The popup is closed only when the server accepts the note; on failure a toast is shown
        // and the popup stays open.
        val params = JSONObject()
        params.put("questionId", queId)
        params.put("notes", note)
        OkHttpUtil.getInstance().requestPostJson(Api().POST_QUES_NOTE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                popupWindow.dismiss()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), params.toString())
    }

    /**
     * 纠错题目
     */
    private fun commitErr(queId: String, content: String, type: String, popupWindow: PopupWindow) {
        val params = JSONObject()
        params.put("questionId", queId)
        // report is already set here, because question rows are built only in showInView after it
        // is assigned; org.json drops a key whose value is null.
        params.put("paperId", report?.paperId)
        params.put("content", content)
        params.put("type", type)
        // As with notes, the popup closes only on success and stays open after a failed request.
        OkHttpUtil.getInstance().requestPostJson(Api().POST_ERROR, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                popupWindow.dismiss()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), params.toString())
    }

}
