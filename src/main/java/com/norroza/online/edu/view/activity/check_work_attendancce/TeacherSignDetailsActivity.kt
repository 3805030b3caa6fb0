/*
 * Shows one teacher attendance record, passed in as JSON under the "obj" extra, and lets the
 * teacher start a remedy request for the firstDto or lastDto check when that is allowed. init
 * parses the extras. A record with signStatus 1 is drawn at once; otherwise getRemedyStatus and
 * then getRemedyNum query the server first, and each path ends in showInView, even on failure.
 * showInView first overlays cached offline records through getCacheSign, then fills both rows from
 * signObj. Returning from TeacherRemedyActivity marks the matching check as pending and redraws
 * it, and back navigation then reports a result to the caller.
 */
package com.norroza.online.edu.view.activity.check_work_attendancce

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.TeacherSignApi
import com.norroza.online.edu.api.bean.request.sign.SignUtils
import com.norroza.online.edu.api.bean.response.check_work_attendance.ResTeacherSignIn
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog

import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.ToastUtils
import unnamed.keyValue

class TeacherSignDetailsActivity : UIActivity() {

    /**
     * Used as the loading tag, the HTTP request tag and the image dialog's fragment tag.
     */
    private val tag = javaClass.name

    /**
     * Read from the "universityName" extra, empty when absent, and forwarded unchanged to
     * TeacherRemedyActivity.
     */
    var universityName = ""

    /**
     * Parsed once in init. getCacheSign and onActivityResult then change its firstDto and lastDto
     * in place, and showInView redraws from it, so it is the only source for both rows.
     */
    private var signObj: ResTeacherSignIn? = null

    /**
     * Remaining remedy count from the server; at zero or below, both remedy buttons are disabled.
     */
    private var number = 0
    /**
     * Set only when the GET_REMEDY_STATUS data contains "true". It is required before any remedy
     * button is shown, and it decides whether onActivityResult refetches the count.
     */
    private var remedyOpen = false
    /**
     * Becomes true after any successful remedy submission, so that onBackPressed reports a result
     * to the caller.
     */
    private var needRefresh = false

    /**
     * These request codes tell onActivityResult whether the remedy was for firstDto (REQ_1) or
     * lastDto (REQ_2).
     */
    val REQ_1 = 289
    val REQ_2 = 290

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_sign_details)
        init()
    }

    override fun onBackPressed() {
        // Only after a remedy was submitted; otherwise back finishes without calling setResultOk.
        if (needRefresh)
            setResultOk(Bundle())
        super.onBackPressed()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.考勤详情), this)
        // Without extras, nothing is drawn and no request is made.
        intent?.getExtras()?.let {
            universityName = it.getString("universityName", "")
            signObj = GsonUtil.fromJson(it.getString("obj"), ResTeacherSignIn::class.java) as ResTeacherSignIn
            // Status 1 skips both server queries, so remedyOpen stays false and no remedy button
            // can become visible.
            if (signObj?.signStatus == 1) {
                showInView()
            } else
                signObj?.let { getRemedyStatus(it.universityId) }
        }
        // Both photo grids use three columns; their adapters are attached later in showInView.
        findViewById<RecyclerView>(R.id.rvList).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rvList2).layoutManager = GridLayoutManager(this, 3)
        findViewById<TextView>(R.id.tvInfo2).let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (it.text.contains(getString(R.string.离线考勤))) {

                    }
                }
            })
        }
        findViewById<TextView>(R.id.tvInfo1).let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (it.text.contains(getString(R.string.离线考勤))) {

                    }
                }
            })
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showInView() {
        signObj?.let {
            findViewById<TextView>(R.id.tvName).let { tv -> tv.text = it.courseOfflineName }
            // getCacheSign must run here, before the rows below read firstDto and lastDto, so that
            // cached offline data replaces the server values.
            getCacheSign()
            // dayWeek values 1 to 6 map to fixed day strings, and any other value (for example 0
            // or 7) falls to R.string.周日. timeDay values 0 to 4 map the same way, and any other
            // value gives R.string.晚上.
            findViewById<TextView>(R.id.tvLesson).let { tv ->
                tv.text = getString(R.string.课程节次) + "：" + getString(R.string.周次值, it.weekNumber) + "+" + when (it.dayWeek) {
                    1 -> getString(R.string.周一)
                    2 -> getString(R.string.周二)
                    3 -> getString(R.string.周三)
                    4 -> getString(R.string.周四)
                    5 -> getString(R.string.周五)
                    6 -> getString(R.string.周六)
                    else -> getString(R.string.周日)
                } + " " + when (it.timeDay) {
                    0 -> getString(R.string.早上)
                    1 -> getString(R.string.上午)
                    2 -> getString(R.string.中午)
                    3 -> getString(R.string.下午)
                    4 -> getString(R.string.傍晚)
                    else -> getString(R.string.晚上)
                } + it.timeStr + " \n" + getString(R.string.上课时间) + "：" + DateUtils.formatTimestamp(it.startTime, "yyyy-MM-dd HH:mm") + "~" +
                        DateUtils.formatTimestamp(it.endTime, "yyyy-MM-dd HH:mm") + "\n" + getString(R.string.上课班级) + "：" +
                        it.classesName + "\n" + getString(R.string.上课地点) + "：" + it.room
            }
            // A positive updateTime means the first check was recorded. State 1 shows the time in
            // blue, state 5 shows a blue remedied label with no time, and any other state shows
            // the time in the warning color.
            findViewById<TextView>(R.id.tvType1).let { tv ->
                tv.text = if (it.firstDto.updateTime > 0) {
                    val textPre = getString(R.string.上课考勤) + "     "
                    val textCenter = when (it.firstDto.state) {
                        1 -> getString(R.string.正常) + "  " + DateUtils.formatTimestamp(it.firstDto.updateTime, "HH:mm:ss") + "  " + getString(R.string.已考勤) + " "
                        5 -> getString(R.string.正常_补卡)
                        else -> getString(R.string.未按时考勤) + "  " + DateUtils.formatTimestamp(it.firstDto.updateTime, "HH:mm:ss") + "  " + getString(R.string.已考勤) + " "
                    }
                    val color = when (it.firstDto.state) {
                        1, 5 -> AppConfig.colorBlue
                        else -> AppConfig.COLOR_WARN
                    }
                    // The remedy controls are changed only for states other than 1 and 5, so a
                    // normal or already remedied check keeps the button as laid out.
                    if (it.firstDto.state != 1 && it.firstDto.state != 5) {
                        // Visible only when more than 11 * 60 * 1000 = 660000 ms have passed since
                        // endTime by server time, remedy is open and applyState is not "1". For
                        // example, an endTime of 10:00 with a server time of 10:12 gives 720000
                        // ms, which passes. INVISIBLE keeps the layout space.
                        findViewById<TextView>(R.id.tvRemedy1)?.let { remedy ->
                            remedy.visibility = if ((getServerTime() - it.endTime) > (11 * 60 * 1000) && remedyOpen && it.firstDto.applyState != "1") View.VISIBLE else View.INVISIBLE
                        }
                        // applyState "0" means pending: the text switches and the button is
                        // disabled, and nothing in this file enables it again.
                        findViewById<TextView>(R.id.tvRemedy1).text = if (it.firstDto.applyState == "0") {
                            findViewById<TextView>(R.id.tvRemedy1).isEnabled = false
                            getString(R.string.补卡审批中)
                        } else getString(R.string.补卡)
                    }
                    // The status part is drawn at 0.7 relative size in the chosen color.
                    SpanStringUtils.setColorSizeText(textPre + textCenter, textCenter, color, 0.7f)
                } else {
                    // No record: if the location contains the R.string.离线 text, it is shown as-is.
                    // Otherwise the remedy controls are set up, and the label reads remedied when
                    // applyState is "1" and not-checked in all other cases.
                    val textCenter = if (it.firstDto.location.isNullOrEmpty() || !it.firstDto.location.contains(getString(R.string.离线))) {
                        findViewById<TextView>(R.id.tvRemedy1)?.let { remedy ->
                            remedy.visibility = if ((getServerTime() - it.endTime) > (11 * 60 * 1000) && remedyOpen && it.firstDto.applyState != "1") View.VISIBLE else View.INVISIBLE
                        }
                        findViewById<TextView>(R.id.tvRemedy1).text = if (it.firstDto.applyState == "0") {
                            findViewById<TextView>(R.id.tvRemedy1).isEnabled = false
                            getString(R.string.补卡审批中)
                        } else getString(R.string.补卡)
                        if (it.firstDto.applyState == "1") getString(R.string.正常_补卡) else getString(R.string.未考勤)
                    } else it.firstDto.location
                    // Here only state 1 is blue; every other state, including 5, uses COLOR_ERR.
                    SpanStringUtils.setColorSizeText(getString(R.string.上课考勤) + "     " + textCenter, textCenter, if (it.firstDto.state == 1) AppConfig.colorBlue
                    else AppConfig.COLOR_ERR, 0.7f)
                }
            }
            // A null or empty location shows an empty value.
            findViewById<TextView>(R.id.tvInfo1).let { tv ->
                tv.keyValue(R.string.考勤位置, if (it.firstDto.location.isNullOrEmpty()) "" else it.firstDto.location)
            }
            // Same rules as the first row, applied to lastDto and tvRemedy2.
            findViewById<TextView>(R.id.tvType2).let { tv ->
                tv.text = if (it.lastDto.updateTime > 0) {
                    val textPre = getString(R.string.下课考勤) + "     "
                    val textCenter = when (it.lastDto.state) {
                        1 -> getString(R.string.正常) + "  " + DateUtils.formatTimestamp(it.lastDto.updateTime, "HH:mm:ss") + "  " + getString(R.string.已考勤) + " "
                        5 -> getString(R.string.正常_补卡)
                        else -> getString(R.string.未按时考勤) + "  " + DateUtils.formatTimestamp(it.lastDto.updateTime, "HH:mm:ss") + "  " + getString(R.string.已考勤) + " "
                    }
                    val color = when (it.lastDto.state) {
                        1, 5 -> AppConfig.colorBlue
                        else -> AppConfig.COLOR_WARN
                    }
                    if (it.lastDto.state != 1 && it.lastDto.state != 5) {
                        findViewById<TextView>(R.id.tvRemedy2)?.let { remedy ->
                            remedy.visibility = if ((getServerTime() - it.endTime) > (11 * 60 * 1000) && remedyOpen && it.lastDto.applyState != "1") View.VISIBLE else View.INVISIBLE
                        }
                        findViewById<TextView>(R.id.tvRemedy2).text = if (it.lastDto.applyState == "0") {
                            findViewById<TextView>(R.id.tvRemedy2).isEnabled = false
                            getString(R.string.补卡审批中)
                        } else getString(R.string.补卡)
                    }
                    SpanStringUtils.setColorSizeText(textPre + textCenter, textCenter, color, 0.7f)
                } else {
                    val textCenter = if (it.lastDto.location.isNullOrEmpty() || !it.lastDto.location.contains(getString(R.string.离线))) {
                        findViewById<TextView>(R.id.tvRemedy2)?.let { remedy ->
                            remedy.visibility = if ((getServerTime() - it.endTime) > (11 * 60 * 1000) && remedyOpen && it.lastDto.applyState != "1") View.VISIBLE else View.INVISIBLE
                        }
                        findViewById<TextView>(R.id.tvRemedy2).text = if (it.lastDto.applyState == "0") {
                            findViewById<TextView>(R.id.tvRemedy2).isEnabled = false
                            getString(R.string.补卡审批中)
                        } else getString(R.string.补卡)
                        if (it.lastDto.applyState == "1") getString(R.string.正常_补卡) else getString(R.string.未考勤)
                    } else it.lastDto.location
                    SpanStringUtils.setColorSizeText(getString(R.string.下课考勤) + "     " + textCenter, textCenter, if (it.lastDto.state == 1) AppConfig.colorBlue
                    else AppConfig.COLOR_ERR, 0.7f)
                }
            }
            findViewById<TextView>(R.id.tvInfo2).let { tv ->
                tv.keyValue(R.string.考勤位置, if (it.lastDto.location.isNullOrEmpty()) "" else it.lastDto.location)
            }

            // photoUrl is a comma-separated list. A null value attaches no adapter, while an empty
            // string still gives one empty entry because split returns [""].
            it.firstDto.photoUrl?.let {
                val pic = ArrayList<String>()
                pic.addAll(it.split(","))
                val imgAdapter = ImgAdapter(pic, this)

                findViewById<RecyclerView>(R.id.rvList).adapter = imgAdapter
                imgAdapter.setEditable(8)
                // A tap opens the preview at the tapped position within the same list.
                imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
                    override fun onItemClicked(pos: Int, data: String) {
                        showImgDialog(pic, pos)
                    }

                })
            }
            it.lastDto.photoUrl?.let {
                val pic = ArrayList<String>()
                pic.addAll(it.split(","))
                val imgAdapter = ImgAdapter(pic, this)
                imgAdapter.setEditable(8)
                findViewById<RecyclerView>(R.id.rvList2).adapter = imgAdapter

                imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
                    override fun onItemClicked(pos: Int, data: String) {
                        showImgDialog(pic, pos)
                    }
                })
            }
            //补签
            findViewById<TextView>(R.id.tvRemedy1).setOnClickListener(object : View.OnClickListener {
                // The listener captures signObj as it was during this showInView call. The bundle
                // carries the first check's type, its id as detailsId and its signTeacherId as
                // teacherId.
                override fun onClick(v: View?) {
                    val bundle = Bundle().apply {
                        putInt("type", it.firstDto.type)
                        putLong("detailsId", it.firstDto.id)
                        putLong("universityId", it.universityId)
                        putLong("endTime", it.endTime)
                        putString("universityName", universityName)
                        putLong("teacherId", it.firstDto.signTeacherId)
                    }
                    // The outcome returns to onActivityResult under REQ_1.
                    startActivityForResult(TeacherRemedyActivity::class.java, bundle, REQ_1)
                }
            })
            findViewById<TextView>(R.id.tvRemedy2).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val bundle = Bundle().apply {
                        putInt("type", it.lastDto.type)
                        putLong("detailsId", it.lastDto.id)
                        putLong("endTime", it.endTime)
                        putString("universityName", universityName)
                        putLong("universityId", it.universityId)
                        putLong("teacherId", it.lastDto.signTeacherId)
                    }
                    // REQ_2 routes the outcome to the lastDto branch of onActivityResult.
                    startActivityForResult(TeacherRemedyActivity::class.java, bundle, REQ_2)
                }

            })
        }

    }

    /**
     * 如果是离线考勤，不确定是否已上传服务器，如果还在离线缓存，则重新显示数据
     */
    private fun getCacheSign() {
        // Each cached record whose non-null id equals firstDto.id or lastDto.id overwrites
        // position, time and photos and sets the location to the R.string.离线考勤 text; a single
        // record can match both. This runs only inside showInView's signObj let, so signObj is
        // non-null here.
        SignUtils().tSignRecord?.forEach {
            if (it.id != null && it.id!! == signObj!!.firstDto.id) {
                signObj!!.firstDto.latitude = it.latitude
                signObj!!.firstDto.longitude = it.longitude
                signObj!!.firstDto.updateTime = it.updateTime
                signObj!!.firstDto.photoUrl = it.photoUrl
                signObj!!.firstDto.location = getString(R.string.离线考勤)
            }
            if (it.id != null && it.id!! == signObj!!.lastDto.id) {
                signObj!!.lastDto.latitude = it.latitude
                signObj!!.lastDto.longitude = it.longitude
                signObj!!.lastDto.updateTime = it.updateTime
                signObj!!.lastDto.photoUrl = it.photoUrl
                signObj!!.lastDto.location = getString(R.string.离线考勤)
            }
        }
    }

    /**
     * 图片放大预览
     *
     * @param pic 图片集合
     * @param pos 位置
     */

    fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        // The dialog opens on pos within pic.
        ImgShowDialog.createWithListAndPosition(pic, pos).apply {
            setOnDismiss {
            }
            // The qualified this picks the activity's tag rather than any tag member of the apply
            // receiver.
            show(supportFragmentManager, this@TeacherSignDetailsActivity.tag)
        }
    }

    private fun getRemedyNum(universityId: Long) {
        // The loading view stays up until the response; it is dismissed on both success and
        // failure.
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(TeacherSignApi.GET_REMEDY_NUM, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let {
                    number = it.toInt()
                    // Zero or negative disables both buttons before showInView runs.
                    if (number <= 0) {
                        findViewById<TextView>(R.id.tvRemedy1).isEnabled = false
                        findViewById<TextView>(R.id.tvRemedy2).isEnabled = false
                    }
                    // Shows the count hint, with the number colored green.
                    findViewById<TextView>(R.id.tvRemedyNum)?.let {
                        it.visibility = View.VISIBLE
                    }
                    val tv = getString(R.string.补签次数提示, number)
                    findViewById<TextView>(R.id.tvRemedyNum)?.let {
                        it.text = SpanStringUtils.setTextColor(tv, number.toString(), AppConfig.colorGreen)
                    }
                    // Redraws with the new count. When resp or its data is null, only the loading
                    // view is dismissed and nothing is redrawn.
                    showInView()
                }
                dismissLoading()
            }

            // On failure, an error toast is shown and the record is still drawn.
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                showInView()
            }
        }, getToken(), Param("universityId", universityId))
    }

    private fun getRemedyStatus(universityId: Long) {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(TeacherSignApi.GET_REMEDY_STATUS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Dismissed first, because getRemedyNum shows its own loading view.
                dismissLoading()
                resp?.data?.let {
                    // This is a substring check: any data containing "true" opens remedy and
                    // chains to getRemedyNum, which draws; any other data draws at once; null data
                    // draws nothing.
                    if (it.contains("true")) {
                        remedyOpen = true
                        getRemedyNum(universityId)
                    } else showInView()
                }
            }

            // On failure, remedyOpen stays false, so the record is drawn without remedy buttons.
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                showInView()
            }
        }, getToken(), Param("universityId", universityId))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results change state; a cancelled return leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQ_1 -> {
                    needRefresh = true
                    // Marks the first check as pending locally, so the redraw shows the pending
                    // label and disables tvRemedy1 without refetching the record.
                    signObj!!.firstDto.applyState = "0"
                    // With remedy open, the count is refetched and that request redraws; otherwise
                    // the screen redraws directly.
                    if (remedyOpen) getRemedyNum(signObj!!.universityId)
                    else showInView()
                }
                REQ_2 -> {
                    needRefresh = true
                    // Same as REQ_1, but for lastDto and tvRemedy2.
                    signObj!!.lastDto.applyState = "0"
                    if (remedyOpen) getRemedyNum(signObj!!.universityId)
                    else showInView()
                }
            }
        }
    }
}
