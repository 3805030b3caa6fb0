/*
 * Screen for creating a supervisor evaluation: the user picks a date and a start–end time window,
 * queries one teacher's lessons in that window, picks a single lesson from a swipeable pager,
 * enters a score and a result, attaches up to three images, and saves or commits. The date picker
 * chains into the start-time picker and then the end-time picker, which fill startTime and endTime
 * for queryTable. A query rebuilds lessons and their page views, and choosing a page copies that
 * lesson into req. Save and commit validate input, upload any local images, then post req as JSON.
 * The pic list is shared by the grid adapter, the preview dialog and the picker results.
 */
package com.norroza.online.edu.view.activity.supervisor_evaluation

import unnamed.isServerPath
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.EvaluationApi
import com.norroza.online.edu.api.bean.response.BaseDir
import com.norroza.online.edu.api.bean.response.ImgBean
import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles
import com.norroza.online.edu.api.bean.response.supervisor_evalution.EvaluationClassSchedule
import com.norroza.online.edu.api.bean.response.supervisor_evarution.ReqCreateEvaluation
import com.norroza.online.edu.common.adapter.EditableImgAdapter
import com.norroza.online.edu.common.adapter.EvaluationPagerAdapter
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
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.EditableImgShowDialog
import com.norroza.online.edu.widget.EvaluationLessonView
import com.norroza.online.edu.widget.mzbanner.transformer.ScaleYTransformer
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_create_evaluation.*
import unnamed.DateUtils
import unnamed.PickerFactory
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.ToastUtils
import com.zhihu.matisse.Matisse
import unnamed.NotDoubleClick

/**
 * 督导评价 创建
 */
class CreateEvaluationActivity : UIActivity() {
    /**
     * Epoch milliseconds built by selectTime from the chosen date plus a picked HH:mm; both stay 0
     * until picked, and queryTable sends them as they are.
     */
    private var startTime = 0L
    private var endTime = 0L
    private var startDate: Date? = null
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    private val pic = ArrayList<ImgBean>()
    /**
     * Upper bound on pic; addPic drops images from the front until the list fits.
     */
    private var MAX = 3
    /**
     * Replaced in setImgAdapter, so always use this field rather than a captured reference.
     */
    private var adapter = EditableImgAdapter(pic)
    /**
     * One request object filled in steps: setCourse copies the chosen lesson, checkInput sets
     * state, score and reviewState, and checkCommit or uploadFiles sets attachments.
     */
    private val req = ReqCreateEvaluation()
    private var pagerAdapter: EvaluationPagerAdapter? = null
    /**
     * Page views kept in the same order as lessons, so an index in one list points to the same
     * lesson in the other.
     */
    private val views = ArrayList<EvaluationLessonView>()
    val lessons = ArrayList<EvaluationClassSchedule>()
    private val waitUpload = arrayListOf<String>()
    private var userName = ""
    private var universityId = -1
    /**
     * Result options built by addStatus; each option's id equals its list position.
     */
    private val dataStatus = ArrayList<BaseDir>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_evaluation)
        cvTitle.setTitleWithBack(getString(R.string.create_evaluation), this)

        // Bundle.getInt returns 0 when extras exist but lack the key, so -1 only appears when
        // there are no extras at all.
        universityId = intent.extras?.getInt("universityId") ?: -1
        cvTime.setOnClickListener {
            selectDate()
        }
        // The query button stays disabled until a teacher name is typed.
        cvTeacher.onValueChanged = {
            tvQuery.isEnabled = it.isNotEmpty()
            userName = it
        }
        tvQuery.setOnClickListener {
            queryTable()
        }
        //选择评价结果
        cvResult.setOnClickListener {
            selectResult()
        }
        //分数输入合法性检查 精确到两位小数
        val pattern = Pattern.compile("^(?!\\.)\\d+(\\.\\d{1,2})?$")
        btnSave.NotDoubleClick {
            // Save needs only a selected lesson; an empty score passes, and a non-empty one must
            // match the pattern.
            if (checkInput(true)) {
                if (cvScore.value.isNullOrEmpty() || pattern.matcher(cvScore.value!!).matches())
                    checkCommit()
                else showToast(getString(R.string.scoreException))
            } else showToast(getString(R.string.selectCourseHint))
        }
        btnCommit.NotDoubleClick {
            if (checkInput(false)) {
                // The !! holds because checkInput(false) has already rejected an empty score.
                if (pattern.matcher(cvScore.value!!).matches())
                    checkCommit()
                else showToast(getString(R.string.scoreException))
            } else showToast(getString(R.string.mustInputHint))
        }
        // Six characters fit a value such as "100.00".
        cvScore.maxLength = 6
        // A negative margin with ScaleYTransformer lets neighbouring lesson cards peek in from
        // both sides.
        vpCourse.pageMargin = -100
        vpCourse.offscreenPageLimit = 2
        vpCourse.setPageTransformer(false, ScaleYTransformer())
        choiceUploadUtil = FileChoiceUploadUtil(this)
        // Keeps the picker's selection limit equal to the grid's cap.
        choiceUploadUtil?.MAX = MAX
        setImgAdapter(rvList)
        addStatus()
    }

    /**
     * Builds one page per lesson and sets a new adapter, so a fresh query replaces every earlier
     * page.
     */
    private fun createTable() {
        views.clear()
        lessons.forEach {
            val v = EvaluationLessonView(this)
            v.initTable(it)
            // A tap selects by position, which is looked up with indexOf in lessons.
            v.onClick = {
                checkedOne(lessons.indexOf(it))
            }
            views.add(v)
        }
        pagerAdapter = EvaluationPagerAdapter(views)
        vpCourse.adapter = pagerAdapter
    }

    /**
     * Keeps exactly one lesson and its view marked at index p, copies that lesson into req, then
     * redraws the pages.
     */
    fun checkedOne(p: Int) {
        lessons.forEachIndexed { index, evaluationClassSchedule ->
            evaluationClassSchedule.isSelected = index == p
        }
        views.forEachIndexed { index, evaluationLessonView ->
            evaluationLessonView.isSelected = index == p
        }
        setCourse(p)
        pagerAdapter?.notifyDataSetChanged()
    }

    private fun setCourse(p: Int) {
        val it = lessons[p]
        req.classesEndTime = it.endDayTime
        req.classesId = it.classesId
        req.classesName = it.classesName
        req.classesStartTime = it.startDayTime
        req.courseOfflineId = it.courseOfflineId
        req.courseOfflineName = it.courseOfflineName
        req.courseOfflineTeacher = it.courseOfflineTeacher
        req.dayWeek = it.dayWeek
        // Joins building, building number and place number with dashes and adds a trailing space,
        // e.g. "A", "3", "201" gives "A-3-201 ".
        req.room = it.teachingBuilding + "-" + it.teachingBuildingNumber + "-" + it.schoolPlaceNumber + " "
        req.schoolPlaceNumber = it.schoolPlaceNumber
        // Only a snapshot; checkInput reads the score again before submitting.
        req.score = cvScore.value
        req.teachingBuilding = it.teachingBuilding
        req.termId = it.termId
        req.timeDay = it.timeDay
        req.times = it.times
        req.timesName = it.timesName
        req.universityId = universityId
        req.userId = it.userId
        req.weekNumber = it.weekNumber
    }

    /**
     * Writes state (0 for save, 1 for commit), score and reviewState into req even when validation
     * then fails; commit also requires a score and a result text.
     */
    private fun checkInput(isSave: Boolean): Boolean {
        return if (isSave) {
            req.state = 0
            req.score = cvScore.value
            req.reviewState = dataStatus.firstOrNull { it.isSelect }?.id
            lessons.firstOrNull { it.isSelected } != null
        } else {
            req.state = 1
            req.score = cvScore.value
            req.reviewState = dataStatus.firstOrNull { it.isSelect }?.id
            lessons.firstOrNull { it.isSelected } != null && !cvScore.value.isNullOrEmpty() && !cvResult.value.isNullOrEmpty()
        }
    }

    /**
     * Only local file paths are queued for upload; with none, attachments is cleared and the
     * record is posted at once.
     */
    private fun checkCommit() {
        waitUpload.clear()
        pic.forEach {
            if (it.path != null && FileUtil().isLocalPath(it.path!!)) {
                waitUpload.add(it.path!!)
            }
        }
        if (waitUpload.isEmpty()) {
            req.attachments = ""
            createRecord()
        } else {
            uploadFiles(waitUpload)
        }
    }

    /**
     * 批量上传文件
     */
    private fun uploadFiles(arr: ArrayList<String>) {
        showLoading(mTag)
        ObsUploadFlowUtils().obsUploadFlow(
            arr,
            object : ObsUploadFlowUtils.ObsFlowCallback {
                override fun onSuccess(
                    result: java.util.ArrayList<DiskUploadFiles>,
                    isSaveInfo: Boolean
                ) {
                    // Joins the returned URLs with commas and no trailing separator, e.g. "u1" and
                    // "u2" give "u1,u2".
                    var str = ""
                    result.forEach {
                        str = "$str${if (str.isEmpty()) it.url else ",${it.url}"}"
                    }
                    req.attachments = str
                    createRecord()
                }

                // On failure the loading indicator is hidden and nothing is posted.
                override fun onFailed(ex: String) {
                    dismissLoading()
                }
            }, ObsParamHelper.schoolPatrolParams
        )
    }

    /**
     * Sends the university, teacher name and time window; unpicked times go out as 0.
     */
    private fun queryTable() {
        showLoading(mTag)
        val params: MutableList<Param> = mutableListOf()
        params.add(Param("universityId", universityId))
        params.add(Param("userName", userName))
        params.add(Param("startTime", startTime))
        params.add(Param("endTime", endTime))
        OkHttpUtil.getInstance().requestAsyncGet(
            EvaluationApi.queryTable,
            mTag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    // Replacing lessons with parsed objects drops any earlier selection, so a
                    // lesson must be chosen again before saving.
                    lessons.clear()
                    lessons.addAll(GsonUtil.parseList(resp?.data, EvaluationClassSchedule::class.java))
                    createTable()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showToast(e)
                }
            },
            getToken(),
            params
        )
    }

    private fun createRecord() {
        showLoading(mTag)
        OkHttpUtil.getInstance().requestPostJson(
            EvaluationApi.createRecord,
            mTag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    // The screen is finished with a 500 delay and an empty result Bundle.
                    finishAtTime(500, Bundle())
                    showToast(getString(R.string.提交成功))
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showToast(e)
                }
            },
            getToken(),
            GsonUtil.toJson(req)
        )
    }

    private fun selectDate() {
        // Years from 2023 through next year; picking a date chains straight into the start-time
        // picker.
        PickerFactory.buildYearRangePicker(
            this, 2023,
            Calendar.getInstance()[Calendar.YEAR] + 1,
            object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View?) {
                    startDate = date
                    cvTime.input.gravity = Gravity.END
                    cvTime.value = DateUtils.formatDate(date, "yyyy-MM-dd")
                    selectTime(0)
                }
            }).apply {
            this.setTitleText(getString(R.string.选择))
            this.show()
        }
    }

    /**
     * type 0 picks the start and then reopens itself with type 1 for the end. Both combine the
     * date already shown in cvTime with the picked HH:mm, so cvTime must still hold only
     * "yyyy-MM-dd" here.
     */
    private fun selectTime(type: Int) {
        PickerFactory.buildDatePickerAt(this, startDate, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                if (type == 0) {
                    startTime = DateUtils.parseMinuteTimestamp("${cvTime.value} ${DateUtils.formatTimestamp(date.time, "HH:mm")}")
                    selectTime(1)
                } else {
                    endTime = DateUtils.parseMinuteTimestamp("${cvTime.value} ${DateUtils.formatTimestamp(date.time, "HH:mm")}")
                    cvTime.input.gravity = Gravity.END
                    // Shows the date followed by the start and end times in full-width
                    // parentheses.
                    cvTime.value = String.format(
                        "%s（%s — %s）",
                        DateUtils.formatDate(startDate, "yyyy-MM-dd"),
                        DateUtils.formatTimestamp(startTime, "HH:mm"),
                        DateUtils.formatTimestamp(endTime, "HH:mm")
                    )
                }
            }
        }).apply {
            this.setTitleText(if (type == 0) getString(R.string.请选择开始时间) else getString(R.string.请选择结束时间))
            this.show()
        }
    }

    /**
     * Six options with ids 0 to 5 in display order.
     */
    private fun addStatus() {
        val b1 = BaseDir()
        b1.name = getString(R.string.specialExcellent)
        b1.id = 0
        dataStatus.add(b1)
        val b2 = BaseDir()
        b2.name = getString(R.string.normalExcellent)
        b2.id = 1
        dataStatus.add(b2)
        val b3 = BaseDir()
        b3.name = getString(R.string.secondExcellent)
        b3.id = 2
        dataStatus.add(b3)
        val b4 = BaseDir()
        b4.name = getString(R.string.合格)
        b4.id = 3
        dataStatus.add(b4)
        val b5 = BaseDir()
        b5.name = getString(R.string.不合格)
        b5.id = 4
        dataStatus.add(b5)
        val b6 = BaseDir()
        b6.name = getString(R.string.minLast)
        b6.id = 5
        dataStatus.add(b6)
    }

    /**
     * Only the displayed text is set here; reviewState is taken from whichever dataStatus entry
     * has isSelect set.
     */
    private fun selectResult() {
        PopListUtils.showSinglePop(this, getString(R.string.初评结果), dataStatus,
            object : PopListUtils.SingleChoiceListener {
                override fun onResult(pos: Int, pop: PopupWindow) {
                    cvResult.value = dataStatus[pos].name
                    pop.dismiss()
                }
            }).showAsDropDown(cvTitle)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setImgAdapter(rv: RecyclerView) {
        // Three images per row, matching MAX.
        rv.layoutManager = GridLayoutManager(this, 3)
        // pic is empty during onCreate, so the first call always creates and attaches the adapter.
        if (pic.size > 1) adapter.notifyDataSetChanged() else {
            adapter = EditableImgAdapter(pic)
            adapter.max = 3
            rv.adapter = adapter
        }
        adapter.mListener = { i: Int, bean: ImgBean? ->
            if (i == 0) bean?.let { showImgDialog(pic, pic.indexOf(it)) }
            else {
                if (this.hasPermission()) choiceUploadUtil?.showMatisseDialog()
                else requestPermission()
            }
        }
        adapter.editable = true
    }


    //选择图片
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> choiceUploadUtil?.apply {
                when (requestCode) {
                    272 -> {
                        // Appends the single path held by choiceUploadUtil.
                        addPic(path)
                    }

                    275 -> {
                        // Rebuilds the list as the images with server paths followed by the new
                        // picks, so earlier local picks are replaced rather than kept.
                        val selected = ArrayList<ImgBean>()
                        Matisse.obtainPathResult(data)?.forEach {
                            selected.add(ImgBean(null, it))
                        }
                        val s = ArrayList<ImgBean>()
                        pic.forEach {
                            if (it.path != null && it.path!!.isServerPath()) {
                                s.add(it)
                            }
                        }
                        selected.addAll(0, s)
                        pic.clear()
                        // Trimming then removes from the front: 2 server images plus 3 picks gives
                        // 5, and the 2 server images are dropped.
                        addPic(selected)
                    }

                    else -> {
                        // Any other request code opens the preview at the first image.
                        showImgDialog(pic, 0)
                    }
                }
            }
        }
    }

    private fun addPic(str: String) {
        addPic(arrayListOf(ImgBean(null, str)))
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun addPic(arr: MutableList<ImgBean>?) {
        arr?.let {
            pic.addAll(it)
            // With MAX 3, adding 2 images to 2 existing ones removes the two oldest.
            while (pic.size > MAX) pic.removeAt(0)
            adapter.notifyDataSetChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun showImgDialog(pic: ArrayList<ImgBean>, pos: Int) {
        EditableImgShowDialog.newInstance(pic, pos).apply {
            // The dialog gets the shared pic list, so the grid is refreshed on dismiss to reflect
            // any changes made there.
            setOnDismiss {
                this@CreateEvaluationActivity.adapter.notifyDataSetChanged()
            }
            show(supportFragmentManager, this@CreateEvaluationActivity.javaClass.name)
        }
    }
}
