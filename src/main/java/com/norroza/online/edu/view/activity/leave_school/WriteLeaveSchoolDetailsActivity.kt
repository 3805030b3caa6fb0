/*
 * Runs a form for submitting either a leave-school or a stay-at-school request for one record. On
 * creation it reads the type, leaveId and id extras, pre-fills cached contact fields and fetches
 * the record with getHoliday; initUI then uses that record to fill the form and to set the start
 * and end bounds for date picking. The text shown in tvType, not the type field, decides which
 * fields check validates, which request object it builds and which URL apply posts to, so those
 * three stay in step. A successful post ends in toRecord, which opens WriteLeaveRecordActivity and
 * finishes this screen.
 */
package com.norroza.online.edu.view.activity.leave_school

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.LeaveSchoolApi
import com.norroza.online.edu.api.bean.request.leave_school.ReqLeaveSchool
import com.norroza.online.edu.api.bean.request.leave_school.ReqStaySchool
import com.norroza.online.edu.api.bean.response.leave_school.LeaveSchool
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MessageDialog

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_write_leave_school_details.*

import unnamed.DateUtils
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PhoneValidator
import unnamed.PickerFactory
import unnamed.PrefsCache
import unnamed.ToastUtils
import unnamed.txtRes

class WriteLeaveSchoolDetailsActivity : UIActivity() {
    private val TAG = javaClass.name
    /**
     * Record type from the intent: initUI fills the leave fields for 1 and the stay fields for 2.
     * The 3 is replaced in init whenever extras exist, and becomes 0 if the "type" key is missing.
     */
    private var type: Int = 3
    /**
     * Record loaded by getHoliday. It stays null until that request succeeds, and apply's success
     * path treats null the same as a scanState other than 1.
     */
    var detail: LeaveSchool? = null
    /**
     * Sent as schoolLevalId in both request objects. It stays -1 when the leaveId extra is absent.
     */
    private var leaveSchoolId: Int = -1
    /**
     * Sent as the id parameter of the record request in getHoliday.
     */
    private var dataId: Long = -1
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_write_leave_school_details)

        init()
        setListener()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.leaveSchool), this)
        // Starts the form as the R.string.离校 type, so setEnable and check apply the full set of
        // rules until initUI or the type popup changes this text.
        tvType.txtRes(R.string.离校)
        intent?.extras?.let {
            type = it.getInt("type")
            leaveSchoolId = it.getInt("leaveId", -1)
            dataId = it.getLong("id", -1)
            // Cached dormitory and emergency contact are filled in first. For type 1, initUI later
            // overwrites them with the record's values, and for type 2 it overwrites the
            // dormitory.
            getCache()
            getHoliday()
        }
    }


    /**
     * Runs only after getHoliday succeeds. It parses the holiday bounds into start and end, which
     * showPicker uses as the allowed range, and shows them in tvStart and tvEnd. For type 1 those
     * two fields are then replaced by the record's own times. Any type other than 1 or 2 keeps the
     * R.string.离校 label and the full form.
     */
    private fun initUI() {
        detail?.let {
            cvTitle.setTitle(it.name)
            tvT1.visibility = View.GONE
            tvTable.visibility = View.GONE
            tvTimes.text =String.format("%s ~ %s",it.holidayStartTime,it.holidayEndTime,it.holidayEndTime)
            start =DateUtils.parseDate(it.holidayStartTime,"yyyy-MM-dd HH:mm")
            end = DateUtils.parseDate(it.holidayEndTime,"yyyy-MM-dd HH:mm")
            tvStart.text = DateUtils.formatMinute(start)
            tvEnd.text = DateUtils.formatMinute(end)
            tvDesc.text = it.becareful
            when(type){
                1->{
                     tvType.txtRes( R.string.离校)
                    edvDomitory.setText(it.dormitory)
                    edvMyPhone.setText(it.phone)
                    tvStart.text =it.startTime
                    tvEnd.text =it.endTime
                    edvPerson.setText(it.emergency)
                    edvPhone.setText(it.emergencyPhone)
                    edvGoto.setText(it.destination)
                    edvAddress.setText(it.destinationAddress)
                }
                2->{
                    tvType.txtRes( R.string.留校)
                    // Stay requests need no dates and no destination section, which matches the
                    // two-field rule in setEnable and check.
                    rlStart.visibility = View.GONE
                    rlEnd.visibility = View.GONE
                    llLeave.visibility = View.GONE
                    edvDomitory.setText(it.dormitory)
                    edvMyPhone.setText(it.phone)
                }
            }
        }
    }

    /**
     * Holiday bounds in the units returned by DateUtils.parseDate. Both stay 0 until initUI runs,
     * so a pick made before the record loads is compared against 0 bounds.
     */
    private var start:Long = 0
    private  var end:Long = 0
    private val oneDay = 86400000L
    /**
     * One watcher is shared by all six edit fields, so any edit re-evaluates the submit button
     * through setEnable. The setText calls in getCache and initUI trigger it as well.
     */
    private val watcher = object: TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            setEnable()
        }

    }
    private fun setListener() {
        rlType.setOnClickListener { showTypePop() }
        rlStart.setOnClickListener { showPicker(1) }
        rlEnd.setOnClickListener { showPicker(2) }
        commit.setOnClickListener { check() }
        edvAddress.addTextChangedListener(watcher)
        edvDomitory.addTextChangedListener(watcher)
        edvGoto.addTextChangedListener(watcher)
        edvMyPhone.addTextChangedListener(watcher)
        edvPerson.addTextChangedListener(watcher)
        edvPhone.addTextChangedListener(watcher)

    }

    /**
     * Only ever enables commit and never disables it; the only place that disables the button is
     * apply's success callback. For the R.string.离校 type, all six edit fields and both date fields
     * must be non-empty. For any other type text, only dormitory and own phone must be filled.
     */
    private fun setEnable() {

        if (tvType.text.toString() == getString(R.string.离校)) {
            if (edvDomitory.text.toString().isNotEmpty() &&
                    edvMyPhone.text.toString().isNotEmpty() &&
                    edvGoto.text.toString().isNotEmpty() &&
                    edvAddress.text.toString().isNotEmpty() &&
                    edvPerson.text.toString().isNotEmpty() &&
                    edvPhone.text.toString().isNotEmpty() &&
                    tvStart.text.toString().isNotEmpty() &&
                    tvEnd.text.toString().isNotEmpty()
            ) {
                commit.isEnabled = true
            }
        } else {
            if (edvDomitory.text.toString().isNotEmpty() &&
                    edvMyPhone.text.toString().isNotEmpty()
            ) {
                commit.isEnabled = true
            }
        }
    }

    /**
     * Validates in field order and stops at the first failure with a toast, so only one message
     * shows at a time. Phone numbers must pass PhoneValidator rather than just be non-empty, so
     * the button can be enabled while check still rejects the form.
     */
    private fun check() {

        // This local shadows the Int type field, so the branch below follows the displayed type
        // text rather than the intent value.
        val type = tvType.text.toString()
        val domitory = edvDomitory.text.toString().trim()
        when {
            domitory.isEmpty() -> {
                showToast(getString(R.string.pleaseInput) + getString(R.string.domitoryNum))
                return
            }
        }
        val myPhone = edvMyPhone.text.toString().trim()

        when {
            !PhoneValidator.isValidPhone(myPhone) -> {
                showToast(getString(R.string.pleaseInput) + getString(R.string.selfPhone))
                return
            }
        }
        // Any text other than R.string.离校 leads to the stay request, which is built from
        // dormitory, phone and leaveSchoolId only and caches nothing.
        if (type != getString(R.string.离校))
            ReqStaySchool().let {
                it.apply {
                    dormitory = domitory
                    phone = myPhone
                    schoolLevalId = leaveSchoolId
                }
                apply(it)
            }
        else {

            val goTo = edvGoto.text.toString().trim()
            when {
                goTo.isEmpty() -> {
                    showToast(getString(R.string.pleaseInput) + getString(R.string.离校) + getString(R.string.goTo))
                    return
                }
            }
            val destinationAddress = edvAddress.text.toString().trim()
            when {
                destinationAddress.isEmpty() -> {
                    showToast(getString(R.string.pleaseInput) + getString(R.string.goToAddress))
                    return
                }
            }
            val attendance = edvPerson.text.toString().trim()
            when {
                attendance.isEmpty() -> {
                    showToast(getString(R.string.pleaseInput) + getString(R.string.attendance_person))
                    return
                }
            }
            val attendanceContact = edvPhone.text.toString().trim()
            when {
                !PhoneValidator.isValidPhone(attendanceContact) -> {
                    showToast(getString(R.string.pleaseInput) + getString(R.string.attendance_person_phone))
                    return
                }
            }
            val startDate = tvStart.text.toString().trim()
            when {
                startDate.isEmpty() -> {
                    showToast(getString(R.string.pleaseChoice) + getString(R.string.leaveSchoolTime))
                    return
                }
            }
            val endDate = tvEnd.text.toString().trim()
            when {
                endDate.isEmpty() -> {
                    showToast(getString(R.string.pleaseInput) + getString(R.string.backSchoolTime))
                    return
                }
            }

            ReqLeaveSchool().let {
                it.apply {
                    destination = goTo
                    this.destinationAddress = destinationAddress
                    dormitory = domitory
                    phone = myPhone
                    emergency = attendance
                    emergencyPhone = attendanceContact
                    startTime = startDate
                    endTime = endDate
                    schoolLevalId = leaveSchoolId
                }
                // Caching happens before the post, so the contact and dormitory are saved even if
                // the request later fails; getCache restores them the next time this screen opens
                // with extras.
                cacheContact(attendance, attendanceContact, domitory)
                apply(it)
            }
        }
    }

    private fun cacheContact(attendance: String, attendanceContact: String, domitory: String?) {
        PrefsCache.getInstance().putString("emergencyContacts", attendance)
        PrefsCache.getInstance().putString("emergencyPhone", attendanceContact)
        PrefsCache.getInstance().putString("dormitory", domitory)
    }

    private fun getCache() {
        edvDomitory.setText(PrefsCache.getInstance().getString("dormitory"))
        edvPerson.setText(PrefsCache.getInstance().getString("emergencyContacts"))
        edvPhone.setText(PrefsCache.getInstance().getString("emergencyPhone"))
    }

    /**
     * Takes either request object as Any and serialises it with Gson. The URL comes from the same
     * tvType comparison that check used, so the body and the endpoint match. Loading is dismissed
     * in both callbacks.
     */
    private fun apply(req: Any) {
        showLoading(TAG)
        val url = if (tvType.getText() == this.getString(R.string.离校))
            LeaveSchoolApi().POST_LEAVE_SCHOOL
        else
            LeaveSchoolApi().POST_STAY_SCHOOL
        OkHttpUtil.getInstance().requestPostJson(url, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Disabling commit prevents a second submission of the same request. setEnable
                // turns it back on only after another edit or date pick.
                commit.isEnabled = false
                // The record may not have loaded; a scanState of 1 means the
                // user still has to scan, so the record screen opens only when dialog button 1 is
                // pressed.
                detail.let {
                    if (it?.scanState ==1 ){
                        showNoticeDlg(MessageDialog.ButtonClickListener { view, position ->
                            if (position == 1) {
                                if (tvType.getText() == this@WriteLeaveSchoolDetailsActivity.getString(R.string.离校)) toRecord(1) else toRecord(2)
                            }
                        },getString(R.string.留离校扫码提示))
                    }else{
                        ToastUtils.showResToast(R.string.留离校记录已提交)
                        if (tvType.getText() == this@WriteLeaveSchoolDetailsActivity.getString(R.string.离校)) toRecord(1) else toRecord(2)
                    }
                }
                dismissLoading()

            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Gson().toJson(req))
    }

    /**
     * Opens WriteLeaveRecordActivity with type 1 for a leave request and 2 for a stay request. It
     * then asks MyApplication to removeObj the entries keyed by the two class names and finishes
     * this screen.
     */
    fun toRecord(type: Int) {
        val bundle = Bundle()
        bundle.putInt("type", type)
        startActivity(WriteLeaveRecordActivity().javaClass, bundle)
        MyApplication.getInstance()?.removeObj("com.norroza.online.edu.view.activity.leave_school.LeaveSchoolDetailsActivity")
        MyApplication.getInstance()?.removeObj("com.norroza.online.edu.view.activity.leave_school.WriteLeaveRecordActivity")
        finish()
    }

    /**
     * pickType 1 writes tvStart and any other value writes tvEnd. A picked date is accepted only
     * when, normalised with the yyyy-MM-dd pattern, it lies within start..end inclusive. Otherwise
     * a toast shows and the field keeps its previous text.
     */
    private fun showPicker(pickType: Int) {
        val startDate = Calendar.getInstance()
        startDate.set(2019, 0, 1)
        val endDate = Calendar.getInstance()
        endDate.set(endDate.get(Calendar.YEAR), 12, 31)
        PickerFactory.buildDateTimePicker(this, startDate, endDate, OnTimeSelectListener { date, v ->

            if (pickType == 1) {
                if (end >= DateUtils.normalizeDate(date, "yyyy-MM-dd") && DateUtils.normalizeDate(date, "yyyy-MM-dd") >= start) tvStart.text = DateUtils.formatDate(date, "yyyy-MM-dd") else ToastUtils.showResToast(R.string.请选择有效的离返校时间段)
            } else {
                if (end >= DateUtils.normalizeDate(date, "yyyy-MM-dd") && DateUtils.normalizeDate(date, "yyyy-MM-dd") >= start) tvEnd.text = DateUtils.formatDate(date, "yyyy-MM-dd") else ToastUtils.showResToast(R.string.请选择有效的离返校时间段)
            }
            // Once both dates are set, their order is checked. setEnable runs after every pick
            // because the date fields are not watched by the TextWatcher.
            if (tvStart.text.toString().isNotEmpty() && tvEnd.text.toString().isNotEmpty()) checkTime()
            setEnable()
        }).show()


    }

    // If the return date lies before the leave date, swap the two after a short delay
    private fun checkTime() {
        val startDate = DateUtils.parseDate(tvStart.text.toString(),"yyyy-MM-dd")
        val endDate = DateUtils.parseDate(tvEnd.text.toString(),"yyyy-MM-dd")
        // Equal dates count as valid; only a return date strictly before the leave date triggers
        // the swap. For example, if the later day is picked as the leave date and the earlier day
        // as the return date, the two are exchanged after the toast.
        if (endDate >= startDate) return
        Handler(mainLooper).postDelayed({
            showToast(getString(R.string.时间切换提示))
            changeDate()
        }, 500)
    }

    /**
     * Swaps the two displayed texts as they stand when the delayed task runs. The swapped texts
     * are not checked against start and end again.
     */
    private fun changeDate() {
        val sDate = tvStart.text.toString().trim()
        val edate = tvEnd.text.toString().trim()
        tvStart.text = edate
        tvEnd.text = sDate
    }


    /**
     * Passes the current type text to the popup. The chosen string replaces tvType and shows or
     * hides the date rows and the leave section, which in turn switches the rules used by
     * setEnable, check and apply.
     */
    private fun showTypePop() {
        PopWindowUtil.getLeaveSchoolType(this, tvType.text.toString().trim(), object : PopWindowUtil.StringResultListener {

            override fun onResult(content: String) {
                tvType.text = content
                if (content == getString(R.string.离校)) {
                    rlStart.visibility = View.VISIBLE
                    rlEnd.visibility = View.VISIBLE
                    llLeave.visibility = View.VISIBLE

                } else {
                    rlStart.visibility = View.GONE
                    rlEnd.visibility = View.GONE
                    llLeave.visibility = View.GONE
                }
            }
        }).showAsDropDown(cvTitle)
    }

    /**
     * Requests the record by dataId and type. On success the data is parsed into detail and initUI
     * fills the form; on failure an error toast shows and the form keeps only the cached values.
     */
    private fun getHoliday() {
        showLoading(TAG)
        val list: ArrayList<Param?> = ArrayList()
        list.add(Param("id", dataId))
        list.add(Param("type", type))
        OkHttpUtil.getInstance().requestAsyncGet(LeaveSchoolApi().GET_LEAVE_SCHOOL_RECORD, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                detail = GsonUtil.fromJson(resp?.data, LeaveSchool().javaClass) as LeaveSchool
                initUI()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), list)
    }
}
