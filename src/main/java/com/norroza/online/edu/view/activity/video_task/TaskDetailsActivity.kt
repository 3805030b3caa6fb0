/*
 * Shows one video task and lets the user submit a single video with an introduction, or shows an
 * already submitted result read-only. init reads the launch extras and picks one path: getResult
 * then showResult for a result, or getDetails then showDetails for a new submission. Both paths
 * fill the llTask rows through getItem and switch the inputs with setEnable. On submit, the chosen
 * video goes through checkSize, checkMd5, then either straight to commit or through getOss, upload
 * and uploadFileInfo before commit. The req object is filled step by step along the way and sent
 * as JSON by commit.
 */
package com.norroza.online.edu.view.activity.video_task

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider

import com.google.android.material.textfield.TextInputLayout
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.SourceDiskApi
import com.norroza.online.edu.api.VideoTaskApi
import com.norroza.online.edu.api.bean.request.video_task.ReqAddTask
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.video_task.VideoTaskDetails
import com.norroza.online.edu.api.bean.response.video_task.VideoTaskResult
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.PlayActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar

import java.io.File

import org.json.JSONObject

import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.ImageLoader2
import unnamed.LogUtil
import unnamed.Md5Util
import unnamed.TextStyleUtils
import unnamed.ToastUtils

class TaskDetailsActivity : UIActivity() {
    private val TAG = javaClass.name
    /**
     * Result loaded by getResult; only set and used in view mode.
     */
    private var result: VideoTaskResult? = null
    /**
     * Task loaded by getDetails; only set and used in submit mode.
     */
    private var details: VideoTaskDetails? = null
    /**
     * Request body built across showDetails (ids and type), check (introduction), addPic (video
     * size) and checkMd5 or upload (video URL), then serialized whole by commit.
     */
    private val req = ReqAddTask()
    /**
     * Read from the "type" extra only in view mode; in submit mode it keeps 0, so showDetails
     * copies 0 into req.type.
     */
    private var taskType = 0;
    /**
     * Read from the "signUpId" extra in submit mode and copied into req by showDetails.
     */
    private var signUpId = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_details)
        init()
    }

    /**
     * Chooses the mode from the extras: a "resultId" above 0 opens view mode, anything else
     * (missing or 0) opens submit mode with "objId", whose default is 0. Without extras neither
     * request is sent.
     */
    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.待做任务), this)
        intent?.apply {
            extras?.apply {
                if (getInt("resultId", 0) > 0) {//查看结果
                    taskType = getInt("type", 0)
                    getResult(getInt("resultId", 0))
                } else {
                    signUpId = getInt("signUpId")
                    getDetails(getInt("objId", 0))//提交任务
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Switches the form between editable and read-only. The editable branch creates
     * choiceUploadUtil, which onActivityResult needs before it accepts any picked file, so picking
     * only works after setEnable(true).
     */
    private fun setEnable(isEnable: Boolean) {
        findViewById<ClearEditText>(R.id.edvReason).isEnabled = isEnable
        if (isEnable) {
            // Limited to one video, which matches the rest of the class reading only pic.first().
            choiceUploadUtil = FileChoiceUploadUtil(this@TaskDetailsActivity).apply {
                setType("video")
                setMAX(1)
            }
            findViewById<ImageView>(R.id.ivAdd).apply { visibility = View.VISIBLE }
            findViewById<ImageView>(R.id.ivAdd).setOnClickListener {
                if (hasPermission()) {
                    choiceUploadUtil?.setPic(pic, false)
                    choiceUploadUtil?.showAddDialog(8, 8, 0)
                } else {
                    requestPermission()
                }
            }
            // Clearing the list goes through addPic(null), which brings the add icon back and
            // disables the commit button again through check().
            findViewById<ImageView>(R.id.ivDelete).setOnClickListener { addPic(null);check() }
            findViewById<ImageView>(R.id.ivVideo).setOnClickListener { toVideo(pic.first()) }
            findViewById<TextView>(R.id.tvVideo).setOnClickListener { toVideo(pic.first()) }
            this.findViewById<ClearEditText>(R.id.edvReason).afterTextChanged({ _ -> check() })
            findViewById<Button>(R.id.btnCommit).setOnClickListener {
                // The size limit is checked first, so no network call is made for an oversized
                // file; checkMd5 then starts the upload or commit chain.
                if (checkSize()) {//8G内
                    checkMd5()
                } else showToast("视频大小不超过8G")
            }
        } else {
            // Read-only mode hides the counter, hint, add, delete and commit controls; edvReason
            // was disabled above, which addPic later reads to hide ivDelete.
            findViewById<TextInputLayout>(R.id.tlInput).isCounterEnabled = false
            findViewById<TextInputLayout>(R.id.tlInput).isHintEnabled = false
            findViewById<ImageView>(R.id.ivAdd).visibility = View.INVISIBLE;
            findViewById<ImageView>(R.id.ivDelete).visibility = View.INVISIBLE;
            findViewById<Button>(R.id.btnCommit).visibility = View.INVISIBLE;
            findViewById<ImageView>(R.id.ivVideo).setOnClickListener { toPlay(pic.first()) };

        }
    }

    /**
     * Fills the read-only result screen. setEnable(false) runs before addPic, so addPic sees the
     * disabled text field and sets ivDelete to GONE.
     */
    private fun showResult() {
        result?.apply {
            setEnable(false)
            findViewById<LinearLayout>(R.id.llTask).addView(getItem("任务类型", taskTypeName))
            findViewById<LinearLayout>(R.id.llTask).addView(getItem("任务主题", taskTheme))
            findViewById<LinearLayout>(R.id.llTask).addView(getItem("具体要求", requirement))
            if (!vtScriptDTO?.scriptName.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.llTask).addView(getItem(
                    "任务脚本",
                    "${vtScriptDTO?.scriptName}  #预览#"
                ).apply {
                    setOnClickListener {
                        vtScriptDTO?.apply {
                            var bundle = Bundle()
                            bundle.putString("url", url)
                            bundle.putInt("flag", 1)
                            bundle.putString("name", scriptName)
                            bundle.putString("name", scriptName)
                            startActivity(WebActivity().javaClass, bundle)
                        }
                    }
                })
            }
            findViewById<LinearLayout>(R.id.llTask).addView(
                getItem(
                    "截止时间",
                    "${if (endTime.isNullOrEmpty()) "长期有效" else result?.endTime}"
                )
            )
            findViewById<LinearLayout>(R.id.llTask).addView(getItem("提交时间", "$createTime"))
            // Status 0 and 1 both show the same title. Status 2 adds a result row wrapped in
            // ^...^, so getItem colors it red. Status 3 wraps its text in #...#, so getItem colors
            // it green; that text is the level name when type is 0 and a fixed label otherwise.
            // Other values add no review rows.
            when (auditStatus) {
                0 -> findViewById<CustomTitleBar>(R.id.cvTitle).setTitle(getString(R.string.审核中))
                1 -> findViewById<CustomTitleBar>(R.id.cvTitle).setTitle(getString(R.string.审核中))
                2 -> {
                    findViewById<CustomTitleBar>(R.id.cvTitle).setTitle(getString(R.string.已审核))
                    findViewById<LinearLayout>(R.id.llApprove).addView(getItem("审核时间", examineTime))
                    findViewById<LinearLayout>(R.id.llApprove).addView(
                        getItem(
                            "审核结果",
                            "^暂不录用^"
                        )
                    )
                }
                3 -> {
                    findViewById<CustomTitleBar>(R.id.cvTitle).setTitle(getString(R.string.已审核))
                    findViewById<LinearLayout>(R.id.llApprove).addView(getItem("审核时间", examineTime))
                    if (type == 0) findViewById<LinearLayout>(R.id.llApprove).addView(
                        getItem(
                            "审核结果",
                            "#${result?.levelName}#"
                        )
                    )
                    else findViewById<LinearLayout>(R.id.llApprove).addView(
                        getItem(
                            "审核结果",
                            "#录用#"
                        )
                    )
                }
            }
            // The stored video URL goes in as the only item; a URL containing "http" shows the
            // tvVideo link instead of the thumbnail.
            addPic(arrayListOf(videoUrl))
            findViewById<ClearEditText>(R.id.edvReason).setText(videoIntroduce)
            //播放视频
            findViewById<ImageView>(R.id.ivVideo).setOnClickListener { toVideo(pic.first()) };
            // These listeners replace the one setEnable(false) set on ivVideo; toVideo still sends
            // http URLs on to toPlay.
            findViewById<TextView>(R.id.tvVideo).setOnClickListener { toVideo(pic.first()) }


        }
    }

    /**
     * Fills req and the task rows for submit mode, then enables editing last, so the listeners are
     * in place only once the data has arrived.
     */
    private fun showDetails() {
        details?.apply {
            req.taskId = id
            req.signUpId = this@TaskDetailsActivity.signUpId
            req.userId = user_2!!.id
            req.type = this@TaskDetailsActivity.taskType
            findViewById<LinearLayout>(R.id.llTask).addView(getItem("任务类型", taskTypeName))
            findViewById<LinearLayout>(R.id.llTask).addView(getItem("任务主题", taskTheme))
            findViewById<LinearLayout>(R.id.llTask).addView(getItem("具体要求", requirement))

            if (!vtScriptDTO?.scriptName.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.llTask).addView(getItem(
                    "任务脚本",
                    "${vtScriptDTO?.scriptName}  #预览#"
                ).apply {
                    setOnClickListener {
                        vtScriptDTO?.apply {
                            val bundle = Bundle()
                            bundle.putString("url", url)
                            bundle.putString("name", scriptName)
                            bundle.putInt("flag", 1)
                            startActivity(WebActivity().javaClass, bundle)
                        }
                    }
                })
            }
            // An endTime below 1 shows the fixed no-deadline text; any other value is formatted as
            // a date and time.
            findViewById<LinearLayout>(R.id.llTask).addView(getItem("截止时间",
                if (endTime < 1) "长期有效" else DateUtils.formatDateTime(endTime)))
            setEnable(true)
        }
    }

    /**
     * The commit button is enabled only when a video is chosen and the trimmed introduction is
     * non-empty. req.videoIntroduce is refreshed only here, so it holds the text as of the last
     * text change or addPic call.
     */
    private fun check() {
        findViewById<Button>(R.id.btnCommit).isEnabled =
            (!pic.isEmpty() && findViewById<ClearEditText>(R.id.edvReason).text.toString()
                .trim().isNotEmpty())
        req.videoIntroduce = findViewById<ClearEditText>(R.id.edvReason).text.toString().trim()
    }

    /**
     * Builds one key/value row. Values may carry markup: text with both < and > goes to HTML
     * handling first, so # or ^ inside such text is not colored. Otherwise the text between the
     * first and last # is green and the text between the first and last ^ is red, with the marker
     * characters removed.
     */
    @SuppressLint("SetTextI18n")
    private fun getItem(k: String, c: String): View {
        val view = LayoutInflater.from(this).inflate(R.layout.item_align_left_right2, null, true);
        val tvGroupName = view.findViewById<TextView>(R.id.tvKey);
        val tvValue = view.findViewById<TextView>(R.id.tvValue);
        tvGroupName.text = k
        when {
            (c.contains("<") && c.contains(">")) -> TextStyleUtils.setHtmlOrPlainText(c, tvValue)
            // Needs two # at different positions. Example: "abc  #xyz#" gives key "xyz" and shown
            // text "abc  xyz", with "xyz" colored. A single # falls through to plain text.
            c.contains("#") && c.indexOf("#") < c.lastIndexOf("#") -> {
                val start = c.indexOf("#", 0) + 1
                val end = c.lastIndexOf("#")
                val key = c.substring(start, end)
                val value = c.replace("#", "")
                tvValue.text = TextStyleUtils.colorText(value, key, AppConfig.colorGreen)
            }
            c.contains("^") && c.indexOf("^") < c.lastIndexOf("^") -> {
                val start = c.indexOf("^", 0) + 1
                val end = c.lastIndexOf("^")
                val key = c.substring(start, end)
                val value = c.replace("^", "")
                tvValue.text = TextStyleUtils.colorText(value, key, AppConfig.colorRed)
            }
            else -> tvValue.text = c
        }
        return view
    }


    /**
     * 选择上传
     */
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    /**
     * Chosen video paths or, in view mode, the remote URL; only the first entry is ever shown,
     * played, hashed or uploaded.
     */
    private val pic: ArrayList<String> = ArrayList()

    /**
     * Only RESULT_OK results are handled, and only when choiceUploadUtil exists, so view mode
     * ignores them. Request code 272 takes the util's single path, 273 takes the "data" list as it
     * is, and 274 checks the "data" list for video endings.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (choiceUploadUtil == null) return
            when (requestCode) {
                272 -> {
                    addPic(arrayListOf(choiceUploadUtil!!.path))
                }
                273 -> {
                    data?.extras?.apply {
                        addPic(getStringArrayList("data"))
                    }
                }
                274 -> {
                    data?.extras?.apply {
                        val obj = getStringArrayList("data")
                        val videos = obj?.filter {
                            it.endsWith("mp4") || it.endsWith("webm") || it.endsWith("mov")
                        }
                        // If any entry ends in mp4, webm or mov, the whole unfiltered list goes to
                        // addPic; otherwise nothing changes and a toast is shown.
                        if (videos.isNullOrEmpty()) {
                            showToast("请上传指定格式的视频文件")
                        } else {
                            addPic(obj)
                        }
                    }
                }
            }
        }
    }

    /**
     * 图片展示
     * @param arr List<String>?
     */
    private fun addPic(arr: List<String>?) {
        // The list is replaced, not appended to, so each pick or delete starts from an empty list.
        pic.clear()
        if (arr != null) {
            pic.addAll(arr)
        }
        if (pic.isEmpty()) {
            findViewById<ImageView>(R.id.ivAdd).visibility = View.VISIBLE;
            findViewById<ImageView>(R.id.ivDelete).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.ivVideo).visibility = View.INVISIBLE
            check()
        } else {
            //添加图片
            findViewById<ImageView>(R.id.ivDelete).visibility =
                if (findViewById<ClearEditText>(R.id.edvReason).isEnabled) View.VISIBLE else View.GONE
            findViewById<ImageView>(R.id.ivAdd).visibility = View.INVISIBLE
            arr?.apply {
                // A first entry containing "http" counts as remote and shows the text link. Any
                // other entry is a local file, whose byte length becomes req.videoSize;
                // File.length gives 0 for a missing file.
                if (this.first().contains("http")) {
                    findViewById<TextView>(R.id.tvVideo).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivVideo).visibility = View.INVISIBLE
                } else {
                    check()
                    findViewById<ImageView>(R.id.ivVideo).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvVideo).visibility = View.INVISIBLE
                    req.videoSize = File(first()).length()//视频大小
                    ImageLoader2.loadLocalImage(
                        this@TaskDetailsActivity, first(),
                        findViewById(R.id.ivVideo)
                    )
                }
            }
        }
    }

    /**
     * The limit is 8 × 1024³ = 8,589,934,592 bytes and is strict, so a file of exactly that size
     * is rejected.
     */
    private fun checkSize(): Boolean {
        return req.videoSize < 8L * 1024 * 1024 * 1024//8g
    }

    /**
     * Remote URLs open in the app's player. Local files open in an external viewer through
     * ACTION_VIEW, and a failure to start one ends in a toast.
     */
    private fun toVideo(url: String) {
        if (url.contains("http")) {
            toPlay(url)
            return
        }
        val i = Intent(Intent.ACTION_VIEW)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val file = File(url)
        val photoURI: Uri =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    this,
                    "$packageName.fileprovider",  //manifest 中注册的 provider 的 authorities
                    file
                )
            } else {
                Uri.fromFile(file)
            }
        i.setDataAndType(photoURI, "video/*")
        try {
            startActivity(i)
        } catch (e: Exception) {
            e.printStackTrace()
            showToast("暂不支持直接打开该应用")
        }
    }

    private fun toPlay(url: String) {
        val b = Bundle()
        b.putString("url", url)
        // The url is also merged into this activity's own intent extras, as well as passed to the
        // player.
        intent.putExtras(b)
        startActivity(PlayActivity::class.java, b)
    }

    /**
     * GET with the task id and token. On success the data is parsed, the screen is built and the
     * loader is hidden; on failure only the loader is hidden and the error is shown.
     */
    private fun getDetails(taskId: Int) {
        showLoading(TAG)
        OkHttpUtil.getInstance()
            .requestAsyncGet(VideoTaskApi.GET_TASK_DETAILS, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The unchecked cast assumes the response data parses to an object; if it does
                    // not, the exception comes from inside the callback.
                    details = GsonUtil.fromJson(resp?.data, VideoTaskDetails::class.java) as VideoTaskDetails
                    showDetails()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading();ToastUtils.showFormattedToast(e)
                }
            }, getToken(), Param("id", taskId))
    }

    /**
     * Same pattern as getDetails, for a submitted result in view mode.
     */
    private fun getResult(resultId: Int) {
        showLoading(TAG)
        OkHttpUtil.getInstance()
            .requestAsyncGet(VideoTaskApi.GET_TASK_RESULT, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    result = GsonUtil.fromJson(resp?.data, VideoTaskResult::class.java) as VideoTaskResult
                    showResult()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading();ToastUtils.showFormattedToast(e)
                }
            }, getToken(), Param("id", resultId))
    }


    /**
     * Last step of both submit paths: posts the whole req as JSON. It dismisses the loader first
     * shown by checkMd5, on success or failure.
     */
    private fun commit() {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestPostJson(
            VideoTaskApi.ADD_TASK,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    ToastUtils.showFormattedToast("提交成功，等待审核")
                    setResultOk(Bundle())
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading();ToastUtils.showFormattedToast(e)
                }
            },
            getToken(), GsonUtil.toJson(req)
        )
    }

    /*
     * ************************************************************ OSS BEGIN ************************************************************
     */

    /**
     * md5校验
     */
    private
    /**
     * Asks the server whether a file with this MD5 already exists, hashing the local file at
     * pic.first(). The loader it shows stays up through getOss and upload until commit or a
     * failure hides it.
     */
    fun checkMd5() {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(
            SourceDiskApi.GET_FILE_MD5,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val data = resp?.data
                    if (data != null) {
                        // Data longer than six characters is treated as an existing file's JSON,
                        // and its fileUrl is reused without uploading; shorter data counts as a
                        // new file. Null data only hides the loader, with no message.
                        if (data.length > 6) {//已存在
                            LogUtil.error("文件已存在")
                            JSONObject(data).apply {
                                req.videoUrl = optString("fileUrl")
                                commit()
                            }
                        } else {//是新文件
                            getOss(pic)
                        }
                    } else {
                        dismissLoading()
                    }
                }

                override fun OnFailed(e: String?, code: Int) {dismissLoading();ToastUtils.showFormattedToast(e) }

            }, getToken(), Param(
                "fileMD5",
                Md5Util.md5OfPath(pic.first())
            )
        )
    }

    /**
     * 获取oss
     * @param url ArrayList<String>
     */
    private fun getOss(url: ArrayList<String>) {
        // Fetches the OSS settings and hands them to upload. Null response data hides nothing and
        // shows nothing, so the loader from checkMd5 stays up.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.apply {
                    data?.also {
                        upload(it, url)
                    }
                }
            }

            override fun OnFailed(e: String?, code: Int) {ToastUtils.showFormattedToast(e);dismissLoading() }

        }, getToken())
    }

    /**
     * Adds the chosen paths to the OSS settings JSON as a comma-joined "path" value, e.g.
     * ["a","b"] gives "a,b", then runs AsyncOSSUtil on the whole JSON string.
     */
    private fun upload(js: String, urls: ArrayList<String>) {
        JSONObject(js).apply {
            val path: String = run {
                var tmp = ""
                for (v in urls) tmp += (if (tmp.isEmpty()) "" else ",") + v
                tmp
            }
            // The chosen paths travel to AsyncOSSUtil inside the same JSON that carries the OSS
            // settings returned by GET_OSS.
            put("path", path)
        }.also {
            // On success the result is parsed as a list of ResFile and only the first is used: its
            // URL goes into req, its details are reported, then commit sends the task. Progress
            // updates are ignored.
            val oss: AsyncOSSUtil = AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
                override fun OnSuccess(result: String) {
                    GsonUtil.parseList(result, ResFile().javaClass).apply {
                        req.videoUrl = first().fileUrl
                        // The report is sent without waiting for its reply, so commit runs at once
                        // whether or not it succeeds.
                        uploadFileInfo(this.first())
                        commit()
                    }

                }

                override fun OnFailed(e: String) {ToastUtils.showFormattedToast(e);dismissLoading() }

                override fun OnProgress(current: Long, total: Long) {}

            })
            oss.execute(it.toString())
        }
    }

    /**
     * ************************************************************ OSS END ************************************************************
     */

    class UpdateFileInfoCallBack : NetCallBack {

        /**
         * The success reply is ignored; only failures are shown as a toast.
         */
        override fun OnSuccess(resp: BaseResp?) {

        }

        override fun OnFailed(e: String?, code: Int) {ToastUtils.showFormattedToast(e) }
    }

    /**
     * Reports the uploaded file's length, name, URL and suffix, plus a fresh MD5 of the local
     * file, so later checkMd5 calls can find it.
     */
    private fun uploadFileInfo(f: ResFile) {
        JSONObject().apply {
            put("fileLength", f.fileLength)
            put("fileName", f.fileName)
            put("fileMD5", Md5Util.md5OfPath(pic.first()))
            // The suffix is the text after the last dot of the URL, e.g. ".../clip.mp4" gives
            // "mp4"; a URL with no dot yields the whole URL.
            val suff = f.fileUrl.split(".").last()
            put("fileSuffix", suff)
            put("fileUrl", f.fileUrl)
        }.also {
            OkHttpUtil.getInstance().requestPostJson(Api().UPDATE_FILE_INFO, TAG,
                    UpdateFileInfoCallBack(), getToken(), it.toString())
        }
    }
}
