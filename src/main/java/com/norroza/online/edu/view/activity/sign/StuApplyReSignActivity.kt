/*
 * Collects a student's make-up sign-in request (a type picked from a drop-down, a typed reason and
 * at most one photo) and posts it with the sign id taken from the launching intent. Submission
 * runs as a chain: check validates the form and shows loading, getOss fetches upload credentials,
 * upload sends the first photo and stores its URL in sUrl, and the main-thread handler then calls
 * apply. Without a photo, check calls apply directly with sUrl still empty. The pic list backs the
 * photo grid and is shared by the adapter, the picker results and the delete handler, which all
 * keep an add placeholder in it.
 */
package com.norroza.online.edu.view.activity.sign

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog

import org.json.JSONObject

import unnamed.BitmapUtils
import unnamed.ToastUtils

/**
 * 学生补签申请页面
 */
class StuApplyReSignActivity : UIActivity() {
    private val TAG: String = this.javaClass.name
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    /**
     * The adapter holds this same list, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private val pic: ArrayList<String> = ArrayList()//图片
    private var adapter: ImgAdapter = ImgAdapter(pic, this)
    /**
     * Image limit handed to the picker and used by addPic to decide whether the add placeholder is
     * needed.
     */
    private val MAX = 1//最多图片数量
    /**
     * Sent as retroactiveStatus; check sets it to 1 before each submission, and the drop-down
     * choice only changes the label text.
     */
    private var type: Int = 1//补签类型
    /**
     * Read from the intent extra signId and sent as signUserId; stays -1 when no extras were
     * passed.
     */
    private var signId = -1
    /**
     * Set by upload's success callback and read by apply; stays empty when no photo was chosen.
     */
    private var sUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stu_apply_re_sign)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle)
                .setTitleWithBack(getString(R.string.补签申请), this)
        // The grid starts with only the placeholder, which the click handler recognises by the
        // text pic_add.
        pic.add("drawable/pic_add.png")
        //照片墙的初始化
        findViewById<RecyclerView>(R.id.rvList).layoutManager = GridLayoutManager(this, 3)
        // pic holds one entry here, so setImgAdapter creates and attaches a new adapter rather
        // than only refreshing.
        setImgAdapter()
        //文件选择上传工具
        choiceUploadUtil = FileChoiceUploadUtil(this)

        val extras = intent.extras

        if (null != extras) {
            signId = extras.getInt("signId", -1)
        }

        //补签类型区域点击选择类型
        findViewById<RelativeLayout>(R.id.rlType).setOnClickListener {
            showType()
        }
        //发起申请
        findViewById<Button>(R.id.btnResign).setOnClickListener {
            check()
        }
        //启用按钮
        findViewById<Button>(R.id.btnResign).isEnabled = true
    }

    /**
     * 检验
     */
    private fun check() {
        val reason = findViewById<EditText>(R.id.edvReason).text.toString().trim()
        val type1 = findViewById<TextView>(R.id.tvType).text.toString().trim()

        // A missing type is reported before a missing reason, so only one toast is shown per
        // attempt.
        if (type1.isEmpty()) {
            showToast(getString(R.string.请选择补签类型))
            return
        }
        if (reason.isEmpty()) {
            showToast(getString(R.string.请输入缺勤原因))
            return
        }
        type = 1
        val list = getUploadList()
        // Loading is shown before the network chain starts; each failure callback and the final
        // success send message 0 to hide it.
        handler.sendEmptyMessage(1)
        // getUploadList drops the placeholder, so an empty list means no photo; only the first
        // path is uploaded.
        if (list.isNotEmpty()) {
            val url = list.first()
            getOss(url)
        } else {
            apply()
        }

    }

    /**
     * 获取oss上传权利
     */
    private fun getOss(url: String) {
        // The response data is a JSON string of credentials that upload extends with the local
        // path.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val js = resp?.data
                if (js != null) {
                    upload(js, BitmapUtils().compressImageIfLarge(url))
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                handler.sendEmptyMessage(0)
            }
        }, getToken())
    }

    private fun upload(js: String, url: String) {
        // The local file path is added to the server's credential object, and the whole object is
        // passed as a string to execute.
        val obj = JSONObject(js)
        obj.put("path", url)
        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                // The result is parsed as a list of ResFile and the first entry's fileUrl is kept;
                // apply is then reached through the handler with message 2.
                sUrl = GsonUtil.parseList(result, ResFile()::class.java).first().fileUrl
                handler.sendEmptyMessage(2)
            }

            override fun OnFailed(ex: String) {
                handler.sendEmptyMessage(0)
                ToastUtils.showResToast(R.string.上传失败)
            }

            override fun OnProgress(progress: Long, total: Long) {

            }

        }).execute(obj.toString())
    }

    /**
     * The body is built from the current form: reason text, photo URL (empty without a photo), the
     * type value and the sign id.
     */
    private fun apply() {
        val obj = JSONObject()
        val reason = findViewById<EditText>(R.id.edvReason).text.toString().trim()
        obj.put("description", reason)
        obj.put("photoUrl", sUrl)
        obj.put("retroactiveStatus", type)
        obj.put("signUserId", signId)
        OkHttpUtil.getInstance().requestPostJson(Api().POST_RESIGNIN_STU, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                handler.sendEmptyMessage(0)
                // On success the loading is hidden, the success page opens, the sign result page
                // is removed from the application's tracked objects by its class name, and this
                // page closes.
                startActivitys(StuReSignSuccessActivity()::class.java)
                MyApplication.getInstance()?.removeObj("com.norroza.online.edu.view.activity.sign.StuSignResultActivity")
                finish()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                handler.sendEmptyMessage(0)
            }
        }, getToken(), obj.toString())
    }

    /**
     * 显示类型
     */
    private fun showType() {
        // The current label is passed to the drop-down; the chosen string becomes the label that
        // check requires to be non-empty.
        PopWindowUtil.getResignType(
                this,
                findViewById<TextView>(R.id.tvType).text.toString().trim(),
                object : PopWindowUtil.StringResultListener {
                    override fun onResult(content: String) {
                        findViewById<TextView>(R.id.tvType).text = content
                        findViewById<Button>(R.id.btnResign).isEnabled = true
                    }

                })
                .showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle))
    }

    /**
     * 获取待上传的图片列表
     * @return ArrayList<String>
     */
    private fun getUploadList(): ArrayList<String> {
        val arrayList = ArrayList<String>()//存放上传集合
        for (item in pic) {
            // Only paths containing storage or the app root directory pass, so the drawable
            // placeholder is never uploaded.
            if (item.contains("storage") || item.contains((DirManager.ROOT_PATH))) {
                arrayList.add(BitmapUtils().compressImageIfLarge(item))
            }
        }
        return arrayList
    }

    /**
     * 图片适配器
     */
    private fun setImgAdapter() {
        // More than one entry means an adapter is already attached, so it is only refreshed;
        // otherwise a new one over pic is attached. The click listener is set in both cases.
        if (pic.size > 1) adapter.notifyDataSetChanged() else {
            adapter = ImgAdapter(pic, this)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        }
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                // Clicks are routed by the item text: pic_add opens the picker, del removes that
                // entry, anything else previews the list from that position.
                if (data.contains("pic_add")) {//添加数据
                    if (hasPermission()) {
                        // The picker gets the limit and current list before its dialog opens;
                        // without permission only a request is made, and the user must tap again.
                        choiceUploadUtil?.MAX = MAX
                        choiceUploadUtil?.setPic(pic, false)
                        choiceUploadUtil?.showAddDialog()
                    } else {
                        requestPermission()
                    }
                } else if (data.contains("del")) {//删除数据
                    // After removal the placeholder is put back at index 0 if missing; for example
                    // [a] with a deleted becomes [], then [drawable/pic_add.png].
                    pic.removeAt(pos)
                    if (pic.size > 0 && !pic[0].contains("pic_add")) {
                        pic.add(0, "drawable/pic_add.png")
                    } else if (pic.isEmpty()) {
                        pic.add(0, "drawable/pic_add.png")
                    }
                    adapter.notifyDataSetChanged()
                } else {//预览图片
                    showImgDialog(pic, pos)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are ignored unless the user confirmed and the picker exists.
        if (resultCode == Activity.RESULT_OK && null != choiceUploadUtil) {
            when (requestCode) {
                // The picker's own path is appended through the single-path addPic.
                272 -> {
                    addPic(choiceUploadUtil!!.path)
                }
                // Request codes 273 and 274 are handled the same way: the list returned under data
                // replaces pic entirely, placeholder included.
                273 -> {
                    if (data != null) {
                        val bundle = data.extras
                        if (bundle != null) {
                            val items = bundle.getStringArrayList("data")
                            bundle.getBoolean("isAll", false)
                            pic.clear()
                            addPic(items)
                        }
                    }
                }
                274 -> {
                    if (data != null) {
                        val bundle = data.extras
                        if (bundle != null) {
                            val items = bundle.getStringArrayList("data")
                            bundle.getBoolean("isAll", false)
                            pic.clear()
                            addPic(items)
                        }
                    }
                }
                else -> {//重新预览
                    // Any other confirmed request code reopens the preview from the first image.
                    showImgDialog(pic, 0)
                }
            }
        }
    }

    /**
     * 添加路径
     * @param str String
     */
    private fun addPic(str: String) {
        addPic(arrayListOf(str))
    }

    /**
     * 添加数据到pic
     * @param arr ArrayList<String>
     */
    private fun addPic(arr: ArrayList<String>?) {
        // A null list adds nothing but still refreshes the grid.
        if (arr != null) {
            pic.addAll(arr)
        }
        // If the placeholder already leads the list nothing is inserted; with MAX 1, [placeholder]
        // plus a new path becomes [placeholder, path].
        if (pic.isNotEmpty() && pic[0].contains("pic_add")) {
            adapter.notifyDataSetChanged()
            return
        }
        // A replaced list [a] has size 1, not below MAX, so the grid shows just a with no
        // placeholder.
        if (pic.size < MAX) {//添加加号
            pic.add(0, "drawable/pic_add.png")
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * 图片预览
     */
    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        val details = ImgShowDialog.createWithListAndPosition(pic, pos)
        // Refreshing on dismiss keeps the grid in step with pic after the preview closes.
        details.setOnDismiss {
            adapter.notifyDataSetChanged()
        }
        details.show(supportFragmentManager, TAG)
    }


    /**
     * Main-looper handler that sequences the submit flow: 0 hides loading, 1 shows it, 2 posts the
     * request after a successful upload.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    dismissLoading()
                }
                1 -> {
                    showLoading(TAG)
                }
                2 -> {
                    apply()
                }
            }
        }
    }
}
