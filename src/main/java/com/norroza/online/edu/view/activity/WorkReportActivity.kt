/*
 * Shows a homework report: on launch it reads a report mode and a work id from the intent extras,
 * fetches the matching report over HTTP and fills two views from the returned questions. The
 * questions are kept in testData, which feeds both a seven-column answer card grid (through the
 * answers maps) and a vertical question list. Control runs init, then getTest or getRepeatTest,
 * then showInView, then setAnswers, which in turn builds the question list through setQues. From a
 * question row the user can open a popup to report an error or to add a note. Each is posted as
 * JSON with the session token, and the popup is closed only when the server call succeeds.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResWorkInfo
import com.norroza.online.edu.api.bean.response.SingleQues
import com.norroza.online.edu.common.adapter.ReportQuesAdapter
import com.norroza.online.edu.common.adapter.ReportCardAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutManager
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.DividerGridItemDecoration
import com.norroza.online.edu.widget.DividerListItemDecoration

import kotlinx.android.synthetic.main.activity_test_repot.*

import org.json.JSONObject

import unnamed.DensityUtil
import unnamed.ToastUtils

class WorkReportActivity : UIActivity() {
    /**
     * type = 0 查看作业
     * type = 2 查看重做答案
     */
    private var type = 0
    /**
     * Used both as the loading indicator tag and as the tag passed with every request made from
     * this screen.
     */
    private val TAG = javaClass.name
    /**
     * Work id from the extras, sent as workId in the fetch and also handed to the question adapter
     * as its selected position; -1 remains only when the intent has no extras, while a missing id
     * key gives 0.
     */
    private var paperId = -1
    /**
     * One map per question with keys answer and sanswer, built by setAnswers and shown in the card
     * grid; it is appended to on each setAnswers call and not cleared here, and the first call
     * from init sees an empty testData and adds nothing.
     */
    private val answers = ArrayList<HashMap<String, Any?>>()
    /**
     * Questions of the loaded report; row positions in both adapters index straight into this
     * list, which is how the popups find the question id.
     */
    private var testData = ArrayList<SingleQues>()
    /**
     * Last parsed response; commitErr reads its id as paperId, and org.json drops a key whose
     * value is null, so before a report loads the error body carries no paperId.
     */
    private var report: ResWorkInfo? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_repot)
        setStatusBar(false, true)
        init()
    }

    /**
     * Builds the empty grid and list first, so both views have adapters before the request
     * returns, then picks the endpoint by type; any type other than 0 or 2 loads nothing.
     */
    private fun init() {
        cvTitle.setTitleWithBack(resources.getText(R.string.workReport), this)
        setAnswers()
        intent.extras?.let {
            type = it.getInt("type", 0)
            paperId = it.getInt("id")
            when (type) {
                //作业
                0 -> {
                    getTest(paperId)
                }
                //查看重做答案
                2 -> {
                    getRepeatTest(paperId)
                }
                else -> {

                }
            }
        }
    }


    /**
     * 显示在View
     */
    private fun showInView() {
        // Only rebuilds when a report was parsed; setAnswers then recreates both adapters from the
        // now filled testData.
        report?.also {
            setAnswers()
        }
    }

    private fun setQues() {

        rvTest.layoutManager = LinearLayoutManager(this)
        rvTest.addItemDecoration(DividerListItemDecoration(this, LinearLayoutManager.VERTICAL, R.color.white5))

        val adp = ReportQuesAdapter(testData, this, supportFragmentManager)
        adp.setButtonVisibility(View.GONE)
        adp.setFirstVisibility(View.GONE)
        adp.setSelectedPosition(paperId)
        adp.setOnItemClickListener(object : ReportQuesAdapter.OnItemActionListener {
            override fun onItemClicked(position: Int, index: Int) {
                // Index 0 is the error action and 1 the note action, while position indexes
                // testData.
                if (index == 0) {
                    showErrWindow(position)
                }
                if (index == 1) {
                    showInputWindow(position)
                }
            }
        })
        // Loading is cleared here once the list lays out with at least one item, rather than in
        // OnSuccess, so the spinner stays until rows are actually laid out.
        rvTest.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (adp.itemCount > 0) {
                    dismissLoading()
                }
            }

        })
        rvTest.adapter = adp
    }

    /**
     * Each question becomes a map of its answer and its trimmed sanswer; the grid then gets a new
     * layout manager, decoration and adapter, and setQues is called so both views are rebuilt
     * together.
     */
    private fun setAnswers() {
        testData.forEach { ques ->
            val map = HashMap<String, Any?>()
            map["answer"] = ques.answer
            map["sanswer"] = ques.sanswer.trim()
            answers.add(map)
        }

        gvAnswer.layoutManager = LayoutManager().createGridLayoutManager(this, 7)
        val decoration = DividerGridItemDecoration(this, DensityUtil.dp2px(this, 8f), resources.getColor(R.color.white5))
        gvAnswer.addItemDecoration(decoration)
        val adapter = ReportCardAdapter(answers)
        gvAnswer.adapter = adapter
        adapter.setOnItemClickListener(CardItemClickListener())
        setQues()
    }

    /**
     * 接口-作业报告
     */
    private fun getTest(i: Int) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_WRONG_WORK_RESULT, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // resp!! throws if the callback delivers a null response; the parsed questions are
                // appended to testData rather than replacing it.
                report = GsonUtil.fromJson(resp!!.data, ResWorkInfo().javaClass) as ResWorkInfo
                report?.also { r ->
                    testData.addAll(r.datas)
                    showInView()
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Failure clears the loading state directly, since no list layout will follow to
                // do it.
                dismissLoading()
            }

        }, getToken(), Param("workId", i))
    }

    /**
     * 接口-作业重做报告
     */
    private fun getRepeatTest(i: Int) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_REPEAT_RESULT, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Same handling as getTest; only the endpoint differs, and the id is still sent as
                // workId.
                report = GsonUtil.fromJson(resp!!.data, ResWorkInfo().javaClass) as ResWorkInfo
                report?.also { r ->
                    testData.addAll(r.datas)
                    showInView()
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        }, getToken(), Param("workId", i))
    }

    /**
     * 输入笔记窗口
     */
    private fun showInputWindow(pos: Int) {
        val contentView = layoutInflater.inflate(R.layout.pop_add_note_layout, null)
        val input = contentView.findViewById<EditText>(R.id.edInput)
        val commit = contentView.findViewById<Button>(R.id.btnSave)
        val cancel = contentView.findViewById<Button>(R.id.btnCancel)

        // The popup fills the screen; tapping its root view or Cancel closes it, while Save does
        // nothing while the input is empty.
        val pop = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dw = resources.getDrawable(R.drawable.transparent)
        commit.setOnClickListener {
            if (input.text.isNotEmpty()) {
                val queId = testData[pos].id.toString()
                commitNote(queId, input.text.toString(), pop)
            }
        }
        cancel.setOnClickListener {
            pop.dismiss()
        }
        contentView.setOnClickListener { pop.dismiss() }
        pop.setBackgroundDrawable(dw)
        pop.isFocusable = true
        pop.isOutsideTouchable = true
        // Anchored below the title view, with focus so the EditText can take input.
        pop.showAsDropDown(cvTitle)
    }


    /**
     * 报错
     */
    private fun showErrWindow(pos: Int) {
        val contentView = layoutInflater.inflate(R.layout.pop_just_err, null)
        val edErr = contentView.findViewById<EditText>(R.id.edErr)
        val ck1 = contentView.findViewById<CheckBox>(R.id.ckErr1)
        val ck2 = contentView.findViewById<CheckBox>(R.id.ckErr2)
        val ck3 = contentView.findViewById<CheckBox>(R.id.ckErr3)
        val ck4 = contentView.findViewById<CheckBox>(R.id.ckErr4)
        val btnCommit = contentView.findViewById<Button>(R.id.btnCommit)
        val btnCancel = contentView.findViewById<Button>(R.id.btnCancel)

        val pop = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dw = resources.getDrawable(android.R.drawable.screen_background_dark_transparent)
        btnCommit.setOnClickListener {
            //勾选不能为空,报错内容不能为空
            if (ck1.isChecked || ck2.isChecked || ck3.isChecked || ck4.isChecked) {
                if (edErr.text.isNotEmpty()) {
                    // Labels of checked boxes are joined in box order, each ending in a semicolon:
                    // with boxes 1 and 3 checked and labels A and C, s becomes "A;C;".
                    var s = ""
                    if (ck1.isChecked) {
                        s = "$s${ck1.text};"
                    }
                    if (ck2.isChecked) {
                        s = "$s${ck2.text};"
                    }
                    if (ck3.isChecked) {
                        s = "$s${ck3.text};"
                    }
                    if (ck4.isChecked) {
                        s = "$s${ck4.text};"
                    }
                    val queId = testData[pos].id.toString()
                    commitErr(queId, edErr.text.toString(), s, pop)
                }
            }
        }
        btnCancel.setOnClickListener {
            pop.dismiss()
        }
        contentView.setOnClickListener { pop.dismiss() }
        pop.setBackgroundDrawable(dw)
        pop.isOutsideTouchable = true
        pop.isFocusable = true
        pop.showAsDropDown(cvTitle)
    }

    /**
     * 提交自定义笔记
     * @param queId 题目id
     * @param note  笔记
     */
    private fun commitNote(queId: String, note: String, popupWindow: PopupWindow) {
        // The popup is closed only on success, so on failure it stays open with the typed note
        // while a toast shows the error.
        val jsonBody = JSONObject()
        jsonBody.put("questionId", queId)
        jsonBody.put("notes", note)
        OkHttpUtil.getInstance().requestPostJson(Api().POST_QUES_NOTE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                popupWindow.dismiss()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), jsonBody.toString())
    }

    /**
     * 提交错误
     * @param queId     题目id
     * @param content   自定义错因
     * @param type      勾选的错误类型
     */
    private fun commitErr(queId: String, content: String, type: String, popupWindow: PopupWindow) {
        // The type parameter here holds the joined checkbox labels and shadows the activity's type
        // field inside this method; as with notes, the popup stays open if the post fails.
        val jsonBody = JSONObject()
        jsonBody.put("questionId", queId)
        jsonBody.put("paperId", report?.id)
        jsonBody.put("content", content)
        jsonBody.put("type", type)

        OkHttpUtil.getInstance().requestPostJson(Api().POST_ERROR, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                popupWindow.dismiss()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), jsonBody.toString())
    }

    class CardItemClickListener : ReportCardAdapter.OnCardItemClickListener {
        override fun onItemClicked(i: Int, data: HashMap<String, Any?>) {
        }

    }
}
