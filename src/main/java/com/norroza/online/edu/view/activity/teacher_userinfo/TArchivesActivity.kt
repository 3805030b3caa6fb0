package com.norroza.online.edu.view.activity.teacher_userinfo

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.BaseData
import com.norroza.online.edu.api.bean.response.JsBaseData
import com.norroza.online.edu.common.adapter.userinfo.BaseInfoAdapter
import com.norroza.online.edu.model.TeacherInfoModel
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_base_recyclerview.*

import unnamed.AppConfig

/**
 * 教师个人信息-档案信息: title, education, political status, counsellor level and whether the
 * teacher is a "double-qualified" teacher, from TeacherInfoModel. Read-only.
 */
class TArchivesActivity : UIActivity() {
    private val record = ArrayList<BaseData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_recyclerview)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.档案信息), this)
        refresh.setEnableLoadMore(false)
        refresh.setEnableRefresh(false)
        rvList.layoutManager = LinearLayoutManager(this)
        record.clear()
        TeacherInfoModel.getInstance().tUserInfo?.teacherArchivalInfoDTO?.let {
            record.add(BaseData(getString(R.string.teacherTitle), it.teacherTitle))
            record.add(BaseData(getString(R.string.eduLevel), getNames(AppConfig.educationLevelJson, it.education)))
            record.add(BaseData(getString(R.string.politicalStatus), it.politicalStatus))
            record.add(BaseData(getString(R.string.辅导员级别), it.counselorLevel))
            // doubleDivision: 1 yes, 0 no, null not set.
            record.add(BaseData(getString(R.string.doubleDivision),
                when (it.doubleDivision) {
                    1 -> getString(R.string.是)
                    0 -> getString(R.string.否)
                    else -> ""
                }))
        }
        rvList.adapter = BaseInfoAdapter(record, this)
        tvNoData.visibility = if (record.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Name of a stored code from its JSON table; an unknown code is shown as it is.
     */
    private fun getNames(table: String, value: String?): String {
        if (value.isNullOrEmpty()) return ""
        GsonUtil.parseList(table, JsBaseData().javaClass).forEach {
            if (it.value == value) return it.name
        }
        return value
    }
}
