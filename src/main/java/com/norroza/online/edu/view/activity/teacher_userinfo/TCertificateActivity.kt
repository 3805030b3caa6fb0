package com.norroza.online.edu.view.activity.teacher_userinfo

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.teacher_user_info.TUserInfo
import com.norroza.online.edu.common.adapter.teach_info.TCertificateAdapter
import com.norroza.online.edu.model.TeacherInfoModel
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MessageDialog

import kotlinx.android.synthetic.main.activity_stu_info_list.*

import unnamed.txtRes

/**
 * 教师个人信息-证书信息: the teacher's certificates from TeacherInfoModel.
 * Adding and editing go through TAddCertificateActivity ("obj", "pos" = index in the model list).
 * A certificate not yet saved on the server is removed; a saved one is marked status 0.
 */
class TCertificateActivity : UIActivity() {
    private val TAG = javaClass.name
    private val data = ArrayList<TUserInfo.TCertificate>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stu_info_list)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.certificateInfo), this)
        refresh.setEnableLoadMore(false)
        refresh.setEnableRefresh(false)
        tvAdd.txtRes(R.string.certificateInfo)
        llAdd.setOnClickListener { startActivitys(TAddCertificateActivity().javaClass) }
    }

    private fun notifyList() {
        data.clear()
        val list = TeacherInfoModel.getInstance().tUserInfo?.teacherCertificateDTOList
        list?.forEach {
            if (it.status != 0) data.add(it)
        }
        val editable = TeacherInfoModel.getInstance().editable
        rvList.layoutManager = LinearLayoutManager(this)
        val adapter = TCertificateAdapter(data, this)
        rvList.adapter = adapter
        adapter.setEditable(editable)
        adapter.setOnItemClickListener(object : TCertificateAdapter.TCertificateClickListener {
            override fun onItemClicked(type: Int, data: TUserInfo.TCertificate) {
                if (type == -1) {
                    showConfirm(data)
                } else {
                    val bundle = Bundle()
                    bundle.putInt("pos", list?.indexOf(data) ?: -1)
                    bundle.putString("obj", GsonUtil.toJson(data))
                    startActivity(TAddCertificateActivity().javaClass, bundle)
                }
            }

            override fun onPicClicked(pos: Int, data: ArrayList<String>) {
                showImgDlg(data, pos)
            }
        })
        llAdd.visibility = if (editable) View.VISIBLE else View.GONE
        tvNoData.visibility = if (data.isEmpty() && !editable) View.VISIBLE else View.GONE
    }

    private fun delete(cer: TUserInfo.TCertificate) {
        if (cer.id == null || cer.id <= 0) {
            TeacherInfoModel.getInstance().delCertificateInfo(cer)
        } else {
            cer.status = 0
        }
        notifyList()
    }

    private fun showConfirm(cer: TUserInfo.TCertificate) {
        val msg = MessageDialog.createWithTitle(getString(R.string.msg_title), getString(R.string.是否删除该条信息))
        msg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, i: Int) {
                msg.dismiss()
                if (i == 1) delete(cer)
            }
        })
        msg.show(supportFragmentManager, TAG)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Rebuilt from the model whenever the screen comes back, e.g. after TAddCertificateActivity.
        if (hasFocus) notifyList()
    }
}
