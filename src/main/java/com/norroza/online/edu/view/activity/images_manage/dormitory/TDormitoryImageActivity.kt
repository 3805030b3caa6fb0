/*
 * Screen for filling in a new dormitory photo record or editing an existing one: a "place" extra
 * sets up a new record, and a "record" extra loads a saved one and schedules the page to close
 * once five minutes have passed since it was created. On commit, getUploadList sorts the pictures
 * in pic into local files to upload and server URLs kept in serverLst. After any upload,
 * setUploadList joins the new and kept URLs with ";", and doCommit posts them with the notes.
 * getUploadList must run before setUploadList, because it rebuilds serverLst.
 */
package com.norroza.online.edu.view.activity.images_manage.dormitory

import unnamed.isLocalPath
import unnamed.isServerPath
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.ImagePatrolApi
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.images_manage.ResTeachDormitory
import com.norroza.online.edu.api.bean.response.images_manage.TDormitoryImage
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.SingleImgListActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar

import org.json.JSONObject

import unnamed.ClickListener
import unnamed.BitmapUtils
import unnamed.ToastUtils
import unnamed.UploadCallback

class TDormitoryImageActivity: SingleImgListActivity() {

    /**
     * Set only from the "place" extra; when present, its id becomes dormitoryAllotId and it is
     * returned as "dId".
     */
    private var dormitory: ResTeachDormitory.TeachPlace? = null
    /**
     * Set from the "record" extra; its id is added to the posted JSON so the existing record is
     * the one submitted.
     */
    private var record: TDormitoryImage? = null
    private val tag = this.javaClass.name
    /**
     * Remaining milliseconds of the five-minute window, e.g. a record created 2 minutes ago gives
     * 300000 - 120000 = 180000.
     */
    private var delay:Long = 0

    // Closes the page once the edit window has run out
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Message 1 is sent only by initDetails and removed in onDestroy.
            when(msg.what){
                1->{
                    finish()
                }
            }
        }
    }
    /**
     * Server URLs already attached to the record; rebuilt from pic on every getUploadList call.
     */
    private val serverLst = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_t_add_image)
        // If both extras are present, init runs first and initDetails then overwrites the title,
        // texts and click handlers.
        intent?.extras?.apply {
            if (!getString("place").isNullOrEmpty()){
                dormitory = GsonUtil.fromJson(getString("place"), ResTeachDormitory.TeachPlace::class.java) as ResTeachDormitory.TeachPlace
                init()
            }
            if (!getString("record").isNullOrEmpty()){
                record = GsonUtil.fromJson(getString("record"), TDormitoryImage::class.java) as TDormitoryImage
                initDetails()
            }
        }
    }


    @SuppressLint("SetTextI18n")
    private fun init(){
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.填写宿舍管理),this)
        dormitory?.apply {
            findViewById<TextView>(R.id.tvName).text = getString(R.string.宿舍名称值, dormitoryName)+"  "+name
            findViewById<TextView>(R.id.tvNumber).text = getString(R.string.宿舍编号值, dormitoryNumber.toString())
            choiceUploadUtil?.setHasAll(false)
            setImgAdapter(findViewById<RecyclerView>(R.id.rvList), object : ClickListener {
                override fun onClick(type: Int) {
                    if (type == 1) {
                        choiceUploadUtil?.showAddDialog(0, 8, 8)
                    }
                }
            })
            findViewById<Button>(R.id.btnCommit).setOnClickListener {
                check()
            }
            findViewById<Button>(R.id.btnCommit).visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending close message so finish is not called on a destroyed activity.
        handler.removeMessages(1)
    }

    @SuppressLint("SuspiciousIndentation")
    private fun initDetails() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.编辑宿舍管理), this)
        record?.let {
            // Falls back to the device clock when the application has no server time.
            val now = MyApplication.getInstance()?.serverNowTime ?:System.currentTimeMillis()
            // Only a record younger than five minutes schedules the close; an older one gets no
            // timer.
            if (now - it.createTime < 5*60*1000){
                delay = 5*60*1000 - (now - it.createTime)
                handler.sendEmptyMessageDelayed(1,delay)
            }
            findViewById<TextView>(R.id.tvName).text = getString(R.string.宿舍名称值, it.dormitoryName)
            findViewById<TextView>(R.id.tvNumber).text = getString(R.string.宿舍编号值, it.dormitoryNumber.toString())
            findViewById<ClearEditText>(R.id.edvContent).setText(it.supplementaryNotes)
            choiceUploadUtil?.setHasAll(false)
            setImgAdapter(findViewById<RecyclerView>(R.id.rvList), object : ClickListener {
                override fun onClick(type: Int) {
                    if (type == 1) {
                        choiceUploadUtil?.showAddDialog(0, 8, 8)
                    }
                }
            })
            // With exactly six entries the existing pic list is cleared first; otherwise the
            // entries are appended to whatever pic already holds.
            if (it.pictures.split(";").size == 6){
                pic.clear()
            }
            pic.addAll(it.pictures.split(";"))
            notifyImg()
            findViewById<Button>(R.id.btnCommit).setOnClickListener { check() }
            findViewById<Button>(R.id.btnCommit).visibility = View.VISIBLE
        }
    }

    private fun check(){
        val uploadPic = getUploadList()
        // Counts server and local pictures together, e.g. 2 kept URLs + 1 new photo = 3 passes. A
        // path that is neither local nor server counts toward neither.
        if (serverLst.size+ uploadPic.size <3){
            showToast("请上传3-6张拍照附件")
            return
        }
        val content = findViewById<ClearEditText>(R.id.edvContent).text.toString().trim()
        // With no new local files, nothing is uploaded and only the kept server URLs are
        // submitted.
        if (uploadPic.isEmpty()){
            doCommit(content, setUploadList(ArrayList()))
        } else {
            ossUpload(
                uploadPic,
                true,
                "",
                object : UploadCallback {
                    override fun uploadResult(result: String) {
                        // The upload result is parsed as a list of ResFile, whose fileUrl values
                        // lead the joined string.
                        val urlsLst = GsonUtil.parseList(result, ResFile().javaClass)
                        doCommit(content, setUploadList(urlsLst))
                    }

                    override fun uploadErr(code: Int, msg: String?) {
                        showToast(msg ?: "")
                    }
                })
        }
    }

    private  fun getUploadList():ArrayList<String>{
        val res = ArrayList<String>()
        // Cleared first so repeated commit taps do not duplicate server URLs.
        serverLst.clear()
        pic.forEach {
            if (it.isLocalPath()){
                // Large images are compressed before upload; other local files are sent as they
                // are.
                res.add(if (FileUtil().isImage(it)) BitmapUtils().compressImageIfLarge(it) else it)
            }
            if (it.isServerPath()){
                serverLst.add(it)
            }
        }
        return res
    }

    /**
     * Newly uploaded URLs come first, then kept ones; e.g. uploaded [a, b] with kept [c] gives
     * "a;b;c".
     */
    private fun setUploadList(urlsLst: ArrayList<ResFile>):String{
        var result = ""
        urlsLst.forEach {
            result = if (result.isEmpty()) {
                it.fileUrl
            } else {
                "$result;${it.fileUrl}"
            }
        }
        serverLst.forEach {
            result = if (result.isEmpty()) {
                it
            } else {
                "$result;${it}"
            }
        }
        return result
    }
    private fun doCommit(content: String, urls:String){
        val jsonObject = JSONObject()
        jsonObject.put("supplementaryNotes", content)
        jsonObject.put("pictures", urls)
        record?.let {
            jsonObject.put("id", it.id)
        }
        // dormitoryAllotId comes from dormitory.id for a new record, otherwise from the record's
        // dormitoryAllotId.
        OkHttpUtil.getInstance().requestPostJson(ImagePatrolApi.T_ADD_DORMITORY_IMAGE + "?dormitoryAllotId=" + (dormitory?.id ?: record?.dormitoryAllotId),tag,object : NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                ToastUtils.showFormattedToast("宿舍管理记录提交成功")
                clearFile()
                val bundle = Bundle()
                // In new-record mode "dId" is stored as an Int; in edit mode it is the record id
                // stored as a Long under the same key.
                dormitory?.let {
                    bundle.putInt("dId",it.id)
                }?:run {
                    bundle.putLong("dId", record!!.id)
                }
                setResultOk(bundle)
            }

            override fun OnFailed(e: String?, code:Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
                // Re-enabled on failure so the user can submit again.
                findViewById<Button>(R.id.btnCommit).isEnabled = true
            }
        },getToken(),jsonObject.toString())
    }
}
