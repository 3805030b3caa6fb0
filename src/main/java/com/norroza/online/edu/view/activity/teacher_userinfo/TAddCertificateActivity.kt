/*
 * Lets a teacher enter or edit one certificate (name, level, date obtained, serial number and
 * photos) and hands the result to TeacherInfoModel. When the intent carries an "obj" JSON string,
 * the certificate is parsed and its ";"-joined photoUrl is split into remote URLs (serverList) and
 * local entries (pic), each shown through its own RecyclerView adapter. On save, checkInput
 * validates the form, writes the fields into cer and the remote URLs into photoUrl. If local files
 * remain, it chains getOss, upload and setUploadList to send them to OSS and append the returned
 * URLs before saving and finishing. While pic has room, it keeps an add-placeholder entry at index
 * 0, and addPic, changeEnable and the delete handler all restore that entry.
 */
package com.norroza.online.edu.view.activity.teacher_userinfo

import unnamed.DateUtils
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.teacher_user_info.TUserInfo
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.common.adapter.teach_info.CertificateImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.model.TeacherInfoModel
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog

import org.json.JSONObject

import unnamed.AppConfig
import unnamed.ToastUtils
import unnamed.PickerFactory

import java.util.Calendar

class TAddCertificateActivity : UIActivity() {
    /**
     * Certificate being edited; stays null in add mode until checkInput creates it. While null,
     * onActivityResult replaces the picked photos rather than appending to them.
     */
    private var cer: TUserInfo.TCertificate? = null
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    private val tag = this.javaClass.name
    /**
     * Read from the "pos" extra and passed unchanged to addCertificateInfo; -1 when the extra is
     * missing.
     */
    private var pos = -1
    /**
     * Cap on pic entries, placeholder included; also handed to choiceUploadUtil.
     */
    private val MAX = 6
    /**
     * Local photo paths shown in rvList, plus "drawable/pic_add.png" at index 0 whenever there is
     * room for more.
     */
    private val pic = ArrayList<String>()
    /**
     * Photo entries containing "http", shown in rvService and written back into photoUrl by
     * setServier.
     */
    private val serverList = ArrayList<String>()
    private var adapter = ImgAdapter(pic, this)
    private var serverAdapter = CertificateImgAdapter(serverList)
    private val cerType = ArrayList<String>()
    /**
     * JSON snapshot of cer taken in checkInput; onBackPressed compares it with newStr, the current
     * JSON, to decide whether to ask before leaving. It stays empty until a save attempt.
     */
    private var old = ""
    private var newStr = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_t_add_certificate)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.certificateInfo), this as Activity)

        // initModifyView fills pic and serverList before the layout managers are set; changeEnable
        // below then rebuilds both adapters in edit mode.
        val i = intent
        if (i != null) {
            val b = i.extras
            if (b != null) {
                val json = b.getString("obj")
                pos = b.getInt("pos", -1)
                if (!json.isNullOrEmpty()) {
                    cer = GsonUtil.fromJson(json, TUserInfo.TCertificate().javaClass) as TUserInfo.TCertificate
                    initModifyView()
                } else {
                    val btn = findViewById<Button>(R.id.btnSave)
                    btn.visibility = View.VISIBLE
                }
            }
        }
        findViewById<RecyclerView>(R.id.rvList).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rvService).layoutManager = LinearLayoutManager(this)
        // The screen always opens editable: this adds the placeholder when there is room, binds
        // adapters with flag 0 and shows the save button.
        changeEnable(true)
        findViewById<Button>(R.id.btnSave).setOnClickListener { checkInput() }
        findViewById<TextView>(R.id.edvItem3).setOnClickListener { showPiker() }
        findViewById<TextView>(R.id.edvItem1).setOnClickListener { showCerPicker() }
        choiceUploadUtil = FileChoiceUploadUtil(this)
        choiceUploadUtil!!.MAX = MAX
    }

    private fun initModifyView() {
        cer?.apply {
            findViewById<TextView>(R.id.edvItem1).text = name
            findViewById<ClearEditText>(R.id.edvItem2).setText(level)
            findViewById<TextView>(R.id.edvItem3).text = catchTime
            findViewById<ClearEditText>(R.id.edvItem4).setText(serialNumber)
            val urls = photoUrl
            if (!urls.isNullOrEmpty()) {
                // Entries are sorted by content. For example, a photoUrl holding one http URL and
                // one /storage path puts one item in serverList and one in pic.
                for (s in urls.split(";")) {
                    if (s.contains("http"))
                        serverList.add(s)
                    else
                        pic.add(s)
                }
                // Flag 8 is short-lived here, because changeEnable(true) in init replaces these
                // adapters with flag 0 right after.
                setImgAdapter(8)
            }
        }
    }

    /**
     * Sets all four fields to enabled or disabled together and adds or removes the placeholder. It
     * rebuilds the adapters with flag 0 when editable or 8 when not, and shows the save button
     * only when editable.
     */
    private fun changeEnable(b: Boolean) {
        findViewById<TextView>(R.id.edvItem1).isEnabled = b
        findViewById<ClearEditText>(R.id.edvItem2).isEnabled = b
        findViewById<TextView>(R.id.edvItem3).isEnabled = b
        findViewById<ClearEditText>(R.id.edvItem4).isEnabled = b
        if (b) {
            // && binds tighter than ||. The placeholder is added when pic is empty, or when it
            // holds fewer than MAX entries and none is the placeholder; the empty test comes
            // first, so first() never runs on an empty list.
            if (pic.isEmpty() || pic.size < MAX && !pic.first().contains("pic_add"))
                pic.add(0, "drawable/pic_add.png")
        } else {
            if (!pic.isEmpty() && pic.first().contains("pic_add"))
                pic.removeAt(0)
        }
        setImgAdapter(if (b) 0 else 8)
        findViewById<Button>(R.id.btnSave).visibility = if (b) View.VISIBLE else View.GONE
    }

    /**
     * Each empty field shows a toast and stops the save; at least one photo, local or remote, is
     * also required.
     */
    private fun checkInput() {
        val name = findViewById<TextView>(R.id.edvItem1).text.toString().trim()
        if (name.isEmpty()) {
            ToastUtils.showFormattedToast("请输入证书名称")
            return
        }
        val level = findViewById<ClearEditText>(R.id.edvItem2).text.toString().trim()
        if (level.isEmpty()) {
            ToastUtils.showFormattedToast("请输入证书等级")
            return
        }
        val time = findViewById<TextView>(R.id.edvItem3).text.toString().trim()
        if (time.isEmpty()) {
            ToastUtils.showFormattedToast("输入获取时间")
            return
        }
        val no = findViewById<ClearEditText>(R.id.edvItem4).text.toString().trim()
        if (no.isEmpty()) {
            ToastUtils.showFormattedToast("请输入证书编号")
            return
        }

        // Only local paths and remote URLs count here, so a list holding just the placeholder
        // fails this check.
        if (getUploadList().isEmpty() && serverList.isEmpty()) {
            ToastUtils.showFormattedToast("请选择证书照片")
            return
        }
        if (cer == null)
            cer = TUserInfo.TCertificate()
        cer?.apply {
            this.name = name
            this.level = level
            this.serialNumber = no
            this.catchTime = time
            status = 1
            userId = user_2!!.id
            // The snapshot is taken before setServier and setUploadList rewrite photoUrl.
            old = GsonUtil.toJson(this)
        }
        setServier()
        // With local files, saving and finishing happen in setUploadList once the upload succeeds.
        // Returning here keeps the certificate from being saved twice.
        if (getUploadList().isNotEmpty()) {
            getOss(getUploadList())
            return
        }
        TeacherInfoModel.getInstance().addCertificateInfo(cer!!, pos)
        finish()
    }

    /**
     * Keeps only pic entries that look like device paths (containing "storage" or
     * DirManager.ROOT_PATH), which skips the placeholder. The infix or evaluates both tests.
     */
    private fun getUploadList(): ArrayList<String> {
        val list = ArrayList<String>()
        for (s in pic)
            if (s.contains("storage") or s.contains(DirManager.ROOT_PATH))
                list.add(s)
        return list
    }

    /**
     * Fresh adapters are built on every call, so both click listeners are reattached here. The
     * adapter field always tracks the adapter bound to rvList, which addPic and showImgDialog
     * notify.
     */
    private fun setImgAdapter(edt: Int) {
        adapter = ImgAdapter(pic, this)
        adapter.setEditable(edt)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        serverAdapter = CertificateImgAdapter(serverList)
        serverAdapter.setEditable(edt)
        findViewById<RecyclerView>(R.id.rvService).adapter = serverAdapter
        // The clicked string picks the action: the placeholder opens the picker (asking for
        // permission first if needed), an entry containing "del" deletes that position, and
        // anything else opens the viewer there.
        adapter.setOnItemClickListener { pos, data ->
            if (data.contains("pic_add")) {
                if (hasPermission()) {
                    choiceUploadUtil?.setPic(pic, false)
                    choiceUploadUtil?.showAddDialog(0, 0, 8)
                } else requestPermission()
            } else if (data.contains("del")) {
                // The size check skips a stale position. After a removal the placeholder goes back
                // to index 0 only if the list is still non-empty.
                if (pic.size > pos)
                    pic.removeAt(pos)
                if (pic.size > 0 && !pic[0].contains("pic_add"))
                    pic.add(0, "drawable/pic_add.png")
                adapter.notifyDataSetChanged()
            } else {
                showImgDialog(pic, pos)
            }
        }
        // Removing a URL from serverList also drops it from photoUrl, since setServier rebuilds
        // photoUrl from this list on save. Any other click fetches a viewable image through
        // getAuth.
        serverAdapter.setOnItemClickListener(object : CertificateImgAdapter.CertificateImgClickListener { override fun onItemClicked(pos: Int, data: String) {
            if (data.contains("del")) {
                if (serverList.size > pos)
                    serverList.removeAt(pos)
                serverAdapter.notifyDataSetChanged()
            } else {
                getAuth(data)
            }
        } })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results that arrive while choiceUploadUtil is null are ignored.
        if (resultCode != RESULT_OK || choiceUploadUtil == null) {
            return
        }
        when (requestCode) {
            // 272 yields a single path, read from choiceUploadUtil.path.
            272 -> {
                addPic(choiceUploadUtil!!.path)
            }
            // 273 and 274 are handled the same way: the "data" string list is added, and "isAll"
            // is read but unused. In add mode the current list, placeholder included, is cleared
            // first so the new selection replaces it; addPic then restores the placeholder.
            273 -> {
                if (data != null) {
                    val extras = data.extras
                    if (extras != null) {
                        val result = extras.getStringArrayList("data")
                        extras.getBoolean("isAll", false)
                        if (cer == null)
                            pic.clear()
                        addPic(result)
                    }
                }
            }
            274 -> {
                if (data != null) {
                    val extras = data.extras
                    if (extras != null) {
                        val result = extras.getStringArrayList("data")
                        extras.getBoolean("isAll", false)
                        if (cer == null)
                            pic.clear()
                        addPic(result)
                    }
                }
            }
            else -> {
                // Any other request code with RESULT_OK reopens the viewer at index 0.
                showImgDialog(pic, 0)
            }
        }
    }

    private fun addPic(str: String) {
        addPic(arrayListOf(str))
    }

    /**
     * A null list only re-normalises pic. Trimming starts at the front, so the placeholder and the
     * oldest photos go first. Example: [placeholder,a,b,c,d,e] plus f gives 7 entries; the
     * placeholder is dropped, leaving a..f, and at 6 == MAX no placeholder is re-added. Adding g
     * next drops a.
     */
    private fun addPic(arr: List<String>?) {
        if (arr != null)
            pic.addAll(arr)
        while (pic.size > MAX) {
            pic.removeAt(0)
        }
        if (!pic.isEmpty()) {
            if (!pic[0].contains("pic_add") && pic.size < MAX) {
                pic.add(0, "drawable/pic_add.png")
            }
        } else {
            pic.add(0, "drawable/pic_add.png")
        }
        adapter.notifyDataSetChanged()
    }

    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        ImgShowDialog.createWithListAndPosition(pic, pos).apply {
            // The grid is redrawn when the viewer closes.
            setOnDismiss {
                adapter.notifyDataSetChanged()
            }
            show(supportFragmentManager, this@TAddCertificateActivity.tag)
        }
    }

    private fun showConfirm() {
        MessageDialog.createWithTitle("提示信息", "您修改的信息还未提交保存，退出将会清除，是否确认退出？").apply {
            setOnMessageDialogListener { _, which ->
                this.dismiss()
                // Only choice 1 leaves the screen; any other choice just closes the dialog and
                // keeps the edits.
                if (which == 1) {
                    finish()
                }
            }
            show(supportFragmentManager, this@TAddCertificateActivity.tag)
        }
    }

    /**
     * Sends the remote URL as the "url" parameter, with the token, to GET_OSS_AUTH and shows the
     * returned data as a single image. Both callbacks dismiss the loading indicator.
     */
    private fun getAuth(url: String) {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS_AUTH, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let {
                    showImgDialog(arrayListOf(it), 0)
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("url", url))
    }

    /**
     * First step of the upload chain: the response data is a JSON config that upload extends with
     * the file paths.
     */
    private fun getOss(urls: ArrayList<String>) {
        showLoading(tag)
        val callBack = object : NetCallBack {

            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let {
                    val jobj = JSONObject(it)
                    // bucketName and storageLocation are replaced by their private variants
                    // (optString gives "" when a key is missing), and dir gets AppConfig.prefix
                    // appended. getString throws a JSONException when "dir" is absent.
                    jobj.put("bucketName", jobj.optString("bucketNamePrivate"))
                    jobj.put("storageLocation", jobj.optString("storageLocationPrivate"))
                    jobj.put("dir", jobj.getString("dir") + AppConfig.prefix)
                    upload(jobj.toString(), urls)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, tag, callBack, getToken())
    }

    /**
     * Local paths are joined with ";". For example, /storage/a.jpg and /storage/b.jpg become
     * "/storage/a.jpg;/storage/b.jpg" under "path", and the whole config is the single argument to
     * execute.
     */
    private fun upload(js: String, urls: ArrayList<String>) {
        val ob = JSONObject(js)
        var path = ""
        for (url in urls) {
            path += if (path.isEmpty()) {
                url
            } else {
                ";$url"
            }
        }
        ob.put("path", path)
        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                dismissLoading()
                // The result is parsed as a ResFile list; setUploadList then saves and finishes.
                setUploadList(GsonUtil.parseList(result, ResFile().javaClass) as ArrayList<ResFile>)
            }

            override fun OnFailed(ex: String) {
                ToastUtils.showFormattedToast("上传失败，请稍后再试")
                dismissLoading()
            }

            override fun OnProgress(currentSize: Long, totalSize: Long) {
            }

        }).execute(ob.toString())
    }

    /**
     * Rebuilds photoUrl from remote URLs alone, so deleted remote photos and any earlier local
     * entries are dropped. An empty serverList gives "".
     */
    private fun setServier() {
        var path = ""
        for (url in serverList) {
            path += if (path.isEmpty()) {
                url
            } else {
                ";$url"
            }
        }
        cer?.photoUrl = path
    }

    /**
     * Appends each uploaded fileUrl to the remote part. Example: photoUrl "u1" with files f1 and
     * f2 becomes "u1;f1;f2", and an empty photoUrl gives "f1;f2".
     */
    private fun setUploadList(list: ArrayList<ResFile>) {
        var path = cer?.photoUrl
        for (file in list) {
            path += if (path.isNullOrEmpty()) {
                file.fileUrl
            } else {
                ";${file.fileUrl}"
            }
        }
        cer?.photoUrl = path
        TeacherInfoModel.getInstance().addCertificateInfo(cer!!, pos)
        finish()
    }

    private fun showCerPicker() {
        // cerType is filled once, on first use, from the comma-separated
        // AppConfig.CERTIFICATE_TYPE.
        if (cerType.isEmpty()) {
            cerType.addAll(AppConfig.CERTIFICATE_TYPE.split(","))
        }
        PickerFactory.showOptionPicker(this, cerType) { s1, _, _, _ ->
            if (s1 != cerType.size - 1) {
                findViewById<TextView>(R.id.edvItem1).text = cerType[s1]
            } else {
                val str = findViewById<TextView>(R.id.edvItem1).text.toString().trim()
                showInput(str)
            }
        }
    }

    /**
     * Full-screen popup with an EditText. A tap on the popup's root view or on cancel closes it
     * unchanged; sure writes the trimmed text into edvItem1.
     */
    private fun showInput(str: String) {
        val inflater: LayoutInflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView: View = inflater.inflate(R.layout.pop_cer_input_layout, null)
        val edv = popupView.findViewById<EditText>(R.id.edv)
        edv.visibility = View.VISIBLE
        val sure = popupView.findViewById<TextView>(R.id.tv_sure)
        val cancel = popupView.findViewById<TextView>(R.id.tv_cancle)
        val popWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dw: Drawable = resources.getDrawable(R.drawable.transparent)
        edv.setText(str)
        popupView.setOnClickListener {
            popWindow.dismiss()
        }
        sure.setOnClickListener {
            findViewById<TextView>(R.id.edvItem1).text = edv.text.toString().trim()
            popWindow.dismiss()
        }
        cancel.setOnClickListener {
            popWindow.dismiss()
        }
        //设置窗口透明
        popWindow.setBackgroundDrawable(dw)
        popWindow.isFocusable = true //设置能获取焦点
        popWindow.isOutsideTouchable = true //设置能够响应外面点击事件
        popWindow.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    private fun showPiker() {
        // Years range from 1950 to the current year, and the chosen date is written as yyyy-MM-dd.
        PickerFactory.buildYearRangePicker(this, 1950, Calendar.getInstance().get(Calendar.YEAR)) { date, view ->
            val time = DateUtils.formatTimestamp(date.time, "yyyy-MM-dd")
            findViewById<TextView>(R.id.edvItem3).text = time
        }.show()
    }

    override fun onBackPressed() {
        // Leaving asks for confirmation whenever the current JSON of cer differs from the snapshot
        // in old.
        newStr = GsonUtil.toJson(this.cer)
        if (old != newStr) {
            showConfirm()
            return
        }
        super.onBackPressed()
    }
}
