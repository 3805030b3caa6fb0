/*
 * Searches holiday records by typed name and an optional date range, then lets a record be
 * published or opened for statistics. Typing stores the trimmed text in name and searches at once.
 * Tapping the date label runs two pickers, start then end, after which checkTime updates the label
 * and searches. search builds its query from the shared fields start, end, name, classId and
 * pageNum, and replaces record with the returned list before setAdapter shows it. A tapped row
 * either opens THolidayStatisticActivity for a result or asks to publish, and a RESULT_OK return
 * from that screen reruns the search from page 1.
 */
package com.norroza.online.edu.view.activity.leave_school

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.LeaveSchoolApi
import com.norroza.online.edu.api.bean.response.leave_school.THoliday
import com.norroza.online.edu.common.adapter.leave_school.THolidayListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MessageDialog
import kotlinx.android.synthetic.main.activity_holiday_search.*
import unnamed.DateUtils
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import unnamed.ToastUtils
import unnamed.txtRes
import java.util.Calendar
import java.util.Date

class HolidaySearchActivity : UIActivity() {
    private val tag = javaClass.name
    /**
     * Sets the earliest pickable date, which showPicker places on 31 December of the year before,
     * so 2018-12-31.
     */
    private val MIN = 2019
    /**
     * These keep their last picked values across searches; step 1 of showPicker sets start and
     * step 2 sets end.
     */
    private var start: Long = 0
    private var end: Long = 0
    private val pageSize = 10
    /**
     * Nothing in this screen sets it to anything but 1, so setAdapter always takes its page-1
     * branch.
     */
    private var pageNum = 1
    private var classId = ""
    private var name = ""

    private val record: ArrayList<THoliday> = ArrayList()
    private var adapter = THolidayListAdapter(record, this)
    /**
     * Matched in onActivityResult to tell a return from the statistics screen apart from other
     * results.
     */
    private val REQ_REFRESH = 272

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_holiday_search)
        init()
    }

    private fun init() {
        edtSearch.hint = getString(R.string.pleaseInput)
        tvDate.txtRes(R.string.搜索留离校时段)
        edtSearch.addTextChangedListener(object : TextWatcher {
            // Each edit triggers its own request, so typing a word sends one search per changed
            // character.
            override fun afterTextChanged(edt: Editable?) {
                tvSearch.txtRes(R.string.cancel)
                name = edtSearch.text.toString().trim()
                search()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        rvList.layoutManager = LinearLayoutManager(this)
        ivDelete.setOnClickListener { }
        tvSearch.setOnClickListener { setResultOk(Bundle()) }
        tvDate.setOnClickListener { showPicker(1) }
    }

    /**
     * Step 1 stores the start and reopens the picker as step 2, which stores the end and calls
     * checkTime. The selectable range runs from the fixed start date up to the current moment.
     */
    private fun showPicker(pickerStep: Int) {
        //时间选择器
        val startDate = Calendar.getInstance()
        // Kotlin's indexed set maps to Calendar.set(year, month, date), so this sets year MIN-1,
        // December, day 31.
        startDate[MIN - 1, Calendar.DECEMBER] = 31
        val endDate = Calendar.getInstance()

        val pvTime = PickerFactory.buildDateTimePicker(this, startDate, endDate, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                if (pickerStep == 1) {
                    start = DateUtils.normalizeDate(date, "yyyy-MM-dd")
                    showPicker(2)
                } else {
                    end = DateUtils.normalizeDate(date, "yyyy-MM-dd")
                    checkTime()
                }
            }
        })
        pvTime.setTitleText(if (pickerStep == 1) getString(R.string.请选择开始时间) else getString(R.string.请选择结束时间))
        pvTime.show()
    }

    @SuppressLint("SetTextI18n")
    private fun checkTime() {
        // start and end themselves are not swapped here. For example, start 2021-03-10 and end
        // 2021-03-01 show the label as the 1st to the 10th after 500 ms, with a toast. search runs
        // immediately rather than after the delay.
        if (end < start) {
            Handler().postDelayed(
                    {
                        tvDate.text = DateUtils.formatTimestamp(end, "yyyy-MM-dd") + "  至  " + DateUtils.formatTimestamp(start, "yyyy-MM-dd")
                        showToast(getString(R.string.时间切换提示))
                    },
                    500)
        } else
            tvDate.text = DateUtils.formatTimestamp(start, "yyyy-MM-dd") + "  至  " + DateUtils.formatTimestamp(end, "yyyy-MM-dd")

        search()
    }

    private fun search() {
        val list = ArrayList<Param>()
        list.add(Param("pageNum", pageNum))
        list.add(Param("pageSize", pageSize))
        // Zero means the date was never picked, so the time filter is sent only once both are set.
        // It is swapped like the label, so startTime is never later than endTime, and endTime
        // is 23:59 of the later day.
        if (end > 0 && start > 0) {
            if (end < start) {
                // The pattern stops at minutes, so ":00" is appended to give a full seconds field.
                list.add(Param("startTime", "${DateUtils.formatTimestamp(end, "yyyy-MM-dd HH:mm")}:00"))
                list.add(Param("endTime", "${DateUtils.formatTimestamp(start + DateUtils.dayMillis() - 1, "yyyy-MM-dd HH:mm")}:00"))
            } else {
                list.add(Param("startTime", "${DateUtils.formatTimestamp(start, "yyyy-MM-dd HH:mm")}:00"))
                list.add(Param("endTime", "${DateUtils.formatTimestamp(end + DateUtils.dayMillis() - 1, "yyyy-MM-dd HH:mm")}:00"))
            }
        }

        list.add(Param("name", name))
        list.add(Param("classId", classId))
        OkHttpUtil.getInstance().requestAsyncGet(LeaveSchoolApi().GET_HOLIDAY_LIST_T, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Both a missing body and the literal text "null" leave record untouched, but
                // setAdapter still runs and refreshes the empty-state text.
                if (resp?.data != null && resp.data != "null") {
                    val list = GsonUtil.parseResList(resp?.data
                            ?: null, THoliday().javaClass)
                    record.clear()
                    // parseResList may return null; the rows are in its list field and replace the
                    // previous results.
                    list?.let { record.addAll(it.list) }
                }
                setAdapter()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), list)
    }

    private fun setAdapter() {
        if (pageNum == 1) {
            adapter = THolidayListAdapter(record, this)
            rvList.adapter = adapter
        } else
            adapter.notifyDataSetChanged()
        adapter.setOnItemClickListener(object : THolidayListAdapter.THolidayItemClickListener {
            // A holidayRelease of 1 opens the statistics screen with the record's name, times, id
            // as leaveId and status, expecting a result. Any other value asks for confirmation to
            // publish.
            override fun onItemClicked(holidayRelease: Int, data: THoliday) {
                if (holidayRelease == 1) {
                    val bundle = Bundle()
                    bundle.putString("name", data.name)
                    bundle.putString("start", data.startTime)
                    bundle.putString("end", data.endTime)
                    bundle.putInt("leaveId", data.id)
                    bundle.putInt("status", data.holidayRelease)
                    startActivityForResult(THolidayStatisticActivity().javaClass, bundle, REQ_REFRESH)
                } else
                    showConfirm(data)
            }
        })
        if (adapter.itemCount < 1)
            tvNoData.visibility = View.VISIBLE
        else
            tvNoData.visibility = View.GONE
    }

    private fun showConfirm(holiday: THoliday) {
        val dialog = MessageDialog.createWithTitle(getString(R.string.提示信息), "${getString(R.string.离返校发布提示)}？")
        dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(v: View?, position: Int) {
                dialog.dismiss()
                // Only button position 1 publishes; any other button just closes the dialog.
                if (position == 1)
                    publish(holiday)
            }

        })
        dialog.show(supportFragmentManager, tag)
    }

    /**
     * The record is identified to the server only by its name, and holidayRelease is sent as 1.
     */
    private fun publish(holiday: THoliday) {
        val list = ArrayList<Param>()
        list.add(Param("name", holiday.name))
        list.add(Param("holidayRelease", 1))
        OkHttpUtil.getInstance().requestPost(LeaveSchoolApi().PUBLISH_HOLIDAY, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.发布成功)
                notifyData(holiday)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), list)
    }

    private fun notifyData(data: THoliday) {
        // The index is found before the field changes, so an equals that compares fields still
        // matches. The mutated object is the one held in record, so a later tap on it opens the
        // statistics screen.
        val position = record.indexOf(data)
        data.holidayRelease = 1
        adapter.notifyItemChanged(position)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled results leave the list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_REFRESH) {
            pageNum = 1
            search()
        }
    }
}
