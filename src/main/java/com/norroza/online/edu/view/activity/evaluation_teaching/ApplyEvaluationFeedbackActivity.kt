/*
 * Lets the user pick a date range and enter a reason, then posts a feedback-viewing application
 * for the university id taken from the launching extras. Tapping the time field runs
 * showTimePicker twice in a row: closing the start picker opens the end picker, and closing that
 * one writes both dates into the field. The chosen dates are kept in start and end, which stay 0
 * until a date is picked. Submit needs both dates and a non-empty reason before addApply builds a
 * ReqApplyFeedBack from them and the current user and posts it as JSON. A successful post sets an
 * OK result with an empty Bundle.
 */
package com.norroza.online.edu.view.activity.evaluation_teaching

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.ClassScheduleApi
import com.norroza.online.edu.api.bean.request.evaluation.ReqApplyFeedBack
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.view.UIActivity
import java.util.Calendar
import unnamed.AppConfig
import unnamed.LogUtil
import com.bigkoo.pickerview.listener.OnDismissListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import unnamed.ToastUtils
import unnamed.toDateOnly
import unnamed.toFullDateTime
import unnamed.format2Long

class ApplyEvaluationFeedbackActivity : UIActivity() {
    /**
     * Stays -1 only when the intent has no extras at all; a Bundle without the "universityId" key
     * gives 0 instead. The value is sent unchanged in the request.
     */
    private var universityId = -1
    /**
     * Epoch milliseconds of the chosen start date; 0 means not picked yet, and the submit check
     * depends on that.
     */
    private var start: Long = 0
    private var end: Long = 0
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_apply_feedback_layout)
        intent?.extras?.run {
            universityId = getInt("universityId")
        }

        findViewById<TextView>(R.id.reasonHint).text = SpanStringUtils.setTextColor(getString(R.string.applyTimeHint), "*", AppConfig.COLOR_ERR)
        findViewById<TextView>(R.id.tvTime)?.setOnClickListener {
            showTimePicker(0)
        }
        findViewById<TextView>(R.id.btnCancel).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.btnSubmit).setOnClickListener {
            if (start > 0 && end > 0) {
                if (findViewById<EditText>(R.id.edtInput).text.toString().isNotEmpty()) {
                    addApply(findViewById<EditText>(R.id.edtInput).text.toString())
                } else {
                    ToastUtils.showFormattedToast("请输入申请理由")
                }
            } else {
                ToastUtils.showFormattedToast("请选择查看时间")
            }
        }
    }

    private fun addApply(mark: String) {
        showLoading(false)
        // 结束时间取所选日期当天的最后一毫秒
        val back = ReqApplyFeedBack(universityId, user_2?.id, user_2?.name, user_2?.phone, start, end + 86400000 - 1, mark)
        OkHttpUtil.getInstance().requestPostJson(ClassScheduleApi.ADD_FEEDBACK_APPLY, mTag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                setResultOk(Bundle())
            }

            override fun OnFailed(e: String?, code: Int) {
                // Only the loading indicator is cleared, so the form keeps its input and can be
                // submitted again.
                dismissLoading()
            }
        }, getToken(), GsonUtil.toJson(back))
    }

    /**
     * 先选择开始时间，关闭后再选择结束时间
     */
    private fun showTimePicker(type: Int) {
        val startDate = Calendar.getInstance()
        // Only the year is changed, so the lower bound given to the picker keeps today's month and
        // day but in 2023. The upper bound is the current time.
        startDate.set(Calendar.YEAR, 2023)

        val pvTime = PickerFactory.buildDateTimePicker(
            this, startDate, Calendar.getInstance(), OnTimeSelectListener { date, _ ->
            if (type == 0) start = (date.time.toDateOnly()).format2Long("yyyy-MM-dd")
            else end = date.time.toDateOnly().format2Long("yyyy-MM-dd")
        })
        pvTime.setOnDismissListener(OnDismissListener {
            // Any dismissal of the start picker leads into the end picker, so the field text is
            // updated only after the second picker closes.
            if (type == 0) showTimePicker(1)
            else {
                findViewById<TextView>(R.id.tvTime).text = start.toDateOnly() + "~" + end.toDateOnly()
                LogUtil.error("showTimePicker start=" + start.toFullDateTime() + " end=" + end.toFullDateTime())
            }
        })
        pvTime.setTitleText(getString(if (type == 0) R.string.请选择开始时间 else R.string.请选择结束时间))
        pvTime.show()
    }
}
