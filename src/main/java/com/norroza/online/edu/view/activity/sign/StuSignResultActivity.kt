/*
 * Shows the outcome of a student's sign-in, built from JSON strings passed in the launching
 * intent's extras. init reads an optional "result" string, which showSignResult turns into the
 * result panel, and an optional "record" string, which showSignDetailInfo turns into a list of
 * "key：value" rows that initContent renders into llRecord. Both paths write the same tvDesc and
 * ivState views, so the one that runs later decides what is shown. A record with sign status 3
 * also calls getReSignNum, which posts a request and shows or enables the resign button from the
 * reply. That button opens StuApplyReSignActivity with the signId taken from the record.
 */
package com.norroza.online.edu.view.activity.sign

import android.graphics.Color
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.sign.ResStuSignRecordList
import com.norroza.online.edu.api.bean.response.sign.StuSignResultBean
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar

import org.json.JSONObject

import unnamed.DateUtils
import com.bumptech.glide.Glide
import unnamed.ToastUtils
import unnamed.txtRes
import unnamed.format1

/**
 * Description: 签到结果
 */
class StuSignResultActivity : UIActivity() {
    private val tag = javaClass.name
    /**
     * Set only when a "result" extra is present; once the result branches have run, it replaces
     * their description with the wait_upload text.
     */
    private var offline = false
    /**
     * Stays -1 unless a record is shown; the click listener reads the value at click time, not at
     * registration.
     */
    private var signId = -1//签到id【补签使用】
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stu_sign_result)
        init()
    }

    private fun init() {
        val cvTitle = findViewById<CustomTitleBar>(R.id.cvTitle)
        cvTitle.setTitleWithBack(getString(R.string.签到结果), this)
        // Both extras may be present; the result is applied first and the record second, so the
        // record's title, icon and description overwrite the result's.
        intent.extras?.let {
            val result = it.getString("result", "")
            if (!result.isNullOrEmpty()) {
                offline = it.getBoolean("offline", false)
                showSignResult(result)
            }
            val record = it.getString("record", "")
            if (!record.isNullOrEmpty()) {
                showSignDetailInfo(record)
            }
        }
        findViewById<Button>(R.id.btnResign).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("signId", signId)
            startActivity(StuApplyReSignActivity().javaClass, bundle)
        }
    }

    private fun showSignResult(str: String) {
        // The cast assumes the parse gives a non-null bean; init only calls this with a non-empty
        // string.
        val bean = GsonUtil.fromJson(str, StuSignResultBean().javaClass) as StuSignResultBean
        findViewById<LinearLayout>(R.id.llInfo).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvResultDesc).visibility = View.VISIBLE
        // Each branch tests for a substring, and the first match wins in the order 1, 2, 3. For
        // example "23" takes the "2" branch and "13" takes the "1" branch, whose tvDesc becomes
        // Tips plus the sign_ex1 and sign_ex3 lines, replacing the signWarnDesc set just before.
        when {
            bean.signErrorType.contains("1") -> {
                findViewById<TextView>(R.id.tvState).txtRes(R.string.签到成功)
                findViewById<TextView>(R.id.tvDesc).text = resources.getText(R.string.signWarnDesc)
                Glide.with(this)
                    .load(R.drawable.sign_result_warn)
                    .into(findViewById(R.id.ivState))
                findViewById<TextView>(R.id.tvDesc).text = getString(R.string.Tips) + ":" + getSignErr(bean.signErrorType)
            }
            bean.signErrorType.contains("2") -> {
                findViewById<TextView>(R.id.tvState).txtRes(R.string.签到成功)
                // When the value is exactly "2", tvDesc keeps whatever text it already has; any
                // longer value such as "23" gets signWarnDesc.
                if (bean.signErrorType != "2")
                    findViewById<TextView>(R.id.tvDesc).text = resources.getText(R.string.signWarnDesc)
                Glide.with(this)
                    .load(R.drawable.sign_result_warn)
                    .into(findViewById(R.id.ivState))
            }
            bean.signErrorType.contains("3") -> {
                findViewById<TextView>(R.id.tvState).txtRes(R.string.签到成功)
                findViewById<TextView>(R.id.tvDesc).text = resources.getText(R.string.signWarnDesc)
                Glide.with(this)
                    .load(R.drawable.sign_result_warn)
                    .into(findViewById(R.id.ivState))
                findViewById<TextView>(R.id.tvDesc).text = getString(R.string.Tips) + ":" + getSignErr(bean.signErrorType)
            }
            else -> {
                findViewById<TextView>(R.id.tvDesc).text = ""
                findViewById<TextView>(R.id.tvState).txtRes(R.string.签到成功)
                // With no 1, 2 or 3 in signErrorType, errorType alone chooses between the warning
                // and success icons.
                if (bean.errorType == "2") {
                    Glide.with(this)
                            .load(R.drawable.sign_result_warn)
                            .into(findViewById(R.id.ivState))
                } else {
                    Glide.with(this)
                            .load(R.drawable.sign_result_success)
                            .into(findViewById(R.id.ivState))
                }
            }
        }
        if (offline) {
            findViewById<TextView>(R.id.tvDesc).txtRes(R.string.wait_upload)
        }

        findViewById<TextView>(R.id.tvClass).text = bean.className
        if (!bean.courseName.isNullOrEmpty())
            findViewById<TextView>(R.id.tvCourse).text = bean.courseName
        else
            findViewById<RelativeLayout>(R.id.rlCourse).visibility = View.GONE
        findViewById<TextView>(R.id.tvName).text = bean.studentName
        findViewById<TextView>(R.id.tvYuan).text = bean.facultyName
        val tvTime = findViewById<TextView>(R.id.tvTime)
        // A time of 1000 or less is treated as unset, and the student's own sign time is shown
        // instead.
        if (bean.time > 1000)
            tvTime.text = DateUtils.formatTimestamp(bean.time, "yyyy-MM-dd HH:mm:ss")
        else
            tvTime.text = DateUtils.formatTimestamp(bean.studentSignTime, "yyyy-MM-dd HH:mm:ss")
    }

    /**
     * Styles only the first occurrence of value in all; value must occur in it, because indexOf
     * returns -1 otherwise and setSpan rejects a negative start.
     */
    private fun setBigText(all: String, value: String, color: String = "#333333", size: Float = 1.0f): SpannableString {
        val indexStart = all.indexOf(value)
        val style = SpannableString(all)
        style.setSpan(RelativeSizeSpan(size), indexStart, indexStart + value.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val colorStyle = SpannableString(style)
        colorStyle.setSpan(ForegroundColorSpan(Color.parseColor(color)), indexStart, indexStart + value.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return colorStyle
    }

    private fun showSignDetailInfo(string: String) {
        // Replaces the title set in init, so a record screen is titled as sign-in info.
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.signInInfo), this)
        val bean = GsonUtil.fromJson(string, ResStuSignRecordList.ListBean().javaClass) as ResStuSignRecordList.ListBean
        findViewById<LinearLayout>(R.id.llRecord).visibility = View.VISIBLE
        val next = ArrayList<String>()
        // Every row joins its label and value with the full-width colon "：", which initContent
        // splits on.
        next.add(String.format(getString(R.string.self_sign) + "：%s", DateUtils.formatTimestamp(bean.createTime, "yyyy-MM-dd HH:mm")))
        // Types 1, 3 and 5 add a course-name row, types 2 and 4 add only the type row, and any
        // other value adds neither.
        when (bean.signType) {
            1 -> {
                next.add(String.format(getString(R.string.signType) + "：%s", getString(R.string.lessonSignIn)))
                next.add(String.format(getString(R.string.课程名称) + "：%s", bean.courseName))
            }
            2 -> {
                next.add(String.format(getString(R.string.signType) + "：%s", getString(R.string.classSignIn)))
            }
            5 -> {
                next.add(String.format(getString(R.string.signType) + "：%s", getString(R.string.竞赛活动签到)))
                next.add(String.format(getString(R.string.课程名称) + "：%s", bean.courseName))
            }
            3 -> {
                next.add(String.format(getString(R.string.signType) + "：%s", getString(R.string.班会签到)))
                next.add(String.format(getString(R.string.课程名称) + "：%s", bean.courseName))
            }
            4 -> {
                next.add(String.format(getString(R.string.signType) + "：%s", getString(R.string.兴趣小组签到)))
            }
        }
        when (bean.signStatus) {
            1 -> {
                Glide.with(this)
                        .load(R.drawable.sign_result_state1)
                        .into(findViewById(R.id.ivState))
                if (bean.signType == 2)
                    next.add(String.format(getString(R.string.签到班级) + "：%s", bean.className))
                // With no user sign time, the record's creation time, formatted to the minute, is
                // shown instead.
                if (bean.userSignTime.isNullOrEmpty())
                    next.add(String.format(getString(R.string.签到时间) + "：%s", DateUtils.formatTimestamp(bean.createTime, "yyyy-MM-dd HH:mm")))
                else
                    next.add(String.format(getString(R.string.签到时间) + "：%s", bean.userSignTime))
                // The "0" check comes first, so a value such as "02" counts as success. Note that
                // the "2" branch writes the success text into tvDesc rather than tvState.
                when {
                    bean.errorType.contains("0") -> {
                        findViewById<TextView>(R.id.tvState).txtRes(R.string.签到成功)
                        Glide.with(this)
                                .load(R.drawable.sign_result_state1)
                                .into(findViewById(R.id.ivState))
                    }
                    bean.errorType.contains("2") -> {
                        findViewById<TextView>(R.id.tvDesc).txtRes(R.string.签到成功)
                        Glide.with(this)
                                .load(R.drawable.sign_result_state3)
                                .into(findViewById(R.id.ivState))
                    }
                    else -> {
                        findViewById<TextView>(R.id.tvDesc).txtRes(R.string.签到异常)
                        Glide.with(this)
                                .load(R.drawable.sign_result_state3)
                                .into(findViewById(R.id.ivState))
                        next.add(String.format(getString(R.string.异常原因) + "：%s", getSignErr(bean.errorType)))
                    }
                }
            }
            3 -> {
                // Status 1 on the student's information shows signStatusStr. A class-meeting sign
                // (type 3) with conferenceType 8 or 9 and student status outside 5..6 shows
                // studentStatusInformationStr; for example type 3, conference 8, status 4 does.
                // Otherwise type 3 shows signStatusStr and other types show
                // studentStatusInformationStr.
                findViewById<TextView>(R.id.tvDesc).text =
                        if (bean.studentStatusInformation == 1) {
                            bean.signStatusStr
                        } else if (bean.signType == 3 && bean.conferenceType != 7 && 8 <= bean.conferenceType && 9 >= bean.conferenceType &&
                                (5 > bean.studentStatusInformation || 6 < bean.studentStatusInformation))
                            bean.studentStatusInformationStr
                        else {
                            if (bean.signType == 3)
                                bean.signStatusStr
                            else
                                bean.studentStatusInformationStr
                        }
                Glide.with(this)
                        .load(R.drawable.sign_result_state2)
                        .into(findViewById(R.id.ivState))
                // Only status 3 queries the resign count, so only then can the resign button
                // appear.
                getReSignNum(bean.universityId)
            }
            4 -> {
                Glide.with(this)
                        .load(R.drawable.sign_result_state2)
                        .into(findViewById(R.id.ivState))
                findViewById<TextView>(R.id.tvDesc).txtRes(R.string.旷课)
            }
            5 -> {
                Glide.with(this)
                        .load(R.drawable.sign_result_state2)
                        .into(findViewById(R.id.ivState))
                findViewById<TextView>(R.id.tvDesc).txtRes(R.string.请假)
            }
            6 -> {
                Glide.with(this)
                        .load(R.drawable.sign_result_state2)
                        .into(findViewById(R.id.ivState))
                findViewById<TextView>(R.id.tvDesc).txtRes(R.string.迟到)
            }
            7 -> {
                Glide.with(this)
                        .load(R.drawable.sign_result_state2)
                        .into(findViewById(R.id.ivState))
                findViewById<TextView>(R.id.tvDesc).txtRes(R.string.早退)
            }
            else -> {
                findViewById<TextView>(R.id.tvDesc).txtRes(R.string.签到异常)
                // Unlike status 1, userSignTime is inserted as it stands, with no createTime
                // fallback.
                next.add(String.format(getString(R.string.签到时间) + "：%s", bean.userSignTime))
                Glide.with(this)
                        .load(R.drawable.sign_result_state3)
                        .into(findViewById(R.id.ivState))
                next.add(String.format(getString(R.string.异常原因) + "：%s", getSignErr(bean.errorType)))
            }
        }
        // Stored here for the resign button to pass on.
        signId = bean.id
        // Applied after every status branch, so the base colour overrides any colour tvDesc had.
        findViewById<TextView>(R.id.tvDesc).setTextColor(resources.getColor(R.color.base_text_color))
        // Rows are appended after the existing children of llRecord, in the order they were added
        // to next.
        next.forEach {
            findViewById<LinearLayout>(R.id.llRecord)
                    .addView(initContent(it))
        }
    }

    private fun initContent(detail: String): View {
        // With a null root, the attach flag has no effect, and the inflated item itself is
        // returned.
        val view = LayoutInflater.from(this).inflate(R.layout.item_attendance, null, true)
        val tvKey = view.findViewById<TextView>(R.id.tvKey)
        val tvValue = view.findViewById<TextView>(R.id.tvValue)
        if (detail.contains("：")) {
            // trailing empty parts are dropped, so "key：" yields only the key
            val split = detail.split("：".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // The key keeps its colon, and only the first segment after it becomes the value, so
            // "a：b：c" shows key "a：" and value "b".
            tvKey.text = split[0] + "："
            if (split.size > 1)
                tvValue.text = split[1]
            // Rows for the abnormal reason get their value in the error colour.
            if (split[0].contains(getString(R.string.异常原因)))
                tvValue.setTextColor(resources.getColor(R.color.err))
        } else {
            tvKey.text = detail
        }
        return view
    }

    /**
     * Adds one line for each digit 1, 2 or 3 found, always in that order and each ending with
     * "\n". For example "31" gives sign_ex1, then sign_ex3; a value with none of these digits,
     * such as "0", gives an empty string.
     */
    private fun getSignErr(errorType: String): String {
        var str = ""
        if (errorType.contains("1"))
            str += getString(R.string.sign_ex1) + "\n"
        if (errorType.contains("2"))
            str += getString(R.string.sign_ex2) + "\n"
        if (errorType.contains("3"))
            str += getString(R.string.sign_ex3) + "\n"
        return str
    }

    private fun getReSignNum(universityId: Int) {
        // Becomes a comma-joined list of the user's school IDs, such as "3,5". An ID is skipped
        // when its text already occurs anywhere in the list.
        var schoolIds = ""
        MyApplication.getInstance()?.userAllInfo?.let { u ->
            u.userCollegeInfoDTO?.let { list ->
                list.forEach {
                    if (!schoolIds.contains(it.schoolId.toString())) {
                        schoolIds += if (schoolIds.isEmpty()) it.schoolId else "," + it.schoolId
                    }
                }
            }
        }
        // With no school IDs, a toast is shown and no request is sent, so the loading indicator
        // never appears.
        if (schoolIds.isEmpty()) {
            ToastUtils.showResToast(R.string.暂无学校信息)
            return
        }
        showLoading(tag)
        // The body is a JSON array text: the university ID alone when it is positive, otherwise
        // every collected school ID; for example universityId 0 with schools 3 and 5 sends
        // "[3,5]".
        OkHttpUtil.getInstance().requestPostJson(Api().GET_STU_RESIGN_COUNT, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                try {
                    // If data is null or not a JSON object, the constructor throws, and the catch
                    // shows the resign-status query toast.
                    JSONObject(resp?.data)
                        .let {
                            // A nonzero status shows the button, the count is formatted into its
                            // label, and the button can be pressed only while the count is above
                            // zero.
                            findViewById<Button>(R.id.btnResign).visibility = if (it.optInt("status") != 0) View.VISIBLE else View.GONE
                            findViewById<TextView>(R.id.btnResign).format1(R.string.resign_count, it.optInt("count"))
                            findViewById<Button>(R.id.btnResign).isEnabled = it.optInt("count") > 0
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showResToast(R.string.补签状态查询异常)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                // The loading indicator is dismissed on both success and failure, so it never
                // stays up after the call returns.
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), "[" + (if (universityId > 0) universityId.toString() else schoolIds) + "]")
    }
}
