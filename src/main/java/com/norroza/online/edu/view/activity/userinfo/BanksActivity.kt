/*
 * Shows the current user's bank cards, using student or teacher data depending on the type and
 * isDouble fields of user_2. Each time the window gains focus, notifyList clears the shared data
 * list and refills it from the matching model, skipping cards with status 0. It then builds a new
 * adapter and sets the add and no-data views. Tapping a card either asks to delete it or opens
 * AddBankCardActivity with that card, and after a delete the list is rebuilt from the same model.
 */
package com.norroza.online.edu.view.activity.userinfo

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.user_info.BankInfo
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.userinfo.BanksAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.model.StuUserInfoModel
import com.norroza.online.edu.model.TeacherInfoModel
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MessageDialog

import kotlinx.android.synthetic.main.activity_stu_info_list.*

import unnamed.AppConfig
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils
import unnamed.txtRes

class BanksActivity : UIActivity() {
    private val TAG = javaClass.name
    private var pageNum = 1

    /**
     * This single list is handed to every adapter instance, and each loader clears it first so
     * that a reload replaces the cards instead of adding to them.
     */
    private val data: ArrayList<BankInfo> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stu_info_list)
        setStatusBar(false, true)
        init()

    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.bankCard), this)
        refresh.setEnableLoadMore(false)//禁用加载
        refresh.setEnableRefresh(false)//禁用刷新
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
            }
        })
        llAdd.setOnClickListener {
            startActivitys(AddBankCardActivity().javaClass)
        }


    }


    /**
     * Builds a new layout manager and adapter on every reload rather than notifying the old one;
     * the adapter holds a reference to the same data list.
     */
    private fun setAdapter() {
        rvList.layoutManager = LinearLayoutManager(this)
        val adapter = BanksAdapter(data, this)
        rvList.adapter = adapter
        adapter.setOnItemClickListener(object : BanksAdapter.OnItemClickListener {
            override fun onItemClicked(type: Int, pos: Int) {
                // A type of -1 from the adapter means delete; any other type opens the edit screen
                // with the position under "pos" and the card as JSON under "obj".
                if (type == -1) {
                    showConfirm(data[pos])
                } else {
                    val bundle = Bundle()
                    bundle.putInt("pos", pos)
                    bundle.putString("obj", GsonUtil.toJson(data[pos]))
                    startActivity(AddBankCardActivity().javaClass, bundle)
                }
            }
        })

        tvAdd.txtRes(R.string.添加银行卡)
    }

    private fun setAddVisible() {
        // The add row is shown only when approvalStatus is non-null and not 1 (for example 2). For
        // null or 1 it is left as it was, and tvNoData shows only when the list is empty.
        if (StuUserInfoModel.getInstance().getStuUserInfo()?.approvalStatus != null && StuUserInfoModel.getInstance().getStuUserInfo()?.approvalStatus != 1) {
            llAdd.visibility = View.VISIBLE
        } else {
            tvNoData.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun setTeacherAddVisible() {
        if (TeacherInfoModel.getInstance().editable) {
            llAdd.visibility = View.VISIBLE
        } else {
            tvNoData.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Clears data, then appends the server's parsed list under the user id and rebuilds the
     * adapter on success; on failure it only shows the error text as a toast.
     */
    private fun getBanks() {
        data.clear()
        val userInfo = MyApplication.getInstance()?.userInfo
        OkHttpUtil.getInstance()
            .requestAsyncGet(Api().GET_BANK_INFO + (userInfo?.id), TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    data.addAll(GsonUtil.parseList(resp?.data, BankInfo()::class.java))
                    setAdapter()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken())
    }

    //学生银行账号
    private fun getBankList() {
        data.clear()
        StuUserInfoModel.getInstance().getStuUserInfo()?.apply {
            userBankInfoDTOList.forEach {
                // A card with status 0 is flagged as deleted; it stays in the model but is hidden
                // from this list.
                if (it.status != 0) {
                    data.add(it)
                }
            }
        }
        setAdapter()
        setAddVisible()
    }

    //老师银行账号
    private fun getTeacherBankList() {
        data.clear()
        TeacherInfoModel.getInstance().tUserInfo?.apply {
            userBankInfoDTOList.forEach {
                if (it.status != 0) {
                    data.add(it)
                }
            }
        }
        setAdapter()
        setTeacherAddVisible()
    }

    private fun deleteTeacher(bank: BankInfo) {
        // A card whose id is null or not positive is removed from the model outright. A card with
        // a positive id is kept, flagged with status 0 and written back at its index in data,
        // which is read before notifyList clears the list.
        if (bank.id == null || bank.id!! <= 0) {
            TeacherInfoModel.getInstance().delBankCard(bank)
        } else {
            bank.status = 0
            TeacherInfoModel.getInstance().addBankCard(bank, data.indexOf(bank))
        }
        notifyList()
    }

    private fun deleteStu(bank: BankInfo) {
        if (bank.id == null || bank.id!! <= 0) {
            StuUserInfoModel.getInstance().delBankCard(bank)
        } else {
            bank.status = 0
            StuUserInfoModel.getInstance().addBankCard(bank, data.indexOf(bank))
        }
        notifyList()
    }

    private fun notifyList() {
        // Uses the same test as showConfirm, so a delete always goes to the model that is
        // currently displayed.
        if (user_2?.type == AppConfig.typeTwo || user_2?.isDouble == AppConfig.typeTwo) {
            getBankList()
        } else {
            getTeacherBankList()
        }
    }

    private fun showConfirm(bank: BankInfo) {
        val msg = MessageDialog.createWithTitle("提示信息", "是否删除该银行卡？")
        msg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, i: Int) {
                msg.dismiss()
                // Only button 1 deletes; any other button just closes the dialog.
                if (i == 1) {
                    if (user_2?.type == AppConfig.typeTwo || user_2?.isDouble == AppConfig.typeTwo) {
                        deleteStu(bank)
                    } else {
                        deleteTeacher(bank)
                    }
                }
            }
        })
        msg.show(supportFragmentManager, TAG)
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        //这个方法在活动可见时会调用
        super.onWindowFocusChanged(hasFocus)
        // onCreate loads nothing, so the first load happens here. Because it reloads on every gain
        // of focus, changes made in AddBankCardActivity or in the dialog show up when this window
        // regains focus.
        if (hasFocus) {
            notifyList()
        }
    }

}
