/*
 * Lets the user pick one lesson, one class of that lesson and a date or a date range, then hands
 * them back as the activity result in a Bundle. On creation it fetches the lesson list from
 * GET_TEACH_LESSON, tags each lesson with its list index, and selects the first one, which fills
 * the class list with that lesson's classes. Lesson and class chips are rebuilt from res and data
 * after every selection change, and the selection is kept in each bean's isSelect. Confirm copies
 * the selected lesson and class into lsId and clsId before building the result.
 */
package com.norroza.online.edu.view.activity.sign

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.sign.SignLesson
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_sign_filter.*

import unnamed.DateUtils
import unnamed.DensityUtil
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import unnamed.ToastUtils

/**
 * Function:  筛选
 */
class TSignFilterActivity :UIActivity() {
    private val tag = javaClass.name
    /**
     * Classes of the lesson most recently clicked in checkLessonOne, replaced as a whole on each
     * click, and the source for the class chips.
     */
    private var data = ArrayList<SignLesson.ClassDTOListBean>()
    /**
     * -1 means no class has been read yet. Values below 1 are sent as an empty string.
     */
    private var clsId = -1 //班级id
    private var clsName = ""
    /**
     * Every lesson returned by the request, in server order. The index of each lesson is also its
     * tag.
     */
    private val res = ArrayList<SignLesson>()
    /**
     * -1 means no lesson has been read yet. Values below 1 are sent as an empty string.
     */
    private var lsId = -1
    private var lsName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_filter)
        setStatusBar(false,true)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.filter), this)
        confirm.setOnClickListener {
            checkData()
        }
        getTeachLesson()
        tvTime1.setOnClickListener {
            if (ckTime1.isChecked) showPiker(1)
        }
        tvTime2.setOnClickListener {
            if (ckTime2.isChecked) showPiker(2)
        }
        tvTime3.setOnClickListener {
           if (ckTime2.isChecked) showPiker(3)
        }
        // The two checkboxes act as a pair. Checking one unchecks the other, and unchecking one
        // checks the other and clears its own date text.
        ckTime1.setOnCheckedChangeListener { _, isChecked ->
            ckTime2.isChecked = !isChecked
            if (!isChecked) tvTime1.text = ""
            else ckTime2.isChecked = !isChecked
        }
        ckTime2.setOnCheckedChangeListener { _, isChecked ->
            ckTime1.isChecked = !isChecked
            if (!isChecked) tvTime2.text= ""
            else ckTime1.isChecked = !isChecked
        }
        tvClassOpen.setOnClickListener {
            tvClassOpen.isSelected = !tvClassOpen.isSelected
        }
        // Expanded shows every lesson, and collapsed caps the chips at 5.
        tvLessonOpen.setOnClickListener {
            tvLessonOpen.isSelected = !tvLessonOpen.isSelected
            if (tvLessonOpen.isSelected) setLesson(res.size)
            else setLesson(5)
        }

    }

    /**
     * Reads the current selections first, so clsId and lsId reflect the chips before the check
     * below.
     */
    private fun checkData() {
        getLessonCheckOne()
        getClassCheckOne()
        // A lesson chosen without a class is refused with a toast, and no result is set.
        if (clsId <1 && lsId >0 ) {
            ToastUtils.showResToast(R.string.请选择班级)
            return
        }
        val bundle = Bundle()
        if (clsId<1) bundle.putString("classId", "")
        else bundle.putString("classId", clsId.toString())
        bundle.putString("className", clsName)
        bundle.putString("lessonName", lsName)
        if (lsId<1) bundle.putString("lessonId","")
        else bundle.putString("lessonId", lsId.toString())
        // The start date comes from tvTime2 in range mode, else tvTime1, and the end date from tvTime3.
        bundle.putString("start", (if (ckTime2.isChecked) tvTime2 else tvTime1).text.toString().trim())//开始时间
        bundle.putString("end", tvTime3.text.toString().trim())//结束时间
        setResultOk(bundle)
    }

    /**
     * 设置班级
     */
    private fun setClass() {
        // Views are cleared first, so repeated calls do not pile up duplicate chips.
        cvClass.removeAllViews()
        for (cls in data) {
            val view = TextView(this)
            view.text = cls.className
            view.id = cls.classId
            view.setBackgroundResource(R.drawable.label_click_result)
            view.setTextColor(ContextCompat.getColorStateList(this, R.color.txt_green_white_color))
            view.setOnClickListener {
                checkClassOne(cls.classId)
            }
            view.textSize = 12f
            // Chip highlight mirrors the bean flag, so the flag set in checkClassOne survives the
            // rebuild.
            view.isSelected = cls.isSelect
            val marginSmall = DensityUtil.dp2px(this, 14f)
            val paddingSmall = DensityUtil.dp2px(this, 7f)
            view.setPadding(marginSmall, paddingSmall, marginSmall, paddingSmall)
            cvClass.addView(view)
        }
    }

    /**
     * 选择单个班级
     */
    private fun checkClassOne(id:Int) {
        // Toggles the clicked class and clears all others, so at most one class is selected. For
        // example, clicking a selected class leaves none selected.
        for (cls in data) {
            if (cls.classId == id) cls.isSelect = !cls.isSelect
            else cls.isSelect = false
        }
        setClass()
    }

    private fun getClassCheckOne() {
        // Only one class can be selected, so at most one iteration assigns here.
        for (cls in data) {
            if (cls.isSelect) {
                clsId = cls.classId
                clsName = cls.className
            }
        }
    }

    /**
     * 获取上课的所有课程
     */
    private fun getTeachLesson() {
        showLoading(tag)
        OkHttpUtil.getInstance()
                .requestAsyncGet(Api().GET_TEACH_LESSON,tag,object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // The parsed lessons are appended to res, then tagged before any chip uses
                        // a tag.
                        res.addAll(GsonUtil.parseList(resp?.data, SignLesson()::class.java))
                        setTag()
                        if (res.isNotEmpty()) {
                            // Selecting the first lesson also loads its classes and draws the
                            // first 5 lesson chips.
                            checkLessonOne(res[0].tag)
                        }
                        dismissLoading()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showToast(e)
                        dismissLoading()
                    }
                }, getToken())
    }

    private fun setTag() {
        // For three lessons, the tags become "0", "1" and "2". checkLessonOne matches lessons by
        // these strings.
        for (ls in res)  ls.tag = res.indexOf(ls).toString()//用下标作为标记
    }

    /**
     * 设置科目
     */
    private fun setLesson(itemSize:Int) {
        cvLesson.removeAllViews()
        for (ls in res) {
            // Stops once itemSize chips exist. With 8 lessons and itemSize 5, only the first 5 are
            // shown.
            if (cvLesson.childCount >= itemSize) break
            val view = TextView(this)
            view.text = ls.courseName
            view.id = ls.courseOfflineId
            view.tag = ls.tag
            view.setBackgroundResource(R.drawable.label_click_result)
            view.setTextColor(ContextCompat.getColorStateList(this, R.color.txt_green_white_color))
            view.setOnClickListener {
                checkLessonOne(ls.tag)
            }
            view.isSelected = ls.isSelect
            view.textSize = 12f
            val marginSmall = DensityUtil.dp2px(this, 14f)
            val paddingSmall = DensityUtil.dp2px(this, 7f)
            view.setPadding(marginSmall, paddingSmall, marginSmall, paddingSmall)
            cvLesson.addView(view)
        }
    }

    /**
     * The matched lesson's classes replace data whether the toggle turns the lesson on or off, and
     * every other lesson is deselected.
     */
    private fun checkLessonOne(tag: String?) {
        for (ls in res) {
            if (ls.tag == tag) {
                ls.isSelect = !ls.isSelect
                // Any class selection from the previous lesson is dropped, because the beans in
                // data are swapped out.
                data.clear()
                data.addAll(ls.classDTOList)
                setClass()
            } else ls.isSelect = false
        }
        // Redraws the lesson chips with the collapsed cap of 5.
        setLesson(5)
    }

    /**
     * 获取被选择的课程（单项）
     */
    private fun getLessonCheckOne() {
        // Leaves lsId and lsName unchanged when no lesson is selected.
        for (ls in res) {
            if (ls.isSelect)  {
                lsId = ls.courseOfflineId
                lsName = ls.courseName
            }
        }
    }

    /**
     * 时间范围
     */
    private fun showPiker(index:Int) {
        // The picker's years run from 2019 to the year after the current one. index picks which
        // text view receives the chosen date.
        PickerFactory.buildYearRangePicker(this,2019,Calendar.getInstance().get(
                Calendar.YEAR)+1, object : OnTimeSelectListener {
            override fun onTimeSelect(timeDate: Date, v: View) {
                when(index){
                    // The single-date option is not compared with any other date.
                    1 -> tvTime1.text = DateUtils.formatDate(timeDate, "yyyy-MM-dd")
                    2 -> {//开始时间
                        // This runs after the new text is set, so it compares the newly
                        // chosen start and end.
                        tvTime2.text = DateUtils.formatDate(timeDate, "yyyy-MM-dd")
                        getTimes()
                    }
                    3 -> {//截止时间
                        tvTime3.text = DateUtils.formatDate(timeDate, "yyyy-MM-dd")
                        getTimes()
                    }
                    else ->{}
                }
            }
        }).show()
    }

    /**
     * 判断时间
     */
    private fun getTimes() {
        // The comparison runs only when both the start and the end are filled in.
        if (tvTime2.text.toString().trim().isNullOrEmpty() || tvTime3.text.toString().trim().isNullOrEmpty()) return
        val delayTime = 500L
        val start = DateUtils.parseDate(tvTime2.text.toString(), "yyyy-MM-dd")
        val end = DateUtils.parseDate(tvTime3.text.toString(), "yyyy-MM-dd")
        // The check waits 500 ms before showing the toast and swapping. For example, a start of
        // 2021-05-10 and an end of 2021-05-01 become a start of 2021-05-01 and an end of
        // 2021-05-10.
        if(end < start) Handler(mainLooper).postDelayed(object :Runnable{
            override fun run() {
                showToast(getString(R.string.结束时间大于开始时间))
                changeDate()
            }
        },delayTime)
    }

    /**
     * 交换时间
     */
    private fun changeDate() {
        // Swaps the start and end texts so the earlier date ends up in the start field.
        val timeS = tvTime2.text.toString().trim()
        val timeE = tvTime3.text.toString().trim()
        tvTime2.text = timeE
        tvTime3.text = timeS
    }
}
