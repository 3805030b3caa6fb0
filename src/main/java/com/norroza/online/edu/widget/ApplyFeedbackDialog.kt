/*
 * Collects a time range and a reason for a feedback request. Tapping the time field opens a
 * start-time picker, and dismissing that picker opens an end-time picker; the chosen times are
 * stored as epoch milliseconds. Submit requires both times and a non-empty reason, then passes
 * them to onOk and dismisses the dialog.
 */
package com.norroza.online.edu.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.norroza.online.edu.R
import java.util.Calendar
import java.util.Date
import unnamed.LogUtil
import com.bigkoo.pickerview.listener.OnDismissListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import unnamed.ToastUtils
import unnamed.toFullDateTime

class ApplyFeedbackDialog : DialogFragment() {

    /**
     * Receives start and end in epoch milliseconds and the reason exactly as typed.
     */
    var onOk: ((start: Long, end: Long,reason:String) -> Unit)? = null

    /**
     * Zero means no time has been chosen yet; submit rejects any value of zero or below.
     */
    private var start: Long = 0
    private var end: Long = 0

    override fun onResume() {
        super.onResume()
        val dialog = requireDialog()
        val window = dialog.window
        // Stretched to full screen on every resume.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onStart() {
        super.onStart()
        val dialog = requireDialog()
        val window = dialog.window
        window?.setBackgroundDrawableResource(R.color.transparent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_apply_feedback_layout, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvTime)?.setOnClickListener {
            showTimePicker(0)
        }
        requireView().findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.btnSubmit).setOnClickListener {
            if (this.start<=0||this.end<=0){
                ToastUtils.showFormattedToast("请选择查看时间")
                return@setOnClickListener
            }
            // Only an empty reason is rejected; text made only of spaces passes.
            if (this.requireView().findViewById<EditText>(R.id.edtInput).text.toString().isEmpty()){
                ToastUtils.showFormattedToast("请输入申请理由")
                return@setOnClickListener
            }
            this.onOk?.invoke(this.start,this.end,this.requireView().findViewById<EditText>(R.id.edtInput).text.toString())
            dismiss()

        }
    }

    /**
     * A type of 0 sets the start time and any other value sets the end time; the two pickers are
     * chained through the dismiss listener.
     */
    private fun showTimePicker(type:Int){
        val cal = Calendar.getInstance()
        cal.set(2021, 12, 31)
        // The current moment is the latest time that can be picked.
        val end = Calendar.getInstance()
        val picker = PickerFactory.buildDateTimePicker(requireContext(), cal, end, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                if (type==0){
                    start = date.time
                }else{
                    // Qualified because the local val end shadows the field.
                    this@ApplyFeedbackDialog.end = date.time
                }
            }
        })

        picker.setOnDismissListener(object :OnDismissListener{
            override fun onDismiss(o: Any?) {
                if (type==0){
                    // Closing the start picker opens the end picker even when no date was chosen.
                    showTimePicker(1)
                }else{
                    // After the end picker closes, the chosen range is only logged.
                    LogUtil.error("showTimePicker start=${start.toFullDateTime()} end=${this@ApplyFeedbackDialog.end.toFullDateTime()}")
                }

            }

        })
        picker.setTitleText(if (type==0)"请选择开始时间" else "请选择结束时间")
        picker.show(requireView())
    }
}
