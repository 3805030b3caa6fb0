/*
 * Builds a patrol-management filter screen where the user picks a date range and a grade, faculty
 * and major, then sends those choices back as the screen's result. When extras are present, it
 * loads school years, then the university class tree, and only then wires one grid adapter. That
 * adapter's list switches between year, schools and major depending on which radio button is
 * checked. The type field says which list a tap refers to, while pos1, pos2 and pos3 hold the
 * chosen indices. On confirm, the set indices are turned into id strings in the extras bundle.
 */
package com.norroza.online.edu.view.activity.patrol_manage

import unnamed.DateUtils
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.SpinnerSchoolBean
import com.norroza.online.edu.api.bean.response.patrol_manage.SchoolYearNum
import com.norroza.online.edu.common.adapter.change_class.PopSchoolsAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import java.util.Date
import unnamed.PickerFactory
import unnamed.ToastUtils

//巡课管理——筛选界面
class PatrolFilterActivity : UIActivity() {
    private val tag = javaClass.name
    /**
     * Set by the radio listeners and by taps in setListener, so it always matches the list the
     * adapter is showing.
     */
    private var type = 0//0:年级1:校区2:专业
    private var schoolId = -1//学校id
    private var range = arrayListOf<Int>()//范围
    /**
     * Holds the chosen major bean and is cleared whenever a grade or faculty is picked again.
     */
    private var newClass: SpinnerSchoolBean? = null
    /**
     * pos1 indexes year, pos2 indexes schools and pos3 indexes major; -1 means unset, and that key
     * is then left out on confirm.
     */
    private var pos1 = -1
    private var pos2 = -1
    private var pos3 = -1
    /**
     * Filled from the children of the class-tree entry whose value equals schoolId.
     */
    private val schools = arrayListOf<SpinnerSchoolBean>()
    /**
     * Refilled from the children of the chosen schools entry.
     */
    private val major = arrayListOf<SpinnerSchoolBean>()
    private val year = arrayListOf<SpinnerSchoolBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patrol_filter)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.筛选设置), this)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = GridLayoutManager(this, 2)
        val bundle = intent.extras
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent.
            schoolId = bundle.getInt("schoolId")
            // Starts the chain getYearNum, then getSchool, then setListener; without extras, the
            // lists stay empty and no adapter is attached.
            getYearNum()
        }
        findViewById<TextView>(R.id.tvTime2).setOnClickListener { showPicker(1) }
        findViewById<TextView>(R.id.tvTime3).setOnClickListener { showPicker(0) }
        findViewById<Button>(R.id.confirm).setOnClickListener {
            val bundle = intent.extras
            // The start date gets the first second of the day and the end date gets the last, so a
            // pick of day D on both sides covers all of D.
            if (findViewById<TextView>(R.id.tvTime2).text.toString().trim().isNotEmpty() && bundle != null) bundle.putString("start", findViewById<TextView>(R.id.tvTime2).text.toString().trim() + " 00:00:00")
            if (findViewById<TextView>(R.id.tvTime3).text.toString().trim().isNotEmpty() && bundle != null) bundle.putString("end", findViewById<TextView>(R.id.tvTime3).text.toString().trim() + " 23:59:59")
            if (pos2 >= 0 && bundle != null) bundle.putString("facultyId", "${schools[pos2].value}")
            if (pos3 >= 0 && bundle != null) bundle.putString("majorId", "${major[pos3].value}")
            if (pos1 >= 0 && bundle != null) bundle.putString("gradeId", "${year[pos1].value}")
            // The extras go back with whatever they already held, plus only the keys whose field
            // was set.
            setResultOk(bundle)
        }
        findViewById<RadioGroup>(R.id.rgClass).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.rgBind).visibility = View.GONE
    }

    private fun setListener() {
        // The adapter starts on the year list, matching type 0.
        val adapter = PopSchoolsAdapter(year, this)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        adapter.setOnItemClickListener(object : PopSchoolsAdapter.OnSchoolClickListener {
            override fun onItemClicked(position: Int) {
                when (type) {
                    0 -> {
                        // Picking a grade resets the faculty and major choices, so a stale pos2 or
                        // pos3 cannot be sent.
                        pos1 = position
                        major.clear()
                        pos2 = -1
                        pos3 = -1
                        newClass = null
                        findViewById<RadioButton>(R.id.tvName1).text = year[pos1].label
                        findViewById<RadioButton>(R.id.tvName1).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvN2).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvN3).visibility = View.GONE
                        findViewById<RadioButton>(R.id.tvName3).visibility = View.GONE
                        findViewById<RadioButton>(R.id.tvName2).visibility = View.GONE
                        // Checking tvName2 fires its listener, which sets type 1 and shows
                        // schools, moving the user on to the next level.
                        findViewById<RadioButton>(R.id.tvName2).isChecked = true
                        findViewById<TextView>(R.id.tvN1).isSelected = true
                    }

                    1 -> {
                        // The type is set to 2 ahead of checking tvName3, whose listener also sets
                        // type 2 and shows major.
                        type = 2
                        pos2 = position
                        pos3 = -1
                        newClass = null
                        major.clear()
                        findViewById<RadioButton>(R.id.tvName2).text = schools[pos2].label
                        findViewById<RadioButton>(R.id.tvName2).visibility = View.VISIBLE
                        // major is filled before tvName3 is checked, so the adapter receives the
                        // new list.
                        major.addAll(schools[pos2].children)
                        findViewById<TextView>(R.id.tvN3).visibility = View.VISIBLE
                        findViewById<RadioButton>(R.id.tvName3).visibility = View.GONE
                        findViewById<RadioButton>(R.id.tvName3).isChecked = true
                        findViewById<TextView>(R.id.tvN2).isSelected = true
                    }

                    2 -> {
                        pos3 = position
                        type = 2
                        findViewById<RadioButton>(R.id.tvName3).visibility = View.VISIBLE
                        findViewById<RadioButton>(R.id.tvName3).text = major[pos3].label
                        newClass = major[pos3]
                        findViewById<TextView>(R.id.tvN3).isSelected = true
                    }
                }
            }
        })
        adapter.setBackgroundResId(R.drawable.round5_gray_table_bg)
        // Each radio acts only when it becomes checked, and it switches both type and the
        // adapter's list.
        findViewById<RadioButton>(R.id.tvName1).setOnCheckedChangeListener { _, b ->
            if (b) {
                type = 0
                adapter.setSchools(year)
            }
        }
        findViewById<RadioButton>(R.id.tvName2).setOnCheckedChangeListener { _, b ->
            if (b) {
                type = 1
                adapter.setSchools(schools)
            }
        }
        findViewById<RadioButton>(R.id.tvName3).setOnCheckedChangeListener { _, b ->
            if (b) {
                type = 2
                adapter.setSchools(major)
            }
        }
    }

    /**
     * 获取校区/院系/专业/班级
     */
    private fun getSchool() {
        showLoading(tag)
        // The school id goes in the id query parameter.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_UNIVERSITY_CLASS + "?id=${schoolId}", tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // resp!! throws if the callback passes null.
                getNowSchool(GsonUtil.parseList(resp!!.data, SpinnerSchoolBean().javaClass))
                // The adapter is wired only after both year and schools are filled.
                setListener()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    private fun getNowSchool(arr: ArrayList<SpinnerSchoolBean>) {
        arr.forEach {
            // Only the first matching entry is used: return leaves getNowSchool from inside the
            // inline forEach, and if nothing matches, schools stays empty.
            if (schoolId == it.value) {
                schools.addAll(it.children)
                return
            }
        }
    }

    private fun getYearNum() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SCHOOL_YEAR, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                getYear(GsonUtil.parseList(resp?.data, SchoolYearNum::class.java))
                // The loading indicator is left up here because getSchool continues the load and
                // dismisses it.
                getSchool()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("universityId", schoolId))
    }

    private fun getYear(nums: ArrayList<SchoolYearNum>) {
        nums.forEach {
            // Each year is wrapped as a SpinnerSchoolBean so PopSchoolsAdapter can show it, with
            // name becoming label and id becoming value.
            val year = SpinnerSchoolBean()
            year.label = it.name
            year.value = it.id
            this.year.add(year)
        }
    }

    /**
     * @param start 开始时间1，结束时间0
     */
    private fun showPicker(start: Int) {
        // Date().year counts from 1900, so adding 1900 gives the current year Y, and the picker
        // spans Y-1 to Y+1.
        PickerFactory.buildYearRangePicker(this, Date().year + 1900 - 1, Date().year + 1900 + 1) { date, _ ->
            if (start == 1) {
                findViewById<TextView>(R.id.tvTime2).text = DateUtils.formatDate(date, "yyyy-MM-dd")
            } else {
                findViewById<TextView>(R.id.tvTime3).text = DateUtils.formatDate(date, "yyyy-MM-dd")
            }
            // tvN0 is marked selected once either date has been picked.
            findViewById<TextView>(R.id.tvN0).isSelected = true
        }.show()
    }
}
