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
 * 教师个人信息-基本信息: name, staff number, sex, ID card number and phone from
 * TeacherInfoModel. Read-only (these fields come from the certification).
 */
class TBaseInfoActivity : UIActivity() {
    private val record = ArrayList<BaseData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_recyclerview)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.baseInfo), this)
        refresh.setEnableLoadMore(false)
        refresh.setEnableRefresh(false)
        rvList.layoutManager = LinearLayoutManager(this)
        record.clear()
        TeacherInfoModel.getInstance().tUserInfo?.teacherUserBaseInfoDTO?.let {
            record.add(BaseData(getString(R.string.name), it.name))
            record.add(BaseData(getString(R.string.工号), it.assessJobNumber))
            record.add(BaseData(getString(R.string.sex), getNames(AppConfig.genderJson, it.sex)))
            record.add(BaseData(getString(R.string.IDCardNum), it.card))
            record.add(BaseData(getString(R.string.phone), it.phone))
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
