/*
 * Lets the user create or edit a classroom management photo record. It picks the mode from the
 * intent extras: a non-empty "record" JSON string opens an existing record for editing, and
 * otherwise a "place" JSON string starts a new record. On commit, check calls getUploadList, which
 * rebuilds serverLst, then uploads any local files, then setUploadList joins the new URLs with
 * serverLst, then doCommit posts the notes and the pictures. In edit mode a delayed handler
 * message closes the page once five minutes have passed since the record was created.
 */
package com.norroza.online.edu.view.activity.images_manage.class_room

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.ImagePatrolApi
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.images_manage.ResTeachClassRoom
import com.norroza.online.edu.api.bean.response.images_manage.TClassroomImage
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.SingleImgListActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar
import org.json.JSONObject
import unnamed.BitmapUtils
import unnamed.ToastUtils
import unnamed.UploadCallback
import unnamed.isServerPath

class TClassRoomImageActivity : SingleImgListActivity() {
    private val tag = javaClass.name
    private var classRoom: ResTeachClassRoom.TeachPlace? = null
    private var record: TClassroomImage? = null

    private var delay = 0L //距记录创建满5min(300_000ms)的剩余时间，到时关闭页面

    /**
     * Message 1 is sent only from initDetails and finishes the activity; onDestroy removes it.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_t_add_image)
        intent?.extras?.let {
            // If the extras bundle itself is null, neither init runs and no views are filled or
            // wired.
            if (!it.getString("record").isNullOrEmpty()) {
                record = GsonUtil.fromJson(it.getString("record"), TClassroomImage::class.java) as TClassroomImage
                initDetails()
            } else {
                classRoom = GsonUtil.fromJson(it.getString("place"), ResTeachClassRoom.TeachPlace::class.java) as ResTeachClassRoom.TeachPlace
                init()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.填写教室管理), this)
        classRoom?.let { classRoom ->
            findViewById<TextView>(R.id.tvName).text = getString(R.string.教室名称值, classRoom.teachingBuilding) + "  " + classRoom.number
            findViewById<TextView>(R.id.tvNumber).text = getString(R.string.教室编号值, classRoom.placeNumber.toString())
            choiceUploadUtil?.setHasAll(false)
            setImgAdapter(findViewById(R.id.rvList)) {
                if (it == 1) choiceUploadUtil?.showAddDialog(0, 8, 8)
            }
            findViewById<Button>(R.id.btnCommit).apply {
                visibility = View.VISIBLE
                setOnClickListener { check() }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending close message so finish is not called after the activity is destroyed.
        handler.removeMessages(1)
    }

    private fun initDetails() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.编辑教室管理), this)
        record?.let { record ->
            val serverNowTime = MyApplication.getInstance()?.serverNowTime ?: System.currentTimeMillis()
            if (serverNowTime - record.createTime < 300_000L) {
                //记录创建时间与服务器当前时间小于5min
                delay = 300_000L - (serverNowTime - record.createTime)
                handler.sendEmptyMessageDelayed(1, delay)
            }
            findViewById<TextView>(R.id.tvName).text = getString(R.string.教室名称值, record.classroomName)
            findViewById<TextView>(R.id.tvNumber).text = getString(R.string.教室编号值, record.classroomNumber.toString())
            findViewById<ClearEditText>(R.id.edvContent).setText(record.supplementaryNotes)
            choiceUploadUtil?.setHasAll(false)
            setImgAdapter(findViewById(R.id.rvList)) {
                if (it == 1) choiceUploadUtil?.showAddDialog(0, 8, 8)
            }
            // Only a six-entry list clears pic first; other counts are appended to whatever pic
            // already holds. An empty pictures string splits into one empty entry.
            if (record.pictures.split(";").size == 6) {
                pic.clear()
            }
            pic.addAll(record.pictures.split(";"))
            notifyImg()
            findViewById<Button>(R.id.btnCommit).apply {
                visibility = View.VISIBLE
                setOnClickListener { check() }
            }
        }
    }

    private val serverLst = ArrayList<String>()
    private fun check() {
        val lst = getUploadList()
        // Counts kept server paths plus local files, for example 2 + 0 = 2, which is rejected
        // before anything is uploaded.
        if (serverLst.size + lst.size < 3) {
            showToast("请上传3-6张拍照附件")
            return
        }
        val content = findViewById<ClearEditText>(R.id.edvContent).text.toString().trim()
        // With no local files, the commit reuses only the server paths collected by getUploadList.
        if (lst.isEmpty()) {
            doCommit(content, setUploadList(ArrayList()))
        } else {
            ossUpload(lst, true, "", object : UploadCallback {
                override fun uploadResult(res: String) {
                    doCommit(content, setUploadList(GsonUtil.parseList(res, ResFile().javaClass)))
                }

                // An upload error shows a toast and never reaches doCommit.
                override fun uploadErr(code: Int, ex: String?) {
                    showToast(ex ?: "")
                }
            })
        }
    }

    /**
     * Must run before setUploadList, because it clears and refills serverLst. A path containing
     * "storage" or DirManager.ROOT_PATH is queued for upload, and image files are passed through
     * compressImageIfLarge first.
     */
    private fun getUploadList(): ArrayList<String> {
        val lst = ArrayList<String>()
        serverLst.clear()
        pic.forEach {
            if (it.contains("storage") || it.contains(DirManager.ROOT_PATH)) {
                lst.add(if (FileUtil().isImage(it)) BitmapUtils().compressImageIfLarge(it) else it)
            }
            if (it.isServerPath()) serverLst.add(it)
        }
        return lst
    }

    /**
     * Puts uploaded URLs first and kept server paths after them, all separated by ";". For
     * example, uploaded [a, b] and server [c] give "a;b;c".
     */
    private fun setUploadList(lst: ArrayList<ResFile>): String {
        var urls = ""
        lst.forEach {
            urls = if (urls.isEmpty()) it.fileUrl else "$urls;" + it.fileUrl
        }
        serverLst.forEach {
            urls = if (urls.isEmpty()) it else "$urls;$it"
        }
        return urls
    }

    private fun doCommit(content: String, urls: String) {
        val obj = JSONObject()
        obj.put("supplementaryNotes", content)
        obj.put("pictures", urls)
        // The id is added only in edit mode, when record is set.
        record?.let {
            obj.put("id", it.id)
        }
        OkHttpUtil.getInstance().requestPostJson(
            ImagePatrolApi.T_ADD_CLASSROOM_IMAGE + "?classroomAllotId=${if (classRoom != null) classRoom?.id else if (record != null) record?.classroomAllotId else null}",
            tag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    ToastUtils.showFormattedToast("教室管理记录提交成功")
                    clearFile()
                    val bundle = Bundle()
                    // Returns the same classroom allot id to the caller as "dId" after the local
                    // files are cleared.
                    bundle.putInt("dId", if (classRoom != null) classRoom!!.id else record!!.classroomAllotId)
                    setResultOk(bundle)
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showFormattedToast(e)
                    // Re-enables the commit button so the user can try again after a failed
                    // request.
                    findViewById<Button>(R.id.btnCommit).isEnabled = true
                }
            }, getToken(), obj.toString()
        )
    }
}
