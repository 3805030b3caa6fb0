/*
 * Shows one student's arrears for a class and, for non-student viewers, lets them send a payment
 * reminder. init reads classId, userId and userName from the launching extras and only then calls
 * getDetails. getDetails parses the response into an OweBean and hands it to showInView.
 * showInView fills the three amount lines, sets which sections are visible for the viewer's role,
 * and wires the reminder button and the title's right text to that same bean. doArrearage posts
 * the stored ids and name with the bean's amounts, and on success sets the bean's isCall so later
 * taps only show a toast.
 */
package com.norroza.online.edu.view.activity.arrearage

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.norroza.online.edu.R
import com.norroza.online.edu.api.ArrearageApi
import com.norroza.online.edu.api.bean.response.OweBean
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.view.UIActivity
import kotlinx.android.synthetic.main.activity_arrearage.*
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.TextStyleUtils
import unnamed.ToastUtils

/**
 * 欠费明细（查看/催缴）
 */
class ArrearageDetailsActivity : UIActivity() {
    /**
     * classId, studentId and studentName are filled in init and reused as request parameters by
     * both getDetails and doArrearage; they stay 0 or empty when the extras lack those keys.
     */
    private var classId: Int = 0
    private var studentId: Int = 0
    /**
     * Used both as the loading-dialog key and as the request tag.
     */
    private val TAG = javaClass.name
    private var studentName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_arrearage)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(if (isStudent()) getString(R.string.欠费提醒) else getString(R.string.欠费详情), this)
        if (!isStudent()) {
            cvTitle.rightTxtView.text = getString(R.string.催缴记录)
        }
        cvTitle.rightTxtView.setTextColor(Color.parseColor(AppConfig.colorGreen))
        // The "-" placeholders stay on screen if there are no extras or the request fails.
        tvText1.text = getString(R.string.总应缴, "-")
        tvText2.text = getString(R.string.总实缴, "-")
        tvText3.text = getString(R.string.欠费金额, "-")

        // Without extras no request is made, so showInView never runs and no click listeners are
        // attached.
        intent?.extras?.let {
            classId = it.getInt("classId", 0)
            studentId = it.getInt("userId", 0)
            studentName = it.getString("userName", "")
            getDetails()
        }
    }

    private fun showInView(oweBean: OweBean) {
        tvText1.text = getString(R.string.总应缴, TextStyleUtils.formatFloatTwoDecimals(oweBean.shouldMoney))
        tvText2.text = getString(R.string.总实缴, TextStyleUtils.formatFloatTwoDecimals(oweBean.paidMoney))
        // The formatted owed amount is built twice: once inside the full string, and once as the
        // text passed with the red color.
        tvText3.text = SpanStringUtils.setTextColor(getString(R.string.欠费金额, TextStyleUtils.formatFloatTwoDecimals(oweBean.owedMoney)), TextStyleUtils.formatFloatTwoDecimals(oweBean.owedMoney), AppConfig.colorRed)
        tvContent.text = getString(R.string.arrearage_msg, studentName)
        llTop.visibility = if (isStudent()) View.VISIBLE else View.GONE
        // The reminder section needs a non-student viewer and a positive balance; for example,
        // owedMoney 0 hides it even for a teacher.
        llBottom.visibility = if (!isStudent() && oweBean.owedMoney > 0) View.VISIBLE else View.GONE
        tvDo.setOnClickListener {
            // isCall is read at tap time from the same bean that doArrearage changes, so the first
            // successful reminder blocks repeat sends while this screen stays open.
            if (oweBean.isCall) {
                ToastUtils.showResToast(R.string.send_notice_max)
            } else {
                doArrearage(oweBean)
            }
        }
        // The same extras are forwarded, so the record list opens for the same class and student.
        cvTitle.rightTxtView.setOnClickListener { startActivity(ArrearageListActivity::class.java, intent.extras) }
    }

    private fun getDetails() {
        showLoading(TAG)
        OkHttpUtil.getInstance()
            .requestAsyncGet(
                ArrearageApi().GET_DETAILS,
                TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        dismissLoading()
                        // Loading is dismissed before parsing; the parsed bean is the only source
                        // for the view and for later reminder requests.
                        val oweBean = GsonUtil.fromJson(resp?.data, OweBean::class.java) as OweBean
                        showInView(oweBean)
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        dismissLoading()
                    }
                },
                getToken(),
                Param("classId", classId),
                Param("studentId", studentId)
            )
    }

    /**
     * The JSON body combines the ids and name stored from the extras with the three amounts from
     * the bean currently shown.
     */
    fun doArrearage(oweBean: OweBean) {
        showLoading(TAG)
        val json = JSONObject()
        json.put("classId", classId)
        json.put("studentName", studentName)
        json.put("studentId", studentId)
        json.put("shouldMoney", oweBean.shouldMoney)
        json.put("owedMoney", oweBean.owedMoney)
        json.put("paidMoney", oweBean.paidMoney)
        OkHttpUtil.getInstance()
            .requestPostJson(ArrearageApi().SEND_MSG, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    ToastUtils.showFormattedToast("催缴成功")
                    // Only a successful send sets isCall; a failure leaves it false so the user
                    // can tap again.
                    oweBean.isCall = true
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }

            }, getToken(), json.toString())
    }

}
