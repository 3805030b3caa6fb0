/*
 * Serves as the entry screen for site-patrol records, reading a school id and a patrol type from
 * the launching intent and sending both tap targets to list screens with those extras. Tapping the
 * place entry picks one of four list activities by patrol type, and the teacher entry always opens
 * PatrolListActivity. A second path loads grades and then schools over HTTP (getYearNum, then
 * getSchool) into shared lists. showPopWindow then lets the user pick grade, faculty and major in
 * that order, and toList passes the chosen ids to InstructorListActivity. The fields pos1–pos3,
 * type and the year, schools and major lists are the state that the popup callbacks share.
 */
package com.norroza.online.edu.view.activity.images_manage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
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
import com.norroza.online.edu.view.activity.images_manage.area_images.PatrolAreaListActivity
import com.norroza.online.edu.view.activity.images_manage.class_room.PatrolClassRoomListActivity
import com.norroza.online.edu.view.activity.images_manage.dormitory.PatrolDormitoryListActivity
import com.norroza.online.edu.view.activity.images_manage.energy.PatrolEnergyListActivity
import com.norroza.online.edu.view.activity.patrol_manage.InstructorListActivity
import com.norroza.online.edu.view.activity.patrol_manage.PatrolListActivity
import com.norroza.online.edu.widget.CustomTitleBar

import unnamed.ToastUtils

/**
 * 场地巡查选择类型
 */
class ImagesPatrolTypeActivity : UIActivity() {
    private val tag = javaClass.name
    /**
     * Sent both as the GET_ALL_CLASS query id and as the universityId parameter, and compared with
     * each top-level bean's value in getNowSchool; it keeps -1 only when the intent has no extras
     * at all.
     */
    private var schoolId = -1
    private val SEARCH_REQ = 291
    private var newClass: SpinnerSchoolBean? = null
    /**
     * Decides which list screen tvPlace opens; it is read from the "type" extra, which defaults to
     * 1.
     */
    private var patrolType: Int = 1 //1宿舍；2教室；3楼栋；4能源

    private val schools = ArrayList<SpinnerSchoolBean>()
    private val major = ArrayList<SpinnerSchoolBean>()
    /**
     * Indexes into year, schools and major respectively; -1 means nothing has been picked at that
     * level yet.
     */
    private var pos1 = -1
    private var pos2 = -1
    private var pos3 = -1
    private var REQ = 274
    /**
     * Tracks which level the popup list is showing and how a tapped row is read: 0 grades, 1
     * faculties, 2 majors.
     */
    private var type = 0
    private val year = arrayListOf<SpinnerSchoolBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patrol_add)
        init()
    }

    private fun init() {
        // With no extras, schoolId and patrolType keep their field defaults.
        intent.extras?.run {
            schoolId = getInt("schoolId")
            patrolType = getInt("type", 1)
        }
        findViewById<CustomTitleBar>(R.id.cvTitle)
                .setTitleWithBack(resources.getString(R.string.patrolRecode), this)

        //tvTeach
        findViewById<TextView>(R.id.tvTeach).setOnClickListener {
            // The same extras bundle is forwarded unchanged, so the list screen gets schoolId and
            // type as well.
            startActivity(PatrolListActivity::class.java, intent.extras)
        }
        findViewById<TextView>(R.id.tvDesc).text = "提示：场地巡查记录数据主要针对辅导员考核使用"


        //tvPlace
        findViewById<TextView>(R.id.tvPlace).setOnClickListener {
            val extras = intent.extras
            // For example, a "type" extra of 3 opens PatrolAreaListActivity; any value outside 1
            // to 4 falls back to PatrolListActivity.
            when (patrolType) {
                1 -> startActivity(PatrolDormitoryListActivity::class.java, extras)
                2 -> startActivity(PatrolClassRoomListActivity::class.java, extras)
                3 -> startActivity(PatrolAreaListActivity::class.java, extras)
                4 -> startActivity(PatrolEnergyListActivity::class.java, extras)
                else -> startActivity(PatrolListActivity::class.java, extras)
            }
        }
    }

    private fun getSchool() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(
                Api().GET_ALL_CLASS + "?id=" + schoolId,
                tag,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // The loading indicator is dismissed only after parsing and filtering
                        // finish, so the faculty list is filled before the user can interact
                        // again.
                        getNowSchool(GsonUtil.parseList(resp!!.data, SpinnerSchoolBean().javaClass))
                        dismissLoading()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        dismissLoading()
                    }
                },
                getToken()
        )
    }

    /**
     * Only the children of the first entry whose value equals schoolId are appended to schools,
     * with no clearing first; if no entry matches, schools stays as it was.
     */
    private fun getNowSchool(arr: ArrayList<SpinnerSchoolBean>) {
        for (mark in arr) {
            if (schoolId == mark.value) {
                schools.addAll(mark.children)
                return
            }
        }
    }


    private fun showPopWindow() {
        type = 0
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.pop_choice_class, null)
        //init pop
        val rv = view.findViewById<RecyclerView>(R.id.rvList)
        val btnDismiss = view.findViewById<TextView>(R.id.tvCancel)
        val title = view.findViewById<TextView>(R.id.pcc_title)
        val btnReset = view.findViewById<Button>(R.id.btnReset)
        val btnConfirm = view.findViewById<Button>(R.id.btnConfirm)
        val buttom = view.findViewById<LinearLayout>(R.id.vgBottom)
        val tv1 = view.findViewById<TextView>(R.id.tv1)
        val tv2 = view.findViewById<TextView>(R.id.tv2)
        val tv3 = view.findViewById<TextView>(R.id.tv3)
        val tvl1 = view.findViewById<TextView>(R.id.tvL1)
        val tvl2 = view.findViewById<TextView>(R.id.tvL2)
        val rb1 = view.findViewById<RadioButton>(R.id.rb1)
        val rb2 = view.findViewById<RadioButton>(R.id.rb2)
        val rb3 = view.findViewById<RadioButton>(R.id.rb3)
        // The shared picker shows the student's college/major/class tabs; this screen uses rb1-rb3.
        (rb1.parent as View).visibility = View.VISIBLE
        (view.findViewById<View>(R.id.rbCollege).parent as View).visibility = View.GONE
        title.text = "请选择年级"
        rb1.text = "请选择年级"
        rb2.text = "请选择院系"
        rb3.text = "请选择专业"
        // Reopening the popup shows labels for choices made earlier, because the positions outlive
        // each popup instance.
        if (pos1 >= 0) rb1.text = year[pos1].label
        if (pos2 >= 0) rb2.text = schools[pos2].label
        if (pos3 >= 0) rb3.text = major[pos3].label

        rb1.isChecked = true
        // The popup fills the screen and is anchored below the title bar when it is shown.
        val window = PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent))
        rv.layoutManager = LinearLayoutManager(this)
        val adapter = PopSchoolsAdapter(year, this)
        rv.adapter = adapter
        adapter.setOnItemClickListener(object : PopSchoolsAdapter.OnSchoolClickListener {
            override fun onItemClicked(pos: Int) {
                when (type) {
                    0 -> {
                        // Picking a grade clears the major list, the major label and newClass,
                        // then checks rb2; rb2's listener switches type to 1 and loads schools
                        // into the adapter.
                        this@ImagesPatrolTypeActivity.pos1 = pos
                        major.clear()
                        rb2.text = "请选择院系"
                        rb3.text = "请选择专业"
                        newClass = null
                        title.text = "请选择院系"
                        rb1.text = year[this@ImagesPatrolTypeActivity.pos1].label
                        rb2.isChecked = true
                        buttom.visibility = View.GONE

                    }
                    1 -> {
                        // a grade has to be chosen before a faculty
                        if (pos1 < 0) return
                        type = 2
                        this@ImagesPatrolTypeActivity.pos2 = pos
                        major.clear()
                        rb3.text = "请选择专业"
                        newClass = null
                        title.text = "请选择专业"
                        rb2.text = schools[this@ImagesPatrolTypeActivity.pos2].label
                        // The chosen faculty's children become the major list, and checking rb3
                        // then makes its listener show them.
                        major.addAll(schools[pos].children)
                        rb3.isChecked = true
                        buttom.visibility = View.GONE
                    }
                    2 -> {
                        this@ImagesPatrolTypeActivity.pos3 = pos
                        type = 2
                        rb3.text = major[this@ImagesPatrolTypeActivity.pos3].label
                        // Only a major pick sets newClass and reveals the bottom bar holding the
                        // reset and confirm buttons.
                        newClass = major[this@ImagesPatrolTypeActivity.pos3]
                        buttom.visibility = View.VISIBLE
                    }

                }

            }

        })
        adapter.setBackgroundResId(-1)
        // The three checked listeners are what actually move between levels, and setting isChecked
        // inside the click handler fires them; each one resets type and swaps the adapter's data.
        rb1.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                type = 0
                adapter.setSelectedDrawableId(0)
                adapter.setSchools(year)
            }
        }
        rb2.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                adapter.setBackgroundResId(-1)
                type = 1
                adapter.setSelectedDrawableId(0)
                adapter.setSchools(schools)
            }
        }
        rb3.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                type = 2
                // The major list is the only level that gets a selection drawable; the grade and
                // faculty levels pass 0.
                adapter.setSelectedDrawableId(R.mipmap.sjxz1)
                adapter.setSchools(major)
            }
        }
        // Reset clears every position and the major list and returns the popup to the grade level,
        // but it does not clear newClass or the button labels.
        btnReset.setOnClickListener {
            pos1 = -1
            pos2 = -1
            pos3 = -1
            major.clear()
            rb1.isChecked = false
            rb2.isChecked = false
            rb3.isChecked = false
            type = 0
            adapter.setSchools(year)
        }
        btnDismiss.setOnClickListener {
            window.dismiss()
        }
        btnConfirm.setOnClickListener {
            // At least one level must be chosen; toList then reads a value from all three lists at
            // their stored positions.
            if (pos1 >= 0 || pos2 >= 0 || pos3 >= 0) {
                toList()
            }
        }
        window.isOutsideTouchable = true
        window.showAsDropDown(findViewById(R.id.cvTitle))

    }


    /**
     * The ids are written into the activity's own extras bundle under the launching keys. For
     * example, pos1=0, pos2=1 and pos3=2 give gradeId=year[0].value, facultyId=schools[1].value
     * and majorId=major[2].value.
     */
    private fun toList() {
        val extras = intent.extras
        extras?.putInt("facultyId", schools[pos2].value)
        extras?.putInt("majorId", major[pos3].value)
        extras?.putInt("gradeId", year[pos1].value)
        startActivityForResult(InstructorListActivity::class.java, extras!!, REQ)
    }

override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (resultCode == Activity.RESULT_OK) {
        when (requestCode) {
            // Only an OK result under SEARCH_REQ is handled, and its returned extras relaunch
            // InstructorListActivity under REQ; any other request code or result is ignored.
            SEARCH_REQ -> {
                data?.extras?.let {
                    startActivityForResult(InstructorListActivity::class.java, it, REQ)
                }
            }
        }
    }
}

    /**
     * Grades load first, and getSchool runs only on success. The loading indicator shown here is
     * then dismissed by getSchool's callbacks, or right away on failure.
     */
    private fun getYearNum() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(
                Api().GET_SCHOOL_YEAR,
                tag,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        getYear(GsonUtil.parseList(resp?.data, SchoolYearNum::class.java))
                        getSchool()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        dismissLoading()
                    }
                },
                getToken(),
                Param("universityId", schoolId)
        )
    }

    /**
     * Each SchoolYearNum becomes a SpinnerSchoolBean, with name as the label and id as the value,
     * so PopSchoolsAdapter can show grades the same way as schools; entries are appended to year.
     */
    private fun getYear(jsonToArrayList: java.util.ArrayList<SchoolYearNum>) {
        for (item in jsonToArrayList) {
            val bean = SpinnerSchoolBean()
            bean.label = item.name
            bean.value = item.id
            year.add(bean)
        }
    }


}
