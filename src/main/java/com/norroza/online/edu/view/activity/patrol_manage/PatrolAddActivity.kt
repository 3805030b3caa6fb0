/*
 * Lets the user pick a counsellor for a patrol by narrowing one school's data down to grade,
 * faculty and major, then opening an instructor list with those IDs. On start it loads the
 * school's grades and then its faculty tree, filling the year and schools lists that a three-tab
 * popup reads from. The type field records the active tab, and pos1–pos3 record the picks.
 * Confirming passes the picks to InstructorListActivity, and its OK result either opens
 * AddPatrolActivity or goes back to the caller, depending on the "modify" extra. The search icon
 * reaches the same instructor list through PatrolSearchActivity.
 */
package com.norroza.online.edu.view.activity.patrol_manage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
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

import kotlinx.android.synthetic.main.activity_patrol_add.*

import unnamed.ToastUtils

class PatrolAddActivity : UIActivity() {
    private val tag = javaClass.name
    /**
     * Set from the "schoolId" extra and -1 until then; it is both the universityId query value and
     * the key for finding this school's node in the class tree.
     */
    private var schoolId = -1
    /**
     * 0 (the default when the "modify" extra is absent) makes a picked instructor open
     * AddPatrolActivity; any other value hands the result back to the caller.
     */
    private var choiceCode = 0
    private val SEARCH_REQ = 0x123
    private val schools = arrayListOf<SpinnerSchoolBean>()
    private val major = arrayListOf<SpinnerSchoolBean>()
    /**
     * Indexes into year, schools and major for the picked grade, faculty and major; -1 means
     * nothing is picked. They survive between popup openings so the tab labels can be restored.
     */
    private var pos1 = -1
    private var pos2 = -1
    private var pos3 = -1
    /**
     * Holds the picked major entry once the third tab gets a click; it is cleared whenever a
     * higher level changes.
     */
    private var newClass: SpinnerSchoolBean? = null
    private var REQ = 0x112
    /**
     * Active popup tab: 0 grade, 1 faculty, 2 major; it decides which list a click in the shared
     * adapter indexes.
     */
    private var type = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patrol_add)
        init()
    }

    private fun init() {
        // Loading only starts when the launching intent carries extras; without them all three
        // lists stay empty.
        intent.extras?.let {
            schoolId = it.getInt("schoolId")
            choiceCode = it.getInt("modify", 0)
            getYearNum()
        }
        cvTitle.setTitleWithBack(resources.getString(R.string.patrolResult), this)
        cvTitle.rightImgView.visibility = View.VISIBLE
        cvTitle.rightImgView.setImageResource(R.mipmap.home_search2)
        cvTitle.rightImgView.setOnClickListener {
            // Forwards this screen's own extras to the search screen; its OK result is handled
            // under SEARCH_REQ in onActivityResult.
            startActivityForResult(PatrolSearchActivity().javaClass, intent.extras!!, SEARCH_REQ)
        }
        tvTeach.setOnClickListener { }
        tvTeach.visibility = View.INVISIBLE
        tvPlace.text = "选择辅导员"
        tvDesc.visibility = View.GONE
        tvPlace.setOnClickListener {
            showPopWindow()
        }

    }

    /**
     * Second request of the load chain, issued only after the grades arrive; it closes the loading
     * dialog that getYearNum opened.
     */
    private fun getSchool() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_UNIVERSITY_CLASS + "?id=$schoolId", tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                getNowSchool(GsonUtil.parseList(resp!!.data, SpinnerSchoolBean().javaClass))
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    /**
     * The response holds schools with their faculties as children. Only the first entry whose
     * value equals schoolId contributes, and with no match schools stays empty. It appends to
     * schools rather than replacing it.
     */
    private fun getNowSchool(arr: ArrayList<SpinnerSchoolBean>) {
        for (item in arr) {
            if (schoolId == item.value) {
                schools.addAll(item.children)
                break
            }
        }
    }

    /**
     * Builds a fresh popup on each tap over the shared year, schools and major lists, using one
     * adapter whose contents are swapped as the radio tabs change.
     */
    private fun showPopWindow() {
        type = 0
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = inflater.inflate(R.layout.pop_choice_class, null)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.rvSchools)
        val btnDetermine = contentView.findViewById<TextView>(R.id.btnDetermine)
        val tvTitle = contentView.findViewById<TextView>(R.id.tvTitle)
        val btnRest = contentView.findViewById<Button>(R.id.btnReset)
        val btnSet = contentView.findViewById<Button>(R.id.btnSet)
        val buttonLayout = contentView.findViewById<LinearLayout>(R.id.blBottom)
        val r1 = contentView.findViewById<TextView>(R.id.tvLevel1)
        val r2 = contentView.findViewById<TextView>(R.id.tvLevel2)
        val r3 = contentView.findViewById<TextView>(R.id.tvLevel3)
        val l1 = contentView.findViewById<TextView>(R.id.tvL1)
        val l2 = contentView.findViewById<TextView>(R.id.tvL2)
        val rb1 = contentView.findViewById<RadioButton>(R.id.rdoLevel1)
        val rb2 = contentView.findViewById<RadioButton>(R.id.rdoLevel2)
        val rb3 = contentView.findViewById<RadioButton>(R.id.rdoLevel3)
        // The shared picker shows the student's college/major/class tabs; this screen uses rdoLevel1-3.
        (rb1.parent as View).visibility = View.VISIBLE
        (contentView.findViewById<View>(R.id.rbCollege).parent as View).visibility = View.GONE
        tvTitle.text = "请选择年级"
        rb1.text = "请选择年级"
        rb2.text = "请选择院系"
        rb3.text = "请选择专业"
        // Restores labels from earlier picks; for example, pos1 = 2 shows year[2].label on the
        // first tab.
        if (pos1 >= 0) {
            val item = year[pos1]
            rb1.text = item.label
        }
        if (pos2 >= 0) {
            val item = schools[pos2]
            rb2.text = item.label
        }
        if (pos3 >= 0) {
            val item = major[pos3]
            rb3.text = item.label
        }
        // The first tab's listener is attached later, so this check does not run it; type was
        // already set to 0 above and the adapter starts on year.
        rb1.isChecked = true
        val popWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dw = resources.getDrawable(R.drawable.transparent)

        recyclerView.layoutManager = LinearLayoutManager(this)
        val schoolsAdapter = PopSchoolsAdapter(year, this)
        recyclerView.adapter = schoolsAdapter

        schoolsAdapter.setOnItemClickListener(object : PopSchoolsAdapter.OnSchoolClickListener {
            override fun onItemClicked(pos: Int) {
                // pos indexes whatever list the adapter currently shows, so the branch taken must
                // match the active tab.
                when (type) {
                    // Choosing a grade drops any major pick and checks the second tab. Because
                    // pos1 is now set, that tab's listener sets type to 1 and shows the faculties.
                    0 -> {
                        pos1 = pos
                        pos3 = -1
                        major.clear()
                        rb2.text = "请选择院系"
                        rb3.text = "请选择专业"
                        newClass = null
                        tvTitle.text = "请选择院系"
                        val item = year[pos1]
                        rb1.text = item.label
                        rb2.isChecked = true
                        buttonLayout.visibility= View.GONE
                    }

                    1 -> {
                        // Ignores faculty clicks until a grade has been picked.
                        if (pos1<0)return
                        type = 2
                        pos2 = pos
                        pos3 = -1
                        major.clear()
                        rb3.text = "请选择专业"
                        newClass = null
                        tvTitle.text = "请选择专业"
                        val item = schools[pos2]
                        rb2.text =item .label
                        // Faculty entries carry their majors as children. Those children fill
                        // major before the third tab is checked, so its listener shows the new
                        // list.
                        major.addAll(schools[pos2].children)
                        rb3.isChecked = true
                        buttonLayout.visibility= View.GONE

                    }

                    // Only a major pick reveals the bottom buttons.
                    2 -> {
                        pos3 = pos
                        type = 2
                        val item = major[pos3]
                        rb3.text = item.label
                        newClass = major[pos3]
                        buttonLayout.visibility=View.VISIBLE
                    }
                }
            }
        })
        schoolsAdapter.setBackgroundResId(-1)
        rb1.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                type = 0
                schoolsAdapter.setSelectedDrawableId(0)
                schoolsAdapter.setSchools(year)
            }
        }
        // Only shows faculties once a grade is chosen; otherwise type and the adapter's list stay
        // as they were.
        rb2.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && pos1 >= 0) {
                schoolsAdapter.setBackgroundResId(-1)
                type = 1
                schoolsAdapter.setSelectedDrawableId(0)
                schoolsAdapter.setSchools(schools)
            }
        }
        // The major tab gives the adapter a selection marker image, while the other tabs pass 0.
        rb3.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                type = 2
                schoolsAdapter.setSelectedDrawableId(R.mipmap.sjxz1)
                schoolsAdapter.setSchools(major)
            }
        }

        // Clears all picks and shows the grades again; the year and schools lists themselves are
        // kept.
        btnRest.setOnClickListener {
            pos1 = -1
            pos2 = -1
            pos3 = -1
            major.clear()
            rb1.isChecked = false
            rb2.isChecked = false
            rb3.isChecked = false
            type = 0
            schoolsAdapter.setSchools(year)
        }
        btnDetermine.setOnClickListener {
            popWindow.dismiss()
        }
        // Proceeds when at least one level has a pick; toList then reads the entries at pos1, pos2
        // and pos3.
        btnSet.setOnClickListener {
            if (pos1 >= 0 || pos2 >= 0 || pos3 >= 0) {
                toList()
                popWindow.dismiss()
            }

        }

        popWindow.setBackgroundDrawable(dw)
        popWindow.isOutsideTouchable = true
        popWindow.showAsDropDown(cvTitle)
    }

    /**
     * Adds gradeId, facultyId and majorId to the launching extras and opens the instructor list
     * under REQ.
     */
    private fun toList() {
        val extra = intent.extras
        extra?.let { it.putInt("facultyId", schools[pos2].value) }
        extra?.let { it.putInt("majorId", major[pos3].value) }
        extra?.let { it.putInt("gradeId", year[pos1].value) }
        startActivityForResult(InstructorListActivity().javaClass, extra!!, REQ)
    }

    /**
     * Only OK results are acted on; other result codes leave the screen as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ) {
                // The instructor list's returned extras go either to a new AddPatrolActivity,
                // after which this screen closes, or back to the caller through setResultOk.
                if (choiceCode == 0) {
                    startActivity(AddPatrolActivity().javaClass, data!!.extras)
                    finish()
                } else setResultOk(data!!.extras)
            }
            // A search result skips the popup and goes straight to the instructor list, so it ends
            // in the same REQ branch.
            if (requestCode == SEARCH_REQ) {
                val extra = data!!.extras
                extra?.let {
                    startActivityForResult(InstructorListActivity().javaClass, it, REQ)
                }
            }
        }
    }

    private val year = arrayListOf<SpinnerSchoolBean>()
    /**
     * First request of the load chain. On success it fills year and then calls getSchool; on
     * failure it shows the error and the faculty request is never made.
     */
    private fun getYearNum() {
        showLoading(tag)
        val param = Param("universityId", schoolId)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SCHOOL_YEAR, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                getYear(GsonUtil.parseList(resp?.data, SchoolYearNum::class.java))
                getSchool()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), param)
    }

    /**
     * Turns each grade's name and id into the label/value pair that the popup adapter shows.
     */
    private fun getYear(jsonToArrayList: ArrayList<SchoolYearNum>) {
        for (item in jsonToArrayList) {
            val bean = SpinnerSchoolBean()
            bean.label = item.name
            bean.value = item.id
            year.add(bean)
        }
    }
}
