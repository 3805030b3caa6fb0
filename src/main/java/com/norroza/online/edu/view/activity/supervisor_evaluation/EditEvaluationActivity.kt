/*
 * Shows one evaluation record passed in as JSON, lets the user switch into edit mode, pick a
 * result, attach up to MAX images and then save it (state 0) or submit it (state 1). Both buttons
 * run checkInput, which fills the shared req object, and then checkCommit. checkCommit splits the
 * image paths in pic into local files and server paths. If any local files exist, it uploads them
 * first; afterwards it posts req through updateRecord or commitRecord, chosen by the state that
 * checkInput wrote. The pic list is shared by the grid adapter, the image dialog and the upload
 * step.
 */
package com.norroza.online.edu.view.activity.supervisor_evaluation

import android.view.View
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.EvaluationApi
import com.norroza.online.edu.api.bean.response.BaseDir
import com.norroza.online.edu.api.bean.response.ImgBean
import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles
import com.norroza.online.edu.api.bean.response.supervisor_evalution.SchoolEvaluationList
import com.norroza.online.edu.common.adapter.EditableImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.ObsParamHelper
import com.norroza.online.edu.utils.ObsUploadFlowUtils
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.EditableImgShowDialog
import com.norroza.online.edu.widget.LabelInputItem
import org.json.JSONObject
import unnamed.AppConfig
import com.zhihu.matisse.Matisse
import unnamed.ToastUtils
import unnamed.isServerPath
import unnamed.NotDoubleClick
import unnamed.show
import unnamed.visible
import unnamed.toFullDateTime
import java.util.regex.Pattern

/**
 * 功能：编辑评价
 */
class EditEvaluationActivity : UIActivity() {
    /**
     * Created in onCreate with the MAX cap; it opens the picker and holds the path read back for
     * request code 272.
     */
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    /**
     * Parsed from the "record" extra; checkInput dereferences it with !!, so saving or submitting
     * needs that extra to be present.
     */
    private var record: SchoolEvaluationList? = null
    /**
     * Image list backing every EditableImgAdapter built by setImgAdapter; checkCommit reads each
     * path to tell local files from server files.
     */
    private val pic = arrayListOf<ImgBean>()
    /**
     * Cap shared by the picker and addPic, which trims pic down to this size.
     */
    private var MAX = 3
    /**
     * Replaced on every setImgAdapter call; its editable flag gates the result picker and the edit
     * toggle.
     */
    private var adapter: EditableImgAdapter = EditableImgAdapter(pic)
    /**
     * Six result options with ids 0 to 5, filled by addStatus before showDetails maps reviewState
     * to a label.
     */
    private val dataStatus = arrayListOf<BaseDir>()
    /**
     * Rebuilt on each checkCommit: local paths still to upload, and paths already on the server.
     */
    private val waitUpload = arrayListOf<String>()
    private var severList = arrayListOf<String>()
    /**
     * One object reused across clicks; put overwrites keys, so id, state, score, reviewState and
     * attachments always reflect the latest attempt.
     */
    private val req = JSONObject()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_evaluation)
        findViewById<CustomTitleBar>(R.id.cvTitle).apply {
            setTitleWithBack(getString(R.string.evaluation_details), this@EditEvaluationActivity)
        }
        // Must run before showDetails, which looks up the result label in dataStatus.
        addStatus()
        intent?.let {
            it.extras?.let {
                // If the intent carries no extras, record stays null and showDetails is skipped.
                record = GsonUtil.fromJson(it.getString("record"), SchoolEvaluationList::class.java) as SchoolEvaluationList
                showDetails()
            }
        }

        // Flips edit mode relative to the current adapter's flag.
        findViewById<Button>(R.id.btnEdit).setOnClickListener { setEditable(!adapter.editable) }

        // Accepts digits with an optional one- or two-digit fraction: "95" and "95.5" pass, while
        // "95.555" and ".5" fail.
        val pattern = Pattern.compile("^(?!\\.)\\d+(\\.\\d{1,2})?$")
        // Save accepts an empty score; a non-empty score must still match the pattern.
        findViewById<Button>(R.id.btnSave).NotDoubleClick {
            if (checkInput(true)) {
                val score = findViewById<LabelInputItem>(R.id.cvScore).value
                if (score.isNullOrEmpty()) {
                    checkCommit()
                } else pattern.matcher(score).let {
                    if (it.matches()) checkCommit() else showToast(getString(R.string.scoreException))
                }
            }
        }
        // checkInput(false) only returns true when the score is non-empty, so the !! below holds.
        findViewById<Button>(R.id.btnCommit).NotDoubleClick {
            if (checkInput(false)) {
                val score = findViewById<LabelInputItem>(R.id.cvScore).value!!
                pattern.matcher(score).let {
                    if (it.matches()) checkCommit() else showToast(getString(R.string.scoreException))
                }
            } else showToast(getString(R.string.mustInputHint))
        }
        findViewById<LabelInputItem>(R.id.cvResult).setOnClickListener { if (adapter.editable) selectResult() }

        // Six characters fit a value such as "100.00".
        findViewById<LabelInputItem>(R.id.cvScore).maxLength = 6

        choiceUploadUtil = FileChoiceUploadUtil(this).apply {
            setMAX(MAX)
        }
        // Called again by showDetails and setEditable; each call builds a fresh adapter over pic.
        setImgAdapter(findViewById(R.id.rvList))
    }

    /**
     * Insertion order matters: selectResult indexes dataStatus by list position, so position and
     * id stay equal (0 to 5).
     */
    private fun addStatus() {
        dataStatus.add(BaseDir().apply {
            name = getString(R.string.specialExcellent)
            id = 0
        })
        dataStatus.add(BaseDir().apply {
            name = getString(R.string.normalExcellent)
            id = 1
        })
        dataStatus.add(BaseDir().apply {
            name = getString(R.string.secondExcellent)
            id = 2
        })
        dataStatus.add(BaseDir().apply {
            name = getString(R.string.合格)
            id = 3
        })
        dataStatus.add(BaseDir().apply {
            name = getString(R.string.不合格)
            id = 4
        })
        dataStatus.add(BaseDir().apply {
            name = getString(R.string.minLast)
            id = 5
        })
    }

    /**
     * Builds the multi-line info text. dayWeek 1 to 6 get their own labels and any other value
     * falls to the last one. timeDay 0 to 4 likewise, with anything else using the final label.
     */
    @SuppressLint("SetTextI18n")
    private fun showDetails() {
        record?.let {
            findViewById<TextView>(R.id.tvInfo).apply {
                val info = StringBuilder().run {
                    append(it.courseOfflineName)
                    append('\n')
                    append(getString(R.string.任课教师))
                    append('\n')
                    append(getString(R.string.周次值, it.weekNumber))
                    append(' ')
                    append(
                        when (it.dayWeek) {
                            1 -> getString(R.string.周一)
                            2 -> getString(R.string.周二)
                            3 -> getString(R.string.周三)
                            4 -> getString(R.string.周四)
                            5 -> getString(R.string.周五)
                            6 -> getString(R.string.周六)
                            else -> getString(R.string.周日)
                        }
                    )
                    append(' ')
                    append(
                        when (it.timeDay) {
                            0 -> getString(R.string.早上)
                            1 -> getString(R.string.上午)
                            2 -> getString(R.string.中午)
                            3 -> getString(R.string.下午)
                            4 -> getString(R.string.傍晚)
                            else -> getString(R.string.晚上)
                        }
                    )
                    append(it.timesName)
                    append('\n')
                    append(it.classesName)
                    append('\n')
                    append(it.room)
                    append(' ')
                    toString()
                }
                // The course name span is drawn in AppConfig.colorGreen at 1.2 times the size.
                text = SpanStringUtils.setColorSizeText(info, it.courseOfflineName, AppConfig.colorGreen, 1.2f)
            }
            findViewById<LabelInputItem>(R.id.cvScore).value = it.score.toString()
            /**
             * An unknown reviewState leaves the label empty, which later makes a submit fail
             * checkInput.
             */
            findViewById<LabelInputItem>(R.id.cvResult).value =
                dataStatus.firstOrNull { d -> d.id == it.reviewState }?.name ?: ""
            findViewById<TextView>(R.id.tvTime).text =
                "${getString(R.string.初评时间)}：${it.appraiseTime.toFullDateTime()}"
            /**
             * Attachments are comma-separated paths: "a.jpg,b.jpg" gives two ImgBean entries, and
             * an empty string adds none.
             */
            pic.clear()
            it.attachments?.let { a ->
                if (a.isNotEmpty()) a.split(",").forEach { p -> pic.add(ImgBean(null, p)) }
            }
            findViewById<View>(R.id.llFile).show(pic.isNotEmpty())
            setImgAdapter(findViewById(R.id.rvList))

            /**
             * The edit entry is offered only for records whose state is 0.
             */
            findViewById<View>(R.id.llEdit).visible(it.state == 0)
        }

    }


    /**
     * Switches the form fields, bottom buttons and image grid between viewing and editing.
     */
    private fun setEditable(editable: Boolean) {
        findViewById<LabelInputItem>(R.id.cvScore).editable = editable
        findViewById<LabelInputItem>(R.id.cvResult).choice = editable
        findViewById<View>(R.id.tvTime).show(!editable)
        findViewById<View>(R.id.llBottom).visible(editable)
        findViewById<View>(R.id.llEdit).visible(!editable)
        // In edit mode the file area stays visible even with no images, so the user can add some.
        findViewById<View>(R.id.llFile).show(pic.isNotEmpty() || editable)
        setImgAdapter(findViewById(R.id.rvList))
        // Set after setImgAdapter, because that call replaces adapter and an earlier assignment
        // would be lost.
        adapter.editable = editable
    }

    /**
     * Both branches write the same keys and differ only in state. When nothing in dataStatus is
     * marked selected, reviewState falls back to the record's value.
     */
    private fun checkInput(isSave:Boolean): Boolean {
        if (isSave) {
            req.put("id", record!!.id)
            req.put("state", 0)
            req.put("score", findViewById<LabelInputItem>(R.id.cvScore).value)
            req.put("reviewState", dataStatus.firstOrNull { it.isSelect }?.id ?: record?.reviewState)
            return true
        } else {
            req.put("id", record!!.id)
            req.put("state", 1)
            req.put("score", findViewById<LabelInputItem>(R.id.cvScore).value)
            req.put("reviewState", dataStatus.firstOrNull { it.isSelect }?.id ?: record?.reviewState)
            // With org.json, putting null removes the key, so opt returns null when neither source
            // had a reviewState.
            return req.opt("reviewState") != null
                    && !findViewById<LabelInputItem>(R.id.cvScore).value.isNullOrEmpty()
                    && !findViewById<LabelInputItem>(R.id.cvResult).value.isNullOrEmpty()
        }

    }

    /**
     * Three-column grid. When the first listener argument is 0 and a bean is given, the viewer
     * opens at that bean's index. Any other first argument opens the picker if permission is held,
     * or requests permission otherwise.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun setImgAdapter(rv: RecyclerView) {
        rv.layoutManager = GridLayoutManager(this, 3)
        adapter = EditableImgAdapter(pic).apply {
            max = 3
            rv.adapter = this
            mListener = { position: Int, bean: ImgBean? ->
                if (position == 0) bean?.let {
                    showImgDialog(this@EditEvaluationActivity.pic, this@EditEvaluationActivity.pic.indexOf(it))
                } else if (hasPermission()) choiceUploadUtil?.showMatisseDialog() else requestPermission()
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // 单个文件路径由 FileChoiceUploadUtil 保存
                272 -> addPic(choiceUploadUtil!!.path)
                // 多选结果，保留已在服务器上的图片
                275 -> {
                    val arr = ArrayList<ImgBean>()
                    Matisse.obtainPathResult(data)?.let {
                        for (s in it) arr.add(ImgBean(null, s))
                    }
                    // Entries whose paths pass isServerPath are placed ahead of the newly picked
                    // ones before pic is rebuilt.
                    pic.filter { it.path?.isServerPath() ?: false }.let { arr.addAll(0, it) }
                    pic.clear()
                    addPic(arr)
                }

                else -> showImgDialog(pic, 0)
            }
        }
    }

    /**
     * Wraps a single path as an ImgBean with a null first field.
     */
    private fun addPic(str: String) = addPic(arrayListOf(ImgBean(null, str)))

    @SuppressLint("NotifyDataSetChanged")
    private fun addPic(arr: List<ImgBean>?) {
        arr?.let {
            pic.addAll(it)
            //清理
            while (pic.size > MAX) pic.removeAt(0)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * 显示图片对话框
     * @param pic 集合
     * @param pos 选中图片的位置
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun showImgDialog(pic: ArrayList<ImgBean>, pos: Int) {
        val dialog = EditableImgShowDialog.newInstance(pic, pos)
        // Refreshes the grid when the dialog closes, because the dialog was given pic.
        dialog.setOnDismiss {
            adapter.notifyDataSetChanged()
        }
        dialog.show(supportFragmentManager, javaClass.name)
    }

    /**
     * Writes only the chosen label into cvResult; pos indexes dataStatus directly.
     */
    private fun selectResult() = PopListUtils
        .showSinglePop(this, getString(R.string.初评结果),
            dataStatus, object : PopListUtils.SingleChoiceListener {
                override fun onResult(pos: Int, pop: PopupWindow) {
                    findViewById<LabelInputItem>(R.id.cvResult).value = dataStatus[pos].name
                    pop.dismiss()
                }
            }).showAsDropDown(findViewById(R.id.cvTitle))

    /**
     * Partitions pic by FileUtil.isLocalPath; entries with a null path are skipped.
     */
    private fun checkCommit() {
        //分离出需要上传的本地文件路径和已经在服务器上存在的路径
        waitUpload.clear(); severList.clear()
        for (item in pic) {
            item.path?.let {
                if (FileUtil().isLocalPath(it)) {
                    waitUpload.add(it)
                } else {
                    severList.add(it)
                }
            }
        }

        if (waitUpload.isEmpty()) {
            // Example: server paths ["u1","u2"] become "u1,u2"; with no images the value is "".
            req.put("attachments", severList.joinToString(","))
            // The state written by checkInput selects the request: 0 goes to updateRecord,
            // anything else to commitRecord.
            if (req.opt("state") == 0) updateRecord() else commitRecord()
        } else uploadFiles(waitUpload)
    }

    private fun uploadFiles(arr: ArrayList<String>) {
        showLoading(mTag)
        //创建发送工具
        ObsUploadFlowUtils().obsUploadFlow(arr, object : ObsUploadFlowUtils.ObsFlowCallback {
            // Uploaded URLs come first, then the server paths: uploads x and y plus server path s
            // give "x,y,s".
            override fun onSuccess(result: ArrayList<DiskUploadFiles>, isSaveInfo: Boolean) {
                var fileIds = ""
                result.forEach { item ->
                    fileIds = if (fileIds.isEmpty()) "${item.url}" else "$fileIds,${item.url}"
                }
                severList.forEach {
                    fileIds = if (fileIds.isEmpty()) it else "$fileIds,$it"
                }
                req.put("attachments", fileIds)
                if (req.opt("state") == 0) updateRecord() else commitRecord()
            }

            // On failure, only the loading indicator is dismissed; req keeps its fields for the
            // next attempt.
            override fun onFailed(ex: String) {
                dismissLoading()
            }
        }, ObsParamHelper.schoolPatrolParams)

    }

    /**
     * Posts req as JSON to EvaluationApi.updateRecord with the token. On success it calls
     * finishAtTime(500) with an empty Bundle and shows a toast; on failure it shows the error
     * text.
     */
    private fun commitRecord() {
        showLoading(mTag).apply {
            OkHttpUtil.getInstance().requestPostJson(
                EvaluationApi.updateRecord, mTag, object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        dismissLoading()
                        finishAtTime(500, Bundle())
                        showToast(getString(R.string.提交成功))
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        dismissLoading()
                        ToastUtils.showToast(e)
                    }

                }, getToken(), req.toString()
            )
        }
    }

    /**
     * Same request and callbacks as commitRecord; it is reached when req's state is 0.
     */
    private fun updateRecord() {
        showLoading(mTag).apply {
            OkHttpUtil.getInstance().requestPostJson(
                EvaluationApi.updateRecord, mTag, object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        dismissLoading()
                        finishAtTime(500, Bundle())
                        showToast(getString(R.string.提交成功))
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        dismissLoading()
                        ToastUtils.showToast(e)
                    }

                }, getToken(), req.toString()
            )
        }
    }
}
