/*
 * Lists a user's appeal records and lets the user revoke one or open its details. The launching
 * intent supplies a JSON list under "result" plus "name" and "score". The first parsed record
 * provides the assessQuotaResultId sent with the record request, and the server reply then
 * replaces the list. setAdapter rebuilds the adapter after every load, sending action -1 to a
 * revoke confirmation and other actions to the detail screen. A successful revoke, or a RESULT_OK
 * return from the detail screen, reloads the list through getRecord.
 */
package com.norroza.online.edu.view.activity.examine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.AppealApi
import com.norroza.online.edu.api.bean.response.examine.AppealResult
import com.norroza.online.edu.common.adapter.examine.ExamineAppealAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MessageDialog

import kotlinx.android.synthetic.main.activity_appeal_record.*

import unnamed.ToastUtils

class AppealRecordActivity : UIActivity() {
    private val record = ArrayList<AppealResult>()
    /**
     * Request code that onActivityResult matches in order to reload after the detail screen.
     */
    private val reqDetails = 0x120

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appeal_record)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.appealRecord), this)
        rvRecord.layoutManager = LinearLayoutManager(this)
        val bundle = intent.extras
        // Without extras nothing is parsed or requested, so the list stays empty.
        if (bundle != null) {
            record.addAll(GsonUtil.parseList(bundle.getString("result"), AppealResult::class.java))
            tvNow.text = getString(R.string.nowRuleScore) + "：" + bundle.getString("name")
            tvScore.text = getString(R.string.nowRuleScore) + "：" + bundle.getDouble("score", 0.0)
            //添加adapter
            getRecord()
        }
    }

    private fun getRecord() {
        showLoading(mTag)
        // The Param arguments are built when this call is made, so record must hold at least one
        // item, since first() throws on an empty list. On the first call the id comes from the
        // extras list, and later from the last server list. A null id is sent as -1.
        OkHttpUtil.getInstance().requestAsyncGet(AppealApi.GET_APPEAL_RECORD, mTag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The list is cleared only on success; on failure the old list and adapter stay as
                // they were.
                record.clear()
                record.addAll(GsonUtil.parseList(resp?.data, AppealResult::class.java))
                setAdapter()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        },
            getToken(),
            Param("assessQuotaResultId", record.first().assessQuotaResultId?: -1),
            Param("userId", user_2!!.id))
    }

    internal fun revoke(dataId: Long) {
        showLoading(mTag)
        OkHttpUtil.getInstance().requestAsyncGet(AppealApi.CANCEL_RESULT, mTag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    ToastUtils.showResToast(R.string.revokeSuccess)
                    dismissLoading()
                    // Reloads after revoking so the list matches the server; on failure nothing is
                    // reloaded.
                    getRecord()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(), Param("id", dataId))
    }

    private fun setAdapter() {
        val adapter = ExamineAppealAdapter(this, record)
        adapter.mListener = { action, data ->
            if (action == -1) {
                showConfirmDlg(object : MessageDialog.ButtonClickListener {
                    override fun onClick(view: View?, which: Int) {
                        // Only which == 1 revokes; any other button does nothing here.
                        if (which == 1) {
                            revoke(data.id!!)
                        }
                    }
                }, getString(R.string.appealCancelToast))
            } else {
                val bundle = Bundle()
                bundle.putString("res", GsonUtil.toJson(data))
                bundle.putString("name", intent.extras?.getString("name"))
                // Forwards name and score from this screen's own extras, using 0.0 when the extras
                // are absent.
                bundle.putDouble("score", intent.extras?.getDouble("score") ?: 0.0)
                startActivityForResult(ExamineAppealActivity::class.java, bundle, reqDetails)
            }
        }
        rvRecord.adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == reqDetails) {
            getRecord()
        }
    }
}
