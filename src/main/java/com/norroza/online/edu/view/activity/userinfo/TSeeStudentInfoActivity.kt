/*
 * Shows a teacher one student's personal information, loaded from the server, and lets the teacher
 * approve or reject the student's pending changes. After the layout is set, init reads userId from
 * the intent and calls getUserInfo. On success the response is parsed into stuUserInfo, and
 * initShow fills the base, contact, other, bank, school and family sections, building every row
 * through getItem. The agree and disagree buttons open a confirmation dialog, and confirming posts
 * status 2 or 3 through approve, which closes the screen on success. Rows that carry the update
 * marker, or have status 0, are drawn red with a dot.
 */
package com.norroza.online.edu.view.activity.userinfo

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.StackView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.JsBaseData
import com.norroza.online.edu.api.bean.response.student_user_info.StuUserInfo
import com.norroza.online.edu.api.bean.response.user_info.BankInfo
import com.norroza.online.edu.api.bean.response.user_info.FamilyInfo
import com.norroza.online.edu.common.adapter.MyPagerAdapter
import com.norroza.online.edu.common.adapter.join_class.MyStackViewAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog

import unnamed.AppConfig
import unnamed.BitmapUtils
import unnamed.ToastUtils

//老师查看学生信息
class TSeeStudentInfoActivity : UIActivity() {

    /**
     * Shared tag for the loading indicator, both network requests and the dialog shown from
     * showConfirmFace.
     */
    private val TAG = javaClass.name

    /**
     * Null until the GET request succeeds; initShow does nothing while it is null.
     */
    private var stuUserInfo: StuUserInfo? = null

    /**
     * Stays -1 when the extras have no "userId" entry; the value is sent both when loading and
     * when approving.
     */
    private var userId = -1L
    /**
     * Position last reported by the bank StackView's selection listener; the card click handler
     * compares against it to choose a direction.
     */
    private var bankIndex = 0

    /**
     * One inflated card view per class entry, appended by initShow and handed to the school pager.
     */
    private val schools: ArrayList<View> = ArrayList()
    /**
     * One inflated card view per family member, appended by initShow and handed to the family
     * pager.
     */
    private val familys = ArrayList<View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_t_see_student_info)

        // Runs after setContentView because init looks up views in that layout.
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.selfInfo), this)

        // With no extras at all, getUserInfo is never called and the page stays empty, but the two
        // buttons below are still wired.
        intent.extras?.let {
            userId = it.getLong("userId", -1L)
            getUserInfo()
        }
        // The codes 2 (agree) and 3 (reject) travel unchanged through showConfirmFace into
        // approve.
        findViewById<Button>(R.id.btnAgree).setOnClickListener {
            showConfirmFace(2)
        }
        findViewById<Button>(R.id.btnDisagree).setOnClickListener {
            showConfirmFace(3)
        }
    }

    private fun initShow() {
        if (stuUserInfo != null) {
            // The agree/reject bar is made visible only when approvalStatus is 1; for other values
            // it keeps its layout visibility.
            if (stuUserInfo?.approvalStatus == 1) {
                val llBottom = findViewById<LinearLayout>(R.id.llBottom)
                llBottom.visibility = View.VISIBLE
            }

            initBaseView()
            initContact()
            initOtherView()
            initBank()

            for (bean: StuUserInfo.UserClassInfoDTOBean in stuUserInfo!!.userClassInfoDTO) {
                schools.add(initSchools(bean))
            }

            if (schools.isEmpty()) {
                findViewById<ViewPager>(R.id.vpSchool).visibility = View.GONE
            } else {
                // With more than one card, a right padding of 60 with clipToPadding off lets the
                // next page show at the edge, with 20 between pages. A single card keeps the
                // pager's default sizing.
                if (schools.size > 1) {
                    findViewById<ViewPager>(R.id.vpSchool).pageMargin = 20
                    findViewById<ViewPager>(R.id.vpSchool).clipToPadding = false
                    findViewById<ViewPager>(R.id.vpSchool).setPadding(0, 0, 60, 0)
                }
                val vpAdapter = MyPagerAdapter(schools)
                findViewById<ViewPager>(R.id.vpSchool).adapter = vpAdapter
            }

            // Same card-pager handling as the schools above, applied to the family list.
            for (f: FamilyInfo in stuUserInfo!!.userFamilyDTOList) {
                familys.add(initFamily(f))
            }

            if (familys.isEmpty()) {
                findViewById<ViewPager>(R.id.vpFamily).visibility = View.GONE
            } else {
                if (familys.size > 1) {
                    findViewById<ViewPager>(R.id.vpFamily).pageMargin = 20
                    findViewById<ViewPager>(R.id.vpFamily).clipToPadding = false
                    findViewById<ViewPager>(R.id.vpFamily).setPadding(0, 0, 60, 0)
                }
                val vpAdapter = MyPagerAdapter(familys)
                findViewById<ViewPager>(R.id.vpFamily).adapter = vpAdapter
            }
        }
    }

    /**
     * 获取用户信息
     */
    private fun getUserInfo() {
        showLoading(TAG)
        // Asynchronous GET with the token and userId; the callbacks below drive the rest of the
        // screen.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_STU_USER_INFO_T, TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The non-null cast means a null parse result throws here instead of reaching
                    // initShow.
                    stuUserInfo = GsonUtil.fromJson(resp?.data, StuUserInfo()::class.java) as StuUserInfo
                    initShow()
                    // The loading indicator is dismissed only after initShow has built all the
                    // views.
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    // On failure only a toast is shown, so the sections stay empty.
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(), Param("userId", userId))
    }

    /**
     * 基本信息
     */
    private fun initBaseView() {
        // Each row is passed as "label：value" text with a full-width colon, which getItem splits
        // into title and value.
        stuUserInfo?.userBaseInfoDTO?.let {
            findViewById<LinearLayout>(R.id.llBase).addView(getItem(getString(R.string.name) + "：" + it.name))
            findViewById<LinearLayout>(R.id.llBase).addView(getItem(getString(R.string.IDCardNum) + "：" + it.card))
            findViewById<LinearLayout>(R.id.llBase).addView(getItem(getString(R.string.phone) + "：" + it.phone))
        }
    }

    /**
     * 初始化其它信息
     */
    private fun initOtherView() {
        stuUserInfo?.userOtherInfoDTO?.let { other ->
            findViewById<LinearLayout>(R.id.llOther).addView(getItem(getString(R.string.oldName) + "：" + other.usedName))
            findViewById<LinearLayout>(R.id.llOther).addView(getItem(getString(R.string.national) + "：" + other.nation))
            findViewById<LinearLayout>(R.id.llOther).addView(getItem(getString(R.string.birthDate) + "：" + other.birthday))
            // The raw sex code is turned into a display name through the gender dictionary in
            // getValues.
            findViewById<LinearLayout>(R.id.llOther).addView(getItem(getString(R.string.sex) + "：" + getValues(AppConfig.genderJson, other.sex)))
            findViewById<LinearLayout>(R.id.llOther).addView(getItem(getString(R.string.attendance_person) + "：" + other.emergencyContact))
            findViewById<LinearLayout>(R.id.llOther).addView(getItem(getString(R.string.attendance_person_phone) + "：" + other.emergencyCall))
            findViewById<LinearLayout>(R.id.llOther).addView(getItem(getString(R.string.nativePlace) + "：" + other.nativePlace))
            findViewById<LinearLayout>(R.id.llOther).addView(getItem(getString(R.string.birthAddress) + "：" + other.birthplace))
            findViewById<LinearLayout>(R.id.llOther).addView(getItem(getString(R.string.eduLevel) + "：" + other.education))
            findViewById<LinearLayout>(R.id.llOther).addView(getItem(getString(R.string.dormitoryNum) + "：" + other.dormitoryId))
            findViewById<LinearLayout>(R.id.llOther).addView(getItem(getString(R.string.familyAddress) + "：" + other.homeAddress))
        }
    }


    private fun initSchools(s: StuUserInfo.UserClassInfoDTOBean): View {
        // Inflated with a null root, so the card is not attached here; the pager adapter receives
        // it later.
        val view = LayoutInflater.from(this).inflate(R.layout.layout_card_linear, null, true)

        val schoolView = view.findViewById<LinearLayout>(R.id.llCard)
        schoolView.addView(getItem("院校：" + s.universityName))
        schoolView.addView(getItem("系部：" + s.facultyName))
        schoolView.addView(getItem("专业：" + s.majorName))
        schoolView.addView(getItem("班级：" + s.className))
        schoolView.addView(getItem("学号：" + s.number))

        return view
    }

    private fun initContact() {
        // If userContactInfoDTO is null, string concatenation turns each value into the text
        // "null".
        findViewById<LinearLayout>(R.id.llContact).addView(getItem("手机号：" + stuUserInfo?.userContactInfoDTO?.otherPhone))
        findViewById<LinearLayout>(R.id.llContact).addView(getItem("微信：" + stuUserInfo?.userContactInfoDTO?.wechat))
        findViewById<LinearLayout>(R.id.llContact).addView(getItem("QQ：" + stuUserInfo?.userContactInfoDTO?.qq))
        findViewById<LinearLayout>(R.id.llContact).addView(getItem("E-mail：" + stuUserInfo?.userContactInfoDTO?.email))
        findViewById<LinearLayout>(R.id.llContact).addView(getItem("固定电话：" + stuUserInfo?.userContactInfoDTO?.telephone))
    }

    private fun initFamily(f: FamilyInfo): View {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_card_linear, null, true)
        val familyView = view.findViewById<LinearLayout>(R.id.llCard)

        // f.status is passed through, so a member with status 0 gets struck-through red rows.
        familyView.addView(getItem("与本人关系：" + getValues(AppConfig.relationJson, f.relation), f.status))
        familyView.addView(getItem("姓名：" + f.name, f.status))
        familyView.addView(getItem("工作或学习单位：" + f.workUnit, f.status))
        familyView.addView(getItem("职务：" + f.job, f.status))
        familyView.addView(getItem("电话：" + f.phoneCall, f.status))
        return view
    }

    /**
     * 按 JSON 字典把值换成名称，保留修改标记
     */
    private fun getValues(key: String, value: String): String {
        // Walks the JSON dictionary and returns the name of the first entry whose value appears
        // anywhere in the input. For example, with an entry {value "1", name "A"}, the input "1"
        // plus the marker returns the marker plus "A". Empty input gives "".
        if (value.isNullOrEmpty()) return ""
        for (data in GsonUtil.parseList(key, JsBaseData()::class.java)) {
            if (value.contains(data.value)) {
                return if (value.contains(AppConfig.updateMarker)) AppConfig.updateMarker + data.name else data.name
            }
        }
        // If no entry matches, the raw value is returned unchanged, including any marker.
        return value
    }

    private fun initBank() {
        // initBank is only reached from initShow after its null check, so stuUserInfo is set here.
        if (stuUserInfo!!.userBankInfoDTOList.isEmpty()) {
            findViewById<StackView>(R.id.stvBank).visibility = View.GONE
        } else {
            val bankAdapter = MyStackViewAdapter(stuUserInfo!!.userBankInfoDTOList, this)

            val stackView = findViewById<StackView>(R.id.stvBank)
            stackView.adapter = bankAdapter
            bankAdapter.setOnClick(object : MyStackViewAdapter.OnItemClickListener {
                override fun onClick(position: Int, data: BankInfo) {

                    // Tapping a card moves the stack one step toward it. Tapping the currently
                    // selected card does nothing.
                    if (position > bankIndex)
                        findViewById<StackView>(R.id.stvBank).showNext()
                    if (position < bankIndex)
                        findViewById<StackView>(R.id.stvBank).showPrevious()
                }
            })
        }

        // Registered whether or not the stack is shown, so that bankIndex tracks swipes as well as
        // clicks.
        findViewById<StackView>(R.id.stvBank).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                bankIndex = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        })
    }

    private fun getItem(content: String): View {
        // Status 1 is the ordinary display, with no strike-through and no red.
        return getItem(content, 1)
    }

    private fun getItem(content: String, status: Int): View {
        val item = LayoutInflater.from(this).inflate(R.layout.item_align_left_right, null, true)
        val tvTitle = item.findViewById<TextView>(R.id.tvTitle)
        val tvValue = item.findViewById<TextView>(R.id.tvValue)

        if (status == 0) {
            // Setting the flags to this value draws both texts struck through, which marks removed
            // entries.
            tvTitle.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            tvValue.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        }

        // Red text and a dot mark fields changed by the student (the marker in the text) or
        // removed entries (status 0).
        if (content.contains(AppConfig.updateMarker) || (status == 0)) {
            tvTitle.setCompoundDrawables(BitmapUtils().getDrawableWithBounds(this, R.drawable.red_point_5), null, null, null)
            tvTitle.setTextColor(Color.parseColor(AppConfig.colorRed))
            tvValue.setTextColor(Color.parseColor(AppConfig.colorRed))
        }

        // The text is split at every full-width colon and only the first two parts are used. For
        // example, "姓名：A：B" shows the title "姓名：" and the value "A". The marker is stripped only
        // from the value.
        if (content.contains("：")) {
            val strings = content.split("：")
            tvTitle.text = strings[0] + "："
            if (strings.size > 1) tvValue.text = strings[1].replace(AppConfig.updateMarker, "")
        } else {
            tvTitle.text = content
        }

        return item
    }

    /**
     * 2 同意，3 拒绝
     */
    private fun showConfirmFace(status: Int) {
        // The dialog has a title, a message chosen by status, and cancel/confirm buttons.
        val dlg = MessageDialog.createWithButtons(
            "温馨提示",
            if (status == 3) {
                "是否拒绝该学生的个人信息修改？"
            } else {
                "是否同意该学生的个人信息修改？"
            }, "取消", "确认",
            true)
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, i: Int) {
                dlg.dismiss()
                // Only button index 1 submits; any other index just closes the dialog.
                if (i == 1) {
                    approve(status)
                }
            }
        })
        dlg.show(supportFragmentManager, TAG)
    }

    private fun approve(status: Int) {
        showLoading(TAG)
        // The status and userId are formatted into the URL and also sent again as form parameters.
        OkHttpUtil.getInstance().requestPost(
            String.format(Api().POST_STU_USER_INFO_APPROVE, status, userId), TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    ToastUtils.showResToast(R.string.提交成功)
                    // The screen closes after a successful submission; a failure leaves it open
                    // for another try.
                    finish()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(), Param("studentUserId", userId), Param("approvalStatus", status))
    }

}
