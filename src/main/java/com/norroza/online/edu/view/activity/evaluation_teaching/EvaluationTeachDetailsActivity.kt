/*
 * Shows one evaluation questionnaire, taken from a Stu passed as JSON in the launching intent,
 * lets the user answer it and posts the result. onCreate reads the extras and calls init, which
 * wires the list and the submit button and then calls showDetail. showDetail parses the Stu's
 * projectJson into testRecord, which the adapter, the answer counter getHasAnswerSize and the
 * request in comment all share and change. Each answer click recounts the answered questions into
 * the progress bar, and checked submits only once progress reaches the bar's max. A status above
 * zero makes the list read-only and keeps the submit button hidden.
 */
package com.norroza.online.edu.view.activity.evaluation_teaching

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.ClassScheduleApi
import com.norroza.online.edu.api.bean.response.evaluation_teach.EvaluationTeachQues
import com.norroza.online.edu.api.bean.response.evaluation_teach.EvaluationTeachRecord
import com.norroza.online.edu.api.bean.response.evaluation_teach.Stu
import com.norroza.online.edu.base.CustomClickListener
import com.norroza.online.edu.common.adapter.evaluation_teaching.EvaluationTeachViewAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_questionnaire_details.*

import org.json.JSONObject

import unnamed.ToastUtils
import unnamed.txtRes

class EvaluationTeachDetailsActivity : UIActivity() {
    private var obj: Stu? = null
    /**
     * The default is -1 when the extra is missing; any value of zero or below is treated as
     * editable throughout.
     */
    private var mStatus = -1//已评教“1” 查看 不需填写
    /**
     * Set only by showDetail; it holds the answers the adapter edits and is serialized back as
     * projectJson on submit.
     */
    private var testRecord: EvaluationTeachRecord? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questionnaire_details)
        val intent = intent
        if (intent != null) {
            val bundle = intent.getExtras()
            if (bundle != null) {
                obj = GsonUtil.fromJson(bundle.getString("obj", ""), Stu::class.java) as Stu
                mStatus = bundle.getInt("appraiseStatus", -1)
                // init runs only when the intent has extras, so without them the screen is left
                // empty.
                init()
            }
        }
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.课程评教), this)
        tvCommit.txtRes(R.string.提交评教)
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.getLayoutManager() as LinearLayoutManager
                val lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                val totalItemCount = layoutManager.itemCount
                // The button appears only when the last item is fully on screen and the status is
                // editable. For example, with 8 items the last fully visible index must be 7.
                if (lastVisibleItemPosition == totalItemCount - 1) {
                    tvCommit.visibility = if (mStatus <= 0) View.VISIBLE else View.GONE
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
        showDetail()
    }

    /**
     * 提交完成
     */
    private fun checked() {
        // Progress is the count of non-null answers, so it equals the max only when every question
        // is answered. For example, 3 answered of 5 shows the toast and sends nothing.
        if (cvBar.getProgress() != cvBar.getMax()) {
            ToastUtils.showFormattedToast("问卷尚未填写完成")
            return
        }
        if (testRecord != null) {
            // This is set before comment serializes testRecord, so the posted projectJson carries
            // the new type value.
            testRecord!!.type = "1"
        }
        comment()
    }

    @SuppressLint("SetTextI18n")
    private fun showDetail() {
        if (obj != null) {
            llTop.setVisibility(View.VISIBLE)
            llPro.setVisibility(View.VISIBLE)
            tvTeacher.setVisibility(View.GONE)
            tvTeach.setVisibility(View.GONE)
            tvTitle.setVisibility(View.GONE)
            tvDesc.setVisibility(View.GONE)
            val s = obj!!.projectJson
            if (s != null) {
                testRecord = GsonUtil.fromJson(s, EvaluationTeachRecord::class.java) as EvaluationTeachRecord
                if (testRecord != null) {
                    // A list of five questions or fewer may not scroll, so the button starts
                    // visible when editable. Longer lists wait for the scroll listener.
                    tvCommit.visibility = if (testRecord!!.title.size > 5 || mStatus > 0) View.GONE else View.VISIBLE
                    tvPro.text = "0/" + testRecord!!.title.size
                    // The max is the question count, which is the target checked compares progress
                    // against.
                    cvBar.setMax(testRecord!!.title.size)
                    setAdapter(testRecord!!.title, mStatus <= 0)
                    // Progress starts at 0 until the delayed recount in setAdapter counts any
                    // answers already stored in the parsed record.
                    cvBar.setProgress(0)
                }
            }
        }
    }

    private fun setAdapter(questions: ArrayList<EvaluationTeachQues>, editable: Boolean) {
        val adapter = EvaluationTeachViewAdapter(questions, this)
        adapter.setEditable(editable)
        adapter.setOnItemClickListener(object : EvaluationTeachViewAdapter.EvaluationTeachViewItemClickListener {
            override fun onItemClicked(pos: Int, data: EvaluationTeachQues) {
                getHasAnswerSize()
            }
        })
        rvList.adapter = adapter
        // Recounts after 500 ms on the main looper so that answers already in the record appear in
        // the counter without a click.
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                getHasAnswerSize()
            }
        }, 500)
    }

    @SuppressLint("SetTextI18n")
    private fun getHasAnswerSize() {
        if (testRecord != null) {
            var has = 0
            // The sum is reset on every call so that repeated clicks recompute it rather than add
            // to it.
            testRecord!!.totalSum = 0f
            for (ques in testRecord!!.title) {
                if (ques.answer != null) {
                    has++
                }
                // Only answers equal to 1 add their score. For example, answers 1, 2 and null with
                // scores 5, 3 and 4 give has = 2 and totalSum = 5.
                if (ques.answer != null && ques.answer == 1) {
                    testRecord!!.totalSum = testRecord!!.totalSum + ques.score
                }
            }
            cvBar.setProgress(has)
            tvPro.text = "" + has + "/" + testRecord!!.title.size
        }
    }

    /**
     * 提交评教
     */
    private fun comment() {
        // The body sends the Stu id, the record's totalScore and totalSum, the user id and the
        // whole record re-serialized with its answers. Keys whose value is null are left out,
        // because JSONObject.put removes a key when given null.
        showLoading(mTag)
        val json = JSONObject()
        json.put("id", obj?.id)
        json.put("totalScore", testRecord?.totalScore)
        json.put("userId", user_2?.id)
        json.put("projectJson", GsonUtil.toJson(testRecord))
        json.put("scoreSum", testRecord?.totalSum)
        val body = json.toString()
        OkHttpUtil.getInstance().requestPostJson(ClassScheduleApi.ADD_CLASS_SCHEDULE_COMMENTS2, mTag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                showToast("评教成功")
                dismissLoading()
                // Ends the screen with an OK result and an empty bundle, so the caller learns only
                // that the submission succeeded.
                setResultOk(Bundle())
            }

            override fun OnFailed(e: String?, code: Int) {
                // On failure the error text is shown and the screen stays open, so the user can
                // submit again.
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), body)
    }
}
