/*
 * Runs the teacher-authentication submit screen around one ReqAuthentication draft held in req.
 * Clicking a row sends the draft as JSON under the "obj" key to a child activity, and
 * onActivityResult replaces req with the JSON that comes back. checkInput then shows the teaching
 * and instructor rows according to positionName. The base-info row opens only after the server
 * reports an approval status containing "true". Submitting posts the whole draft, and on success
 * clear resets the screen and the draft.
 */
package com.norroza.online.edu.view.fragment.authentication_teacher

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norroza.online.edu.R
import com.norroza.online.edu.api.AuthenticationApi
import com.norroza.online.edu.api.bean.request.ReqAuthentication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.authentication_teacher.AuthBaseInfoActivity
import com.norroza.online.edu.view.activity.authentication_teacher.InstructorSchoolsActivity
import com.norroza.online.edu.view.activity.authentication_teacher.TeachSchoolsActivity

import kotlinx.android.synthetic.main.fragment_commit_auth.*

import unnamed.ToastUtils

class CommitAuthenticationFragment : UIFragment() {

    private val mTAG = javaClass.name
    /**
     * Request codes that onActivityResult uses to tell which child activity returned.
     */
    private val REQ_BASE = 0x133
    private val REQ_TEACH = 0x134
    private val REQ_INSTRUCTOR = 0x135
    /**
     * Shared draft that is serialized to every child activity and to the submit call; it is null
     * only briefly inside clear, or after a base-info result with no "obj".
     */
    private var req: ReqAuthentication? = null
    /**
     * Result of the last status check; clear resets it.
     */
    private var approveStatus:Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_commit_auth, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    private fun init() {
        req = ReqAuthentication()
        // Base info cannot be opened directly, because getStatus first asks the server whether a
        // new application is allowed.
        rlBaseInfo.setOnClickListener { getStatus() }
        rlInstructor.setOnClickListener {
            val bundle = Bundle().apply { putString("obj", GsonUtil.toJson(req)) }
            startActivityForResult(InstructorSchoolsActivity::class.java, bundle, REQ_INSTRUCTOR)
        }
        rlTeach.setOnClickListener {
            val bundle = Bundle().apply { putString("obj", GsonUtil.toJson(req)) }
            startActivityForResult(TeachSchoolsActivity::class.java, bundle, REQ_TEACH)
        }
        btnCommit.setOnClickListener { checkCommit() }
    }

    /**
     * Hides both school rows and the bottom bar while req is null; otherwise it shows each row
     * only when positionName contains that row's position string, and positionName must then be
     * non-null.
     */
    private fun checkInput() {
        if (req == null) {
            rlTeach.visibility = View.GONE
            rlInstructor.visibility = View.GONE
            llBottom.visibility = View.GONE
            return
        } else {
            llBottom.visibility = View.VISIBLE
        }

        req?.apply {
            rlTeach.visibility = if (positionName!!.contains(getString(R.string.任课教师))) View.VISIBLE
            else View.GONE
            rlInstructor.visibility = if (positionName!!.contains(getString(R.string.instructor))) View.VISIBLE
            else View.GONE
        }
    }

    // Commits only when every selected position has its school info filled in
    private fun checkCommit() {
        // The submit goes ahead only when checkCount equals count. For example, with both
        // positions selected and only majorDTOS filled, count is 2 and checkCount is 1, so the
        // instructor toast shows and nothing is sent. If neither position is present, both counts
        // are 0 and the submit goes ahead.
        var checkCount = 0
        var count = 0
        req?.apply {

            if (positionName!!.contains(getString(R.string.任课教师))) {
                count++
                if (majorDTOS != null && majorDTOS!!.isNotEmpty()) {
                    checkCount++
                } else {
                    showToast(getString(R.string.请添加任课学校信息))
                }
            }
            if (positionName!!.contains(getString(R.string.instructor))) {
                count++
                if (classDTOS != null && classDTOS!!.isNotEmpty()) {
                    checkCount++
                } else {
                    showToast(getString(R.string.请添加辅导员学校信息))
                }
            }
        }
        if (checkCount == count) commit()
    }

    private fun getStatus(){
        showLoading(mTAG)
        // Authenticated GET whose callback either opens base info or shows the pending-approval
        // toast.
        OkHttpUtil.getInstance().requestAsyncGet(AuthenticationApi.CHECK_APPROVE_STATUS, mTAG, object : NetCallBack {
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                // A null data string leaves approveStatus at its previous value rather than
                // resetting it.
                resp?.data?.let { approveStatus = it.contains("true") }
                if (approveStatus) {
                    val bundle = Bundle().apply { putString("obj", GsonUtil.toJson(req)) }
                    // Passes the current draft so the base-info screen can prefill it.
                    startActivityForResult(AuthBaseInfoActivity::class.java, bundle, REQ_BASE)
                } else showToast(getString(R.string.你还有认证信息待审批))
            }

        }, getToken())
    }

    private fun commit() {
        showLoading(mTAG)
        // Posts req serialized at call time, so later edits to req do not change this request.
        OkHttpUtil.getInstance()
            .requestPostJson(AuthenticationApi.SUBMIT_AUTHENTICATION, mTAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    ToastUtils.showResToast(R.string.提交成功)
                    dismissLoading()
                    clear()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showFormattedToast(e)
                }

            }, getToken(), GsonUtil.toJson(req)
            )
    }

    private fun clear() {
        // Nulling req before checkInput makes it hide both rows and the bottom bar. Only
        // afterwards is a fresh empty draft created, which future clicks serialize.
        req = null
        checkInput()
        approveStatus = false
        req = ReqAuthentication()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_BASE) {
                // req is cleared first, so a result without a non-empty "obj" leaves req null and
                // checkInput hides the rows.
                req = null
                data?.extras?.let {
                    if (!it.getString("obj").isNullOrEmpty())
                        req = GsonUtil.fromJson(it.getString("obj"), ReqAuthentication::class.java) as ReqAuthentication
                }
                checkInput()
            }
            if (requestCode == REQ_TEACH) {
                // Unlike base info, a result without extras keeps the previous draft instead of
                // clearing it.
                if (data?.extras != null)
                    req = GsonUtil.fromJson(data.extras?.getString("obj"), ReqAuthentication::class.java) as ReqAuthentication
                checkInput()
            }
            if (requestCode == REQ_INSTRUCTOR) {
                if (data?.extras != null)
                    req = GsonUtil.fromJson(data.extras?.getString("obj"), ReqAuthentication::class.java) as ReqAuthentication
                checkInput()
            }
        }
    }
}
