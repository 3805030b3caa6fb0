/*
 * Edits one profile field or starts WeChat unbinding, with the mode set by the integer "type"
 * extra: 1 nickname, 2 email, 3 industry, 4 and 5 WeChat. init sets the title and prefilled input
 * for the mode and wires the save button. The button either opens ReleaseWechatActivity or checks
 * the trimmed input and passes it to update. update sends a JSON body holding the one changed
 * field through putJson. On success it stores the edited user info in the app-wide userAllInfo and
 * returns the value as the activity result.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.DataDir
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.userinfo.ReleaseWechatActivity
import com.norroza.online.edu.widget.CustomTitleBar
import org.json.JSONObject
import unnamed.PhoneValidator
import unnamed.ToastUtils
import unnamed.txtRes

//修改（昵称、邮箱、行业）
class ModifyInfoActivity : UIActivity() {
    private val TAG = javaClass.name

    /**
     * With no extras, type stays 1 but no title or prefill is set. If extras exist but lack
     * "type", getInt gives 0, which matches no mode, so saving sends an empty JSON object.
     */
    private var type: Int = 1
    /**
     * Filled by loadIndustry in mode 3; items are only appended, never cleared.
     */
    val industry = ArrayList<DataDir>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_info)
        init()
    }

    private fun init() {
        intent.extras?.let {
            type = it.getInt("type")
            when (type) {
                1 -> {
                    //修改昵称
                    findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.修改昵称), this)
                    // The user's current value is prefilled; if the app instance or userInfo is
                    // null, the field shows empty text.
                    findViewById<EditText>(R.id.edtInput).setText(MyApplication.getInstance()?.userInfo?.nickname)
                }
                2 -> {
                    //修改邮箱
                    findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.修改邮箱), this)
                    findViewById<EditText>(R.id.edtInput).setText(MyApplication.getInstance()?.userInfo?.email)
                }
                3 -> {
                    //修改行业
                    findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.修改行业), this)
                    loadIndustry()
                }
                // Mode 4 differs from mode 5 only by the red button background; neither mode
                // prefills the input.
                4 -> {
                    findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.changeWechat), this)
                    findViewById<Button>(R.id.btnSave).background = resources.getDrawable(R.drawable.selector_button_red)
                    findViewById<Button>(R.id.btnSave).txtRes(R.string.解除绑定)
                }
                5 -> {
                    //修改微信绑定
                    findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.changeWechat), this)
                    findViewById<Button>(R.id.btnSave).txtRes(R.string.解除绑定)
                }
            }
        }

        findViewById<Button>(R.id.btnSave).setOnClickListener {
            // Modes 4 and 5 unbind WeChat on the release screen, as the WeChat settings screen does.
            if (type == 4 || type == 5) {
                startActivitys(ReleaseWechatActivity().javaClass)
                return@setOnClickListener
            }
            // Blank or whitespace-only input is ignored without a message; the same trimmed text
            // is both validated and sent.
            if (findViewById<EditText>(R.id.edtInput).text.trim().isNotEmpty()) {
                if (type == 2) {
                    // Only mode 2 has its input validated, as an email address.
                    if (!PhoneValidator.isValidEmail(findViewById<EditText>(R.id.edtInput).text.trim())) {
                        ToastUtils.showResToast(R.string.请输入正确的邮箱地址)
                        return@setOnClickListener
                    }
                }
                update(findViewById<EditText>(R.id.edtInput).text.trim().toString())
            }
        }
    }

    private fun update(content: String) {
        val json = JSONObject()
        // The assignments below set fields on this cached object itself, before the request runs.
        val userInfo = MyApplication.getInstance()?.userInfo
        // Only modes 1 to 3 get here, each adding its own field to the JSON body.
        when (type) {
            1 -> {
                json.put("nickname", content)
                userInfo?.nickname = content
            }
            2 -> {
                json.put("email", content)
                userInfo?.email = content
            }
            3 -> {
                json.put("industry", content)
                userInfo?.industry = content
            }
        }

        OkHttpUtil.getInstance().putJson(Api().UPDATA_USER_INFO, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.success)
                // The edited userInfo also becomes the detail DTO of userAllInfo, so both cached
                // objects hold the new value.
                MyApplication.getInstance()?.userAllInfo?.userBaseDetailInfoDTO = userInfo
                val bundle = Bundle()
                // The key is "nick" in every mode, carrying the new nickname, email or industry.
                bundle.putString("nick", content)
                setResultOk(bundle)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }

        }, getToken(), json.toString())
    }

    private fun loadIndustry() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_ALL_LABEL, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // resp is asserted non-null, so a null response throws here; the parsed DataDir
                // items are appended to industry.
                industry.addAll(GsonUtil.parseList<DataDir>(resp!!.data, DataDir().javaClass))
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, "")
    }
}
