/*
 * Lets the user pick patrol-list filters and hands them back in the launching intent's extras. The
 * filters are a date range, a grade → faculty → major cascade, a site-bound state, a campus tag
 * and an approval state. Unless onlyTime is set, loading is a strict chain where each step starts
 * from the previous step's success callback: grade years, then the school tree, then campus tags.
 * setListener drives all three cascade levels through one grid adapter, switching its list by type
 * and storing picks in pos1–pos3. The confirm button turns those indices and the check boxes into
 * string extras.
 */
package com.norroza.online.edu.view.activity.patrol_manage

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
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

import java.util.Date

import unnamed.DateUtils
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import unnamed.ToastUtils
import unnamed.txtRes

/**
 * 巡检筛选
 * */
class SchoolPatrolFilterActivity : UIActivity() {
    /**
     * Used both as the loading-dialog key and as the request tag for every call here.
     */
    private val tag: String = this.javaClass.name
    /**
     * Stays -1 until read from the extras. It is sent as universityId for the grade request and as
     * the id in the school-tree URL.
     */
    private var schoolId: Int = -1//学校ID
    private var range = ArrayList<Int>()
    /**
     * Decides which list the shared cascade adapter shows, and therefore which index a click
     * writes.
     */
    private var type = 0 // 筛选条件 0 年级 1 院部 2 专业
    /**
     * pos1 indexes year, pos2 indexes schools and pos3 indexes major. -1 means not chosen, and
     * confirm then leaves that key out.
     */
    private var pos1 = -1
    private var pos2 = -1
    private var pos3 = -1
    /**
     * Faculties of the current school, copied from the children of the matching school in
     * getNowSchool.
     */
    private val schools = ArrayList<SpinnerSchoolBean>()
    /**
     * Children of the faculty at pos2. It is cleared whenever a grade or faculty is picked, so
     * pos3 never points into a stale list.
     */
    private val major = ArrayList<SpinnerSchoolBean>()
    /**
     * The last major bean picked. It is reset to null whenever a higher level changes.
     */
    private var newClass: SpinnerSchoolBean? = null
    /**
     * Campus tags from the server. tabPos is the index of the selected one, or -1.
     */
    private val schoolCampus = ArrayList<SchoolCampus>()
    private var tabPos = -1
    /**
     * Grade entries converted from SchoolYearNum so they share the label/value shape of the other
     * levels.
     */
    private val year = ArrayList<SpinnerSchoolBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patrol_filter)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.筛选设置), this)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rvCampus).layoutManager = GridLayoutManager(this, 2)
        findViewById<TextView>(R.id.tvBind).txtRes(R.string.选择是否关联场地)
        intent.extras?.apply {
            schoolId = getInt("schoolId")
            val del = findViewById<CheckBox>(R.id.rdGone)
            // Role defaults to "patrol". Only that role shows the rdGone box, while a status of 0
            // hides the approval heading for either role.
            if (getString("role", "patrol") == "patrol") {
                del.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvApprove).visibility =
                    if (getInt("status", 0) == 0) View.GONE else View.VISIBLE
            } else {
                del.visibility = View.GONE
                findViewById<TextView>(R.id.tvApprove).visibility =
                    if (getInt("status", 0) == 0) View.GONE else View.VISIBLE
            }
            // With onlyTime set, no request chain runs and the bind section is hidden, so no
            // cascade data is ever loaded.
            if (!getBoolean("onlyTime", false)) {
                getYearNum()
            } else {
                findViewById<LinearLayout>(R.id.rgBind).visibility = View.GONE
                findViewById<TextView>(R.id.tvBind).visibility = View.GONE
            }
        }
        // Mirrors the heading's visibility onto the approval group, so it must run after the
        // extras block has set tvApprove.
        findViewById<LinearLayout>(R.id.rgApprove).visibility = findViewById<TextView>(R.id.tvApprove).visibility
        findViewById<TextView>(R.id.tvTime2).setOnClickListener { showPicker(1) }
        findViewById<TextView>(R.id.tvTime3).setOnClickListener { showPicker(0) }
        findViewById<Button>(R.id.confirm).setOnClickListener {
            val extras = intent.extras
            // If the intent carried no extras, nothing is written and null is passed to
            // setResultOk.
            extras?.apply {
                // The start day is parsed at 00:00:00 and the end day at 23:59:59. Picking the
                // same day for both therefore covers that whole day. Either key is left out when
                // its field is empty.
                if (findViewById<TextView>(R.id.tvTime2).text.toString().trim().isNotEmpty()) {
                    putString(
                        "start",
                        DateUtils.parseDate("${findViewById<TextView>(R.id.tvTime2).text.toString().trim()} 00:00:00",
                            "yyyy-MM-dd HH:mm:ss").toString()
                    )
                }
                if (findViewById<TextView>(R.id.tvTime3).text.toString().trim().isNotEmpty()) {
                    putString(
                        "end",
                        DateUtils.parseDate("${findViewById<TextView>(R.id.tvTime3).text.toString().trim()} 23:59:59",
                            "yyyy-MM-dd HH:mm:ss").toString()
                    )
                }
                // Faculty, major, grade and campus keys are written only when chosen. bind and
                // approve below are always written, as "" when nothing is checked.
                if (pos2 >= 0) {
                    putString("facultyId", schools[pos2].value.toString())
                }
                if (pos3 >= 0) {
                    putString("majorId", major[pos3].value.toString())
                }
                if (pos1 >= 0) {
                    putString("gradeId", year[pos1].value.toString())
                }
                // "1" means bound and "0" means unbound.
                putString(
                    "bind",
                    if (findViewById<CheckBox>(R.id.rdBind).isChecked) "1" else if (findViewById<CheckBox>(R.id.rdUnBind).isChecked) "0" else ""
                )
                if (tabPos >= 0) {
                    putString("campusName", schoolCampus[tabPos].campusName)
                    putString("campusId", schoolCampus[tabPos].id.toString())
                }
                // rdGone maps to "0", rdYes to "1" and rdNo to "2". The listeners below keep at
                // most one of them checked.
                putString("approve",
                    if (findViewById<CheckBox>(R.id.rdGone).isChecked) {
                        "0"
                    } else {
                        if (findViewById<CheckBox>(R.id.rdYes).isChecked) {
                            "1"
                        } else {
                            if (findViewById<CheckBox>(R.id.rdNo).isChecked) {
                                "2"
                            } else ""
                        }
                    }
                )
            }
            setResultOk(extras)
        }
        // rdBind and rdUnBind behave as an optional radio pair: checking one unchecks the other,
        // but both may be off. Each check of rdBind rebuilds the cascade through setListener,
        // which resets type to 0 and shows a fresh adapter.
        findViewById<CheckBox>(R.id.rdBind).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<CheckBox>(R.id.rdUnBind).isChecked = !isChecked
                findViewById<RadioGroup>(R.id.rgClass).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rvList).visibility = View.VISIBLE
                setListener() // 设置页面
            } else {
                findViewById<RadioGroup>(R.id.rgClass).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rvList).visibility = View.GONE
            }
            // The bind heading is highlighted while either box is checked.
            findViewById<TextView>(R.id.tvBind).isSelected = findViewById<CheckBox>(R.id.rdUnBind).isChecked ||
                    findViewById<CheckBox>(R.id.rdBind).isChecked
        }
        findViewById<CheckBox>(R.id.rdUnBind).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<CheckBox>(R.id.rdBind).isChecked = !isChecked
            }
            findViewById<TextView>(R.id.tvBind).isSelected = findViewById<CheckBox>(R.id.rdUnBind).isChecked ||
                    findViewById<CheckBox>(R.id.rdBind).isChecked
        }
        // The three approval boxes exclude each other the same way. Unchecking the others fires
        // their listeners too, but with isChecked false those listeners only recompute the heading
        // highlight.
        findViewById<CheckBox>(R.id.rdNo).setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (isChecked) {
                findViewById<CheckBox>(R.id.rdYes).isChecked = !isChecked
                findViewById<CheckBox>(R.id.rdGone).isChecked = !isChecked
            }
            findViewById<TextView>(R.id.tvApprove).isSelected = findViewById<CheckBox>(R.id.rdNo).isChecked ||
                    findViewById<CheckBox>(R.id.rdYes).isChecked || findViewById<CheckBox>(R.id.rdGone).isChecked
        }
        findViewById<CheckBox>(R.id.rdYes).setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (isChecked) {
                findViewById<CheckBox>(R.id.rdNo).isChecked = !isChecked
                findViewById<CheckBox>(R.id.rdGone).isChecked = !isChecked
            }
            findViewById<TextView>(R.id.tvApprove).isSelected = findViewById<CheckBox>(R.id.rdNo).isChecked ||
                    findViewById<CheckBox>(R.id.rdYes).isChecked || findViewById<CheckBox>(R.id.rdGone).isChecked
        }
        findViewById<CheckBox>(R.id.rdGone).setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (isChecked) {
                findViewById<CheckBox>(R.id.rdNo).isChecked = !isChecked
                findViewById<CheckBox>(R.id.rdYes).isChecked = !isChecked
            }
            findViewById<TextView>(R.id.tvApprove).isSelected = findViewById<CheckBox>(R.id.rdNo).isChecked ||
                    findViewById<CheckBox>(R.id.rdYes).isChecked || findViewById<CheckBox>(R.id.rdGone).isChecked
        }
    }

    /**
     * 设置页面
     * */
    private fun setListener() {
        // A new adapter is built on each call and starts on the year list.
        val adapter = PopSchoolsAdapter(year, this)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        type = 0
        adapter.setOnItemClickListener(object : PopSchoolsAdapter.OnSchoolClickListener {
            override fun onItemClicked(pos: Int) {
                when (type) {
                    // Picking a grade drops any faculty and major choice. Checking tvName2 then
                    // fires its listener, which sets type to 1 and swaps the adapter to schools
                    // because pos1 is now set.
                    0 -> {
                        pos1 = pos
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
                    // Picking a faculty refills major from that faculty's children. Checking
                    // tvName3 makes its listener show the major list.
                    1 -> {
                        type = 2
                        pos2 = pos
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
                    // The major is the last level, so type stays 2 and further clicks only change
                    // the chosen major.
                    2 -> {
                        pos3 = pos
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
        findViewById<RadioButton>(R.id.tvName1).setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (isChecked) {
                type = 0
                adapter.setSchools(year)
            }
        }
        // Ignored until a grade is chosen, so the faculty list cannot be reached first.
        findViewById<RadioButton>(R.id.tvName2).setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (isChecked && pos1 >= 0) {
                type = 1
                adapter.setSchools(schools)
            }
        }
        findViewById<RadioButton>(R.id.tvName3).setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (isChecked) {
                type = 2
                adapter.setSchools(major)
            }
        }
    }

    /**
     * 获取学校院部专业
     * */
    private fun getSchool() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(
            "${Api().GET_UNIVERSITY_CLASS}?id=$schoolId",
            tag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The response is a list of schools, each with faculty children that have
                    // major children. getNowSchool continues the chain.
                    getNowSchool(GsonUtil.parseList(resp!!.data, SpinnerSchoolBean().javaClass))
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                    dismissLoading()
                }
            }, getToken())
    }

    /**
     * 获取学校
     * */
    private fun getNowSchool(arr: ArrayList<SpinnerSchoolBean>) {
        // Takes the first school whose value equals schoolId. With no match, schools stays empty
        // but the campus request still runs.
        for (s in arr) {
            if (schoolId == s.value) {
                schools.addAll(s.children)
                break
            }
        }
        getSchoolCampus()
    }

    /**
     * 获取学校的场地标签
     * */
    private fun getSchoolCampus() {
        showLoading(tag)
        // universityId is read from the extras again here, not taken from schoolId.
        OkHttpUtil.getInstance().requestAsyncGet(ImagePatrolApi.GET_UNIVERSITY_AREAS, tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    schoolCampus.addAll(GsonUtil.parseList(resp?.data, SchoolCampus().javaClass))
                    // An empty result hides the campus section, so tabPos stays -1 and no campus
                    // keys are written.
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

    /**
     * 设置顶部场地标签adapter
     * */
    private fun setTopAdapter() {
        findViewById<TextView>(R.id.tvCampus).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rvCampus).visibility = View.VISIBLE
        val adapter = CampusFilterAdapter(schoolCampus)
        findViewById<RecyclerView>(R.id.rvCampus).adapter = adapter
        adapter.setOnItemClickListener(object : CampusFilterAdapter.OnCampusFilterClickListener {
            override fun onItemClicked(pos: Int, data: SchoolCampus) {
                // The adapter reports the item's new selected state. Deselecting clears tabPos,
                // and selecting stores pos.
                tabPos = if (!data.isSelected) {
                    -1
                } else {
                    pos
                }
            }
        })
    }

    /**
     * 获取年级数量
     * */
    private fun getYearNum() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SCHOOL_YEAR, tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The grade list is filled before the school request starts, and the loading
                    // dialog is left open for it. On failure the chain stops, so faculties and
                    // campus tags are never fetched.
                    getYear(GsonUtil.parseList(resp?.data, SchoolYearNum::class.java))
                    getSchool()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                    dismissLoading()
                }
            }, getToken(), Param("universityId", schoolId))
    }

    /***
     * 设置年级
     */
    private fun getYear(jsonToArrayList: ArrayList<SchoolYearNum>) {
        // Maps name to label and id to value. The adapter then shows the grade and confirm reads
        // its id just like faculty and major.
        for (i in jsonToArrayList) {
            val bean = SpinnerSchoolBean()
            bean.label = i.name
            bean.value = i.id
            year.add(bean)
        }
    }

    /**
     * 选择日期
     *
     * @param start 开始或结束
     */
    private fun showPicker(start: Int) {
        // Date.year counts years since 1900, so the picker spans the previous calendar year
        // through the next. start 1 fills the start field and anything else fills the end field.
        // Nothing here checks that start is before end.
        PickerFactory.buildYearRangePicker(this, Date().year + 1900 - 1, Date().year + 1900 + 1,
            object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View) {
                    if (start == 1) {
                        findViewById<TextView>(R.id.tvTime2).text = DateUtils.formatDate(date, "yyyy-MM-dd")
                    } else {
                        findViewById<TextView>(R.id.tvTime3).text = DateUtils.formatDate(date, "yyyy-MM-dd")
                    }
                    // Highlights the time heading once any date has been picked.
                    findViewById<TextView>(R.id.tvN0).isSelected = true
                }
            }).show()
    }
}
