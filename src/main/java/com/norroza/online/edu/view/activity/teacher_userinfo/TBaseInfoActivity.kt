package com.norroza.online.edu.view.activity.teacher_userinfo

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.BaseData
import com.norroza.online.edu.common.adapter.userinfo.BaseInfoAdapter
import com.norroza.online.edu.model.TeacherInfoModel
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_base_recyclerview.*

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
            // Same sex codes as the teacher certification: 0 male, 1 female, 2 not disclosed.
            record.add(BaseData(getString(R.string.sex), when (it.sex) {
                "0" -> getString(R.string.男)
                "1" -> getString(R.string.女)
                "2" -> getString(R.string.保密)
                else -> it.sex ?: ""
            }))
            record.add(BaseData(getString(R.string.IDCardNum), it.card))
            record.add(BaseData(getString(R.string.phone), it.phone))
        }
        rvList.adapter = BaseInfoAdapter(record, this)
        tvNoData.visibility = if (record.isEmpty()) View.VISIBLE else View.GONE
    }
}
