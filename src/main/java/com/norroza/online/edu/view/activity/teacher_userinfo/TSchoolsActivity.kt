package com.norroza.online.edu.view.activity.teacher_userinfo

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.teacher_user_info.TCollegeInfo
import com.norroza.online.edu.common.adapter.teach_info.TSchoolsAdapter
import com.norroza.online.edu.model.TeacherInfoModel
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_base_recyclerview.*

/**
 * 教师个人信息-学校信息: one card per class the teacher manages or teaches (department, major,
 * class, staff number), taken from the schools in TeacherInfoModel. Read-only.
 */
class TSchoolsActivity : UIActivity() {
    private val classes = ArrayList<TCollegeInfo.TFaultyInfo.TMajorInfo.TClassInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_recyclerview)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.schoolInfo), this)
        refresh.setEnableLoadMore(false)
        refresh.setEnableRefresh(false)
        rvList.layoutManager = LinearLayoutManager(this)
        classes.clear()
        TeacherInfoModel.getInstance().tUserInfo?.teacherUniversityInfoDTOList?.forEach { school ->
            school.teacherFaultyDTOList.forEach { faculty ->
                faculty.teacherMajorDTOList.forEach { major ->
                    classes.addAll(major.manageClassDTOList)
                    classes.addAll(major.teachClassDTOList)
                }
            }
        }
        rvList.adapter = TSchoolsAdapter(classes, this)
        tvNoData.visibility = if (classes.isEmpty()) View.VISIBLE else View.GONE
    }
}
