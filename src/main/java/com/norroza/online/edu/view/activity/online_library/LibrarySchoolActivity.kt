/*
 * Lets a student or a teacher pick which school's online library to open. onCreate starts one
 * request chosen by role. Its callback parses the school list and passes it to setStuSchool or
 * setTeacherSchool. With exactly one school, those go straight to LibraryMainActivity and close
 * this screen; otherwise they fill the RecyclerView through setAdapter. Each launch puts
 * schoolName, universityId and admin into the Bundle. A failed request shows a toast and closes
 * the screen.
 */
package com.norroza.online.edu.view.activity.online_library

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.LibraryApi
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.api.bean.response.student_user_info.StuUserInfo
import com.norroza.online.edu.api.bean.response.teacher_user_info.TCollegeInfo
import com.norroza.online.edu.common.adapter.online_library.UserInfoSchoolAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import unnamed.PrefsCache
import unnamed.ToastUtils

/**
 * 学校列表
 */
class LibrarySchoolActivity : UIActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_library_school)
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.线上图书馆), this)

        val lv = findViewById<RecyclerView>(R.id.rvList)
        lv.layoutManager = LinearLayoutManager(this)
        // The layout manager is set here, before any adapter exists, because setAdapter only
        // assigns the adapter once the request returns.
        if (isStudent()) getStuUserInfo() else getTeacherUserInfo()
    }

    /**
     * The list arrives already reduced to one entry per universityId by getStuUserInfo. The size
     * check runs before the empty check, so exactly one school skips the list entirely.
     */
    private fun setStuSchool(userClassInfoDTO: List<StuUserInfo.UserClassInfoDTOBean>) {
        // The title bar is shown and the page background set only once a result arrives, so the
        // screen has no title while loading.
        findViewById<CustomTitleBar>(R.id.cvTitle).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llAc).setBackgroundColor(Color.parseColor("#F7F8FC"))
        if (userClassInfoDTO.size == 1) {
            startActivity(
                LibraryMainActivity::class.java, Bundle().apply {
                    putString("schoolName", userClassInfoDTO.first().universityName)
                    putInt("universityId", userClassInfoDTO.first().universityId)
                    // Students have no department, so admin is passed as an empty string.
                    putString("admin", "")
                }
            )
            finish()
        } else {
            if (userClassInfoDTO.isEmpty()) {
                finish()
                ToastUtils.showFormattedToast("暂无学校信息")
            } else {
                // The mapped entries leave administrationName unset, so clicking a student row
                // passes that unset value as admin.
                val list = arrayListOf<TCollegeInfo>()
                userClassInfoDTO.forEach {
                    val info = TCollegeInfo()
                    info.universityId = it.universityId
                    info.universityName = it.universityName
                    list.add(info)
                }
                setAdapter(list)
            }
        }
    }


    /**
     * There is no empty branch here. An empty list falls into the else path, giving an empty list
     * while the screen stays open.
     */
    private fun setTeacherSchool(teacherUniversityInfoDTOList: ArrayList<ResTeachClass.TeachClass>) {
        findViewById<CustomTitleBar>(R.id.cvTitle).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llAc).setBackgroundColor(Color.parseColor("#F7F8FC"))
        if (teacherUniversityInfoDTOList.size == 1) {
            val bundle = Bundle().apply {
                putString("schoolName", teacherUniversityInfoDTOList.first().schoolName)
                putInt("universityId", teacherUniversityInfoDTOList.first().schoolId)
                putString("admin", teacherUniversityInfoDTOList.first().departmentName.toString())
            }
            // Only the teacher single-school path and list clicks write "bookAdmin"; the student
            // single-school path leaves any earlier value in place.
            PrefsCache.getInstance().putString("bookAdmin", teacherUniversityInfoDTOList.first().departmentName.toString())
            startActivity(LibraryMainActivity::class.java, bundle)
            finish()
        } else {
            val list = arrayListOf<TCollegeInfo>()
            teacherUniversityInfoDTOList.forEach {
                val info = TCollegeInfo()
                info.universityId = it.schoolId
                info.universityName = it.schoolName
                info.administrationName = it.departmentName
                list.add(info)
            }
            setAdapter(list)
        }
    }

    /**
     * A list click does not call finish, so pressing back returns to this list.
     */
    private fun setAdapter(sch: ArrayList<TCollegeInfo>) {
        findViewById<RecyclerView>(R.id.rvList).adapter = UserInfoSchoolAdapter(sch).apply {
            this.setOnItemClickListener(object : UserInfoSchoolAdapter.UserInfoSchoolItemClickListener {
                override fun onItemClicked(pos: Int, data: TCollegeInfo) {
                    startActivity(LibraryMainActivity::class.java, Bundle().apply {
                        putString("schoolName", data.universityName)
                        putInt("universityId", data.universityId)
                        putString("admin", data.administrationName)
                        // This runs inside the Bundle's apply block, so the preference is written
                        // at click time, just before startActivity.
                        PrefsCache.getInstance().putString("bookAdmin", data.administrationName)
                    })
                }
            })
        }
    }

    private fun getStuUserInfo() {
        showLoading("")
        OkHttpUtil.getInstance()
            .requestAsyncGet(Api().GET_STU_USER_INFO, this@LibrarySchoolActivity::class.java.name, object : NetCallBack {

                // If resp or its data is null, no branch runs. The loading indicator is dismissed
                // and the screen stays open with no list.
                override fun OnSuccess(resp: BaseResp?) {
                    val data = resp?.data
                    if (data != null) {
                        // A body holding the literal text "null" is treated the same as having no
                        // schools.
                        if (data != "null") {
                            val userInfo = GsonUtil.fromJson(data, StuUserInfo()::class.java) as StuUserInfo
                            val data1 = userInfo.userClassInfoDTO
                            // keep only the first entry of each university
                            val set = HashSet<Int>()
                            val list = ArrayList<StuUserInfo.UserClassInfoDTOBean>()
                            data1.forEach {
                                // set.add returns false for an id already seen, so the first
                                // occurrence wins and order is kept. For example, ids 5, 5, 7
                                // become 5, 7.
                                if (set.add(it.universityId)) list.add(it)
                            }
                            setStuSchool(list)
                        } else {
                            finish()
                            ToastUtils.showFormattedToast("暂无学校信息")
                        }
                    }
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                    finish()
                }
            }, getToken())
    }

    private fun getTeacherUserInfo() {
        // The teacher request passes the class name to showLoading, while the student request
        // passes an empty string.
        showLoading(this::class.java.name)
        OkHttpUtil.getInstance().requestAsyncGet(LibraryApi.GET_TEACHER_SCHOOLS, this::class.java.name, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val data = resp?.data
                if (data != null) {
                    if (data != "null") {
                        // Unlike the student path, teacher entries are not deduplicated. Two
                        // departments at the same school stay as two rows with different admin
                        // values.
                        val list = GsonUtil.parseList(data, ResTeachClass.TeachClass::class.java)
                        setTeacherSchool(list)
                    } else {
                        ToastUtils.showFormattedToast("暂无学校信息")
                        finish()
                    }
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                finish()
                dismissLoading()
            }

        }, getToken())
    }

}
