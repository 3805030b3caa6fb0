/*
 * Lets the user cancel an earlier leave record. It shows that leave, and for a nonzero type its
 * continuation, read from the launching intent, then collects a reason and image attachments and
 * posts a ReqAttendanceCancel. The commit button opens a confirmation dialog whose accepting
 * choice calls check. check fills reqCancel and splits pic into local files and URLs already on
 * the server. It then either posts at once, or first fetches credentials from GET_OSS, uploads
 * through AsyncOSSUtil and appends the returned URLs. submitting and the disabled commit button
 * block a second submit until a failure path calls resetSubmit.
 */
package com.norroza.online.edu.view.activity.attendance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.request.ReqAttendanceCancel
import com.norroza.online.edu.api.bean.response.AttendanceDetails
import com.norroza.online.edu.api.bean.response.AttendanceOa
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.AttendanceDetail
import com.norroza.online.edu.widget.AttendanceOA
import com.norroza.online.edu.widget.AttendanceRecordFatherView
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog
import java.io.File
import org.json.JSONObject
import unnamed.BitmapUtils
import com.zhihu.matisse.Matisse
import unnamed.ToastUtils

class CancelAttendanceActivity : UIActivity() {
    /**
     * Used as the request tag for OkHttpUtil and as the tag for the loading indicator and the
     * dialogs.
     */
    private val tag = javaClass.name
    /**
     * Insert position in llContent for record views; each delayed add takes the current value and
     * then increments it.
     */
    var index = 0
    /**
     * Shared with the adapter and with choiceUploadUtil, so changes only show after
     * notifyDataSetChanged. It holds the "pic_add" placeholder tile, local file paths and server
     * URLs.
     */
    private val pic = ArrayList<String>()
    private val MAX = 6
    /**
     * 0 means the "record" extra is a bare LeaveDTOBean; any other value means a full
     * AttendanceDetails. The value is also sent as cancelLeaveType.
     */
    private var type = 0
    /**
     * Stays -1 until the intent is read. A missing "id" extra yields 0, which check also rejects.
     */
    private var leaveId = -1L
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    /**
     * Kept so onDestroy can cancel uploads still running.
     */
    private val ossTasks = ArrayList<AsyncOSSUtil>()
    /**
     * One request object reused across attempts. setServerList resets continueAccessory on every
     * check, so a retry does not append the same URLs twice.
     */
    private val reqCancel = ReqAttendanceCancel()
    /**
     * Rebuilt by getUploadList on each check from the entries of pic that need no upload.
     */
    private val serverList = ArrayList<String>()
    private var submitting = false
    private var adapter = ImgAdapter(pic, this)

    /**
     * Every network and upload callback returns early when this is false, so no view is touched
     * after the screen is gone.
     */
    private fun isActivityActive(): Boolean {
        return !isFinishing && !isDestroyed
    }

    private fun startSubmit() {
        submitting = true
        findViewById<Button>(R.id.commit).isEnabled = false
    }

    private fun resetSubmit() {
        submitting = false
        if (isActivityActive()) {
            findViewById<Button>(R.id.commit).isEnabled = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_cancel)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.cancelAttendance), this)
        // "obj" is only present when earlier cancel data should be pre-filled. "record" carries
        // the leave to display.
        intent.extras?.apply {        //拿到原请假对象id
            leaveId = this.getLong("id")
            type = this.getInt("type")
            // The default of "" means a missing key skips the parse instead of passing null to
            // GsonUtil.
            if (getString("obj", "").isNotEmpty()) {
                val data = GsonUtil.fromJson(getString("obj", ""), AttendanceDetails.LeaveCancelDTOBean().javaClass) as AttendanceDetails.LeaveCancelDTOBean
                showReApply(data)
            }
            if (getString("record", "").isNotEmpty()) {
                if (type == 0) {
                    val data = GsonUtil.fromJson(getString("record", ""), AttendanceDetails.LeaveDTOBean().javaClass) as AttendanceDetails.LeaveDTOBean
                    addLeave(data)
                } else {
                    val data = GsonUtil.fromJson(getString("record", ""), AttendanceDetails().javaClass) as AttendanceDetails
                    val leaveDto = data.leaveDTO
                    addLeave(leaveDto)
                    val continueDto = data.leaveContinueDTO
                    addContinue(continueDto)
                }
            }

        }

        // The placeholder is added here, before the delayed addPic from showReApply runs, so
        // restored attachments follow the add tile.
        pic.add("drawable/pic_add.png")
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = GridLayoutManager(this, 3)
        setImgAdapter()
        choiceUploadUtil = FileChoiceUploadUtil(this)
        findViewById<Button>(R.id.commit).apply {
            // The button only asks for confirmation; the submit itself starts from the dialog.
            setOnClickListener {
                showConfirmFace()
            }
        }

    }

    /**
     * Builds one card: the leave detail, plus an approval view when approval nodes exist.
     */
    private fun addLeave(dto: AttendanceDetails.LeaveDTOBean) {
        val leaveView = AttendanceRecordFatherView(this)
        leaveView.addChildView(getAttendanceView(dto))
        leaveView.setDesc(getString(R.string.attendanceDetail))
        if (dto.leaveApprovalDTOList.isNotEmpty()) {        //有审核节点
            leaveView.addChildView(getOaView(dto.leaveApprovalDTOList, dto.createTime))
        }
        // Handler() binds to the main looper because this runs from onCreate. The leave and
        // continuation cards are posted with the same delay and run in posting order, so the leave
        // takes index 0 and the continuation index 1.
        Handler().postDelayed({
            findViewById<LinearLayout>(R.id.llContent).addView(leaveView, index++)
        }, 500)
    }

    private fun addContinue(dto: AttendanceDetails.LeaveContinueDTOBean) {
        val continueView = AttendanceRecordFatherView(this)
        continueView.addChildView(getAttendanceView(dto))
        continueView.setDesc(getString(R.string.continueDetail))
        if (dto.leaveApprovalDTOList.isNotEmpty()) {        //有审核节点
            continueView.addChildView(getOaView(dto.leaveApprovalDTOList, dto.createTime))
        }
        Handler().postDelayed({
            findViewById<LinearLayout>(R.id.llContent).addView(continueView, index++)
        }, 500)
    }

    /**
     * Restores a previous submission: the reason text, then the attachments split on commas. For
     * example, "a.jpg,b.jpg" becomes two entries. Unless they contain "storage" or ROOT_PATH,
     * getUploadList treats these entries as server URLs and does not upload them again.
     */
    private fun showReApply(data: AttendanceDetails.LeaveCancelDTOBean) {
        findViewById<EditText>(R.id.edvReason).setText(data.continueExplain)   //填充原因
        if (data.continueAccessory.isEmpty()) {
            return
        }

        val allFile = data.continueAccessory.split(",")

        Handler(mainLooper).postDelayed({
            addPic(allFile)
        }, 500)
    }

    /**
     * Order matters. The request fields are set, the button is locked, and getUploadList runs
     * before setServerList because it rebuilds serverList. The request is then sent directly, or
     * only after the upload finishes.
     */
    private fun check() {
        if (submitting) return
        val reason = findViewById<EditText>(R.id.edvReason).text.toString().trim()
        // Checked before startSubmit, so this early return leaves the button enabled.
        if (leaveId <= 0) {
            showToast(getString(R.string.未获取到请假信息))
            return
        }
        if (reason.isEmpty()) reqCancel.continueExplain = "" else reqCancel.continueExplain = reason
        reqCancel.cancelLeaveType = type
        reqCancel.cancelLeaveId = leaveId

        startSubmit()
        showLoading(tag)

        val allFile = getUploadList()
        setServerList()
        if (allFile.isNotEmpty()) {
            getOss(allFile)
        } else {
            apply(reqCancel)
        }
    }

    /**
     * Posts reqCancel as JSON with the user token.
     */
    private fun apply(req: ReqAttendanceCancel) {
        OkHttpUtil.getInstance().requestPostJson(Api().APPLY_ATTENDANCE_CANCEL, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (!isActivityActive()) return
                // Keeps the button disabled and submitting set while the screen closes, so the
                // success cannot be followed by a second request.
                findViewById<Button>(R.id.commit).isEnabled = false
                submitting = true
                dismissLoading()
                ToastUtils.showFormattedToast(getString(R.string.cancelAttendance) + getString(R.string.提交成功))
                finishAtTime(500, Bundle())
            }

            override fun OnFailed(e: String?, code: Int) {
                if (!isActivityActive()) return
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                resetSubmit()
            }
        }, getToken(), Gson().toJson(req))
    }

    /**
     * Joins serverList with commas, starting from "". For example, ["u1","u2"] gives "u1,u2", and
     * an empty list leaves "".
     */
    private fun setServerList() {
        reqCancel.continueAccessory = ""
        for (url in serverList) {
            if (reqCancel.continueAccessory.isNullOrEmpty()) {
                reqCancel.continueAccessory = url
            } else {
                reqCancel.continueAccessory += ",${url}"
            }
        }
    }

    /**
     * An entry containing "storage" or DirManager.ROOT_PATH is a local file and is compressed when
     * large. A null or empty compression result drops that file without notice. Any other entry
     * except the placeholder is kept as already uploaded. For example, [placeholder,
     * "/storage/x.jpg", server URL u] returns the compressed x path and sets serverList to [u].
     */
    private fun getUploadList(): ArrayList<String> {
        val res = ArrayList<String>()
        serverList.clear()
        for (url in pic) {
            if (url.contains("storage") || url.contains(DirManager.ROOT_PATH)) {
                val compress: String? = BitmapUtils().compressImageIfLarge(url)
                if (compress.isNullOrEmpty()) continue
                res.add(compress)
            } else {
                if (!url.contains("pic_add")) serverList.add(url)
            }
        }
        return res
    }

    /**
     * Fetches upload credentials. A null or empty data field is treated as a failure and unlocks
     * the button.
     */
    private fun getOss(urls: ArrayList<String>) {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (!isActivityActive()) return
                val data = resp?.data
                if (data.isNullOrEmpty()) {
                    ToastUtils.showResToast(R.string.上传失败)
                    dismissLoading()
                    resetSubmit()
                    return
                }
                upload(data, urls)
            }

            override fun OnFailed(e: String?, code: Int) {
                if (!isActivityActive()) return
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                resetSubmit()
            }
        }, getToken())
    }

    /**
     * The credential JSON from GET_OSS is sent to AsyncOSSUtil with "path" set to the comma-joined
     * local files.
     */
    private fun upload(js: String, urls: ArrayList<String>) {
        val js = JSONObject(js)
        val arr = urls.joinToString(",")
        js.put("path", arr)
        // The success result is parsed as a ResFile list; progress reports are ignored.
        val oss = AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                if (!isActivityActive()) return
                val list = GsonUtil.parseList(result, ResFile().javaClass)
                setUploadList(list)
            }

            override fun OnFailed(ex: String) {
                if (!isActivityActive()) return
                ToastUtils.showFormattedToast(getString(R.string.上传失败) + ex)
                dismissLoading()
                resetSubmit()
            }

            override fun OnProgress(current: Long, total: Long) {
            }
        })
        ossTasks.add(oss)
        oss.execute(js.toString())      //上传
    }

    /**
     * Appends each uploaded fileUrl after the server URLs that setServerList already wrote. For
     * example, "u1" plus [f1, f2] gives "u1,f1,f2". An empty list counts as a failure even though
     * the upload reported success.
     */
    private fun setUploadList(list: ArrayList<ResFile>) {
        if (list.isEmpty()) {
            ToastUtils.showFormattedToast(getString(R.string.上传失败))
            dismissLoading()
            resetSubmit()
            return
        }
        for (url in list) {
            if (reqCancel.continueAccessory.isNullOrEmpty()) {
                reqCancel.continueAccessory = url.fileUrl
            } else {
                reqCancel.continueAccessory += ",${url.fileUrl}"
            }
        }
        apply(reqCancel)
    }
    /**
     * Clicks are dispatched on the item string. "pic_add" opens the picker or asks for permission,
     * "del" removes the item, and anything else opens the preview.
     */
    private fun setImgAdapter() {
        findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
        adapter = ImgAdapter(pic, this)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                if (data.contains("pic_add")) {
                    if (hasPermission()) {
                        choiceUploadUtil?.setPic(pic, false)
                        choiceUploadUtil?.showMatisseDialog()
                    } else {
                        requestPermission()
                    }
                } else if (data.contains("del")) {
                    pic.removeAt(pos)
                    // Brings the add tile back when trimming in addPic had removed it.
                    if (pic.size > 0 && !pic[0].contains("pic_add")) pic.add(0, "drawable/pic_add.png")
                    adapter.notifyDataSetChanged()
                } else {
                    showImgDialog(pic)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are ignored unless RESULT_OK and choiceUploadUtil exists.
        if (resultCode == Activity.RESULT_OK && choiceUploadUtil != null) {
            when (requestCode) {
                // Reads one path from choiceUploadUtil rather than from the intent, and rejects a
                // path whose file is missing.
                272 -> {
                    val path = choiceUploadUtil?.path
                    if (path.isNullOrEmpty() || !File(path).exists()) {
                        ToastUtils.showFormattedToast(getString(R.string.上传失败))
                        return
                    }
                    addPic(path)
                }

                // The returned list replaces every current attachment, with the placeholder put
                // back first.
                273 -> {
                    val bundle = data?.extras
                    bundle?.apply {
                        val dataParcelableArrayList = this.getStringArrayList("data")
                        val boolean = this.getBoolean("isAll", false)
                        pic.clear()
                        pic.add("drawable/pic_add.png")
                        addPic(dataParcelableArrayList)
                    }
                }

                274 -> {
                    val bundle = data?.extras
                    bundle?.apply {
                        val dataParcelableArrayList = this.getStringArrayList("data")
                        val boolean = this.getBoolean("isAll", false)
                        pic.clear()
                        pic.add("drawable/pic_add.png")
                        addPic(dataParcelableArrayList)
                    }
                }

                // Paths from the Matisse picker replace pic; a null result is treated as an empty
                // list.
                275 -> {
                    val picList = ArrayList<String>()
                    picList.addAll(Matisse.obtainPathResult(data) ?: ArrayList())
                    pic.clear()
                    pic.add("drawable/pic_add.png")
                    addPic(picList)
                }

                else -> {
                    showImgDialog(pic)
                }
            }

        }
    }

    private fun addPic(str: String) {
        addPic(arrayListOf(str))
    }

    /**
     * Callers keep pic non-empty before this runs, because pic[0] is read whenever the size is at
     * most MAX. Overflow trims from the front. For example, placeholder plus 5 images plus 2 new
     * gives 8. Removing index 0 twice drops the placeholder and the oldest image, leaving 6 images
     * and no add tile.
     */
    private fun addPic(arr: List<String>?) {
        if (arr != null) pic.addAll(arr)
        if (pic.size > MAX) {
            while (pic.size > MAX) pic.removeAt(0)
        } else {
            if (!pic[0].contains("pic_add")) {
                pic.add(0, "drawable/pic_add.png")
            }
        }
        adapter.notifyDataSetChanged()
    }

    private fun showConfirmFace() {
        val dlg = MessageDialog.createWithButtons(getString(R.string.msg_title),
                getString(R.string.是否当面告知辅导员销假事宜), getString(R.string.未当面告知), getString(R.string.已当面告知), true)
        // Only which == 1 proceeds to check. Any other choice shows a reminder toast.
        dlg.setOnMessageDialogListener { view, which ->
            dlg.dismiss()
            if (which == 1) {
                check()
            } else {
                ToastUtils.showResToast(R.string.请与辅导当面确认后再销假)
            }
        }
        dlg.show(supportFragmentManager, tag)
    }

    /**
     * The dialog gets the shared pic list, so the grid is refreshed when it closes to show any
     * change to that list.
     */
    private fun showImgDialog(pic: ArrayList<String>) {
        val dialog = ImgShowDialog.createWithList(pic)
        dialog.setOnDismiss { adapter.notifyDataSetChanged() }
        dialog.show(supportFragmentManager, tag)
    }

    /**
     * Used for the images on the record cards; it opens at the tapped position and needs no grid
     * refresh.
     */
    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        val dialog = ImgShowDialog.createWithListAndPosition(pic, pos)
        dialog.show(supportFragmentManager, tag)
    }

    private fun getAttendanceView(detail: AttendanceDetails.LeaveDTOBean): AttendanceDetail {
        val attendanceDetail = AttendanceDetail(this)
        attendanceDetail.initDetail(detail)
        attendanceDetail.setOnImgClick { pic, pos -> showImgDialog(pic, pos) }
        return attendanceDetail
    }

    /**
     * Same as the leave overload, but fills the card through initContinueDetail.
     */
    private fun getAttendanceView(detail: AttendanceDetails.LeaveContinueDTOBean): AttendanceDetail {
        val attendanceDetail = AttendanceDetail(this)
        attendanceDetail.initContinueDetail(detail)
        attendanceDetail.setOnImgClick { pic, pos -> showImgDialog(pic, pos) }
        return attendanceDetail
    }

    /**
     * Shows the approval nodes and adds a record for the original creation time.
     */
    private fun getOaView(oa: List<AttendanceOa>, create: String): AttendanceOA {
        val attendanceOA = AttendanceOA(this)
        attendanceOA.setData(oa)
        attendanceOA.setAllVisible(View.GONE)
        attendanceOA.addSelfRecord(create)
        attendanceOA.setActivity(this)
        return attendanceOA
    }

    override fun onDestroy() {
        // Requests cancellation of each tracked upload before the activity is torn down. Any
        // callback that still arrives is also stopped by isActivityActive.
        for (task in ossTasks) {
            task.cancel(false)
        }
        ossTasks.clear()
        super.onDestroy()
    }
}
