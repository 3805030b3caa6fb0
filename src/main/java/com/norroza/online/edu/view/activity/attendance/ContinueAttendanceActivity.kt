/*
 * Gathers a request to continue an attendance leave, checks the form, uploads any local images,
 * then posts the request as JSON and closes the screen. init reads an "obj" JSON record from the
 * intent and, by its "type" extra, locks the fields copied from a leave or from an earlier
 * continuation; setListener wires the time pickers, the two single-image slots and the commit
 * button. On commit, check copies the views into reqAttendance and apply starts a chain of getOss,
 * uploadFiles, uploadSafe, uploadParent and upload. Each step in that chain writes server URLs
 * back into reqAttendance before handing on to the next. The submitting flag and the commit
 * button's enabled state block a second submit; failure paths in the chain toast, hide loading and
 * call resetSubmit. The pic list is the data the ImgAdapter grid shows, with a "pic_add"
 * placeholder at index 0 while it has room.
 */
package com.norroza.online.edu.view.activity.attendance

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.request.ReqAttendanceContinue
import com.norroza.online.edu.api.bean.response.AttendanceDetails
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.ResTeacher
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import java.io.File
import java.util.Calendar
import java.util.Date
import org.json.JSONObject
import unnamed.BitmapUtils
import unnamed.DateUtils
import unnamed.ImageLoader2
import com.zhihu.matisse.Matisse
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PhoneValidator
import unnamed.PickerFactory
import unnamed.ToastUtils
import unnamed.txtRes

class ContinueAttendanceActivity : UIActivity() {

    /**
     * Used as the loading tag, the OkHttpUtil request tag and the dialog tag.
     */
    private val TAG = ContinueAttendanceActivity::class.java.name
    /**
     * Written only by getSchoolSwitch; true only when the response data is exactly "true", and
     * then rlParent is shown.
     */
    private var schoolSwitch = false
    /**
     * Created in init; the listeners call it null-safely and set its MAX before each picker opens
     * (1 for a slot, 6 for the grid).
     */
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    /**
     * Entries are local paths (containing "storage" or DirManager.ROOT_PATH), server URLs, or the
     * "drawable/pic_add.png" placeholder; getUploadList tells them apart by those substrings.
     */
    private val pic = arrayListOf<String>()
    /**
     * The placeholder counts toward this limit; addPic drops entries from the front until the size
     * is at most 6.
     */
    private val MAX = 6
    /**
     * check and apply return at once while this is true; a successful upload leaves it true so the
     * closing screen cannot send twice.
     */
    private var submitting = false
    /**
     * Every AsyncOSSUtil started by executeOss is kept here so onDestroy can cancel it.
     */
    private val ossTasks = arrayListOf<AsyncOSSUtil>()
    /**
     * Network and OSS callbacks test this first, so a reply that arrives after finish or destroy
     * does not touch the views.
     */
    private val isActivityActive: Boolean
        get() = !isFinishing && !isDestroyed

    private fun startSubmit() {
        submitting = true
        findViewById<Button>(R.id.commit).isEnabled = false
    }

    /**
     * The flag is cleared in all cases, but the button is touched only while the activity is still
     * live.
     */
    private fun resetSubmit() {
        submitting = false
        if (isActivityActive) {
            findViewById<Button>(R.id.commit).isEnabled = true
        }
    }

    // 申请条件
    private val reqAttendance = ReqAttendanceContinue()
    /**
     * Holds pic entries that are neither local files nor the placeholder; getUploadList rebuilds
     * it and setUploadList merges new URLs into it.
     */
    private val serverList = arrayListOf<String>()
    /**
     * Raw JSON from GET_OSS; uploadFiles, uploadSafe and uploadParent each parse it again and add
     * a "path" key, so getOss must fill it before any of them runs.
     */
    private var oss = ""
    /**
     * Filled by getTeachers and read by showChoiceTeacher; appended to and never cleared.
     */
    private val teachers = arrayListOf<ResTeacher>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_attendance)
        init()
    }

    /**
     * With type 0 the record is a LeaveDTOBean for showUI; any other type is a
     * LeaveContinueDTOBean for showReApply, which also uses the bundle's universityId. With no
     * "obj", nothing is prefilled and every field stays editable.
     */
    private fun init() {
        with (findViewById<CustomTitleBar>(R.id.cvTitle)) {
            setTitleWithBack(resources.getString(R.string.continue_attendance), this@ContinueAttendanceActivity)
        }

        val bundle = this.intent?.extras
        if (bundle != null) {
            if (!bundle.getString("obj", "").isNullOrEmpty()) {
                if (bundle.getInt("type", 0) == 0) {
                    val obj = bundle.getString("obj")
                    val item = GsonUtil.fromJson(obj, AttendanceDetails.LeaveDTOBean().javaClass) as AttendanceDetails.LeaveDTOBean
                    showUI(item)
                } else {
                    val obj = bundle.getString("obj")
                    val item = GsonUtil.fromJson(obj, AttendanceDetails.LeaveContinueDTOBean().javaClass) as AttendanceDetails.LeaveContinueDTOBean
                    showReApply(item)
                    getSchoolSwitch(bundle.getInt("universityId", 0))
                }
            }
        }

        // The placeholder is added after the prefill methods run; showReApply delays its addPic so
        // the restored files land behind this entry.
        pic.add("drawable/pic_add.png")
        // 预览
        findViewById<RecyclerView>(R.id.rvList).layoutManager = GridLayoutManager(this, 3)
        // pic has one entry here, so setImgAdapter takes its branch that builds and attaches a
        // fresh adapter.
        setImgAdapter()
        choiceUploadUtil = FileChoiceUploadUtil(this)

        setListener()
    }

    /**
     * Continues an existing leave. The type, start time and contacts are copied and locked, and
     * leaveId is taken from the record's id.
     */
    private fun showUI(item: AttendanceDetails.LeaveDTOBean?) {
        item?.let {
            findViewById<TextView>(R.id.tvType).txtRes(if (it.type == 0) R.string.attendance1 else R.string.attendance2)
            findViewById<TextView>(R.id.tvType).setCompoundDrawables(null, null, null, null)
            findViewById<RelativeLayout>(R.id.rlType).isEnabled = false
            // 1.开始时间 2.补假天数 3.紧急联系人 4.紧急联系人电话
            findViewById<TextView>(R.id.tvStart).text = DateUtils.formatTimestamp(item.endTime, "yyyy-MM-dd HH:mm")
            findViewById<RelativeLayout>(R.id.rlStart).isEnabled = false
            findViewById<EditText>(R.id.edvPhone).setText(item.emergencyPhone)
            findViewById<EditText>(R.id.edvPerson).setText(item.emergencyContacts)
            // getTimes computes a duration only once tvEnd also holds text; until then it returns
            // early.
            getTimes()
            findViewById<TextView>(R.id.tvStart).setCompoundDrawables(null, null, null, null)

            reqAttendance.leaveId = it.id

            getSchoolSwitch(it.universityId)
        }

    }

    /**
     * Re-opens an earlier continuation. Both times are restored, leaveId comes from the record's
     * leaveId, and the comma-separated continueAccessory is reloaded into the image grid.
     */
    private fun showReApply(item: AttendanceDetails.LeaveContinueDTOBean?) {
        item?.let {
            findViewById<TextView>(R.id.tvType).txtRes(if (it.type == 0) R.string.attendance1 else R.string.attendance2)
            findViewById<TextView>(R.id.tvType).setCompoundDrawables(null, null, null, null)
            findViewById<RelativeLayout>(R.id.rlType).isEnabled = false
            // 1.开始时间 2.补假天数 3.紧急联系人 4.紧急联系人电话
            findViewById<RelativeLayout>(R.id.rlStart).isEnabled = false
            findViewById<TextView>(R.id.tvStart).text = DateUtils.formatTimestamp(item.startTime, "yyyy-MM-dd HH:mm")
            findViewById<TextView>(R.id.tvEnd).text = DateUtils.formatTimestamp(item.endTime, "yyyy-MM-dd HH:mm")
            findViewById<EditText>(R.id.edvPhone).setText(item.emergencyPhone)
            findViewById<EditText>(R.id.edvPerson).setText(item.emergencyContacts)
            getTimes()
            findViewById<TextView>(R.id.tvStart).setCompoundDrawables(null, null, null, null)

            reqAttendance.leaveId = it.leaveId
            val accessory = it.continueAccessory
            // Splitting an empty string on "," yields one empty entry, so it returns early here to
            // keep a blank tile out of the grid.
            if (accessory.isEmpty()) return

            val files = accessory.split(",")
            // Run 500 ms later so init has already added the placeholder; addPic then appends
            // these URLs after it instead of inserting a second placeholder.
            Handler().postDelayed({ addPic(files) }, 500)
        }
    }

    private fun setListener() {
        findViewById<RelativeLayout>(R.id.rlType).setOnClickListener {
            val content = findViewById<TextView>(R.id.tvType).text.toString().trim()
            PopWindowUtil.getAttendanceType(this, content, object : PopWindowUtil.StringResultListener {
                override fun onResult(content: String) {
                    findViewById<TextView>(R.id.tvType).text = content
                }
            }).showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle))
        }
        findViewById<RelativeLayout>(R.id.rlStart).setOnClickListener {
            showPicker(1)
        }
        findViewById<RelativeLayout>(R.id.rlEnd).setOnClickListener {
            showPicker(2)
        }
        findViewById<Button>(R.id.commit).setOnClickListener { check() }

        findViewById<Button>(R.id.btnSee).setOnClickListener {
            showTempletePop()
        }
        // The selected flag marks which slot onActivityResult fills. Clearing the util's list with
        // MAX 1 limits the slot to one fresh image.
        findViewById<ImageView>(R.id.ivSafe).setOnClickListener {
            choiceUploadUtil?.MAX = 1
            choiceUploadUtil?.setPic(arrayListOf(), false)
            choiceUploadUtil?.showAddDialog(0, 8, 8)
            findViewById<ImageView>(R.id.ivSafe).isSelected = true
            findViewById<ImageView>(R.id.ivParent).isSelected = false
        }
        // Same as the ivSafe slot, but it opens showMatisseDialog and the result goes to
        // signatureForm.
        findViewById<ImageView>(R.id.ivParent).setOnClickListener {
            choiceUploadUtil?.MAX = 1
            choiceUploadUtil?.setPic(arrayListOf(), false)
            choiceUploadUtil?.showMatisseDialog()
            findViewById<ImageView>(R.id.ivParent).isSelected = true
            findViewById<ImageView>(R.id.ivSafe).isSelected = false
        }

        // Choosing rd1 drops any promise photo and hides its slot; rd2 shows the slot, and check
        // then requires a photo in it.
        findViewById<RadioGroup>(R.id.rgLeave).setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rd1) {
                findViewById<ImageView>(R.id.ivSafe).setImageResource(R.mipmap.pic_add)
                reqAttendance.promisePhotos = ""
                findViewById<ImageView>(R.id.ivDelete).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlSafe).visibility = View.GONE
            }
            if (checkedId == R.id.rd2) {
                findViewById<RelativeLayout>(R.id.rlSafe).visibility = View.VISIBLE
            }
            findViewById<Button>(R.id.commit).isEnabled = true
        }

        // Clearing promisePhotos makes check reject an rd2 form until a new photo is chosen.
        findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
            findViewById<ImageView>(R.id.ivSafe).setImageResource(R.mipmap.pic_add)
            reqAttendance.promisePhotos = ""
            findViewById<ImageView>(R.id.ivDelete).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.ivDelete2).setOnClickListener {
            findViewById<ImageView>(R.id.ivParent).setImageResource(R.mipmap.pic_add)
            reqAttendance.signatureForm = ""
            findViewById<ImageView>(R.id.ivDelete2).visibility = View.GONE
        }

        // Called once from init, so the teacher list is loaded as soon as the screen opens.
        getTeachers()
    }

    /**
     * Runs the checks in screen order and stops at the first failure with one toast; reqAttendance
     * is only written once every check passes.
     */
    private fun check() {
        if (submitting) return
        val type = findViewById<TextView>(R.id.tvType).text.toString().trim()
        val start = findViewById<TextView>(R.id.tvStart).text.toString().trim()
        val end = findViewById<TextView>(R.id.tvEnd).text.toString().trim()
        val person = findViewById<EditText>(R.id.edvPerson).text.toString().trim()
        val phone = findViewById<EditText>(R.id.edvPhone).text.toString().trim()
        val reason = findViewById<EditText>(R.id.edvReason).text.toString().trim()
        if (type.isEmpty()) {
            showToast(getString(R.string.pleaseChoice) + getString(R.string.attendance_type))
            return
        }
        if (start.isEmpty()) {
            showToast(getString(R.string.pleaseChoice) + getString(R.string.开始时间))
            return
        }
        if (end.isEmpty()) {
            showToast(getString(R.string.pleaseChoice) + getString(R.string.结束时间))
            return
        }

        if (person.isEmpty()) {
            showToast(getString(R.string.pleaseInput) + getString(R.string.attendance_person))
            return
        }
        if (!PhoneValidator.isValidPhone(phone)) {
            showToast(getString(R.string.pleaseInput) + getString(R.string.attendance_person_phone))
            return
        }
        if (reason.isEmpty()) {
            showToast(getString(R.string.pleaseInput) + getString(R.string.attendance_reason))
            return
        }
        if (!findViewById<RadioButton>(R.id.rd1).isChecked && !findViewById<RadioButton>(R.id.rd2).isChecked) {
            showToast(getString(R.string.pleaseChoice) + getString(R.string.是否离校))
            return
        }
        // rlParent is visible only when getSchoolSwitch found the school setting on, and then a
        // signature form is required.
        if (findViewById<RelativeLayout>(R.id.rlParent).visibility == View.VISIBLE) {
            if (reqAttendance.signatureForm.isNullOrEmpty()) {
                showToast(getString(R.string.pleaseChoice) + getString(R.string.家长签字单))
                return
            }
        }
        if (findViewById<RadioButton>(R.id.rd2).isChecked) {
            if (reqAttendance.promisePhotos.isNullOrEmpty()) {
                showToast(getString(R.string.pleaseChoice) + getString(R.string.安全承诺书))
                return
            }
        }

        // Type 0 when the shown label contains the attendance1 string, otherwise 1; this matches
        // the labels showUI and showReApply set.
        reqAttendance.type = if (type.contains(getString(R.string.attendance1)))  0 else 1
        reqAttendance.startTime = DateUtils.parseDate(start, "yyyy-MM-dd HH:mm")
        reqAttendance.endTime = DateUtils.parseDate(end, "yyyy-MM-dd HH:mm")
        reqAttendance.emergencyContacts = person
        reqAttendance.emergencyPhone = phone
        reqAttendance.continueCause = reason
        // Throws if user_2 is null at submit time.
        reqAttendance.userName = user_2!!.name
        reqAttendance.userId = user_2!!.id
        reqAttendance.leaveSchool = if (findViewById<RadioButton>(R.id.rd1).isChecked) 0 else 1

        apply()
    }

    /**
     * startSubmit runs before any request, so a second tap finds submitting already true and
     * returns.
     */
    private fun apply() {
        if (submitting) return
        startSubmit()
        val urls = getUploadList()
        showLoading(TAG)
        // OSS is skipped only when there are no local grid files, rd2 is unchecked and rlParent is
        // hidden. For example, a grid holding only server URLs with rd1 checked posts at once.
        if (urls.isEmpty() && !findViewById<RadioButton>(R.id.rd2).isChecked && findViewById<RelativeLayout>(R.id.rlParent).visibility != View.VISIBLE) {
            upload(reqAttendance)
        } else {
            getOss(urls)
        }
    }

    /**
     * Final step of every submit path. On success the button stays disabled and submitting stays
     * true while finishAtTime closes the screen after 500 ms.
     */
    private fun upload(req: ReqAttendanceContinue) {
        OkHttpUtil.getInstance().requestPostJson(Api().APPLY_ATTENDANCE_CONTINUE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (!isActivityActive) return
                findViewById<Button>(R.id.commit).isEnabled = false
                submitting = true
                ToastUtils.showResToast(R.string.提交成功)
                dismissLoading()
                finishAtTime(500, Bundle())
            }

            override fun OnFailed(e: String?, code: Int) {
                if (!isActivityActive) return
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                resetSubmit()
            }
        }, getToken(), GsonUtil.toJson(req))
    }

    /**
     * Besides returning local paths to upload, this rebuilds serverList and sets continueAccessory
     * to the server URLs alone. For example, [placeholder, "/storage/a.jpg", "url-b"] returns
     * [compressed a] and sets continueAccessory to "url-b". A null or empty result from
     * compression drops that file.
     */
    private fun getUploadList(): ArrayList<String> {
        val file = arrayListOf<String>()

        serverList.clear()
        pic.forEach {
            if (it.contains("storage") || it.contains(DirManager.ROOT_PATH)) {
                BitmapUtils().compressImageIfLarge(it)?.takeIf { it.isNotEmpty() }?.let { path ->
                    file.add(path)
                }
            } else if (!it.contains("pic_add")) {
                serverList.add(it)
            }
        }
        reqAttendance.continueAccessory = serverList.joinToString(",")
        return file
    }

    /**
     * Fetches upload settings. Empty data ends the submit with a failure toast. With no grid files
     * it goes straight to the slot uploads or to upload; otherwise uploadFiles runs first.
     */
    private fun getOss(urls: ArrayList<String>) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (!isActivityActive) return
                val data = resp?.data
                if (data.isNullOrEmpty()) {
                    ToastUtils.showResToast(R.string.上传失败)
                    dismissLoading()
                    resetSubmit()
                    return
                }
                oss = data
                if (urls.isEmpty()) {
                    if (findViewById<RadioButton>(R.id.rd2).isChecked) {
                        uploadSafe()
                    } else if (findViewById<RelativeLayout>(R.id.rlParent).visibility == View.VISIBLE) {
                        uploadParent()
                    } else {
                        upload(reqAttendance)
                    }
                } else {
                    uploadFiles(urls)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                if (!isActivityActive) return
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                resetSubmit()
            }
        }, getToken())
    }

    /**
     * Runs one AsyncOSSUtil task. Its failure path shows a toast, hides loading and resets the submit
     * state. onSuccess is called only while the activity is active.
     */
    private fun executeOss(json: String, onSuccess: (String) -> Unit) {
        val util = AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                if (!isActivityActive) return
                onSuccess(result)
            }

            override fun OnFailed(ex: String) {
                if (!isActivityActive) return
                ToastUtils.showFormattedToast(getString(R.string.上传失败) + ex)
                dismissLoading()
                resetSubmit()
            }

            override fun OnProgress(current: Long, total: Long) {

            }
        })
        ossTasks.add(util)
        util.execute(json)
    }

    /**
     * All local paths go in one task as a comma-joined "path"; the result must parse to a
     * non-empty ResFile list, or the submit is reset.
     */
    private fun uploadFiles(urls: ArrayList<String>) {
        val json = JSONObject(oss).apply {
            put("path", urls.joinToString(","))
        }.toString()
        executeOss(json) {
            val files = GsonUtil.parseList(it, ResFile().javaClass)
            if (files.isNullOrEmpty()) {
                ToastUtils.showFormattedToast(getString(R.string.上传失败))
                dismissLoading()
                resetSubmit()
                return@executeOss
            }
            setUploadList(files)
        }
    }

    /**
     * Joins the old server URLs with the new fileUrls, dropping null, empty and duplicate ones.
     * For example, serverList [u1] and new [u2, u1] give "u1,u2". It then routes to the same next
     * step getOss would choose.
     */
    private fun setUploadList(list: ArrayList<ResFile>) {
        val newFile = list.mapNotNull { it.fileUrl }.filter { it.isNotEmpty() }
        reqAttendance.continueAccessory = (serverList + newFile)
            .distinct()
            .joinToString(",")
        if (findViewById<RadioButton>(R.id.rd2).isChecked) {
            uploadSafe()
        } else if (findViewById<RelativeLayout>(R.id.rlParent).visibility == View.VISIBLE) {
            uploadParent()
        } else {
            upload(reqAttendance)
        }
    }

    /**
     * If promisePhotos does not name an existing local file, it is left as it is and the chain
     * moves on to uploadParent, or to upload when no signature form is set.
     */
    private fun uploadSafe() {
        if (!File(reqAttendance.promisePhotos.orEmpty()).exists()) {
            if (reqAttendance.signatureForm.isNullOrEmpty()) upload(reqAttendance) else uploadParent()
            return
        }
        val json = JSONObject(oss).apply {
            // Here promisePhotos holds a local path. It is swapped for the uploaded fileUrl
            // before the request is posted.
            put("path", reqAttendance.promisePhotos)
        }.toString()
        executeOss(json) {
            val files = GsonUtil.parseList(it, ResFile().javaClass)
            if (files.isNotEmpty()) {
                // Only the first returned file is used, since this slot holds one image.
                reqAttendance.promisePhotos = files.first().fileUrl
                if (reqAttendance.signatureForm.isNullOrEmpty()) {
                    upload(reqAttendance)
                } else {
                    uploadParent()
                }
            } else {
                ToastUtils.showFormattedToast(getString(R.string.安全承诺书) + getString(R.string.上传失败))
                dismissLoading()
                resetSubmit()
            }
        }
    }

    /**
     * Last upload step. A value that is not an existing local file is posted unchanged.
     */
    private fun uploadParent() {
        if (!File(reqAttendance.signatureForm.orEmpty()).exists()) {
            upload(reqAttendance)
            return
        }
        val json = JSONObject(oss).apply {
            put("path", reqAttendance.signatureForm)
        }.toString()
        executeOss(json) {
            val files = GsonUtil.parseList(it, ResFile().javaClass)
            if (files.isNotEmpty()) {
                reqAttendance.signatureForm = files.first().fileUrl
                upload(reqAttendance)
            } else {
                ToastUtils.showFormattedToast(getString(R.string.家长签字单) + getString(R.string.上传失败))
                dismissLoading()
                resetSubmit()
            }
        }
    }

    /**
     * A success with non-null data clears any chosen signature form and its image, then shows or
     * hides rlParent by the switch. Null data leaves the layout unchanged.
     */
    private fun getSchoolSwitch(universityId: Int) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().ATTENDANCE_PARENT_SWITCH, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                schoolSwitch = false
                resp?.data?.let {
                    schoolSwitch = it == "true"
                    findViewById<ImageView>(R.id.ivParent).setImageResource(R.mipmap.pic_add)
                    reqAttendance.signatureForm = ""
                    findViewById<RelativeLayout>(R.id.rlParent).visibility = if (schoolSwitch) View.VISIBLE else View.GONE
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("universityId", universityId))
    }

    /**
     * The teachers endpoint takes the user id appended to its path.
     */
    private fun getTeachers() {
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_ATTENDANCE_TEACHERS + user_2?.id, TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    teachers.addAll(GsonUtil.parseList(resp?.data, ResTeacher().javaClass))
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }

            }, getToken()
        )
    }

    /**
     * Built at construction with pic, so addPic and showImgDialog can notify it even before
     * setImgAdapter runs.
     */
    private var adapter = ImgAdapter(pic, this)
    /**
     * When pic already holds more than the placeholder, it only refreshes; otherwise it replaces
     * and attaches the adapter. The click listener is set again on each call.
     */
    private fun setImgAdapter() {
        if (pic.size > 1) {
            adapter.notifyDataSetChanged()
        } else {
            adapter = ImgAdapter(pic, this)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        }
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                // Both slot flags are cleared first so onActivityResult sends the picked images to
                // the grid and not to a slot.
                if (data.contains("pic_add")) {
                    findViewById<ImageView>(R.id.ivSafe).isSelected = false
                    findViewById<ImageView>(R.id.ivParent).isSelected = false
                    if (hasPermission()) {
                        choiceUploadUtil?.MAX = 6
                        choiceUploadUtil?.setPic(pic, false)
                        choiceUploadUtil?.showMatisseDialog()
                    } else {
                        requestPermission()
                    }
                } else if (data.contains("del")) {
                    pic.removeAt(pos)
                    // Puts the placeholder back when removal leaves room. For example, deleting
                    // one of six photos in a full grid with no placeholder inserts it at index 0.
                    if (pic.isEmpty() || !pic[0].contains("pic_add")) pic.add(0, "drawable/pic_add.png")
                    adapter.notifyDataSetChanged()
                } else {
                    showImgDialog(pic, pos)
                }

            }
        })
    }

    //<editor-fold desc="拍照/相册">
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled. The selected flags on ivSafe and ivParent decide
        // whether a result fills promisePhotos, signatureForm or the grid.
        if (resultCode == RESULT_OK) {
            choiceUploadUtil?.let {
                when (requestCode) {
                    // This branch reads the path from choiceUploadUtil.path, not from the intent.
                    // A missing file clears both slot flags so the next result is not sent to a
                    // stale slot.
                    272 -> {
                        //拍照
                        val path = it.path
                        if (path.isNullOrEmpty()) {
                            ToastUtils.showFormattedToast(getString(R.string.上传失败))
                            findViewById<ImageView>(R.id.ivSafe).isSelected = false
                            findViewById<ImageView>(R.id.ivParent).isSelected = false
                        } else {
                            if (File(path).exists()) {
                                if (findViewById<ImageView>(R.id.ivSafe).isSelected) {
                                    reqAttendance.promisePhotos = path
                                    findViewById<ImageView>(R.id.ivDelete).visibility = View.VISIBLE
                                    ImageLoader2.loadImageWithCache(this@ContinueAttendanceActivity, findViewById(R.id.ivSafe), path)
                                    findViewById<ImageView>(R.id.ivSafe).isSelected = false
                                } else if (findViewById<ImageView>(R.id.ivParent).isSelected) {
                                    reqAttendance.signatureForm = path
                                    findViewById<ImageView>(R.id.ivDelete2).visibility = View.VISIBLE
                                    ImageLoader2.loadImageWithCache(this@ContinueAttendanceActivity, findViewById<ImageView>(R.id.ivParent), path)
                                    findViewById<ImageView>(R.id.ivParent).isSelected = false
                                } else {
                                    addPic(path)
                                }
                            } else {
                                ToastUtils.showFormattedToast(getString(R.string.上传失败))
                                findViewById<ImageView>(R.id.ivSafe).isSelected = false
                                findViewById<ImageView>(R.id.ivParent).isSelected = false
                            }
                        }

                    }

                    // Reads a "data" string list from the extras. For the grid it replaces every
                    // earlier entry with the placeholder plus the new selection.
                    273 -> {
                        data?.extras?.let {
                            val select = it.getStringArrayList("data")
                            it.getBoolean("isAll", false)
                            if (findViewById<ImageView>(R.id.ivSafe).isSelected) {
                                findViewById<ImageView>(R.id.ivDelete).visibility = View.VISIBLE
                                if (!select.isNullOrEmpty()) {
                                    reqAttendance.promisePhotos = select.first()
                                    ImageLoader2.loadImageWithCache(this@ContinueAttendanceActivity, findViewById(R.id.ivSafe), select.first())
                                }
                                findViewById<ImageView>(R.id.ivSafe).isSelected = false
                            } else if (findViewById<ImageView>(R.id.ivParent).isSelected) {
                                findViewById<ImageView>(R.id.ivDelete2).visibility = View.VISIBLE
                                if (!select.isNullOrEmpty()) {
                                    ImageLoader2.loadImageWithCache(this@ContinueAttendanceActivity, findViewById(R.id.ivParent), select.first())
                                    reqAttendance.signatureForm = select.first()
                                }
                                findViewById<ImageView>(R.id.ivParent).isSelected = false
                            } else {
                                pic.clear()
                                pic.add("drawable/pic_add.png")
                                addPic(select)
                            }
                        }

                    }

                    // Always goes to the grid and replaces its contents the same way as the grid
                    // case above.
                    274 -> {
                        data?.extras?.let {
                            val select = it.getStringArrayList("data")
                            it.getBoolean("isAll", false)
                            pic.clear()
                            pic.add("drawable/pic_add.png")
                            addPic(select)
                        }
                    }

                    else -> {
                        // Code 275 takes paths from Matisse and routes them like the other
                        // pickers; any other code opens the image viewer at position 0.
                        if (requestCode == 275) {
                            val paths = Matisse.obtainPathResult(data) ?: ArrayList()
                            val select = ArrayList<String>()
                            select.addAll(paths)
                            if (findViewById<ImageView>(R.id.ivSafe).isSelected) {
                                findViewById<ImageView>(R.id.ivDelete).visibility = View.VISIBLE
                                if (select.isNotEmpty()) {
                                    reqAttendance.promisePhotos = select.first()
                                    ImageLoader2.loadImageWithCache(this@ContinueAttendanceActivity, findViewById(R.id.ivSafe), select.first())
                                }
                                findViewById<ImageView>(R.id.ivSafe).isSelected = false
                            } else if (findViewById<ImageView>(R.id.ivParent).isSelected) {
                                findViewById<ImageView>(R.id.ivDelete2).visibility = View.VISIBLE
                                if (select.isNotEmpty()) {
                                    ImageLoader2.loadImageWithCache(this@ContinueAttendanceActivity, findViewById(R.id.ivParent), select.first())
                                    reqAttendance.signatureForm = select.first()
                                }
                                findViewById<ImageView>(R.id.ivParent).isSelected = false
                            } else {
                                pic.clear()
                                pic.add("drawable/pic_add.png")
                                addPic(select)
                            }
                        } else {
                            showImgDialog(pic, 0)
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps one path so it follows the same limit and placeholder rules.
     */
    private fun addPic(str: String) {
        addPic(arrayListOf(str))
    }

    /**
     * Appends first, then enforces MAX. For example, [placeholder, a, b, c, d, e] plus f gives 7,
     * so index 0 is removed and the grid holds a to f with no add tile. [placeholder, a] plus x
     * stays as it is.
     */
    private fun addPic(arr: List<String>?) {
        arr?.let {
            pic.addAll(it)
        }
        if (pic.size > MAX) {
            while (pic.size > MAX) pic.removeAt(0)
        } else {
            if (!pic[0].contains("pic_add")) pic.add(0, "drawable/pic_add.png")
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * @See [setImgAdapter]
     * ImgAdapter onclick get pics==>[pic]
     */
    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        val dialog = ImgShowDialog.createWithListAndPosition(pic, pos)
        dialog.show(supportFragmentManager, TAG)
        // Refreshes the grid when the viewer closes, since the viewer was given the same pic list
        // the adapter shows.
        dialog.setOnDismiss {
            adapter.notifyDataSetChanged()
        }
    }
    //</editor-fold>

    //<editor-fold desc="时间选择">
    private fun showPicker(type: Int) {

        // Choices run from now to the end of next year. Date().year counts from 1900, so adding
        // 1900 + 1 gives next year, and Calendar month 11 is December.
        val selectedDate = Calendar.getInstance()
        val endDate = Calendar.getInstance().apply {
            set(Date().year + 1900 + 1, 11, 31)
        }
        val pvTime = PickerFactory.buildFullDateTimePicker(this@ContinueAttendanceActivity, selectedDate, endDate, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {
                // Type 1 fills the start time and anything else fills the end time; getTimes then
                // checks the pair.
                if (type == 1) findViewById<TextView>(R.id.tvStart).text = DateUtils.formatDate(date, "yyyy-MM-dd HH:mm")
                else findViewById<TextView>(R.id.tvEnd).text = DateUtils.formatDate(date, "yyyy-MM-dd HH:mm")
                getTimes()
            }
        })
        pvTime.show()
    }

    /**
     * 365 days in milliseconds. The Int product 31,536,000 is widened by the 1000L factor to
     * 31,536,000,000 as a Long.
     */
    private val oneYear = 365 * 24 * 60 * 60 * 1000L
    /**
     * Needs both times. An end not after the start, or a span over oneYear, clears tvEnd.
     * Otherwise continueTime is stored in seconds: a span from 10:00 to 12:00 the next day is
     * 93,600,000 ms, so 93,600.
     */
    private fun getTimes() {
        val s = findViewById<TextView>(R.id.tvStart).text.toString().trim()
        if (s.isEmpty()) return
        val e = findViewById<TextView>(R.id.tvEnd).text.toString().trim()
        if (e.isEmpty()) return

        // Trimmed copies are used only for the empty checks; the raw view text is parsed here.
        val start = DateUtils.parseDate(findViewById<TextView>(R.id.tvStart).text.toString(), "yyyy-MM-dd HH:mm")
        val end = DateUtils.parseDate(findViewById<TextView>(R.id.tvEnd).text.toString(), "yyyy-MM-dd HH:mm")
        if (end <= start) {
            showToast(getString(R.string.结束时间不能小于开始时间))
            findViewById<TextView>(R.id.tvEnd).text = ""
            return
        }
        val diff = end - start
        if (diff > oneYear) {
            showToast(getString(R.string.请假时长超过一年))
            findViewById<TextView>(R.id.tvEnd).text = ""
            return
        }
        reqAttendance.continueTime = diff / 1000
        findViewById<TextView>(R.id.tvTimes).text = DateUtils.formatDurationDm(diff)
    }

    /**
     * Swaps the two displayed times, then runs getTimes so the duration and checks follow the new
     * order.
     */
    private fun changeDate() {
        val start = findViewById<TextView>(R.id.tvStart).text.toString().trim()
        val end = findViewById<TextView>(R.id.tvEnd).text.toString().trim()
        findViewById<TextView>(R.id.tvStart).text = end
        findViewById<TextView>(R.id.tvEnd).text = start
        getTimes()
    }
    //</editor-fold>

    //<editor-fold desc="底部弹窗">
    private fun showTempletePop() {
        // Shows pop_safe_templete over the whole window. Outside touches do not close it; only
        // btnSure dismisses it.
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView: View = inflater.inflate(R.layout.pop_safe_templete, null)
        // 获取控件
        val btnSure = popupView.findViewById<Button>(R.id.btnSure)
        val wvAgreement = popupView.findViewById<TextView>(R.id.wvAgreement)
        val pop = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dw = resources.getDrawable(R.drawable.transparent)
        btnSure.setOnClickListener {
            pop.dismiss()
        }
        pop.setBackgroundDrawable(dw)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        //设置pop在指定的view位置
        pop.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }
    //</editor-fold>

    private fun showChoiceTeacher() {
        // Lists the teachers loaded at startup. EmptyResultListener ignores whatever is picked, so
        // a choice changes nothing here.
        val teacherDialog = PopWindowUtil.getChoiceTeacher(
            this@ContinueAttendanceActivity,
            teachers,
            EmptyResultListener(), 8
        )
        teacherDialog.setOnDismissListener { }
        teacherDialog.showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle))
    }

    /**
     * onResult is empty, so a picked position is dropped.
     */
    internal class EmptyResultListener : PopWindowUtil.PositionListener {
        override fun onResult(pos: Int) {}
    }

    override fun onDestroy() {
        // Each task is cancelled with false before super.onDestroy, and the list is cleared so no
        // reference to a task remains.
        ossTasks.forEach { it.cancel(false) }
        ossTasks.clear()
        super.onDestroy()
    }
}
