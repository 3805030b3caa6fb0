/*
 * Shows the external share link set up for a file directory, together with its password and
 * permission. onCreate reads fId and starts getShareOut only when extras are present. A successful
 * response is parsed into details, and initDetails then shows either a no-data view or the link
 * fields and a copy button. A failed request only shows a toast, so the views keep their layout
 * defaults.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.SourceDiskApi
import com.norroza.online.edu.api.bean.response.source_disk.ShareOutDetails
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar

import unnamed.DeviceUtils
import unnamed.ToastUtils
import unnamed.txtRes

/**
 * 设置外链范围
 */

class SetOutURLRangeActivity : UIActivity() {
    /**
     * Class name, passed as the request tag.
     */
    private val  TAG = this.javaClass.name
    /**
     * Sent as fileDirectoryId; -1 means no extra was given.
     */
    private var fId = -1
    /**
     * Stays null when the response data is empty or "null", which initDetails shows as the no-data
     * view.
     */
    private var details: ShareOutDetails? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_out_url_range)
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.共享链接), this)
        val extras = intent.extras
        if (extras != null) {
            fId = extras.getInt("fId",-1)
            getShareOut()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initDetails(){
       if (details == null){
           findViewById<LinearLayout>(R.id.llContent).visibility = View.GONE
           findViewById<TextView>(R.id.tvNodata).visibility = View.VISIBLE
       }else{
           findViewById<TextView>(R.id.tvCopy).visibility = View.VISIBLE
           findViewById<LinearLayout>(R.id.llContent).visibility = View.VISIBLE
           findViewById<TextView>(R.id.tvNodata).visibility = View.GONE

           details?.run {
               // The link is the API host plus the verify path, with shareUrl as the e query
               // parameter.
               findViewById<TextView>(R.id.tvLink).text =  Api().gethost()+"/shared/verify?e="+this.shareUrl
               findViewById<TextView>(R.id.tvPwd).text = this.sharePwd
               findViewById<TextView>(R.id.tvAuth).txtRes(
                   when(this.sharePermission){
                       1-> R.string.只读
                       2-> R.string.读写权限
                       3-> R.string.comments
                       4-> R.string.审阅
                       else->R.string.拒绝访问} )

               findViewById<TextView>(R.id.tvCopy).setOnClickListener {
                   // The copied text is the link, two spaces, the password label, a full-width
                   // colon and the password.
                   DeviceUtils.copyToClipboard(this@SetOutURLRangeActivity,Api().gethost()+"/shared/verify?e="+this.shareUrl+"  "+getString(R.string.pwd)+"："+this.sharePwd)
               }
           }
       }
    }

    private fun getShareOut(){
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_FILE_SHARE_OUT,TAG,object :NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                // A literal "null" body is treated like empty data, so details is not overwritten.
                if (resp?.data.isNullOrEmpty() || resp?.data == "null"){

                }else{
                    details = GsonUtil.fromJson(resp?.data,ShareOutDetails::class.java) as ShareOutDetails
                }
                // Runs on both branches, so empty data still switches to the no-data view.
                initDetails()
            }

            override fun OnFailed(e: String?, code: Int) {
                // initDetails is not called here.
                ToastUtils.showToast(e)
            }
        },getToken(), Param("fileDirectoryId",fId))
    }

}
