/*
 * Hosts the two attendance pages in a view pager, with apply at index 0 and record at index 1, and
 * a radio group that switches the page, title and right-hand filter button. Picking a day in the
 * year-range picker gives the record fragment a start and end timestamp for that day. A broadcast
 * receiver is registered in init and unregistered in onDestroy. It lets other screens open the
 * record tab, set its check position or close this activity.
 */
package com.norroza.online.edu.view.activity.attendance

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.attendance.AttendanceFragment
import com.norroza.online.edu.view.fragment.attendance.AttendanceRecordFragment
import kotlinx.android.synthetic.main.activity_attendance.*
import java.util.Calendar
import java.util.Date
import unnamed.AppConfig
import unnamed.DateUtils
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory

/**
 * 考勤页面
 */
class AttendanceActivity : UIActivity() {
    private val fragments = ArrayList<Fragment>()
    /**
     * Kept as a field so the receiver and the picker both talk to the same instance that sits in
     * the pager.
     */
    private val record = AttendanceRecordFragment()
    /**
     * 23h 59m 59s in milliseconds (86,399,000). Added to a day's start, it gives 23:59:59 of that
     * same day.
     */
    private val day = 23 * 60 * 60 * 1000 + 59 * 60 * 1000 + 59 * 1000L

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AppConfig.actionJump) {
                record.setCheckPos(1)
                // Checking rd2 fires the checked-change listener, which moves the pager to index 1
                // and sets the record title and filter button.
                rgAttendance.check(rd2.id)
            } else if (intent.action == AppConfig.actionJumpToRepeal) {
                // Only sets the position and does not switch tabs, unlike actionJump.
                record.setCheckPos(3)
            } else if (intent.action == AppConfig.actionFinish) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.apply_attendance), this)

        initFragment()
        // initFragment must run first so that the adapter gets both pages, in the order the radio
        // listener expects.
        vpAttendance.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
        // Any id other than rd1 selects the record page.
        rgAttendance.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rd1) {
                vpAttendance.currentItem = 0
                cvTitle.title = resources.getString(R.string.apply_attendance)
                setRight(0)
            } else {
                vpAttendance.currentItem = 1
                cvTitle.title = resources.getString(R.string.attendance_record)
                setRight(1)
            }
        }
        rgAttendance.visibility = View.VISIBLE
        cvTitle.rightTxtView.setOnClickListener {
            showPiker()
        }
        regReceiver()
    }

    private fun setRight(show: Int) {
        // 0 clears the text and icon; any other value shows the filter text with its icon.
        if (show == 0) {
            cvTitle.rightTxtView.text = ""
            cvTitle.rightTxtView.setCompoundDrawables(null, null, null, null)
        } else {
            cvTitle.rightTxtView.text = resources.getString(R.string.filter)
            val drawable = resources.getDrawable(R.mipmap.btn_sx)
            // setCompoundDrawables draws nothing unless the drawable already has bounds, so they
            // are set to its minimum size.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            cvTitle.rightTxtView.setCompoundDrawables(null, null, drawable, null)
        }
    }

    private fun initFragment() {
        fragments.add(AttendanceFragment())
        fragments.add(record)
    }

    private fun showPiker() {
        val calendar = Calendar.getInstance()
        val endYear = calendar.get(Calendar.YEAR)
        // Years offered run from 1991 up to the current year.
        PickerFactory.buildYearRangePicker(this, 1991, endYear,
                OnTimeSelectListener { date: Date, v: View? ->
                    val ft = DateUtils.formatTimestamp(date.time, "yyyy-MM-dd")
                    // Formatting to yyyy-MM-dd and parsing back drops the time of day, so l is the
                    // start of the chosen day.
                    val l = DateUtils.parseDate(ft, "yyyy-MM-dd")
                    record.setTime(l.toString() + "", (l + day).toString() + "")
                }).show()
    }

    private fun regReceiver() {
        val filter = IntentFilter()
        filter.addAction(AppConfig.actionJump)
        filter.addAction(AppConfig.actionJumpToRepeal)
        filter.addAction(AppConfig.actionFinish)
        // Only broadcasts from senders holding this permission reach the receiver.
        registerReceiver(receiver, filter, "com.norroza.online.edu.permission.MUMA_MESSAGE", null)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiver)
    }
}
