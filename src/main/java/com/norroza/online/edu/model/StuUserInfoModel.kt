/*
 * Holds one shared, in-memory StuUserInfo and edits its bank card, family, contact and other-info
 * parts in place. getStuUserInfoForServer fills it from an asynchronous GET, keeps a JSON snapshot
 * in old and then notifies the single registered DataChangeListener. Every edit method does
 * nothing while no info is loaded, so callers must fetch or set the info first. The verification
 * code and the listener live on the same instance as the cached info.
 */
package com.norroza.online.edu.model

import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.student_user_info.StuUserInfo
import com.norroza.online.edu.api.bean.response.user_info.BankInfo
import com.norroza.online.edu.api.bean.response.user_info.FamilyInfo
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import unnamed.ToastUtils

/*
* 用于管理、编辑学生用户信息
* 联系人、家庭、其它信息管理
* 银行卡信息管理
*  */
class StuUserInfoModel {

    companion object {
        /**
         * This is created lazily. getInstance is synchronized, so two threads cannot each create
         * one, and obtainInstance is only reached through it.
         */
        private var instance: StuUserInfoModel? = null

        private fun obtainInstance(): StuUserInfoModel? {
            if (instance == null) {
                instance = StuUserInfoModel()
            }
            return instance
        }

        @Synchronized
        fun getInstance():StuUserInfoModel{
            // The !! cannot throw, because obtainInstance has just assigned the instance if it was
            // null.
            return obtainInstance()!!
        }
    }

    interface DataChangeListener{
        fun OnDataChanged(type:Int)
    }
    /**
     * Only one listener is held, and addDataChange replaces any earlier one.
     */
    private var onchange: DataChangeListener? = null

    /**
     * This stays an empty string until the first response that parses. Only this class writes it.
     */
    var old = String()
        private set          // 服务器数据缓存

    private var stuUserInfo: StuUserInfo? = null    // 服务器数据

    /**
     * Starts empty and holds whatever setMsgCode last stored.
     */
    private var msgCode: String = String()     // 验证码

    fun setStuUserInfo(user: StuUserInfo) {
        stuUserInfo = user
    }

    fun getStuUserInfo(): StuUserInfo? {
        return stuUserInfo
    }

    /**
     * A pos of 0 or more replaces that index with no duplicate check, and pos must be within the
     * list. A negative pos appends the card with status 1, unless a card with the same cardNumber
     * already exists, in which case a toast is shown and the list is left unchanged.
     */
    fun addBankCard(card: BankInfo, pos: Int) {
        this.stuUserInfo?.apply {
            if (pos >= 0) {
                this.userBankInfoDTOList[pos] = card
            } else {
                for (item in this.userBankInfoDTOList) {
                    if (item.cardNumber == card.cardNumber) {
                        ToastUtils.showFormattedToast("该银行卡已经存在")
                        // Because apply is inline, this return leaves addBankCard itself.
                        return
                    }
                }
                card.status = 1
                this.userBankInfoDTOList.add(card)
            }
        }
    }

    fun delBankCard(bank: BankInfo) {
        this.stuUserInfo?.apply {
            // remove() drops the first element equal to bank, so it depends on how BankInfo
            // defines equality.
            this.userBankInfoDTOList.remove(bank)
        }
    }

    /**
     * Works like addBankCard but has no duplicate check, so the same family entry can be appended
     * twice.
     */
    fun addFamily(family: FamilyInfo, pos: Int) {
        this.stuUserInfo?.apply {
            if (pos >= 0) {
                this.userFamilyDTOList[pos] = family
            } else {
                family.status = 1
                this.userFamilyDTOList.add(family)
            }
        }
    }

    fun delFamily(family: FamilyInfo) {
        this.stuUserInfo?.apply {
            this.userFamilyDTOList.remove(family)
        }
    }

    fun getStuOtherInfo(): StuUserInfo.UserOtherInfoDTOBean? {
        // Creates an empty bean on demand, so callers get a non-null object whenever user info is
        // loaded, and null only when it is not.
        if (stuUserInfo?.userOtherInfoDTO == null) {
            this.stuUserInfo?.apply {
                this.userOtherInfoDTO = StuUserInfo.UserOtherInfoDTOBean()
            }
        }
        return this.stuUserInfo?.userOtherInfoDTO
    }

    fun setStuOtherInfo(other: StuUserInfo.UserOtherInfoDTOBean) {
        this.stuUserInfo?.apply {
            this.userOtherInfoDTO = other
        }
    }



    fun getContactInfo():StuUserInfo.UserContactInfoDTOBean?{
        if (stuUserInfo?.userContactInfoDTO == null) {
            this.stuUserInfo?.apply {
                this.userContactInfoDTO =StuUserInfo.UserContactInfoDTOBean()
            }
        }
        return this.stuUserInfo?.userContactInfoDTO
    }

    fun setContactInfo(contact: StuUserInfo.UserContactInfoDTOBean) {
        this.stuUserInfo?.apply {
            this.userContactInfoDTO = contact
        }
    }

    // 无用户信息或审核状态为1时不可编辑
    fun getEditable():Boolean{
        // A status of null gives false, a status of 0 or 2 gives true, and a status of 1 gives
        // false.
        return null != stuUserInfo?.approvalStatus &&
                stuUserInfo?.approvalStatus != 1
    }

    fun getStuUserInfoForServer(){
        OkHttpUtil.getInstance().apply {
            // The request is tagged with this class's name and sends the application's current
            // token.
            requestAsyncGet(
                Api().GET_STU_USER_INFO,
                this@StuUserInfoModel.javaClass.name,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        resp?.apply {
                            data?.apply {
                                // Data holding the literal text "null" is treated as a server
                                // error. Both branches report 1, so the listener cannot tell them
                                // apart. A null resp or data triggers no callback at all.
                                if (data!= "null"){
                                    // Replaces the whole object, so any local edits made before
                                    // the response arrives are discarded.
                                    stuUserInfo = GsonUtil.fromJson(this,StuUserInfo().javaClass) as StuUserInfo
                                    old = GsonUtil.toJson(stuUserInfo)      //保留一份服务器数据做缓存
                                    onchange?.OnDataChanged(1)
                                }else {
                                    ToastUtils.showFormattedToast("用户信息数据异常")
                                    onchange?.OnDataChanged(1)
                                }
                            }
                        }
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        // -1 tells the listener the fetch failed, and the previously held info is
                        // kept.
                        onchange?.OnDataChanged(-1)
                    }
                },
                MyApplication.getInstance()?.token
            )
        }
    }

    fun getMsgCode(): String? {
        return msgCode
    }

    fun setMsgCode(msgCode: String) {
        this.msgCode = msgCode
    }

    fun addDataChange(onchange:DataChangeListener){
        this.onchange = onchange
    }

    /**
     * Drops the listener only if it is still the one held, so a closed screen is not kept.
     */
    fun removeDataChange(onchange: DataChangeListener) {
        if (this.onchange === onchange) this.onchange = null
    }
}
