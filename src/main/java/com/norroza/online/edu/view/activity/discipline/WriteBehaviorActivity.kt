package com.norroza.online.edu.view.activity.discipline

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.CheckBehaviorApi
import com.norroza.online.edu.api.bean.response.BaseDir
import com.norroza.online.edu.api.bean.response.check_behavior.BehaviorDetails
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutInflaterUtils
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.morality_evaluate.MoralityGradeActivity_v2
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog

import org.json.JSONObject

import unnamed.ToastUtils
import unnamed.keyValue
import unnamed.toFullDateTime

/**
 * 违纪处理
 */

class WriteBehaviorActivity : UIActivity() {
    /**
     * Record currently on screen; each successful fetch in getDetails, getInfo or getNext replaces
     * it, and showInView rebuilds the page from it, so the confirm dialog can re-show a record
     * getNext already loaded.
     */
    private var details: BehaviorDetails? = null
    private val tag = javaClass.name
    /**
     * Never reassigned in this class, so the deal panel of an unprocessed record is shown unless
     * this value is changed.
     */
    private var isInstructor = true
    /**
     * Becomes true after a successful commitDeal; from then on the back key returns the result
     * through setResultOk with the activity's own extras instead of the default back behaviour.
     */
    private var needResult = false
    /**
     * Set after MoralityGradeActivity_v2 returns OK so a repeated submit with option index 1 goes
     * straight to checkStatus instead of reopening the grading screen; reset when a record is
     * committed or skipped.
     */
    private var hasMorality = false
    /**
     * Stored by getInfo from the "id" extra; only written in the shown code.
     */
    private var dtId: Long = -1
    /**
     * Query list parsed from the "param" extra. Being non-empty is what puts the screen in list
     * mode, where a finished or skipped record is followed by loading the next one through
     * getNext.
     */
    private val params = ArrayList<Param>()
    /**
     * Three choices filled once by addStatus; their order fixes the indices, and index 1 is the
     * one routed through the morality grading screen on submit.
     */
    private val dataStatus = ArrayList<BaseDir>()
    /**
     * Index into dataStatus chosen in the popup, or -1 for no choice; showInView resets it for
     * every record so a choice never carries over to the next one.
     */
    private var modelIndex = -1
    /**
     * A single JSON body reused by every commit; put overwrites the same four keys each time, so
     * no stale key survives between records.
     */
    private val obj = JSONObject()
    /**
     * Copied from details in showInView and sent by both checkStatus and commitDeal, so it always
     * names the record last shown.
     */
    private var checkId: Long = -1
    /**
     * Image paths shared by reference with the adapter; edits here only appear after
     * notifyDataSetChanged.
     */
    private val pic = ArrayList<String>()
    private var adapter = ImgAdapter(pic, this)
    /**
     * Request code that onActivityResult matches to the grading screen's result.
     */
    private val REQ_MORA = 327

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discipline_write)
        // The type label is hidden for the whole life of this screen.
        findViewById<TextView>(R.id.tvType).visibility = View.GONE
        init()
    }

    /**
     * Two entry modes: without a "param" extra one record is loaded by "id"; with it, the query
     * list is kept and the record with "recordId" is loaded.
     */
    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.填写违纪处理), this)
        findViewById<TextView>(R.id.tvRes).hint = getString(R.string.请选择值, getString(R.string.处理结果))
        intent.extras?.run {
            // An absent extra falls back to "", so both a missing and an empty "param" select the
            // single-record path.
            if (getString("param", "").isNullOrEmpty()) {
                getInfo(true, getLong("id", -1))
            } else {
                params.addAll(GsonUtil.parseList(getString("param"), Param::class.java))
                getDetails(getLong("recordId"))
            }
        }
        // Attachments are laid out three per row.
        findViewById<RecyclerView>(R.id.rvList).layoutManager = GridLayoutManager(this, 3)
        // Options are added only here, once, so repeated showInView calls never duplicate them.
        addStatus()
    }

    /**
     * Before any successful commit this behaves as a normal back press.
     */
    override fun onBackPressed() {
        if (needResult) {
            setResultOk(intent.extras!!)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Rebuilds the whole page for details: selection flags, text input, result label, chosen index
     * and images are cleared first, so nothing from the previous record remains.
     */
    private fun showInView() {
        dataStatus.forEach {
            it.isSelect = false
        }
        details?.run {
            val context = baseContext
            this@WriteBehaviorActivity.checkId = this.checkId
            findViewById<LinearLayout>(R.id.llContent).removeAllViews()
            pic.clear()
            findViewById<ClearEditText>(R.id.edtInput).setText("")
            findViewById<TextView>(R.id.tvRes).text = ""
            modelIndex = -1
            findViewById<ImageView>(R.id.ivStatus).visibility = View.VISIBLE
            // The status icon is drawn selected only for processStatus 1, the same value that
            // makes the record read-only below.
            findViewById<ImageView>(R.id.ivStatus).isSelected = this.processStatus == 1
            findViewById<LinearLayout>(R.id.llContent).addView(inflaterView(context.keyValue(R.string.提交时间, this.commitTime.toFullDateTime())))
            // Falls back to username when studentName is null or empty.
            findViewById<LinearLayout>(R.id.llContent).addView(inflaterView(context.keyValue(R.string.违纪学生, if (this.studentName.isNullOrEmpty()) this.username else this.studentName)))
            findViewById<LinearLayout>(R.id.llContent).addView(inflaterView(context.keyValue(R.string.违纪情节, this.disciplineName)))
            if (!this.disciplinaryContent.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.llContent).addView(inflaterView(context.keyValue(R.string.违纪内容, this.disciplinaryContent)))
            }
            findViewById<LinearLayout>(R.id.llContent).addView(inflaterView(context.keyValue(R.string.违纪说明, if (this.disciplinaryInfo.isNullOrEmpty()) "-" else this.disciplinaryInfo)))
            // Attachments come from disciplinaryPhotoUrl, else url, each a comma-separated list;
            // for example "a.jpg,b.jpg" yields two entries. If both are empty the file section is
            // hidden.
            if (this.disciplinaryPhotoUrl.isNullOrEmpty() && this.url.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.llFile).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.llFile).visibility = View.VISIBLE
                pic.addAll(if (this.disciplinaryPhotoUrl.isNullOrEmpty()) this.url.split(",") else this.disciplinaryPhotoUrl.split(","))
                setImgAdapter()
            }
            // A processed record is read-only: both input panels are hidden and the stored time,
            // result and note are appended as rows instead.
            if (this.processStatus == 1) {
                findViewById<LinearLayout>(R.id.llDeal).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llResult).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llContent).addView(inflaterView(context.keyValue(R.string.处理时间, this.processTime.toFullDateTime())))
                findViewById<LinearLayout>(R.id.llContent).addView(inflaterView(context.keyValue(R.string.处理结果, this.processResult)))
                findViewById<LinearLayout>(R.id.llContent).addView(inflaterView(context.keyValue(R.string.attention, if (this.processNote.isNullOrEmpty()) "-" else this.processNote)))
            } else {
                findViewById<LinearLayout>(R.id.llResult).visibility = View.GONE
                // For unprocessed records the deal panel depends on isInstructor; the listeners
                // are rebound on every rebuild.
                findViewById<LinearLayout>(R.id.llDeal).visibility = if (isInstructor) View.VISIBLE else View.GONE
                findViewById<RelativeLayout>(R.id.rlRes).setOnClickListener { showStatus() }
                findViewById<Button>(R.id.btnCancel).setOnClickListener { onBackPressed() }
                findViewById<Button>(R.id.btnSubmit).setOnClickListener {
                    // Submit needs a chosen option. Index 1 without finished grading opens the
                    // grading screen first; every other case asks the server for the record status
                    // before committing.
                    when {
                        modelIndex < 0 -> {
                            showToast(getString(R.string.请选择处理方式))
                        }
                        modelIndex == 1 -> {
                            if (hasMorality) {
                                checkStatus()
                            } else {
                                // Adds "source" and "lst" into the activity's own extras bundle,
                                // with a one-student list built from studentName, and passes that
                                // bundle to the grading screen.
                                intent.extras.also {
                                    val stu = BaseDir()
                                    stu.name = this.studentName
                                    it?.putString("source", "write")
                                    it?.putString("lst", GsonUtil.toJson(arrayListOf(stu)))
                                    startActivityForResult(MoralityGradeActivity_v2::class.java, it!!, REQ_MORA)
                                }
                            }
                        }
                        else -> {
                            checkStatus()
                        }
                    }
                }
            }
        }
    }

    /**
     * Inflates one label/value row for llContent.
     */
    private fun inflaterView(content: String): View {
        return LayoutInflaterUtils.inflateNormalContent(this, content)
    }

    /**
     * The position of each add sets the index that modelIndex and the submit branches rely on.
     */
    private fun addStatus() {
        dataStatus.add(BaseDir().apply { name = getString(R.string.已与学生沟通处理) })
        dataStatus.add(BaseDir().apply { name = getString(R.string.扣除相应德育考评分) })
        dataStatus.add(BaseDir().apply { name = getString(R.string.other) })
    }

    /**
     * The popup hangs below the title bar; picking an entry stores its index and shows its name in
     * the result field.
     */
    private fun showStatus() {
        PopListUtils.showSinglePop(this, getString(R.string.处理方式), dataStatus, object : PopListUtils.SingleChoiceListener {
            override fun onResult(pos: Int, pop: PopupWindow) {
                pop.dismiss()
                modelIndex = pos
                findViewById<TextView>(R.id.tvRes).text = dataStatus[pos].name
            }
        }).showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle))
    }

    /**
     * List-mode load by checkId. A body of four characters or fewer, such as "null" or "{}", is
     * treated as no record and the page is left as it was.
     */
    private fun getDetails(recordId: Long) {
        showLoading(mTag)
        OkHttpUtil.getInstance().requestAsyncGet(CheckBehaviorApi.GET_SCHOOL_CHECK_DETAILS, mTag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.run {
                    if (this.length > 4) {
                        details = GsonUtil.fromJson(this, BehaviorDetails::class.java) as BehaviorDetails
                        showInView()
                    }
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("checkId", recordId))
    }

    /**
     * Single-record load with the id appended to the URL path; a body of four characters or fewer
     * shows the deleted-record toast instead.
     */
    private fun getInfo(needLoading: Boolean, dtId: Long) {
        this.dtId = dtId
        if (needLoading) showLoading(mTag)
        showLoading(mTag)
        OkHttpUtil.getInstance().requestAsyncGet("${CheckBehaviorApi.GET_RECORD_FOR_NOTICE}$dtId", mTag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let {
                    if (it.length > 4) {
                        details = GsonUtil.fromJson(it, BehaviorDetails::class.java) as BehaviorDetails
                        showInView()
                    } else {
                        showToast("该数据已被删除")
                    }
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    /**
     * Sends note, user id, record id and the chosen option's name text, not its index, as
     * processResult.
     */
    private fun commitDeal() {
        showLoading(tag)
        obj.put("checkId", checkId)
        obj.put("processNote", findViewById<ClearEditText>(R.id.edtInput).text.toString().trim())
        obj.put("userId", user_2?.id)
        obj.put("processResult", dataStatus[modelIndex].name)
        OkHttpUtil.getInstance().requestPostJson(CheckBehaviorApi.DEAL_DISCIPLINE, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // After success the back key reports a result. Single mode only toasts; list mode
                // waits 500 ms on the main looper and then calls getNext.
                hasMorality = false
                needResult = true
                dismissLoading()
                if (params.isEmpty()) {
                    ToastUtils.showIconToast(R.drawable.patrol_approve_success, getString(R.string.处理成功))
                } else {
                    Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                        override fun run() {
                            getNext(true, "")
                        }
                    }, 500)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), obj.toString())
    }

    /**
     * Fetches the next record with the intent's query list, after dropping the entry at index 4
     * and appending processStatus 0.
     */
    private fun getNext(needToast: Boolean, msg: String) {
        showLoading(mTag)
        params.removeAt(4)
        params.add(Param("processStatus", 0))
        OkHttpUtil.getInstance().requestAsyncGet(CheckBehaviorApi.GET_NEXT_DISCIPLINE, mTag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                resp?.data?.apply {
                    // If a next record exists it replaces details and is shown; a non-empty msg
                    // other than the text "null" is then shown with an extra prompt for choosing
                    // the next step.
                    if (this.length > 4) {
                        if (needToast)
                            ToastUtils.showIconToast(R.drawable.patrol_approve_success, "处理成功，进入下一条")
                        details = GsonUtil.fromJson(this, BehaviorDetails::class.java) as BehaviorDetails
                        showInView()
                        if (msg.isNotEmpty() && msg != "null") {
                            showConfirm("$msg,请选择下一步操作")
                        }
                    } else {
                        // No next record: a msg is shown in the dialog, otherwise the screen
                        // reports completion and returns an empty result.
                        if (msg.isNotEmpty() && msg != "null") {
                            showConfirm(msg)
                        } else {
                            ToastUtils.showIconToast(R.drawable.patrol_approve_success, "已全部处理完成")
                            setResultOk(Bundle())
                        }
                    }
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), params)
    }

    /**
     * Asks the server about checkId before committing. Data equal to "2" blocks the commit: single
     * mode only shows the server message, list mode skips to the next record and passes that
     * message on. Any other data goes to commitDeal; a null body does nothing.
     */
    private fun checkStatus() {
        showLoading(mTag)
        OkHttpUtil.getInstance().requestAsyncGet(CheckBehaviorApi.CHECK_RECORD_STATUS, mTag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                resp?.data?.apply {
                    if (this == "2") {
                        if (params.isEmpty())
                            showToast("${resp.msg}")
                        else {
                            hasMorality = false
                            getNext(false, "${resp.msg}")
                        }
                    } else {
                        commitDeal()
                    }
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("checkId", checkId))
    }

    /**
     * A msg containing 下一步 gets two buttons; action 1 then shows the record getNext already
     * loaded. Every other button or message returns an empty result.
     */
    private fun showConfirm(msg: String?) {
        if (msg != null) {
            MessageDialog.createWithShowButtons(msg.contains("下一步"), "#提示#", msg, "#返回列表#", if (msg.contains("下一步")) "#进入下一条#" else "#返回列表#").apply {
                setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
                    override fun onClick(view: View?, action: Int) {
                        if (action == 1) {
                            if (msg.contains("下一步")) {
                                showInView()
                            } else {
                                setResultOk(Bundle())
                            }
                        } else {
                            setResultOk(Bundle())
                        }
                    }
                })
            }.show(supportFragmentManager, mTag)
        }
    }

    /**
     * A fresh adapter is built on each call and bound to the grid. Entries containing "pic_add"
     * ignore clicks, entries containing "del" are removed, and other entries open the preview.
     */
    private fun setImgAdapter() {
        adapter = ImgAdapter(pic, this).apply {
            setEditable(8)
        }
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                if (!data.contains("pic_add")) {
                    if (data.contains("del")) {
                        pic.removeAt(pos)
                        // After a removal a placeholder is put back at the front if it is missing;
                        // for example [a, b] with b removed becomes [pic_add, a].
                        if (pic.size > 0 && !pic[0].contains("pic_add")) {
                            pic.add(0, "drawable/pic_add.png")
                        } else if (pic.isEmpty()) {
                            pic.add(0, "drawable/pic_add.png")
                        }
                        adapter.notifyDataSetChanged()
                    } else
                        showImgDialog(pic, pos)
                }
            }
        })
    }

    /**
     * The grid is refreshed when the preview closes, because the dialog receives the same pic
     * list.
     */
    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        ImgShowDialog.createWithListAndPosition(pic, pos).apply {
            setOnDismiss {
                adapter.notifyDataSetChanged()
            }
        }.run {
            show(this@WriteBehaviorActivity.supportFragmentManager, this@WriteBehaviorActivity.mTag)
        }
    }

    /**
     * Only an OK result for REQ_MORA that carries extras continues the flow: the status check
     * starts and grading is marked as done.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_MORA) {
            data?.extras?.run {
                checkStatus()
                hasMorality = true
            }
        }
    }
}
