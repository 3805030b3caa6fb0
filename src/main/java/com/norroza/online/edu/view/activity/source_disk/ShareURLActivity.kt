/*
 * Lets the user view and change the external share link of one file or folder: what permission it
 * grants and which user groups it is shared with. init reads fId and fType from the intent extras
 * and calls getShareOut, whose response fills details and the labels through initDetails. The user
 * groups are picked in SetOutLinkPersonActivity and handed back through the singleton
 * TempDataModel disk user list; checkSave reads that list after onActivityResult, and onDestroy
 * clears it. Saving goes through checkData: with no details it fetches a generated url and
 * password and posts a new share, otherwise it posts the permission and user types, preceded by a
 * PUT when shareState is not 1.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.SourceDiskApi
import com.norroza.online.edu.api.bean.response.source_disk.ShareOutDetails
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.model.TempDataModel
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar

import org.json.JSONArray
import org.json.JSONObject

import unnamed.ToastUtils

/**
 * # 共享外链设置
 *
 * fId、fType、authPos、personPos
 *
 */
class ShareURLActivity : UIActivity() {
    /**
     * Used as the request tag for every OkHttpUtil call and as the key passed to showLoading.
     */
    private val TAG = this.javaClass.name

    private var fId: Int = -1 //文件或文件夹ID
    /**
     * addFileShare sends 0 here as fileType 1 and any other value as 2.
     */
    private var fType = -1//文件或文件夹

    /**
     * Request code for the person picker, checked again in onActivityResult.
     */
    private val REQ_SET = 0x110
    /**
     * Zero-based index into the showAuthPop list; the permission code sent to the server is
     * authPos + 1, so while nothing is picked (-1) the code sent is 0.
     */
    private var authPos = -1//权限位置
    /**
     * initDetails sets this to 1 when the stored shareUserType is non-empty and to -1 otherwise.
     */
    private var personPos = -1

    /**
     * link and pwd are filled by getUrlDto from the server response and then sent by addFileShare.
     */
    private var link = ""
    private var pwd = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_url)
        init()
    }

    //控件初始化
    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.设置外部链接), this)

        // Forwards this screen's extras to the person picker, adding the current "ids" only when a
        // share is already active (shareState 1).
        findViewById<TextView>(R.id.tvPerson).setOnClickListener {
            val intent = intent
            val bundle = intent.extras ?: Bundle()
            details?.let {
                if (it.shareState == 1) {
                    bundle?.putString("ids", it.shareUserType)
                }
            }
            startActivityForResult(SetOutLinkPersonActivity::class.java, bundle!!, REQ_SET)

        }
        findViewById<TextView>(R.id.tvAuth).setOnClickListener { //权限设置
            showAuthPop()
        }
        findViewById<TextView>(R.id.tvLink).setOnClickListener { //链接设置
            startActivity(SetOutURLRangeActivity::class.java, intent.extras)
        }
        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            checkData()
        }

        // fId and fType come only from the extras; without extras nothing is loaded and both stay
        // -1.
        val intent = intent
        intent.extras?.let {
            fId = it.getInt("fId", -1)
            fType = it.getInt("fType", -1)
            getShareOut()
        }
    }

    //检查
    private fun checkData() {
        // No share loaded yet, so a new one is created, which first needs a url and password from
        // getUrlDto; the early return keeps the code below from reaching details!!.
        details ?: let {
            getUrlDto()
            return
        }
        // An active share only needs the permission and user update; otherwise updateShareOut runs
        // its PUT and then chains into updateAuth. Example: authPos 2 sends auth 3, which
        // initDetails later shows as the comments label.
        if (details!!.shareState == 1) {
            dismissLoading()
            updateAuth(authPos + 1)
        } else {
            updateShareOut(authPos + 1)
        }
    }

    /**
     * # 共源外链对象
     */
    private var details: ShareOutDetails? = null

    /**
     * Rebuilds the labels only when shareState is 1; shareUserType holds comma-separated type
     * codes, and codes 3, 4 and 5 append the staff, student and normal role names in that fixed
     * order, matched with contains.
     */
    private fun initDetails() {
        details?.let {
            if (it.shareState == 1) {
                findViewById<TextView>(R.id.tvPerson).text = ""
                if (it.shareUserType.contains("3")) {
                    findViewById<TextView>(R.id.tvPerson).append(resources.getString(R.string.教职工用户))
                }
                if (it.shareUserType.contains("4")) {
                    findViewById<TextView>(R.id.tvPerson).append(resources.getString(R.string.studentRole))
                }
                if (it.shareUserType.contains("5")) {
                    findViewById<TextView>(R.id.tvPerson).append(resources.getString(R.string.normalRole))
                }
                personPos = if (!it.shareUserType.isNullOrEmpty()) 1 else -1
                // Codes 1 to 4 map to the same labels as items 0 to 3 in showAuthPop; any other
                // code shows the last label.
                findViewById<TextView>(R.id.tvAuth).text = when (it.sharePermission) {
                    1 -> resources.getString(R.string.只读)
                    2 -> resources.getString(R.string.读写权限)
                    3 -> resources.getString(R.string.comments)
                    4 -> resources.getString(R.string.审阅)
                    else -> resources.getString(R.string.拒绝访问)
                }
            }
        }
    }

    /*部分页面重置*/
    private fun activityReset() {
        // Hides save after a successful create or update, so it comes back only when checkSave
        // sees a new selection.
        findViewById<TextView>(R.id.tvSave).visibility = View.GONE
    }

    /*检查是否需要保存*/
    private fun checkSave() {
        // Save shows only when at least one user is selected in the shared list and a permission
        // has been picked.
        findViewById<TextView>(R.id.tvSave).visibility =
            if ((TempDataModel.getInstance().diskUserListSize > 0 && authPos >= 0)) View.VISIBLE
            else View.GONE
        findViewById<TextView>(R.id.tvPerson).text = ""
        if (TempDataModel.getInstance().diskUserListSize > 0) {
            //更新对象
            for (disk in TempDataModel.getInstance().diskUserList) {
                // The first name goes in bare and each later one gets the "、" separator, so names
                // A, B, C give "A、B、C".
                val txt = findViewById<TextView>(R.id.tvPerson).text.toString()
                if (txt.trim().isEmpty()) findViewById<TextView>(R.id.tvPerson).append(disk.name)
                else findViewById<TextView>(R.id.tvPerson).append("、" + disk.name)
            }
        }
    }

    /*选择权限*/
    private fun showAuthPop() { //权限要与布局中顺序一致
        // The position of a label in this list plus one is the permission code that is sent, so
        // order here must match the codes in initDetails.
        val items = arrayListOf(
            resources.getString(R.string.只读),
            resources.getString(R.string.读写权限),
            resources.getString(R.string.comments),
            resources.getString(R.string.审阅),
            resources.getString(R.string.拒绝访问)
        )
        val contentView: View = layoutInflater.inflate(R.layout.pop_choice_top2, null)

        val popupWindow = PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val bg = resources.getDrawable(R.drawable.transparent)
        val linearLayout: LinearLayout = contentView.findViewById(R.id.parent)
        val tvTitle: TextView = contentView.findViewById(R.id.tvTitle4)
        val tvCancel: TextView = contentView.findViewById(R.id.tvCancel)
        for (item in items) {
            val tvItem = layoutInflater.inflate(R.layout.source_type_txt_item, null) as TextView
            tvItem.text = item
            // indexOf relies on the labels being distinct; the tag keeps the index for the click
            // handler.
            tvItem.isSelected = authPos == items.indexOf(item)
            tvItem.tag = items.indexOf(item)
            tvItem.setOnClickListener { //点击事件
                // Picking updates the label and reruns checkSave so the save button can appear.
                authPos = tvItem.tag as Int
                findViewById<TextView>(R.id.tvAuth).text = items[authPos]
                checkSave()
                popupWindow.dismiss()
            }
            linearLayout.addView(tvItem)
        }
        tvCancel.setOnClickListener { popupWindow.dismiss() }
        popupWindow.setBackgroundDrawable(bg)
        popupWindow.isOutsideTouchable = false
        popupWindow.isFocusable = true
        // This later assignment overrides the one above; with focusable and a background drawable
        // set, a tap outside dismisses the popup.
        popupWindow.isOutsideTouchable = true
        popupWindow.showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle))
    }

    //获取共享设置
    private fun getShareOut() {
        // Also called after a successful add to reload the new share; loading is dismissed on both
        // success and failure.
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_FILE_SHARE_OUT, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // An empty body or the literal text "null" leaves details as it was, so with no
                // share it stays null and checkData takes the create path.
                if (!resp?.data.isNullOrEmpty() && !("null" == resp?.data)) details =
                    GsonUtil.fromJson(resp?.data, ShareOutDetails::class.java) as ShareOutDetails
                initDetails()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("fileDirectoryId", fId))
    }


    /*添加外链*/
    //{"dto": {dto},"types": [""]}
    //{"fileDirectoryId": 1,"fileType": 1,"sharePermission": 1,"shareUrl": "string","sharePwd": "string"}
    private fun addFileShare() {
        // Loading shown here is dismissed by the getShareOut reload after success, or in OnFailed.
        showLoading(TAG)
        val body = JSONObject()
        val dto = JSONObject()
        dto.put("fileDirectoryId", fId)
        dto.put("fileType", if (fType == 0) 1 else 2)
        dto.put("sharePermission", authPos + 1)
        dto.put("shareUrl", link)
        dto.put("sharePwd", pwd)
        body.put("dto", dto)
        val types = JSONArray()
        // types are the type codes of the users currently selected in TempDataModel; with no
        // selection the array is empty.
        for (disk in TempDataModel.getInstance().diskUserList) {
            types.put(disk.type)
        }
        body.put("types", types)
        OkHttpUtil.getInstance().requestPostJson(SourceDiskApi.ADD_SHARE_OUT, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.共享设置成功)
                activityReset()
                getShareOut()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), body.toString())
    }

    /**
     * Needs details to be non-null. Takes the fresh selection when there is one, otherwise the
     * stored comma-separated shareUserType, so "3,4" becomes ["3","4"]; the array is the JSON body
     * for a URL formatted from the share id and auth code.
     */
    private fun updateAuth(auth: Int) {
        val array = JSONArray()
        if (TempDataModel.getInstance().diskUserListSize > 0) {
            for (disk in TempDataModel.getInstance().diskUserList) {
                array.put(disk.type)
            }
        } else {
            for (s in details!!.shareUserType.split(",")) {
                array.put(s)
            }
        }
        OkHttpUtil.getInstance().requestPostJson(
            String.format(SourceDiskApi.UPDATE_SHARE_OUT_AUTH, details!!.id, auth),
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    ToastUtils.showResToast(R.string.共享修改成功)
                    activityReset()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(), array.toString()
        )
    }

    /*修改共享设置权限*/
    private fun updateShareOut(auth: Int) {
        showLoading(TAG)
        // The share id is sent as a parameter; updateAuth runs only on success, so the two
        // requests happen in order and loading stays up until updateAuth ends.
        OkHttpUtil.getInstance().requestPut(SourceDiskApi.UPDATE_FILE_SHARE_OUT + "1", TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                updateAuth(auth)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("id", details!!.id))
    }

    /*修改共享人员*/
    private fun updateRange(auth: Int) {
        // Builds the same body and URL as updateAuth, but FailLogCallBack reports only failures
        // and no loading is shown or dismissed.
        val array = JSONArray()
        if (TempDataModel.getInstance().diskUserListSize > 0) {
            for (disk in TempDataModel.getInstance().diskUserList) {
                array.put(disk.type)
            }
        } else {
            for (s in details!!.shareUserType.split(",")) {
                array.put(s)
            }
        }
        OkHttpUtil.getInstance().requestPostJson(
            String.format(SourceDiskApi.UPDATE_SHARE_OUT_AUTH, details!!.id, auth),
            TAG,
            FailLogCallBack(),
            getToken(),
            array.toString()
        )
    }

    /*获取外链结果*/
    private fun getUrlDto() {
        // The data is expected to be a JSON object with url and pwd; addFileShare runs only once
        // both are stored, and a failure only shows a toast.
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_URL_PWD, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let {
                    val obj = JSONObject(it)
                    link = obj.getString("url")
                    pwd = obj.getString("pwd")
                    addFileShare()
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("fileDirectoryId", fId))
    }

    /**
     * Ignores success and shows the error text as a toast on failure.
     */
    class FailLogCallBack : NetCallBack {
        override fun OnSuccess(resp: BaseResp?) {}
        override fun OnFailed(e: String?, code: Int) {
            ToastUtils.showFormattedToast(e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a confirmed return from the person picker refreshes the selection display and save
        // button.
        if (resultCode == RESULT_OK && requestCode == REQ_SET) {
            checkSave()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The selected user list lives in a singleton, so clearing it here keeps this screen's
        // choice from carrying over to the next screen that reads it.
        TempDataModel.getInstance().clearDiskUserList()
    }
}
