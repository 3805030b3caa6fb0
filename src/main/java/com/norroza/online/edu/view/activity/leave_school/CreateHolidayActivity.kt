/*
 * Builds and submits a new holiday stay-at-school statistic from one form: a start and end time
 * chosen from date-time pickers, classes chosen in a popup list fetched from the server, a name
 * and a note. Every input change ends in check(), which copies the current screen values into the
 * single shared create request and enables submit only when all of them are filled. Submitting
 * posts that request as JSON and returns an OK result on success. The class list is requested at
 * start-up, and again on tapping the class field while it is still empty. Back leaves at once only
 * while the four text fields are blank; otherwise a confirmation dialog decides.
 */
package com.norroza.online.edu.view.activity.leave_school

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.norroza.online.edu.R
import com.norroza.online.edu.api.LeaveSchoolApi
import com.norroza.online.edu.api.bean.request.leave_school.CreateHoliday
import com.norroza.online.edu.api.bean.response.teacher_user_info.TUserInfo
import com.norroza.online.edu.common.adapter.leave_school.ChoiceClassAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog

import java.util.Calendar
import java.util.Date

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.DateUtils
import unnamed.ToastUtils
import unnamed.PickerFactory

/**
 * 新建假期留校统计
 */
class CreateHolidayActivity : UIActivity() {

    private val tag = javaClass.name
    /**
     * Picked start and end as returned by DateUtils.normalizeDate; 0 means not picked yet, which
     * the end-dropping test and checkTime rely on.
     */
    private var start: Long = 0
    private var end: Long = 0
    /**
     * Shared by the name and note fields, so each edit re-runs check() and the submit button
     * follows typing.
     */
    private val change = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            check()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }
    /**
     * The one request object: check() overwrites all its fields, and create() serializes it as it
     * stands.
     */
    private val create = CreateHoliday()
    /**
     * Earliest year offered by the pickers; showPicker derives its lower bound from MIN - 1.
     */
    private val MIN = 2019
    /**
     * Classes from the server, shown in the popup; each successful load appends to it, and ticks
     * are kept on its items' isSelected.
     */
    private val classList = ArrayList<TUserInfo.EditUniversity>()
    /**
     * Classes confirmed in the popup; only these go into the request, and ticks that were never
     * confirmed do not.
     */
    private val selectClass = ArrayList<TUserInfo.EditUniversity>()

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.createStatistics), this)

        findViewById<Button>(R.id.btnSubmit).setOnClickListener { create() }
        findViewById<Button>(R.id.btnCancel).setOnClickListener { finish() }

        findViewById<TextView>(R.id.tvObject).setOnClickListener {
            // While the list is empty (first load pending or failed), a tap only requests it
            // again; the popup opens on a later tap.
            if (classList.isEmpty()) loadClassList() else showPop(classList)
        }
        findViewById<TextView>(R.id.tvStart).setOnClickListener { showPicker(1) }
        findViewById<TextView>(R.id.tvEnd).setOnClickListener { showPicker(2) }
        findViewById<TextInputEditText>(R.id.edtInput).addTextChangedListener(change)
        findViewById<ClearEditText>(R.id.edtName).addTextChangedListener(change)
        // Fetches classes straight away so the list can already be there on the first tap.
        loadClassList()
    }

    /**
     * Rebuilds the whole request from the screen on every call, and enables submit only when all
     * five inputs are filled. create() posts whatever this last built. user_2 must not be null
     * here.
     */
    private fun check(): Boolean {
        val startTime = findViewById<TextView>(R.id.tvStart).text.toString().trim()
        val endTime = findViewById<TextView>(R.id.tvEnd).text.toString().trim().trim()
        val name = findViewById<ClearEditText>(R.id.edtName).text.toString().trim()
        val becareful = findViewById<TextInputEditText>(R.id.edtInput).text.toString().trim()

        // Cleared first so repeated calls rebuild the id list instead of piling up duplicate ids.
        create.classIdList.clear()
        create.startTime = startTime
        create.endTime = endTime
        create.name = name
        create.becareful = becareful
        selectClass.forEach { create.classIdList.add(it.classesId) }
        create.instructorId = user_2!!.id

        // Example: all four texts filled but no class confirmed leaves submit disabled.
        findViewById<Button>(R.id.btnSubmit).isEnabled = startTime.isNotEmpty() && endTime.isNotEmpty()
                && name.isNotEmpty() && selectClass.isNotEmpty() && becareful.isNotEmpty()
        return findViewById<Button>(R.id.btnSubmit).isEnabled
    }

    private fun showPicker(t: Int) {
        val start = Calendar.getInstance()
        // Calendar months count from 0 and the default calendar is lenient, so month 12 rolls into
        // the next year: set(2018, 12, 31) gives 31 January 2019, with the current time of day.
        start.set(MIN - 1, 12, 31)
        val end = Calendar.getInstance()
        // Same rollover for the upper bound: in 2024 this becomes 31 January 2026.
        end.set(end[Calendar.YEAR] + 1, 12, 31)

        val picker = PickerFactory.buildFullDateTimePicker(
            this, start, end,
            object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View) {
                    // t is 1 for the start picker and 2 for the end picker, as passed from init.
                    if (t == 1) {
                        this@CreateHolidayActivity.start = DateUtils.normalizeDate(date, "yyyy-MM-dd HH:mm")
                        findViewById<TextView>(R.id.tvStart).text = DateUtils.formatTimestamp(
                            this@CreateHolidayActivity.start, "yyyy-MM-dd HH:mm"
                        )
                        // An end before the new start is dropped. Picking a start time opens the end
                        // picker straight away.
                        if (this@CreateHolidayActivity.end in 1 until this@CreateHolidayActivity.start) {
                            this@CreateHolidayActivity.end = 0
                            findViewById<TextView>(R.id.tvEnd).text = ""
                        }
                        check()
                        showPicker(2)
                    } else {
                        this@CreateHolidayActivity.end = DateUtils.normalizeDate(date, "yyyy-MM-dd HH:mm")
                        findViewById<TextView>(R.id.tvEnd).text = DateUtils.formatTimestamp(
                            this@CreateHolidayActivity.end, "yyyy-MM-dd HH:mm"
                        )
                        // An end picked before the start is put right by checkTime, which swaps
                        // the two.
                        checkTime()
                    }
                }
            }
        )
        picker.setTitleText(getString(if (t == 1) R.string.请选择开始时间 else R.string.请选择结束时间))
        picker.show()
    }

    private fun checkTime() {
        // start stays 0 until picked, so in practice this fires once both times are chosen and the
        // end is earlier.
        if (end < start) {
            // The swap runs 500 ms later; example: start 10:00 and end 08:00 become start 08:00
            // and end 10:00, and a toast explains it.
            Handler().postDelayed({
                if (end > 0) {
                    findViewById<TextView>(R.id.tvStart).text = DateUtils.formatTimestamp(end, "yyyy-MM-dd HH:mm")
                }
                if (start > 0) {
                    findViewById<TextView>(R.id.tvEnd).text = DateUtils.formatTimestamp(start, "yyyy-MM-dd HH:mm")
                }
                // keep the stored times and the request in line with the swapped labels
                val earlier = end
                end = start
                start = earlier
                check()
                showToast(getString(R.string.时间切换提示))
            }, 500)
        }
        // Runs at once with the labels as picked; the delayed block calls check() again after
        // swapping.
        check()
    }

    private fun showPop(universitys: ArrayList<TUserInfo.EditUniversity>) {
        //获取popupWindow的视图界面,并为RecyclerView设置适配器
        val popView = layoutInflater.inflate(R.layout.pop_choice_university, null)
        val rvList = popView.findViewById<RecyclerView>(R.id.rvList)
        val confirmView = popView.findViewById<TextView>(R.id.tvConfirm)
        val cancelView = popView.findViewById<TextView>(R.id.tvCancel)

        rvList.layoutManager = LinearLayoutManager(this)
        // The adapter gets classList itself, so ticks live on the shared items and survive closing
        // the popup.
        val adapter = ChoiceClassAdapter(universitys)
        adapter.setMode(2)
        rvList.adapter = adapter

        // -1 is MATCH_PARENT for both width and height, so the popup covers the whole available
        // area.
        val pop = PopupWindow(popView, -1, -1)
        val drawable = resources.getDrawable(android.R.drawable.screen_background_dark_transparent)

        confirmView.setOnClickListener {
            // An empty confirm shows a hint and still closes the popup, keeping the previous
            // selection.
            if (adapter.getChecked().isEmpty()) {
                ToastUtils.showResToast(R.string.请选择发布统计的班级)
            } else {
                selectClass.clear()
                selectClass.addAll(adapter.getChecked())
                var s = ""
                selectClass.forEach {
                    // Joins names with 、, so classes A and B read A、B.
                    s += (if (s.isEmpty()) it.classesName else "、${it.classesName}")
                }
                findViewById<TextView>(R.id.tvObject).text = s
                check()
            }
            pop.dismiss()
        }
        cancelView.setOnClickListener {
            // Cancel clears every tick on classList but leaves selectClass and the label as last
            // confirmed.
            if (adapter.getChecked().isNotEmpty()) clearCheck()
            check()
            pop.dismiss()
        }
        popView.setOnClickListener { pop.dismiss() }
        // A no-op listener makes the list clickable, so taps on it are consumed instead of
        // reaching the root that dismisses.
        rvList.setOnClickListener { }
        // A background together with outside-touchable and focusable lets an outside tap or the
        // back key close the popup.
        pop.setBackgroundDrawable(drawable)
        pop.isOutsideTouchable = true
        pop.isFocusable = true
        // Anchored just below the title bar.
        pop.showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle))
    }

    private fun clearCheck() {
        classList.forEach { it.isSelected = false }
    }

    private fun loadClassList() {
        OkHttpUtil.getInstance().requestAsyncGet(LeaveSchoolApi().GET_CLASS_LIST, tag, object : NetCallBack {
            @Suppress("UNCHECKED_CAST")
            override fun OnSuccess(resp: BaseResp?) {
                // Parses the data field as a list of EditUniversity; an empty result only shows a
                // toast and leaves classList as it was.
                val list = GsonUtil.parseList(resp?.data, TUserInfo.EditUniversity().javaClass)
                if (list.isEmpty()) ToastUtils.showResToast(R.string.未获取到班级信息)
                else classList.addAll(list)
            }

            override fun OnFailed(e: String?, code: Int) {
                // Failures show the message only; if classList is still empty, the next tap on the
                // class field retries.
                ToastUtils.showToast(e)
            }

        }, getToken())
    }

    /**
     * 发起统计
     */
    private fun create() {
        // Posts the request as check() last built it; nothing is rebuilt here.
        OkHttpUtil.getInstance().requestPostJson(LeaveSchoolApi().CREATE_HOLIDAY, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.新建成功)
                // On success hands back an empty OK result via setResultOk.
                setResultOk(Bundle())
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
            }

        }, getToken(), GsonUtil.toJson(create))
    }

    private fun showConfirm() {
        val dlg = MessageDialog.createWithTitle(
            getString(R.string.msg_title),
            getString(R.string.是否放弃新建留离校统计)
        )
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, i: Int) {
                dlg.dismiss()
                // Only button index 1 leaves the screen; any other index just closes the dialog.
                if (i == 1) finish()
            }
        })
        dlg.show(supportFragmentManager, tag)
    }

    /**
     * True only when all four text inputs are blank; chosen classes are not looked at, so a class
     * selection alone does not trigger the confirmation.
     */
    private fun checkEdit(): Boolean {
        val startTime = findViewById<TextView>(R.id.tvStart).text.toString().trim()
        val endTime = findViewById<TextView>(R.id.tvEnd).text.toString().trim().trim()
        val name = findViewById<ClearEditText>(R.id.edtName).text.toString().trim()
        val becareful = findViewById<TextInputEditText>(R.id.edtInput).text.toString().trim()

        return startTime.isEmpty() && endTime.isEmpty() && name.isEmpty() && becareful.isEmpty()
    }

    override fun onBackPressed() {
        if (checkEdit()) {
            super.onBackPressed()
        } else {
            showConfirm()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be set before init() looks up its views.
        setContentView(R.layout.activity_create_holiday)
        init()
    }
}
