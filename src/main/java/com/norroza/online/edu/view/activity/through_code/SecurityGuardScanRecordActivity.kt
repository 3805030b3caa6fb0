/*
 * Shows a guard's scan records as an out page and an in page, limited to one school and optionally
 * to one day. onCreate fetches the staff member's schools; only a non-empty, de-duplicated result
 * leads initFragment to build both SecurityGuardFragment pages, so schools, schoolPos and the
 * fragment fields are not ready before then. Choosing a school from the drop-down or a day from
 * the title's filter button both end in notifyFrg, which sends one shared argument bundle to both
 * pages. The radio group changes the title and the pager page together.
 */
package com.norroza.online.edu.view.activity.through_code

import android.os.Bundle
import android.view.View
import android.widget.PopupWindow

import com.gyf.immersionbar.ImmersionBar
import com.norroza.online.edu.R
import com.norroza.online.edu.api.ThroughCodeApi
import com.norroza.online.edu.api.bean.response.user_info.UserStaff
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.through_code.SecurityGuardFragment

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_security_guard_scan_record.*

import unnamed.DateUtils
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import unnamed.ToastUtils

/**
 * 保安易通行码扫码记录
 */
class SecurityGuardScanRecordActivity : UIActivity() {
    private var outRecordFragment: SecurityGuardFragment? = null
    private var inRecordFragment: SecurityGuardFragment? = null
    /**
     * Index into schools, set from the position picked in the drop-down.
     */
    private var schoolPos = 0
    private val mTAG = javaClass.name
    /**
     * Earliest selectable year; the date picker's lower bound is 31 December of the year before
     * it.
     */
    private val MIN = 2019
    private val schools = arrayListOf<UserStaff>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_security_guard_scan_record)
        ImmersionBar.with(this).statusBarColor(R.color.green_txt).statusBarDarkFont(false).init()
        cvTitle.setTitleWithBack(getString(R.string.出门记录), this)
        cvTitle.rightTxtView.run {
            text = getString(R.string.filter)
            setOnClickListener {
                showTimePicker()
            }
        }
        // The pages are built only from this request's success callback.
        getSchool()
    }

    private fun initFragment() {
        tvSelect.text = schools[schoolPos].universityName
        outRecordFragment = SecurityGuardFragment().apply {
            // type 0 marks the out-record page and type 1 below marks the in page; both start on
            // the selected school's universityId.
            arguments = Bundle().apply { putInt("universityId", schools[schoolPos].universityId);putInt("type", 0) }
        }
        inRecordFragment = SecurityGuardFragment().apply {
            arguments = Bundle().apply { putInt("universityId", schools[schoolPos].universityId);putInt("type", 1) }
        }
        // Page order must match the radio mapping: index 0 is out, index 1 is in.
        vpPager.run {
            adapter = FragmentViewPagerAdapter(
                supportFragmentManager
                , arrayListOf(
                    outRecordFragment!!
                    , inRecordFragment!!)
            )

        }
        // rd1 selects page 0, and any other checked id falls through to page 1.
        rgTag.setOnCheckedChangeListener { _, i ->
            when (i) {
                rd1.id -> {
                    cvTitle.title = getString(R.string.出门记录)
                    vpPager.currentItem = 0
                }
                else -> {
                    cvTitle.title = getString(R.string.进门记录)
                    vpPager.currentItem = 1
                }
            }

        }
        tvSelect.setOnClickListener {
            showPiker()
        }
    }

    private fun showPiker() {
        val selectList = arrayListOf<String>()
        // The list is rebuilt from schools in the same order on each open, so the popup's pos is a
        // direct index into schools.
        if (selectList.isEmpty()) {
            schools.forEach {
                selectList.add(it.universityName)
            }
        }
        val win = PopWindowUtil.getWhiteSimpleListPop2(
            this
            , object : PopWindowUtil.InputResultListener {
                override fun onResult(pos: Int, content: String, window: PopupWindow) {
                    schoolPos = pos
                    tvSelect.text = schools[schoolPos].universityName
                    // Called with no times, so the bundle carries no start or end.
                    notifyFrg()
                }
            }
            , selectList
        )
        win.showAsDropDown(tvSelect)
    }

    private fun showTimePicker() {
        val min = Calendar.getInstance().apply {
            set(MIN - 1, Calendar.DECEMBER, 31)
        }
        val max = Calendar.getInstance()

        val pvTime = PickerFactory.buildDateTimePicker(this@SecurityGuardScanRecordActivity, min, max, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                // normalizeDate yields a number for the picked day's start; end adds one day minus
                // one, so the filter covers that whole day, e.g. if dayMillis() is 86400000 then
                // start S gives end S + 86399999.
                val start = DateUtils.normalizeDate(date, "yyyy-MM-dd").toString()
                val end = (DateUtils.normalizeDate(date, "yyyy-MM-dd") + DateUtils.dayMillis() - 1).toString()
                notifyFrg(start, end)
            }
        })
        pvTime.setTitleText(getString(R.string.请选择时间))
        pvTime.show()
    }

    private fun notifyFrg(vararg time: String) {
        tvSelect.text = schools[schoolPos].universityName
        // start and end are added only when at least two strings are passed, and both pages
        // receive the same bundle instance.
        val args = Bundle().apply { putInt("universityId", schools[schoolPos].universityId);if (time.size > 1) {putString("start", time[0]);putString("end", time[1])} }
        outRecordFragment?.notifyArgument(args)
        inRecordFragment?.notifyArgument(args)
    }

    private fun getSchool() {
        showLoading(mTAG)
        OkHttpUtil.getInstance().requestAsyncGet(
            String.format(ThroughCodeApi.GET_STAFF, user_2!!.id)
            , mTAG
            , object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    val list = GsonUtil.parseList(resp?.data, UserStaff::class.java)
                    // distinctBy keeps the first entry for each universityId; addAll appends
                    // without clearing schools.
                    schools.addAll(list.distinctBy {
                        it.universityId
                    })
                    if (schools.isNotEmpty()) {
                        // With a single school there is nothing to choose, so the selector is
                        // hidden.
                        tvSelect.visibility = if (schools.size == 1) View.GONE else View.VISIBLE
                        initFragment()
                    } else {
                        // An empty result leaves the pager without pages.
                        showToast(getString(R.string.暂无学校信息))
                    }
                }

                override fun OnFailed(s: String?, code: Int) {
                    ToastUtils.showFormattedToast(s)
                    dismissLoading()
                }
            }
            , getToken()
        )
    }
}
