package com.norroza.online.edu.view.activity.userinfo

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.BaseData
import com.norroza.online.edu.api.bean.response.JsBaseData
import com.norroza.online.edu.common.adapter.userinfo.BaseInfoAdapter
import com.norroza.online.edu.model.StuUserInfoModel
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_base_recyclerview.*

import unnamed.AppConfig

/**
 * 学生基本信息 (read-only rows from StuUserInfoModel).
 * "type" 2 lists the family members (亲友信息); 1 and 4 the base info: name, ID card number
 * and phone. The model is loaded from the server when it holds no info yet.
 */
class BaseInfoActivity : UIActivity() {
    private val TAG = javaClass.name
    private var dataChange: StuUserInfoModel.DataChangeListener? = null
    private var type = 4
    private val record = ArrayList<BaseData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_recyclerview)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        type = intent.extras?.getInt("type", 4) ?: 4
        cvTitle.setTitleWithBack(getString(if (type == 2) R.string.familyInfo else R.string.baseInfo), this)
        refresh.setEnableLoadMore(false)
        refresh.setEnableRefresh(false)
        rvList.layoutManager = LinearLayoutManager(this)
        if (StuUserInfoModel.getInstance().getStuUserInfo() == null) {
            showLoading(TAG)
            StuUserInfoModel.getInstance().addDataChange(object : StuUserInfoModel.DataChangeListener {
                override fun OnDataChanged(type: Int) {
                    dismissLoading()
                    showInfo()
                }
            }.also { dataChange = it })
            StuUserInfoModel.getInstance().getStuUserInfoForServer()
        } else {
            showInfo()
        }
    }

    private fun showInfo() {
        record.clear()
        val info = StuUserInfoModel.getInstance().getStuUserInfo()
        if (type == 2) {
            info?.userFamilyDTOList?.forEach {
                if (it.status != 0) {
                    record.add(BaseData(getString(R.string.kindred), getValues(AppConfig.relationJson, it.relation)))
                    record.add(BaseData(getString(R.string.name), it.name))
                    record.add(BaseData(getString(R.string.workOrStudyUnit), it.workUnit))
                    record.add(BaseData(getString(R.string.jop), it.job))
                    record.add(BaseData(getString(R.string.phone), it.phoneCall))
                }
            }
        } else {
            info?.userBaseInfoDTO?.let {
                record.add(BaseData(getString(R.string.name), it.name))
                record.add(BaseData(getString(R.string.IDCardNum), it.card))
                record.add(BaseData(getString(R.string.phone), it.phone))
            }
        }
        rvList.adapter = BaseInfoAdapter(record, this)
        tvNoData.visibility = if (record.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Shows the name of a stored code (e.g. the relation) from its JSON table; an unknown code is
     * shown as it is.
     */
    private fun getValues(table: String, value: String?): String {
        if (value.isNullOrEmpty()) return ""
        GsonUtil.parseList(table, JsBaseData().javaClass).forEach {
            if (it.value.contains(value)) return it.name
        }
        return value
    }

    override fun onDestroy() {
        super.onDestroy()
        dataChange?.let { StuUserInfoModel.getInstance().removeDataChange(it) }
    }
}
