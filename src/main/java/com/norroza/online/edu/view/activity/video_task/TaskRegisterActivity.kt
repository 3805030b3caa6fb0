package com.norroza.online.edu.view.activity.video_task

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.SourceDiskApi
import com.norroza.online.edu.api.VideoTaskApi
import com.norroza.online.edu.api.bean.request.video_task.ReqSignUp
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.video_task.SignUpDetails
import com.norroza.online.edu.api.bean.response.video_task.SignUpStatus
import com.norroza.online.edu.api.bean.response.video_task.UserRoleInfo
import com.norroza.online.edu.api.bean.response.video_task.VtUniversitySignUpSate
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutInflaterUtils
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.PlayActivity
import com.norroza.online.edu.widget.CustomTitleBar

import java.io.File

import org.json.JSONObject

import unnamed.ImageLoader2
import unnamed.Md5Util
import unnamed.PhoneValidator
import unnamed.ToastUtils

/**
 * 任务报名 (promotion video tasks).
 * Extras: "dataId" sign-up id (0 = new sign-up), "type" task type, "isRecord" opened from the
 * sign-up history, "isNotice" opened from a notice.
 * With a sign-up id the details and review result are shown (publicity/sign-up/querySignUpDetailById);
 * a rejected sign-up can be submitted again (parentId = that id). A new sign-up picks one of the
 * user's universities from the sign-up status, fills phone and role from the user's info at that
 * university, takes an introduction and an optional video (uploaded like task results) and is
 * submitted to publicity/sign-up/submit.
 */
class TaskRegisterActivity : UIActivity() {
    private val TAG = javaClass.name
    private var dataId = 0
    private var type = 0
    private var isRecord = false
    private val req = ReqSignUp()
    private val universities = ArrayList<VtUniversitySignUpSate>()
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    private val pic: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_register)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.任务报名), this)
        intent.extras?.let {
            dataId = it.getInt("dataId", 0)
            type = it.getInt("type", 0)
            isRecord = it.getBoolean("isRecord", false)
        }
        req.type = type
        if (dataId > 0) {
            // The review history of this sign-up.
            if (!isRecord) {
                findViewById<CustomTitleBar>(R.id.cvTitle).setRightText(getString(R.string.报名记录))
                findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setOnClickListener {
                    val b = Bundle()
                    b.putInt("dataId", dataId)
                    b.putInt("type", type)
                    startActivity(ApproveListActivity::class.java, b)
                }
            }
            setEditable(false)
            getDetails()
        } else {
            setEditable(true)
            getUniversities()
        }
    }

    /**
     * Switches between the read-only details and the sign-up form.
     */
    private fun setEditable(edit: Boolean) {
        findViewById<LinearLayout>(R.id.llForm).visibility = if (edit) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.btnCommit).visibility = if (edit) View.VISIBLE else View.GONE
        if (!edit) return
        choiceUploadUtil = FileChoiceUploadUtil(this).apply {
            setType("video")
            setMAX(1)
        }
        findViewById<TextView>(R.id.tvSchool).setOnClickListener { showUniversities() }
        findViewById<ImageView>(R.id.ivAdd).setOnClickListener {
            if (hasPermission()) {
                choiceUploadUtil?.setPic(pic, false)
                choiceUploadUtil?.showAddDialog(8, 8, 0)
            } else {
                requestPermission()
            }
        }
        findViewById<ImageView>(R.id.ivDelete).setOnClickListener { addPic(null) }
        findViewById<Button>(R.id.btnCommit).setOnClickListener { check() }
        addPic(null)
    }

    private fun getDetails() {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(VideoTaskApi.GET_SIGN_UP_DETAILS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                val details = GsonUtil.fromJson(resp?.data, SignUpDetails::class.java) as SignUpDetails
                showDetails(details)
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("id", dataId))
    }

    private fun showDetails(d: SignUpDetails) {
        val ll = findViewById<LinearLayout>(R.id.llInfo)
        ll.removeAllViews()
        ll.addView(LayoutInflaterUtils.getItem(this, getString(R.string.院校), d.universityName))
        ll.addView(LayoutInflaterUtils.getItem(this, getString(R.string.name), d.userName))
        ll.addView(LayoutInflaterUtils.getItem(this, getString(R.string.phone), d.phone))
        ll.addView(LayoutInflaterUtils.getItem(this, getString(R.string.角色), roleName(d.teacherInfoDTO.roleName, d.studentInfoDTOList.map { it.roleName })))
        ll.addView(LayoutInflaterUtils.getItem(this, getString(R.string.视频介绍), d.videoIntroduce))
        if (d.videoUrl.isNotEmpty()) {
            val video = LayoutInflaterUtils.getItem(this, getString(R.string.video), getString(R.string.看视频))
            video.setOnClickListener { toPlay(d.videoUrl) }
            ll.addView(video)
        }
        // isAdopt: 2 adopted, 1 not adopted, otherwise still under review.
        ll.addView(LayoutInflaterUtils.getItem(this, getString(R.string.审核),
            getString(when (d.isAdopt) {
                2 -> R.string.已通过
                1 -> R.string.未通过
                else -> R.string.审核中
            })))
        if (d.auditTime.isNotEmpty()) ll.addView(LayoutInflaterUtils.getItem(this, getString(R.string.审核时间), d.auditTime))
        if (d.reason.isNotEmpty()) ll.addView(LayoutInflaterUtils.getItem(this, getString(R.string.审核详情), d.reason))
        if (d.advise.isNotEmpty()) ll.addView(LayoutInflaterUtils.getItem(this, getString(R.string.审核详情), d.advise))
        // A rejected sign-up may be submitted again, prefilled and linked to this one.
        if (d.isAdopt == 1 && !isRecord) {
            val again = findViewById<Button>(R.id.btnAgain)
            again.visibility = View.VISIBLE
            again.setOnClickListener {
                again.visibility = View.GONE
                ll.removeAllViews()
                req.parentId = d.id
                req.universityId = d.universityId
                req.universityName = d.universityName
                req.phone = d.phone
                req.videoIntroduce = d.videoIntroduce
                req.videoUrl = d.videoUrl
                req.roleName = roleName(d.teacherInfoDTO.roleName, d.studentInfoDTOList.map { it.roleName })
                setEditable(true)
                showForm()
                getUniversities()
            }
        }
    }

    private fun roleName(teacherRole: String?, studentRoles: List<String>): String {
        val roles = ArrayList<String>()
        if (!teacherRole.isNullOrEmpty()) roles.add(teacherRole)
        studentRoles.forEach { if (it.isNotEmpty() && !roles.contains(it)) roles.add(it) }
        return roles.joinToString("、")
    }

    private fun showForm() {
        findViewById<TextView>(R.id.tvSchool).text = req.universityName
        findViewById<EditText>(R.id.edtPhone).setText(req.phone)
        findViewById<TextView>(R.id.tvRole).text = req.roleName
        findViewById<EditText>(R.id.edtIntro).setText(req.videoIntroduce)
        if (req.videoUrl.isNotEmpty()) addPic(arrayListOf(req.videoUrl))
    }

    /**
     * The universities the user can sign up at for this task type.
     */
    private fun getUniversities() {
        OkHttpUtil.getInstance().requestAsyncGet(VideoTaskApi.GET_SIGN_UP_STATUS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let {
                    val status = GsonUtil.fromJson(it, SignUpStatus::class.java) as SignUpStatus
                    universities.clear()
                    universities.addAll(status.vtUniversitySignUpSates)
                    // With a single university there is nothing to choose.
                    if (req.universityId == 0 && universities.size == 1) choiceUniversity(universities.first())
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("taskType", type))
    }

    private fun showUniversities() {
        if (universities.isEmpty()) {
            ToastUtils.showResToast(R.string.请选择审核院校)
            return
        }
        val names = universities.map { it.universityName }.toTypedArray()
        PopWindowUtil.getType2Pop(this, req.universityName, object : PopWindowUtil.StringResultListener {
            override fun onResult(content: String) {
                universities.firstOrNull { it.universityName == content }?.let { choiceUniversity(it) }
            }
        }, names).showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle))
    }

    private fun choiceUniversity(u: VtUniversitySignUpSate) {
        req.universityId = u.universityId
        req.universityName = u.universityName
        findViewById<TextView>(R.id.tvSchool).text = u.universityName
        getRoleInfo()
    }

    /**
     * Phone and role of the user at the chosen university.
     */
    private fun getRoleInfo() {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(VideoTaskApi.GET_USER_ROLE_INFO, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                resp?.data?.let {
                    val info = GsonUtil.fromJson(it, UserRoleInfo::class.java) as UserRoleInfo
                    req.roleName = roleName(info.teacherInfoDTO?.roleName, info.studentInfoDTOList.map { s -> s.roleName })
                    if (req.phone.isEmpty()) req.phone = info.phone
                    findViewById<TextView>(R.id.tvRole).text = req.roleName
                    findViewById<EditText>(R.id.edtPhone).setText(req.phone)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("universityId", req.universityId), Param("userId", user_2?.id))
    }

    private fun check() {
        val phone = findViewById<EditText>(R.id.edtPhone).text.toString().trim()
        val intro = findViewById<EditText>(R.id.edtIntro).text.toString().trim()
        when {
            req.universityId == 0 -> ToastUtils.showResToast(R.string.请选择审核院校)
            !PhoneValidator.isValidPhone(phone) -> ToastUtils.showResToast(R.string.phoneErr)
            intro.isEmpty() -> ToastUtils.showFormattedToast(getString(R.string.pleaseInput) + getString(R.string.视频介绍))
            else -> {
                req.phone = phone
                req.videoIntroduce = intro
                // A chosen local video is uploaded first; a remote one (resubmission) is kept.
                if (pic.isNotEmpty() && !pic.first().contains("http")) {
                    if (req.videoSize < 8L * 1024 * 1024 * 1024) checkMd5() else ToastUtils.showResToast(R.string.视频大小超限)
                } else {
                    if (pic.isEmpty()) req.videoUrl = ""
                    commit()
                }
            }
        }
    }

    private fun commit() {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestPostJson(VideoTaskApi.SIGN_UP, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                ToastUtils.showResToast(R.string.提交成功)
                setResultOk(Bundle())
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), GsonUtil.toJson(arrayListOf(req)))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK || choiceUploadUtil == null) return
        when (requestCode) {
            272 -> addPic(arrayListOf(choiceUploadUtil!!.path))
            273, 274 -> data?.extras?.getStringArrayList("data")?.let { addPic(it) }
        }
    }

    private fun addPic(arr: List<String>?) {
        pic.clear()
        if (arr != null) pic.addAll(arr)
        val ivAdd = findViewById<ImageView>(R.id.ivAdd)
        val ivDelete = findViewById<ImageView>(R.id.ivDelete)
        val ivVideo = findViewById<ImageView>(R.id.ivVideo)
        val tvVideo = findViewById<TextView>(R.id.tvVideo)
        if (pic.isEmpty()) {
            ivAdd.visibility = View.VISIBLE
            ivDelete.visibility = View.INVISIBLE
            ivVideo.visibility = View.INVISIBLE
            tvVideo.visibility = View.INVISIBLE
        } else {
            ivAdd.visibility = View.INVISIBLE
            ivDelete.visibility = View.VISIBLE
            if (pic.first().contains("http")) {
                tvVideo.visibility = View.VISIBLE
                ivVideo.visibility = View.INVISIBLE
                tvVideo.setOnClickListener { toPlay(pic.first()) }
            } else {
                tvVideo.visibility = View.INVISIBLE
                ivVideo.visibility = View.VISIBLE
                req.videoSize = File(pic.first()).length()
                ImageLoader2.loadLocalImage(this, pic.first(), ivVideo)
            }
        }
    }

    private fun toPlay(url: String) {
        val b = Bundle()
        b.putString("url", url)
        startActivity(PlayActivity::class.java, b)
    }

    /**
     * A file already stored under the same MD5 is reused instead of uploaded again.
     */
    private fun checkMd5() {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_FILE_MD5, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val data = resp?.data
                if (data != null && data.length > 6) {
                    req.videoUrl = JSONObject(data).optString("fileUrl")
                    dismissLoading()
                    commit()
                } else {
                    getOss()
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("fileMD5", Md5Util.md5OfPath(pic.first())))
    }

    private fun getOss() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let { upload(it) }
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken())
    }

    private fun upload(js: String) {
        val json = JSONObject(js).put("path", pic.first())
        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                val f = GsonUtil.parseList(result, ResFile().javaClass).first()
                req.videoUrl = f.fileUrl
                uploadFileInfo(f)
                dismissLoading()
                commit()
            }

            override fun OnFailed(e: String) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }

            override fun OnProgress(current: Long, total: Long) {}
        }).execute(json.toString())
    }

    private fun uploadFileInfo(f: ResFile) {
        val json = JSONObject()
        json.put("fileLength", f.fileLength)
        json.put("fileName", f.fileName)
        json.put("fileMD5", Md5Util.md5OfPath(pic.first()))
        json.put("fileSuffix", f.fileUrl.split(".").last())
        json.put("fileUrl", f.fileUrl)
        OkHttpUtil.getInstance().requestPostJson(Api().UPDATE_FILE_INFO, TAG, TaskDetailsActivity.UpdateFileInfoCallBack(), getToken(), json.toString())
    }
}
