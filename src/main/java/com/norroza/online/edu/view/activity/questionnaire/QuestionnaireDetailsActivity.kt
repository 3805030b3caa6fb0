/*
 * Shows one questionnaire for the current user, either to fill in or as a read-only result. On
 * open, getQuesStatus asks the server for the user's status. Status "2" leads to getObject and
 * showDetail, which load an editable form. Any other status leads to getResult and
 * showResultDetail, which show the stored answers. The questionnaire, result and quesStatus fields
 * are shared between the network callbacks, the scroll listener and the commit path.
 * QuestionnaireAdapter renders the problems, and each item click recounts the answers into the
 * progress bar, which gates the submit in commit.
 */
package com.norroza.online.edu.view.activity.questionnaire

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.QuestionnaireApi
import com.norroza.online.edu.api.bean.response.questionnaire.QuestionnaireList
import com.norroza.online.edu.api.bean.response.questionnaire.QuestionnaireProblemDTOS
import com.norroza.online.edu.api.bean.response.questionnaire.QuestionnaireResult
import com.norroza.online.edu.base.CustomClickListener
import com.norroza.online.edu.common.adapter.questionnaire.QuestionnaireAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MyHorizontalBar
import com.norroza.online.edu.widget.QuestionnaireView
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ToastUtils
import unnamed.keyValue

class QuestionnaireDetailsActivity : UIActivity() {
    private val TAG = javaClass.name
    private var questionnaire: QuestionnaireList? = null//调查
    private var result: QuestionnaireResult? = null//结果
    /**
     * Starts as "2" and is replaced only when the status reply carries non-null data. Until then,
     * the scroll listener treats the questionnaire as still open for filling.
     */
    private var quesStatus: String? = "2"//问卷状态

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questionnaire_details)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.问卷调查), this)
        findViewById<TextView>(R.id.tvCommit).text = getString(R.string.提交问卷)
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = LinearLayoutManager(this)
        // The commit button is revealed only once the last item is fully visible, and only while
        // the status is "2". For example, with 10 problems the last fully visible position must be
        // 9 (itemCount - 1). Scrolling back up hides the button again.
        findViewById<RecyclerView>(R.id.rvList).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutmanager = recyclerView.layoutManager as LinearLayoutManager
                    //获取最后一个完全显示的itemPosition
                    val lastItemPosition = layoutmanager.findLastCompletelyVisibleItemPosition()
                    val itemCount = layoutmanager.itemCount
                    if (lastItemPosition == itemCount - 1) {
                        findViewById<TextView>(R.id.tvCommit).visibility = if (quesStatus == "2") View.VISIBLE else View.GONE
                    } else {
                        findViewById<TextView>(R.id.tvCommit).visibility = View.GONE
                    }
                }
            }
        )

        findViewById<TextView>(R.id.tvCommit).setOnClickListener(object : CustomClickListener() {
            override fun onNoDoubleClick(v: View) {
                checked()
            }
        })
        // Bundle.getInt returns 0 when a key is absent. With no extras at all, no request is made
        // and the screen stays empty.
        intent?.extras?.run {
            val id = getInt("objId")
            val resultId = getInt("resultId")
            getQuesStatus(id, resultId)
        }
    }

    private fun checked() {
        // The bar's max is the number of problems, and its progress is the number answered. So
        // with 5 problems and 4 answered, 4 != 5 and submission is refused with a toast.
        if (findViewById<MyHorizontalBar>(R.id.cvBar).progress != findViewById<MyHorizontalBar>(R.id.cvBar).max) {
            ToastUtils.showResToast(R.string.问卷尚未填写完成)
            return
        }
        commit()
    }

    @SuppressLint("SetTextI18n")
    private fun showDetail() {
        questionnaire?.let { questionnaire ->
            findViewById<TextView>(R.id.tvTitle).text = questionnaire.name
            findViewById<TextView>(R.id.tvDesc).text = questionnaire.description
            findViewById<TextView>(R.id.tvTeacher).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llPro).visibility = View.VISIBLE
            // Type 1 shows the instructor views; every other type hides them.
            if (questionnaire.questionnaireType == 1) {
                findViewById<TextView>(R.id.tvTeacher).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvTeach).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvTeacher).visibility = View.GONE
                findViewById<TextView>(R.id.tvTeach).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tvTeacher).keyValue(R.string.instructor, questionnaire.instructorName)
            val problemDTOS = questionnaire.questionnaireProblemDTOS
            problemDTOS?.let {
                // The scroll listener only shows the button after scrolling to the end, so with
                // three or fewer problems it is shown straight away. This method is reached only
                // on the status "2" path.
                findViewById<TextView>(R.id.tvCommit).visibility = if (problemDTOS.size <= 3) View.VISIBLE else View.GONE
                // The counter text and the bar both start at zero answered, for example "0/5" with
                // max 5.
                findViewById<TextView>(R.id.tvPro).text = "0/${problemDTOS.size}"
                findViewById<MyHorizontalBar>(R.id.cvBar).max = problemDTOS.size
                setAdapter(problemDTOS, true)
                // Progress is reset after the adapter is attached, so a fresh form always starts
                // at zero answered.
                findViewById<MyHorizontalBar>(R.id.cvBar).progress = 0
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showResultDetail() {
        result?.let { result ->
            val responseObj = result.questionPaperDTO
            findViewById<TextView>(R.id.tvTitle).text = responseObj.name
            findViewById<TextView>(R.id.tvDesc).text = responseObj.description
            findViewById<LinearLayout>(R.id.llTop).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llStatus).visibility = View.VISIBLE
            if (responseObj.questionnaireType == 1) {
                findViewById<TextView>(R.id.tvTeacher).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvTeach).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvTeacher).visibility = View.GONE
                findViewById<TextView>(R.id.tvTeach).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tvTeach).keyValue(R.string.instructor, responseObj.instructorName)
            // writeState 1 and 4 both display as filled, with a green background. Every other
            // value is shown as overdue, with the status text selected and the error background.
            if (result.writeState == 1) {
                findViewById<TextView>(R.id.tvStatus).text = getString(R.string.已填写)
                findViewById<TextView>(R.id.tvStatus).isSelected = false
                findViewById<LinearLayout>(R.id.llStatus).setBackgroundResource(R.drawable.round5_green_bg)
            } else if (result.writeState == 4) {
                findViewById<TextView>(R.id.tvStatus).text = getString(R.string.已填写)
                findViewById<TextView>(R.id.tvStatus).isSelected = false
                findViewById<LinearLayout>(R.id.llStatus).setBackgroundResource(R.drawable.round5_green_bg)
            } else {
                findViewById<TextView>(R.id.tvStatus).isSelected = true
                findViewById<TextView>(R.id.tvStatus).text = getString(R.string.逾期未填写)
                findViewById<LinearLayout>(R.id.llStatus).setBackgroundResource(R.drawable.round5_err_bg)
            }
            val problemDTOS = responseObj.userProblemAndResultDTOList
            // The list is attached read-only. The bar stays at 0 here because getHasAnswerSize
            // counts only the questionnaire field, which this path does not set.
            problemDTOS?.let {
                findViewById<TextView>(R.id.tvPro).text = "0/${problemDTOS.size}"
                findViewById<MyHorizontalBar>(R.id.cvBar).max = problemDTOS.size
                setAdapter(problemDTOS,false)
                findViewById<MyHorizontalBar>(R.id.cvBar).progress = 0
            }
        }
    }

    /**
     * For each item in req, copies userAnswer from the first entry in res whose questionnaireId
     * equals the item's id. Items with no match keep their current answer.
     */
    private fun setAnswer(res: ArrayList<QuestionnaireProblemDTOS>, req: ArrayList<QuestionnaireProblemDTOS>) {
        for (item in req) {
            for (problem in res) {
                if (item.id == problem.questionnaireId) {
                    item.userAnswer = problem.userAnswer
                    break
                }
            }
        }
    }

    /**
     * A new adapter replaces any previous one on each call. The writeable flag decides whether
     * answers can be edited, and every item click triggers a recount of answered problems.
     */
    private fun setAdapter(list: ArrayList<QuestionnaireProblemDTOS>, writeable: Boolean) {
        val adapter = QuestionnaireAdapter(list, this)
        adapter.setEditable(writeable)
        adapter.setOnItemClickListener(object : QuestionnaireAdapter.OnQuestionnaireClickListener {
            override fun onItemClicked(pos: Int, data: QuestionnaireProblemDTOS) {
                getHasAnswerSize()
            }

        })
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
    }

    @SuppressLint("SetTextI18n")
    private fun getHasAnswerSize() {
        var size = 0
        questionnaire?.run {
            questionnaireProblemDTOS?.let {
                for (item in questionnaireProblemDTOS) {
                    if (!item.userAnswer.isNullOrEmpty()) size += 1
                }
            }
            findViewById<MyHorizontalBar>(R.id.cvBar).progress = size
            findViewById<TextView>(R.id.tvPro).text = "$size/${questionnaireProblemDTOS.size}"
        }
    }

    private fun addQuesView(ques: QuestionnaireProblemDTOS): QuestionnaireView {
        val quesView = QuestionnaireView(this)
        quesView.initQues(ques)
        return quesView
    }

    /*********网络请求**************************/

    /**
     * 获取调查详情
     */
    private fun getObject(dId: Int, resultId: Int) {
        // The detail URL is built by formatting dId and then resultId into the API template. The
        // parsed response becomes the shared questionnaire before it is rendered, and the loading
        // dialog opened by getQuesStatus is closed only after rendering.
        OkHttpUtil.getInstance().requestAsyncGet(String.format(QuestionnaireApi.GET_QUESTIONNAIRE_DETAIL, dId, resultId),
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    questionnaire = GsonUtil.fromJson(resp?.data, QuestionnaireList::class.java) as QuestionnaireList
                    showDetail()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }

            }, getToken()
        )
    }

    /**
     * 获取调查结果
     */
    private fun getResult(resultId: Int) {
        // Fetches the stored result by its result id, passed as a request parameter. The parsed
        // result is kept in the result field and then rendered read-only.
        OkHttpUtil.getInstance()
            .requestAsyncGet(QuestionnaireApi.GET_QUESTIONNAIRE_DETAILS,
                TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        result = GsonUtil.fromJson(resp?.data, QuestionnaireResult::class.java) as QuestionnaireResult
                        showResultDetail()
                        dismissLoading()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        dismissLoading()
                    }

                }, getToken(), Param("questionnaireUserResultId", resultId)
            )
    }

    /**
     * 获取调查问卷状态
     */
    private fun getQuesStatus(dId: Int, resultId: Int) {
        // The loading dialog opened here is closed by the follow-up request's callback, whichever
        // of getObject or getResult runs, or directly on failure.
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(QuestionnaireApi.GET_QUESTIONNAIRE_STATUS,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    resp?.run {
                        data?.run {
                            quesStatus = this
                            // Any status other than "2" is treated as already answered or past
                            // due, so only the result is loaded.
                            if (quesStatus != "2") {//已填写/逾期未填写
                                getResult(resultId)
                            } else {
                                getObject(dId, resultId)
                            }
                        }
                    }

                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }

            }, getToken(), Param("id", dId), Param("questionnaireUserResultId", resultId)
        )
    }

    /***
     * 提交问卷
     */
    private fun commit() {
        // Relies on questionnaire having been loaded by getObject. The commit button only shows
        // when the status is "2", which is the path that sets questionnaire.
        showLoading(TAG)
        // Builds the submission body from the loaded questionnaire. highestScore and lowestScore
        // are included only when non-empty.
        val map = JSONObject().apply {
            put("id", questionnaire!!.id)
            put("questionnaireType", questionnaire!!.questionnaireType)
            put("instructorId", questionnaire!!.instructorId)
            if (!questionnaire!!.highestScore.isNullOrEmpty()) put("highestScore", questionnaire!!.highestScore)
            if (!questionnaire!!.lowestScore.isNullOrEmpty()) put("lowestScore", questionnaire!!.lowestScore)
            put("endTime", questionnaire!!.endTime)
            val array = JSONArray()
            // Each problem becomes one entry holding its own id, the parent questionnaire id, the
            // user's answer and its score, in list order.
            questionnaire!!.questionnaireProblemDTOS.forEach {
                val item = JSONObject()
                item.put("questionnaireProblemId", it.id)
                item.put("questionnaireId", questionnaire!!.id)
                item.put("userAnswer", it.userAnswer)
                item.put("score", it.score)
                array.put(item)
            }
            put("questionnaireProblemResultDTOS", array)
        }
        // Sends the JSON text as the POST body, with the token passed alongside the request.
        OkHttpUtil.getInstance().requestPostJson(QuestionnaireApi.SUBMIT_QUESTIONNAIRE,
            TAG,
            object : NetCallBack {
                // After a successful submit the button is disabled to block a second post, and an
                // empty result bundle is handed to setResultOk.
                override fun OnSuccess(resp: BaseResp?) {
                    findViewById<TextView>(R.id.tvCommit).isEnabled = false
                    dismissLoading()
                    ToastUtils.showResToast(R.string.问卷提交成功)
                    setResultOk(Bundle())
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }

            }, getToken(), map.toString()
        )
    }
}
