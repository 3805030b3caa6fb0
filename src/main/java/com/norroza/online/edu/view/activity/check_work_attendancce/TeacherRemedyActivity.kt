/*
 * Collects and submits a teacher's remedy (make-up clock) request built from launch extras, a
 * required text reason and optional attachments. Request fields build up in one shared JSONObject:
 * extras first, then the trimmed text, then the photo URLs just before posting. Local files are
 * compressed where needed, uploaded to OSS under a school/teacher/month folder, and the returned
 * URLs are joined with commas before the POST to REMEDY. After a successful submit, isCommit
 * blocks both the title back icon and the hardware back key.
 */
package com.norroza.online.edu.view.activity.check_work_attendancce

import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.norroza.online.edu.R
import com.norroza.online.edu.api.TeacherSignApi
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.base.CustomClickListener
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.SingleImgListActivity

import java.io.File

import kotlinx.android.synthetic.main.activity_teacher_remedy.*

import org.json.JSONObject

import unnamed.BitmapUtils
import unnamed.ClickListener
import unnamed.DateUtils
import unnamed.ToastUtils
import unnamed.UploadCallback

class TeacherRemedyActivity : SingleImgListActivity() {

    private val mTAG = javaClass.name
    /**
     * Keys put here persist across retries, so resubmitting overwrites text1 and photoUrl instead
     * of adding new ones.
     */
    private val json = JSONObject()
    /**
     * Becomes true only after the server accepts the request, and stays true for this activity.
     */
    private var isCommit = false
    private var endTime = 0L
    private var universityName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_remedy)
        init()
    }

    private fun init() {
        cvTitle.setTitle(getString(R.string.补卡申请))
        // Once committed, the title back icon is ignored.
        cvTitle.leftImgView.setOnClickListener { if (!isCommit) onBackPressed() }
        MAX = 2
        choiceUploadUtil?.setHasAll(false)
        choiceUploadUtil?.setMAX(MAX)
        setImgAdapter(rvList, object : ClickListener {
            override fun onClick(type: Int) {
                when (type) {
                    1 -> {
                        choiceUploadUtil?.showAddDialog(0, 0, 8)
                    }
                }
            }
        })
        intent?.extras?.let {
            endTime = it.getLong("endTime")
            universityName = it.getString("universityName", "")
            json.put("signTeacherDetailId", it.getLong("detailsId"))
            json.put("signTeacherId", it.getLong("teacherId"))
            json.put("type", it.getInt("type"))
            json.put("universityId", it.getLong("universityId"))
            // type 0 shows the 上课补卡 label and any other value shows 下课补卡; the same value is sent
            // as "type".
            tvType.text = if (it.getInt("type") == 0) getString(R.string.上课补卡) else getString(R.string.下课补卡)
        }
        edvContent.afterTextChanged {
            // Submit is enabled only while the reason field has text.
            tvCommit.isEnabled = it.isNotEmpty()
        }
        tvCommit.setOnClickListener(object : CustomClickListener() {
            override fun onNoDoubleClick(v: View) {
                // The button is disabled before work starts and re-enabled on each failure path,
                // which prevents a second submission while one is in flight.
                tvCommit.isEnabled = false
                check()
            }
        })
    }

    private fun check() {
        showLoading(mTAG)
        json.put("text1", edvContent.text.toString().trim())
        val uploadList = getUploadList()
        if (uploadList.size > 0) {
            // The upload folder is "<universityName>/<user name>_<user id>/<endTime as yyyy_MM>/",
            // so files are grouped by school, teacher and month of the punch.
            ossUpload(uploadList, true, universityName + File.separator + user_2?.name + "_" + user_2?.id + File.separator + DateUtils.formatTimestamp(endTime, "yyyy_MM") + File.separator, object : UploadCallback {
                override fun uploadResult(res: String) {
                    remedy(setUploadList(GsonUtil.parseList(res, ResFile::class.java)))
                }

                override fun uploadErr(code: Int, ex: String?) {
                    showToast(ex.toString())
                    dismissLoading()
                    tvCommit.isEnabled = true
                }
            })
        } else {
            // With no local files, the request is sent with an empty photoUrl.
            remedy("")
        }
    }

    private fun getUploadList(): ArrayList<String> {
        val uploadList = ArrayList<String>()
        for (s in pic) {
            // Only local paths are uploaded; entries matching neither pattern are left out.
            if (s.contains("storage") || s.contains(DirManager.ROOT_PATH)) {
                if (FileUtil().isImage(s)) {
                    // Images may be replaced by a compressed copy, and other files are uploaded
                    // unchanged.
                    uploadList.add(BitmapUtils().compressImageIfLarge(s))
                } else uploadList.add(s)
            }
        }
        return uploadList
    }

    /**
     * Example: URLs "a" and "b" give "a,b"; an empty list gives "".
     */
    private fun setUploadList(list: ArrayList<ResFile>): String {
        var ids = ""
        for (file in list) {
            if (ids.isEmpty()) {
                ids = file.fileUrl
            } else {
                ids = "$ids,${file.fileUrl}"
            }
        }
        return ids
    }

    private fun remedy(urls: String) {
        json.put("photoUrl", urls)
        OkHttpUtil.getInstance().requestPostJson(TeacherSignApi.REMEDY, mTAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        isCommit = true
                        ToastUtils.showResToast(R.string.提交成功)
                        // Loading is dismissed but the button stays disabled, so a committed
                        // request cannot be sent again.
                        setResultOk(Bundle())
                        dismissLoading()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        dismissLoading()
                        tvCommit.isEnabled = true
                    }
                }, getToken(), json.toString())
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // After a commit, the back key's ACTION_DOWN is consumed, so the user cannot leave
                // with the back key.
                if (event!!.action == KeyEvent.ACTION_DOWN && isCommit) {
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }


}
