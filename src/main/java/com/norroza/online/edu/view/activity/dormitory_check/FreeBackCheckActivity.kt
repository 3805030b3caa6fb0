/*
 * Builds the form for either a feedback on a dormitory check result or a handling report, chosen
 * by the "role" extra, and posts it for the record in "dataId". The text box gates the submit
 * button, and in handling mode a four-column grid collects up to six entries, with a placeholder
 * at index 0 that opens the picker. On submit, check fills the shared json body and getUploadList
 * splits local paths from the rest. If any local paths exist, an OSS config is fetched, the files
 * are uploaded, and their returned URLs are added before posting. Otherwise the body is posted
 * directly. A successful post closes the screen after 500 ms.
 */
package com.norroza.online.edu.view.activity.dormitory_check

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.CheckDormitoryApi
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ImgShowDialog
import kotlinx.android.synthetic.main.activity_free_back_check.*
import org.json.JSONObject
import unnamed.BitmapUtils
import unnamed.ToastUtils

/**
 *描述:查寝结果的反馈或处理
 */
class FreeBackCheckActivity : UIActivity() {
    /**
     * Only created in handling mode, so in feedback mode the picker and onActivityResult do
     * nothing.
     */
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    /**
     * Stays 0 when the starting intent has no extras.
     */
    private var dataId = 0L
    /**
     * Used both as the loading-dialog key and as the network request tag.
     */
    private val mTAG = this.javaClass.name

    @Suppress("PrivatePropertyName")
    private val pic = ArrayList<String>()
    /**
     * Counts the placeholder too, so the grid holds at most five pictures plus the add tile, or
     * six pictures without it.
     */
    private val MAX = 6//最大上传数

    //1为反馈,其他为处理
    private var role = 1

    /**
     * Keeps the submit button disabled while the content is blank or only whitespace.
     */
    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            commit.isEnabled = edvContent.text.toString().trim().isNotEmpty()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_back_check)
        init()
    }

    private fun init() {
        rvList.layoutManager = GridLayoutManager(this, 4)
        edvContent.addTextChangedListener(watcher)
        commit.setOnClickListener { check() }

        val bundle = intent.extras
        bundle?.let {
            // Any value other than 1 selects handling mode.
            role = it.getInt("role", 1)
            dataId = it.getLong("dataId")
        }

        // The if expression both configures the views for the role and yields the title string
        // passed to setTitleWithBack.
        cvTitle.setTitleWithBack(if (role == 1) {
            tvFile.visibility = View.GONE
            tvContent.text = getString(R.string.反馈原因)
            getString(R.string.freeBackDetail)
        } else {
            choiceUploadUtil = FileChoiceUploadUtil(this)
            // The add tile is a marker path that the adapter and click handler recognize by the
            // text "pic_add".
            pic.add("drawable/pic_add.png")
            setImgAdapter()
            getString(R.string.处理详情)
        }, this)
    }

    /**
     * Writes into the shared json body before choosing a path. Feedback sends reason and
     * feedbackStatus 0. Handling sends handlerDetail. Both send id.
     */
    private fun check() {
        if (edvContent.text.toString().trim().isEmpty()) {
            showToast("请输入${if (role == 1) getString(R.string.反馈原因) else getString(R.string.处理情况)}")
            return
        } else {
            if (role == 1) {
                json.put("reason", edvContent.text.toString().trim())
            } else {
                json.put("handlerDetail", edvContent.text.toString().trim())
            }
        }
        if (role == 1) {
            json.put("feedbackStatus", 0)
        }
        json.put("id", dataId)

        // Uploads are only needed for entries that are local files. If there are none, the body is
        // posted without handlerFile.
        val urls = getUploadList()
        if (urls.isNotEmpty()) {
            getOss(urls)
        } else {
            if (role == 1) feedback()
            else handle()
        }
    }

    /**
     * A single request body per activity, so a repeated submit overwrites the same keys instead of
     * starting fresh.
     */
    @Suppress("PrivatePropertyName")
    private val json = JSONObject()
    private fun getUploadList(): ArrayList<String> {
        val list = ArrayList<String>()
        for (p in pic) {
            // Paths on device storage or under DirManager.ROOT_PATH are treated as local and
            // compressed if large. Other entries that are not the add tile go to serverList.
            if (p.contains("storage") || p.contains(DirManager.ROOT_PATH)) {
                list.add(BitmapUtils().compressImageIfLarge(p))
            } else if (!p.contains("pic_add")) {
                serverList.add(p)
            }
        }
        return list
    }

    private fun getOss(urls: ArrayList<String>) {
        showLoading(mTAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Only a non-null data string moves on to the upload step.
                resp?.data?.let {
                    upload(it, urls)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    private fun upload(js: String, urls: ArrayList<String>) {
        val json = JSONObject(js)
        // Adds the local files to the OSS config as one comma-joined string, e.g. "a.jpg,b.jpg".
        json.put("path", "${urls.joinToString(",") { url -> url }}")
        val call = object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                // The upload result is parsed as a list of ResFile, whose URLs then complete the
                // request.
                setUploadList(GsonUtil.parseList(result, ResFile().javaClass))
            }

            override fun OnFailed(ex: String) {
                showToast("上传失败，$ex")
                dismissLoading()
            }

            override fun OnProgress(current: Long, total: Long) {
            }
        }

        AsyncOSSUtil().addCallBack(call).execute(json.toString())
    }

    private fun setUploadList(list: ArrayList<ResFile>) {
        // This local list shadows the pic field, so the grid contents stay unchanged.
        val pic = ArrayList<String>()
        for (file in list) {
            pic.add(file.fileUrl)
        }
        // Stores the uploaded URLs under handlerFile, then posts to the endpoint for the current
        // role.
        json.put("handlerFile", GsonUtil.toJsonArrayList(pic))
        if (role == 1) feedback()
        else handle()
    }

    /**
     * Posts the json body to the feedback endpoint. On failure only the error is shown, so the
     * user can resubmit.
     */
    private fun feedback() {
        showLoading(mTAG)
        OkHttpUtil.getInstance()
                .requestPostJson(CheckDormitoryApi.POST_FEEDBACK, mTAG,
                        object : NetCallBack {
                            override fun OnSuccess(resp: BaseResp?) {
                                showToast("反馈提交成功")
                                toList()
                                dismissLoading()
                            }

                            override fun OnFailed(e: String?, code: Int) {
                                dismissLoading()
                                ToastUtils.showFormattedToast(e)
                            }
                        }, getToken(), json.toString())
    }

    /**
     * Same flow as feedback, but posts to the handle endpoint.
     */
    private fun handle() {
        showLoading(mTAG)
        OkHttpUtil.getInstance()
                .requestPostJson(CheckDormitoryApi.POST_HANDLE, mTAG,
                        object : NetCallBack {
                            override fun OnSuccess(resp: BaseResp?) {
                                showToast("处理结果提交成功")
                                toList()
                                dismissLoading()
                            }

                            override fun OnFailed(e: String?, code: Int) {
                                dismissLoading()
                                ToastUtils.showFormattedToast(e)
                            }
                        }, getToken(), json.toString())
    }

    private fun toList() {
        // Closes the screen after 500 ms with an empty result bundle, leaving time for the success
        // toast.
        finishAtTime(500L, Bundle())
    }

    /**
     * Receives entries of pic that are neither local paths nor the add tile.
     */
    @Suppress("PrivatePropertyName")
    private val serverList = ArrayList<String>()
    /**
     * Created at construction so addPic and showImgDialog can refresh it, then replaced and
     * attached in setImgAdapter.
     */
    private var adapter = ImgAdapter(pic, this)
    private fun setImgAdapter() {
        adapter = ImgAdapter(pic, this)
        rvList.adapter = adapter
        adapter.setEditable(0)
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                // The add tile opens the picker only when permission is held. Otherwise it just
                // requests permission, and the user must tap again.
                if (data.contains("pic_add")) {//选择照片
                    if (hasPermission()) {
                        choiceUploadUtil?.setPic(pic, false)
                        choiceUploadUtil?.showAddDialog()
                    } else requestPermission()

                } else if (data.contains("del")) {//删除照片
                    // After a removal, the add tile is put back at index 0 if it was missing. This
                    // happens when the grid was full with six pictures.
                    if (pic.size > pos) pic.removeAt(pos)
                    if (pic.size > 0 && !pic[0].contains("pic_add")) pic.add(0, "drawable/pic_add.png")
                    adapter.notifyDataSetChanged()
                } else {
                    showImgDialog(pic, pos)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are ignored unless they are RESULT_OK and the activity is in handling mode.
        if (resultCode == Activity.RESULT_OK) {
            choiceUploadUtil?.let { uploadUtil ->
                when (requestCode) {
                    // Request code 272 yields one path from uploadUtil, while 273 and 274 return a
                    // list under "data" in the extras.
                    272 -> addPic(uploadUtil.path)
                    273 -> data?.extras?.let { bundle ->
                        val list = bundle.getStringArrayList("data")
                        bundle.getBoolean("isAll", false)
                        addPic(list)
                    }
                    274 -> data?.extras?.let { bundle ->
                        val list = bundle.getStringArrayList("data")
                        bundle.getBoolean("isAll", false)
                        addPic(list)
                    }
                    else -> showImgDialog(pic, 0)
                }
            }
        }
    }

    private fun addPic(str: String) {
        addPic(arrayListOf(str))
    }

    /**
     * New entries are appended, and the oldest are dropped from the front until the size is at
     * most MAX. For [add, a, b, c, d, e] plus f, the size reaches 7, so the add tile is removed,
     * leaving [a..f]. At that size no tile is re-added.
     */
    private fun addPic(arr: List<String>?) {
        arr?.let { pic.addAll(it) }
        while (pic.size > MAX) pic.removeAt(0)
        if (pic.isNotEmpty() && pic[0].contains("pic_add")) adapter.notifyDataSetChanged()
        else {
            // The add tile goes back only while there is room. It is checked after trimming so
            // that the list never exceeds MAX.
            if (pic.size < MAX) pic.add(0, "drawable/pic_add.png")
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Opens a viewer on the shared list at the given index. The grid is redrawn when the dialog is
     * dismissed.
     */
    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        val dialog = ImgShowDialog.createWithListAndPosition(pic, pos)
        dialog.setOnDismiss {
            adapter.notifyDataSetChanged()
        }
        dialog.show(supportFragmentManager, mTAG)
    }
}
