/*
 * Builds a tabbed pager of patrol and place-management pages, choosing which pages to show from
 * role flags in the launching intent and from the user's school patrol list, and opens other
 * activities when an entry on a page is tapped. The startup path is onCreate, then init, then
 * initView, which adds page views and their tag names in step; some page builders also start async
 * fetches that fill the class, school or patrol-school lists. Switching tabs moves the pager and
 * rebinds the shared tvSelect/llSelect selector to whichever list that tab uses, and the picker
 * callbacks change clsPos, schoolPos or patrolPos. The navigation methods read the selected list
 * entry and put its id and name in a Bundle. Instructor place entries first fetch mode flags,
 * running getAllotsStatus, then getChoiceStatus, then toPlaceActivity.
 */
package com.norroza.online.edu.view.activity.images_manage

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.ImagePatrolApi
import com.norroza.online.edu.api.bean.response.DataDir
import com.norroza.online.edu.api.bean.response.images_manage.InstructorCls
import com.norroza.online.edu.common.adapter.MyPagerAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.dormitory_check.CheckDormitoryMainActivity
import com.norroza.online.edu.view.activity.images_manage.abarbeitung.AbarbeitungMainActivity
import com.norroza.online.edu.view.activity.images_manage.course_classroom.CourseClassRoomListActivity
import com.norroza.online.edu.view.activity.patrol_manage.PatrolListActivity
import com.norroza.online.edu.view.activity.patrol_manage.SchoolPatrolActivity
import kotlinx.android.synthetic.main.activity_patrol_manage.*
import unnamed.DateUtils
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.ToastUtils

/**
 * 场所巡查入口
 */
class PatrolPlaceActivity : UIActivity() {
    /**
     * Passed both as the loading key to showLoading and as the request tag to every
     * requestAsyncGet call.
     */
    private val tag = javaClass.name
    private var clsId = -1
    /**
     * Filled by getInstructor; clsPos indexes into it for the selector, for navigation and for the
     * universityId request parameter.
     */
    private val clss = ArrayList<InstructorCls>()// 班主任班级列表
    private var isInstructor = false
    private var isPatroler = false // 学院巡查员
    private var isSchoolPatroler = false
    /**
     * views and tags are parallel lists: tags[i] names the page views[i], and the tab listener
     * finds a page by looking up its tag.
     */
    private val views = ArrayList<View>()
    private val tags = ArrayList<String>() // 页签
    private var schoolId = -1
    private val schools = ArrayList<DataDir>() // 学院列表
    private var patrolId = -1
    private val patrolSchools = ArrayList<DataDir>() // 巡查学院列表
    /**
     * The three positions start at 0 and are changed only by the picker callbacks, so index 0 is
     * used until the user picks another entry.
     */
    private var clsPos = 0
    private var schoolPos = 0 // 巡查员学院列表选中
    private var patrolPos = 0 // 巡查学院列表选中
    /**
     * Holds the response data as text; the code treats "1" as on, and it is reset to "" when its
     * request fails.
     */
    private var allotsStatus = ""// 指定模式
    private var choiceStatus = ""// 随机模式

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patrol_manage)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.patrolManage), this)
        // Each branch moves the pager to the page whose tag matches, then rebinds the selector:
        // the class list for rd1 and rd5, schools for rd2, rd3 and rd6, and patrolSchools for rd4.
        rgTab.setOnCheckedChangeListener { _, i ->
            if (i == rd1.id) {
                vpPager.currentItem = tags.indexOf("instructor")
                setClass()
            } else if (i == rd2.id) {
                vpPager.currentItem = tags.indexOf("patrol")
                setSchool()
            } else if (i == rd3.id) {
                vpPager.currentItem = tags.indexOf("approve")
                setSchool()
            }  else if (i == rd4.id) {
                vpPager.currentItem = tags.indexOf("schoolPatrol")
                setPatrolSchool()
            } else if (i == rd5.id) {
                vpPager.currentItem = tags.indexOf("record")
                setClass()
            } else if (i == rd6.id) {
                vpPager.currentItem = tags.indexOf("state")
                setSchool()
            }
        }
        // initView runs only inside this block, so without extras no page is added and the pager
        // gets no adapter.
        val extras = intent?.extras
        extras?.let {
            isInstructor = extras.getBoolean("isInstructor", false)
            isPatroler = extras.getBoolean("isPatroler", false)
            // Taken from user_2's schoolPatrolList, not from the extras.
            isSchoolPatroler = !user_2?.schoolPatrolList.isNullOrEmpty()
            initView()
        }
    }

    /**
     * The order of the adds fixes the page order. For example, an instructor who is also a
     * patroler gets instructor, patrol, approve, state, record at indices 0 to 4, and tags matches
     * those indices.
     */
    private fun initView() {
        if (isInstructor) {
            rd1.visibility = View.VISIBLE
            views.add(getPlaceManage())
            tags.add("instructor")
        }
        if (isPatroler) {
            rd2.visibility = View.VISIBLE
            rd3.visibility = View.VISIBLE
            views.add(getPatrol())
            views.add(getApprove())
            tags.add("patrol")
            tags.add("approve")
            rd6.visibility = View.VISIBLE
            views.add(getAbarbeitung()) // 场所整改记录
            tags.add("state")
        }
        if (isSchoolPatroler) {
            rd4.visibility = View.VISIBLE
            views.add(getSchoolPatrol())
            tags.add("schoolPatrol")
        }
        if (isInstructor) {
            rd5.visibility = View.VISIBLE
            views.add(getAbarbeitungRecord())
            tags.add("record")
        }
        // The tab bar is made visible only when there is more than one page; with a single page no
        // radio button is ever checked here.
        if (views.size > 1) {
            rgTab.visibility = View.VISIBLE
        }
        // Set after every page builder has run, so the async requests those builders started may
        // still be pending.
        vpPager.adapter = MyPagerAdapter(views)
    }

    // 班主任场所管理
    private fun getPlaceManage(): View {
        // Page builders run in order and several of them set the title, so the last builder that
        // sets one decides it. An instructor with no other role keeps this title; adding the
        // patroler role replaces it with patrolManage.
        cvTitle.setTitleWithBack(resources.getString(R.string.imagesManage), this)
        // The request fills clss later, so the click handlers below do nothing until the list has
        // arrived.
        getInstructor()
        val view = layoutInflater.inflate(R.layout.layout_place_mange, null)
        // A dormitory tap fetches the allots status first, and that method shows loading itself.
        // The zoom and public taps skip straight to getChoiceStatus, which does not show loading,
        // so they call showLoading here.
        view.findViewById<TextView>(R.id.tvDormitory).setOnClickListener {
            if (clss.isNotEmpty()) getAllotsStatus(1)
        }
        view.findViewById<TextView>(R.id.tvZoom).setOnClickListener {
            if (clss.isNotEmpty()) {
                showLoading(tag)
                getChoiceStatus(2)
            }
        }
        view.findViewById<TextView>(R.id.tvPublic).setOnClickListener {
            if (clss.isNotEmpty()) {
                showLoading(tag)
                getChoiceStatus(3)
            }
        }
        return view
    }

    private fun getPatrol(): View {
        cvTitle.setTitleWithBack(resources.getString(R.string.patrolManage), this)
        val view = layoutInflater.inflate(R.layout.layout_patrol_mange, null)
        // Types 1 to 5 are passed; toPatrolActivity sends 1 to 4 to one screen and any other value
        // to the patrol list.
        view.findViewById<TextView>(R.id.tvDormitory).setOnClickListener { toPatrolActivity(1) }
        view.findViewById<TextView>(R.id.tvZoom).setOnClickListener { toPatrolActivity(2) }
        view.findViewById<TextView>(R.id.tvPublic).setOnClickListener { toPatrolActivity(3) }
        view.findViewById<TextView>(R.id.tvEnergy).setOnClickListener { toPatrolActivity(4) }
        view.findViewById<TextView>(R.id.tvCharge).setOnClickListener { toPatrolActivity(5) }
        view.findViewById<TextView>(R.id.tvCourseClassroomImage).setOnClickListener { toCourseClassroomImage() }
        view.findViewById<TextView>(R.id.tvCourseClassroomImage).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tvEnergy).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tvCharge).visibility = View.VISIBLE
        // Appends to schools when the response arrives; this builder runs once per initView.
        getSchool()
        return view
    }

    // 场所整改记录
    private fun getAbarbeitung(): View {
        // Reuses the patrol page layout, relabels two entries and hides the other three.
        val view = layoutInflater.inflate(R.layout.layout_patrol_mange, null)
        view.findViewById<TextView>(R.id.tvDormitory).setOnClickListener { toAbarbeitung(1) }
        view.findViewById<TextView>(R.id.tvZoom).setOnClickListener { toAbarbeitung(2) }
        view.findViewById<TextView>(R.id.tvDormitory).text = getString(R.string.dormitoryAbarbeitung)
        view.findViewById<TextView>(R.id.tvZoom).text = getString(R.string.classroomAbarbeitung)
        view.findViewById<TextView>(R.id.tvPublic).visibility = View.GONE
        view.findViewById<TextView>(R.id.tvEnergy).visibility = View.GONE
        view.findViewById<TextView>(R.id.tvCharge).visibility = View.GONE
        return view
    }

    // 场所整改记录（班主任）
    private fun getAbarbeitungRecord(): View {
        val view = layoutInflater.inflate(R.layout.layout_patrol_mange, null)
        // Passes types 3 and 4, where the patroler page passes 1 and 2. userType is also 0 here
        // and 1 there.
        view.findViewById<TextView>(R.id.tvDormitory).setOnClickListener { toAbarbeitungRecord(3) }
        view.findViewById<TextView>(R.id.tvZoom).setOnClickListener { toAbarbeitungRecord(4) }
        view.findViewById<TextView>(R.id.tvDormitory).text = getString(R.string.dormitoryAbarbeitung)
        view.findViewById<TextView>(R.id.tvZoom).text = getString(R.string.classroomAbarbeitung)
        view.findViewById<TextView>(R.id.tvPublic).visibility = View.GONE
        view.findViewById<TextView>(R.id.tvEnergy).visibility = View.GONE
        view.findViewById<TextView>(R.id.tvCharge).visibility = View.GONE
        return view
    }

    private fun getApprove(): View {
        val view = layoutInflater.inflate(R.layout.layout_patrol_mange, null)
        // Approve types are zero-based (0, 1, 2), unlike the one-based types on the patrol page.
        view.findViewById<TextView>(R.id.tvDormitory).setOnClickListener { toApprove(0) }
        view.findViewById<TextView>(R.id.tvZoom).setOnClickListener { toApprove(1) }
        view.findViewById<TextView>(R.id.tvPublic).setOnClickListener { toApprove(2) }
        return view
    }

    private fun getSchoolPatrol(): View {
        cvTitle.setTitleWithBack(resources.getString(R.string.patrolManage), this)
        val view = layoutInflater.inflate(R.layout.layout_patrol_mange, null)
        view.findViewById<TextView>(R.id.tvDormitory).setOnClickListener { toPatrol(0) }
        view.findViewById<TextView>(R.id.tvZoom).setOnClickListener { toPatrol(1) }
        view.findViewById<TextView>(R.id.tvPublic).setOnClickListener { toPatrol(2) }

        getPatrolSchool()
        return view
    }

    /**
     * Needs schools to be loaded and reads schools[schoolPos]. Types 1 to 4 open
     * ImagesPatrolTypeActivity with the same bundle; type 5 from tvCharge falls to else and opens
     * PatrolListActivity.
     */
    private fun toPatrolActivity(type: Int) {
        if(schools.isEmpty()) {
            ToastUtils.showFormattedToast("暂无巡查组织")
            return
        }
        val bundle = Bundle()
        bundle.putInt("type", type)
        bundle.putInt("schoolId", schools[schoolPos].id)
        bundle.putString("schoolName", schools[schoolPos].name)
        when(type) {
            1 -> {
                // 宿舍巡查
                startActivity(ImagesPatrolTypeActivity().javaClass, bundle)
            }
            2 -> {
                // 教室巡查
                startActivity(ImagesPatrolTypeActivity().javaClass, bundle)
            }
            3 -> {
                // 公共区域巡查
                startActivity(ImagesPatrolTypeActivity().javaClass, bundle)
            }
            4 -> {
                startActivity(ImagesPatrolTypeActivity().javaClass, bundle)
            }
            else -> {
                // 巡查组织列表
                startActivity(PatrolListActivity().javaClass, bundle)
            }
        }
    }

    /**
     * Reached only from getChoiceStatus after a successful response, with the class at clsPos sent
     * as schoolId.
     */
    private fun toPlaceActivity(type: Int) {
        if (clss.isEmpty()) {
            ToastUtils.showFormattedToast("暂无巡查学校列表")
            return
        }
        val bundle = Bundle()
        bundle.putInt("type", type)
        bundle.putInt("schoolId", clss[clsPos].id)
        bundle.putString("schoolName", clss[clsPos].name)
        // True only when the fetched text is exactly "1"; "" after a failure or "null" from
        // missing data gives false.
        bundle.putBoolean("choiceStatus", choiceStatus == "1")
        when(type) {
            1 -> {
                // When the allots mode is on, the now/later popup is shown instead of opening the
                // list directly. allotsStatus is fetched only on the dormitory path, and types 2
                // and 3 never read it.
                if (allotsStatus == "1") showPop(type)
                else startActivity(DormitoryListActivity().javaClass, bundle)
            }
            2 -> {
                startActivity(AreaListActivity().javaClass, bundle)
            }
            3 -> {
                startActivity(AreaListActivity().javaClass, bundle)
            }
            else -> {
                // 宿舍查寝
                startActivity(CheckDormitoryMainActivity().javaClass, bundle)
            }
        }
    }

    /**
     * Uses the same schools selection as the patrol page, with role "approve".
     */
    private fun toApprove(type: Int) {
        if (schools.isEmpty()) {
            ToastUtils.showFormattedToast("暂无巡查组织")
            return
        }
        val bundle = Bundle()
        bundle.putInt("type", type)
        bundle.putInt("schoolId", schools[schoolPos].id)
        bundle.putString("role", "approve")
        bundle.putString("schoolName", schools[schoolPos].name)
        startActivity(SchoolPatrolActivity().javaClass, bundle)
    }

    /**
     * Reads from patrolSchools and patrolPos, which are filled separately from schools and
     * schoolPos.
     */
    private fun toPatrol(type: Int) {
        if (patrolSchools.isEmpty()) {
            ToastUtils.showFormattedToast("暂无巡查组织")
            return
        }
        val bundle = Bundle()
        bundle.putInt("type", type)
        bundle.putString("role", "patrol")
        bundle.putInt("schoolId", patrolSchools[patrolPos].id)
        bundle.putString("schoolName", patrolSchools[patrolPos].name)
        startActivity(SchoolPatrolActivity().javaClass, bundle)
    }

    private fun toAbarbeitung(type: Int) {
        if (schools.isEmpty()) {
            ToastUtils.showFormattedToast("暂无巡查组织")
            return
        }
        val bundle = Bundle()
        bundle.putInt("type", type)
        // userType 1 marks the patroler entry; toAbarbeitungRecord sends 0 for the instructor
        // entry.
        bundle.putInt("userType", 1)
        bundle.putInt("schoolId", schools[schoolPos].id)
        bundle.putString("role", "patrol")
        bundle.putString("schoolName", schools[schoolPos].name)
        startActivity(AbarbeitungMainActivity().javaClass, bundle)
    }

    private fun toAbarbeitungRecord(type: Int) {
        if (clss.isEmpty()) {
            ToastUtils.showFormattedToast("暂无巡查学校列表")
            return
        }
        val bundle = Bundle()
        bundle.putInt("type", type)
        bundle.putInt("userType", 0)
        bundle.putString("role", "instructor")
        bundle.putInt("schoolId", clss[clsPos].id)
        bundle.putString("schoolName", clss[clsPos].name)
        startActivity(AbarbeitungMainActivity().javaClass, bundle)
    }

    /**
     * Reads the patroler school selection even though the role string is "instructor".
     */
    private fun toCourseClassroomImage() {
        if (schools.isEmpty()) {
            ToastUtils.showFormattedToast("暂无巡查组织")
            return
        }
        val bundle = Bundle()
        bundle.putInt("userType", 1)
        bundle.putString("role", "instructor")
        bundle.putInt("schoolId", schools[schoolPos].id)
        bundle.putString("schoolName", schools[schoolPos].name)
        startActivity(CourseClassRoomListActivity().javaClass, bundle)
    }

    /**
     * Does nothing until schools has loaded. Example: with 3 schools and rd3 checked the selector
     * is shown; with 1 school it is hidden on every tab.
     */
    private fun setSchool() {
        if (schools.isEmpty()) return
        tvSelect.text = schools[schoolPos].name
        // The click listener is replaced on each call, so the shared selector opens the list of
        // the tab that was bound last.
        llSelect.setOnClickListener { showSchools() }
        schoolId = schools[schoolPos].id
        // The selector is shown only when there is more than one school and the patrol, approve
        // or state tab is checked.
        if (schools.size > 1 && (rgTab.checkedRadioButtonId == rd2.id || rgTab.checkedRadioButtonId ==  rd3.id || rgTab.checkedRadioButtonId == rd6.id))
            llSelect.visibility = View.VISIBLE
        else
            llSelect.visibility = View.GONE
    }

    // 选择学院
    private fun showSchools() {
        if (schools.isNotEmpty()) {
            val list = ArrayList<String>()
            for (dir in schools) list.add(dir.name)
            // option1 is the picked index into schools, since list holds names in the same order.
            // Picking the entry that is already selected changes nothing.
            DateUtils.showList(this, list, OnOptionsSelectListener { option1, _, _, _ ->
                if (schoolPos != option1) {
                    schoolPos = option1
                    setSchool()
                }
            })
        }
    }

    // 获取学院列表
    private fun getSchool() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_PATROL_SCHOOL, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // resp!! throws if the response is null. distinctBy keeps the first item for each
                // id, so [A(1), B(2), A'(1)] becomes [A, B]. The list is appended to and never
                // cleared.
                schools.addAll(GsonUtil.parseList(resp!!.data, DataDir().javaClass).distinctBy { it.id })
                // Binds the selector once data arrives; it stays hidden unless a matching tab is
                // already checked.
                if (schools.isNotEmpty()) setSchool()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    private fun setPatrolSchool() {
        if (patrolSchools.isEmpty()) return
        tvSelect.text = patrolSchools[patrolPos].name
        llSelect.setOnClickListener { showPatrolSchools() }
        patrolId = patrolSchools[patrolPos].id
        // Shown with more than one patrol school when rd4 is checked, or when this is the only
        // page, because then no tab can be checked. In the else branch a sole page gets its title
        // replaced.
        if (patrolSchools.size > 1 && (rgTab.checkedRadioButtonId == rd4.id || views.size == 1))
            llSelect.visibility = View.VISIBLE
        else {
            if (views.size == 1) cvTitle.setTitleWithBack(resources.getString(R.string.院校巡查), this)
            llSelect.visibility = View.GONE
        }
    }

    private fun showPatrolSchools() {
        if (patrolSchools.isNotEmpty()) {
            val list = ArrayList<String>()
            for (dir in patrolSchools) list.add(dir.name)
            DateUtils.showList(this, list, OnOptionsSelectListener { option1, _, _, _ ->
                if (patrolPos != option1) {
                    patrolPos = option1
                    setPatrolSchool()
                }
            })
        }
    }

    // 获取巡查学校列表
    private fun getPatrolSchool() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(ImagePatrolApi.GET_SCHOOLS_WITH_PATROL, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Same deduplication by id as in getSchool, again appending without clearing.
                patrolSchools.addAll(GsonUtil.parseList(resp!!.data, DataDir().javaClass).distinctBy { it.id })
                if (patrolSchools.isNotEmpty()) setPatrolSchool()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    // 获取班主任班级列表
    private fun getInstructor() {
        showLoading(tag)
        // Cleared before the request, unlike schools and patrolSchools, so a repeated call does
        // not duplicate entries.
        clss.clear()
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_TEACHER_ROLE, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                clss.addAll(GsonUtil.parseList(resp!!.data, InstructorCls().javaClass))
                // Overwrites the flag read from the extras with whether any class came back.
                isInstructor = clss.isNotEmpty()
                // setClass runs on the main looper after a 500 ms delay rather than at once.
                if (clss.isNotEmpty()) Handler(Looper.getMainLooper()).postDelayed({ setClass() }, 500)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    private fun setClass() {
        if (clss.isEmpty()) return
        tvSelect.text = clss[clsPos].name
        llSelect.setOnClickListener { showClasses() }
        clsId = clss[clsPos].id
        // Shown only with more than one class when the instructor tab or the record tab is
        // checked.
        if (clss.size > 1 && (rgTab.checkedRadioButtonId == rd1.id || rgTab.checkedRadioButtonId == rd5.id))
            llSelect.visibility = View.VISIBLE
        else llSelect.visibility = View.GONE
    }

    // 选择班级
    private fun showClasses() {
        if (clss.isNotEmpty()) {
            val list = ArrayList<String>()
            for (dir in clss) list.add(dir.name)
            DateUtils.showList(this, list, OnOptionsSelectListener { option1, _, _, _ ->
                if (clsPos != option1) {
                    clsPos = option1
                    setClass()
                }
            })
        }
    }

    // 显示即时巡查，滞后巡查弹窗
    private fun showPop(type: Int) {
        // The popup is full-screen; both choices open the dormitory list and differ only in isNow.
        val view = LayoutInflater.from(this).inflate(R.layout.pop_place_type, null)
        val llPop = view.findViewById<LinearLayout>(R.id.llPop)
        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)
        val tvNow = view.findViewById<TextView>(R.id.tvNow)
        val tvLater = view.findViewById<TextView>(R.id.tvLater)
        val pop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dw = resources.getDrawable(R.drawable.transparent)
        tvNow.setOnClickListener {
            pop.dismiss()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putInt("schoolId", clss[clsPos].id)
            bundle.putString("schoolName", clss[clsPos].name)
            bundle.putBoolean("choiceStatus", choiceStatus == "1")
            // isNow is 0 for tvNow and 1 for tvLater.
            bundle.putInt("isNow", 0)
            startActivity(DormitoryListActivity().javaClass, bundle)
        }
        tvLater.setOnClickListener {
            pop.dismiss()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putInt("schoolId", clss[clsPos].id)
            bundle.putString("schoolName", clss[clsPos].name)
            bundle.putBoolean("choiceStatus", choiceStatus == "1")
            bundle.putInt("isNow", 1)
            startActivity(DormitoryListActivity().javaClass, bundle)
        }
        tvCancel.setOnClickListener { pop.dismiss() }
        // An empty listener consumes taps on the panel, so only taps on the surrounding view reach
        // the dismiss listener below.
        llPop.setOnClickListener { }
        pop.setBackgroundDrawable(dw)
        view.setOnClickListener { pop.dismiss() }
        // Focusable together with outside-touchable and the background drawable lets the popup
        // respond to touches outside it.
        pop.isFocusable = true
        pop.isOutsideTouchable = true
        pop.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    // 指定模式开关状态
    private fun getAllotsStatus(type: Int) {
        // Loading is shown here and dismissed only in getChoiceStatus, so one spinner covers both
        // chained requests.
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_PLACE_ALLOTS_STATUS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // A null response or null data gives the string "null", which never equals "1", so
                // the allots mode counts as off.
                allotsStatus = resp?.data.toString()
                getChoiceStatus(type)
            }

            override fun OnFailed(e: String?, code: Int) {
                // A failure still continues to the choice request, with allots mode treated as
                // off.
                allotsStatus = ""
                getChoiceStatus(type)
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("universityId", clss[clsPos].id))
    }

    // 随机模式开关状态
    private fun getChoiceStatus(type: Int) {
        // Its failure path dismisses loading and shows a toast but does not navigate, so the tap
        // has no further effect.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_PLACE_CHOICE_STATUS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Same text conversion as allotsStatus; navigation follows only on this success
                // path.
                choiceStatus = resp?.data.toString()
                dismissLoading()
                toPlaceActivity(type)
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                choiceStatus = ""
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("universityId", clss[clsPos].id))
    }
}
