/*
 * Waiting page shown after a sign session ends. It parses the session from the "result" extra,
 * fetches the signed and total student counts and shows them as "signed/total". Its button
 * forwards the session to a filter list or a record detail page and closes this page.
 */
package com.norroza.online.edu.view.activity.sign

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.sign.SignDetail
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import org.json.JSONObject
import unnamed.ToastUtils

/**
 * 结束签到等待页
 */
class TeachSignEndActivity : UIActivity() {

    private var signDetail: SignDetail? = null
    private val tag = javaClass.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teach_sign_end)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack("", this)
        intent.extras?.let {
            // Expects the same "result" JSON that the hub page puts into its bundle; with no
            // extras nothing is parsed and no count request is made.
            signDetail = GsonUtil.fromJson(it.getString("result"), SignDetail().javaClass) as SignDetail
            showInView()
        }
        findViewById<Button>(R.id.btnDetail).setOnClickListener {
            toDetail()
        }
    }

    private fun showInView() {
        // Guards refreshSignNum, which dereferences signDetail with !! when it builds the URL.
        signDetail?.let {
            refreshSignNum()
        }
    }


    /**
     * 刷新当前签到人数
     */
    private fun refreshSignNum() {
        this.showLoading(tag)
        // The template is filled with signId and then signBatchId, in that order.
        OkHttpUtil.getInstance().requestAsyncGet(
            String.format(Api().REFRESH_SIGN_NUM, signDetail!!.signId, signDetail!!.signBatchId),
            tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    try {
                        // optInt yields 0 for missing keys, so absent counts display as 0/0; parse
                        // errors are caught, and loading is still dismissed afterwards.
                        val obj = JSONObject(resp?.data)
                        findViewById<TextView>(R.id.tvSignedNum).text =
                            "${obj.optInt("signStudentCount")}/${obj.optInt("totalStudentCount")}"
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                    dismissLoading()
                }

            }, getToken()
        )
    }

    private fun toDetail() {
        val bundle = Bundle()
        // Serialised again so the next page receives the session under the same "result" key.
        bundle.putString("result", GsonUtil.toJson(signDetail))
        // Session type 2 goes to the filter list; any other type, or a null detail, goes to the
        // record detail page.
        if (signDetail != null && signDetail!!.type == 2) {
            startActivity(TSignFilterListActivity().javaClass, bundle)
        } else {
            startActivity(TSignRecordDetailActivity().javaClass, bundle)
        }
        // Closing here means Back from the next page skips this waiting page.
        finish()
    }
}
