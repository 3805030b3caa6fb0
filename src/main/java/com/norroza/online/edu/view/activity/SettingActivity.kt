/*
 * Runs the account settings screen: cache size and clearing, video clarity and two stored
 * switches, version check and APK download, logout, two hidden mode toggles, and a face enrollment
 * flow. The face flow chains asynchronous callbacks. A tap on tvFace leads to getSchool, which
 * fans out to one getSchoolCampus call per school to fill schools. The user then picks an entry
 * (selectPos), checkedSchool asks the server whether capture is allowed, and the camera and crop
 * results come back through onActivityResult. showDialog previews the photo, then getOss fetches
 * storage credentials, upload puts the file to OSS off the main thread, and commit registers the
 * stored object. schools, selectPos, facePath and respCount carry state between these steps, so
 * each step assumes the earlier ones have already filled them.
 */
package com.norroza.online.edu.view.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.bm.library.PhotoView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.FaceApi
import com.norroza.online.edu.api.HandBookApi
import com.norroza.online.edu.api.ImagePatrolApi
import com.norroza.online.edu.api.bean.request.sign.SignUtils
import com.norroza.online.edu.api.bean.response.Version
import com.norroza.online.edu.api.bean.response.patrol_manage.SchoolCampus
import com.norroza.online.edu.api.bean.response.user_info.StuUniversity
import com.norroza.online.edu.base.CustomClickListener
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.cache_folder.CacheFolderActivity
import com.norroza.online.edu.view.activity.camera.TakeCameraxActivity
import com.norroza.online.edu.view.activity.help.ParseLogActivity
import com.norroza.online.edu.view.activity.login_reg.LoginRegActivity
import com.norroza.online.edu.view.activity.userinfo.GetOTPActivity
import com.norroza.online.edu.view.activity.userinfo.LogoutAccountActivity
import com.norroza.online.edu.view.activity.userinfo.ModifyPhoneActivity
import com.norroza.online.edu.view.activity.userinfo.ModifyWechatActivity
import com.norroza.online.edu.widget.IOSSwitchView
import com.norroza.online.edu.widget.MessageDialog

import kotlinx.android.synthetic.main.activity_setting.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

import java.io.File
import java.util.UUID

import unnamed.ApkDownloadDialog
import unnamed.AppConfig
import unnamed.BitmapUtils
import unnamed.CacheUtils
import unnamed.DensityUtil
import unnamed.DeviceUtils
import com.bumptech.glide.Glide
import unnamed.ImageLoader2
import unnamed.LogUtil
import unnamed.PrefsCache
import unnamed.StringListAdapter
import unnamed.ToastUtils
import unnamed.show
import unnamed.txtRes
import unnamed.toActivity

class SettingActivity : UIActivity() {
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    private val TAG = this.javaClass.name
    /**
     * Index into schools for the entry being enrolled. showSchoolWindow sets it, and
     * checkedSchool, commit and the upload folder in showDialog read it. It stays 0 when schools
     * has one entry.
     */
    private var selectPos = 0
    /**
     * Built by getSchoolCampus with one entry per campus, named "school-campus", or one plain
     * entry for a school with no campus. The tvFace handler fetches only while it is empty, so the
     * list is reused for the rest of the activity.
     */
    val schools = ArrayList<StuUniversity>()
    private val allSchoolCampus = ArrayList<SchoolCampus>()
    /**
     * Counts campus responses across all getSchoolCampus calls. The list is treated as complete
     * when this equals the school count passed in.
     */
    private var respCount = 0
    /**
     * Request codes for startActivityForResult, matched against requestCode in onActivityResult.
     */
    private val req_face = 0x1111
    private val req_crop = 0x199
    private val req_camera = 0x198
    /**
     * Path returned by the camera screen. It is kept in a field because the crop result branch has
     * no path of its own and reads this one.
     */
    private var facePath: String? = null
    private var getDebug = false// 是否申请需要切换到调试模式
    private var decode = false//是否申请需要切换到加密模式
    /**
     * Taps on btnExit after a hidden mode has been armed. Only the long press on tvCache resets
     * it.
     */
    private var clickNum = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        init()
    }

    /**
     * Wires every listener, restores the switch and clarity state from PrefsCache and fills the
     * labels. It ends with getIdCard so user_2.card is present before the face entry check reads
     * it.
     */
    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.setting), this)
        rlCacheFolder.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivitys(CacheFolderActivity::class.java)
            }
        })
        rlAboutUs.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivitys(AboutActivity().javaClass)
            }
        })
        btnExit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                //申请后连续点击超过5次才切换模式
                if (getDebug) {
                    if (clickNum < 5) {
                        ++clickNum
                    } else if (decode) {
                        AppConfig.flagEnabled = false
                        ToastUtils.showFormattedToast("加密模式已切换，重启APP后失效")
                    } else {
                        LogUtil.debug = true
                        ToastUtils.showFormattedToast("已开启调试模式，重启APP后失效")
                    }
                } else confirmExit()
            }
        })
        tvLogout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivitys(LogoutAccountActivity().javaClass)
            }
        })
        // Arms the encryption switch, but only when both switches are on and the clarity label
        // equals the R.string.原画 text. It sets getDebug to true rather than toggling it, and
        // decode stays true for the rest of the activity.
        tvLogout.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                if (swAuto.isOpened && swNet.isOpened && tvClarity.text == getString(R.string.原画)) {
                    getDebug = true
                    decode = true
                    ToastUtils.showFormattedToast("申请切换加密模式？")
                }
                return true
            }
        })
        // A long press on tv_modify opens ParseLogActivity, while a plain click opens
        // ModifyPwdActivity.
        tv_modify.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                startActivity(ParseLogActivity::class.java)
                return true
            }
        })
        tvOTP.setOnClickListener {
            this@SettingActivity.toActivity(GetOTPActivity::class.java)
        }
        tv_modify.setOnClickListener {
            startActivitys(ModifyPwdActivity().javaClass)
        }
        // Toggles arming and restarts the tap count, so a second long press disarms and btnExit
        // shows the exit dialog again. If decode was set earlier, re-arming here still leads to
        // the encryption branch.
        tvCache.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                getDebug = !getDebug
                clickNum = 0
                ToastUtils.showFormattedToast("申请调试模式？")
                return true
            }
        })
        tvVersion.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                getVersionInfo()
            }
        })
        tvCache.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                confirmClear()
            }
        })
        // Each switch stores 1 or 0 under "net" or "auto". These stored values are what init reads
        // back on the next launch, and the live isOpened state is what the tvLogout long press
        // checks.
        swNet.setOnStateChangedListener(object : IOSSwitchView.OnStateChangedListener {
            override fun toggleToOn(iosSwitchView: IOSSwitchView?) {
                PrefsCache.getInstance().putInt("net", 1)
                swNet.isOpened = !swNet.isOpened
            }

            override fun toggleToOff(view: IOSSwitchView?) {
                PrefsCache.getInstance().putInt("net", 0)
                swNet.isOpened = !swNet.isOpened
            }

        })
        swAuto.setOnStateChangedListener(object : IOSSwitchView.OnStateChangedListener {

            override fun toggleToOn(iosSwitchView: IOSSwitchView?) {
                PrefsCache.getInstance().putInt("auto", 1)
                swAuto.isOpened = !swAuto.isOpened
            }

            override fun toggleToOff(view: IOSSwitchView?) {
                PrefsCache.getInstance().putInt("auto", 0)
                swAuto.isOpened = !swAuto.isOpened
            }
        })

        // Only a stored 1 turns a switch on. An absent or other value leaves the layout default.
        if (PrefsCache.getInstance().getInt("net") == 1) {
            swNet.isOpened = true
        }
        if (PrefsCache.getInstance().getInt("auto") == 1) {
            swAuto.isOpened = true
        }
        // A missing or empty "quality" falls back to the R.string.高清 label. Otherwise the saved
        // label text from showQuality is shown unchanged.
        if (PrefsCache.getInstance().getString("quality").isNullOrEmpty()) {
            tvClarity.text = getString(R.string.高清)
        } else {
            tvClarity.text = PrefsCache.getInstance().getString("quality")
        }
        tvCache.text = CacheUtils.getCacheSize(this)
        tvVersion.text = "v${DeviceUtils.getVersionName(this)}"
        // Formats the number as "+", the country code, a space, then the phone. With a null
        // user_2, both templates render the text "null".
        tvPhone.text = "+" + user_2?.countryType + " " + user_2?.phone
        // Shows the bound label when wxBindSign is 1, otherwise the unbound label in the error
        // colour. onStart repeats this so the label updates after returning from
        // ModifyWechatActivity.
        if (user_2 != null && user_2!!.wxBindSign == 1) {
            tvWehat.txtRes(R.string.isBind)
        } else {
            tvWehat.setTextColor(resources.getColor(R.color.err))
            tvWehat.txtRes(R.string.notBind)
        }
        //请假导出
        rlLeave.show(!(isStudent() || isNormal()))
        // Export failures are caught here and shown as a toast with the exception message, so the
        // screen stays open.
        rlLeave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                try {
                    SignUtils().exportTeachSign()
                    ToastUtils.showFormattedToast("export success")
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showFormattedToast("error ${e.message}")
                }
            }
        })
        //画质选择
        rlClarity.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showQuality()
            }
        })
        //手机
        rlPhone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivitys(ModifyPhoneActivity().javaClass)
            }
        })
        //微信
        rlWechat.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivitys(ModifyWechatActivity().javaClass)
            }
        })
        // A long press copies the current application token to the clipboard.
        rlWechat.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                DeviceUtils.copyToClipboard(this@SettingActivity, MyApplication.getInstance()?.token)
                return true
            }
        })
        //人脸录入
        tvFace.setOnClickListener(object : CustomClickListener() {
            override fun onNoDoubleClick(v: View) {
                if (user_2 != null) {
                    if (user_2!!.card?.contains("*") == true) {
                        showToast(getString(R.string.身份信息异常))
                        return
                    }
                }
                if (hasPermission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                ) {
                    if (schools.isEmpty()) getSchool() else if (schools.size == 1) checkedSchool() else showSchoolWindow()
                } else {
                    // Button index 1 requests both permissions. The face flow does not resume
                    // after the grant, so the user has to tap again.
                    this@SettingActivity.showConfirmDlg(object : MessageDialog.ButtonClickListener {
                        override fun onClick(view: View?, i: Int) {
                            if (i == 1) {
                                this@SettingActivity.requestPermission(
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.RECORD_AUDIO
                                )
                            }
                        }
                    }, getString(R.string.facePermisson))
                }
            }
        })
        getIdCard()
    }

    /**
     * Button index 1 confirms. Any button dismisses the dialog first.
     */
    private fun confirmClear() {
        val dia = MessageDialog.createWithTitle(getString(R.string.清空当前缓存), getString(R.string.清空当前缓存msg))
        dia.setAllowCancel(true)
        dia.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, i: Int) {
                dia.dismiss()
                if (i == 1) {
                    clear()
                }
            }
        })
        dia.show(supportFragmentManager, TAG)
    }

    /**
     * There is no completion callback from clearCache. The size label is re-read and the loading
     * view hidden after a fixed 3000 ms delay.
     */
    private fun clear() {
        showLoading(TAG)
        CacheUtils.clearCache(this)
        Handler(mainLooper).postDelayed(object : Runnable {
            override fun run() {
                tvCache.text = CacheUtils.getCacheSize(this@SettingActivity)
                dismissLoading()
            }
        }, 3000)
    }

    /**
     * 退出账号提示
     */
    private fun confirmExit() {
        val dia = MessageDialog.createWithTitle(getString(R.string.msg_title), getString(R.string.exitAccountMsg))
        dia.setAllowCancel(true)
        dia.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, i: Int) {
                dia.dismiss()
                if (i == 1) {
                    exit()
                }
            }
        })
        dia.show(supportFragmentManager, TAG)
    }

    /**
     * The popup height is the screen height minus 65 dp. For example, a 2340 px screen at density
     * 3 gives 2340 - 195 = 2145 px.
     */
    private fun showQuality() {
        val arr = arrayListOf(
            getString(R.string.标清), getString(R.string.流畅), getString(R.string.高清), getString(R.string.原画)
        )
        val view = layoutInflater.inflate(R.layout.listview_layout, null)
        val listView = view.findViewById<ListView>(R.id.lvList)
        val mHeight = DensityUtil.getScreenSize(this)[1] - DensityUtil.dp2px(this, 65f)
        val pop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, mHeight)
        val drawable = resources.getDrawable(R.drawable.one_line_bg)
        listView.adapter = StringListAdapter(this, arr)
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                // Stores the label text itself, not its index, which is why init can show the
                // stored value directly.
                PrefsCache.getInstance().putString("quality", arr[pos])
                tvClarity.text = arr[pos]
                pop.dismiss()
            }
        }
        pop.setBackgroundDrawable(drawable)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        pop.showAsDropDown(cvTitle)
    }

    /**
     * Clears the in-memory user info and token and blanks only the saved password, keeping the
     * other saved user fields. It then opens the login screen and finishes this one.
     */
    private fun exit() {
        MyApplication.getInstance()?.userAllInfo = null
        MyApplication.getInstance()?.token = ""
        MyApplication.getInstance()?.removeNow()
        PrefsCache.getInstance().apply {
            val user = user
            user.password = ""
            saveUser(user)
        }
        startActivitys(LoginRegActivity().javaClass)
        finish()
    }

    /**
     * Sends a GET with type=1 and the token. A successful response's data is parsed into Version
     * and passed to checkVersion.
     */
    private fun getVersionInfo() {
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_VERSION,
            TAG, object : NetCallBack {
                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }

                override fun OnSuccess(resp: BaseResp?) {
                    val version = GsonUtil.fromJson(resp?.data, Version().javaClass) as Version
                    checkVersion(version)
                }
            }, MyApplication.getInstance()?.token, Param("type", 1)
        )
    }

    /**
     * This is plain string inequality, so any difference, older or newer, is offered as a new
     * version. An equal version still offers a reinstall with a different message.
     */
    private fun checkVersion(version: Version) {
        if (version.version != DeviceUtils.getVersionName(this)) {
            showMsg(getString(R.string.新版本去下载), version)
        } else {
            showMsg(getString(R.string.原版本重安装), version)
        }
    }

    /**
     * Button index 1 is the download button. Without storage permission it only requests the
     * permission, and the download does not start on its own after the grant.
     */
    private fun showMsg(msg: String, version: Version) {
        val dlg = MessageDialog.createWithButtons(
            getString(R.string.更新提示),
            msg, getString(R.string.下次再说), getString(R.string.立即下载), true
        )
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, i: Int) {
                if (i == 1) {
                    if (hasSDPermission()) {
                        doDownload(version)
                    } else {
                        requestSDPermission()
                    }
                }
                dlg.dismiss()
            }
        })
        dlg.show(supportFragmentManager, TAG)
    }

    /**
     * The dialog cannot be cancelled and its button listener does nothing. The file always goes to
     * the same name under DirManager's APK path.
     */
    private fun doDownload(version: Version) {
        val downloadDialog = ApkDownloadDialog(this)
        downloadDialog.setCancelable(false)
        downloadDialog.setClickListener(object : ApkDownloadDialog.ButtonClickListener {
            override fun onClick(view: View?, i: Int) {

            }
        })
        downloadDialog.addTask(version.url, DirManager.getApkPath() + File.separator + "mmkt.apk")
    }

    /**
     * Builds one TextView per school name. Each view's tag holds its position, which becomes
     * selectPos when tapped.
     */
    internal fun showSchoolWindow() {
        val data = ArrayList<String?>()
        schools.forEach { data.add(it.name) }

        val view = layoutInflater.inflate(R.layout.pop_choice_top2, null)
        val pop = PopupWindow(
            view, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val drawable = resources.getDrawable(R.drawable.transparent)
        val llContainer = view.findViewById<LinearLayout>(R.id.llContainer)
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val ivCancel = view.findViewById<TextView>(R.id.ivCancel)
        data.forEach {
            val tv = layoutInflater.inflate(R.layout.source_type_txt_item, null) as TextView
            tv.text = it
            // indexOf returns the first position with an equal name, so both the highlight and the
            // tag follow the first match.
            tv.isSelected = selectPos == data.indexOf(it)
            tv.tag = data.indexOf(it)
            tv.setOnClickListener(object : CustomClickListener() {
                override fun onNoDoubleClick(v: View) {
                    // selectPos must be set before checkedSchool runs, because checkedSchool reads
                    // schools[selectPos] for its request.
                    pop.dismiss()
                    selectPos = tv.tag as Int
                    checkedSchool()
                }
            })
            llContainer.addView(tv)
        }
        tvTitle.text = getString(R.string.选择学校)
        ivCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                pop.dismiss()
            }
        })

        pop.setBackgroundDrawable(drawable)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        // This later assignment overrides the earlier false, so a touch outside the focusable
        // popup dismisses it.
        pop.isOutsideTouchable = true
        pop.showAsDropDown(cvTitle)
    }

    /**
     * Asks whether the selected school allows capture. Only a data value of the exact string
     * "true" opens the camera; any other value shows the server message or a fallback toast.
     */
    internal fun checkedSchool() {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(
            FaceApi.checkedSchoolFaceStatus, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    if (resp?.data == "true") takeCamera() else ToastUtils.showFormattedToast(resp?.msg ?: "限制录入")
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, MyApplication.getInstance()?.token,
            Param("userId", user_2?.id),
            Param("universityId", schools[selectPos].id)
        )
    }

    /**
     * The type parameter is isDouble when it is non-null and non-zero, otherwise the user's type.
     * For example, isDouble 2 sends 2, while isDouble 0 sends type. A non-empty list starts one
     * campus request per school, and the loading view stays up until the last one answers.
     */
    internal fun getSchool() {
        showLoading(TAG)
        allSchoolCampus.clear()
        OkHttpUtil.getInstance().requestAsyncGet(
            HandBookApi.GET_SCHOOLS, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val list = GsonUtil.parseList(resp?.data, StuUniversity::class.java)
                    if (list.isEmpty()) {
                        dismissLoading()
                        ToastUtils.showFormattedToast("school is null")
                    } else list.forEach { getSchoolCampus(it, list.size) }
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, MyApplication.getInstance()?.token,
            Param("userId", user_2?.id), Param(
                "type",
                if (user_2?.isDouble != null && user_2?.isDouble != 0) user_2!!.isDouble else user_2!!.type
            )
        )
    }

    /**
     * Requires a non-null abbreviation. The abbreviation is upper-cased and looked up in
     * moduleMappingJson, falling back to itself when there is no mapping.
     */
    private fun getSchoolCampus(sch: StuUniversity, size: Int) {
        OkHttpUtil.getInstance().requestAsyncGet(
            ImagePatrolApi.GET_UNIVERSITY_AREAS, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    respCount++
                    val list = GsonUtil.parseList(resp?.data, SchoolCampus().javaClass)
                    allSchoolCampus.addAll(list)
                    val mappingList = AppConfig.moduleMappingList.split(",")
                    val maps = JSONObject(AppConfig.moduleMappingJson)
                    val mappedAbbreviation = maps.optString(sch.abbreviation!!.toUpperCase()).ifEmpty {
                        sch.abbreviation!!.toUpperCase()
                    }
                    if (list.isNotEmpty()) {
                        list.forEach {
                            // The code is chosen as sch.code when present, else the first
                            // mappingList item containing the mapped abbreviation, else the mapped
                            // abbreviation. Example: "abc" becomes "ABC", the JSON maps it to
                            // "XYZ", and the list "AA,XYZ_1" yields "XYZ_1".
                            val schoolCode = sch.code ?: mappingList.firstOrNull { d ->
                                d.contains(mappedAbbreviation)
                            } ?: mappedAbbreviation
                            // The "-" joining school and campus is what commit later splits on to
                            // send the region.
                            schools.add(sch.copy(name = "${sch.name}-${it.campusName}").apply { code = schoolCode })
                        }
                    } else {
                        val schoolCode = sch.code ?: mappingList.firstOrNull { d ->
                            d.contains(mappedAbbreviation)
                        } ?: mappedAbbreviation
                        schools.add(sch.copy().apply { code = schoolCode })
                    }
                    // Responses can arrive in any order, so schools follows arrival order. A
                    // failed request does not increment respCount, so that batch never reaches
                    // this point.
                    if (respCount == size) {
                        dismissLoading()
                        if (schools.size == 1) checkedSchool() else showSchoolWindow()
                    }
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(), Param("universityId", sch.id)
        )
    }

    /**
     * Stores the returned data as user_2.card. The tvFace handler checks this value before
     * enrollment.
     */
    private fun getIdCard() {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(
            HandBookApi.GET_ID_CARD,
            TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    user_2?.card = resp?.data
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, MyApplication.getInstance()?.token
        )
    }

    /**
     * The extras ask the camera screen for crop=true and face=0. The result comes back under
     * req_camera.
     */
    private fun takeCamera() {
        val bundle = Bundle()
        bundle.putBoolean("crop", true)
        bundle.putInt("face", 0)
        startActivityForResult(TakeCameraxActivity::class.java, bundle, req_camera)
    }

    override fun onStart() {
        super.onStart()
        val user = this.user_2
        if (user != null && user.wxBindSign == 1) {
            tvWehat.txtRes(R.string.isBind)
        } else {
            tvWehat.txtRes(R.string.notBind)
            tvWehat.setTextColor(resources.getColor(R.color.err))
        }
    }

    /**
     * Only RESULT_OK results are handled. Camera and file results go to cropping, the crop result
     * goes to the preview, and any other code uploads a returned path directly using the "school"
     * extra as the folder.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            //文件选择返回
            if (requestCode == 272) {
                if (choiceUploadUtil!!.path.isEmpty()) {
                    showToast("Err：人脸照片获取失败，请重新再试")
                    return
                }
                startCrop(choiceUploadUtil!!.path)
            } else if (requestCode == req_camera) {
                LogUtil.error("req_camera", data.toString())
                if (data == null || data.extras == null) return
                // A missing "path" extra becomes an empty string so the emptiness check below
                // catches it.
                facePath = data.extras!!.getString("path") ?: ""
                if (facePath!!.isEmpty()) {
                    showToast("Err：人脸照片获取失败，请重新再试")
                    return
                }
                startCrop(facePath!!)
            } else if (requestCode == req_crop) {
                // The crop wrote its output over the source URI, so facePath now points at the
                // cropped image.
                showDialog(facePath!!)
            } else {
                if (data == null || data.extras == null) return
                val pathT = data.extras!!.getString("path")
                if (!pathT.isNullOrEmpty()) {
                    val bolder = data.extras!!.getString("school") ?: ""
                    getOss(pathT, bolder)
                }
            }
        }
    }

    /**
     * Fetches storage credentials and rewrites them for upload. bucketName and storageLocation
     * take their private variants, or an empty string when absent. The local path is added, and
     * dir becomes intelligentParkPrefix + bolder + "/", so bolder "XYZ_1" gives the prefix
     * followed by "XYZ_1/". The loading view stays up on success because upload and commit dismiss
     * it later.
     */
    private fun getOss(path: String, bolder: String) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_OSS, TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    resp?.data?.let {
                        val json = JSONObject(it)
                        json.put("bucketName", json.optString("bucketNamePrivate", ""))
                        json.put("storageLocation", json.optString("storageLocationPrivate", ""))
                        // getString throws when "dir" is absent, which stops the upload before the
                        // value is overwritten.
                        json.getString("dir")
                        json.put("path", path)
                        json.put("dir", AppConfig.intelligentParkPrefix + bolder + "/")
                        upload(json.toString(), bolder)
                    }
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, MyApplication.getInstance()?.token
        )
    }

    /**
     * Runs the blocking putObject on the IO dispatcher and maps the outcome to a BaseResp: 200
     * with the object key, 400 for a client error, or 500 for a service error.
     */
    private fun upload(js: String, bolder: String) {
        CoroutineScope(Dispatchers.Main).launch {
            val resp = withContext(Dispatchers.IO) {
                val json = JSONObject(js)
                val util = AsyncOSSUtil()
                val oss = util.getOSSClient(
                    json.optString("accessKeyId"),
                    json.optString("accessKeySecret"),
                    json.optString("storageLocation")
                )
                // The key is dir + user id + "_" + a random UUID + ".jpg". A UUID suffix gives
                // each attempt a distinct object.
                val key =
                    json.optString("dir") + user_2?.id + "_" + UUID.randomUUID() + ".jpg"
                val request = PutObjectRequest(
                    json.optString("bucketName"),
                    key, json.optString("path")
                )
                try {
                    oss.putObject(request)
                    return@withContext BaseResp().apply {
                        this.code = 200
                        this.msg = "success"
                        this.data = key
                    }
                } catch (e: ClientException) {
                    e.printStackTrace()
                    return@withContext BaseResp().apply {
                        this.code = 400
                        this.msg = e.message
                    }
                } catch (e: ServiceException) {
                    return@withContext BaseResp().apply {
                        this.code = 500
                        this.msg = e.errorCode + e.message
                    }
                }
            }
            // This runs on the main dispatcher after withContext returns. On success, the object
            // key, not a full URL, is passed to commit as url.
            if (resp?.code == 200) commit(resp.data!!, bolder) else {
                showToast(resp?.msg.toString())
                dismissLoading()
            }
        }
    }

    /**
     * Sends the registration as a JSON body with two header entries given as k/v maps. The region
     * is the text after the first "-" in the selected name, for example "Uni-North" gives "North",
     * and it is empty when there is no dash.
     */
    internal fun commit(url: String, bolder: String) {
        val headers = mutableListOf<Map<String, String>>()
        val map1 = mutableMapOf<String, String>()
        val map2 = mutableMapOf<String, String>()
        map1["k"] = "accessKey"
        map2["k"] = "secretKey"
        map1["v"] = "YOUR_ACCESS_KEY"
        map2["v"] = "YOUR_SECRET_KEY"
        headers.add(map1)
        headers.add(map2)
        val json = JSONObject()
        json.put("idCard", user_2?.card)
        json.put("userName", user_2?.name)
        json.put("faceGroup", schools[selectPos].abbreviation)
        json.put("ossUrl", url)
        json.put(
            "region", if (schools[selectPos].name.contains("-"))
                schools[selectPos].name.split("-")[1] else ""
        )
        LogUtil.error(json.toString())
        OkHttpUtil.getInstance().requestAsyncPOST(FaceApi.registrationFaceData, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                if (resp != null) {
                    // Expects data to be a JSON object string. Only a statusCode of the string
                    // "200" counts as success; otherwise the statusMessage is shown.
                    val json = JSONObject(resp.data)
                    val statusCode = json.optString("statusCode")
                    if (statusCode == "200") showToast("录入成功") else showToast(
                        json.optString("statusMessage")
                    )
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, headers, json.toString())
    }

    /**
     * The positive button resends commit with the same key and folder. The negative button closes
     * the activity.
     */
    private fun showReCommit(url: String, bolder: String) {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.msg_title))
            .setMessage("提交失败，是否重新提交？")
            .setPositiveButton("是", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.dismiss()
                    commit(url, bolder)
                }
            }).setNegativeButton("否", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.dismiss()
                    finish()
                }
            })
            .create().show()
    }

    /**
     * After a 500 ms delay, it rotates the file in place and then asks the system crop activity
     * for a square 450x450 PNG. The output goes back to the same URI, with read and write grants
     * so the crop app can open and overwrite it.
     */
    private fun startCrop(mFilePath: String) {
        val imgUri: Uri = FileUtil().getFileUri(mFilePath, this)
        Handler(Looper.getMainLooper()).postDelayed({
            BitmapUtils().autoRotateImage(mFilePath)
            val intent = Intent("com.android.camera.action.CROP")
            intent.setDataAndType(imgUri, "image/*")
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
            intent.putExtra("outputX", 450)
            intent.putExtra("outputY", 450)
            intent.putExtra("circleCrop", false)
            intent.putExtra("noFaceDetection", true)
            intent.putExtra("crop", true)
            intent.putExtra("return_data", false)
            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString())
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri)
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            startActivityForResult(intent, req_crop)
        }, 500)
    }

    /**
     * Shows the cropped image full screen for confirmation. Each rotation tap adds 90 degrees (90,
     * 180, 270, 360 and so on) and re-renders from the file on disk, so the angle is absolute, not
     * stacked on the previous preview.
     */
    private fun showDialog(path: String) {
        LogUtil.error("showDialog_path", path)
        var rotation = 0f
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.activity_photo_view, null)
        val photoView = view.findViewById<PhotoView>(R.id.pvCamera)
        val ibOk = view.findViewById<ImageButton>(R.id.okBtn)
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val ibConfirm = view.findViewById<ImageButton>(R.id.confirmBtn)
        val ivRotation = view.findViewById<ImageView>(R.id.ivRotation)
        val pop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val drawable = resources.getDrawable(R.drawable.transparent)
        ImageLoader2.loadImageWithCache(this, photoView, path)
        ivRotation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                rotation += 90f
                Glide.with(photoView).load(FileUtil().rotationBit(path, rotation))
                    .into(photoView)
            }
        })
        ibConfirm.visibility = View.VISIBLE
        ivRotation.visibility = View.VISIBLE
        tvTitle.text = getString(R.string.请确认头像是否清晰)
        tvTitle.setTextColor(Color.parseColor("#E93939"))
        // This closes the preview without saving or uploading, leaving the file as the crop
        // produced it.
        ibOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                pop.dismiss()
                this@SettingActivity.onResume()
            }
        })
        ibConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop.dismiss()
                // Saves the rotated bitmap as PNG over the same path before uploading. The
                // selected school's code names the folder, and an empty string is used when it is
                // null.
                BitmapUtils().savePng(FileUtil().rotationBit(path, rotation), path)
                getOss(path, schools[selectPos].code ?: "")
            }
        })
        pop.setBackgroundDrawable(drawable)
        pop.isFocusable = true
        pop.isOutsideTouchable = false
        pop.showAsDropDown(cvTitle)
    }
}
