/*
 * Walks the user through signing a commitment letter (type 0) or an agreement (type 1) for one
 * university from a list passed in the launching intent, or shows an already signed record. init
 * reads the extras and loads either the latest document or the signed record. showDetail and
 * showResult then render it. A main-looper handler runs two one-second countdowns, one for reading
 * and one for SMS resend. Commit unlocks only after the reading timer is used up, an SMS was sent
 * and a six-character code is typed; checkedCode then posts the signature, adds the university id
 * to result, and onBackPressed hands the collected ids back to the caller.
 */
package com.norroza.online.edu.view.activity.video_task

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.VideoTaskApi
import com.norroza.online.edu.api.bean.response.video_task.AgreementList
import com.norroza.online.edu.api.bean.response.video_task.AgreementRecord
import com.norroza.online.edu.api.bean.response.video_task.VtUniversitySignUpSate
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import org.json.JSONObject
import unnamed.DateUtils
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.format1

class TaskAgreementActivity : UIActivity(){

    /**
     * True when the screen shows signed records (extra "record"); it switches loading from
     * getAgreement to getOldAgreement and shows the bottom bar instead of the code input.
     */
    private var isRecord = false
    /**
     * Set only after a successful SMS request and cleared whenever showDetail renders a document,
     * so each newly shown document needs a fresh send before commit.
     */
    var isSend = false
    /**
     * Index into universitys for the school currently shown; every request, the popup selection
     * and the placeholder replacement read it.
     */
    private var selectPos = 0
    private var taskType = 0
    private var type = 0 //0 承诺书 1 协议
    private val TAG = javaClass.name
    private val universitys = ArrayList<VtUniversitySignUpSate>() //学校列表
    /**
     * Ids of universities signed in this screen; once non-empty, back navigation returns them to
     * the caller instead of leaving plainly.
     */
    private val result = ArrayList<Int>() //已签订协议的学校id

    /**
     * Seconds left before another SMS may be requested; reset to 120 on each successful send.
     */
    private var totalTime = 2 * 60 //倒计时时间（秒）

    /**
     * Reading countdown; the handler decrements before showing, so starting from 31 the label
     * first shows 30S and commit can unlock on the tick after it reaches 0.
     */
    private var read = 31 //阅读时间


    //倒计时
    @SuppressLint("HandlerLeak")
    private val timerHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // what 1 drives the SMS resend label, what 0 drives the reading timer; each branch
        // re-posts its own message after 1000 ms until its counter is used up.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                // Example: after a send, totalTime 120 becomes 119 on the first message; the tick
                // that finds 0 restores the label and re-enables tvSend.
                if (totalTime > 0) {
                    totalTime--
                    findViewById<TextView>(R.id.tvSend).text = "${totalTime}秒后重新发送"
                    sendEmptyMessageDelayed(1, 1000)
                } else {
                    findViewById<TextView>(R.id.tvSend).text = "获取验证码"
                    findViewById<TextView>(R.id.tvSend).isEnabled = true
                }
            }
            if (msg.what == 0) {
                if (read > 0) {
                    findViewById<TextView>(R.id.tvTime).visibility = View.VISIBLE
                    read--
                    findViewById<TextView>(R.id.tvTime).text = "${read}S"
                    sendEmptyMessageDelayed(0, 1000)
                } else {
                    // Reading finished: re-check the same conditions as the code field listener,
                    // since the code may already have been typed while the timer was still
                    // running.
                    findViewById<TextView>(R.id.btnCommit).isEnabled =
                        findViewById<EditText>(R.id.edtCode).text.toString().trim().length == 6
                                && isSend && read < 1
                    findViewById<TextView>(R.id.tvTime).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tvTime).text = "${read}S"
                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_agreement)
        init()
    }

    /**
     * Without signed universities this is a plain back; otherwise the launching intent's extras
     * are passed to setResultOk with the signed ids under "universityId".
     */
    override fun onBackPressed() {
        if (result.isEmpty()) {
            super.onBackPressed()
        } else {
            // This local shadows the activity's intent and holds its extras Bundle; when that is
            // null, setResultOk receives null.
            val intent = intent.extras
            intent?.putIntegerArrayList("universityId", result)
            setResultOk(intent)
        }
    }

    /**
     * Wires the send, school and code-field listeners, then reads the extras; nothing is loaded
     * when the intent carries no extras.
     */
    private fun init() {
        findViewById<TextView>(R.id.tvSend).setOnClickListener { sendSms() }
        findViewById<TextView>(R.id.tvSchool).setOnClickListener { showSchoolWindow() }
        // Commit needs a code of length 6, a sent SMS and a used-up reading timer; re-checked on
        // every text change.
        findViewById<EditText>(R.id.edtCode).afterTextChanged {
            findViewById<TextView>(R.id.btnCommit).isEnabled = it.length == 6 && isSend
                    && read < 1
        }

        intent.extras?.let {
            universitys.addAll(GsonUtil.parseList(it.getString("university"),
                VtUniversitySignUpSate::class.java)) //学校列表
            isRecord = it.getBoolean("record", false) //是否是签订记录
            type = it.getInt("type", 0) //0 承诺书 1 协议
            if (type == 0) findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(
                getString(R.string.承诺书), this
            ) //标题
            else findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(
                getString(R.string.协议), this
            ) //标题
            // The school chooser only appears when there is more than one school to switch
            // between.
            findViewById<TextView>(R.id.tvSchool).visibility =
                if (universitys.size > 1) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tvSchool).text = universitys[selectPos].universityName //学校名称

            // The first load uses selectPos 0, the first school in the list.
            if (isRecord) getOldAgreement(type) else getAgreement(type)
        }
    }

    /**
     * Renders an unsigned document: fills the school-name placeholder with the current school,
     * binds commit to this document's id and version, sets the notice to the masked phone when a
     * user is present, and restarts the reading countdown.
     */
    @SuppressLint("SetTextI18n")
    private fun showDetail(agreement: AgreementList) {
        isSend = false
        if (isRecord) {
            findViewById<LinearLayout>(R.id.llBottom).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvNotice).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.llCode).visibility = View.VISIBLE
        }

        agreement.content =
            agreement.content.replace("{{学校名称}}", universitys[selectPos].universityName)
        TextStyleUtils.setHtmlOrPlainText(
            agreement.content,
            findViewById<TextView>(R.id.tvContent)
        )

        // Re-bound each time a document is shown so the click always submits the latest document's
        // id and version.
        findViewById<TextView>(R.id.btnCommit).setOnClickListener {
            if (isSend) {
                if (findViewById<EditText>(R.id.edtCode).text.toString().trim().length == 6)
                    checkedCode(agreement.id, agreement.version) //效验验证码
            }
        }

        // The label follows the document's own type field, not the screen's type extra; both
        // branches fill the notice the same way.
        findViewById<TextView>(R.id.btnCommit).text = when (agreement.type) {
            0 -> {
                user_2?.let {
                    findViewById<TextView>(R.id.tvNotice)
                        .format1(R.string.read_code, TextStyleUtils.maskMiddleChars(it.phone))
                }
                getString(R.string.我已阅读并同意承诺书)
            }

            else -> {
                user_2?.let {
                    findViewById<TextView>(R.id.tvNotice)
                        .format1(R.string.read_code, TextStyleUtils.maskMiddleChars(it.phone))
                }
                getString(R.string.我已阅读并同意协议)
            }
        }

        // Removing pending what-0 messages first keeps two reading countdowns from running at once
        // when another document is loaded.
        timerHandler.run {
            removeMessages(0)
            sendEmptyMessage(0)
        }


    }


    /**
     * Renders a signed record: status text with the signing day and masked phone, content with the
     * school name filled in, and close routed through onBackPressed; in record mode the reading
     * timer label is hidden.
     */
    @SuppressLint("SetTextI18n")
    private fun showResult(agreement: AgreementRecord) {
        if (isRecord) {
            findViewById<LinearLayout>(R.id.llBottom).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTime).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvNotice).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.llCode).visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.btnClose).setOnClickListener { onBackPressed() } //关闭

        agreement.content =
            agreement.content.replace("{{学校名称}}", universitys[selectPos].universityName)
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitle(if (type == 0) "承诺书" else "协议")
        findViewById<TextView>(R.id.tvStatus).text = buildString {
            append(if (type == 0) "承诺书" else "协议")
            append("签订时间：")
            append(DateUtils.formatDay(agreement.signTime))
            append(' ')
            appendLine()
            append("短信验证号码：")
            append(TextStyleUtils.maskMiddleChars(agreement.phone))
        }
        TextStyleUtils.setHtmlOrPlainText(
            agreement.content,
            findViewById<TextView>(R.id.tvContent)
        )

        // Same commit binding as showDetail, used when a school already signed in this screen is
        // reopened outside record mode.
        findViewById<TextView>(R.id.btnCommit).setOnClickListener {
            if (isSend) {
                if (findViewById<EditText>(R.id.edtCode).text.toString().trim().length == 6)
                    checkedCode(agreement.id, agreement.version) //效验验证码
            }
        }
    }


    /**
     * 学校选择
     */
    private fun showSchoolWindow() {
        // Builds one selectable row per school name inside a full-screen popup dropped below the
        // title bar; picking a row stores its index and reloads through setUniversity.
        val times: MutableList<String> = ArrayList()
        for (university in universitys) times.add(university.universityName)
        val rootView = layoutInflater.inflate(R.layout.pop_choice_top2, null)
        val pop = PopupWindow(rootView, MATCH_PARENT, MATCH_PARENT)
        val dwBack = resources.getDrawable(R.drawable.transparent)
        val container: LinearLayout = rootView.findViewById(R.id.ll_pop_container)
        val tvTitle: TextView = rootView.findViewById(R.id.tv_pop_title)
        val ivClose: TextView = rootView.findViewById(R.id.iv_pop_dismiss)
        for (time in times) {
            val txt = layoutInflater.inflate(R.layout.source_type_txt_item, null) as TextView
            txt.text = time
            // Both selection state and tag come from indexOf on the name, so if two schools share
            // a name both rows map to the first one's index.
            txt.isSelected = selectPos == times.indexOf(time)
            txt.tag = times.indexOf(time)
            txt.setOnClickListener {
                pop.dismiss()
                selectPos = txt.tag as Int
                setUniversity()
            }
            container.addView(txt)
        }
        tvTitle.text = getString(R.string.选择学校)
        ivClose.setOnClickListener { pop.dismiss() }
        pop.setBackgroundDrawable(dwBack)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        pop.setOutsideTouchable(true)
        pop.showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle))
    }

    /**
     * 设置学校
     */
    private fun setUniversity() {
        // A school signed in this screen, or any school in record mode, shows its record;
        // otherwise the latest unsigned document is fetched.
        findViewById<TextView>(R.id.tvSchool).text = universitys[selectPos].universityName
        if (result.contains(universitys[selectPos].universityId) || isRecord) //判断当前学校的合同是否已签订
            getOldAgreement(type)
        else getAgreement(type)

    }


    /**
     * 获取最新合同
     * @param agreementType Int agreementType
     * 0：承诺书
     *
     * 1：学校协议
     */
    private fun getAgreement(agreementType: Int) {
        // Requests the first page (up to 10) of documents of the given type and shows only the
        // first one.
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(
            VideoTaskApi.GET_AGREEMENT_LIST,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    if (resp?.data != null) {
                        // Reset before rendering so each newly loaded document gets the full
                        // reading period.
                        read = 31
                        val agreement = GsonUtil.parseResList(resp.data, AgreementList::class.java)
                        val list: MutableList<AgreementList>? = agreement.list
                        // A null list shows nothing; an empty list only toasts that no document of
                        // this type is set up yet.
                        if (list != null) {
                            if (list.isEmpty()) showToast(
                                "还未设置${if (agreementType == 0) "承诺书" else "协议"}，请联系管理员"
                            )
                            else showDetail(list.first())
                        }
                    }
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showFormattedToast(e)
                }

            },
            getToken(),
            Param("pageNum", 1),
            Param("pageSize", 10),
            Param("type", agreementType)
        )
    }

    /**
     * 获取已签订记录
     */
    private fun getOldAgreement(type: Int) {
        // Same paging as getAgreement but filtered by the current user and selected university; an
        // empty or null list leaves the screen as it was.
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(
            VideoTaskApi.GET_MY_AGREEMENT,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    if (resp?.data != null) {
                        val agreement = GsonUtil.parseResList(resp.data, AgreementRecord::class.java)
                        val list: MutableList<AgreementRecord>? = agreement.list
                        if (!list.isNullOrEmpty()) {
                            showResult(list.first())
                        }
                    }
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showFormattedToast(e)
                }

            },
            getToken(),
            Param("pageNum", 1),
            Param("pageSize", 10),
            Param("type", type),
            Param("userId", user_2?.id),
            Param("universityId", universitys[selectPos].universityId)
        )
    }

    /**
     * 发送短信
     */
    private fun sendSms() {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(
            VideoTaskApi.SEND_SMS,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // Only a successful send starts the resend countdown and sets isSend; tvSend
                    // stays disabled until that countdown reaches 0.
                    totalTime = 2 * 60
                    isSend = true
                    findViewById<TextView>(R.id.tvSend).isEnabled = false
                    timerHandler.sendEmptyMessage(1)
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showFormattedToast(e)
                }
            },
            getToken(),
            Param("phone", user_2?.phone)
        )
    }

    /**
     * 效验验证码
     * @param dId Int 合同文档id
     * @param ver String? 合同版本
     */
    fun checkedCode(dId: Int, ver: String?) {
        // Posts the entered code with the document id and version, the current user's phone, id
        // and name, and the selected school as a JSON body.
        showLoading(TAG)
        val json = JSONObject()
        json.put("code", findViewById<EditText>(R.id.edtCode).text.toString().trim())
        json.put("contractDocumentId", dId)
        json.put("phone", user_2?.phone)
        json.put("signUser", user_2?.id)
        json.put("signUserName", user_2?.name)
        json.put("universityId", universitys[selectPos].universityId)
        json.put("universityName", universitys[selectPos].universityName)
        json.put("version", ver)
        OkHttpUtil.getInstance().requestPostJson(
            VideoTaskApi.SET_AGREEMENT,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    showToast("签订成功")
                    // Recording the id before onBackPressed makes result non-empty, so back
                    // returns the ids instead of leaving plainly.
                    result.add(universitys[selectPos].universityId)
                    onBackPressed()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            },
            getToken(),
            json.toString()
        )
    }
}
