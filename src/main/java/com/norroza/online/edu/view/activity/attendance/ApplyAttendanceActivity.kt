/*
 * Runs the screen where a student fills in a leave request and sends it as one ReqAttendance JSON
 * body. On start it either reloads cached emergency contacts or refills the fields from an
 * existing leave record, then loads schools, then teachers, and then decides which schools need a
 * parent signature. Submission runs in a fixed order: check validates and fills reqAttendance,
 * chooseClass picks the classes, apply uploads local files one step after another (attachments,
 * then the safety commitment, then each signature), and upload posts the request. The upload
 * callbacks, the pick results and the popups all share reqAttendance, parentSignItems, the pic
 * list and the schoolConfirmed, switchQueryFailed and submitting flags. A picked image goes to
 * whichever target is marked: pendingSignItem first, then the selected state of ivSafe or
 * ivParent, and otherwise the attachment grid.
 */
package com.norroza.online.edu.view.activity.attendance

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.HandBookApi
import com.norroza.online.edu.api.bean.request.ReqAttendance
import com.norroza.online.edu.api.bean.response.AttendanceDetails
import com.norroza.online.edu.api.bean.response.DataDir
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
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.BitmapUtils
import unnamed.DateUtils
import unnamed.ImageLoader2
import com.zhihu.matisse.Matisse
import unnamed.LogUtil
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PhoneValidator
import unnamed.PickerFactory
import unnamed.PrefsCache
import unnamed.ToastUtils
import unnamed.txtRes
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Most network callbacks check isActivityActive before they touch views, so a reply that arrives
 * after the screen has finished is ignored.
 */
class ApplyAttendanceActivity : UIActivity() {
    private val TAG = javaClass.name
    /**
     * Created in init. Each pick sets its MAX and starting list on this object first, and
     * onActivityResult later reads its path for the request code 272 result.
     */
    internal var choiceUploadUtil: FileChoiceUploadUtil? = null//选择、上传图片
    /**
     * Backs the attachment grid. The entry "drawable/pic_add.png" is the add button and sits at
     * index 0 while there is room. Entries containing "storage" or DirManager.ROOT_PATH are local
     * files to upload, and any other entry is kept as a server URL.
     */
    val pic = ArrayList<String>()
    /**
     * The cap counts the add-button entry too, so the grid holds at most 6 entries in total.
     */
    private val MAX = 6//图片最大数

    /**
     * -1 means no earlier teacher. showUI sets it from an edited record, and showClassChoicePopup
     * then pre-ticks every teacher whose userId matches it, but only when it is above 0.
     */
    private var teacherId: Long = -1//历史班主任

    /**
     * Holds every upload task started by executeOss so that onDestroy can cancel the ones still
     * running.
     */
    private val ossTasks = ArrayList<AsyncOSSUtil>()

    /**
     * Holds one entry per school whose parent-signature switch is on. localPath is filled when an
     * image is picked and uploadedUrl after upload or from an edited record. submitWithSignatures
     * matches the entries to the classes by universityId.
     */
    private val parentSignItems = ArrayList<ParentSignItem>()//家长签字单项（学校 + 图片地址）
    /**
     * This one object is filled step by step by check, chooseClass or the popup, and the upload
     * callbacks, and is sent at the end. apply rebuilds leaveAccessory on every attempt, so a
     * retry does not add URLs twice.
     */
    private val reqAttendance = ReqAttendance()//请假申请参数
    private val schools: ArrayList<DataDir> = ArrayList()
    /**
     * Filled while the parallel switch queries in onOrganizationsSelected run, so that one toast
     * can name every school that failed.
     */
    private val failedOrgNames = ArrayList<String>()//切换接口查询失败的学校名称
    /**
     * Only matters when there are several schools. It is set by confirming the popup from the
     * school bar or by edit mode, and cleared again by setSchool.
     */
    private var schoolConfirmed = false//已选择学校
    /**
     * While this is true, check refuses to submit and sends the user back to choose the school
     * again or to retry setSchool.
     */
    private var switchQueryFailed = false//切换接口查询失败，需重新选择学校
    /**
     * Set by startSubmit and cleared by resetSubmit on every failure path. After a successful post
     * it stays true, so check and apply ignore any further taps before the screen closes.
     */
    private var submitting = false//请假申请提交中，防重复点击

    /**
     * Used by the async callbacks so they do not touch views or show dialogs after finish() or
     * after the activity is destroyed.
     */
    private fun isActivityActive(): Boolean {
        return !isFinishing && !isDestroyed
    }

    /**
     * Disables the commit button at the same moment as the flag is set, so a second tap is blocked
     * by both the flag and the button.
     */
    private fun startSubmit() {
        submitting = true
        findViewById<Button>(R.id.commit).isEnabled = false
    }

    /**
     * Called from every failure branch of the upload chain. The button is only re-enabled while
     * the activity is still alive.
     */
    private fun resetSubmit() {
        submitting = false
        if (isActivityActive()) {
            findViewById<Button>(R.id.commit).isEnabled = true
        }
    }
    /**
     * Rebuilt by the uploadList getter from grid entries that are already remote. setServerList
     * joins these into the front of leaveAccessory.
     */
    private val serverList = ArrayList<String>()
    /**
     * Replaced on each getTeachers success. The same ResTeacher objects are reused by every later
     * grouping, so their isSelected ticks carry over from one popup to the next.
     */
    private val teachers: ArrayList<ResTeacher> = ArrayList()
    /**
     * setImgAdapter may swap this for a new instance and attach that one to rvList. addPic and the
     * preview dialog always notify whichever instance is current.
     */
    var adapter: ImgAdapter = ImgAdapter(pic, this@ApplyAttendanceActivity)
    /**
     * Non-null only when the intent carries a non-empty "obj" JSON. It makes getTeachers call
     * setupEditMode instead of setSchool.
     */
    private var editingLeave: AttendanceDetails.LeaveDTOBean? = null //null: apply LeaveDTOBean: edit
    /**
     * Works out as 365 × 24 × 3600 = 31,536,000, and multiplying by 1000L turns it into the Long
     * 31,536,000,000 ms that getTimes uses as the longest leave allowed.
     */
    private val oneYear = 365 * 24 * 3600 * 1000L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_attendance)
        init()
    }

    /**
     * Adds the placeholder before setImgAdapter, so that pic.size is 1 and a fresh adapter is
     * attached. The listeners are set before any data loads. Without intent extras, no schools are
     * fetched and the safety popup is never scheduled.
     */
    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle)
            .setTitleWithBack(resources.getString(R.string.apply_attendance), this)
        //图片
        pic.add("drawable/pic_add.png")
        // Attachments are shown three per row.
        findViewById<RecyclerView>(R.id.rvList).layoutManager = GridLayoutManager(this, 3)
        setImgAdapter()
        choiceUploadUtil = FileChoiceUploadUtil(this@ApplyAttendanceActivity)

        setListener()
        val intent = intent
        if (intent != null) {
            val b = intent.extras
            if (b != null) {
                // Shows the type passed in. check later turns this text into 0 or 1 by testing
                // whether it contains the attendance1 string.
                findViewById<TextView>(R.id.tvType).text = b.getString("type", "")
                // A missing or empty "obj" means a new request, so the contact fields are refilled
                // from PrefsCache. Otherwise the JSON is parsed as the record being edited.
                if (b.getString("obj", "").isNullOrEmpty()) {
                    getCache()
                } else {
                    editingLeave = GsonUtil.fromJson(
                        b.getString("obj", ""),
                        AttendanceDetails.LeaveDTOBean().javaClass
                    ) as AttendanceDetails.LeaveDTOBean
                    showUI(editingLeave!!)
                }
                // Message 0 makes the handler open the safety commitment popup one second after
                // start. onDestroy removes it if it has not run yet.
                handler.sendEmptyMessageDelayed(0, 1000)
                // Starts the chain in which the schools load, then the teachers, and then
                // setupEditMode or setSchool runs.
                getSchool()
            }
        }
        // Only the leading "*" is coloured with COLOR_ERR, which marks the field as required.
        findViewById<TextView>(R.id.t1).text =
            SpanStringUtils.setTextColor(
                "*   " + getString(R.string.学生承诺书),
                "*",
                AppConfig.COLOR_ERR
            )
        findViewById<TextView>(R.id.t2).text =
            SpanStringUtils.setTextColor(
                "*   " + getString(R.string.家长签字单),
                "*",
                AppConfig.COLOR_ERR
            )
    }

    /**
     * Refills the form from a stored record. Type 0 shows attendance1 and any other value shows
     * attendance2. The type row is disabled, so the type cannot change while editing. getTimes
     * runs at once, so a stored start more than a minute before server time is cleared, and the
     * user must pick a new one.
     */
    private fun showUI(b: AttendanceDetails.LeaveDTOBean) {
        findViewById<TextView>(R.id.tvType).txtRes(if (b.type == 0) R.string.attendance1 else R.string.attendance2)
        findViewById<RelativeLayout>(R.id.rlType).isEnabled = false
        findViewById<TextView>(R.id.tvStart).text =
            DateUtils.formatTimestamp(b.startTime, "yyyy-MM-dd HH:mm")
        findViewById<TextView>(R.id.tvEnd).text =
            DateUtils.formatTimestamp(b.endTime, "yyyy-MM-dd HH:mm")
        getTimes()
        findViewById<EditText>(R.id.edvReason).setText(b.leaveCause)
        findViewById<EditText>(R.id.edvPerson).setText(b.emergencyContacts)
        findViewById<EditText>(R.id.edvPhone).setText(b.emergencyPhone)
        // Lets showClassChoicePopup pre-tick the teacher this record was sent to.
        teacherId = b.instructorId

        val accessory = b.leaveAccessory//图片列表
        // Empty pieces, such as those left by a trailing comma, are dropped before the paths are
        // added.
        val imgList = accessory?.split(",")?.filter { it.isNotEmpty() }
        // This local Handler hides the class field of the same name; it only runs the delayed
        // addPic.
        val handler = Handler(Looper.getMainLooper())
        // The stored attachments are comma-separated and are added 500 ms later through the list
        // that caps at MAX. A record without attachments adds none.
        handler.postDelayed({ addPic(imgList) }, 500)
    }

    //延迟弹出安全承诺书
    private val handler = @SuppressLint("HandlerLeak")
    /**
     * Any message it receives opens the safety popup. Only message 0 is ever sent, from init.
     */
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            showSafePop()
        }
    }

    //event
    private fun setListener() {
        // With one school or none, the school is set automatically, so tapping the row does
        // nothing.
        findViewById<RelativeLayout>(R.id.rlSchool).setOnClickListener {
            if (schools.size > 1) {
                showClassChoicePopup(groupTeachers(), true)
            }
        }
        //选择类型
        findViewById<RelativeLayout>(R.id.rlType).setOnClickListener {
            // The label picked here is the text that check matches against attendance1.
            val types = arrayOf(getString(R.string.attendance1), getString(R.string.attendance2))
            AlertDialog.Builder(this).setItems(types) { _, which ->
                findViewById<TextView>(R.id.tvType).text = types[which]
            }.show()
        }

        //选择开始时间
        findViewById<RelativeLayout>(R.id.rlStart).setOnClickListener {

            // 1 fills the start field; any other value fills the end field.
            showPicker(1)
        }
        //选择结束时间
        findViewById<RelativeLayout>(R.id.rlEnd).setOnClickListener {

            showPicker(2)
        }
        //选择班级
        findViewById<Button>(R.id.commit).setOnClickListener {

            // check either stops with a toast or carries on through chooseClass into apply.
            check()
        }
        //须知
        findViewById<Button>(R.id.btnSee).setOnClickListener { showTempletePop() }

        //安全承诺书
        findViewById<ImageView>(R.id.ivSafe).setOnClickListener {
            // With no photo yet, a tap opens the picker for one image and marks ivSafe as the
            // target. Once a photo exists, a tap previews it instead, and ivDelete must be used to
            // pick again.
            if (reqAttendance.promisePhotos.isNullOrEmpty()) {
                if (hasPermission()) {
                    // An empty starting list and a limit of 1 make the picker return a single
                    // image without touching the attachment grid.
                    choiceUploadUtil?.setPic(ArrayList(), false)
                    choiceUploadUtil?.setMAX(1)
                    choiceUploadUtil?.showMatisseDialog()
                    findViewById<ImageView>(R.id.ivSafe).isSelected = true
                    findViewById<ImageView>(R.id.ivParent).isSelected = false
                } else {
                    requestPermission()
                }
            } else {
                showImgDialog(reqAttendance.promisePhotos!!)
            }
        }
        //家长签字单
        findViewById<ImageView>(R.id.ivParent).setOnClickListener {
            // With several schools, the signature is not accepted until a school is confirmed, so
            // the tap opens the school popup instead.
            if (schools.size > 1 && !schoolConfirmed) {
                showClassChoicePopup(groupTeachers(), true)
                return@setOnClickListener
            }
            // Returns the first item's local path, or else its uploaded URL, or else signatureForm
            // when there are no items. An empty result means nothing has been picked yet.
            val pic = singleSignPath()
            if (pic.isNullOrEmpty()) {
                if (hasPermission()) {
                    choiceUploadUtil?.setMAX(1)
                    choiceUploadUtil?.setPic(ArrayList(), false)
                    choiceUploadUtil?.showMatisseDialog()
                    findViewById<ImageView>(R.id.ivParent).isSelected = true
                    findViewById<ImageView>(R.id.ivSafe).isSelected = false
                } else {
                    requestPermission()
                }
            } else {
                showImgDialog(pic)
            }
        }

        //是否离校
        findViewById<RadioGroup>(R.id.rgLeave).setOnCheckedChangeListener { rg: RadioGroup?, id: Int ->
            if (id == R.id.rd1) {
                // rd1 clears any commitment photo and hides its section, so check no longer asks
                // for one. rd2 shows the section and opens the notice popup.
                findViewById<ImageView>(R.id.ivSafe).setImageResource(R.mipmap.pic_add)
                reqAttendance.promisePhotos = ""
                findViewById<ImageView>(R.id.ivDelete).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlSafe).visibility = View.GONE
            }
            if (id == R.id.rd2) {
                findViewById<RelativeLayout>(R.id.rlSafe).visibility = View.VISIBLE
                try {
                    showTempletePop()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            findViewById<Button>(R.id.commit).isEnabled = true
        }

        // Clearing promisePhotos makes the next tap on ivSafe open the picker again instead of the
        // preview.
        findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
            findViewById<ImageView>(R.id.ivSafe).setImageResource(R.mipmap.pic_add)
            reqAttendance.promisePhotos = ""
            findViewById<ImageView>(R.id.ivDelete).visibility = View.GONE
        }
        // Clears both the path and the URL of the first signature item, and signatureForm follows
        // through syncSingleSignDisplay.
        findViewById<ImageView>(R.id.ivDelete2).setOnClickListener{
            findViewById<ImageView>(R.id.ivParent).setImageResource(R.mipmap.pic_add)
            clearSingleParentSign()
            findViewById<ImageView>(R.id.ivDelete2).visibility=View.GONE
        }
    }


    /**
     * The guards run in order: a submission already running, no classes, a school not confirmed, a
     * failed switch query, and then each field. The first guard that fails shows a toast and
     * stops. When all pass, reqAttendance is filled, the contact is cached and chooseClass runs.
     */
    private fun check() {
        if (submitting) return
        val type = findViewById<TextView>(R.id.tvType).text.toString().trim()
        val startTime = findViewById<TextView>(R.id.tvStart).text.toString().trim()
        val endTime = findViewById<TextView>(R.id.tvEnd).text.toString().trim()
        val person = findViewById<EditText>(R.id.edvPerson).text.toString().trim()
        val phone = findViewById<EditText>(R.id.edvPhone).text.toString().trim()
        val reason = findViewById<EditText>(R.id.edvReason).text.toString().trim()
        // An empty teacher list means the user belongs to no class, so there is nothing to send
        // the request to.
        if (teachers.isEmpty()) {
            showToast(getString(R.string.当前用户无班级归属))
            return
        }
        if (schools.size > 1 && !schoolConfirmed) {
            showToast(getString(R.string.hint_please_select_school))
            showClassChoicePopup(groupTeachers(), true)
            return
        }
        // Sends the user back to choose again. With one school, setSchool is rerun, which clears
        // the flag and repeats the query.
        if (switchQueryFailed) {
            showToast(getString(R.string.hint_school_switch_query_failed))
            if (schools.size > 1) {
                showClassChoicePopup(groupTeachers(), true)
            } else {
                setSchool()
            }
            return
        }
        // run is inline, so each return inside it leaves check itself.
        run {
            if (type.isEmpty()) {
                showToast(getString(R.string.pleaseChoice) + getString(R.string.attendance_type))
                return
            }
            if (startTime.isEmpty()) {
                showToast(getString(R.string.pleaseChoice) + getString(R.string.开除时间))
                return
            }
            if (endTime.isEmpty()) {
                showToast(getString(R.string.pleaseChoice) + getString(R.string.结束时间))
                return
            }
            if (person.isEmpty()) {
                showToast(getString(R.string.pleaseInput) + getString(R.string.attendance_person))
                return
            }
            // The phone number has to pass PhoneValidator; an empty field fails as well.
            if (!PhoneValidator.isValidPhone(phone)) {
                showToast(getString(R.string.pleaseInput) + getString(R.string.attendance_person_phone))
                return
            }
            if (reason.isEmpty()) {
                showToast(getString(R.string.pleaseInput) + getString(R.string.attendance_reason))
                return
            }
            if (!(findViewById<RadioButton>(R.id.rd1).isChecked || findViewById<RadioButton>(R.id.rd2).isChecked)) {
                showToast(getString(R.string.pleaseChoice) + getString(R.string.是否离校))
                return
            }
            // The static signature row is only required when a switch query has made it visible.
            if (findViewById<RelativeLayout>(R.id.rlParent).visibility == View.VISIBLE) {
                if (parentSignItems.isEmpty()) {
                    showToast(getString(R.string.pleaseChoice) + getString(R.string.家长签字单))
                    return
                }
            }
            // This runs whatever rlParent's visibility is, so every item built by setSchool or
            // buildParentSignItems needs either a picked image or an uploaded URL.
            val missing = parentSignItems.any {
                    it.localPath.isNullOrEmpty() && it.uploadedUrl.isNullOrEmpty()
                }
            if (missing) {
                showToast(getString(R.string.pleaseChoice) + getString(R.string.家长签字单))
                return
            }
            // The commitment photo is required only when rd2 is checked.
            if (findViewById<RadioButton>(R.id.rd2).isChecked) {
                if (reqAttendance.promisePhotos.isNullOrEmpty()) {
                    showToast(getString(R.string.pleaseChoice) + getString(R.string.安全承诺书))
                    return
                }
            }
            // Any label that contains the attendance1 text gives 0; everything else gives 1.
            reqAttendance.type = if (type.contains(getString(R.string.attendance1))) 0 else 1
            // Uses the same pattern that showPicker and showUI write, so the text parses back into
            // the same timestamps.
            reqAttendance.startTime = DateUtils.parseDate(startTime, "yyyy-MM-dd HH:mm")
            reqAttendance.endTime = DateUtils.parseDate(endTime, "yyyy-MM-dd HH:mm")
            reqAttendance.emergencyContacts = (person)
            reqAttendance.emergencyPhone = (phone)
            reqAttendance.leaveCause = (reason)
            reqAttendance.userName = (user_2!!.name)
            reqAttendance.userId = (user_2!!.id)
            reqAttendance.phone = (user_2?.phone)
            // rd1 gives leaveSchool 0 and rd2 gives 1. The guard above has already made sure one
            // of them is checked.
            reqAttendance.leaveSchool = if (findViewById<RadioButton>(R.id.rd1)
                    .isChecked
            ) 0 else 1
            // The contact is cached before chooseClass, so it is kept even if the upload or the
            // post fails later.
            cacheContact()
            chooseClass()
        }
    }

    //获取学校列表
    private fun getSchool() {
        // The type parameter is isDouble when that is set and not 0. Otherwise it is the user's
        // type, with AppConfig.typeTwo as the fallback when either is null.
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(
            HandBookApi.GET_SCHOOLS, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // Appends without clearing, so the list grows again if this is called more
                    // than once.
                    schools.addAll(GsonUtil.parseList(resp?.data, DataDir::class.java))
                    // Teachers are only fetched when at least one school came back. With none,
                    // setSchool never runs and the school hint stays empty.
                    if (schools.isNotEmpty()) {
                        getTeachers()
                    }
                    dismissLoading()
                }

                // A failure only shows a toast; schools stay empty and nothing is retried.
                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(),
            Param("userId", user_2?.id),
            Param("type", if (user_2?.isDouble == null || user_2?.isDouble == 0) user_2?.type ?: AppConfig.typeTwo
                else user_2?.isDouble ?: AppConfig.typeTwo)
        )
    }

    /**
     * Asks whether the given university needs a parent signature. With withLoading set to false,
     * the caller handles the loading dialog itself, which onOrganizationsSelected needs because it
     * runs several of these at once. Once the activity is finished, neither callback is called.
     */
    private fun getSchoolSwitch(
        universityId: Int,
        onResult: (Boolean) -> Unit,
        onError: () -> Unit,
        withLoading: Boolean = true
    ) {
        if (withLoading) showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().ATTENDANCE_PARENT_SWITCH, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    if (!isActivityActive()) return
                    // Only the exact string "true" turns the switch on. "True", "1" or a null body
                    // all count as off.
                    val enabled = resp?.data == "true"
                    if (withLoading) dismissLoading()
                    onResult(enabled)
                }

                override fun OnFailed(e: String?, code: Int) {
                    if (!isActivityActive()) return
                    if (withLoading) dismissLoading()
                    onError()
                }
            }, getToken(),
            Param("universityId", universityId)
        )
    }

    /**
     * Clears any single signature first, then branches on the school count. One school is shown
     * and queried straight away. Several schools wait for the popup. None only sets the hint.
     */
    private fun setSchool() {
        findViewById<ImageView>(R.id.ivParent).setImageResource(R.mipmap.pic_add)
        reqAttendance.signatureForm = ""
        findViewById<ImageView>(R.id.ivDelete2).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rlParent).visibility = View.GONE
        switchQueryFailed = false
        if (schools.size == 1) {
            findViewById<TextView>(R.id.tvSchool).text = schools[0].name
            // On success the static signature row is shown only when the switch is on. In that
            // case one item is created with the school's id, so submitWithSignatures can attach
            // its URL.
            getSchoolSwitch(schools[0].id, { enabled ->
                findViewById<RelativeLayout>(R.id.rlParent).visibility =
                    if (enabled) View.VISIBLE else View.GONE
                parentSignItems.clear()
                if (enabled) {
                    parentSignItems.add(
                        ParentSignItem(schools[0].id, schools[0].name)
                    )
                }
            }, {
                // Setting the flag makes check block submission until the school is chosen again
                // or setSchool is rerun.
                switchQueryFailed = true
                ToastUtils.showFormattedToast(getString(R.string.hint_school_switch_query_failed))
                findViewById<RelativeLayout>(R.id.rlParent).visibility = View.GONE
            })
        } else if (schools.size > 1) {
            // Several schools: the earlier choice and any signature rows are dropped until the
            // user confirms again in the popup.
            findViewById<TextView>(R.id.tvSchool).text = ""
            findViewById<TextView>(R.id.tvSchool).hint = (getString(R.string.hint_please_select_school))
            schoolConfirmed = false
            findViewById<RelativeLayout>(R.id.rlParent).visibility = (View.GONE)
            findViewById<LinearLayout>(R.id.llParentContainer).removeAllViews()
            parentSignItems.clear()
        } else {
            findViewById<TextView>(R.id.tvSchool).text = ""
            findViewById<TextView>(R.id.tvSchool).hint = (getString(R.string.hint_please_select_school))
        }
    }

    //编辑模式：回填学校与家长签字单
    private fun setupEditMode() {
        // Rebuilds the school state from the record instead of asking the server. One ResTeacher,
        // with only its university and instructor fields set, becomes the only class entry, and
        // the school counts as confirmed.
        val edit = editingLeave ?: return
        parentSignItems.clear()
        findViewById<LinearLayout>(R.id.llParentContainer).removeAllViews()
        findViewById<RelativeLayout>(R.id.rlParent).visibility = View.GONE
        val editOrg = ResTeacher().apply {
            universityId = edit.universityId
            universityName = edit.universityName
            instructorId = edit.instructorId
            isSelected = true
        }
        reqAttendance.leaveClassesDTOS.clear()
        reqAttendance.leaveClassesDTOS.add(editOrg)
        findViewById<TextView>(R.id.tvSchool).text = edit.universityName
        findViewById<TextView>(R.id.tvSchool).hint = ""
        schoolConfirmed = true
        switchQueryFailed = false
        // With no stored signature, rlParent stays hidden and no item is made, so check does not
        // ask for one. With a signature, it is kept as uploadedUrl, so the upload chain skips it.
        if (!edit.signatureForm.isNullOrEmpty()) {
            reqAttendance.signatureForm = edit.signatureForm
            parentSignItems.add(
                ParentSignItem(edit.universityId, edit.universityName ?: "", uploadedUrl = edit.signatureForm)
            )
            findViewById<RelativeLayout>(R.id.rlParent).visibility = View.VISIBLE
            ImageLoader2.loadImageWithCache(this, findViewById<ImageView>(R.id.ivParent), edit.signatureForm)
            findViewById<ImageView>(R.id.ivDelete2).visibility=View.VISIBLE
        }
    }

    //紧急联系人 缓存
    private fun cacheContact() {
        // These keys are the same ones getCache reads when a new request opens.
        PrefsCache.getInstance().putString("emergencyContacts", reqAttendance.emergencyContacts)
        PrefsCache.getInstance().putString("emergencyPhone", reqAttendance.emergencyPhone)
    }

    private fun getCache() {
        findViewById<EditText>(R.id.edvPerson)
            .setText(PrefsCache.getInstance().getString("emergencyContacts"))
        findViewById<EditText>(R.id.edvPhone)
            .setText(PrefsCache.getInstance().getString("emergencyPhone"))
    }

    //OSS 配置
    private var oss: String? = null

    /**
     * 走一遍流程
     * 1、上传图片。
     * 2、上传安全承诺书，家长签字单。
     * 3、提交。
     */
    private fun apply() {
        // The guard stops a second run while a submission is in progress, because apply is also
        // reached straight from the popup's confirm button.
        if (submitting) return
        startSubmit()
        //图片
        val l = uploadList
        showLoading(TAG)
        // Resets leaveAccessory to the server URLs only. Fresh uploads are appended later in
        // setUploadList.
        setServerList()
        val hasSignature = parentSignItems.isNotEmpty()
        // Only when there are no local attachments, rd2 is not checked and there are no signature
        // items does the request go out with no upload at all.
        if (l.isEmpty() && !findViewById<RadioButton>(R.id.rd2).isChecked && !hasSignature) {
            //无需上传文件，直接提交
            upload(reqAttendance)
        } else {
            getOss(l)
        }
    }

    /**
     * On success the button stays disabled and submitting stays true, so nothing can be sent
     * twice, and the screen closes after 500 ms. On failure the button is enabled again for a
     * retry.
     */
    private fun upload(req: ReqAttendance) {
        OkHttpUtil.getInstance().requestPostJson(
            Api().APPLY_ATTENDANCE, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    if (!isActivityActive()) return
                    findViewById<Button>(R.id.commit).isEnabled = false
                    submitting = true
                    ToastUtils.showResToast(R.string.提交成功)
                    dismissLoading()
                    finishAtTime(500, Bundle())
                }

                override fun OnFailed(e: String?, code: Int) {
                    if (!isActivityActive()) return
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                    resetSubmit()
                }
            }, getToken(), Gson().toJson(req)
        )
    }

    //获取上传文件 server folder,local folder,url
    private val uploadList: ArrayList<String>
        get() {
            // Example: ["drawable/pic_add.png", "/storage/emulated/0/a.jpg", "b.jpg"] returns the
            // compressed path of a.jpg and leaves serverList as ["b.jpg"]. If compression returns
            // an empty path, that file is dropped.
            val uploadCandidates = ArrayList<String>()
            serverList.clear()
            pic.forEach {
                // An entry is treated as local if its path contains "storage" or
                // DirManager.ROOT_PATH.
                if (it.contains("storage") || it.contains(DirManager.ROOT_PATH)) {
                    val imgPath = BitmapUtils().compressImageIfLarge(it)
                    if (!imgPath.isNullOrEmpty()) uploadCandidates.add(imgPath)
                } else if (!it.contains("pic_add")) serverList.add(it)
            }
            return uploadCandidates
        }


    //OSS 配置
    private fun getOss(urls :ArrayList<String>) {
        // Fetches the OSS settings once per submission. Every later upload copies them from the
        // oss field. An empty body is treated as a failed upload.
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (!isActivityActive()) return
                val ossJson = resp?.data ?: ""
                if (ossJson.isEmpty()) {
                    ToastUtils.showResToast(R.string.上传失败)
                    dismissLoading()
                    resetSubmit()
                    return
                }
                oss = ossJson
                // With no attachments to upload, it goes straight to the commitment and signature
                // steps.
                if (urls.isEmpty()){
                    startUploadChain()
                }else{
                    uploadFiles(urls)
                }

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
     * Handles failure itself with a toast, closing the loading dialog and resetSubmit, so callers
     * only supply the success step. Each task is registered so onDestroy can cancel it.
     */
    private fun executeOss(json: String, onSuccess: (data: String) -> Unit) {
        val oss = AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(data: String) {
                if (!isActivityActive()) return
                onSuccess(data)
            }

            override fun OnProgress(progress: Long, total: Long) {}
            override fun OnFailed(fail: String) {
                if (!isActivityActive()) return
                ToastUtils.showFormattedToast(getString(R.string.上传失败) + fail)
                dismissLoading()
                resetSubmit()
            }
        })
        ossTasks.add(oss)
        oss.execute(json)
    }

    /**
     * Sends all attachment files in one task. The OSS settings are copied with a "path" key added
     * that holds the paths joined by commas, for example "a.jpg,b.jpg".
     */
    private fun uploadFiles(urls:ArrayList<String>) {
        JSONObject(oss).apply {
            put("path", urls.joinToString(","))
        }.toString().let { json ->
            executeOss(json) { data ->
                val arrFile = GsonUtil.parseList(data, ResFile().javaClass)
                if (arrFile.isNullOrEmpty()) {
                    ToastUtils.showFormattedToast(getString(R.string.上传失败))
                    dismissLoading()
                    resetSubmit()
                    return@executeOss
                }
                setUploadList(arrFile)
            }
        }
    }

    //设置上传图片url
    private fun setUploadList(arrFile: ArrayList<ResFile>) {
        // Resets leaveAccessory to the server URLs again before appending. Example: serverList
        // [u1] and uploads [u2, u3] give "u1,u2,u3".
        setServerList()
        //传file
        arrFile.forEach {
            if (reqAttendance.leaveAccessory.isNullOrEmpty())
                reqAttendance.leaveAccessory = (it.fileUrl)
            else
                reqAttendance.leaveAccessory += "," + it.fileUrl
        }
        startUploadChain()
    }

    /**
     * The commitment photo goes first, and only when rd2 is checked. Then the signatures go up,
     * starting from index 0.
     */
    private fun startUploadChain() {
        if (findViewById<RadioButton>(R.id.rd2).isChecked) uploadSafe()
        else uploadNextParentSign(0)
    }

    //安全承诺书
    private fun uploadSafe() {
        // If promisePhotos does not name an existing file, for example because it is empty or
        // already a URL, it is left as it is and the chain moves on.
        if (!File(reqAttendance.promisePhotos.orEmpty()).exists()) {
            uploadNextParentSign(0)
            return
        }
        JSONObject(oss).apply {
            put("path", reqAttendance.promisePhotos)
        }.toString().let { json ->
            executeOss(json) { data ->
                val arrFile = GsonUtil.parseList(data, ResFile().javaClass)
                if (!arrFile.isNullOrEmpty()) {
                    // The local path is replaced by the returned URL, so the request carries the
                    // URL.
                    reqAttendance.promisePhotos = (arrFile[0].fileUrl)
                    uploadNextParentSign(0)
                } else {
                    ToastUtils.showFormattedToast(getString(R.string.安全承诺书) + getString(R.string.上传失败))
                    dismissLoading()
                    resetSubmit()
                }
            }
        }
    }

    /**
     * Set when a row image in the per-school signature list is tapped. onActivityResult sends the
     * next picked image to this item ahead of every other target and then clears it.
     */
    private var pendingSignItem: ParentSignItem? = null

    /**
     * Works through the list one item at a time: each upload's success callback moves on to the
     * next index. Items that already have a URL, or have no local path, are skipped. Example: [A
     * with a URL, B with a local path] skips A, uploads B, then submits.
     */
    private fun uploadNextParentSign(index: Int) {
        if (index >= parentSignItems.size) {
            submitWithSignatures()
            return
        }
        val item = parentSignItems[index]
        if (!item.uploadedUrl.isNullOrEmpty()) {
            uploadNextParentSign(index + 1)
            return
        }
        if (item.localPath.isNullOrEmpty()) {
            uploadNextParentSign(index + 1)
            return
        }
        // The school name is added in full-width brackets so a failure toast says which school's
        // signature failed.
        val label = if (item.universityName.isNullOrEmpty()) {
            getString(R.string.家长签字单)
        } else {
            getString(R.string.家长签字单) + "（" + item.universityName + "）"
        }
        uploadSingleParentSign(item.localPath, label) { url ->
            item.uploadedUrl = url
            // Keeps signatureForm equal to the first item's value after each upload.
            syncSingleSignDisplay()
            uploadNextParentSign(index + 1)
        }
    }

    /**
     * Uploads one file and passes the first returned fileUrl to onOk. An empty result ends the
     * submission with a toast that uses the given label.
     */
    private fun uploadSingleParentSign(path: String, label: String, onOk: (String) -> Unit) {
        JSONObject(oss).apply {
            put("path", path)
        }.toString().let { json ->
            executeOss(json) { data ->
                val arrFile = GsonUtil.parseList(data, ResFile().javaClass)
                if (!arrFile.isNullOrEmpty()) {
                    onOk(arrFile[0].fileUrl!!)
                } else {
                    ToastUtils.showFormattedToast(label + getString(R.string.上传失败))
                    dismissLoading()
                    resetSubmit()
                }
            }
        }
    }

    /**
     * Gives each selected class the signature URL of its own university. Classes under the same
     * university share one URL, and a class with no matching item gets "".
     */
    private fun submitWithSignatures() {
        reqAttendance.leaveClassesDTOS.forEach { org ->
            val item = parentSignItems.find { it.universityId == org.universityId }
            org.signatureForm = (item?.uploadedUrl ?: "")
        }
        upload(reqAttendance)
    }

    //更新字符串 平台地址
    private fun setServerList() {
        // Example: serverList [u1, u2] gives "u1,u2"; an empty serverList leaves "".
        reqAttendance.leaveAccessory = ""
        serverList.forEach {
            if (reqAttendance.leaveAccessory.isNullOrEmpty())
                reqAttendance.leaveAccessory = it
            else
                reqAttendance.leaveAccessory += ",$it"
        }
    }

    /**
     * The user id is added straight onto the end of the endpoint path. A success replaces the
     * teacher list and then, depending on editingLeave, refills the record or sets up the school.
     */
    private fun getTeachers() {
        OkHttpUtil.getInstance()
            .requestAsyncGet(Api().GET_ATTENDANCE_TEACHERS + user_2?.id, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    teachers.clear()
                    teachers.addAll(
                        GsonUtil.parseList(
                            resp?.data,
                            ResTeacher().javaClass
                        )
                    )
                    if (editingLeave != null) {
                        setupEditMode()
                    } else {
                        setSchool()
                    }
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken())
    }

    //图片适配器
    private fun setImgAdapter() {
        if (pic.size > 1) {
            adapter.notifyDataSetChanged()
        } else {
            adapter = ImgAdapter(pic, this@ApplyAttendanceActivity)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        }
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(position: Int, data: String) {
                if (pic[position].contains("pic_add")) {
                    if (hasPermission()) {
                        choiceUploadUtil?.setMAX(MAX)
                        choiceUploadUtil?.setPic(pic, true)
                        choiceUploadUtil?.showMatisseDialog()
                    } else {
                        requestPermission()
                    }
                } else {
                    showImgDialog(pic, position)
                }
            }
        })
    }

    //照相 相册 回调
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (choiceUploadUtil != null) {
                when (requestCode) {
                    272 -> {
                        // A missing or deleted file shows the upload-failed toast and clears the
                        // pick targets.
                        val path = choiceUploadUtil!!.path
                        if (path.isNullOrEmpty() || !File(path).exists()) {
                            ToastUtils.showFormattedToast(getString(R.string.上传失败))
                            resetPickTarget()
                            return
                        }
                        try {
                            pendingSignItem?.let { item ->
                                item.localPath = path
                                item.itemView?.findViewById<ImageView>(R.id.ivParentImg)?.let {
                                    ImageLoader2.loadImageWithCache(this, it, path)
                                }
                                item.itemView?.findViewById<ImageView>(R.id.ivParentDelete)?.let {
                                    it.visibility = View.VISIBLE
                                }
                                pendingSignItem = null
                                return
                            }
                            if (findViewById<ImageView>(R.id.ivSafe).isSelected) {
                                reqAttendance.promisePhotos = (path)
                                findViewById<ImageView>(R.id.ivDelete).visibility = (View.VISIBLE)
                                ImageLoader2.loadImageWithCache(this, findViewById<ImageView>(R.id.ivSafe), path)
                                findViewById<ImageView>(R.id.ivSafe).isSelected = false
                                return
                            }
                            if (findViewById<ImageView>(R.id.ivParent).isSelected) {
                                setSingleParentSignPath(path)
                                findViewById<ImageView>(R.id.ivDelete2).visibility=View.VISIBLE
                                ImageLoader2.loadImageWithCache(this, findViewById<ImageView>(R.id.ivParent), path)
                                findViewById<ImageView>(R.id.ivParent).isSelected = false
                                return
                            }
                            // When no other target is marked, the image is appended to the
                            // attachment grid through addPic's cap.
                            addPic(path)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ToastUtils.showFormattedToast(e.message.toString())
                        }
                    }

                    // For the grid, the returned list replaces the current pic entries; the grid
                    // is rebuilt from the placeholder plus that list.
                    273 -> if (data != null && data.extras != null) {
                        val dataList = data.extras!!.getStringArrayList("data")
                        val isAll = data.extras!!.getBoolean("isAll", false)
                        if (pendingSignItem != null) {
                            if (!dataList.isNullOrEmpty()) {
                                val item = pendingSignItem!!
                                item.localPath = dataList[0]
                                item.itemView?.findViewById<ImageView>(R.id.ivParentImg)?.let {
                                    ImageLoader2.loadImageWithCache(this, it, dataList[0])
                                }
                                item.itemView?.findViewById<ImageView>(R.id.ivParentDelete)?.let {
                                    it.visibility = View.VISIBLE
                                }
                            }
                            pendingSignItem = null
                            return
                        }
                        if (findViewById<ImageView>(R.id.ivSafe).isSelected) {
                            if (!dataList.isNullOrEmpty()){
                                ImageLoader2.loadImageWithCache(this, findViewById<ImageView>(R.id.ivSafe), dataList[0])
                                reqAttendance.promisePhotos = (dataList[0])
                            }
                            findViewById<ImageView>(R.id.ivDelete).visibility = (View.VISIBLE)
                            findViewById<ImageView>(R.id.ivSafe).isSelected = false
                            return
                        }
                        if (findViewById<ImageView>(R.id.ivParent).isSelected) {
                            findViewById<ImageView>(R.id.ivDelete2).visibility=View.VISIBLE
                            if (!dataList.isNullOrEmpty()){
                                setSingleParentSignPath(dataList[0])
                                ImageLoader2.loadImageWithCache(this, findViewById<ImageView>(R.id.ivParent), dataList[0])
                            }

                            findViewById<ImageView>(R.id.ivParent).isSelected = false
                            return
                        }
                        pic.clear()
                        pic.add("drawable/pic_add.png")
                        addPic(dataList)
                    }

                    274 -> if (data != null && data.extras != null) {
                        val dataList = data.extras!!.getStringArrayList("data")
                        val isAll = data.extras!!.getBoolean("isAll", false)
                        pic.clear()
                        pic.add("drawable/pic_add.png")
                        addPic(dataList)
                    }

                    // Paths come from Matisse.obtainPathResult; a null result counts as an empty
                    // list.
                    275 -> {
                        val result = ArrayList<String>()
                        val dataList = Matisse.obtainPathResult(data)
                        result.addAll(dataList ?: ArrayList())
                        if (pendingSignItem != null) {
                            if (result.isNotEmpty()) {
                                val item = pendingSignItem!!
                                item.localPath = result[0]
                                item.itemView?.findViewById<ImageView>(R.id.ivParentImg)?.let {
                                    ImageLoader2.loadImageWithCache(this, it, result[0])
                                }
                                item.itemView?.findViewById<ImageView>(R.id.ivParentDelete)?.let {
                                    it.visibility = View.VISIBLE
                                }
                            }
                            pendingSignItem = null
                            return
                        }
                        if (findViewById<ImageView>(R.id.ivSafe).isSelected) {
                            if (result.isNotEmpty()){
                                ImageLoader2.loadImageWithCache(this, findViewById<ImageView>(R.id.ivSafe), result[0])
                                reqAttendance.promisePhotos = (result[0])
                            }
                            findViewById<ImageView>(R.id.ivDelete).visibility = (View.VISIBLE)
                            findViewById<ImageView>(R.id.ivSafe).isSelected = false
                            return
                        }
                        if (findViewById<ImageView>(R.id.ivParent).isSelected) {
                            findViewById<ImageView>(R.id.ivDelete2).visibility=View.VISIBLE
                            if (result.isNotEmpty()){
                                setSingleParentSignPath(result[0])
                                ImageLoader2.loadImageWithCache(this, findViewById<ImageView>(R.id.ivParent), result[0])
                            }

                            findViewById<ImageView>(R.id.ivParent).isSelected = false
                            return
                        }
                        pic.clear()
                        pic.add("drawable/pic_add.png")
                        addPic(result)
                    }

                    else -> showImgDialog(pic, 0)
                }
            }
        } else {
            resetPickTarget()
        }
    }

    /**
     * Clears all three target markers, so the next image that is not meant for a signature or
     * commitment goes to the grid.
     */
    private fun resetPickTarget() {
        pendingSignItem = null
        findViewById<ImageView>(R.id.ivSafe).isSelected = false
        findViewById<ImageView>(R.id.ivParent).isSelected = false
    }

    /**
     * Wraps a single path so it goes through the same cap and placeholder rules.
     */
    private fun addPic(str: String) {
        addPic(arrayListOf<String>(str))
    }

    //设置照片适配器及数据
    fun addPic(arr: List<String>?) {
        // Entries are appended first. Above MAX, entries are removed from the front, and the
        // placeholder goes first. Example: the placeholder plus 6 photos is 7 entries, so index 0
        // is removed, leaving 6 photos and no add button. At MAX or below, the placeholder is put
        // back at index 0 if it is missing.
        if (arr != null) pic.addAll(arr)
        if (pic.size > MAX)
            while (pic.size > MAX) pic.removeAt(0)
        else {
            if (!pic[0].contains("pic_add"))
                pic.add(0, "drawable/pic_add.png")
        }
        adapter.notifyDataSetChanged()
    }

    //显示大图 dialog
    private fun showImgDialog(pic: String) {
        // The preview shows this one path, opened at position 0.
        val pics = ArrayList<String>()
        pics.add(pic)
        val dialog = ImgShowDialog.createWithListAndPosition(pics, 0)
        dialog.show(supportFragmentManager, TAG)
    }

    //显示大图
    internal fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        // Receives the live pic list, and the grid is redrawn when the dialog closes.
        val dialog = ImgShowDialog.createWithListAndPosition(pic, pos)
        dialog.setOnDismiss { adapter.notifyDataSetChanged() }
        dialog.show(supportFragmentManager, TAG)
    }

    //picker
    private fun showPicker(t: Int) {
        // The picker runs from now to 31 December of next year. Date().year counts from 1900, so
        // in year Y, adding 1900 and then 1 gives Y+1.
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        endDate[Date().year + 1900 + 1, Calendar.DECEMBER] = 31

        PickerFactory.buildFullDateTimePicker(this, startDate, endDate, object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View?) {
                    if (t == 1)
                        findViewById<TextView>(R.id.tvStart).text =
                            DateUtils.formatDate(date, "yyyy-MM-dd HH:mm")
                    else
                        findViewById<TextView>(R.id.tvEnd).text =
                            DateUtils.formatDate(date, "yyyy-MM-dd HH:mm")
                    // The duration is checked again after every pick, so an invalid pair is
                    // corrected at once.
                    getTimes()
                }
            }).show()
    }

    //计算时间
    private fun getTimes() {
        // Does nothing until both fields are filled. A start more than a minute in the past is
        // cleared, an equal end is cleared, an end before the start swaps the two, and an end more
        // than a year after the start is cleared. Example: 09:00 to 11:30 on the same day gives
        // diff 9,000,000 ms and leaveTime 9000.
        if (findViewById<TextView>(R.id.tvStart).text.toString().trim()
                .isNotEmpty()) {
            if (findViewById<TextView>(R.id.tvEnd).text.toString().trim()
                    .isNotEmpty()) {
                val start = DateUtils.parseDate(
                    findViewById<TextView>(R.id.tvStart).text.toString(),
                    "yyyy-MM-dd HH:mm"
                )
                val end = DateUtils.parseDate(
                    findViewById<TextView>(R.id.tvEnd).text.toString(),
                    "yyyy-MM-dd HH:mm"
                )
                // The 60,000 ms margin lets the current minute be chosen, because the picker only
                // works to the minute.
                if ((getServerTime() - start) > 60 * 1000) {
                    showToast(getString(R.string.开始时间不能小于当前时间))
                    findViewById<TextView>(R.id.tvStart).text = ""
                    return
                }
                if (end == start) {
                    showToast(getString(R.string.结束时间不能小于开始时间))
                    findViewById<TextView>(R.id.tvEnd).text = ""
                    return
                }
                if (end < start) {
                    showToast(getString(R.string.结束时间大于开始时间))
                    // After the swap, getTimes runs again, with the end now after the start.
                    changeDate()
                    return
                }

                val diff = end - start
                if (diff > oneYear) {
                    showToast(getString(R.string.请假时长超过一年))
                    findViewById<TextView>(R.id.tvEnd).text = ""
                    return
                }
                findViewById<TextView>(R.id.tvTimes).text = DateUtils.formatDurationDm(diff)
                // leaveTime is stored in seconds, while diff is in milliseconds.
                reqAttendance.leaveTime = diff / 1000
            }
        }
    }

    /**
     * Swaps the two texts as they are. getTimes then checks the swapped pair again.
     */
    private fun changeDate() {
        val start = findViewById<TextView>(R.id.tvStart).text.toString().trim()
        val end = findViewById<TextView>(R.id.tvEnd).text.toString().trim()
        findViewById<TextView>(R.id.tvStart).text = end
        findViewById<TextView>(R.id.tvEnd).text = start
        getTimes()
    }

    //择班
    private fun chooseClass() {
        // With several schools and a confirmed choice, the popup has already filled
        // leaveClassesDTOS, so it goes straight to apply. A single group with a single teacher is
        // picked automatically. Any other case opens the popup, whose confirm button calls apply.
        if (teachers.isEmpty()) {
            ToastUtils.showResToast(R.string.当前用户无班级归属)
            return
        }
        if (schools.size > 1 && schoolConfirmed) {
            apply()
            return
        }
        val groups = groupTeachers()
        if (groups.size == 1 && groups[0].teachers.size == 1) {
            // instructorId is set to the teacher's userId, the same mapping that the popup's
            // confirm button uses.
            val t = groups[0].teachers[0].apply { instructorId = userId }
            reqAttendance.leaveClassesDTOS.clear()
            reqAttendance.leaveClassesDTOS.add(t)
            apply()
            return
        }
        showClassChoicePopup(groups, false)
    }

    /**
     * Groups teachers under one university for the popup and for deciding whether there is more
     * than one school.
     */
    class ClassGroup(val universityId: Int, val universityName: String) {
        val teachers = ArrayList<ResTeacher>()
    }

    /**
     * localPath is a picked file that is not yet uploaded, and uploadedUrl is what gets sent.
     * itemView is the row in llParentContainer, if there is one, so a picked image can be shown in
     * it.
     */
    class ParentSignItem(
        val universityId: Int,
        val universityName: String,
        var localPath: String = "",
        var uploadedUrl: String = "",
        var itemView: View? = null
    )

    /**
     * Keeps the order in which universities first appear. Example: teachers with universities [1,
     * 2, 1] give group 1 with t0 and t2, then group 2 with t1. The groups are new on each call,
     * but the ResTeacher objects in them are shared.
     */
    private fun groupTeachers(): List<ClassGroup> {
        val organizationList = ArrayList<ClassGroup>()
        teachers.forEach { t ->
            val org = organizationList.find { it.universityId == t.universityId }
                ?: ClassGroup(t.universityId, t.universityName ?: "").also { organizationList.add(it) }
            org.teachers.add(t)
        }
        return organizationList
    }

    /**
     * Removes duplicate universities while keeping their order, shows their names joined by "、"
     * and clears any earlier signature state. It then queries every switch at once. The rows are
     * built once the last reply comes in.
     */
    private fun onOrganizationsSelected(selected: List<ResTeacher>) {
        val orgMap = linkedMapOf<Int, String>()
        selected.forEach { teacher ->
            orgMap[teacher.universityId] = teacher.universityName ?: ""
        }
        findViewById<TextView>(R.id.tvSchool).text = orgMap.values.joinToString("、")
        findViewById<TextView>(R.id.tvSchool).hint = ""
        findViewById<RelativeLayout>(R.id.rlParent).visibility = View.GONE
        findViewById<ImageView>(R.id.ivParent).setImageResource(R.mipmap.pic_add)
        reqAttendance.signatureForm = ""
        findViewById<ImageView>(R.id.ivDelete2).visibility=View.GONE
        findViewById<LinearLayout>(R.id.llParentContainer).removeAllViews()
        parentSignItems.clear()

        val enabledItems = ArrayList<ParentSignItem>()
        // Counts down on both success and error. Example: three schools start at 3, and only the
        // reply that brings it to 0 closes the loading dialog and builds the rows.
        var pendingQueries = orgMap.size
        switchQueryFailed = false
        failedOrgNames.clear()
        showLoading(TAG)
        orgMap.forEach { (orgId, orgName) ->
            getSchoolSwitch(orgId, { enabled ->
                if (enabled) {
                    // Items are added in the order the replies arrive, which may differ from the
                    // order of the schools on screen.
                    enabledItems.add(ParentSignItem(orgId, orgName))
                }
                pendingQueries--
                if (pendingQueries == 0) {
                    dismissLoading()
                    buildParentSignItems(enabledItems)
                }
            }, {
                failedOrgNames.add(orgName)
                switchQueryFailed = true
                pendingQueries--
                if (pendingQueries == 0) {
                    dismissLoading()
                    buildParentSignItems(enabledItems)
                    // The schools that did replay are still given rows, but switchQueryFailed now
                    // blocks check until the schools are chosen again.
                    ToastUtils.showFormattedToast(getString(R.string.hint_school_switch_query_failed) + failedOrgNames.joinToString("、"))
                }
            }, withLoading = false)
        }
    }

    /**
     * Rebuilds one row per item and keeps each row in itemView, so onActivityResult can show the
     * picked image there. The delete button clears both the path and the URL, so check asks for
     * that signature again.
     */
    private fun buildParentSignItems(items: List<ParentSignItem>) {
        if (!isActivityActive()) return
        findViewById<LinearLayout>(R.id.llParentContainer).removeAllViews()
        parentSignItems.clear()
        parentSignItems.addAll(items)
        parentSignItems.forEach { item ->
            val row = layoutInflater.inflate(
                R.layout.item_parent_signature,
                findViewById(R.id.llParentContainer),
                false
            )
            row.findViewById<TextView>(R.id.tvParentTitle).text =
                SpanStringUtils.setTextColor(
                    "*   " + getString(R.string.家长签字单) + "（" + item.universityName + "）",
                    "*",
                    AppConfig.COLOR_ERR
                )
            val ivImg = row.findViewById<ImageView>(R.id.ivParentImg)
            val ivDel = row.findViewById<ImageView>(R.id.ivParentDelete)
            item.itemView = row
            ivImg.setOnClickListener {
                if (hasPermission()) {
                    // The target is only set once permission is granted; otherwise permission is
                    // requested and the tap has no further effect.
                    pendingSignItem = item
                    choiceUploadUtil?.setMAX(1)
                    choiceUploadUtil?.setPic(ArrayList(), false)
                    choiceUploadUtil?.showMatisseDialog()
                } else {
                    requestPermission()
                }
            }
            ivDel.setOnClickListener{
                item.localPath=""
                item.uploadedUrl=""
                ivImg.setImageResource(R.mipmap.pic_add)
                ivDel.visibility=View.GONE}
            findViewById<LinearLayout>(R.id.llParentContainer).addView(row)
        }
    }

    /**
     * Feeds the static single-signature row. The first item wins, and a local path takes priority
     * over an uploaded URL.
     */
    private fun singleSignPath(): String {
        val item = parentSignItems.firstOrNull()
        if (item != null) {
            return item.localPath.ifEmpty { item.uploadedUrl }
        }
        return reqAttendance.signatureForm
    }

    private fun syncSingleSignDisplay() {
        reqAttendance.signatureForm = singleSignPath()
    }

    /**
     * Creates an item from the first school if there is none. With no schools at all it uses id 0
     * and an empty name. The URL is cleared so the new file is uploaded again.
     */
    private fun setSingleParentSignPath(path: String) {
        if (parentSignItems.isEmpty()) {
            val org = schools.firstOrNull()
            parentSignItems.add(
                ParentSignItem(org?.id ?: 0, org?.name ?: "")
            )
        }
        parentSignItems[0].localPath = path
        parentSignItems[0].uploadedUrl = ""
        syncSingleSignDisplay()
    }

    /**
     * Empties the first item, if there is one, and then sets signatureForm to match.
     */
    private fun clearSingleParentSign() {
        parentSignItems.firstOrNull()?.localPath = ("")
        parentSignItems.firstOrNull()?.uploadedUrl = ("")
        syncSingleSignDisplay()
    }

    /**
     * The items list mixes ClassGroup headers, present only when there are several schools, with
     * ResTeacher rows. Selection is stored in each ResTeacher's isSelected, which the popup's
     * confirm button then reads.
     */
    inner class ClassChoiceAdapter(
        private val items: List<Any>,
        private val groups: List<ClassGroup>,
        private val multiSchool: Boolean
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var TYPE_HEADER = 0
        private val TYPE_CLASS = 1

        /**
         * With one school there are no headers in items, so every row uses the class layout.
         */
        override fun getItemViewType(position: Int) =
            if (multiSchool && items[position] is ClassGroup) TYPE_HEADER else TYPE_CLASS

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == TYPE_HEADER) {
                val v = layoutInflater.inflate(R.layout.item_class_group_header, parent, false)
                HeaderVH(v)
            } else {
                val v = layoutInflater.inflate(R.layout.item_class_group_child, parent, false)
                ClassVH(v)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when {
                holder is ClassVH -> holder.bind(items[position] as ResTeacher)
                holder is HeaderVH -> holder.bind(items[position] as ClassGroup)
            }
        }

        override fun getItemCount() = items.size

        inner class HeaderVH(v: View) : RecyclerView.ViewHolder(v) {
            val adapter get() = this@ClassChoiceAdapter
            private val tvName: TextView = v.findViewById(R.id.tvSchoolName)
            private val tvAll: TextView = v.findViewById(R.id.tvSelectAll)

            fun bind(group: ClassGroup) {
                tvName.text = group.universityName
                // allSelected is worked out at bind time. A tap sets every teacher in the group to
                // the opposite value, and notifyDataSetChanged rebinds the list so the label
                // updates.
                val allSelected = group.teachers.isNotEmpty() &&
                    group.teachers.all { it.isSelected }
                tvAll.setText(if (allSelected) R.string.取消全选 else R.string.全选)
                tvAll.setOnClickListener {
                    val newState = !allSelected
                    group.teachers.forEach { it.isSelected = newState }
                    notifyDataSetChanged()
                }
            }
        }

        inner class ClassVH(v: View) : RecyclerView.ViewHolder(v) {
            val adapter get() = this@ClassChoiceAdapter
            private val tvCls: TextView = v.findViewById(R.id.tvClassName)
            private val tvTeacher: TextView = v.findViewById(R.id.tvTeacherName)
            val ck: CheckBox = v.findViewById<CheckBox>(R.id.ckClass)
            fun bind(t: ResTeacher) {
                tvCls.text = t.classesName
                tvTeacher.text = t.instructorName
                ck.isChecked = t.isSelected
                // When the click arrives, the checkbox has already toggled itself, so its new
                // state is copied into the teacher.
                ck.setOnClickListener {
                    t.isSelected = ck.isChecked
                }
                // Tapping the class name toggles the teacher and updates the checkbox by hand.
                tvCls.setOnClickListener {
                    t.isSelected = !t.isSelected
                    ck.isChecked = t.isSelected
                }
            }
        }
    }

    /**
     * Pre-ticks the earlier teacher, then builds a flat list with a header per school. Confirming
     * with nothing ticked shows a toast and leaves the popup open. Otherwise the ticked teachers,
     * with instructorId set to userId, replace leaveClassesDTOS.
     */
    private fun showClassChoicePopup(groups: List<ClassGroup>, fromSchoolBar: Boolean) {
        if (teacherId > 0) {
            groups.forEach { g ->
                g.teachers.forEach { t ->
                    if (t.userId == teacherId) t.isSelected = true
                }
            }
        }
        val v = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.pop_choice_leave_class, null
        )
        val rv = v.findViewById<RecyclerView>(R.id.rv_class)
        val tvCancel = v.findViewById<TextView>(R.id.tv_cancel)
        val tvConfirm = v.findViewById<TextView>(R.id.tv_comfirm)
        // The same mPopupWindow field is also set by showTempletePop, so it holds whichever popup
        // opened last.
        mPopupWindow = PopupWindow(v,  ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT)
        val drawable = resources.getDrawable(R.drawable.transparent)

        // Headers are added only when the teachers span more than one school.
        val multi = groups.size > 1
        val items = ArrayList<Any>().apply {
            groups.forEach { group ->
                if (multi) add(group)
                addAll(group.teachers)
            }
        }
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = ClassChoiceAdapter(items, groups, multi)

        tvCancel.setOnClickListener { mPopupWindow?.dismiss() }
        tvConfirm.setOnClickListener {
            val selectedTeachers = ArrayList<ResTeacher>()
            groups.forEach { group ->
                group.teachers.forEach { t ->
                    if (t.isSelected) {
                        t.instructorId = t.userId
                        selectedTeachers.add(t)
                    }
                }
            }
            if (selectedTeachers.isEmpty()) {
                ToastUtils.showFormattedToast(getString(R.string.请选择班级))
                return@setOnClickListener
            }
            reqAttendance.leaveClassesDTOS.clear()
            reqAttendance.leaveClassesDTOS.addAll(selectedTeachers)
            mPopupWindow?.dismiss()
            // From the school bar, the choice only confirms the schools and starts the signature
            // switch queries. From chooseClass, it goes straight on to apply.
            if (fromSchoolBar) {
                schoolConfirmed = true
                onOrganizationsSelected(selectedTeachers)
            } else {
                apply()
            }
        }

        // With a background set and outside touches allowed, tapping outside closes this popup.
        mPopupWindow?.setBackgroundDrawable(drawable)
        mPopupWindow?.isOutsideTouchable = true
        mPopupWindow?.isFocusable = true
        mPopupWindow?.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }
    //安全承诺书
    private fun showSafePop() {

        // Any exception while building or showing the popup is caught and ignored. The popup is
        // also skipped if the activity is finishing.
        try {
            val safeBook = PopWindowUtil.getSafeBook(this,"https://www.school-app.example/appstatic/help/safetyCommitment.html")
            if (!isFinishing)
                safeBook!!.showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle))
        } catch (ignored: Exception) {
        }
    }

    //使用须知
    private fun showTempletePop() {
        // Covers the whole screen. Outside touches are off, so only btn_yes closes it.
        val v = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.pop_safe_templete, null
        )
        val btnY = v.findViewById<Button>(R.id.btn_yes)
        val tvAgreement = v.findViewById<TextView>(R.id.wvAgreement)
        mPopupWindow = PopupWindow(
            v, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val drawable = resources.getDrawable(R.drawable.transparent)
        btnY.setOnClickListener {
            mPopupWindow?.dismiss()
        }

        mPopupWindow?.setBackgroundDrawable(drawable)
        mPopupWindow?.isOutsideTouchable = false
        mPopupWindow?.isFocusable = true
        mPopupWindow?.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    /**
     * Only logs the call before passing to the superclass.
     */
    override fun onStart() {
        LogUtil.error("-------------onStart")
        super.onStart()
    }

    /**
     * 代码中需要处理的事情：
     * 在Handler在onDestroy()中移除未执行的任务
     * 在后台任务返回UI线程更新UI时判断Activity的状态
     */

    override fun onDestroy() {
        // Removing message 0 stops the delayed safety popup on a destroyed screen. Each OSS task
        // still running is asked to cancel with false, and the list is then cleared.
        handler.removeMessages(0)
        ossTasks.forEach { it.cancel(false) }
        ossTasks.clear()
        super.onDestroy()
    }

    /**
     * Only logs the call before passing to the superclass.
     */
    override fun onRestart() {
        LogUtil.error("-------------onRestart")
        super.onRestart()
    }
}
