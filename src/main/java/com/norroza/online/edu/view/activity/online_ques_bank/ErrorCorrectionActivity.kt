/*
 * Lets a user report an error in a question by entering a description, attaching up to three
 * images and confirming. On confirm, checkAndUpload() validates the input and getOss() fetches a
 * JSON response from Api().GET_OSS. upload() adds the comma-joined image paths to that JSON and
 * runs AsyncOSSUtil with it, then submit() sends the returned file URLs with the text as a
 * CommitCorrect. The pic list is shared by the grid adapter, the picker result handler, the image
 * viewer dialog and the upload step.
 */
package com.norroza.online.edu.view.activity.online_ques_bank

import unnamed.isServerPath
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.RetrofitHelper
import com.norroza.online.edu.api.bean.request.ques_bank.CommitCorrect
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.online_ques_bank.adapter.NormalImgAdapter
import com.norroza.online.edu.widget.ImgShowDialog
import com.zhihu.matisse.MimeType
import kotlinx.android.synthetic.main.activity_error_correction.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.json.JSONObject
import com.zhihu.matisse.internal.entity.CaptureStrategy
import unnamed.DensityUtil
import unnamed.GlideImageLoader
import unnamed.ImageSizeFilter
import com.zhihu.matisse.Matisse
import unnamed.LogUtil
import unnamed.ToastUtils
import unnamed.requestFlow

class ErrorCorrectionActivity : UIActivity() {

    /**
     * Both ids fall back to -1 when the launching intent has no extras or lacks the key; submit()
     * forces them non-null with !!.
     */
    private var universityId: Int? = -1

    private var quesId: Long? = -1

    private lateinit var adapter: NormalImgAdapter

    /**
     * Image paths shown in the grid, in display order; the adapter holds this same list, so every
     * change here is followed by a notify call.
     */
    private val pic = ArrayList<String>()

    /**
     * Caps both the number of images selectable in the picker and the size of pic.
     */
    private val MAX = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error_correction)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.纠错), this)
        rvList.layoutManager = GridLayoutManager(this, 6)
        adapter = NormalImgAdapter(pic)
        adapter.max = MAX
        adapter.setAddable(true)
        // The picker opens only if permission is already held; otherwise this tap only requests
        // permission.
        adapter.onAddClick = {
            if (hasPermission()) {
                selectPic()
            } else {
                requestPermission()
            }
        }
        rvList.adapter = adapter
        intent.extras?.run {
            universityId = getInt("universityId", -1)
            quesId = getLong("quesId", -1)
        }

        btnSubmit.setOnClickListener {
            // Uploading starts only when the confirm dialog reports which == 1.
            showConfirmDlg({ _, which ->
                if (which == 1) {
                    checkAndUpload()
                }
            }, getString(R.string.correctConfirm))
        }
    }

    fun checkAndUpload() {
        // Both at least one image and non-blank text are required, so a blank description or an
        // empty pic only shows a toast and returns.
        if (pic.isEmpty() || edtContent.text.toString().trim().isEmpty()) {
            showToast(getString(R.string.correctMsg))
            return
        }
        if (pic.isEmpty()) {
            showLoading(mTag)
            submit("")
            return
        }

        getOss(pic)
    }


    private fun submit(urls: String) {
        val commit = CommitCorrect(
            content = edtContent.text.toString().trim(),
            questionId = quesId!!,
            universityId = universityId!!,
            handleUserId = user_2?.id!!,
            picture = urls
        )

        // completeCallback dismisses the loading indicator that getOss() showed.
        requestFlow(
            requestBlock = { RetrofitHelper.quesBankService.submitCorrection(commit) },
            completeCallback = { dismissLoading() }
        ).onEach {
            if (it.data == true) {
                showToast(getString(R.string.提交成功))
            } else {
                showToast(it.msg ?: "- -")
            }
            // The screen closes after any response reaching onEach, whether data is true or not;
            // an error thrown in the flow goes to catch instead and leaves the screen open.
            finish()
        }.catch {
            showToast(it.message ?: "- -")
            LogUtil.error("launch flow error", it.message ?: "- -")
        }.launchIn(lifecycleScope)

    }

    private fun selectPic() {
        Matisse.from(this)
            .choose(MimeType.ofImage())
            .theme(R.style.Matisse_Dracula)
            .countable(true)
            .autoHideToolbar(false)
            .captureStrategy(CaptureStrategy(true, "com.norroza.online.edu.fileprovider"))
            .maxSelectable(MAX)
            .addFilter(
                ImageSizeFilter(
                    320,
                    320,
                    5 * 1024 * 1024
                )
            )
            .gridExpectedSize(DensityUtil.dp2px(this, 90f))
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .thumbnailScale(0.85f)
            .imageEngine(GlideImageLoader())
            // 275: request code of the image picker
            .forResult(275)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                275 -> {
                    // Matisse returns only the newly picked paths; entries of pic for which
                    // isServerPath() is true are put in front of them before merging.
                    val pathList = Matisse.obtainPathResult(data) ?: mutableListOf()
                    val serverList = pic.filter { it.isServerPath() }
                    pathList.addAll(0, serverList)
                    addPic(pathList)
                }
                else -> {
                    showImgDialog(pic, 0)
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun addPic(arr: MutableList<String>?) {
        if (arr == null) return
        // Duplicates are skipped, then the oldest entries are dropped from the front until at most
        // MAX remain: with pic = [s1, l1] and picks [l2, l3], the merged list [s1, l2, l3] adds l2
        // and l3, giving [s1, l1, l2, l3], and removing s1 leaves [l1, l2, l3].
        pic.addAll(arr.filter { !pic.contains(it) })
        while (pic.size > MAX) {
            pic.removeAt(0)
        }
        adapter.notifyDataSetChanged()
    }


    @SuppressLint("NotifyDataSetChanged")
    private fun showImgDialog(pic: ArrayList<String>, position: Int) {
        val imgShowDialog = ImgShowDialog.createWithListAndPosition(pic, position)
        // The dialog receives the same pic list, so the grid is redrawn when it closes.
        imgShowDialog.setOnDismiss {
            adapter.notifyDataSetChanged()
        }
        imgShowDialog.show(supportFragmentManager, javaClass.name)
    }

    private fun getOss(urls: ArrayList<String>) {
        showLoading(mTag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, mTag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The response data string is passed on to upload(); when resp or its data is
                // null, nothing further happens.
                resp?.data?.run {
                    upload(this, urls)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        }, getToken())
    }


    private fun upload(js: String, urls: ArrayList<String>) {
        // The GET_OSS response is parsed as JSON and extended with the paths, so AsyncOSSUtil
        // receives both in a single string.
        val json = JSONObject(js)
        var path = ""
        for (item in urls) {
            // Local paths are joined with commas, e.g. "a,b,c", and passed to AsyncOSSUtil under
            // "path".
            path += if (path.isEmpty()) item else ",$item"
        }
        json.put("path", path)
        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                // The fileUrl values are joined by stripping the brackets from the list's
                // toString(), so [u1, u2] becomes "u1, u2", with a comma and a space between
                // entries.
                val data = GsonUtil.parseList(result, ResFile().javaClass).map { it.fileUrl }
                    .toString().replace("[", "").replace("]", "")
                submit(data)
            }

            override fun OnFailed(ex: String) {
                // On upload failure the error is shown, loading is dismissed and submit() is never
                // called.
                ToastUtils.showFormattedToast(getString(R.string.上传失败ex, ex))
                dismissLoading()
            }

            // Upload progress is ignored.
            override fun OnProgress(current: Long, total: Long) {

            }

        }).execute(json.toString())
    }


}
