/*
 * Lets a teacher pick a lesson, one class of that lesson and a date range, then returns the picks
 * as string extras through setResultOk. onCreate reads universityId and init wires the views and
 * starts the fetch. The response fills res with lessons; tapping a lesson replaces data with that
 * lesson's sub entries and redraws the class labels. Each list allows at most one selected entry,
 * and confirm scans both lists for the selected ones before building the result bundle.
 */
package com.norroza.online.edu.view.activity.check_work_attendancce

import android.os.Bundle
import android.os.Handler
import android.view.View

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.norroza.online.edu.R
import com.norroza.online.edu.api.TeacherSignApi
import com.norroza.online.edu.api.bean.response.check_work_attendance.TeacherSignFilter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_sign_filter.*

import unnamed.DateUtils
import unnamed.DensityUtil
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import unnamed.ToastUtils

class TeacherSignFilterActivity : UIActivity() {

    private val tag: String = javaClass.name
    /**
     * Stays -1 until onCreate reads the extras; it is sent as the universityId query parameter.
     */
    private var universityId: Int = -1
    /**
     * Classes of the currently selected lesson, replaced whenever a lesson is toggled; empty until
     * then.
     */
    private var data: ArrayList<TeacherSignFilter> = arrayListOf()
    private var clsId: Int = -1
    private var clsName: String = ""
    /**
     * Lessons from the server, each tagged with its index by setTag; checkLessonOne matches taps
     * by that tag.
     */
    private val res: ArrayList<TeacherSignFilter> = arrayListOf()
    private var lsId: Int = -1
    private var lsName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_filter)
        setStatusBar(false, true)

        // Without extras init never runs, so no listeners are set and nothing is fetched.
        if (intent != null && intent.extras != null) {
            // Bundle.getInt returns 0 when the key is absent.
            universityId = intent.extras!!.getInt("universityId")
            init()
        }
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.filter), this)
        // Only the tvTime2 to tvTime3 range is returned by checkData, so the single-date row and
        // its second checkbox are hidden here.
        rlTime.visibility = View.GONE
        tvT2.visibility = View.INVISIBLE
        tvTimeDesc.text = "选择时间段"
        ckTime2.visibility = View.GONE
        confirm.setOnClickListener { checkData() }

        getTeachLesson()
        // The tvTime1 picker opens only while ckTime1 is checked.
        tvTime1.setOnClickListener {
            if (ckTime1.isChecked) showPiker(1)
        }
        tvTime2.setOnClickListener {
            showPiker(2)
        }
        tvTime3.setOnClickListener {
            showPiker(3)
        }
        // Makes the two checkboxes exclusive: checking ckTime1 while ckTime2 is checked fires
        // ckTime2's listener with false, which clears tvTime2.
        ckTime1.setOnCheckedChangeListener { _, isChecked ->
            ckTime2.isChecked = !isChecked
            if (!isChecked) {
                tvTime1.text = ""
            } else {
                ckTime2.isChecked = !isChecked
            }
        }
        tvClassOpen.setOnClickListener { tvClassOpen.isSelected = !tvClassOpen.isSelected }
        tvLessonOpen.setOnClickListener {
            tvLessonOpen.isSelected = !tvLessonOpen.isSelected
            // Expanded shows every lesson (res.size); collapsed shows the first five.
            if (tvLessonOpen.isSelected) setLesson(res.size) else setLesson(5)
        }

        ckTime2.setOnCheckedChangeListener { _, isChecked ->
            ckTime1.isChecked = !isChecked
            if (!isChecked) {
                tvTime2.text = ""
            } else {
                ckTime1.isChecked = !isChecked
            }
        }
    }

    private fun checkData() {
        // Selections live in the isSelect flags, so the ids and names are pulled from them just
        // before building the result.
        getLessonCheckOne()
        getClassCheckOne()

        val bundle = Bundle()

        // Ids below 1, including the initial -1, go out as an empty string.
        if (clsId < 1) bundle.putString("classId", "") else bundle.putString("classId", clsId.toString())
        bundle.putString("className", clsName)
        bundle.putString("lessonName", lsName)
        if (lsId < 1) bundle.putString("lessonId", "") else bundle.putString("lessonId", lsId.toString())
        // Empty strings when no date was picked.
        bundle.putString("start", tvTime2.text.toString().trim())
        bundle.putString("end", tvTime3.text.toString().trim())

        setResultOk(bundle)
    }

    /**
     * Rebuilds every class label from data, with no limit; each label's selected state drives the
     * green or white colour state list.
     */
    private fun setClass() {
        cvClass.removeAllViews()
        for (cls in data) {
            val tv = TextView(this)
            tv.text = cls.name
            tv.id = cls.id

            tv.setBackgroundResource(R.drawable.label_click_result)
            tv.setTextColor(ContextCompat.getColorStateList(this, R.color.txt_green_white_color))
            tv.setOnClickListener {
                checkClassOne(cls.id)
            }
            tv.textSize = 12f
            tv.isSelected = cls.isSelect

            // Converts 14dp and 7dp to pixels for the current screen density.
            val paddingHorizontal = DensityUtil.dp2px(this, 14F)
            val paddingVertical = DensityUtil.dp2px(this, 7F)
            tv.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
            cvClass.addView(tv)
        }
    }

    /**
     * Toggles the tapped class and clears all others. Tapping an already selected class deselects
     * it, leaving none selected.
     */
    private fun checkClassOne(i: Int) {
        for (filter in data) {
            if (filter.id == i) {
                filter.isSelect = !filter.isSelect
            } else {
                filter.isSelect = false
            }
        }
        setClass()
    }

    /**
     * Writes the fields only when an entry is selected; with at most one selected, this is that
     * entry.
     */
    private fun getClassCheckOne() {
        for (filter in data) {
            if (filter.isSelect) {
                clsId = filter.id
                clsName = filter.name
            }
        }
    }

    /**
     * Authenticated GET filtered by universityId. On success the lessons are appended to res,
     * tagged and drawn collapsed.
     */
    private fun getTeachLesson() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(
            TeacherSignApi.GET_T_SIGN_IN_FILTER, tag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    res.addAll(GsonUtil.parseList(resp?.data, TeacherSignFilter().javaClass))
                    setTag()
                    setLesson(5)
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(), Param("universityId", universityId)
        )
    }

    /**
     * Tags are the index as text, so the third lesson gets "2".
     */
    private fun setTag() {
        for (filter in res) {
            filter.tag = "${res.indexOf(filter)}"
        }
    }

    private fun setLesson(length: Int) {
        cvLesson.removeAllViews()
        for (ls in res) {
            // Stops once the container holds length labels; with 5 and eight lessons, only the
            // first five appear.
            if (cvLesson.childCount >= length) break
            val tv = TextView(this)
            tv.text = ls.name
            tv.id = ls.id
            tv.tag = ls.tag
            tv.setBackgroundResource(R.drawable.label_click_result)
            tv.setTextColor(ContextCompat.getColorStateList(this, R.color.txt_green_white_color))
            tv.setOnClickListener {
                checkLessonOne(ls.tag)
            }
            tv.isSelected = ls.isSelect
            tv.textSize = 12f

            val paddingHorizontal = DensityUtil.dp2px(this, 14F)
            val paddingVertical = DensityUtil.dp2px(this, 7F)
            tv.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
            cvLesson.addView(tv)
        }
    }

    /**
     * Toggles the lesson with the matching tag and clears the rest. The class list becomes that
     * lesson's sub entries, or empty when deselected, so any earlier class choice is dropped.
     */
    private fun checkLessonOne(tag: String?) {
        for (filter in res) {
            if (filter.tag == tag) {
                filter.isSelect = !filter.isSelect
                data.clear()
                if (filter.isSelect) {
                    data.addAll(filter.sub)
                }
                setClass()
            } else {
                filter.isSelect = false
            }
        }
        // Redraws five labels even if the list was expanded.
        setLesson(5)
    }

    private fun getLessonCheckOne() {
        for (filter in res) {
            if (filter.isSelect) {
                lsId = filter.id
                lsName = filter.name
            }
        }
    }

    private fun showPiker(index: Int) {
        // The year range ends one year after the current year.
        val buildYearRangePicker = PickerFactory.buildYearRangePicker(
            this, 2019, java.util.Calendar.getInstance()[Calendar.YEAR] + 1,
            object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date?, v: View?) {
                    // Index 1, 2 and 3 write to tvTime1, tvTime2 and tvTime3; any other index does
                    // nothing.
                    when (index) {
                        1 -> {
                            this@TeacherSignFilterActivity.tvTime1.text =
                                DateUtils.formatDate(date, "yyyy-MM-dd")
                        }
                        2 -> {
                            // getTimes runs after the new date is written, so it compares the
                            // start and end including this pick.
                            this@TeacherSignFilterActivity.tvTime2.text =
                                DateUtils.formatDate(date, "yyyy-MM-dd")
                            this@TeacherSignFilterActivity.getTimes()
                        }
                        3 -> {
                            this@TeacherSignFilterActivity.tvTime3.text =
                                DateUtils.formatDate(date, "yyyy-MM-dd")
                            this@TeacherSignFilterActivity.getTimes()
                        }
                        else -> {
                        }
                    }
                }
            })
        buildYearRangePicker.show()
    }

    // When the end time lies before the start time, warn and swap the two after a short delay
    private fun getTimes() {
        val st = tvTime2.text.toString().trim()
        val et = tvTime3.text.toString().trim()
        // Nothing is checked until both ends hold a date.
        if (st.isEmpty() || et.isEmpty())
            return
        val s = DateUtils.parseDate(tvTime2.text.toString(), "yyyy-MM-dd")
        val e = DateUtils.parseDate(tvTime3.text.toString(), "yyyy-MM-dd")
        // Equal dates pass. With start 2024-05-10 and end 2024-05-01, e is before s, so the
        // warning and swap follow.
        if (e < s) {
            // Runs on the main thread 500 ms later and reads the text as it is at that moment.
            Handler(mainLooper).postDelayed({
                this?.showToast(getString(R.string.结束时间大于开始时间))
                changeDate()
            }, 500)
        }
    }

    /**
     * Swaps the texts, so 2024-05-10 / 2024-05-01 becomes 2024-05-01 / 2024-05-10.
     */
    private fun changeDate() {
        val st = tvTime2.text.toString().trim()
        val et = tvTime3.text.toString().trim()
        tvTime2.text = et
        tvTime3.text = st
    }
}
