/*
 * Lets a user create, view, edit or delete one classroom patrol record with photos attached.
 * init(bundle) picks the mode: with no "obj" extra the screen opens editable for a new record,
 * otherwise the passed record's id is fetched by getDetail and shown read-only by showInView.
 * Commit runs checkCommit (validate and fill req), then checkFiles (split local from server
 * paths), then uploadFiles, and ends in doUpdate when patrol has an id above 0 or in doCommit
 * otherwise. The pic list is shared by the adapter, the preview dialog and the upload step, and
 * course (from queryTable or getDetail) supplies the timetable fields copied into req.
 */
package com.norroza.online.edu.view.activity.images_manage.course_classroom

import unnamed.isServerPath
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.ImagePatrolApi
import com.norroza.online.edu.api.bean.request.iamges_patrol.ReqCourseClassroom
import com.norroza.online.edu.api.bean.response.ImgBean
import com.norroza.online.edu.api.bean.response.images_manage.ClassroomCourse
import com.norroza.online.edu.api.bean.response.images_manage.CourseClassroomImageList
import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles
import com.norroza.online.edu.base.CustomClickListener
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.EditableImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.ObsUploadFlowUtils
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.images_manage.PlaceChoiceListActivity
import com.norroza.online.edu.widget.ClassroomCourseView
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.EditableImgShowDialog
import com.norroza.online.edu.widget.MessageDialog

import java.util.Calendar
import java.util.Date

import unnamed.AppConfig
import unnamed.DateUtils
import com.zhihu.matisse.Matisse
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.show
import unnamed.toDateHourMinute

/**
 * 课室巡查
 */
class CourseClassRoomPatrolActivity : UIActivity() {

    /**
     * Used as the request tag for every OkHttpUtil call and as the dialog tag, except uploadFiles,
     * which shows loading with mTag.
     */
    private val tag = this::class.java.name
    /**
     * Flipped by btnModify through setEditable, so each press switches between edit and read-only
     * mode.
     */
    private var editable = true
    /**
     * Location fields come from three places: the intent extras (notify), the place-choice result
     * (CHOICE_REQ / CHOICE_CODE) and a loaded record (showInView); checkCommit copies them into
     * req.
     */
    private var schoolId = -1
    private var campusId: Long = -1
    private var number = "" // 课室编号
    private var areaId = -1
    private var areaName = ""
    private var campusName = ""
    /**
     * The adapter is built over this same list instance, so code that changes pic and then
     * notifies the adapter updates the grid without copying.
     */
    private val pic = ArrayList<ImgBean>()
    /**
     * Caps the picture count: addPic drops the oldest entries above it, and it is passed to
     * choiceUploadUtil, the adapter and the tvImg label.
     */
    private var MAX = 6
    /**
     * setImgAdapter replaces this instance whenever pic has at most one entry.
     */
    private var adapter: EditableImgAdapter? = EditableImgAdapter(pic)
    private var patrolType = 1
    /**
     * Timetable entry for the chosen classroom and time; null when the server data is the text
     * "null", and every course field written into req is then null.
     */
    private var course: ClassroomCourse? = null
    /**
     * Set only for an existing record; a non-null patrol with id above 0 makes the upload end in
     * doUpdate instead of doCommit.
     */
    private var patrol: CourseClassroomImageList? = null
    /**
     * Milliseconds sent as the patrolTime query parameter of queryTable; set by setEditable(true)
     * and by the time picker.
     */
    private var patrolTime: Long = 0L
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    /**
     * Request codes compared in onActivityResult; a result with CHOICE_REQ is merged into the
     * intent extras, and one with CHOICE_CODE only updates school, campus and number.
     */
    private val CHOICE_CODE = 281
    private val CHOICE_REQ = 293 //选择地点
    /**
     * Filled field by field in checkCommit, with pictureUrl added after upload, then serialized as
     * the JSON body for both create and update.
     */
    private val req: ReqCourseClassroom = ReqCourseClassroom() //请求参数

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init, because every init step looks views up with
        // findViewById.
        setContentView(R.layout.activity_course_images_patrol)
        init()
    }

    /**
     * Both lists are cleared and refilled by checkFiles on each commit: waitUpload holds local
     * paths to upload, sever holds paths already on the server.
     */
    private val waitUpload = ArrayList<String>()
    private val sever = ArrayList<String>()

    private fun init() {
        // Runs before choiceUploadUtil is created; the adapter listener reads choiceUploadUtil
        // only when tapped, so the early setImgAdapter calls made from here still work.
        init(intent.extras)
        choiceUploadUtil =
            FileChoiceUploadUtil(this as AppCompatActivity).apply { setMAX(MAX) }    //选择文件 （相册 本地文件）
        setImgAdapter()
        adapter?.editable = true
    }

    /**
     * Copies the location extras into fields and labels, then reloads the timetable for that place
     * through queryTable. A missing int key gives 0 and a missing campusId gives -1.
     */
    private fun notify(bd: Bundle?) {
        if (bd == null) return
        schoolId = bd.getInt("schoolId")
        areaId = bd.getInt("areaId")
        campusName = bd.getString("campusName", "")
        areaName = bd.getString("areaName", "")
        campusId = bd.getLong("campusId", -1L)
        number = bd.getString("number", "")
        // The school label is only overwritten by a non-empty schoolName, so a place result
        // without that key keeps the current label.
        if (!bd.getString("schoolName").isNullOrEmpty()) {
            val view = findViewById<TextView>(R.id.tvSchool)
            view.text = bd.getString("schoolName")
        }
        val view1 = findViewById<TextView>(R.id.tvCampus)
        view1.text = campusName
        val view2 = findViewById<TextView>(R.id.edvPlace)
        view2.text = areaName
        val view3 = findViewById<TextView>(R.id.tvTime)
        if (view3.text != null)
            queryTable()
    }

    /**
     * An empty or missing "obj" extra means a new record: titled addPatrol, filled from the extras
     * and made editable. A non-empty one is parsed as a CourseClassroomImageList, and only its id
     * is used, to fetch the full record.
     */
    private fun init(bd: Bundle?) {
        findViewById<RecyclerView>(R.id.rvList).apply {
            layoutManager = GridLayoutManager(this@CourseClassRoomPatrolActivity, 4)
        }
        bd?.let {
            if (it.getString("obj", "").isNullOrEmpty()) {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(
                    resources.getString(R.string.addPatrol),
                    this
                )
                notify(it)
                setType(it.getInt("type"))
                setEditable(true)
            } else {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(
                    resources.getString(R.string.patrolContent),
                    this
                )
                patrol = GsonUtil.fromJsonTyped(
                    it.getString("obj"),
                    CourseClassroomImageList::class.java
                )
                getDetail(patrol!!.id)
            }
        }
        // Switching into edit mode through this button also resets patrolTime to the current
        // server time, because setEditable(true) does so.
        findViewById<Button>(R.id.btnModify).setOnClickListener {
            setEditable(!editable)
        }
        findViewById<Button>(R.id.btnDelete).setOnClickListener {
            showConfirm()
        }
        //提交
        findViewById<Button>(R.id.btnCommit).setOnClickListener(object : CustomClickListener() {
            override fun onNoDoubleClick(v: View) {
                showConfirmDlg(object : MessageDialog.ButtonClickListener {
                    override fun onClick(view: View?, action: Int) {
                        if (action == 1)
                            checkCommit()
                    }

                }, getString(R.string.commitToast))
            }
        })
        findViewById<RelativeLayout>(R.id.rlPlace).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The place picker receives this screen's extras plus type 2, and its result comes
                // back under CHOICE_REQ.
                val bundle = intent.extras
                bundle?.putInt("type", 2)
                startActivityForResult(
                    PlaceChoiceListActivity().javaClass,
                    bundle!!,
                    CHOICE_REQ
                )
            }

        })
    }

    /**
     * 课室巡查信息
     */
    private fun showInView() {
        // Runs first so the screen is read-only before the record's values are written into it.
        setEditable(false)
        patrol?.let {
            this.schoolId = it.universityId
            this.areaId = it.classroomId
            this.campusId = it.campusId.toLong()
            this.campusName = it.campusName
            this.areaName = it.classroomName
            this.number = it.classroomNumber
            findViewById<TextView>(R.id.tvSchool).text = it.universityName
            findViewById<TextView>(R.id.edvPlace).text = it.classroomName
            TextStyleUtils.setRightDrawable(findViewById(R.id.tvTime), 0, null)    //清除右侧图标
            if (it.campusName.isNotEmpty()) {
                findViewById<RelativeLayout>(R.id.rlCampus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvCampus).text = it.campusName
            }
            findViewById<TextView>(R.id.tvTime).text = it.patrolTime
            findViewById<TextView>(R.id.tvSubTime).text = it.submitTime
            // patrolResult 0 shows 不合格 and reveals the reason row; any other value shows 合格 and
            // hides it.
            findViewById<TextView>(R.id.tvResult).text =
                getString(if (it.patrolResult == 0) R.string.不合格 else R.string.合格)
            findViewById<RelativeLayout>(R.id.rlContent).visibility =
                if (it.patrolResult == 0) View.VISIBLE else View.GONE
            findViewById<ClearEditText>(R.id.edvContent).setText(it.reason)
            setType(patrolType)

            // pictureUrl is a ";"-separated list, for example "a;b" gives two ImgBean entries with
            // paths "a" and "b", added after whatever pic already holds.
            val pictures = it.pictureUrl.split(";").toList()
            pictures.forEach {
                pic.add(ImgBean(null, it))
            }
            setImgAdapter()
            findViewById<RelativeLayout>(R.id.rlSubTime).show(true)
        }
    }

    /**
     * 相关课程
     */
    private fun showCourse() {
        // course may be null here, which is the case whenever the server returned "null" data.
        findViewById<ClassroomCourseView>(R.id.cvInfo).initDetail(course)
    }

    private fun setType(select: Int) {
        patrolType = select
    }

    @SuppressLint("StringFormatInvalid")
    private fun setEditable(canEdit: Boolean) {
        editable = canEdit
        findViewById<RelativeLayout>(R.id.rlPlace).isEnabled = canEdit
        findViewById<RelativeLayout>(R.id.rlPlace).isEnabled = canEdit
        findViewById<ClearEditText>(R.id.edvContent).isEnabled = canEdit
        if (canEdit) {
            findViewById<Button>(R.id.btnCommit).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llBottom).visibility = View.GONE
            // Greys the last eight characters of the formatted 上传图片数 text, then colours the
            // leading "*" red.
            findViewById<TextView>(R.id.tvImg).text = TextStyleUtils.colorSpan(
                TextStyleUtils.highlightText(
                    "* ${getString(R.string.上传图片数, MAX)}",
                    getString(R.string.上传图片数, MAX).substring(
                        getString(R.string.上传图片数, MAX).length - 8,
                        getString(R.string.上传图片数, MAX).length
                    ),
                    "#999999",
                    1f
                ), "*", AppConfig.colorRed
            )
            val imgNext = resources.getDrawable(R.mipmap.btn_next)
            TextStyleUtils.setRightDrawable(findViewById(R.id.tvTime), 1, imgNext)
            TextStyleUtils.setRightDrawable(findViewById(R.id.tvResult), 1, imgNext)
            // Uses the server clock when MyApplication provides one and falls back to the device
            // clock; this replaces any time loaded from a record.
            patrolTime = MyApplication.getInstance()?.serverNowTime ?: System.currentTimeMillis()
            findViewById<TextView>(R.id.tvTime).text = patrolTime.toDateHourMinute()
            // The timetable is only queried once a classroom is known, that is when areaId is
            // above 0.
            if (areaId > 0)
                queryTable()
            findViewById<RelativeLayout>(R.id.rlTime).setOnClickListener {
                showPicker()
            }

            findViewById<RelativeLayout>(R.id.rlResult).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    // Offers 合格 and 不合格 below the title bar; picking 不合格 shows the reason row that
                    // checkCommit then requires.
                    PopWindowUtil.getType2Pop(this@CourseClassRoomPatrolActivity,
                        findViewById<TextView>(R.id.tvResult).text.toString().trim(),
                        object : PopWindowUtil.StringResultListener {
                            override fun onResult(content: String) {
                                findViewById<TextView>(R.id.tvResult).text = content
                                if (content == getString(R.string.不合格)) {
                                    findViewById<RelativeLayout>(R.id.rlContent).visibility =
                                        View.VISIBLE
                                } else {
                                    findViewById<RelativeLayout>(R.id.rlContent).visibility =
                                        View.GONE
                                }
                            }
                        },
                        arrayOf(
                            getString(R.string.合格),
                            getString(R.string.不合格)
                        )
                    ).showAsDropDown(findViewById(R.id.cvTitle))
                }
            })
            setImgAdapter()
            adapter?.editable = true

        } else {
            findViewById<Button>(R.id.btnCommit).visibility = View.GONE
            findViewById<TextView>(R.id.tvImg).text =
                TextStyleUtils.highlightText(
                    "* ${getString(R.string.上传附件)}",
                    "*",
                    AppConfig.colorRed,
                    1.0f
                )
            TextStyleUtils.setRightDrawable(
                findViewById(R.id.tvTime),
                0,
                null
            )
            TextStyleUtils.setRightDrawable(
                findViewById(R.id.tvResult),
                0,
                null
            )

            TextStyleUtils.setRightDrawable(
                findViewById(R.id.edvPlace),
                0,
                null
            )

            // Empty listeners replace the edit-mode handlers, so taps on time and result do
            // nothing while read-only.
            findViewById<RelativeLayout>(R.id.rlTime).setOnClickListener {
            }
            findViewById<RelativeLayout>(R.id.rlResult).setOnClickListener {
            }
            setImgAdapter()
            adapter?.editable = false
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setImgAdapter() {
        if (pic.size > 1) {
            adapter?.notifyDataSetChanged()
        } else {
            adapter = EditableImgAdapter(pic)
            adapter?.max = MAX
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        }
        adapter?.mListener = { pos: Int, it: ImgBean? ->
            if (pos == 0) {
                it?.let {
                    showImgDialog(pic, pic.indexOf(it))
                }
            } else {
                if (hasPermission()) {
                    choiceUploadUtil?.showMatisseDialog()
                } else {
                    requestPermission()
                }
            }
        }
    }

    /**
     * 选择删除
     */
    private fun showConfirm() {
        // Dismisses on any button, and deletes the loaded record only on action 1.
        val msg = MessageDialog.createWithContent(getString(R.string.是否删除该条信息))
        msg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, action: Int) {
                msg.dismiss()
                if (action == 1)
                    delRecord(patrol!!.id)
            }
        })
        msg.show(supportFragmentManager, tag)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are handled, and all branches sit inside choiceUploadUtil?.also,
        // so none runs before init creates it.
        if (resultCode == RESULT_OK) {
            choiceUploadUtil?.also {
                // Request code 272 takes the single path held by choiceUploadUtil.path.
                if (requestCode == 272) {
                    addPic(it.path!!)
                } else if (requestCode == 275) {
                    // Rebuilds pic from the Matisse selection, keeping server pictures in front
                    // and dropping earlier local ones. Example: pic holds server "s1" and local
                    // "l1", and Matisse returns "n1" and "n2", so pic becomes s1, n1, n2.
                    val serverImg = ArrayList<ImgBean>()
                    val imagePaths = Matisse.obtainPathResult(data) ?: emptyList()

                    imagePaths.forEach { url ->
                        serverImg.add(ImgBean(null, url))
                    }
                    val old =
                        pic.filter { bean -> bean.path?.let { p -> p.isServerPath() } == true }
                    serverImg.addAll(0, old)
                    pic.clear()
                    addPic(serverImg)
                } else if (requestCode == CHOICE_CODE) {
                    data?.extras?.let { bd ->
                        this.schoolId = bd.getInt("schoolId")
                        this.campusId = bd.getLong("campusId", -1)
                        this.number = bd.getString("number", "")
                    }
                } else if (requestCode == CHOICE_REQ) {
                    // Merges the result extras over the intent extras, so returned keys override
                    // the old ones, then refreshes labels and the timetable through notify.
                    if (data?.extras != null) {
                        var bundle = intent.extras
                        bundle?.putAll(data.extras)
                        notify(bundle)
                    }
                } else {
                    // Any other request code opens the preview at the first picture.
                    showImgDialog(this.pic, 0)
                }
            }
        }
    }

    private fun addPic(str: String) {
        addPic(arrayListOf(ImgBean(null, str)))
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun addPic(arr: List<ImgBean>?) {
        arr?.let {
            pic.addAll(arr)
            while (pic.size > MAX) {
                pic.removeAt(0)
            }
            adapter?.notifyDataSetChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun showImgDialog(pic: ArrayList<ImgBean>, pos: Int) {
        // The dialog receives the same pic list, and the grid is refreshed when it is dismissed.
        val dialog = EditableImgShowDialog.newInstance(pic, pos)
        dialog.setOnDismiss {
            adapter?.notifyDataSetChanged()
        }
        dialog.show(supportFragmentManager, this::class.java.name)
    }

    @SuppressLint("StringFormatInvalid")
    internal fun checkCommit() {
        findViewById<Button>(R.id.btnCommit).isEnabled = false
        val time = findViewById<TextView>(R.id.tvTime).text.toString().trim()
        val place = findViewById<TextView>(R.id.edvPlace).text.toString().trim()
        val result = findViewById<TextView>(R.id.tvResult).text.toString().trim()
        val content = findViewById<ClearEditText>(R.id.edvContent).text.toString().trim()
        if (place.isEmpty()) {
            ToastUtils.showFormattedToast(
                getString(R.string.pleaseChoice) + getString(R.string.巡查地点)
            )
            findViewById<Button>(R.id.btnCommit).isEnabled = true
            return
        }
        if (result.isEmpty()) {
            ToastUtils.showFormattedToast(
                getString(R.string.pleaseChoice) + getString(R.string.patrolResult)
            )
            findViewById<Button>(R.id.btnCommit).isEnabled = true
            return
        }
        if (time.isEmpty()) {
            ToastUtils.showFormattedToast(
                getString(R.string.pleaseChoice) + getString(R.string.patrolTime)
            )
            findViewById<Button>(R.id.btnCommit).isEnabled = true
            return
        }
        if (result.contains(getString(R.string.不合格))) {
            if (content.isEmpty()) {
                ToastUtils.showFormattedToast(
                    getString(R.string.pleaseInput) + getString(R.string.notReason)
                )
                findViewById<Button>(R.id.btnCommit).isEnabled = true
                return
            }
        }
        if (pic.isEmpty()) {
            ToastUtils.showFormattedToast(
                getString(R.string.pleaseChoice) + getString(R.string.上传附件)
            )
            findViewById<Button>(R.id.btnCommit).isEnabled = true
            return
        }
        // Matches by the text shown in tvResult: any text containing 不合格 sends 0, anything else
        // sends 1.
        req.patrolResult = if (result.contains(getString(R.string.不合格))) 0 else 1
        req.classroomId = areaId
        req.classesName = course?.classesName
        req.courseId = course?.courseId
        req.classesId = course?.classesId
        req.campusId = campusId
        req.campusName = campusName
        req.classroomName = areaName
        req.classroomNumber = number

        req.classTimetableId = course?.classTimetableId
        req.courseName = course?.courseName
        req.courseStartTime = course?.courseStartTime
        req.courseEndTime = course?.courseEndTime
        // Built as week text, weekday, part of day, then section name. Example: weekNumber 5,
        // dayWeek 3, timeDay 1 gives the 周次值 text for 5, then " 周三 上午" followed by sectionName. A
        // dayWeek outside 1–6 gives 周日, and a timeDay outside 0–4 gives 晚上.
        req.courseSection =
            getString(R.string.周次值, course?.weekNumber) + " " +
                    when (course?.dayWeek) {
                        1 -> {
                            getString(R.string.周一)
                        }
                        2 -> {
                            getString(R.string.周二)
                        }
                        3 -> {
                            getString(R.string.周三)
                        }
                        4 -> {
                            getString(R.string.周四)
                        }
                        5 -> {
                            getString(R.string.周五)
                        }
                        6 -> {
                            getString(R.string.周六)
                        }
                        else -> {
                            getString(R.string.周日)
                        }
                    } + " " +
                    when (course?.timeDay) {
                        0 -> {
                            getString(R.string.早上)
                        }
                        1 -> {
                            getString(R.string.上午)
                        }
                        2 -> {
                            getString(R.string.中午)
                        }
                        3 -> {
                            getString(R.string.下午)
                        }
                        4 -> {
                            getString(R.string.傍晚)
                        }
                        else -> {
                            getString(R.string.晚上)
                        }
                    } + course?.sectionName

        req.teacherId = course?.teacherId
        req.teacherName = course?.teacherName
        req.reason = content
        // Parsed with the same "yyyy-MM-dd HH:mm" pattern the time picker writes into tvTime.
        req.patrolTime = DateUtils.parseDate(time, "yyyy-MM-dd HH:mm")
        req.universityId = this.schoolId
        req.universityName = findViewById<TextView>(R.id.tvSchool).text.toString()

        // The loading indicator stays up through checkFiles and the upload; it is dismissed by the
        // upload failure handler or by the create or update callbacks.
        showLoading(tag)
        checkFiles()
    }

    /**
     * Paths that FileUtil reports as local go to waitUpload, all others to sever, and null paths
     * are skipped. uploadFiles is called even when waitUpload is empty.
     */
    private fun checkFiles() {
        waitUpload.clear()
        sever.clear()
        pic.forEach { bean ->
            bean.path?.let {
                if (FileUtil().isLocalPath(it)) {
                    waitUpload.add(it)
                } else {
                    sever.add(it)
                }
            }
        }
        uploadFiles(waitUpload)
    }

    private fun showPicker() {
        val startCalendar = Calendar.getInstance()
        // The picker's lower bound is fixed; the upper bound is one minute past the current server
        // time.
        startCalendar.set(2023, 1, 1)
        val endCalendar = Calendar.getInstance()
        endCalendar.timeInMillis =
            (MyApplication.getInstance()?.serverNowTime ?: System.currentTimeMillis()) + 60 * 1000
        PickerFactory.buildFullDateTimePicker(this,
            startCalendar,
            endCalendar,
            object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date?, v: View?) {
                    // A selection later than the current time is rejected with a toast and the
                    // picker reopens. An accepted one updates patrolTime and tvTime and, when a
                    // classroom is set, reloads the timetable.
                    if (date!!.time <= (MyApplication.getInstance()?.serverNowTime
                            ?: System.currentTimeMillis())
                    ) {
                        patrolTime = date.time
                        findViewById<TextView>(R.id.tvTime).text =
                            DateUtils.formatDate(date, "yyyy-MM-dd HH:mm")
                        if (areaId > 0)
                            queryTable()
                    } else {
                        showToast(getString(R.string.endTimeHint))
                        showPicker()
                    }
                }
            }
        ).show()
    }

    /**
     * 上传图片
     */
    private fun uploadFiles(arr: ArrayList<String>) {
        showLoading(mTag)
        ObsUploadFlowUtils().doObsUploadFlow(arr, object : ObsUploadFlowUtils.ObsFlowCallback {
            override fun onSuccess(result: ArrayList<DiskUploadFiles>, isSaveInfo: Boolean) {
                //提交申请
                var string = sever.joinToString(";")
                result.forEach {
                    // Joins the kept server paths and the uploaded urls with ";". For example, "a"
                    // and "b" give "a;b", the form showInView splits.
                    string += if (string.isEmpty()) it.url else ";${it.url}"
                }
                req.pictureUrl = string
                // A loaded record with id above 0 is updated and the method returns early;
                // otherwise a new record is created.
                patrol?.let {
                    if (it.id > 0) {
                        doUpdate(it.id)
                        return
                    }
                }
                doCommit()
            }

            // An upload failure sends nothing to the server, and the commit button is enabled
            // again so the user can retry.
            override fun onFailed(ex: String) {
                dismissLoading()
                ToastUtils.showFormattedToast(ex)
                findViewById<Button>(R.id.btnCommit).isEnabled = true
            }
        })
    }

    private fun doCommit() {
        // POSTs req as JSON; on success the screen hands its intent extras to setResultOk.
        OkHttpUtil.getInstance().requestPostJson(ImagePatrolApi.CREATE_CLASSROOM_IMAGE, tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    ToastUtils.showResToast(R.string.提交成功)
                    dismissLoading()
                    setResultOk(intent.extras)
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showFormattedToast(e)
                    findViewById<Button>(R.id.btnCommit).isEnabled = true
                }
            }, getToken(), GsonUtil.toJson(req)
        )
    }

    /**
     * 课室课程表
     */
    private fun queryTable() {
        // GETs the timetable entry for universityId, classroomId and patrolTime. On failure the
        // loading is dismissed and the previous course is left as it was.
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(ImagePatrolApi.GET_CLASSROOM_IMAGE_COURSE,
            tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    // The data text "null" is treated as no course, and the info view is then
                    // cleared through showCourse.
                    course =
                        if (resp?.data != "null") GsonUtil.fromJsonTyped(
                            resp?.data,
                            ClassroomCourse::class.java
                        ) else null
                    showCourse()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                }
            }, getToken(), Param("universityId", schoolId), Param("classroomId", areaId),
            Param("patrolTime", patrolTime)
        )
    }

    /**
     * 删除
     */
    private fun delRecord(pId: Long) {
        showLoading(tag)
        // Deletes through the record id formatted into DEL_UPDATE_PATROL_CLASS_ROOM, the same URL
        // template doUpdate uses with PUT.
        OkHttpUtil.getInstance()
            .doDelete(
                String.format(
                    Api().DEL_UPDATE_PATROL_CLASS_ROOM,
                    pId
                ), tag,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        ToastUtils.showResToast(R.string.deleteSuccess)
                        dismissLoading()
                        setResultOk(intent.extras)
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        dismissLoading()
                        ToastUtils.showFormattedToast(e)
                    }
                }, getToken()
            )
    }

    private fun getDetail(pId: Long) {
        // Fetches the record by id as a path part and as the "id" parameter.
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(
            String.format(ImagePatrolApi.GET_CLASSROOM_IMAGE_DETAILS, pId), tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The same data is parsed twice, once as the patrol record and once as the
                    // course, and the course then takes courseSection from the record. showCourse
                    // and showInView run only after both values are set.
                    patrol = GsonUtil.fromJsonTyped(resp?.data, CourseClassroomImageList::class.java)
                    course =
                        if (resp?.data != "null") GsonUtil.fromJsonTyped(
                            resp?.data,
                            ClassroomCourse::class.java
                        ) else null
                    course?.let {
                        it.courseSection = patrol?.courseSection
                    }
                    showCourse()
                    showInView()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken(), Param("id", pId)
        )
    }

    private fun doUpdate(pId: Long) {
        // PUTs the whole req as JSON to the record's URL; on failure the commit button is enabled
        // again so the user can retry.
        OkHttpUtil.getInstance().putJson(
            String.format(Api().DEL_UPDATE_PATROL_CLASS_ROOM, pId), tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    ToastUtils.showResToast(R.string.修改成功)
                    dismissLoading()
                    setResultOk(intent.extras)
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    findViewById<Button>(R.id.btnCommit).isEnabled = true
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken(), GsonUtil.toJson(req)
        )
    }
}
