/*
 * Shows one behavior-check record, lets an approving user pass or fail it, and then steps on to
 * the next record. The record JSON, role and query parameters arrive as intent extras. init feeds
 * the record's checkId to getDetails, whose response fills the shared detail field and is rendered
 * by showDetails. Submitting runs checkInput, then approveRecord, whose reply either asks to load
 * the next record through getNext or shows showConfirm. The pic list is shared by the image
 * adapter and the zoom dialog, and hasNext decides which kind of confirm dialog appears.
 */
package com.norroza.online.edu.view.activity.check_behavior

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.CheckBehaviorApi
import com.norroza.online.edu.api.bean.response.check_behavior.BehaviorDetails
import com.norroza.online.edu.api.bean.response.check_behavior.CheckBehaviorRecord
import com.norroza.online.edu.base.CustomClickListener
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog

import kotlinx.android.synthetic.main.activity_check_behavior_result.*

import org.json.JSONObject

import unnamed.DateUtils
import unnamed.ToastUtils

/**
 * description ：行为检查  检查结果
 */
class CheckBehaviorResultActivity : UIActivity() {

    /**
     * Parsed from the "record" extra; only its checkId is used, as the key for the first details
     * request.
     */
    private var record: CheckBehaviorRecord? =null
    /**
     * Compared with "patrol" to skip setting the status image and with "approve" to show the
     * approval panel; any other value shows details read-only.
     */
    private var role: String = "schoolPatrol"

    /**
     * Query parameters from the "param" extra, sent unchanged with every getNext request.
     */
    private var params: ArrayList<Param> = ArrayList()

    /**
     * Photo URLs of the current record, mutated in place by showDetails, the delete click and the
     * zoom dialog, so all of them see the same list.
     */
    private val pic: java.util.ArrayList<String> = ArrayList()
    private var adapter: ImgAdapter = ImgAdapter(pic, this)
    /**
     * Chooses the two-button confirm dialog when true; getNext sets it false when no further
     * record comes back, and approveRecord sets it true again.
     */
    var hasNext: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_behavior_result)
        init()
    }

    private fun init() {
        // Grid of three columns for the photo thumbnails.
        cvTitle.setTitleWithBack(getString(R.string.行为检查), this)
        rvList.layoutManager = GridLayoutManager(this, 3)

        intent?.extras?.let {
            it.getString("record", "").run {
                // Must yield a record, because getDetails dereferences its checkId with !!.
                record = GsonUtil.fromJson(this, CheckBehaviorRecord::class.java) as CheckBehaviorRecord
            }
            it.getString("role", "schoolPatrol").run {
                role = this
            }
            it.getString("param", "").run {
                if (!isNullOrEmpty()) {
                    // Re-reads the extra rather than using the receiver, with the same result;
                    // parsing only happens when the string is non-empty.
                    params.addAll(GsonUtil.parseList(it.getString("param", ""), Param::class.java))
                }
            }

            // Runs only when extras exist, so without extras nothing is loaded.
            getDetails()
        }
    }

    /**
     * 回显
     */
    private fun showDetails() {
        detail?.let { it ->
            if (role != "patrol") {
                when (it.auditStatus) {
                    1 -> ivStatus.setImageResource(R.drawable.patrol_approve_status2)
                    2 -> ivStatus.setImageResource(R.drawable.patrol_approve_status1)
                    else -> ivStatus.setImageResource(R.drawable.patrol_approve_status3)
                }
            }

            // Everything is reset first because showDetails also runs for each later record from
            // getNext, in the same views.
            llContent.removeAllViews()
            llApproved.removeAllViews()
            pic.clear()
            rdNo.isChecked=false
            rdYes.isChecked =false
            rgTab.check(0)
            rlReason.visibility = View.GONE
            // Stays disabled until the radio group listener below sees a choice.
            btnCommit.isEnabled = false
            edvContent.setText("")

            // 基本信息
            val baseInfo = ArrayList<String>()
            baseInfo.add("学生：${it.studentName}")
            baseInfo.add("学校：${it.universityName}")
            baseInfo.add("年级：${it.gradeName}")
            baseInfo.add("系部：${it.facultyName}")
            baseInfo.add("专业：${it.majorName}")
            baseInfo.add("班级：${it.className}")
            baseInfo.add("违纪情节：${it.disciplineName}")

            // The free-text content only appears for the "其它" discipline and when it is non-empty.
            if (!it.disciplinaryContent.isNullOrEmpty() && it.disciplineName == "其它") {
                baseInfo.add("违纪内容：${it.disciplinaryContent}")
            }

            baseInfo.add("违纪说明：${if (it.disciplinaryInfo.isNullOrEmpty()) "-" else it.disciplinaryInfo}")

            if (!it.disciplinaryPhotoUrl.isNullOrEmpty()) {
                llFile.visibility = View.VISIBLE
                // A comma-separated field such as "a.jpg,b.jpg" becomes two thumbnails.
                pic.addAll(it.disciplinaryPhotoUrl.split(","))
                setImgAdapter()
            } else
                llFile.visibility = View.GONE

            baseInfo.forEach {
                llContent.addView(getItem(it))
            }

            // 审核过程
            val checkProcess = ArrayList<String>()
            checkProcess.add("检查人员：${it.checkUserName}")
            checkProcess.add("提交时间：${DateUtils.formatDay(it.commitTime)}")
            if (it.auditStatus != 0) {
                // Status 1 shows the unThrough text, and any other non-zero status shows the
                // through text, which matches checkInput sending "1" for a rejection.
                checkProcess.add("审核结果：${if (it.auditStatus != 1) getString(R.string.through) else getString(R.string.unThrough)}")
                if (!it.failureAuditInfo.isNullOrEmpty()) {
                    checkProcess.add("不通过原因：${it.failureAuditInfo}")
                }
                checkProcess.add("审核人员：${it.auditorName}")
                checkProcess.add("审核时间：${DateUtils.formatDay(it.auditorTime)}")
            }

            // The checker and commit-time lines are always added, so this section is always
            // visible.
            llApproved.visibility = if (checkProcess.size > 0) View.VISIBLE else View.GONE
            checkProcess.forEach { it2 ->
                llApproved.addView(getItem(it2))
            }

            // The approval panel and commit button appear only for an approver on a record whose
            // auditStatus is 0.
            rlApprove.visibility = if (role == "approve" && it.auditStatus == 0) View.VISIBLE else View.GONE
            btnCommit.visibility = rlApprove.visibility
            btnCommit.setOnClickListener(object : CustomClickListener() {
                override fun onNoDoubleClick(v: View) {
                    checkInput()
                }

            })

            // 审核结果/原因
            rgTab.setOnCheckedChangeListener { _, i ->
                btnCommit.isEnabled = true
                // i is the id of the checked button; choosing rdNo clears and shows the reason
                // box, and any other choice hides it.
                rlReason.visibility = if (i == rdNo.id) {
                    edvContent.setText("")
                    View.VISIBLE
                } else {
                    View.GONE
                }

            }

        }
    }

    private fun checkInput() {
        // A RadioGroup reports -1 when no button is checked.
        if (rgTab.checkedRadioButtonId < 0) {
            showToast("请选择审核结果")
            return
        }

        if (rgTab.checkedRadioButtonId == rdNo.id && edvContent.text.isNullOrEmpty()) {
            showToast("请填写不通过原因")
            return
        }

        // Sends "1" for a rejection with the trimmed reason, and "2" for approval, where the
        // reason box is hidden.
        approveRecord(if (rgTab.checkedRadioButtonId == rdNo.id) "1" else "2", edvContent.text.toString().trim())
    }

    /**
     * item
     */
    private fun getItem(str: String): View {
        // Inflated without a parent, so the row is only attached when the caller adds it to a
        // layout.
        val view = layoutInflater.inflate(R.layout.item_attendance, null, false)
        val tvKey = view.findViewById<TextView>(R.id.tvKey)
        val tvValue = view.findViewById<TextView>(R.id.tvValue)
        // The split uses the full-width colon only. The key keeps its colon and the value is
        // everything after the first colon, so "A：B：C" shows key "A：" and value "B：C".
        if (str.contains("：")) {
            val split = str.split("：", limit = 2)
            tvKey.text = split[0] + "："
            if (split.size > 1)
                tvValue.text = split[1]
        } else
            tvKey.text = str
        return view
    }

    // -----------------adapter ---------
    private fun setImgAdapter() {
        // A new adapter is built on each call, but over the same pic list.
        adapter = ImgAdapter(pic, this)
        adapter.setEditable(8)
        rvList.adapter = adapter
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                // Clicks on the add placeholder do nothing here.
                if (!data.contains("pic_add")) {
                    if (data.contains("del")) {
                        pic.removeAt(pos)
                        // After a removal, the placeholder is put back at index 0 if the list is
                        // empty or does not start with it; for example, removing one of ["a","b"]
                        // leaves ["drawable/pic_add.png","b"].
                        if (pic.size > 0 && !pic[0].contains("pic_add")) {
                            pic.add(0, "drawable/pic_add.png")
                        } else if (pic.isEmpty())
                            pic.add(0, "drawable/pic_add.png")
                        adapter.notifyDataSetChanged()
                    } else {
                        showImgDialog(pic, pos)
                    }
                }
            }

        })
    }

    // 放大图片
    private fun showImgDialog(pic: ArrayList<String>, i: Int) {
        // The dialog receives the live pic list, so the adapter is refreshed when it closes.
        val dialog = ImgShowDialog.createWithListAndPosition(pic, i)
        dialog.setOnDismiss {
            adapter.notifyDataSetChanged()
        }
        dialog.show(supportFragmentManager, mTag)
    }

    // -------------- http --------------------
    fun showConfirm(msg: String?) {
        // With no message, nothing is shown and the user stays on the page.
        if (null == msg) return
        if (hasNext) {
            val dialog = MessageDialog.createWithButtons("#提示#", msg, "#返回列表#", "#进入下一条#", true)
            dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
                override fun onClick(view: View?, i: Int) {
                    // Button index 1 loads the next record; every other button finishes with an OK
                    // result.
                    if (i == 1) {
                        getNext()
                    } else {
                        setResultOk(Bundle())
                    }
                }
            })
            dialog.show(supportFragmentManager, mTag)
        } else {//没有下一条数据
            // Single-button form, where any click finishes with an OK result.
            val dialog = MessageDialog.createWithShow(false, "#提示#", msg)
            dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
                override fun onClick(view: View?, i: Int) {
                    setResultOk(Bundle())
                }
            })
            dialog.show(supportFragmentManager, mTag)
        }

    }

    /**
     * 回显
     */
    private var detail :BehaviorDetails?= null
    /**
     * Loads the record named by the checkId from the intent into detail, which later holds
     * whichever record is on screen. A data string of four characters or fewer, such as "null",
     * leaves the screen empty but still removes the loading indicator.
     */
    private fun getDetails() {
        showLoading(mTag)
        OkHttpUtil.getInstance().requestAsyncGet(CheckBehaviorApi.GET_SCHOOL_CHECK_DETAILS, mTag, object :
            NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.run {
                    data?.let {
                        if (it.length > 4) {
                            detail = GsonUtil.fromJson(it, BehaviorDetails::class.java) as BehaviorDetails
                            showDetails()
                        }
                    }
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        }, getToken(), Param("checkId", record!!.checkId))
    }

    /**
     * Uses the same length test as getDetails. A longer payload replaces detail and redraws the
     * screen, while a short one marks the list as finished and shows the server message. If data
     * is null, only the loading indicator is cleared.
     */
    fun getNext() {
        showLoading(mTag)
        OkHttpUtil.getInstance().requestAsyncGet(CheckBehaviorApi.GET_NEXT, mTag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.run {
                    data?.let {
                        if (it.length > 4) {
                            detail = GsonUtil.fromJson(it, BehaviorDetails::class.java) as BehaviorDetails
                            showDetails()
                        } else {
                            hasNext = false
                            showConfirm(msg)
                        }
                    }
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        }, getToken(), params)
    }

    /**
     * Relies on detail being set, which holds whenever the commit button is visible, since only
     * showDetails reveals it.
     */
    private fun approveRecord(auditStatus: String, failureAuditInfo: String) {
        showLoading(mTag)
        val obj = JSONObject()
        obj.put("checkId", detail!!.checkId)
        obj.put("auditStatus", auditStatus)
        obj.put("failureAuditInfo", failureAuditInfo)

        OkHttpUtil.getInstance().requestPostJson(CheckBehaviorApi.POST_APPROVED, mTag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Dismisses before reading the reply, because the branches below may open dialogs
                // or start another loading request.
                dismissLoading()
                resp?.run {
                    data?.let {
                        hasNext = true
                        // The reply "2" shows the confirm dialog, and the literal string "null"
                        // only shows the message. Anything else counts as success and loads the
                        // next record after 500 ms.
                        if (it == "2") {
                            showConfirm(msg)
                        } else if (it == "null") {
                            ToastUtils.showFormattedToast(resp.msg)
                        } else {
                            ToastUtils.showIconToast(R.drawable.patrol_approve_success, "审核成功，进入下一条")
                            // Posted to the main looper so that getNext runs on the UI thread
                            // after the success toast appears.
                            Handler(Looper.getMainLooper()).postDelayed({ getNext() }, 500L)
                        }
                    }
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        }, getToken(), obj.toString())
    }
}
