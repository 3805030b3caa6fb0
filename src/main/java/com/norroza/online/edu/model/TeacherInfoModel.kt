/*
 * Keeps one shared, in-memory teacher profile that is loaded from the server and then edited in
 * place. getUserInfoForServer parses the response into tUserInfo, stores a JSON snapshot of it in
 * old, and tells the single registered listener 1 on success or -1 on failure. The add, delete and
 * set methods change the profile's lists (bank cards, family, addresses, certificates) and
 * sub-objects, and do nothing while no profile is loaded.
 */
package com.norroza.online.edu.model

import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.teacher_user_info.TUserInfo
import com.norroza.online.edu.api.bean.response.user_info.AddressInfo
import com.norroza.online.edu.api.bean.response.user_info.BankInfo
import com.norroza.online.edu.api.bean.response.user_info.FamilyInfo
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import unnamed.ToastUtils

class TeacherInfoModel {
    companion object {
        private var instance: TeacherInfoModel? = null

        @Synchronized
        fun getInstance(): TeacherInfoModel {
            // Synchronized, so two threads calling at the same time cannot each create their own
            // instance in getOrCreateInstance.
            return getOrCreateInstance()
        }

        /**
         * 获取实例，不存在时创建
         */
        private fun getOrCreateInstance(): TeacherInfoModel {
            if (instance == null) {
                instance = TeacherInfoModel()
            }
            return instance!!
        }
    }

    private var msgCode: String = ""
    var tUserInfo: TUserInfo? = null
    /**
     * JSON of the profile exactly as it was loaded; only getUserInfoForServer writes it, so later
     * edits to tUserInfo leave it unchanged.
     */
    var old: String = ""
        private set

    fun getMsgCode(): String? {
        return msgCode
    }

    fun setMsgCode(msgCode: String) {
        this.msgCode = msgCode
    }

    /**
     * 是否允许编辑
     */
    val editable: Boolean
        get() {
            // False when no profile is loaded or editUniversityList is null; otherwise true only
            // when that list is non-empty and approvalStatus is not 1.
            return tUserInfo?.let {
                it.editUniversityList?.let { list ->
                    list.isNotEmpty() && it.approvalStatus != 1
                }
            } ?: false
        }

    /**
     * A pos of zero or more replaces the card at that index and must be within the list. A
     * negative pos appends the card with status 1, unless a card with the same cardNumber is
     * already in the list; then it shows a toast and returns without adding.
     */
    fun addBankCard(card: BankInfo, pos: Int) {
        this.tUserInfo?.apply {
            if (pos >= 0) {
                userBankInfoDTOList[pos] = card
            } else {
                userBankInfoDTOList.forEach {
                    if (it.cardNumber == card.cardNumber) {
                        ToastUtils.showFormattedToast("该银行卡已经存在")
                        return
                    }
                }
                card.status = 1
                userBankInfoDTOList.add(card)
            }
        }
    }

    fun delBankCard(bank: BankInfo) {
        tUserInfo?.userBankInfoDTOList?.remove(bank)
    }

    /**
     * Same replace-or-append rule as addBankCard, but with no duplicate check.
     */
    fun addFamily(family: FamilyInfo, pos: Int) {
        tUserInfo?.apply {
            if (pos >= 0) {
                teacherUserFamilyInfoDTOList[pos] = family
            } else {
                family.status = 1
                teacherUserFamilyInfoDTOList.add(family)
            }
        }
    }

    fun delFamily(family: FamilyInfo) {
        tUserInfo?.teacherUserFamilyInfoDTOList?.remove(family)
    }

    fun getTOtherInfo(): TUserInfo.TeacherUserOtherInfoDTOBean? {
        // Creates an empty bean when none exists, so callers always get one to fill while a
        // profile is loaded; returns null only when tUserInfo is null.
        if (tUserInfo?.teacherUserOtherInfoDTO == null) {
            tUserInfo?.teacherUserOtherInfoDTO = TUserInfo.TeacherUserOtherInfoDTOBean()
        }
        return tUserInfo?.teacherUserOtherInfoDTO
    }

    fun setTOtherInfo(other: TUserInfo.TeacherUserOtherInfoDTOBean) {
        tUserInfo?.teacherUserOtherInfoDTO = other
    }

    fun getContactInfo(): TUserInfo.TeacherUserContactInfoDTOBean? {
        if (tUserInfo?.teacherUserContactInfoDTO == null) {
            tUserInfo?.teacherUserContactInfoDTO = TUserInfo.TeacherUserContactInfoDTOBean()
        }
        return tUserInfo?.teacherUserContactInfoDTO
    }

    fun setContactInfo(contact: TUserInfo.TeacherUserContactInfoDTOBean) {
        tUserInfo?.teacherUserContactInfoDTO = contact
    }

    /**
     * Appends as given, without setting status, unlike the overload that takes pos.
     */
    fun addAddressInfo(address: AddressInfo) {
        tUserInfo?.teacherUserAddressDTOList?.add(address)
    }

    fun delAddressInfo(address: AddressInfo) {
        tUserInfo?.teacherUserAddressDTOList?.remove(address)
    }

    fun addAddressInfo(address: AddressInfo, pos: Int) {
        tUserInfo?.apply {
            if (pos >= 0) {
                teacherUserAddressDTOList[pos] = address
            } else {
                address.status = 1
                teacherUserAddressDTOList.add(address)
            }
        }
    }

    fun delCertificateInfo(cer: TUserInfo.TCertificate) {
        tUserInfo?.teacherCertificateDTOList?.remove(cer)
    }

    /**
     * Appends as given, without setting status, unlike the overload that takes pos.
     */
    fun addCertificateInfo(cer: TUserInfo.TCertificate) {
        tUserInfo?.teacherCertificateDTOList?.add(cer)
    }

    fun addCertificateInfo(cer: TUserInfo.TCertificate, pos: Int) {
        this.tUserInfo?.apply {
            if (pos >= 0) {
                this.teacherCertificateDTOList[pos] = cer
            } else {
                cer.status = 1
                this.teacherCertificateDTOList.add(cer)
            }
        }
    }

    fun getUserInfoForServer() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_T_USER_INFO, this.javaClass.name, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.apply {
                    // Data that is the text "null" counts as a failure. If resp or its data is
                    // null, no listener is called at all.
                    if (this != "null") {
                        tUserInfo = GsonUtil.fromJson(resp.data, TUserInfo()::class.java) as TUserInfo
                        // The snapshot is taken right after parsing, before any edits are made.
                        old = GsonUtil.toJson(tUserInfo)
                        onchange?.OnDataChanged(1)
                    } else {
                        ToastUtils.showFormattedToast("用户信息数据异常")
                        onchange?.OnDataChanged(-1)
                    }
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                onchange?.OnDataChanged(-1)
            }
        }, MyApplication.getInstance()?.token)
    }

    /**
     * Holds only one listener; each addDataChange call replaces the one before.
     */
    private var onchange: OnDataChangedListener? = null

    interface OnDataChangedListener {
        /**
         * 返回类型
         * 1 成功
         * -1 失败
         */
        fun OnDataChanged(type: Int)
    }

    fun addDataChange(onchange: OnDataChangedListener) {
        this.onchange = onchange
    }

    /**
     * Drops the listener only if it is still the one held, so a closed screen is not kept.
     */
    fun removeDataChange(onchange: OnDataChangedListener) {
        if (this.onchange === onchange) this.onchange = null
    }
}
