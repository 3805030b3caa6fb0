/*
 * Shows one lesson-change application and lets the target teacher approve or reject it. The data
 * comes either from a JSON "record" extra, which is parsed and shown at once, or from an applyId
 * extra, which triggers a GET request. setUI fills the source and target columns and the status
 * icon from the shared detail field. The agree and disagree buttons open a confirm dialog, which
 * then sends a PUT with the decision. The type extra chooses between the applicant view (1) and
 * the approval view.
 */
package com.norroza.online.edu.view.activity.class_schedule

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.class_schedule.TChangeLessonRecord
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONObject

import unnamed.ImageLoader2
import unnamed.ToastUtils
import unnamed.keyValue
import unnamed.txtRes

class TChangeLessonDetailActivity : UIActivity() {
    private val tag = this.javaClass.name
    /**
     * Stays -1 unless the extras carry a positive applyId. That value is sent as courseApplyId
     * when the detail is fetched.
     */
    private var applyId = -1
    /**
     * A value of 1 gives the applicant title and makes the status icon follow applyStatus. Any
     * other value gives the approval title and makes the icon follow targetUserAgree, and only
     * exactly 2 can reveal the bottom buttons.
     */
    private var type = 1
    /**
     * Stays null until the record extra is parsed or the fetch returns. setUI does nothing while
     * it is null, and agree needs it to be set.
     */
    private var detail: TChangeLessonRecord? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_lesson_detail)
        init()
    }

    private fun init() {
        // Both branches can run. With a positive applyId and a record extra, the record is shown
        // first, and the fetched detail overwrites it when the request returns.
        intent.extras?.let {
            if (it.getInt("applyId", 0) > 0) {
                applyId = it.getInt("applyId")
                type = it.getInt("type", 1)
                getDetail()
            }
            // A record string of zero or one character is treated as absent.
            if (it.getString("record", "").length > 1) {
                type = it.getInt("type", 1)
                detail = GsonUtil.fromJson(it.getString("record", ""), TChangeLessonRecord().javaClass) as TChangeLessonRecord
                setUI()
            }
        }
        // 标题取决于从 extras 中读取的 type
        val tvTitle = findViewById<CustomTitleBar>(R.id.cvTitle)
        tvTitle.setTitleWithBack(if (type == 1) this.resources.getString(R.string.change_lesson_detail) else this.resources.getString(R.string.change_lesson_approve_detail), this)
        // The values 2 and 3 are the agree codes that agree sends to the server, meaning approve
        // and reject.
        findViewById<Button>(R.id.btnAgree).setOnClickListener { showConfirm(2) }
        findViewById<Button>(R.id.btnDisagree).setOnClickListener { showConfirm(3) }
    }

    @SuppressLint("SetTextI18n")
    private fun setUI() {
        detail?.let {
            findViewById<TextView>(R.id.tvName).keyValue(R.string.申请人, it.sourceClassTimetable.courseOfflineTeacher)
            findViewById<TextView>(R.id.tvApplyCase).keyValue(R.string.apply_reason, it.reason)
            findViewById<TextView>(R.id.tvTime).keyValue(R.string.launchTime, it.createTime)
            if (!it.sourceAvatar.isNullOrEmpty()) {
                ImageLoader2.loadImageSizedToView(this, findViewById<CircleImageView>(R.id.cvHeader1), it.sourceAvatar)
                ImageLoader2.loadImageSizedToView(this, findViewById<CircleImageView>(R.id.cvHeader), it.sourceAvatar)
            }
            // Builds the week text, a plus sign, the weekday, a space, the time of day, the
            // section name and a trailing space. For example, sourceDay 3 with sourceTimeDay 3
            // gives the Wednesday and afternoon strings. A day outside 1..6 falls to Sunday, and a
            // time outside 0..4 falls to evening.
            findViewById<TextView>(R.id.tvOut).text = "${getString(R.string.周次值, it.sourceWeek)}+${when (it.sourceDay) {
                1 -> getString(R.string.周一)
                2 -> getString(R.string.周二)
                3 -> getString(R.string.周三)
                4 -> getString(R.string.周四)
                5 -> getString(R.string.周五)
                6 -> getString(R.string.周六)
                else -> getString(R.string.周日)
            }} ${when (it.sourceTimeDay) {
                0 -> getString(R.string.早上)
                1 -> getString(R.string.上午)
                2 -> getString(R.string.中午)
                3 -> getString(R.string.下午)
                4 -> getString(R.string.傍晚)
                else -> getString(R.string.晚上)
            }}${it.sourceSectionName} "
            findViewById<TextView>(R.id.tvClass).text = it.sourceClassTimetable.classesName
            findViewById<TextView>(R.id.tvTeachName).text = it.sourceClassTimetable.courseOfflineTeacher
            findViewById<TextView>(R.id.tvMajor).text = it.sourceClassTimetable.courseOfflineName

            // Uses the same format as tvOut, built from the target week, day, time-of-day and
            // section fields.
            findViewById<TextView>(R.id.tvIn).text = "${getString(R.string.周次值, it.targetWeek)}+${when (it.targetDay) {
                1 -> getString(R.string.周一)
                2 -> getString(R.string.周二)
                3 -> getString(R.string.周三)
                4 -> getString(R.string.周四)
                5 -> getString(R.string.周五)
                6 -> getString(R.string.周六)
                else -> getString(R.string.周日)
            }} ${when (it.targetTimeDay) {
                0 -> getString(R.string.早上)
                1 -> getString(R.string.上午)
                2 -> getString(R.string.中午)
                3 -> getString(R.string.下午)
                4 -> getString(R.string.傍晚)
                else -> getString(R.string.晚上)
            }}${it.targetSectionName} "
            val targetClassTimetable = it.targetClassTimetable
            if (targetClassTimetable != null) {
                if (!it.targetAvatar.isNullOrEmpty()) {
                    ImageLoader2.loadImageWithCache(this, findViewById<CircleImageView>(R.id.cvHeader2), it.targetAvatar)
                }
                findViewById<TextView>(R.id.tvClass2).text = targetClassTimetable.classesName
                findViewById<TextView>(R.id.tvTeachName2).text = targetClassTimetable.courseOfflineTeacher
                findViewById<TextView>(R.id.tvMajor2).text = targetClassTimetable.courseOfflineName
                val userId = targetClassTimetable.userId
                // The bottom bar appears only when the target timetable's userId equals user_2's
                // id, targetUserAgree is 1 and type is 2. A null user_2 makes the comparison
                // false, so the bar keeps its layout visibility.
                if (userId.toLong() == user_2?.id && it.targetUserAgree == 1 && type == 2) {
                    findViewById<LinearLayout>(R.id.llBottom).visibility = View.VISIBLE
                }
            }
            // With no target timetable, the right column shows the no-class text and hides the
            // avatar and teacher name.
            if (it.targetClassTimetable == null) {
                findViewById<TextView>(R.id.tvMajor2).txtRes(R.string.无课)
                findViewById<CircleImageView>(R.id.cvHeader2).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvTeachName2).visibility = View.INVISIBLE
            }
            // The chosen status value 1 picks status1 and 2 picks status2. Any other value,
            // including 0 or an unknown code, shows status3.
            when (if (type == 1) it.applyStatus else it.targetUserAgree) {
                1 -> findViewById<ImageView>(R.id.ivState).setImageResource(R.mipmap.change_lesson_status1)
                2 -> findViewById<ImageView>(R.id.ivState).setImageResource(R.mipmap.change_lesson_status2)
                else -> findViewById<ImageView>(R.id.ivState).setImageResource(R.mipmap.change_lesson_status3)
            }
        }

    }

    private fun showConfirm(agree: Int) {
        val msg = if (agree == 2) getString(R.string.是否同意调课申请) else getString(R.string.是否拒绝调课申请)
        val dlg = MessageDialog.createWithTitle(getString(R.string.msg_title), msg)
        // The dialog closes on any button, but only i == 1 sends the decision.
        dlg.setOnMessageDialogListener { view, i ->
            dlg.dismiss()
            if (i == 1) agree(agree, "")
        }
        dlg.show(supportFragmentManager, tag)
    }

    private fun getDetail() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CHANGE_LESSON_OBJ, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Replaces any record taken from the extras, then redraws the views from the
                // fetched detail.
                detail = GsonUtil.fromJson(resp?.data, TChangeLessonRecord().javaClass) as TChangeLessonRecord
                setUI()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("courseApplyId", applyId))
    }

    /**
     * Sends courseAdjustApplyId and the state as parameters of a PUT. detail must already be
     * loaded, or the non-null assertion throws before any request is made.
     */
    private fun agree(state: Int, content: String) {
        showLoading(tag)
        val json = JSONObject()
        detail!!.let {
            json.put("courseAdjustApplyId", it.id)
            json.put("agree", state)
            OkHttpUtil.getInstance().requestPut(Api().APPROVE_CHANGE_LESSON, tag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    if (state == 2) ToastUtils.showResToast(R.string.已同意调课) else ToastUtils.showResToast(R.string.已拒绝调课)
                    // After the success toast, finishAtTime is called with 500.
                    finishAtTime(500L)
                    dismissLoading()
                }

                // On failure only a toast appears, and the screen stays open so the decision can
                // be tried again.
                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken(), Param("courseAdjustApplyId", it.id), Param("agree", state))
        }
    }
}
