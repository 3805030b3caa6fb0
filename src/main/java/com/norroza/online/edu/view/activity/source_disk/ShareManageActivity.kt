/*
 * Lets the user view and change how a file or directory is shared, identified by the fId and fType
 * extras. On creation it fetches the current share record into details, then wires the screen's
 * controls. Two popups set authPos and personTypePos, and "specified" people come back from
 * SetPersonActivity through onActivityResult. Saving creates the share record if needed, then
 * registers all users or the chosen users with the permission code, and reloads the record
 * afterwards. The chosen users are read from the shared TempDataModel list, which onDestroy
 * clears.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.SourceDiskApi
import com.norroza.online.edu.api.bean.response.source_disk.ShareInDetails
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

import unnamed.AppConfig
import unnamed.ToastUtils

class ShareManageActivity : UIActivity() {
    /**
     * Used both as the network request tag and as the key passed to showLoading.
     */
    private val TAG = this.javaClass.name
    private var fId = -1
    private var fType = -1
    /**
     * Null until getShareIn parses a non-empty response, and checkData treats null as no share
     * record existing yet, so the first save creates one.
     */
    private var details: ShareInDetails? = null
    /**
     * Index into the permission list in showAuthPop, with -1 meaning nothing chosen; it is sent to
     * the server as authPos + 1.
     */
    private var authPos = -1        //权限
    /**
     * 0 means everyone and 1 means specified people, with -1 meaning nothing chosen; 1 is only set
     * after SetPersonActivity returns OK with extras.
     */
    private var  personTypePos = -1 //人员：2类别

    /**
     * Request code that onActivityResult matches against the result from SetPersonActivity.
     */
    private val REQ_USER = 272

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_manage)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.共享管理), this)
        with(findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView) {
            text = getString(R.string.设置外部链接)
        }
        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setTextColor(Color.parseColor(AppConfig.colorGreen))
        // Passes this screen's own extras on, so the link screen receives the same fId and fType.
        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setOnClickListener {
            startActivity(ShareURLActivity::class.java, intent.extras)
        }
        // With no extras, fId and fType stay -1, no share query is made, and initDetails never
        // runs, so the detail controls get no listeners.
        intent.extras?.run {
            fId = getInt("fId", -1)
            fType = getInt("fType", -1)
            getShareIn()
        }
    }

    private fun initDetails() {
        // Runs after every successful getShareIn, so the listeners are set again each time the
        // record reloads.
        findViewById<TextView>(R.id.tvAuth).setOnClickListener {
            showAuthPop()
        }
        findViewById<TextView>(R.id.tvPerson).setOnClickListener {
            showPersonTypePop()
        }
        findViewById<TextView>(R.id.tvPersons).setOnClickListener {
            if (details == null) {
                ToastUtils.showResToast(R.string.请先添加人员)
            } else {
                Bundle().let {
                    it.putInt("fId", fId)
                    it.putInt("fType", fType)
                    // details is non-null in this branch; its id is the share record that
                    // SharedPersonsActivity receives as rId.
                    it.putInt("rId", details?.id!!)
                    startActivity(SharedPersonsActivity::class.java, it)
                }
            }
        }
        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            checkData()
        }
    }

    private fun activityReset() {
        findViewById<TextView>(R.id.tvSave).visibility = View.GONE
    }

    private fun checkSave() {
        // Save appears only once both a permission and a person type are chosen, since every save
        // path sends both values.
        findViewById<TextView>(R.id.tvSave).visibility = if (personTypePos >= 0 && authPos >= 0) View.VISIBLE else View.GONE
    }

    /**
     * Chooses one of three paths. With no record, the share is created first. With shareState 1,
     * the person list is replaced. Otherwise the state is set to 1 and, in parallel, the people
     * are applied.
     */
    private fun checkData() {
        if (details == null) {
            addFileShare()
        } else {
            if (details?.shareState == 1) {
                showLoading(TAG)
                if (personTypePos == 0) {
                    // removeAllPerson clears existing grants and then calls setPersonAll itself,
                    // so "everyone" replaces rather than adds to the old list.
                    removeAllPerson()
                }else{
                    addPersons(details?.id!!)
                }
            } else {
                showLoading(TAG)
                // updateStatus is asynchronous, and the person request below does not wait for it
                // to finish.
                updateStatus(true)
                if (personTypePos == 0) {
                    setPersonAll(details?.id!!)
                } else {
                    addPersons(details?.id!!)
                }
            }
        }

    }

    /**
     * 权限列表
     */
    private fun showAuthPop() {
        val arr = arrayListOf(
            getString(R.string.只读),
            getString(R.string.读写权限),
            getString(R.string.comments),
            getString(R.string.审阅),
            getString(R.string.拒绝访问)
        )
        val view = layoutInflater.inflate(R.layout.pop_choice_top2, null)
        val pop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val drawable = resources.getDrawable(R.drawable.transparent)
        val layout = view.findViewById<LinearLayout>(R.id.f1Layout)
        val view1 = view.findViewById<TextView>(R.id.tvIn)
        val view2 = view.findViewById<TextView>(R.id.tvOut)
        arr.forEach {
            val tv = layoutInflater.inflate(R.layout.source_type_txt_item, null) as TextView
            tv.text = it
            // The tag keeps the item's list index for the click handler, and isSelected marks the
            // current choice when the popup reopens.
            tv.isSelected = authPos == arr.indexOf(it)
            tv.tag = arr.indexOf(it)
            tv.setOnClickListener {
                authPos = tv.tag as Int
                findViewById<TextView>(R.id.tvAuth).text = arr[authPos]
                // Example: tapping the fourth item sets authPos to 3, so setPersonAll and
                // addPersons will send permission 4.
                checkSave()
                pop.dismiss()
            }
            layout.addView(tv)
        }
        view2.setOnClickListener {
            pop.dismiss()
        }
        pop.setBackgroundDrawable(drawable)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        pop.isOutsideTouchable = true
        pop.showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle))
    }

    private fun showPersonTypePop() {
        val arr = arrayListOf(
            getString(R.string.全部人员),
            getString(R.string.指定人员)
        )
        val view = layoutInflater.inflate(R.layout.pop_choice_top2, null)
        val pop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val drawable = resources.getDrawable(R.drawable.transparent)
        val layout = view.findViewById<LinearLayout>(R.id.f1Layout)
        val view1 = view.findViewById<TextView>(R.id.tvIn)
        val view2 = view.findViewById<TextView>(R.id.tvOut)
        arr.forEach {
            val tv = layoutInflater.inflate(R.layout.source_type_txt_item, null) as TextView
            tv.text = it
            tv.isSelected = personTypePos == arr.indexOf(it)
            tv.tag = arr.indexOf(it)
            tv.setOnClickListener {
                // Choosing specified people does not change personTypePos here; it becomes 1 only
                // when SetPersonActivity returns a result, so this checkSave still uses the old
                // value.
                if (tv.tag == 1) {
                    //选择指定人员,打开选择页面
                    toSetPerson()
                } else {
                    personTypePos = tv.tag as Int
                    findViewById<TextView>(R.id.tvPerson).text = arr[personTypePos]
                }
                checkSave()
                pop.dismiss()
            }
            layout.addView(tv)
        }
        view1.text = getString(R.string.添加人员)
        view2.setOnClickListener {
            pop.dismiss()
        }
        pop.setBackgroundDrawable(drawable)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        pop.isOutsideTouchable = true
        pop.showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle))
    }

    private fun toSetPerson() {
        // SetPersonActivity is only started when this screen has extras, and it is given those
        // same extras.
        intent.extras?.let {
            startActivityForResult(SetPersonActivity::class.java, it, REQ_USER)
        }
    }

    /**
     * 查询共享设置
     */
    private fun getShareIn() {
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_FILE_SHARE_IN, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.run {
                    // An empty body or the literal text "null" leaves details unchanged, so after
                    // a failed parse a previous record stays in place.
                    if (isNotEmpty() && this != "null") {
                        details = GsonUtil.fromJson(this, ShareInDetails::class.java) as ShareInDetails
                    }
                }
                // Listeners are only wired after the first response, so the controls do nothing
                // before the share record has loaded.
                initDetails()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("fileDirectoryId", fId))
    }

    /**
     * 取消全部人员(权限)
     */
    private fun removeAllPerson() {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestPut(SourceDiskApi.REMOVE_ALL_PERSON, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Runs only after the server confirms the removal, so the everyone grant is added
                // to an empty list.
                setPersonAll(details?.id!!)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("stationShareFileId", details?.id!!))
    }

    /**
     *设置全部人员(权限)
     */
    private fun setPersonAll(rId: Int) {
        // Grants the permission to everyone on record rId; on success the button is hidden and
        // getShareIn reloads the record and dismisses the loading indicator.
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.ALL_USER_ADD_SHARE_IN, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.共享设置成功)
                activityReset()
                getShareIn()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("stationShareFileId", rId)
            , Param("type", "user")
            , Param("sharePermission", authPos + 1)
        )
    }

    /**
     * 设置指定人员(权限)
     */
    private fun addPersons(rId: Int) {
        val users = JSONArray()
        // Each chosen user becomes one object with userId and userName; an empty list sends an
        // empty JSON array.
        TempDataModel.getInstance().diskUserList.forEach {
            JSONObject().run {
                put("userId", it.id)
                put("userName", it.name)
                users.put(this)
            }
        }
        // The record id and the permission code (authPos + 1) go into the URL, and only the user
        // array is sent as the body.
        OkHttpUtil.getInstance().requestPostJson(String.format(SourceDiskApi.ADD_SHARE_IN_USERS, rId, authPos + 1)
            , TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    ToastUtils.showResToast(R.string.共享设置成功)
                    activityReset()
                    getShareIn()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(), users.toString())
    }

    private fun addFileShare() {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(String.format(SourceDiskApi.ADD_SHARE_IN, fType, fId)
            , TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The response data is taken as the new record's id; a null data skips both
                    // follow-up requests, and a non-numeric value makes toInt throw.
                    resp?.data?.let {
                        if (personTypePos == 0) {
                            setPersonAll(it.toInt())
                        } else {
                            addPersons(it.toInt())
                        }
                    }
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken())
    }

    private fun updateStatus(status: Boolean) {
        // The appended "1" is the state that the success handler mirrors into details.shareState.
        val url = SourceDiskApi.UPDATE_SHARE_IN_STATUS + "1"
        OkHttpUtil.getInstance().requestPut(url, TAG, object: NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                // This only updates the local copy; getShareIn, run by the parallel person
                // request, later replaces details with the server's record.
                details!!.shareState = 1
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(),Param("id",details?.id!!))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQ_USER -> {
                    // Any OK result with extras is taken to mean people were chosen; the chosen
                    // users themselves are read later from TempDataModel in addPersons.
                    if (data?.extras != null){
                        personTypePos = 1
                        findViewById<TextView>(R.id.tvPerson).text = getString(R.string.指定人员)
                        checkSave()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties the shared user list that addPersons reads, so a later share screen does not
        // send these users again.
        TempDataModel.getInstance().clearDiskUserList()
    }
}
