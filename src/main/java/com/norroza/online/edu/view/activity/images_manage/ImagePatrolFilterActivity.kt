/*
 * Lets the user build a filter for image patrol records and returns it as a result bundle. Unless
 * onlyTime is passed as true, it chains three requests: school years, then the university's
 * faculty tree, then campuses. Each request starts from the previous one's success, and together
 * they fill the year, schools and campus lists. One grid adapter switches between the year,
 * faculty and major lists according to type, and the pos fields record what was picked. The
 * confirm button copies the chosen dates, ids, bind state and campus into the extras and hands
 * them to setResultOk.
 */
package com.norroza.online.edu.view.activity.images_manage

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.ImagePatrolApi
import com.norroza.online.edu.api.bean.response.SpinnerSchoolBean
import com.norroza.online.edu.api.bean.response.patrol_manage.SchoolCampus
import com.norroza.online.edu.api.bean.response.patrol_manage.SchoolYearNum
import com.norroza.online.edu.common.adapter.change_class.PopSchoolsAdapter
import com.norroza.online.edu.common.adapter.images_manage.CampusFilterAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar

import java.util.ArrayList
import java.util.Date

import unnamed.DateUtils
import unnamed.PickerFactory
import unnamed.ToastUtils

class ImagePatrolFilterActivity : UIActivity() {

    private var newClass: SpinnerSchoolBean? = null
    /**
     * Selects which list the shared grid adapter in setListener shows and how a click on it is
     * handled: 0 for years, 1 for faculties, 2 for majors.
     */
    private var type = 0
    private val tag = javaClass.name
    /**
     * Stays -1 if the starting intent has no extras; otherwise it is read from the schoolId extra,
     * where getInt yields 0 if the key is absent.
     */
    private var schoolId = -1
    private var range = arrayListOf<Int>()
    /**
     * Indexes of the picked year, faculty and major in year, schools and major; -1 means nothing
     * is picked, and confirm writes an id only for an index of 0 or more.
     */
    private var pos1 = -1
    private var pos2 = -1
    private var pos3 = -1
    /**
     * Faculties of the current school, taken from the children of the matching entry in
     * getNowSchool; majors are in turn the children of the picked faculty.
     */
    private val schools = arrayListOf<SpinnerSchoolBean>()
    private val major = arrayListOf<SpinnerSchoolBean>()
    private val schoolCampus = arrayListOf<SchoolCampus>()
    /**
     * Index into schoolCampus of the chosen campus, or -1 when none is selected.
     */
    private var tabPos = -1
    private val year = arrayListOf<SpinnerSchoolBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patrol_filter)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.筛选设置), this)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rvCampus).layoutManager = GridLayoutManager(this, 2)
        // Without extras no request is made, so the year, faculty and campus lists stay empty.
        val extras = intent.extras
        if (extras != null) {
            schoolId = extras.getInt("schoolId")
            val onlyTime = extras.getBoolean("onlyTime", false)
            if (!onlyTime) {
                getYearNum()
            } else {
                findViewById<LinearLayout>(R.id.rgBind).visibility = View.GONE
                findViewById<TextView>(R.id.tvBind).visibility = View.GONE
            }
        }

        findViewById<TextView>(R.id.tvTime2).setOnClickListener {
            showPicker(1)
        }
        findViewById<TextView>(R.id.tvTime3).setOnClickListener {
            showPicker(0)
        }
        findViewById<Button>(R.id.confirm).setOnClickListener {
            val intent1 = intent
            val extras1 = intent1.extras
            // showPicker writes dates as yyyy-MM-dd, so the start becomes yyyy-MM-dd 00:00:00 and
            // the end yyyy-MM-dd 23:59:59, covering both days in full.
            if (findViewById<TextView>(R.id.tvTime2).text.toString().trim().isNotEmpty() && extras1 != null) {
                extras1.putString("start", "${findViewById<TextView>(R.id.tvTime2).text.toString().trim()} 00:00:00")
            }
            if (findViewById<TextView>(R.id.tvTime3).text.toString().trim().isNotEmpty() && extras1 != null) {
                extras1.putString("end", "${findViewById<TextView>(R.id.tvTime3).text.toString().trim()} 23:59:59")
            }
            // Each id is written only if its index was set, so picking only a year yields gradeId
            // without facultyId or majorId.
            if (pos2 >= 0 && extras1 != null) {
                extras1.putString("facultyId", "${schools[pos2].value}")
            }
            if (pos3 >= 0 && extras1 != null) {
                extras1.putString("majorId", "${major[pos3].value}")
            }
            if (pos1 >= 0 && extras1 != null) {
                extras1.putString("gradeId", "${year[pos1].value}")
            }
            if (extras1 != null) {
                // bind is written whenever extras exist: 1 for bound, 0 for unbound, and an empty
                // string when neither box is checked.
                val bind = if (findViewById<CheckBox>(R.id.rdBind).isChecked) "1"
                else if (findViewById<CheckBox>(R.id.rdUnBind).isChecked) "0"
                else ""
                extras1.putString("bind", bind)
            }
            // The campus name and id both come from the same selected entry.
            if (tabPos >= 0) {
                extras1?.putString("campusName", schoolCampus[tabPos].campusName)
                extras1?.putString("campusId", schoolCampus[tabPos].id.toString())
            }
            setResultOk(extras1)
        }
        // The two checkboxes form an exclusive pair: checking one unchecks the other, and when
        // rdBind is unchecked this way, the grade, faculty and major picker is hidden.
        findViewById<CheckBox>(R.id.rdBind).setOnCheckedChangeListener { button: CompoundButton, b: Boolean ->
            if (b) {
                findViewById<CheckBox>(R.id.rdUnBind).isChecked = !b
                findViewById<RadioGroup>(R.id.rgClass).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
                // Each check builds a new adapter over year and resets type to 0, while pos1 to
                // pos3 keep their earlier values.
                setListener()
            } else {
                findViewById<RadioGroup>(R.id.rgClass).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
            }
            // tvBind is highlighted whenever either option is on.
            findViewById<TextView>(R.id.tvBind).isSelected = findViewById<CheckBox>(R.id.rdUnBind).isChecked || findViewById<CheckBox>(R.id.rdBind).isChecked
        }
        findViewById<CheckBox>(R.id.rdUnBind).setOnCheckedChangeListener { button: CompoundButton, b: Boolean ->
            if (b) {
                findViewById<CheckBox>(R.id.rdBind).isChecked = !b
            }
            findViewById<TextView>(R.id.tvBind).isSelected = findViewById<CheckBox>(R.id.rdUnBind).isChecked || findViewById<CheckBox>(R.id.rdBind).isChecked
        }
    }

    /**
     * Wires one grid adapter to the radio tabs tvName1 to tvName3 as a cascade of year, then
     * faculty, then major; checking a tab swaps the adapter's list, and a click stores an index.
     */
    private fun setListener() {
        type = 0
        val adapter = PopSchoolsAdapter(year, this)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        adapter.setOnItemClickListener(object : PopSchoolsAdapter.OnSchoolClickListener {
            override fun onItemClicked(data: Int) {
                when (type) {
                    // Picking a year drops any faculty and major choice. Checking tvName2 triggers
                    // its listener below, which, now that pos1 is set, sets type to 1 and shows
                    // faculties.
                    0 -> {
                        pos1 = data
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
                        findViewById<RadioButton>(R.id.tvName2).isChecked = true
                        findViewById<TextView>(R.id.tvN1).isSelected = true
                    }
                    // Picking a faculty loads its children as majors, and checking tvName3 makes
                    // its listener show them with type 2.
                    1 -> {
                        type = 2
                        pos2 = data
                        pos3 = -1
                        newClass = null
                        major.clear()
                        findViewById<RadioButton>(R.id.tvName2).text = schools[pos2].label
                        findViewById<RadioButton>(R.id.tvName2).visibility = View.VISIBLE
                        major.addAll(schools[pos2].children)
                        findViewById<TextView>(R.id.tvN3).visibility = View.VISIBLE
                        findViewById<RadioButton>(R.id.tvName3).visibility = View.GONE
                        findViewById<RadioButton>(R.id.tvName3).isChecked = true
                        findViewById<TextView>(R.id.tvN2).isSelected = true
                    }
                    // A major ends the cascade; type stays 2, so further clicks only change the
                    // major.
                    2 -> {
                        pos3 = data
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
        findViewById<RadioButton>(R.id.tvName1).setOnCheckedChangeListener { _, b ->
            if (b) {
                type = 0
                adapter.setSchools(year)
            }
        }
        findViewById<RadioButton>(R.id.tvName2).setOnCheckedChangeListener { _, b ->
            if (b && pos1 >= 0) {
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

    private fun getSchool() {
        showLoading(tag)
        // Fetches the university tree by id; it runs only after the years request has succeeded.
        OkHttpUtil.getInstance().requestAsyncGet("${Api().GET_UNIVERSITY_CLASS}?id=$schoolId", tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                getNowSchool(GsonUtil.parseList(resp!!.data, SpinnerSchoolBean::class.java))
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    /**
     * Keeps only the children of the entry whose value equals schoolId; if none matches, schools
     * stays empty. The campus request runs either way.
     */
    private fun getNowSchool(arr: java.util.ArrayList<SpinnerSchoolBean>) {
        for (i in arr) {
            if (schoolId == i.value) {
                schools.addAll(i.children)
                break
            }
        }
        getSchoolCampus()
    }

    private fun getSchoolCampus() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(ImagePatrolApi.GET_UNIVERSITY_AREAS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Results are appended, not replaced; an empty result hides the campus heading and
                // grid.
                schoolCampus.addAll(GsonUtil.parseList(resp?.data, SchoolCampus::class.java))
                if (schoolCampus.isNotEmpty()) {
                    setTopAdapter()
                } else {
                    findViewById<TextView>(R.id.tvCampus).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rvCampus).visibility = View.GONE
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }
        }, getToken(), Param("universityId", intent.extras!!.getInt("schoolId")))
    }

    private fun setTopAdapter() {
        findViewById<TextView>(R.id.tvCampus).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rvCampus).visibility = View.VISIBLE
        val adapter = CampusFilterAdapter(schoolCampus)
        findViewById<RecyclerView>(R.id.rvCampus).adapter = adapter
        adapter.setOnItemClickListener(object : CampusFilterAdapter.OnCampusFilterClickListener {
            override fun onItemClicked(pos: Int, data: SchoolCampus) {
                // tabPos follows the isSelected flag of the clicked campus as passed in: -1 when
                // it is false, otherwise that item's position.
                tabPos = if (!data.isSelected) -1 else pos
            }
        })
    }

    private fun getYearNum() {
        showLoading(tag)
        // First link of the chain. On success it builds year and calls getSchool without
        // dismissing the loading, which getSchool then shows again. On failure the later requests
        // never run.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SCHOOL_YEAR, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val arr = GsonUtil.parseList(resp?.data, SchoolYearNum::class.java)
                getYear(arr)
                getSchool()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }
        }, getToken(), Param("universityId", schoolId))
    }


    /**
     * Maps each SchoolYearNum name and id onto a SpinnerSchoolBean label and value, so years use
     * the same adapter type as faculties and majors.
     */
    private fun getYear(years: ArrayList<SchoolYearNum>) {
        for (i in years) {
            val son = SpinnerSchoolBean()
            son.label = i.name
            son.value = i.id
            year.add(son)
        }

    }

    /**
     * A start of 1 fills the start-date field tvTime2; any other value fills the end-date field
     * tvTime3.
     */
    private fun showPicker(start: Int) {
        // Date picker covering the previous, current and next year
        PickerFactory.buildYearRangePicker(this, (Date().year + 1900 - 1), (Date().year + 1900 + 1),
                { date, _ ->
                    if (start == 1) {
                        findViewById<TextView>(R.id.tvTime2).text = DateUtils.formatDate(date, "yyyy-MM-dd")
                    } else {
                        findViewById<TextView>(R.id.tvTime3).text = DateUtils.formatDate(date, "yyyy-MM-dd")
                    }
                    // Marks the time heading as chosen once any date is set.
                    findViewById<TextView>(R.id.tvN0).isSelected = true
                }).show()
    }
}
