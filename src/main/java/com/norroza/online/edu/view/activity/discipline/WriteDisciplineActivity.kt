/*
 * Loads one discipline record from the server, shows its details and, while it is unhandled, lets
 * an instructor choose how it was handled and submit that choice. init reads the launching extras
 * and calls getInfo, whose callback renders the record through showInView. Submitting either posts
 * straight through commitDeal or, for the score-deduction option, first opens
 * MoralityGradeActivity_v2 and posts when onActivityResult receives a recordId. A successful post
 * sets needResult and reloads the record, and back navigation then reports a result. dtId,
 * modelIndex and obj carry state between these steps.
 */
package com.norroza.online.edu.view.activity.discipline

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import com.norroza.online.edu.R
import com.norroza.online.edu.api.MoralityApi
import com.norroza.online.edu.api.bean.response.BaseDir
import com.norroza.online.edu.api.bean.response.morality_discipline.DisciplineInfo
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutInflaterUtils
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.morality_evaluate.MoralityGradeActivity_v2
import kotlinx.android.synthetic.main.activity_discipline_write.*
import org.json.JSONObject
import unnamed.DateUtils
import unnamed.ToastUtils

/**
 * 教师录入违纪
 */
class WriteDisciplineActivity : UIActivity() {

    private val tag = WriteDisciplineActivity::class.java.name
    /**
     * Set by getInfo and reused by commitDeal and by the reload after a successful commit.
     */
    private var dtId = -1L
    private val dataStatus = ArrayList<BaseDir>()
    /**
     * Index into dataStatus picked in the popup; -1 means nothing is chosen yet, and 1 is the
     * deduction entry because of the order addStatus adds them.
     */
    private var modelIndex = -1

    /**
     * One object serves every commit, so each put replaces the value an earlier commit left under
     * that key.
     */
    private val obj = JSONObject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discipline_write)

        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.disciplineDetails), this)
        tvRes.hint = getString(R.string.请选择值, getString(R.string.处理结果))
        // The shared layout's Cancel works only on WriteBehaviorActivity.
        btnCancel.visibility = View.GONE

        // showInView reads isInstructor only from the request callback, which is why it can be
        // assigned after getInfo starts the request.
        intent.extras?.let {
            // A missing id falls back to -1, and the request is still sent with that value.
            getInfo(true, it.getLong("id", -1L))
            isInstructor = it.getBoolean("isInstructor")
        }

        // Fills the options in a fixed order: 0 for talked with the student, 1 for deduct the
        // morality score, 2 for other.
        addStatus()
    }

    override fun onBackPressed() {
        // needResult becomes true only after a successful commit. In that case the original extras
        // are handed to setResultOk instead of the default back handling, and the !! throws if the
        // activity was started without extras.
        if (needResult) {
            setResultOk(intent.extras!!)
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showInView(details: DisciplineInfo) {
        // Cleared first, because the reload after a commit renders again into the same container.
        llContent.removeAllViews()
        tvType.text = "${getString(R.string.违纪类型)}：${getString(if (details.type == 1) R.string.attDiscipline else R.string.classroomDiscipline)}"
        tvType.isSelected = details.state == 1
        llContent.addView(inflaterView("${getString(R.string.填报时间)}：${DateUtils.formatMillisString(details.createTime, "yyyy/MM/dd HH:mm")}"))
        llContent.addView(inflaterView("${getString(R.string.disciplineTime)}：${details.violateTime}"))
        llContent.addView(inflaterView("${getString(R.string.违纪情节)}：${details.violatePlot}"))
        llContent.addView(inflaterView("${getString(R.string.disciplineDesc)}：${details.descr}"))
        llContent.addView(inflaterView("${getString(R.string.dealOpinion)}：${details.handlingOpinions}"))
        if (isInstructor)
            llContent.addView(inflaterView("${getString(R.string.填报教师)}：${details.reportName}"))
        llContent.addView(inflaterView("${getString(R.string.disciplineLesson)}：${details.course}"))

        //处理状态 1 已处理
        if (details.state == 1) {
            llDeal.visibility = View.GONE
            llResult.visibility = View.VISIBLE

            llResult.removeAllViews()
            llResult.addView(inflaterView("${getString(R.string.处理人)}：${details.handlerName}"))
            llResult.addView(inflaterView("${getString(R.string.处理时间)}：${details.handlerTime}"))
            // Without a score record only the handling result is shown. With one, scoreType 2 is
            // shown with minus signs, so score 4, times 2, singleScore 2 and unit "分" give
            // "-4（2*-2分）" followed by the item name.
            if (details.recordDetailDTO == null) {
                llResult.addView(inflaterView("${getString(R.string.处理结果)}：${details.handlerResult}"))
            } else {
                details.recordDetailDTO.let {
                    llResult.addView(inflaterView(
                        "${getString(R.string.处理结果)}：${details.handlerResult}\n" +
                                (if (it.scoreType == 2) "-" else "+") + it.score + "（${it.times}*" +
                                (if (it.scoreType == 2) "-" else "+") + "${it.singleScore}${it.unit}）${it.name}"
                    ))
                }
            }

            if (!details.remarks.isNullOrEmpty()) {
                llResult.addView(inflaterView("${getString(R.string.attention)}：${details.remarks}"))
            }

        } else {
            llResult.visibility = View.GONE
            // Unhandled records show the handling controls only to instructors; other users see
            // the details alone.
            llDeal.visibility = if (isInstructor) View.VISIBLE else View.GONE

            // Listeners are attached on each render and replace any attached earlier.
            rlRes.setOnClickListener {
                showStatus()
            }

            btnSubmit.setOnClickListener {
                if (modelIndex < 0) {
                    showToast(getString(R.string.请选择处理方式))
                    return@setOnClickListener
                }

                // The deduction option hands the one student over as a single-element JSON list
                // under "lst", together with source "write". The actual commit waits for the grade
                // screen to return a recordId.
                if (modelIndex == 1) {
                    val bundle = intent.extras
                    val studentList = BaseDir()
                    studentList.id = details.userId.toInt()
                    studentList.name = details.studentName
                    bundle?.putString("source", "write")
                    bundle?.putString("lst", GsonUtil.toJsonArrayList(arrayListOf(studentList)))
                    startActivityForResult(MoralityGradeActivity_v2::class.java, bundle!!, REQ_MORA)
                } else {
                    // A recordId of 0 means commitDeal leaves the recordId key unset.
                    commitDeal(0, "")
                }
            }

        }
    }

    private var isInstructor = false
    private var needResult = false

    private fun inflaterView(content: String): View? {
        return LayoutInflaterUtils.inflateNormalContent(this, content)
    }

    /**
     * Only the name is filled in; the popup shows it and commitDeal sends it as handlerResult.
     */
    private fun addStatus() {
        BaseDir().run {
            name = getString(R.string.已与学生沟通处理)
            dataStatus.add(this)
        }

        BaseDir().run {
            name = getString(R.string.扣除相应德育考评分)
            dataStatus.add(this)
        }

        BaseDir().run {
            name = getString(R.string.other)
            dataStatus.add(this)
        }
    }

    private fun showStatus() {
        PopListUtils.showSinglePop(this, getString(R.string.处理方式),
            dataStatus, object : PopListUtils.SingleChoiceListener {
                override fun onResult(pos: Int, window: PopupWindow) {
                    window.dismiss()
                    // Only the index is stored; the label appears in tvRes and is read again from
                    // dataStatus when the choice is committed.
                    modelIndex = pos
                    tvRes.text = dataStatus[pos].name
                }
            }).showAsDropDown(cvTitle)
    }

    //data
    @SuppressLint("SetTextI18n")
    private fun getInfo(needLoading: Boolean, dtId: Long) {
        this.dtId = dtId
        if (needLoading) showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(MoralityApi.GET_DISCIPLINE_DETAILS, tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val info = GsonUtil.fromJson(resp?.data, DisciplineInfo::class.java) as DisciplineInfo
                    showInView(info)
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                    dismissLoading()
                }
            },
            getToken(), Param("id", dtId)
        )
    }

    private fun commitDeal(recordId: Long, result: String) {
        showLoading(tag)
        obj.put("id", dtId)
        obj.put("remarks", edtInput.text.toString().trim())
        // Only a positive recordId, which comes from the grade screen, is added to the request.
        if (recordId > 0) {
            obj.put("recordId", recordId)
        }
        obj.put("handlerResult", dataStatus[modelIndex].name)
        OkHttpUtil.getInstance().requestPostJson(
            MoralityApi.COMMIT_DISCIPLINE, tag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The reload runs without its own loading indicator, and it shows the record
                    // as handled once the server reports state 1.
                    needResult = true
                    getInfo(false, dtId)
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                    dismissLoading()
                }
            }, getToken(), obj.toString()
        )
    }

    private val REQ_MORA = 327
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_MORA && data != null) {
            data.extras?.let {
                // getLong returns 0 when the key is missing, and commitDeal then leaves recordId
                // out of the request.
                val recordId = it.getLong("recordId")
                val result = it.getString("result", "")
                commitDeal(recordId, result)

            }
        }
    }


}
