/*
 * Records a student discipline check: the inspector identifies a student, picks a violation type,
 * attaches photos and submits one record. On launch the extras supply the university, batch and
 * role, and the school tree and violation types are loaded. The student comes from one of two
 * paths: the cascading grade, department, major and class dropdowns plus a name lookup, or a phone
 * lookup popup. Either path fills studentInfo and sets hasCheck. checkCommit then checks the form,
 * uploads local photos, copies everything into the shared `add` request and posts it.
 */
package com.norroza.online.edu.view.activity.check_behavior

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.CheckBehaviorApi
import com.norroza.online.edu.api.bean.request.check_behavior.AddCheckBehavior
import com.norroza.online.edu.api.bean.response.Discriminate
import com.norroza.online.edu.api.bean.response.check_behavior.BehaviorStudentInfo
import com.norroza.online.edu.api.bean.response.check_behavior.SchoolInfoList
import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.common.adapter.check_behavior.BehaviorStudentAdapter
import com.norroza.online.edu.common.adapter.check_behavior.BehaviorStudentInfoAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.ObsParamHelper
import com.norroza.online.edu.utils.ObsUploadFlowUtils
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog

import kotlinx.android.synthetic.main.activity_check_behavior.*

import unnamed.AppConfig
import unnamed.BitmapUtils
import unnamed.SearchableArrayAdapter
import unnamed.ToastUtils

import org.json.JSONObject

/**
 * Screen state lives in fields that the listeners, popups and network callbacks all read and
 * write, so the order of those callbacks decides what gets submitted.
 */
class CheckBehaviorActivity : UIActivity() {
    /**
     * Cap on the pic list, including the add-placeholder entry, and the MAX handed to the file
     * chooser.
     */
    private val max = 9
    private var universityId = -1
    /**
     * Filled from the "batchId" extra; it is only sent as checkBatchId when positive and the role
     * is not "patrol".
     */
    private var signId = -1L
    private var role: String = "schoolPatrol"
    private var gId = -1
    private var fId = -1
    private var mId = -1
    private var cId = -1
    /**
     * The student picked by either lookup path; checkCommit refuses to submit while it is null.
     */
    private var studentInfo: BehaviorStudentInfo? = null
    /**
     * Index into grade of the selected grade, or -1 when none is selected; the next three
     * positions index into the nested childrenList one level down each.
     */
    private var gradePos = -1
    private var departmentPos = -1
    private var majorPos = -1
    private var classPos = -1
    /**
     * Grades from the school tree; each grade's childrenList holds departments, then majors, then
     * classes.
     */
    private val grade = ArrayList<SchoolInfoList>()
    private var disciplinePos = -1
    private val discipline = ArrayList<Discriminate>()
    /**
     * Compressed local image paths collected by checkCommit and rebuilt on every submit attempt.
     */
    private val waitUpload = ArrayList<String>()
    /**
     * Request body built up field by field and sent as JSON by commitRecord; it is reused across
     * submit attempts.
     */
    private val add = AddCheckBehavior()
    /**
     * True only after a lookup has filled the student; any edit to the name field sets it back to
     * false.
     */
    private var hasCheck = false
    /**
     * Image list shown in the grid; while the list is below max, index 0 holds the
     * "drawable/pic_add.png" placeholder that opens the chooser.
     */
    private val pic = arrayListOf<String>()
    private var adapter: ImgAdapter = ImgAdapter(pic, this)
    private var choiceUploadUtil: FileChoiceUploadUtil? = null


    /**
     * Setup and all three initial requests run only when the intent has extras, so a launch
     * without extras leaves the screen unwired.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_behavior)
        intent?.extras?.also {
            role = it.getString("role", "schoolPatrol")
            universityId = it.getInt("universityId")
            signId = it.getLong("batchId", -1L)
            init()
            getSchoolInfo()
            getDiscipline()
        }
    }

    /**
     * Wires every control and the cascading dropdown rules, then seeds the photo grid with the add
     * placeholder.
     */
    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.填写检查内容), this)
        choiceUploadUtil = FileChoiceUploadUtil(this)
        rvList.layoutManager = GridLayoutManager(this, 3)
        // Starts the phone lookup path with an empty field and no results.
        btnSimple.setOnClickListener {
            showInputPhone("", null)
        }
        tvCheck.setOnClickListener { checkStudent() }
        tvClear.setOnClickListener {
            showConfirmDlg(object : MessageDialog.ButtonClickListener {
                override fun onClick(widget: View, which: Int) {
                    if (which == 1) {
                        clearInput()
                    }
                }
            }, "是否确认清空已录入的学生信息？")
        }

        tvGrade.setOnClickListener {
            tvGrade.showDropDown()
        }
        tvDepartment.setOnClickListener {
            if (gradePos >= 0)
                tvDepartment.showDropDown() else showToast("请先选择年级")
        }
        tvMajor.setOnClickListener {
            if (departmentPos >= 0)
                tvMajor.showDropDown() else showToast("请先选择系部")
        }
        tvClass.setOnClickListener {
            if (majorPos >= 0)
                tvClass.showDropDown() else showToast("请先选择专业")
        }

        rlType.setOnClickListener {
            if (discipline.isEmpty()) showToast("未设置违纪类型") else showDisPicker()
        }
        btnCommit.setOnClickListener {
            checkCommit()
        }
        // Editing the name makes any earlier match stale, so submission needs a new lookup.
        edtStudent.afterTextChanged {
            hasCheck = false
        }
        // The position comes from matching the trimmed text against grade names, not from the
        // click position, because the filtering adapter can reorder the rows. Picking a grade
        // rebuilds the department list and clears the major and class lists and selections below
        // it.
        tvGrade.setOnItemClickListener { parent, view, position, id ->
            gradePos = grade.indexOfFirst { it.name == tvGrade.text.toString().trim() }
            tvGrade.setText(grade[gradePos].name)
            setGradeAdp(tvDepartment, grade[gradePos].childrenList)
            setGradeAdp(tvMajor, arrayListOf())
            setGradeAdp(tvClass, arrayListOf())
            departmentPos = -1
            majorPos = -1
            classPos = -1
            tvDepartment.setText("")
            tvMajor.setText("")
            tvClass.setText("")
        }

        // Same pattern one level down: match the department by name inside the chosen grade, then
        // reset major and class.
        tvDepartment.setOnItemClickListener { parent, view, position, id ->
            departmentPos =
                grade[gradePos].childrenList.indexOfFirst { it.name == tvDepartment.text.toString().trim() }
            tvDepartment.setText(grade[gradePos].childrenList[departmentPos].name)
            setGradeAdp(tvMajor, grade[gradePos].childrenList[departmentPos].childrenList)
            setGradeAdp(tvClass, arrayListOf())
            majorPos = -1
            classPos = -1
            tvMajor.setText("")
            tvClass.setText("")
        }

        // Match the major inside the chosen department, load its classes and clear the class
        // selection.
        tvMajor.setOnItemClickListener { parent, view, position, id ->
            majorPos =
                grade[gradePos].childrenList[departmentPos].childrenList.indexOfFirst { it.name == tvMajor.text.toString().trim() }
            tvMajor.setText(grade[gradePos].childrenList[departmentPos].childrenList[majorPos].name)
            setGradeAdp(tvClass, grade[gradePos].childrenList[departmentPos].childrenList[majorPos].childrenList)
            classPos = -1
            tvClass.setText("")
        }
        // Class is the leaf level, so only its position is recorded and nothing below it is reset.
        tvClass.setOnItemClickListener { parent, view, position, id ->
            classPos =
                grade[gradePos].childrenList[departmentPos].childrenList[majorPos].childrenList.indexOfFirst { it.name == tvClass.text.toString().trim() }
            tvClass.setText(grade[gradePos].childrenList[departmentPos].childrenList[majorPos].childrenList[classPos].name)

        }
        pic.add(0, "drawable/pic_add.png")
        setImgAdapter()
    }


    /**
     * Binds a searchable list of the given nodes' names to one dropdown and sets its focus
     * behaviour. Focus on the department, major or class field opens the list only when the level
     * above is chosen, the same gates as the click listeners. A disabled field never opens.
     */
    private fun setGradeAdp(target: AutoCompleteTextView, arr: ArrayList<SchoolInfoList>) {
        //获取adapter
        val names = arr.map { it.name } as ArrayList<String>
        val searchAdapter = SearchableArrayAdapter(
            this,
            R.layout.simple_textview1, names,
            -1
        )
        target.setAdapter(searchAdapter)
        target.dropDownVerticalOffset = 15
        // The listener is attached again on every call and branches on the view id, so one
        // function covers all four fields.
        target.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus && target.isEnabled) {
                when (v.id) {
                    tvGrade.id -> target.showDropDown()
                    tvDepartment.id -> if (gradePos >= 0) target.showDropDown() else showToast(
                        "请先选择年级"
                    )
                    tvMajor.id -> if (departmentPos >= 0) target.showDropDown() else showToast(
                        "请先选择系部"
                    )
                    tvClass.id -> if (majorPos >= 0) target.showDropDown() else showToast("请先选择专业")
                }
            }
        }
    }

    /**
     * Name lookup within the selected class. It needs all four levels chosen and a non-empty name,
     * and it sends the selected nodes' ids with the trimmed name as JSON.
     */
    private fun checkStudent() {
        if (gradePos >= 0 && departmentPos >= 0 && majorPos >= 0 && classPos >= 0 && edtStudent.text.toString()
                .trim().isNotEmpty()
        ) {
            showLoading(mTag)
            val json = JSONObject()
            json.put("universityId", universityId)
            json.put("gradeId", grade[gradePos].id)
            json.put("facultyId", grade[gradePos].childrenList[departmentPos].id)
            json.put("majorId", grade[gradePos].childrenList[departmentPos].childrenList[majorPos].id)
            json.put(
                "classId",
                grade[gradePos].childrenList[departmentPos].childrenList[majorPos].childrenList[classPos].id
            )
            json.put("studentName", edtStudent.text.toString().trim())

            OkHttpUtil.getInstance().requestPostJson(
                CheckBehaviorApi.CHECK_STUDENT,
                mTag, object : NetCallBack {
                    // hasCheck is cleared first. A match sets it back through setChoiceInput, but
                    // a miss leaves the form unverified.
                    override fun OnSuccess(t: BaseResp?) {
                        hasCheck = false
                        tvNotice.text = ""
                        t?.data?.also {
                            // Data of length 4 or less is treated as no match; for example, a
                            // two-character "[]" falls through to the not-found notice under the
                            // form.
                            if (it.length > 4) {
                                showToast("匹配成功")
                                val arr = GsonUtil.parseList(it, BehaviorStudentInfo::class.java)
                                // Several matches mean students with the same name, so a chooser
                                // opens; exactly one match is applied straight away.
                                if (arr.size > 1) showStudentInfo(arr)
                                else setChoiceInput(arr.first())
                            } else {
                                tvNotice.text = "所选班级正常在读学生中，未匹配到该姓名，请重新输入"
                            }
                        }
                        dismissLoading()
                    }

                    override fun OnFailed(msg: String?, code: Int) {
                        hasCheck = false
                        dismissLoading()
                        showToast(msg.toString())
                    }
                }, getToken(), json.toString()
            )
        } else {
            // Reports only the first missing input, checked in the order grade, department, major,
            // class, name.
            when {
                gradePos < 0 -> showToast("请先选择年级")
                departmentPos < 0 -> showToast("请先选择系部")
                majorPos < 0 -> showToast("请先选择专业")
                classPos < 0 -> showToast("请先选择班级")
                edtStudent.text.toString().trim().isEmpty() -> showToast("请输入学生姓名")
            }
        }
    }

    /**
     * Looks up students by phone within this university, then reopens the phone popup with the
     * phone and the parsed results, even when the list is empty.
     */
    private fun checkStudentByPhone(phone: String) {
        showLoading(mTag)
        OkHttpUtil.getInstance().requestAsyncGet(CheckBehaviorApi.CHECK_STUDENT_BY_PHONE, mTag,
            object : NetCallBack {
                override fun OnSuccess(t: BaseResp?) {
                    dismissLoading()
                    val arr = GsonUtil.parseList(t?.data, BehaviorStudentInfo::class.java)
                    showInputPhone(phone, arr)
                }

                override fun OnFailed(msg: String?, code: Int) {
                    hasCheck = false
                    dismissLoading()
                    showToast(msg.toString())
                }
            }, getToken(), Param("phone", phone), Param("universityId", universityId)
        )
    }

    /**
     * Applies a phone lookup result. All fields are disabled and the dropdown lists emptied so the
     * locked student can't be edited, and the name check button is hidden. The name field takes
     * username here, while setChoiceInput uses studentName.
     */
    private fun setSimpleInput(stu: BehaviorStudentInfo) {
        studentInfo = stu
        studentInfo?.also {
            tvDepartment.isEnabled = false
            edtStudent.isEnabled = false
            tvMajor.isEnabled = false
            tvGrade.isEnabled = false
            tvClass.isEnabled = false
            tvGrade.isEnabled = false

            setGradeAdp(tvGrade, arrayListOf())
            setGradeAdp(tvDepartment, arrayListOf())
            setGradeAdp(tvMajor, arrayListOf())
            setGradeAdp(tvClass, arrayListOf())
            tvCheck.visibility = View.GONE
            tvDepartment.setText(it.facultyName)
            tvMajor.setText(it.majorName)
            tvGrade.setText(it.gradeName)
            tvClass.setText(it.className)
            tvGrade.setText(it.gradeName)
            edtStudent.setText(it.username)
            fId = it.facultyId
            cId = it.classId
            mId = it.majorId
            gId = it.gradeId
            // Set after setText on the name field, because that setText runs the text listener
            // that sets hasCheck back to false.
            hasCheck = true
        }
    }

    /**
     * Applies a name lookup result and leaves the fields editable. As in setSimpleInput, hasCheck
     * is set last so the name setText does not undo it.
     */
    private fun setChoiceInput(it: BehaviorStudentInfo) {
        studentInfo = it
        studentInfo?.also {
            tvDepartment.setText(it.facultyName)
            tvMajor.setText(it.majorName)
            tvGrade.setText(it.gradeName)
            tvClass.setText(it.className)
            edtStudent.setText(it.studentName)
            fId = it.facultyId
            cId = it.classId
            mId = it.majorId
            gId = it.gradeId
            hasCheck = true
        }
    }

    /**
     * Undoes either lookup path. It clears the texts and positions, restores the grade list,
     * enables the fields and shows the check button again. studentInfo is kept, but with hasCheck
     * false checkCommit still refuses to submit.
     */
    fun clearInput() {
        tvCheck.visibility = View.VISIBLE
        tvGrade.setText("")
        tvDepartment.setText("")
        tvMajor.setText("")
        tvClass.setText("")
        edtStudent.setText("")
        gradePos =  -1
        departmentPos =  -1
        majorPos = -1
        classPos = -1
        hasCheck = false
        setGradeAdp(tvGrade, grade)
        edtStudent.isEnabled = true
        tvDepartment.isEnabled = true
        tvMajor.isEnabled = true
        tvClass.isEnabled = true
        tvGrade.isEnabled = true
    }

    /**
     * Phone lookup popup in two modes. With arr null it only asks for a phone number. With a
     * result list it also shows the students: a single result is preselected with selection
     * hidden, several results need a choice, and an empty list shows a retry message.
     */
    private fun showInputPhone(phone: String, arr: ArrayList<BehaviorStudentInfo>?) {
        val view =
            layoutInflater.inflate(R.layout.pop_check_stu_phone_layout, null)
        val edtPhone = view.findViewById<EditText>(R.id.edtPhone)
        val btnConfirm = view.findViewById<TextView>(R.id.tvConfirm)
        val btnCancel = view.findViewById<TextView>(R.id.tvCancel)
        val tvTip = view.findViewById<TextView>(R.id.tvDesc)
        val rvList = view.findViewById<RecyclerView>(R.id.rvList)
        edtPhone.setText(phone)
        val data = ArrayList<BehaviorStudentInfo>()
        val adp = BehaviorStudentInfoAdapter(data)
        if (arr != null) {
            tvTip.visibility = View.VISIBLE
            rvList.visibility = View.VISIBLE
            if (arr.isEmpty()) {
                tvTip.setText("系统中无对应的正常在读学生信息，请重新输入")
            } else if (arr.size == 1) {
                adp.setSelectable(View.GONE)
                arr.first().isSelect = true
                tvTip.setText("请核对学生信息")
            } else {
                adp.setSelectable(View.VISIBLE)
                val focus = SpanStringUtils.setColorSizeText(
                    "学生：${arr.first().username}\n该账号在多个班级\n请选择学生中/高考录取行政班级",
                    "学生：${arr.first().username}", AppConfig.COLOR_GRAY1, 1.1f
                )
                tvTip.text = focus
            }
            adp.addData(arr)
            rvList.adapter = adp
        }
        // The popup fills the screen, so it is shown over the whole window and only the confirm
        // and cancel buttons close it.
        val pop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val draw = resources.getDrawable(R.drawable.transparent)
        btnConfirm.setOnClickListener {
            // With no results yet, confirm needs exactly 11 trimmed characters before it queries,
            // and a good query reopens this popup with results.
            if (arr.isNullOrEmpty()) {
                if (edtPhone.text.toString().trim().length == 11) {
                    pop.dismiss()
                    checkStudentByPhone(edtPhone.text.toString().trim())
                } else showToast("请输入11位手机号")

            } else {
                if (adp.getSelectedPosition() < 0) showToast("请选择学生信息") else {
                    pop.dismiss()
                    // If the phone was changed after the results were shown, the old results are
                    // dropped and a new query runs; otherwise the selected student is applied and
                    // the form is locked.
                    if (edtPhone.text.toString().trim() == phone) {
                        val item = arr[adp.getSelectedPosition()]
                        setSimpleInput(item)
                    } else {
                        checkStudentByPhone(edtPhone.text.toString().trim())
                    }
                }
            }
        }
        btnCancel.setOnClickListener {
            pop.dismiss()
        }
        pop.setBackgroundDrawable(draw)
        pop.isFocusable = true
        pop.isOutsideTouchable = false // 点击其他区域，不让自动收回
        pop.showAtLocation(window.decorView, Gravity.CENTER, 0, 0) // 默认位置居中
    }

    // 学生重名时选择列表
    private fun showStudentInfo(arr: ArrayList<BehaviorStudentInfo>) {
        val view =
            layoutInflater.inflate(R.layout.pop_choice_teacher_layout, null)
        val rvList = view.findViewById<RecyclerView>(R.id.rvList)
        val btnCancel = view.findViewById<TextView>(R.id.tvCancel)
        val btnConfirm = view.findViewById<TextView>(R.id.tvConfirm)
        val tvTip1 = view.findViewById<TextView>(R.id.tvTip1)
        val tvTip2 = view.findViewById<TextView>(R.id.tvDesc)
        val draw = resources.getDrawable(R.drawable.transparent)

        val pop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        rvList.layoutManager = LinearLayoutManager(this@CheckBehaviorActivity)
        tvTip1.text = "选择学生"
        tvTip2.text = "班级中有多个姓名一致的学生，请选择需录入的学生"
        tvTip2.visibility = View.VISIBLE
        tvTip1.setTextColor(Color.parseColor(AppConfig.colorTextHint))
        tvTip1.textSize = 12F
        tvTip1.gravity = Gravity.START
        val adp = BehaviorStudentAdapter(arr)
        rvList.adapter = adp
        btnCancel.setOnClickListener {
            adp.clearSelect()
            pop.dismiss()
        }
        btnConfirm.setOnClickListener {
            if (adp.getSelectedPosition() > -1) {
                // setChoiceInput sets hasCheck back to true at its end, so clearing it here only
                // matters if that call does not get that far.
                hasCheck = false
                val obj = arr[adp.getSelectedPosition()]
                setChoiceInput(obj)
                pop.dismiss()
            } else ToastUtils.showToast("请选择学生")

        }
        // A tap on the full-screen root view outside the list closes the chooser without a choice.
        view.setOnClickListener { pop.dismiss() }
        pop.setBackgroundDrawable(draw)
        pop.isOutsideTouchable =
            false // 设置是否允许在点击PopupWindow之外的地方取消PopupWindow
        pop.showAtLocation(window.decorView, Gravity.CENTER, 0, 0) // 默认位置居中
    }

    /**
     * Single choice list of the loaded violation types. The extra content field shows only for the
     * entry named "其它", the same name checkCommit checks before asking for that text.
     */
    private fun showDisPicker() {
        val pop = PopListUtils.showSinglePop(
            this,
            "选择违纪情节",
            discipline,
            object : PopListUtils.SingleChoiceListener {
                override fun onResult(pos: Int, window: PopupWindow) {
                    disciplinePos = pos
                    rlContent.visibility =
                        if (discipline[disciplinePos].disciplineName == "其它") View.VISIBLE else View.GONE
                    tvType.text = discipline[disciplinePos].disciplineName
                    window.dismiss()
                }
            })
        pop.showAsDropDown(cvTitle)
    }

    /**
     * Loads the school tree for universityId. The root node names the school, and its childrenList
     * becomes the grade list. The lower dropdowns start empty until a grade is picked.
     */
    private fun getSchoolInfo() {
        showLoading(mTag)
        OkHttpUtil.getInstance().requestAsyncGet(
            CheckBehaviorApi.GET_SCHOOL_INFO, mTag,
            object : NetCallBack {
                override fun OnSuccess(t: BaseResp?) {
                    t?.data?.also {
                        if (it.length > 4) {
                            // Null child lists are turned into empty arrays in the raw JSON before
                            // parsing, so leaf nodes parse with empty lists that the cascading
                            // listeners can index and map.
                            val json: String =
                                it.replace("childrenList\":null", "childrenList\":[]")
                            grade.clear()
                            val bean = GsonUtil.fromJson(json, SchoolInfoList::class.java) as SchoolInfoList
                            tvSchool.text = bean.name
                            add.universityName = bean.name
                            grade.addAll(bean.childrenList)
                            setGradeAdp(tvGrade, grade)
                            setGradeAdp(tvDepartment, arrayListOf())
                            setGradeAdp(tvMajor, arrayListOf())
                            setGradeAdp(tvClass, arrayListOf())

                        }
                    }
                    dismissLoading()
                }

                override fun OnFailed(msg: String?, code: Int) {
                    dismissLoading()
                    showToast(msg.toString())
                }
            }, getToken(), Param("universityId", universityId)
        )
    }

    /**
     * Loads violation types, keeping only entries whose status is 1. Each kept entry gets name
     * copied from disciplineName before the list goes to the popup in showDisPicker.
     */
    private fun getDiscipline() {
        showLoading(mTag)
        OkHttpUtil.getInstance().requestAsyncGet(
            CheckBehaviorApi.GET_DISCIPLINE_LIST, mTag,
            object : NetCallBack {
                override fun OnSuccess(t: BaseResp?) {
                    t?.data?.also {
                        if (it.length > 4) {
                            discipline.clear()
                            val list = GsonUtil.parseList(it, Discriminate::class.java)
                            discipline.addAll(list.filter { it.status == 1 })
                            discipline.forEach { d ->
                                d.name = d.disciplineName
                            }
                        }
                    }
                    dismissLoading()
                }

                override fun OnFailed(msg: String?, code: Int) {
                    dismissLoading()
                    showToast(msg.toString())
                }
            }, getToken(), Param("universityId", universityId), Param("selectType", 1)
        )
    }

    /**
     * Checks the form in a fixed order, stopping at the first problem: student set, student
     * checked, violation type chosen, content for the "其它" type, at least one local photo. It then
     * fills `add` from studentInfo and the inputs and uploads the photos, and the upload callback
     * posts the record.
     */
    private fun checkCommit() {
        waitUpload.clear()
        if (studentInfo == null) {
            showToast("请输入学生信息")
            return
        }
        if (!hasCheck) {
            showToast("请先核验学生数据")
            return
        }
        if (disciplinePos == -1) {
            showToast("请选择违纪情节")
            return
        }
        if (discipline[disciplinePos].disciplineName == "其它") {
            val content = edtContent.text.toString().trim()
            if (content.isEmpty()) {
                showToast("请输入违纪内容")
                return
            } else add.disciplinaryContent = content
        }
        // Only local paths count. Each one is compressed before queuing, so a list of only
        // placeholders or remote URLs stops with the attachment message.
        pic.forEach {
            if (FileUtil().isLocalPath(it)) {
                waitUpload.add(BitmapUtils().compressImageIfLarge(it))
            }
        }
        if (waitUpload.isEmpty()) {
            showToast("请上传附件")
            return
        }
        add.universityId = universityId
        studentInfo?.also {
            add.gradeId = it.gradeId
            add.gradeName = it.gradeName
            add.facultyId = it.facultyId
            add.facultyName = it.facultyName
            add.majorId = it.majorId
            add.majorName = it.majorName
            add.classId = it.classId
            add.className = it.className
            // Prefers username, which the phone lookup fills, and falls back to studentName from
            // the name lookup.
            add.studentName = if (it.username.isNullOrEmpty()) it.studentName else it.username
            add.userId = it.userId //核对数据中获取
            add.phone = it.phone
            if (signId > 0 && role != "patrol") add.checkBatchId = signId
            // The default role "schoolPatrol" gives checkType 1, and only the exact role "patrol"
            // gives 2.
            add.checkType = if (role == "patrol") 2 else 1
            add.checkUserId = user_2?.id
            add.checkUserName = user_2?.name   //检查人姓名
            add.disciplineTypeId = discipline[disciplinePos].disciplineTypeId
            add.disciplinaryInfo = edtDesc.text.toString().trim()
            // Reset before uploading because uploadFiles appends to this field; without the reset
            // a second attempt would keep the first attempt's URLs.
            add.disciplinaryPhotoUrl = ""
        }

        if (waitUpload.isEmpty()) commitRecord() else uploadFiles(waitUpload) {
            commitRecord()
        }
    }

    /**
     * Uploads the paths through the shared upload flow with the patrol parameters, then runs
     * commit. On failure it only hides the loading indicator, so no record is posted and no
     * message is shown.
     */
    private fun uploadFiles(arr: ArrayList<String>, commit: () -> Unit) {
        showLoading(mTag)
        //使用统一入口上传附件
        ObsUploadFlowUtils().obsUploadFlow(arr, object : ObsUploadFlowUtils.ObsFlowCallback {
            override fun onSuccess(result: ArrayList<DiskUploadFiles>, isSaveInfo: Boolean) {
                // Joins the URLs with commas: for uploads returning a and b, the field goes from
                // "" to "a" and then to "a,b".
                result.forEach {
                    add.disciplinaryPhotoUrl = add.disciplinaryPhotoUrl +
                            (if (add.disciplinaryPhotoUrl.isNullOrEmpty()) it.url else "," + it.url)
                }
                commit()
            }

            override fun onFailed(e: String) {
                dismissLoading()
            }
        }, ObsParamHelper.schoolPatrolParams)
    }

    /**
     * Posts the filled request as JSON; on success it passes an empty Bundle to setResultOk, and
     * on failure it shows the server message.
     */
    private fun commitRecord() {
        showLoading(mTag)
        OkHttpUtil.getInstance().requestPostJson(
            CheckBehaviorApi.POST_SCHOOL_CHECK_BEHAVIOR, mTag,
            object : NetCallBack {
                override fun OnSuccess(t: BaseResp?) {
                    dismissLoading()
                    setResultOk(Bundle())
                }

                override fun OnFailed(msg: String?, code: Int) {
                    dismissLoading()
                    showToast(msg.toString())
                }
            }, getToken(), GsonUtil.toJson(add)
        )
    }

    /**
     * Binds the photo grid. A tap on the placeholder opens the chooser, or asks for permission if
     * it is missing. A tap on an entry containing "del" removes that entry, and any other tap
     * opens the preview.
     */
    private fun setImgAdapter() {
        adapter = ImgAdapter(pic, this@CheckBehaviorActivity)
        rvList.adapter = adapter
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                if (data.contains("pic_add")) {
                    if (hasPermission()) {
                        // The chooser receives the live pic list and the cap, so its results are
                        // written into the same list the grid shows.
                        choiceUploadUtil?.MAX = max
                        choiceUploadUtil?.setPic(pic, false)
                        choiceUploadUtil?.showAddDialog(0, 8, 8)
                    } else {
                        this@CheckBehaviorActivity.requestPermission()
                    }
                } else if (data.contains("del")) {
                    pic.removeAt(pos)
                    // When the list was full it had no placeholder. For example, 9 photos minus
                    // one leaves 8 with a photo first, so the placeholder goes back to index 0.
                    if (pic.size > 0 && !pic[0].contains("pic_add")) {
                        pic.add(0, "drawable/pic_add.png")
                    } else if (pic.isEmpty()) {
                        pic.add(0, "drawable/pic_add.png")
                    }
                    adapter.notifyDataSetChanged()
                } else {
                    showImgDialog(pic, pos)
                }
            }
        })
    }

    /**
     * Single-path form of addPic.
     */
    private fun addPic(str: String) {
        addPic(arrayListOf(str))
    }

    /**
     * Adds new paths without duplicates, then trims to max from the front, which drops the
     * placeholder first. Example: placeholder plus 8 photos, add one, giving 10 entries; index 0
     * is removed, leaving 9 photos and no placeholder because the list is at the cap.
     */
    private fun addPic(arr: ArrayList<String>?) {
        arr?.forEach {
            if (!pic.contains(it)) pic.add(it)
        }
        while (pic.size > max) pic.removeAt(0)
        // A placeholder still at the front means there is room and nothing needs to be inserted.
        if (pic.isNotEmpty() && pic[0].contains("pic_add")) {
            adapter.notifyDataSetChanged()
            return
        }
        if (pic.size < max) pic.add(0, "drawable/pic_add.png")
        adapter.notifyDataSetChanged()
    }

    /**
     * Opens the full-screen preview on the shared list at pos and refreshes the grid when it
     * closes.
     */
    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        val img = ImgShowDialog.createWithListAndPosition(pic, pos)
        img.setOnDismiss {
            adapter.notifyDataSetChanged()
        }
        img.show(supportFragmentManager, mTag)
    }

    /**
     * Chooser results arrive only when the result is OK. Code 272 adds the single path held by
     * choiceUploadUtil. Codes 273 and 274 replace the whole list with the returned "data" list,
     * and addPic then puts the placeholder back if there is room.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            choiceUploadUtil?.also {
                when (requestCode) {
                    272 -> addPic(it.path)
                    273 -> {
                        data?.extras?.also { bd ->
                            pic.clear()
                            addPic(bd.getStringArrayList("data"))
                        }
                    }
                    274 -> {
                        data?.extras?.also { bd ->
                            pic.clear()
                            addPic(bd.getStringArrayList("data"))
                        }
                    }
                }
            }
        }
    }
}
