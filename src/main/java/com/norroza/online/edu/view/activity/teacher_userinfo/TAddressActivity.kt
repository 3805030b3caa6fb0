package com.norroza.online.edu.view.activity.teacher_userinfo

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.JsBaseData
import com.norroza.online.edu.api.bean.response.user_info.AddressInfo
import com.norroza.online.edu.common.adapter.userinfo.AddressAdapter
import com.norroza.online.edu.model.TeacherInfoModel
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MessageDialog

import kotlinx.android.synthetic.main.activity_stu_info_list.*

import unnamed.AppConfig
import unnamed.PhoneValidator
import unnamed.ToastUtils
import unnamed.txtRes

/**
 * 教师个人信息-地址信息: the teacher's addresses from TeacherInfoModel.
 * Add and modify use an input dialog (contact, phone, address type, postcode, detail); the entry
 * is written back with addAddressInfo(address, pos). An address not yet saved on the server is
 * removed on delete, a saved one is marked status 0 so the deletion is submitted.
 */
class TAddressActivity : UIActivity() {
    private val TAG = javaClass.name
    private val data = ArrayList<AddressInfo>()
    private val types = ArrayList<JsBaseData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stu_info_list)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.地址信息), this)
        refresh.setEnableLoadMore(false)
        refresh.setEnableRefresh(false)
        tvAdd.txtRes(R.string.地址信息)
        types.addAll(GsonUtil.parseList(AppConfig.ADDRESS_TYPE, JsBaseData().javaClass))
        llAdd.setOnClickListener { showInput(AddressInfo(), -1) }
        notifyList()
    }

    private fun notifyList() {
        data.clear()
        TeacherInfoModel.getInstance().tUserInfo?.teacherUserAddressDTOList?.forEach {
            if (it.status != 0) data.add(it)
        }
        val editable = TeacherInfoModel.getInstance().editable
        rvList.layoutManager = LinearLayoutManager(this)
        val adapter = AddressAdapter(data)
        rvList.adapter = adapter
        adapter.setEditable(editable)
        adapter.setOnItemClickListener(object : AddressAdapter.AddressItemClickListener {
            override fun onItemClicked(type: Int, data: AddressInfo) {
                if (type == -1) {
                    showConfirm(data)
                } else {
                    val list = TeacherInfoModel.getInstance().tUserInfo?.teacherUserAddressDTOList
                    // The dialog edits a copy, so cancelling leaves the model untouched.
                    val copy = GsonUtil.fromJson(GsonUtil.toJson(data), AddressInfo::class.java) as AddressInfo
                    showInput(copy, list?.indexOf(data) ?: -1)
                }
            }
        })
        llAdd.visibility = if (editable) View.VISIBLE else View.GONE
        tvNoData.visibility = if (data.isEmpty() && !editable) View.VISIBLE else View.GONE
    }

    /**
     * Input dialog for one address. pos is the index in the model list, -1 for a new address.
     */
    private fun showInput(address: AddressInfo, pos: Int) {
        val view = layoutInflater.inflate(R.layout.dialog_address_input, null)
        val edtName = view.findViewById<EditText>(R.id.edtName)
        val edtPhone = view.findViewById<EditText>(R.id.edtPhone)
        val tvType = view.findViewById<TextView>(R.id.tvType)
        val edtPostcode = view.findViewById<EditText>(R.id.edtPostcode)
        val edtDetail = view.findViewById<EditText>(R.id.edtDetail)
        edtName.hint = getString(R.string.联系人)
        edtPhone.hint = getString(R.string.contactPhone)
        tvType.hint = getString(R.string.地址类型)
        edtPostcode.hint = getString(R.string.邮政编码)
        edtDetail.hint = getString(R.string.详细地址)
        edtName.setText(address.connectionName)
        edtPhone.setText(address.connectionCall)
        tvType.text = getName(address.addressType)
        edtPostcode.setText(address.postcode)
        edtDetail.setText(address.addressDetail)
        tvType.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle(R.string.地址类型)
                .setItems(types.map { it.name }.toTypedArray()) { d, which ->
                    address.addressType = types[which].value ?: ""
                    tvType.text = types[which].name
                    d.dismiss()
                }
                .show()
        }
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.地址信息)
            .setView(view)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.confirm, null)
            .create()
        dialog.setOnShowListener {
            // Set here so an invalid input keeps the dialog open.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val name = edtName.text.toString().trim()
                val phone = edtPhone.text.toString().trim()
                val detail = edtDetail.text.toString().trim()
                when {
                    name.isEmpty() -> ToastUtils.showFormattedToast(getString(R.string.pleaseInput) + getString(R.string.联系人))
                    !PhoneValidator.isValidPhone(phone) -> ToastUtils.showResToast(R.string.phoneErr)
                    address.addressType.isEmpty() -> ToastUtils.showFormattedToast(getString(R.string.pleaseChoice) + getString(R.string.地址类型))
                    detail.isEmpty() -> ToastUtils.showFormattedToast(getString(R.string.pleaseInput) + getString(R.string.详细地址))
                    else -> {
                        address.connectionName = name
                        address.connectionCall = phone
                        address.postcode = edtPostcode.text.toString().trim()
                        address.addressDetail = detail
                        TeacherInfoModel.getInstance().addAddressInfo(address, pos)
                        dialog.dismiss()
                        notifyList()
                    }
                }
            }
        }
        dialog.show()
    }

    private fun getName(value: String?): String {
        if (value.isNullOrEmpty()) return ""
        types.forEach { if (it.value == value) return it.name }
        return value
    }

    private fun delete(address: AddressInfo) {
        if (address.id <= 0) {
            TeacherInfoModel.getInstance().delAddressInfo(address)
        } else {
            address.status = 0
        }
        notifyList()
    }

    private fun showConfirm(address: AddressInfo) {
        val msg = MessageDialog.createWithTitle(getString(R.string.msg_title), getString(R.string.是否删除该条信息))
        msg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, i: Int) {
                msg.dismiss()
                if (i == 1) delete(address)
            }
        })
        msg.show(supportFragmentManager, TAG)
    }
}
