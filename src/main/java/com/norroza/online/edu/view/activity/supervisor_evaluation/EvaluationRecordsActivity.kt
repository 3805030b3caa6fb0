/*
 * Shows the details of one teaching evaluation record. The record arrives as JSON in the "record"
 * extra. Its id, term id and appraise term id are sent to the details endpoint while a loading
 * indicator is shown. The parsed response is stored in details, and showDetails then fills the
 * term line, the time range and the record list.
 */
package com.norroza.online.edu.view.activity.supervisor_evaluation

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.EvaluationApi
import com.norroza.online.edu.api.bean.response.supervisor_evalution.TeachEvaluation
import com.norroza.online.edu.api.bean.response.supervisor_evalution.TeachEvaluationDetails
import com.norroza.online.edu.common.adapter.supervisor_evalution.EvaluationRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_evaluation_records.*

import unnamed.ToastUtils
import unnamed.toDateHourMinute

/**
 * 评教记录
 */
class EvaluationRecordsActivity : UIActivity() {
    /**
     * Filled only from the "record" extra. getDetails dereferences it with !!, so it must be set
     * before that call.
     */
    private var record: TeachEvaluation? = null
    private var details: TeachEvaluationDetails? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evaluation_records)
        cvTitle.setTitleWithBack(getString(R.string.评教记录), this)
        rvList.layoutManager = LinearLayoutManager(this)
        // Without extras no request is made, and the screen keeps only its title and an empty
        // list.
        intent.extras?.let {
            record = GsonUtil.fromJson(it.getString("record"), TeachEvaluation::class.java) as TeachEvaluation
            getDetails()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showDetails() {
        details?.let {
            // Produces text like "label：termName > appraiseTermName", with the label taken from
            // the evaluationTerm string.
            tvNum.text = getString(R.string.evaluationTerm) + "：" + it.termName + " > " + it.appraiseTermName
            // Both timestamps are formatted with toDateHourMinute and joined as "start ~ end".
            tvTimes.text = getString(R.string.evaluationTermTimes) + "：" + (it.stratTime.toDateHourMinute() + " ~ " + it.endTime.toDateHourMinute())
            rvList.adapter = EvaluationRecordAdapter(it.appraiseRecordDTOList)
        }
    }

    private fun getDetails() {
        // The indicator is dismissed on both the success path and the failure path.
        showLoading(mTag)
        OkHttpUtil.getInstance().requestAsyncGet(
            EvaluationApi.GET_TEACH_EVALUATION_DETAILS, mTag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    // The parsed details replace any earlier value before the views are filled.
                    details = GsonUtil.fromJson(resp?.data, TeachEvaluationDetails::class.java) as TeachEvaluationDetails
                    showDetails()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(),
            Param("teachAppraiseId", record!!.id),
            Param("termId", record!!.termId),
            Param("appraiseTermId", record!!.appraiseTermId)
        )
    }
}
