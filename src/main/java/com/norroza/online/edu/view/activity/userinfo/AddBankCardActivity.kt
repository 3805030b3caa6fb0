/*
 * Adds a new bank card or edits one passed in as JSON under the "obj" extra, together with a list
 * position under "pos". When editing, the form is filled from the card and its fields are enabled;
 * when adding, only the save button is made visible. Leaving the card-number field starts a lookup
 * that fills the bank name. Saving checks the form, writes it into a BankInfo, hands that to the
 * student or teacher model with the position, and closes the screen. Back presses compare a text
 * snapshot of the form with the one taken on open, and ask for confirmation if they differ.
 */
package com.norroza.online.edu.view.activity.userinfo

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.user_info.BankInfo
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.model.StuUserInfoModel
import com.norroza.online.edu.model.TeacherInfoModel
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.IOSSwitchView
import com.norroza.online.edu.widget.MessageDialog

import unnamed.AppConfig
import unnamed.ToastUtils

/**
 * 添加修改银行卡信息
 */
class AddBankCardActivity : UIActivity() {

    /**
     * bankinfo holds the latest card-number lookup result; bank is the card being edited, or null
     * until a new one is saved.
     */
    private var bankinfo: BankInfo? = null
    private var bank: BankInfo? = null
    private val tag = this.javaClass.name
    /**
     * Stays -1 when the extra is absent; it is passed unchanged to addBankCard.
     */
    private var pos = -1
    /**
     * Snapshot of the form from formState, compared against newStr on back press.
     */
    private var old = ""
    private var newStr = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_bank_card)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.bankCardInfo), this)
        initView()
    }

    private fun initView() {
        intent?.extras?.apply {
            val obj = getString("obj")
            pos=getInt("pos",-1)
            if (!obj.isNullOrEmpty()) {
                // Edit mode: decode the card, fill the fields, then enable them and show the save
                // button.
                bank = GsonUtil.fromJson(obj, BankInfo::class.java) as BankInfo
                initModifyView()
                changeEnable(true)
            } else findViewById<TextView>(R.id.tvSave).visibility = View.VISIBLE
        }
        // The lookup runs only when focus leaves the field (b false), using the trimmed card
        // number.
        findViewById<ClearEditText>(R.id.edvCardNumber).onFocusChangeListener = View.OnFocusChangeListener { _: View?, b: Boolean ->
            if (b.not()) {
                getUserInfo(findViewById<ClearEditText>(R.id.edvCardNumber).text.toString().trim())
            }
        }
        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            checkInput()
        }
        // Taken after any pre-fill, so loaded values do not count as unsaved changes.
        old = formState()
    }

    private fun initModifyView() {
        bank?.let {
            findViewById<ClearEditText>(R.id.edvBankAddress).setText(it.accountBank)
            findViewById<ClearEditText>(R.id.edvName).setText(it.cardOwner)
            findViewById<ClearEditText>(R.id.edvBankName).setText(it.bankName)
            findViewById<ClearEditText>(R.id.edvCardNumber).setText(it.cardNumber)
            // isDefault is the string "1" for a default card; any other value is shown as not
            // default.
            findViewById<IOSSwitchView>(R.id.swcvDefault).setOpened(it.isDefault == "1")
            findViewById<TextView>(R.id.tvDefault).text = if (it.isDefault == "1") "是" else "否"
        }
    }

    /**
     * true shows the switch and save button and hides the read-only default text; false does the
     * reverse.
     */
    private fun changeEnable(enable: Boolean) {
        findViewById<ClearEditText>(R.id.edvBankAddress).isEnabled = enable
        findViewById<ClearEditText>(R.id.edvName).isEnabled = enable
        findViewById<ClearEditText>(R.id.edvBankName).isEnabled = enable
        findViewById<ClearEditText>(R.id.edvCardNumber).isEnabled = enable
        findViewById<TextView>(R.id.tvDefault).visibility = if (enable) View.GONE else View.VISIBLE
        findViewById<IOSSwitchView>(R.id.swcvDefault).visibility = if (enable) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvSave).visibility = if (enable) View.VISIBLE else View.GONE
    }

    /**
     * 检查输入
     */
    private fun checkInput() {
        // Fields are checked in this order; the first empty one shows a prompt and returns before
        // bank is touched.
        val owner = findViewById<ClearEditText>(R.id.edvName).text.toString().trim()
        if (owner.isEmpty()) {
            ToastUtils.showFormattedToast("请输入持卡人姓名")
            return
        }
        val cardNumber = findViewById<ClearEditText>(R.id.edvCardNumber).text.toString().trim()
        if (cardNumber.isEmpty()) {
            ToastUtils.showFormattedToast("请输入银行卡卡号")
            return
        }
        val name = findViewById<ClearEditText>(R.id.edvBankName).text.toString().trim()
        if (name.isEmpty()) {
            ToastUtils.showFormattedToast("请输入银行名称")
            return
        }
        val address = findViewById<ClearEditText>(R.id.edvBankAddress).text.toString().trim()
        if (address.isEmpty()) {
            ToastUtils.showFormattedToast("请输入开户行全称")
            return
        }
        if (bank == null) bank = BankInfo()
        bank?.apply {
            bankName = name
            cardOwner = owner
            this.cardNumber = cardNumber
            accountBank = address
            // The abbreviation and logo come from the card-number lookup. They keep their earlier
            // values if that lookup has not returned.
            bankNameAbbr=bankinfo?.bankNameAbbr ?: bankNameAbbr
            urlLogo=bankinfo?.urlLogo ?: urlLogo
            // Every save sets status to 1, whether adding or editing.
            status=1
            val isDefault = findViewById<IOSSwitchView>(R.id.swcvDefault)
            // Turning the switch on clears the default flag on every card already in both the
            // student and the teacher model lists before this card is handed over.
            if (isDefault.isOpened()) {
                this.isDefault = "1"
                StuUserInfoModel.getInstance().getStuUserInfo()?.userBankInfoDTOList?.forEach {
                    it.isDefault="0"
                }
                TeacherInfoModel.getInstance().tUserInfo?.userBankInfoDTOList?.forEach {
                    it.isDefault="0"
                }
            } else this.isDefault = "0"
            old=formState()
        }
        // The student model is used when user_2's type or isDouble equals AppConfig.typeTwo;
        // otherwise the teacher model is used.
        if (user_2?.type == AppConfig.typeTwo || user_2?.isDouble== AppConfig.typeTwo) {
            StuUserInfoModel.getInstance().addBankCard(bank!!,pos)
        }
        else TeacherInfoModel.getInstance().addBankCard(bank!!,pos)
        finish()
    }


    /**
     * 用查询到的银行信息填入银行名称
     */
    private fun initBankInfo() {
        // Only the bank name is filled here; the abbreviation and logo stay in bankinfo until
        // checkInput copies them.
        bankinfo?.let {
            findViewById<ClearEditText>(R.id.edvBankName).setText(it.bankName)
        }
    }

    private fun showConfirm() {
        val dialog = MessageDialog.createWithTitle("提示信息", "您修改的信息还未提交保存，退出将会清除，是否确认退出？")
        // Index 1 closes the screen; any other index only dismisses the dialog.
        dialog.setOnMessageDialogListener { _, index ->
            dialog.dismiss()
            if (index == 1) finish()
        }
        dialog.show(supportFragmentManager, tag)
    }

    override fun onBackPressed() {
        // Reads the current form and compares it with the snapshot taken on open or save. Any
        // difference asks for confirmation before leaving.
        newStr = formState()
        if (old != newStr) showConfirm() else super.onBackPressed()
    }

    /**
     * Joins the four trimmed texts and the switch state with "|", e.g. "A", "123", "B", "C" with
     * the switch off gives "A|123|B|C|false". Because of the trimming, added spaces alone do not
     * count as a change.
     */
    private fun formState(): String =
        listOf(R.id.edvName, R.id.edvCardNumber, R.id.edvBankName, R.id.edvBankAddress)
            .joinToString("|") { findViewById<ClearEditText>(it).text.toString().trim() } +
            "|" + findViewById<IOSSwitchView>(R.id.swcvDefault).isOpened()


    /**
     * 获取银行信息
     */
    private fun getUserInfo(bankNo: String) {
        // An empty number sends no request.
        if (bankNo.isEmpty()) return
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_BANK_INFO_FOR_NUM, tag,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // A successful reply replaces the earlier lookup result; a failure only
                        // shows the message and keeps the earlier result.
                        bankinfo = GsonUtil.fromJson(resp?.data, BankInfo::class.java) as BankInfo
                        initBankInfo()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                    }
                }, getToken(),
                Param("bankNo", bankNo)
        )
    }

}
