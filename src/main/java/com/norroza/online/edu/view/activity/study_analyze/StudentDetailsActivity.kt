/*
 * Shows one student's records in a secure, tabbed pager with two StudentInfoFragment pages and an
 * optional StuChartFragment page. init reads the student and viewer details from the intent
 * extras, starts getInfo and then builds the pages; the radio group switches the pager page.
 * getInfo loads a SchoolRoll from the server, and on success initUserInfo and initSchoolInfo turn
 * it into label and value lists for the two info pages. When isInstructor is true, more personal
 * fields are added to those lists. Tapping the title's right text opens CheckOTPDialog, and
 * confirming it blanks that text and loads the data again.
 */
package com.norroza.online.edu.view.activity.study_analyze

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.BaseData
import com.norroza.online.edu.api.bean.response.study_analyze.SchoolRoll
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.model.TeacherInfoModel
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.study_analyze.StuChartFragment
import com.norroza.online.edu.view.fragment.study_analyze.StudentInfoFragment
import com.norroza.online.edu.widget.CheckOTPDialog
import kotlinx.android.synthetic.main.activity_student_details.*
import unnamed.ToastUtils

/**
 * 学籍数据
 */
class StudentDetailsActivity : UIActivity() {
    /**
     * Used both as the loading indicator's tag and as the request's tag in getInfo.
     */
    private val tag = javaClass.name
    private var REQ_CODE = 274
    /**
     * universityId and userId stay -1 when the intent carries no extras or lacks those keys;
     * classId is read with no default and so becomes 0 when its key is missing.
     */
    private var universityId: Int = -1
    private var userId = -1
    private var classId = -1
    private var isInstructor = false //是否辅导员身份
    /**
     * Holds the pager's pages in tab order: base info, school roll, then the study chart only when
     * hasStudy is not positive.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Created with the activity, so getInfo's callback can call setInfo on these pages without
     * looking them up through the fragment manager.
     */
    private val baseInfoFragment = StudentInfoFragment()
    private val schoolInfoFragment = StudentInfoFragment()
    private var hasStudy = 0  //大于0时不显示学习分析页

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE stops screenshots and screen recording of this screen, which shows personal
        // data.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_student_details)
        init()
    }


    private fun init() {
        // Maps rd1 to page 0 and rd2 to page 1; every other id goes to page 2, and rd3 is hidden
        // whenever that page is not built.
        rgTab.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rd1 -> {
                    vpPager.currentItem = 0
                }
                R.id.rd2 -> {

                    vpPager.currentItem = 1
                }
                else -> {
                    vpPager.currentItem = 2
                }
            }
        }
        rd1.setText(resources.getString(R.string.baseInfo))
        rd2.setText(resources.getString(R.string.schoolRoll))
        rd3.setText(resources.getString(R.string.studyAnalyze))
        // The whole block runs only when the intent has extras, so without them no tab is hidden
        // and getInfo is never called from here.
        intent.extras?.apply {
            classId = getInt("classId")
            universityId = getInt("schoolId", -1)
            userId = getInt("userId", -1)
            isInstructor = getBoolean("isInstructor", false)
            cvTitle.setTitleWithBack(getString("userName", ""), this@StudentDetailsActivity)
            hasStudy = getInt("type", 0)
            // For example, type 1 hides rd3 and initFragment then builds two pages, while type 0
            // or a missing key keeps three.
            if (hasStudy > 0) {
                rd3.visibility = View.GONE
            } else {
                rd3.visibility = View.VISIBLE
            }
            getInfo()
        }
        //老师验证后是否可见
        if (isInstructor) {
            val code = TeacherInfoModel.getInstance().getMsgCode()
            // A null code leaves the title's right text as the layout sets it. An empty code shows
            // the full-information prompt, and any other code clears the text.
            if (code != null) {
                cvTitle.rightTxtView.let {
                    it.text = if (code.isEmpty()) getString(R.string.查看完整信息) else ""
                }
            }
        }
        // The listener is attached for every viewer, whether or not the text is visible.
        cvTitle.rightTxtView.setOnClickListener {
            showDialog()
        }
        initFragment()
    }

    /*验证密钥*/
    private fun showDialog() {
        val dialog = CheckOTPDialog()
        // After a successful check the prompt is cleared and the records are fetched again, which
        // rebuilds both info lists.
        dialog.onOk = {
            cvTitle.rightTxtView.text = ""
            getInfo()
        }
        dialog.show(supportFragmentManager, "otpDialog")
    }

    private fun initFragment() {
        val extras = intent.extras
        extras?.apply {
            // userId is added as a Long, and the same bundle object becomes the arguments of every
            // page.
            putLong("userId", userId.toLong())
        }
        baseInfoFragment.arguments = extras
        schoolInfoFragment.arguments = extras
        fragments.add(baseInfoFragment)
        fragments.add(schoolInfoFragment)
        if (hasStudy < 1) {
            val studyFragment = StuChartFragment()
            studyFragment.arguments = extras
            fragments.add(studyFragment)
        }
        vpPager.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }

    /**
     * Builds the base-info list. The phone number is added only for instructors, and the class
     * fields come from the class that matches classId.
     */
    private fun initUserInfo(schoolRoll: SchoolRoll) {
        val list = ArrayList<BaseData>()
        val position = getIndex(schoolRoll)
        list.add(BaseData(getString(R.string.name), schoolRoll.name))
        //是否脱密
        if (isInstructor) {
            list.add(BaseData(getString(R.string.电话), schoolRoll.phone))
        }
        val classes = schoolRoll.classes[position]
        list.add(BaseData(getString(R.string.院校), classes.schoolName))
        list.add(BaseData(getString(R.string.yuanxi), classes.departmentName))
        list.add(BaseData(getString(R.string.Class), classes.className))
        list.add(BaseData(getString(R.string.stuNum), classes.number))
        // Turns the status code into text; for example, 7 gives the dropOut string, and any value
        // outside 1 to 11 gives an empty string.
        val status = when (classes.studentStatusInformation) {
            1 -> resources.getString(R.string.onReading)
            2 -> resources.getString(R.string.outOfSchool)
            3 -> resources.getString(R.string.joinTheArmy)
            4 -> resources.getString(R.string.internship)
            5 -> resources.getString(R.string.stayInSchoolRoll)
            6 -> resources.getString(R.string.isLeave)
            7 -> resources.getString(R.string.dropOut)
            8 -> resources.getString(R.string.expel)
            9 -> resources.getString(R.string.升学)
            10 -> resources.getString(R.string.转学)
            11 -> resources.getString(R.string.毕业)
            else -> ""
        }
        list.add(BaseData(getString(R.string.学籍状态), status))
        baseInfoFragment.setInfo(list)
    }

    /**
     * Returns the index of the first class whose classId matches, or 0 if none does. With class
     * ids [5, 9], classId 9 gives 1 and classId 7 gives 0. Callers then index classes directly, so
     * they need a non-empty list.
     */
    private fun getIndex(schoolRoll: SchoolRoll): Int {
        schoolRoll.classes.forEach {
            if (it.classId == classId) {
                return schoolRoll.classes.indexOf(it)
            }
        }
        return 0
    }


    /**
     * Builds the school-roll list. Birth date, ID card, entrance date, education level, length of
     * study, leaving date, learning form and the admission photo are added only for instructors.
     */
    private fun initSchoolInfo(schoolRoll: SchoolRoll) {
        val list = ArrayList<BaseData>()
        val position = getIndex(schoolRoll)

        list.add(BaseData(getString(R.string.name), schoolRoll.name))
        // Sex 0 shows "男" and every other value shows "女".
        list.add(BaseData(getString(R.string.sex), if (schoolRoll.sex == 0) "男" else "女"))
        list.add(BaseData(getString(R.string.national), schoolRoll.nation))
        //是否脱密
        if (isInstructor) {
            list.add(BaseData(getString(R.string.出生日期), schoolRoll.birthday))
        }
        if (isInstructor) {
            list.add(BaseData(getString(R.string.身份证号), schoolRoll.card))
        }
        val classes = schoolRoll.classes[position]
        list.add(BaseData(getString(R.string.stuNum), classes.number))
        if (isInstructor) {
            list.add(BaseData(getString(R.string.入学日期), classes.entranceTime))
        }
        if (isInstructor) {
            val it = classes.educationalLevel
            // Codes 1 to 4 map to the four education-level strings; any other code gives an empty
            // value.
            val edu = when (it) {
                1 -> getString(R.string.专科)
                2 -> getString(R.string.本科)
                3 -> getString(R.string.硕士)
                4 -> getString(R.string.博士)
                else -> ""
            }
            list.add(BaseData(getString(R.string.eduLevel), edu))
        }
        list.add(BaseData(getString(R.string.院校名称), classes.schoolName))
        list.add(BaseData(getString(R.string.院系名称), classes.departmentName))
        list.add(BaseData(getString(R.string.专业名称), classes.majorName))
        list.add(BaseData(getString(R.string.班级名称), classes.className))
        val status = when (classes.studentStatusInformation) {
            1 -> resources.getString(R.string.onReading)
            2 -> resources.getString(R.string.outOfSchool)
            3 -> resources.getString(R.string.joinTheArmy)
            4 -> resources.getString(R.string.internship)
            5 -> resources.getString(R.string.stayInSchoolRoll)
            6 -> resources.getString(R.string.isLeave)
            7 -> resources.getString(R.string.dropOut)
            8 -> resources.getString(R.string.expel)
            9 -> resources.getString(R.string.升学)
            10 -> resources.getString(R.string.转学)
            11 -> resources.getString(R.string.毕业)
            else -> ""
        }
        list.add(BaseData(getString(R.string.学籍状态), status))
        if (isInstructor) {
            val it = classes.educationalSystem
            // For example, educationalSystem 3 shows "三年", and values outside 1 to 6 show an empty
            // value.
            val time = when (it) {
                1 -> "一年"
                2 -> "二年"
                3 -> "三年"
                4 -> "四年"
                5 -> "五年"
                6 -> "六年"
                else -> ""
            }
            list.add(BaseData(getString(R.string.学制), time))
        }
        if (isInstructor) {
            list.add(BaseData(getString(R.string.离校日期), classes.leavingSchoolTime))
        }
        if (isInstructor) {
            list.add(BaseData(getString(R.string.学习形式), classes.learningForm))
        }
        if (isInstructor) {
            list.add(BaseData(getString(R.string.录取照片), schoolRoll.avatar))
        }
        schoolInfoFragment.setInfo(list)

    }

    /*获取个人信息*/
    private fun getInfo() {
        // The loading indicator is dismissed in both callbacks, so every finished request clears
        // it.
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SCHOO_ROLL, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Parses the response's data field into a SchoolRoll and fills both info pages
                // from that one object.
                val schoolRoll = GsonUtil.fromJson(resp?.data, SchoolRoll().javaClass) as SchoolRoll
                initUserInfo(schoolRoll)
                initSchoolInfo(schoolRoll)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                // Shows the server's error text; both lists stay as they were before the request.
                ToastUtils.showToast(e)
                dismissLoading()
            }
        },
                getToken(), Param("userId", userId),
                Param("universityId", universityId)

        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == -1 && requestCode == REQ_CODE) {
            data?.let {
                val bundle = data.extras
            }
        }
    }

}
