package com.norroza.online.edu.view.activity.lesson_evaluation

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.RetrofitHelper
import com.norroza.online.edu.api.bean.response.stu_evaluation.QuesItem
import com.norroza.online.edu.api.bean.response.stu_evaluation.StuEvaluation
import com.norroza.online.edu.api.bean.response.stu_evaluation.StuEvaluationDetails
import com.norroza.online.edu.base.CustomClickListener
import com.norroza.online.edu.common.adapter.stu_evaluation.StuEvaluationViewAdapter
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import kotlinx.android.synthetic.main.activity_questionnaire_details.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext
import unnamed.AppConfig
import unnamed.LogUtil
import unnamed.checkResponse
import unnamed.launch
import unnamed.requestFlowWithMessage
import unnamed.txtRes
import unnamed.show
import unnamed.ToastUtils

/**
 * 学生问卷（评教）
 */
class StuEvaluationDetailsActivity : UIActivity() {

    private var evaluation: StuEvaluation? = null
    /**
     * Evaluation decoded from the "obj" extra; getQues sends its student, teacher and question
     * ids, and comment submits under its question id.
     */
    private var details: StuEvaluationDetails? = null
    /**
     * Questionnaire returned by getQues. getHasAnswerSize, checked and comment all read scores
     * from its itemList, the same list handed to the adapter.
     */
    private var isSum = false
    /**
     * True once the scores have been multiplied by their coefficients for a submission, so a
     * repeated submit does not scale them twice; restoreScores clears it.
     */
    private var rawScores: List<String?>? = null
    /**
     * Unscaled scores captured in item order just before scaling, so restoreScores can put them
     * back by index.
     */
    private var editable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questionnaire_details)
        // Nothing is loaded without extras; init and getQues run only after evaluation has been
        // decoded.
        intent?.extras?.let {
            evaluation = GsonUtil.fromJsonTyped(it.getString("obj", ""), StuEvaluation::class.java)
            init()
            getQues()
        }
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.stu_evaluation), this)
        tvCommit.txtRes(R.string.提交评教)
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager: LinearLayoutManager =
                    recyclerView.layoutManager as LinearLayoutManager
                val lastPosition: Int = layoutManager.findLastCompletelyVisibleItemPosition()
                // The commit button appears only when the last item is fully visible and the
                // questionnaire is editable; with 12 items it shows when position 11 equals
                // itemCount - 1.
                if (lastPosition == layoutManager.itemCount - 1) {
                    tvCommit.show(editable)
                } else {
                    tvCommit.visibility = View.GONE
                }
            }
        })
        tvCommit.setOnClickListener(object : CustomClickListener() {
            override fun onNoDoubleClick(v: View) {
                checked()
            }
        })
    }

    private fun checked() {
        getHasAnswerSize()
        // getHasAnswerSize has just recounted, so progress equals max only when every item has a
        // non-null score, which keeps the score reads below from meeting null.
        if (cvBar.progress != cvBar.max) {
            ToastUtils.showResToast(R.string.问卷尚未填写完成)
            return
        }
        details?.itemList?.let {
            var totalScore = 0.0
            it.forEach { item ->
                totalScore += item.score!!.toDouble()
            }
            var maxTotalScore = 0.0
            it.forEach { item ->
                maxTotalScore += item.maxScore
            }
            // Rejects a sheet where every item got its maximum, e.g. three items with maxScore 5
            // all scored 5 gives 15 == 15.
            if (totalScore == maxTotalScore) {
                ToastUtils.showResToast(R.string.评教项不能全部为最高分)
                return
            }
        }
        LogUtil.error("commit obj=\n ${GsonUtil.toJson(details)}")
        comment()

    }

    @SuppressLint("SetTextI18n")
    fun showDetail() {
        // Nothing is displayed until the evaluation extra has been decoded.
        if (evaluation == null) return
        llTop.visibility = View.VISIBLE
        llPro.visibility = View.VISIBLE
        tvTeacher.visibility = View.GONE
        tvTeach.visibility = View.GONE
        tvDesc.visibility = View.GONE
        details?.let {
            val list = it.itemList
            // A questionnaire whose first item already has a score, or that the opening screen
            // marks not editable, is shown read-only, and the scroll listener then keeps the
            // commit button hidden.
            editable = intent.getBooleanExtra("editable", true) && it.itemList?.firstOrNull()?.score.isNullOrEmpty()
            tvTitle.text = it.title
            tvTitle.setTextColor(Color.parseColor(AppConfig.colorBlack))
            tvName.text = getString(R.string.teacher) + "：" + it.teacherName
            tvName.setTextColor(Color.parseColor(AppConfig.colorGreen))
            // With five items or fewer the button is shown at once, before any scroll; longer
            // lists wait for the scroll listener to reveal it at the bottom.
            tvCommit.visibility = if ((list?.size ?: 0) <= 5) View.VISIBLE else View.GONE
            tvPro.text = 0.toString() + "/" + (list?.size ?: 0).toString()
            cvBar.max = list?.size ?: 0
            // A missing itemList becomes an empty list, leaving max at 0 and the text "0/0".
            setAdapter(list ?: ArrayList(), editable)

            // Progress starts at zero here; the delayed recount posted in setAdapter then counts
            // any scores the items already carry.
            cvBar.progress = 0
        }
    }

    private fun setAdapter(items: ArrayList<QuesItem>, editable: Boolean) {
        val adapter = StuEvaluationViewAdapter(items)
        adapter.setEditable(editable)
        adapter.setOnItemClickListener(object : StuEvaluationViewAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: QuesItem) {
                // Every click recounts answered items, so the bar and the counter follow each
                // score the user enters.
                getHasAnswerSize()
            }
        })
        rvList.adapter = adapter

        // About 500 ms after binding, the progress is recounted from the current scores, covering
        // a questionnaire that arrives already scored.
        Handler(Looper.getMainLooper()!!).postDelayed(
            {
                getHasAnswerSize()
            },
            500
        )

    }

    @SuppressLint("SetTextI18n")
    private fun getHasAnswerSize() {
        details?.let {
            // An item counts as answered when its score is non-null; 3 scored items out of 8 give
            // progress 3 and the text "3/8".
            val hasAnswerSize = it.itemList?.filter { quesItem -> quesItem.score != null }?.size
                ?: 0
            cvBar.progress = hasAnswerSize
            tvPro.text = hasAnswerSize.toString() + "/" + (it.itemList?.size ?: 0).toString()
        }
    }

    private fun comment() {
        if (!isSum) {
            // The snapshot is taken only on the first pass; while isSum stays true, the earlier
            // snapshot is kept.
            rawScores = details?.itemList?.map { it.score }
            details?.itemList?.forEach {
                // Scores are scaled by the item coefficient in place and kept as strings, e.g.
                // score "4" with coefficient 0.5 becomes "2.0". A failed request restores the
                // unscaled scores, so a resubmission scales the current values once.
                it.score = (it.score?.toDouble()!! * it.coefficient).toString()
            }
            isSum = true
        }
        // A thrown error goes to onError, which restores the unscaled scores and shows the
        // exception message.
        launch(
            block = {
                requestFlowWithMessage({
                    RetrofitHelper.stuEvaluationApi.submitQuestion(
                        evaluation?.questionId,
                        details?.itemList
                    )
                }, {
                    // The callbacks run on the IO dispatcher; the dialog must be made on the main thread.
                    runOnUiThread { showLoading(false) }
                }, {
                    runOnUiThread { dismissLoading() }
                }).collect {
                    checkResponse(it)
                    withContext(Dispatchers.Main) {
                        // When data is true the activity reports an OK result; otherwise the
                        // scaled scores are reverted, so the next attempt scales from the
                        // originals.
                        if (it.data == true) setResultOk(Bundle()) else restoreScores()
                        ToastUtils.showFormattedToast(it.msg)
                    }
                }
            },
            onError = {
                runOnUiThread { restoreScores() }
                ToastUtils.showFormattedToast(it.message)
            })
    }

    private fun restoreScores() {
        // The scores are restored by position, so this depends on the item list keeping the order
        // and size it had when the snapshot was taken.
        rawScores?.let { raw ->
            details?.itemList?.forEachIndexed { i, item -> item.score = raw[i] }
        }
        isSum = false
    }

    private fun getQues() {
        launch(
            block = {
                requestFlowWithMessage({
                    RetrofitHelper.stuEvaluationApi.getQuestionDetail(
                        evaluation?.studentId,
                        evaluation?.teacherId,
                        evaluation?.questionId
                    )
                }).collect {
                    checkResponse(it)
                    withContext(Dispatchers.Main) {
                        val response = it.data
                        // Each item is tagged with the student id, and these same items are later
                        // sent by submitQuestion.
                        response?.itemList?.forEach { it2 ->
                            it2.studentId = evaluation?.studentId
                        }
                        // The details are stored on the main dispatcher before showDetail reads
                        // them to build the screen.
                        details = response
                        showDetail()
                    }
                }
            },
            onError = { ToastUtils.showFormattedToast(it.message) })
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
