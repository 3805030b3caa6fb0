/*
 * Shows a two-choice evaluation of a class schedule entry, lets the user submit or change it, and
 * locks the form once a choice is on record. initView reads the intent extras and loads an
 * existing record one of two ways: getComment2 fetches it from the server when a positive
 * studentAppraiseRelationId is passed, and getComment parses a JSON string passed as "res"
 * otherwise. Both loaders set status. Status then decides whether the submit button posts a new
 * record through comment() or an update through update(). A successful post disables the button
 * and returns an OK result with an empty Bundle.
 */
package com.norroza.online.edu.view.activity.class_schedule

import android.os.Bundle
import android.view.View

import com.norroza.online.edu.R
import com.norroza.online.edu.api.ClassScheduleApi
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_evaluation_teach.*

import org.json.JSONObject

import unnamed.ToastUtils

/**
 * 评教
 */
class EvaluationTeachActivity : UIActivity() {

    private val TAG = javaClass.name
    private var universityId: Int = 0
    private var tableIds: String = ""
    private var studentAppraiseRelationId = -1L
    /**
     * Sentinel -1 means no record was loaded, and the submit handler then calls comment(). Any
     * other value, including 0 from a record with no appraiseStatus, routes to update().
     */
    private var status = -1//评教状态，-1为未评教
    private var dataId = -1L//评教ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evaluation_teach)
        initView()
    }

    private fun initView() {
        cvTitle.setTitleWithBack(getString(com.norroza.online.edu.R.string.评教), this)
        // Checking rd1 hides the reason box, and checking rd2 shows it only when isStudent() is
        // true. Every change re-enables the submit button, including after a successful post
        // disabled it.
        rgTab.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rd1) {
                rlContent.visibility = View.GONE
            } else {
                rlContent.visibility = if (isStudent()) View.VISIBLE else View.GONE
            }
            btnCommit.isEnabled = true
        }
        intent?.extras?.apply {
            // A positive relation id selects the server fetch. Otherwise tableIds, universityId
            // and "res" are read, and studentAppraiseRelationId stays -1; comment() and update()
            // send that value.
            if (getLong("studentAppraiseRelationId", 0) > 0) {
                studentAppraiseRelationId = getLong("studentAppraiseRelationId", 0)
                status = getInt("appraiseStatus", -1)
                getComment2()
            } else {
                tableIds = getString("tableIds", "")
                universityId = getInt("universityId", 0)
                val res = getString("res", "")
                getComment(res)
            }
        }
        btnCommit.setOnClickListener {
            // Only the rd2 choice needs a reason. The text is trimmed first, so whitespace alone
            // shows a toast and nothing is sent.
            if (rgTab.checkedRadioButtonId == rd2.id) { //不满意不为空
                val msg = edvContent.text.toString().trim()
                if (msg.isEmpty()) return@setOnClickListener ToastUtils.showResToast(R.string.请输入不满意原因)
            }
            // -1 posts a new record, and any loaded status posts an update.
            if (status == -1) {
                comment()
            } else {
                update()
            }
        }
    }

    //获取评教信息
    private fun getComment(data: String) {
        // The literal text "null" means no record and keeps status at -1. Otherwise appraiseStatus
        // is read, and optInt returns 0 when the key is absent.
        status = if (data == "null") {
            -1
        } else {
            val json = JSONObject(data)
            val comment: String? = json.optString("appraiseContent", "")
            // org.json's optString returns the text "null" for a JSON null, so that text is shown
            // as an empty box.
            edvContent.setText(if (comment.isNullOrEmpty() || comment == "null") "" else comment)
            dataId = json.optLong("studentAppraiseRelationId", -1L)
            json.optInt("appraiseStatus")
        }
        // For example, status 2 checks rd2, makes every control read-only and hides the button. A
        // status of 0 or -1 leaves the form editable with the button shown.
        if (status > 0) {//1是2否
            rgTab.check(if (status == 1) R.id.rd1 else R.id.rd2)
            rgTab.isEnabled = false
            rd1.isEnabled = false
            rd2.isEnabled = false
            edvContent.isEnabled = false
            btnCommit.visibility = View.GONE
        } else {
            btnCommit.visibility = View.VISIBLE
        }
    }

    //获取评教信息
    private fun getComment2() {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(ClassScheduleApi.GET_CLASS_SCHEDULE_COMMENTS2, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // resp is asserted non-null. The same "null" text check as getComment decides
                // whether there is a record.
                status = if (resp!!.data == "null") {
                    -1
                } else {
                    val json = JSONObject(resp.data)
                    dataId = json.optLong("studentAppraiseRelationId", -1L)
                    val comment: String? = json.optString("appraiseContent", "")
                    edvContent.setText(if (comment.isNullOrEmpty() || comment == "null") "" else comment)
                    json.optInt("appraiseStatus")
                }
                if (status > 0) { //1是2否
                    rgTab.check(if (status == 1) R.id.rd1 else R.id.rd2)
                    btnCommit.visibility = View.GONE
                    rgTab.isEnabled = false
                    rd1.isEnabled = false
                    rd2.isEnabled = false
                    edvContent.isEnabled = false
                } else {
                    // On an editable record, only a student gets enabled controls and a visible
                    // button. For anyone else the form stays read-only.
                    rgTab.isEnabled = isStudent()
                    rd1.isEnabled = isStudent()
                    rd2.isEnabled = isStudent()
                    edvContent.isEnabled = isStudent()
                    btnCommit.visibility = if (isStudent()) View.VISIBLE else View.GONE
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("studentAppraiseRelationId", studentAppraiseRelationId))

    }

    //评教
    private fun comment() {
        showLoading(TAG)
        val json = JSONObject().apply {
            // rd1 maps to 1, and any other selection, including none, maps to 2.
            put("appraiseStatus", if (rgTab.checkedRadioButtonId == R.id.rd1) 1 else 2)
            put("studentAppraiseRelationId", studentAppraiseRelationId)
            put("appraiseContent", edvContent.text.toString().trim())
        }
        OkHttpUtil.getInstance().requestPostJson(ClassScheduleApi.ADD_CLASS_SCHEDULE_COMMENTS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                btnCommit.isEnabled = false
                showToast(getString(R.string.提交成功))
                dismissLoading()
                // The loading dialog is dismissed before the success result is handed back to the
                // caller.
                setResultOk(Bundle())
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), json.toString().replace("\\\\", "")
        )
    }

    /**
     * Builds the same body as comment() and differs only in the endpoint, which updates the
     * existing record.
     */
    private fun update() {
        showLoading(TAG)
        val json = JSONObject().apply {
            put("appraiseStatus", if (rgTab.checkedRadioButtonId == R.id.rd1) 1 else 2)
            put("studentAppraiseRelationId", studentAppraiseRelationId)
            put("appraiseContent", edvContent.text.toString().trim())
        }
        OkHttpUtil.getInstance().requestPostJson(ClassScheduleApi.UPDATE_CLASS_SCHEDULE_COMMENTS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                btnCommit.isEnabled = false
                showToast(getString(R.string.提交成功))
                dismissLoading()
                setResultOk(Bundle())
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), json.toString().replace("\\\\", "")
        )
    }
}
