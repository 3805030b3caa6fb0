/*
 * Shows attendance approval in one of two modes chosen by the "state" extra. Mode 0 holds the
 * approval list fragment, and its right title action opens this same screen again in mode 1. Mode
 * 1 holds the record fragment, and its right action opens a date picker. The picked day becomes a
 * start and end millisecond range that is handed to the fragment through setTime. Only one
 * fragment goes into the pager, so the tab group is hidden.
 */
package com.norroza.online.edu.view.activity.attendance

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.attendance.TAttendanceApprovedFragment
import com.norroza.online.edu.view.fragment.attendance.TAttendanceRecordFragment
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_attendance.*
import unnamed.DateUtils
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory

class TAttendanceActivity : UIActivity() {
    /**
     * Read from the extras in init before the title or fragments depend on it.
     */
    private var state = 0//0审批列表 1审批记录
    private val tag: String = javaClass.name
    /**
     * Holds exactly one fragment, the one picked by state in initFragment.
     */
    private val fragments = ArrayList<Fragment>()
    private val record = TAttendanceRecordFragment()
    private val list = TAttendanceApprovedFragment()
    /**
     * 86,400,000 − 1,000 = 86,399,000 ms, so start + day lands on 23:59:59 of the same day.
     */
    private val day=1000*60*60*24-1000L
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance)
        init()
    }

    private fun init() {
        val extras = intent.extras
        if (extras != null) {
            // A missing key leaves the default of 0, which is list mode.
            state = extras.getInt("state",0)
        }

        if (state == 0) {
            cvTitle.setTitleWithBack(resources.getString(R.string.approveList), this)
            cvTitle.rightTxtView.text=resources.getString(R.string.approveRecord)
        } else {
            cvTitle.setTitleWithBack(resources.getString(R.string.approveRecord), this)
            cvTitle.rightTxtView.text=resources.getString(R.string.filter)
            val drawable: Drawable = resources.getDrawable(R.mipmap.btn_sx)
            // setCompoundDrawables uses the drawable's own bounds, so the icon would not be drawn
            // without setting them here.
            drawable.setBounds(
                0,
                0,
                drawable.minimumWidth,
                drawable.minimumHeight
            )
            cvTitle.rightTxtView.setCompoundDrawables(null, null, drawable, null)

        }

        cvTitle.setOnClick(object : View.OnClickListener {
            override fun onClick(v: View) {
                when (v.id) {
                    R.id.titlebar_img_left -> {
                        onBackPressed()
                    }
                    R.id.titlebar_txt_right -> {
                          if(state==0){
                              val bundle = Bundle().apply {
                                 // The new screen opens in record mode, so its right action
                                 // becomes the filter.
                                 putInt("state",1)
                              }
                              startActivity(TAttendanceActivity().javaClass,bundle)
                          }else{
                              showPiker()
                          }

                    }
                }

            }
        })


        // Must run before the adapter is built, since the adapter takes the fragments list as
        // filled here.
        initFragment()
        vpAttendance.adapter= FragmentViewPagerAdapter(supportFragmentManager,fragments)
        rgAttendance.visibility = View.GONE
    }

    private fun initFragment() {
        if(state==1){
            fragments.add(record)
        }else{
            fragments.add(list)
        }
    }

    private fun showPiker() {
        //选择日期
        PickerFactory.buildYearRangePicker(
            this, 1991, Calendar.getInstance().get(Calendar.YEAR),
            OnTimeSelectListener { date, v ->
                val startMillis = DateUtils.parseDate(DateUtils.formatTimestamp(date.time, "yyyy-MM-dd"), "yyyy-MM-dd")
                // Both ends are sent as decimal strings of milliseconds, covering midnight through
                // 23:59:59.
                if(state==1) {
                    record.setTime(
                        "" + startMillis,
                        (startMillis + day).toString()
                    )
                }else{
                    list.setTime(
                        "" + startMillis,
                        (startMillis + day).toString()
                    )
                }

            }
        ).show()
    }
}
