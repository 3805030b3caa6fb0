/*
 * Turns a push-notification launch into navigation. The launching Intent's URI carries a JSON
 * string in its "data" query parameter, and its "type" field picks which screen to open through
 * MyApplication.startTaskForNot, with a Bundle of ids. Parsing and dispatch run inside catch
 * blocks that only print the error, so a bad payload still reaches finishAtTime(500). getWorkState
 * and toAc form a separate path: an async request for a work's state, whose result picks the
 * report screen or the test screen.
 */
package com.norroza.online.edu.view.activity.userinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.NoticeActivity
import com.norroza.online.edu.view.activity.WorkReportActivity
import com.norroza.online.edu.view.activity.ques_manage.TQuesDetailsActivity
import com.norroza.online.edu.view.activity.sign.StuSignMainActivity
import com.norroza.online.edu.view.activity.sign.TSignConfirmActivity
import com.norroza.online.edu.view.activity.work.WorkTestActivity_v2

import org.json.JSONObject

import unnamed.LogUtil

class PushCallActivity : UIActivity() {
    private val TAG = PushCallActivity::class.java.name
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_call)
        try {
            init()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun init() {
        val intent = intent
        // Without URI data, nothing is opened and only finishAtTime runs.
        val data = intent.data
        if (data != null) {
            try {
                LogUtil.error("pushData==" + data.getQueryParameter("data"));
                // JSONObject throws on a null or non-JSON parameter; the catch below prints it and
                // execution continues to finishAtTime.
                val obj = JSONObject(data.getQueryParameter("data"))

                when (obj.optString("type")) {
                    "1" -> {//作业提醒
                        val bundle = Bundle()
                        // toInt throws if "content" is missing (optString gives "") or not
                        // numeric, so the screen is not opened.
                        bundle.putInt("id", obj.optString("content").toInt())
                        bundle.putInt("type", 0)
                        // With exactly one class, that class is used, or -1 if its info is null.
                        // With several, the first class whose id is one of the ids in
                        // "classIdList" is used. If none match, no classId is put.
                        if (MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO?.size == 1) {
                            bundle.putInt("classId", MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO?.first()?.classId ?: -1)
                        } else {
                            for (info in MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO.orEmpty()) {
                                // The list is split on runs of non-digits, so "[12, 34]" gives "",
                                // "12" and "34", and a class with classId 34 matches.
                                if (obj.optString("classIdList", "").split(Regex("\\D+")).contains(info.classId.toString())) {
                                    bundle.putInt("classId", info.classId)
                                    break
                                }
                            }
                        }
                        MyApplication.getInstance()?.startTaskForNot(WorkTestActivity_v2().javaClass, bundle)
                    }
                    "2" -> {//签到提醒
                        // The sign screen opens only when the user's type is 2 or isDouble is 2;
                        // otherwise nothing opens.
                        if (MyApplication.getInstance()?.userInfo?.type == 2 || MyApplication.getInstance()?.userInfo?.isDouble == 2) {
                            val bundle = Bundle()
                            MyApplication.getInstance()?.startTaskForNot(StuSignMainActivity().javaClass, bundle)
                        }
                    }
                    "8" -> {
                        val bundle = Bundle()
                        bundle.putString("uuid", obj.optString("uuid"))
                        MyApplication.getInstance()?.startTaskForNot(TSignConfirmActivity().javaClass, bundle)
                        // This branch finishes at once instead of relying on the delay;
                        // finishAtTime below is still called afterwards.
                        finish()
                    }
                    "11" -> {//问题反馈-回复
                        val bundle = Bundle()
                        // The payload's "issueId" is passed under the key "hisId"; a non-numeric
                        // value throws and is caught below.
                        bundle.putInt("hisId", obj.optString("issueId").toInt())
                        MyApplication.getInstance()?.startTaskForNot(TQuesDetailsActivity().javaClass, bundle)
                    }
                    else -> {
                        // Any other type opens the notice screen only when it equals "opened".
                        if (obj.optString("type") == "opened") {//启动消息
                            val bundle = Bundle()
                            MyApplication.getInstance()?.startTaskForNot(NoticeActivity().javaClass, bundle)
                        }
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        // Reached whether dispatch succeeded, was skipped, or threw inside the inner try.
        finishAtTime(500)
    }

    /**
     * Async GET of GET_WORK_STATE with workId; the response data string goes to toAc, and a
     * failure opens nothing.
     */
    private fun getWorkState(context: Context, id: Int) {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_WORK_STATE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                toAc(context, id, resp?.data)
            }

            override fun OnFailed(e: String?, code: Int) {}
        }, getToken(), Param("workId", id))

    }

    private fun toAc(context: Context, id: Int, type: String?) {
        val bundle = Bundle()
        bundle.putInt("id", id)
        bundle.putInt("type", 0)
        // Here classId is set when there are at most one class entry; a null list counts as size 0
        // and gives -1.
        if ((MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO?.size ?: 0) <= 1) {
            bundle.putInt("classId", MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO?.first()?.classId ?: -1)
        }
        // A data value of "1" opens WorkReportActivity; any other value, including null, opens
        // WorkTestActivity_v2.
        if (type == "1") {//上报作业
            val intent = Intent(context, WorkReportActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        } else {//测试作业
            val intent = Intent(context, WorkTestActivity_v2::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

}
