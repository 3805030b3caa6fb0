package com.norroza.online.edu.view.activity.userinfo

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.user_info.FamilyInfo
import com.norroza.online.edu.common.adapter.userinfo.FamilysAdapter
import com.norroza.online.edu.model.StuUserInfoModel
import com.norroza.online.edu.model.TeacherInfoModel
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MessageDialog

import kotlinx.android.synthetic.main.activity_stu_info_list.*

import unnamed.AppConfig
import unnamed.txtRes

/**
 * 家庭信息: family members of the student (StuUserInfoModel) or teacher (TeacherInfoModel).
 * Adding and editing go through ContactInfoActivity in family mode (type 2, "obj", "pos");
 * deleting marks the entry with status 0 so the change is submitted with the profile.
 */
class FamilyAddressActivity : UIActivity() {
    private val TAG = javaClass.name
    private val data: ArrayList<FamilyInfo> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stu_info_list)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.familyInfo), this)
        refresh.setEnableLoadMore(false)
        refresh.setEnableRefresh(false)
        tvAdd.txtRes(R.string.familyInfo)
        llAdd.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 2)
            startActivity(ContactInfoActivity().javaClass, bundle)
        }
    }

    private fun isStu(): Boolean {
        return user_2?.type == AppConfig.typeTwo || user_2?.isDouble == AppConfig.typeTwo
    }

    private fun editable(): Boolean {
        return if (isStu()) StuUserInfoModel.getInstance().getEditable() else TeacherInfoModel.getInstance().editable
    }

    /**
     * Rebuilds the list from the model; entries with status 0 are deleted ones and not shown.
     */
    private fun notifyList() {
        data.clear()
        val list = if (isStu()) StuUserInfoModel.getInstance().getStuUserInfo()?.userFamilyDTOList
        else TeacherInfoModel.getInstance().tUserInfo?.teacherUserFamilyInfoDTOList
        list?.forEach {
            if (it.status != 0) data.add(it)
        }
        rvList.layoutManager = LinearLayoutManager(this)
        val adapter = FamilysAdapter(data)
        rvList.adapter = adapter
        adapter.setEditable(editable())
        adapter.setOnItemClickListener(object : FamilysAdapter.FamilyItemClickListener {
            override fun onItemClicked(type: Int, data: FamilyInfo) {
                if (type == -1) {
                    showConfirm(data)
                } else {
                    val bundle = Bundle()
                    bundle.putInt("type", 2)
                    bundle.putInt("pos", list?.indexOf(data) ?: -1)
                    bundle.putString("obj", GsonUtil.toJson(data))
                    startActivity(ContactInfoActivity().javaClass, bundle)
                }
            }
        })
        llAdd.visibility = if (editable()) View.VISIBLE else View.GONE
        tvNoData.visibility = if (data.isEmpty() && !editable()) View.VISIBLE else View.GONE
    }

    private fun showConfirm(family: FamilyInfo) {
        val msg = MessageDialog.createWithTitle(getString(R.string.msg_title), getString(R.string.是否删除该条信息))
        msg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, i: Int) {
                msg.dismiss()
                if (i == 1) {
                    // The entry stays in the model so the deletion reaches the server on submit.
                    family.status = 0
                    notifyList()
                }
            }
        })
        msg.show(supportFragmentManager, TAG)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Refreshes after the edit screen returns or a dialog closes.
        if (hasFocus) {
            notifyList()
        }
    }
}
