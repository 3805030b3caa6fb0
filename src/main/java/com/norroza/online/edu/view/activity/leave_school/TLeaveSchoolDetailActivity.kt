/*
 * Shows one leave record for a teacher and lets them edit and save its remark. init reads the
 * intent extras and parses the "obj" JSON into stay, then initSchool fills the views and wires the
 * click listeners. stay is the one copy of the record that the save and return requests change and
 * then send as their JSON body. Edit mode is toggled through setEditable, whose label change is
 * delayed, and updateMarker relies on that delay to decide when to save.
 */
package com.norroza.online.edu.view.activity.leave_school

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View

import com.norroza.online.edu.R
import com.norroza.online.edu.api.LeaveSchoolApi
import com.norroza.online.edu.api.bean.response.leave_school.TLeaveSchool
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_t_leave_school_detail.*

import unnamed.AppConfig
import unnamed.DeviceUtils
import unnamed.ToastUtils

/**
 * 老师 - 离校 - 离校详情
 */
class TLeaveSchoolDetailActivity : UIActivity() {
    /**
     * Used both as the loading-dialog key and as the network request tag.
     */
    private val tag = javaClass.name

    /**
     * Stays null when the "obj" extra is missing or empty, and then no view is filled.
     */
    private var stay: TLeaveSchool? = null
    private var type = 1                //1离校2留校

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_t_leave_school_detail)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.detail), this)
        intent?.let {
            it.extras?.let {
                // Reads 0 when the key is absent.
                type = it.getInt("type")
                // The "" default makes a missing key count as empty, so initSchool runs only with
                // a record to show.
                if (!it.getString("obj", "").isNullOrEmpty()) {
                    stay = GsonUtil.fromJson(it.getString("obj"), TLeaveSchool().javaClass) as TLeaveSchool
                    initSchool()
                }
            }
        }
    }

    private fun initSchool() {
        stay?.let { p ->
            rlScanIn.visibility = if (p.scanState == 1) View.VISIBLE else View.GONE
            rlScanOut.visibility = if (p.scanState == 1) View.VISIBLE else View.GONE
            // State 1 shows every section plus the return status, state 2 shows only the stay
            // section, and any other state hides the stay, leave and attention sections.
            when (p.state) {
                1 -> {
                    llStay.visibility = View.VISIBLE
                    llLeave.visibility = View.VISIBLE
                    rlAttention.visibility = View.VISIBLE
                    rlBAck.visibility = View.VISIBLE
                    // Scanned records take their return status from verifyingState and others from
                    // studentReturnConfirmationState. In both, 1 is green, 2 is red and anything
                    // else is green, but only the unscanned path falls back to "-". For example,
                    // scanState 0 with confirmation state 2 gives red R.string.未归校.
                    if (p.scanState == 1) {
                        tvBack.text = when (p.verifyingState) {
                            1 -> {
                                tvBack.setTextColor(Color.parseColor(AppConfig.colorGreen))
                                getString(R.string.已归校)
                            }
                            2 -> {
                                tvBack.setTextColor(Color.parseColor(AppConfig.colorRed))
                                getString(R.string.未归校)
                            }
                            else -> {
                                tvBack.setTextColor(Color.parseColor(AppConfig.colorGreen))
                                getString(R.string.未离校)
                            }
                        }
                    } else {
                        tvBack.text = when (p.studentReturnConfirmationState) {
                            1 -> {
                                tvBack.setTextColor(Color.parseColor(AppConfig.colorGreen))
                                getString(R.string.已归校)
                            }
                            2 -> {
                                tvBack.setTextColor(Color.parseColor(AppConfig.colorRed))
                                getString(R.string.未归校)
                            }
                            else -> {
                                tvBack.setTextColor(Color.parseColor(AppConfig.colorGreen))
                                "-"
                            }
                        }
                    }
                }
                2 -> {
                    llStay.visibility = View.VISIBLE
                    llLeave.visibility = View.GONE
                    rlAttention.visibility = View.GONE
                }
                else -> {
                    llStay.visibility = View.GONE
                    llLeave.visibility = View.GONE
                    rlAttention.visibility = View.GONE
                }
            }
            // orEmpty makes a null time show as blank text.
            tvScanIn.text = p.backSchoolTime.orEmpty()
            tvScanOut.text = p.leaveSchoolTime.orEmpty()
            tvName.text = p.studentName
            tvCard.text = p.studentCard
            edvClass.text = p.className
            edvFamilyAddress.text = p.adddress
            edvDomitory.text = p.dormitory
            edvMyPhone.text = p.phone
            tvStart.text = p.startTime
            tvEnd.text = p.endTime
            edvGoto.text = p.destination
            edvAddress.text = p.destinationAddress
            edvPerson.text = p.emergency
            edvPhone.text = p.emergencyPhone
            edtInput.setText(p.remark)
            tvEdit.setOnClickListener {
                // The label changes 300 ms after setEditable, so this check still sees the old
                // label. On the first tap the label reads modify, so the field unlocks and nothing
                // is saved. On the second tap the label reads save, so the field locks and the
                // trimmed remark is sent.
                setEditable(!edtInput.isFocusable)
                if (tvEdit.text.contains(resources.getString(R.string.save))) updateMarker(edtInput.text.toString().trim())
            }
            // Dials only when a number exists, with surrounding spaces trimmed.
            edvPhone.setOnClickListener {
                if (!p.emergencyPhone.isNullOrEmpty()) {
                    DeviceUtils.startDialIntent(this, p.emergencyPhone.trim())
                }
            }
            edvMyPhone.setOnClickListener {
                if (!p.phone.isNullOrEmpty()) {
                    DeviceUtils.startDialIntent(this, p.phone.trim())
                }
            }
            // The remark starts read-only, which puts the first tvEdit tap on the unlock path.
            edtInput.isFocusable = false
            edtInput.isFocusableInTouchMode = false
        }
    }

    /**
     * Both focus flags must change together for an EditText to accept or refuse touch input. The
     * label swap runs later through a Handler on the calling thread's looper.
     */
    private fun setEditable(editable: Boolean) {
        edtInput.isFocusableInTouchMode = editable
        edtInput.isFocusable = editable
        if (editable) {
            edtInput.requestFocus()
            Handler().postDelayed({
                tvEdit.text = resources.getString(R.string.save)
            }, 300)
        } else {
            Handler().postDelayed({
                tvEdit.text = resources.getString(R.string.modify)
            }, 300)
        }
    }

    /**
     * The remark is written into stay before it is serialized, so the request body carries it. The
     * local copy keeps the new remark even if the request fails.
     */
    private fun updateMarker(remark: String) {
        stay?.remark = remark
        showLoading(tag)
        OkHttpUtil.getInstance().requestPostJson(LeaveSchoolApi().UPDATE_LEAVE_REMARK, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.保存成功)
                dismissLoading()
                // The field is already locked by the tap. Calling this again only re-posts the
                // modify label.
                setEditable(false)
            }

            // On failure the field stays locked and stay keeps the unsaved remark, so the next
            // edit and save sends it again.
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        }, getToken(), GsonUtil.toJson(stay))
    }

    /**
     * Sets the confirmation state to 1 locally, then posts the whole record. tvBack is not redrawn
     * afterwards.
     */
    private fun updateBackState(mk: String) {
        stay?.studentReturnConfirmationState = 1
        showLoading(tag)
        OkHttpUtil.getInstance().requestPostJson(LeaveSchoolApi().UPDATE_BACK_STATUS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.已确认归校)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        }, getToken(), GsonUtil.toJson(stay))
    }
}
