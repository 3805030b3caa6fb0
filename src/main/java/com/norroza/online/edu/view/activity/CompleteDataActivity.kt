/*
 * Collects a new user's profile and sends it to the server. Role 2 gets a student form: school,
 * department, major and class are chosen one level at a time from a tree loaded once by getSchool.
 * Any other role gets a general-user form filled from option lists and prefilled from stored data.
 * On submit, check validates the form and fills a reusable request object, then completeNormal or
 * completeStudent sends it with a PUT. On success, getUserInfo reloads the profile, and on the
 * registration path it moves on to HomeActivity.
 */
package com.norroza.online.edu.view.activity

import unnamed.DateUtils
import android.os.Bundle
import android.view.View

import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.request.ReqNormalInfo
import com.norroza.online.edu.api.bean.request.ReqStudentInfo
import com.norroza.online.edu.api.bean.response.SpinnerSchoolBean
import com.norroza.online.edu.api.bean.response.UserAllInfo
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity

import java.util.Date

import kotlinx.android.synthetic.main.activity_complete_data.*

import unnamed.AppConfig
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.PickerFactory
import unnamed.ToastUtils

class CompleteDataActivity : UIActivity(), View.OnClickListener {

    /**
     * Runtime class name, passed as the request tag on every OkHttpUtil call made here.
     */
    private val TAG = this::class.java.name
    /**
     * Label lists for the four option pickers. schools2 is built once from the loaded tree, and
     * the other three are rebuilt on each open from the node the parent index selects.
     */
    private val schools2 = ArrayList<String>()
    private val yuanxi2 = ArrayList<String>()
    private val major2 = ArrayList<String>()
    private val classs2 = ArrayList<String>()
    private val industry = ArrayList<String>()
    /**
     * Positions along one path in the schools tree (school, then child, then grandchild, then
     * great-grandchild). They are only valid while the matching text views show the labels chosen
     * at those positions.
     */
    private var schoolIndex = 0
    private var yuanxiIndex = 0
    private var majorIndex = 0
    private var classIndex = 0
    /**
     * Defaults to the student layout, but when extras exist and lack "role", Bundle.getInt returns
     * 0 and the general-user layout is used.
     */
    private var role: Int = 2
    /**
     * When true, the screen greets the user, and a successful reload goes to HomeActivity. Back
     * then also clears the token.
     */
    private var isReg: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_data)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        // The defaults above apply only when the intent carries no extras at all.
        intent.extras?.let {
            role = it.getInt("role")
            isReg = it.getBoolean("isReg", true)
        }
        if (isReg) {
            tvUserName.text = "尊敬的" + user_2?.username + ",请完善以下信息"
        }
        cv_title.setTitleWithBack(resources.getText(R.string.complete_data), this)
        btn_submit.setOnClickListener(object :  View.OnClickListener{
            override fun onClick(v: View?) {
                check()
            }
        })

        tvSchool.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showPickerView()
            }
        })
        tvSubject.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // A department must already be chosen, so yuanxiIndex points at a real child of
                // the selected school.
                if (tvEdu.text.isNullOrBlank()) return
                showMajorPiker(yuanxiIndex,schools[schoolIndex].children[yuanxiIndex])
            }
        })
        tvClass.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Same cascade rule one level down: a major must be shown before majorIndex is
                // used to reach the class list.
                if (tvSubject.text.isNullOrBlank()) return
                showClassPickerView(majorIndex,schools[schoolIndex].children[yuanxiIndex].children[majorIndex])

            }
        })
        // On registration this row picks a department from the selected school; otherwise it opens
        // the education list. The guard stops the picker opening before getSchool has returned
        // data.
        rlEdu.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
               if (isReg){
                   if (schools.isEmpty()) return
                   showYXPiker(schoolIndex,schools[schoolIndex])
               }else{
                   showEduPicker()
               }
            }
        })
        rlCard.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showEduPicker()
            }
        })
        rlIndustry.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showIndustryPicker()
            }
        })
        rlSex.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showSexPicker()
            }
        })
        rlBirth.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showTimePicker()
            }
        })
        // Only the general-user form is prefilled; the student form always starts empty.
        if (role != 2) {
            llNormal.visibility = View.VISIBLE
            llStudent.visibility = View.GONE

            //已经填写的信息
            showInView()
        } else {
            llNormal.visibility = View.GONE
            llStudent.visibility = View.VISIBLE
        }
        // The fetch is asynchronous, so the school pickers have nothing to show until its callback
        // has filled schools.
        getSchool()
    }

    /**
     * Copies stored values into the general-user fields so a returning user edits rather than
     * retypes them. Sex is not prefilled here.
     */
    private fun showInView() {
        user_2?.let {
            tvIndustry.text = it.industry
            tvCard.text = it.education
            tvBirth.text = it.birthday
            edtADDR.setText(it.address)
            edtMM.setText(it.webchat)
            edtWB.setText(it.microBlog)
            edtEmail.setText(it.email)
        }
    }

    /**
     * These request objects live as long as the activity, so a field not reassigned in check keeps
     * its earlier value.
     */
    private val normal = ReqNormalInfo()
    private val student = ReqStudentInfo()
    private val schools = ArrayList<SpinnerSchoolBean>()
    private fun check() {
        // Every role shown the general-user layout submits the general-user form; role 2 goes
        // through the student checks.
        if (role != 2) {
            normal.id = MyApplication.getInstance()?.userInfo?.id
            normal.industry = tvIndustry.text.toString().trim()
            normal.education = tvCard.text.toString().trim()
            normal.birthday = tvBirth.text.toString().trim()
            // Maps the chosen label to the code sent to the server ("0", "1" or "2"). A blank or
            // unmatched label leaves normal.sex unchanged.
            when(tvSex.text.toString().trim()) {
                "男" -> normal.sex="0"
                "女" -> normal.sex="1"
                "保密" -> normal.sex="2"
            }
            normal.address = edtADDR.text.trim().toString()
            normal.webchat = edtMM.text.trim().toString()
            normal.microBlog = edtWB.text.trim().toString()
            normal.email = edtEmail.text.trim().toString()
            // Only industry and education are required; address, contacts, birthday and sex may be
            // blank.
            if (normal.industry.isNullOrBlank()||
                normal.education.isNullOrBlank()) {
                ToastUtils.showResToast(R.string.请完成必填资料)
                return
            }
            completeNormal()
        } else {//student

            student.id = MyApplication.getInstance()?.userInfo?.id
            student.schoolName = tvSchool.text.toString().trim()
            student.departmentName = tvEdu.text.toString().trim()
            student.className = tvClass.text.toString().trim()
            student.majorName = tvSubject.text.trim().toString()

            student.number = stuNum.text.trim().toString()
            student.address = edtADDR.text.trim().toString()

            student.webchat = edtMM.text.trim().toString()
            student.microBlog = edtWB.text.trim().toString()
            student.email = edtEmail.text.trim().toString()

            if (student.schoolName.isNullOrBlank()) {
                ToastUtils.showResToast(R.string.请完成必填资料)
                return
            }
            // Each name is checked before its id is looked up. That way an index is only read once
            // its label is shown, which the pickers guarantee happens after that position was
            // chosen.
            student.schoolId = schools[schoolIndex].value
            if (student.departmentName.isNullOrBlank()){
                ToastUtils.showResToast(R.string.请完成必填资料)
                return
            }
            student.departmentId = schools[schoolIndex].children[yuanxiIndex].value
            if (student.majorName.isNullOrBlank()){
                ToastUtils.showResToast(R.string.请完成必填资料)
                return
            }
            student.majorId= schools[schoolIndex].children[yuanxiIndex].children[majorIndex].value
            if (student.className.isNullOrBlank()){
                ToastUtils.showResToast(R.string.请完成必填资料)
                return
            }
            // For example, indices 1, 0, 2, 3 give
            // schools[1].children[0].children[2].children[3].value as the class id.
            student.classId = schools[schoolIndex].children[yuanxiIndex].children[majorIndex].children[classIndex].value

            // The student number is checked last, after all four tree ids have been resolved.
            if (student.number.isNullOrBlank()){
                ToastUtils.showResToast(R.string.请完成必填资料)
                return
            }
            completeStudent()
        }
    }

    /**
     * Sends the general-user form as JSON with the stored token. On success it reloads the profile
     * through getUserInfo before showing the success toast.
     */
    private fun completeNormal() {
        val url = Api().POST_USER_INFO
        OkHttpUtil.getInstance()
            .putJson(url, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    getUserInfo()
                    ToastUtils.showResToast(R.string.success)
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }

            }, MyApplication.getInstance()?.token,Gson().toJson(normal))
    }

    //  完善学生信息
    private fun completeStudent() {
        // Uses the same URL and callback flow as completeNormal; only the serialized body differs.
        val url = Api().POST_USER_INFO
        OkHttpUtil.getInstance()
            .putJson(url, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    getUserInfo()
                    ToastUtils.showResToast(R.string.success)
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }

            }, MyApplication.getInstance()?.token,Gson().toJson(student))
    }

    /**
     *  获取用户信息
     */
    private fun getUserInfo() {
        val url = Api().GET_USER_INFO
        OkHttpUtil.getInstance()
            .requestAsyncGet(url, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // Parses the response data into UserAllInfo and stores it on the application
                    // object, where the rest of the app reads the current profile.
                    val info = GsonUtil.fromJson(resp?.data, UserAllInfo().javaClass) as UserAllInfo
                    MyApplication.getInstance()?.userAllInfo = info
                    // Outside registration the screen stays open after saving; only the stored
                    // profile is refreshed.
                    if (isReg) {
                        startActivitys(HomeActivity().javaClass)
                        MyApplication.getInstance()?.removeNow()
                        finish()
                    }
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }

            }, MyApplication.getInstance()?.token)
    }


    /**
     * 获取学校
     */
    private fun getSchool() {
        val url = Api().GET_ALL_CLASS
        OkHttpUtil.getInstance().requestAsyncGet(url,TAG,object : NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                // The result is appended to schools, not swapped in for it, so this relies on
                // being called once per activity from init.
                schools.addAll(GsonUtil.parseList(resp!!.data,SpinnerSchoolBean().javaClass))
            }
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }

        },"")
    }

    private fun showPickerView() {
        // Built only on the first open. If schools was still empty then, it is rebuilt on the next
        // open.
        if (schools2.isEmpty()) {
            for (data in schools) {
                schools2.add(data.label)
            }
        }
        PickerFactory.showOptionPicker(this,schools2,object : OnOptionsSelectListener{
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                schoolIndex = options1
                tvSchool.text = schools2[options1]
                // Choosing a school blanks the lower levels, so their click guards and check force
                // them to be picked again. This keeps the indices in step with the new school.
                tvEdu.text = ""
                tvSubject.text = ""
                tvClass.text = ""
            }
        })
    }

    private fun showYXPiker(index: Int, spinnerSchoolBean: SpinnerSchoolBean) {
        // Cleared and refilled each time, because the child list depends on which parent is
        // selected.
        yuanxi2.clear()
        for (data in spinnerSchoolBean.children) {
            yuanxi2.add(data.label)
        }
        PickerFactory.showOptionPicker(this,yuanxi2,object : OnOptionsSelectListener{
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                yuanxiIndex=options1
                tvEdu.text = yuanxi2[options1]
                // A new department invalidates the major and class picked under the old one.
                tvSubject.text = ""
                tvClass.text = ""
            }
        })
    }

    private fun showMajorPiker(index: Int, spinnerSchoolBean: SpinnerSchoolBean) {
        major2.clear()
        for (data in spinnerSchoolBean.children) {
            major2.add(data.label)
        }
        PickerFactory.showOptionPicker(this,major2,object : OnOptionsSelectListener{
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                majorIndex = options1
                tvSubject.text = major2[options1]
                // A new major invalidates the class chosen under the old one.
                tvClass.text = ""
            }
        })
    }

    private fun showClassPickerView(index: Int, spinnerSchoolBean: SpinnerSchoolBean) {
        classs2.clear()
        for (data in spinnerSchoolBean.children) {
            classs2.add(data.label)
        }
        PickerFactory.showOptionPicker(this,classs2,object : OnOptionsSelectListener{
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                classIndex=options1
                tvClass.text = classs2[options1]
            }
        })
    }

    /**
     * Education options, filled lazily on the first open and reused afterwards.
     */
    private val edu = ArrayList<String>()

    private fun showEduPicker() {
        if (edu.isEmpty()) {
            // AppConfig.EDU is split on commas, so each comma-separated entry becomes one option.
            edu.addAll(AppConfig.EDU.split(","))
        }
        PickerFactory.showOptionPicker(this,edu,object : OnOptionsSelectListener{
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                // The choice is written to both the general-user education field and the
                // department field.
                tvCard.text = edu[options1]
                tvEdu.text = edu[options1]
            }
        })
    }

    private fun showIndustryPicker() {
        // Same lazy split-on-comma fill as the education list.
        if (industry.isEmpty()) {
            industry.addAll(AppConfig.INDUSTRY.split(","))
        }
        PickerFactory.showOptionPicker(this,industry,object : OnOptionsSelectListener{
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                tvIndustry.text = industry[options1]
            }
        })
    }

    private val sex = ArrayList<String>()

    private fun showSexPicker() {//性别
        // Sex labels come from AppConfig.SEX, split on commas. They must match the three labels
        // check maps to codes, or the submitted code is not updated.
        if (sex.isEmpty()) {
            sex.addAll(AppConfig.SEX.split(","))
        }
        PickerFactory.showOptionPicker(this,sex,object : OnOptionsSelectListener{
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                tvSex.text = sex[options1]
            }
        })
    }

    /**
     * 日期Picker设置
     */
    private fun showTimePicker() {
        PickerFactory.buildDatePicker(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                // Stored as yyyy-MM-dd text, for example 2001-03-09, and sent as that string in
                // normal.birthday.
                val birthday = DateUtils.formatDate(date, "yyyy-MM-dd")
                tvBirth.text = birthday
            }
        }).show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_back -> {

            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // On the registration path, the token is cleared after the default back handling runs, so
        // later requests go out with an empty token.
        if (isReg) {
            MyApplication.getInstance()?.token = ""
        }
    }

}
