/*
 * Lets the user pick a new avatar from the camera or the gallery, shows it at once and, when it is
 * a local file, uploads it and saves the resulting URL to the user's profile. A picked path goes
 * to setHead. From there getOss fetches upload parameters, upload hands them with the path to
 * AsyncOSSUtil, and update sends the returned file URL in a PUT. The handler turns messages 1 and
 * 0 into showing and dismissing the loading dialog. isUpdate records a successful save and is
 * returned to the caller on back press.
 */
package com.norroza.online.edu.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.Button
import android.widget.ImageView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.camera.TakeCameraxActivity
import com.norroza.online.edu.widget.CustomTitleBar

import org.json.JSONObject

import unnamed.ImageLoader2
import unnamed.ToastUtils
import com.norroza.online.edu.utils.FileUtil

class SetHeadActivity : UIActivity() {
    private val TAG = javaClass.name
    /**
     * Cleared on every OK result, then filled with the picked local paths; setHead reads the first
     * entry.
     */
    private  val imgList = ArrayList<String>() //for select pic
    private  var choiceUploadUtil: FileChoiceUploadUtil? =null
    /**
     * Set only when the profile PUT succeeds; reported under "update" in onBackPressed.
     */
    private var isUpdate = false
    /**
     * Bound to the main looper, so handleMessage runs on the main thread whichever thread sends
     * the message.
     */
    private val handler = object :Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                0-> dismissLoading()
                1-> showLoading(TAG)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_head)
        init()
    }
    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack("设置头像",this)
        choiceUploadUtil  = FileChoiceUploadUtil(this)
        findViewById<Button>(R.id.btnCamera).setOnClickListener {
            // Proceeds only when camera and both location permissions are held; otherwise a
            // confirm dialog explains why, and the permissions are requested only when which == 1.
            if(hasPermission(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION) ){
                 // Request code 409 is matched in onActivityResult, where the "path" extra
                 // returned by the camera screen is read.
                 startActivityForResult(TakeCameraxActivity::class.java, Bundle(),409)
            }else{
                showConfirmDlg({ _, which ->
                    if (which == 1) {
                        requestPermission(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                }, getString(R.string.headerPermisson))
            }
        }
        findViewById<Button>(R.id.btnGallery).setOnClickListener {
            if(hasPermission(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION) ){
                choiceUploadUtil?.chooseGallery()
            }else{
                showConfirmDlg({ _, which ->
                    if (which == 1) {
                        requestPermission(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                }, getString(R.string.headerPermisson))
            }
        }
        // Shows the stored avatar on entry. A value starting with "http" is only displayed, but
        // any other non-empty value would also go through setHead's upload path.
        if (  MyApplication.getInstance()?.userInfo?.avatar?.isNotEmpty() == true ){
            setHead( MyApplication.getInstance()?.userInfo?.avatar!!)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result other than RESULT_OK, such as a cancel, leaves imgList and the preview
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            imgList.clear()
            when (requestCode) {
                272 -> {
                    // Takes the photo path from choiceUploadUtil rather than from the returned
                    // intent.
                    imgList.add(choiceUploadUtil!!.path)
                    setHead(imgList[0])
                }
                274 -> //gallery
                {
                    data?.getStringArrayListExtra("paths")?.forEach {
                        imgList.add(imgList.size,it)
                    }
                }
                273 -> //gallery
                {
                    //use URI for pic path
                    val filePath = FileUtil().getRealFilePath(this, data!!.data)
                    imgList.add(filePath!!)
                    setHead(imgList[0])
                }
                409 -> {
                    // Matches the 409 request from the camera button; nothing happens if the
                    // extras or "path" are missing.
                    data?.extras?.getString("path")?.let { setHead(it) }
                }
            }
        }
    }

    private fun setHead(url: String) {
        ImageLoader2.loadImageSizedToView(this, findViewById<ImageView>(R.id.ivHead),url)
        if (!url.startsWith("http")) getOss(url)
    }

    private fun getOss(url: String) {
        // The loading dialog appears here. Each later failure callback, and the final
        // profile-update success, sends 0 to dismiss it.
        handler.sendEmptyMessage(1)
        OkHttpUtil.getInstance().requestAsyncGet( Api().GET_OSS, TAG, object : NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                // The response's data string is the upload-parameter JSON given to upload; if resp
                // or data is null, nothing further runs.
                resp?.let { it.data?.let { upload(it, url) } }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                handler.sendEmptyMessage(0)
            }

        },getToken() )
    }

    private fun upload(js: String, url: String) {
        val json = JSONObject(js)
        // Adds the local file path to the parameters so AsyncOSSUtil gets both in one JSON string.
        json.put("path", url)
        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                // The result is parsed as a list of ResFile, and the first entry's file URL
                // becomes the new avatar.
                val ossFiles =  GsonUtil.parseList(result, ResFile().javaClass)
                update( ossFiles.first()!!.getFileUrl())
            }
            override fun OnFailed(ex: String) {
               handler.sendEmptyMessage(0)
                ToastUtils.showFormattedToast("error，$ex")
            }
            override fun OnProgress(cur: Long, total: Long) {

            }
        }).execute(json.toString())
    }

   private fun update(str: String) {
        val json = JSONObject()
        val userInfo = MyApplication.getInstance()?.userInfo
        // The cached userInfo is modified in place before the request is sent; the failure branch
        // does not revert it.
        userInfo?.avatar = str
        json.put("avatar", str)
        OkHttpUtil.getInstance().putJson( Api().UPDATA_USER_INFO,
            TAG,
            object : NetCallBack{
                override fun OnSuccess(resp: BaseResp?) {
                    // On success the same modified object is stored as the base detail of
                    // userAllInfo.
                    MyApplication.getInstance()?.userAllInfo?.userBaseDetailInfoDTO = userInfo
                    isUpdate = true
                    handler.sendEmptyMessage(0)
                    ToastUtils.showResToast(R.string.提交成功)
                }
                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    handler.sendEmptyMessage(0)
                }
            },
            getToken(), json.toString())
    }
    override fun onBackPressed() {
        // Passes the "update" flag to setResultOk, so the caller can tell whether the avatar was
        // actually saved.
        val bundle = Bundle()
        bundle.putBoolean("update", isUpdate)
        setResultOk(bundle)
        super.onBackPressed()
    }
}
