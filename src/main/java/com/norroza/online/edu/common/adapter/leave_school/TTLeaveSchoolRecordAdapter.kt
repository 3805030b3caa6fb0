/*
 * Lists TLeaveSchool records and supports a multi-select mode. What a row shows depends on
 * data.state. State 1 shows leave and return times, return status and the back/not-back controls;
 * state 2 shows dormitory and retention period; any other value shows a masked ID card number.
 * isCheck and holidayStartTime apply to the whole adapter and are read at bind time, so their
 * setters call notifyDataSetChanged to rebind every row. Selection lives in each record's
 * isSelected flag, and getChecked collects those flags. Outside multi-select, clicks reach
 * TLeaveRecordItemClickListener with a type code: 0 for details, 1 or 2 from the status group.
 */
package com.norroza.online.edu.common.adapter.leave_school

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.leave_school.TLeaveSchool
import com.norroza.online.edu.base.MyApplication
import unnamed.DateUtils
import unnamed.TextStyleUtils

class TTLeaveSchoolRecordAdapter(private var mDataList: ArrayList<TLeaveSchool>, private val context: Context?)
    : RecyclerView.Adapter<TTLeaveSchoolRecordAdapter.ViewHolder>() {
    override fun getItemCount() = mDataList.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
            holder.setData(mDataList[position], mListener, context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).
                    inflate(R.layout.item_t_holiday_record, parent, false))


    private var mListener: TLeaveRecordItemClickListener? = null
    fun setOnItemClickListener(listener: TLeaveRecordItemClickListener?) {
        mListener = listener
    }

    fun clear() {
        mDataList.clear()
    }

    /**
     * True while multi-select is on. It shows the checkboxes and turns row and status-group taps
     * into selection toggles.
     */
    private var isCheck = false
    /**
     * Stays 0 until setStart runs, so it is earlier than any current time and does not hide the
     * status group.
     */
    private var holidayStartTime: Long = 0
    private var confirm: Int = 0
    /**
     * The start string is parsed with the "yyyy-MM-dd" pattern into a timestamp, which is compared
     * with the current time in setData.
     */
    fun setStart(start: String) {
        holidayStartTime = DateUtils.parseDate(start, "yyyy-MM-dd")
        notifyDataSetChanged()
    }

    /**
     * Turning multi-select off does not reset isSelected, so earlier selections still show up in
     * getChecked.
     */
    fun setChecked(isCheck: Boolean) {
        this.isCheck = isCheck
        notifyDataSetChanged()
    }

    fun setChecked(confirm: Int) {
        this.confirm = confirm
        notifyDataSetChanged()
    }

    /**
     * Returns a new list holding the same record objects, in list order. It is empty when nothing
     * is selected.
     */
    fun getChecked(): ArrayList<TLeaveSchool> {
        val list = arrayListOf<TLeaveSchool>()
        mDataList.forEach {
            if (it.isSelected) list.add(it)
        }
        return list
    }

    /**
     * Appends the records and rebinds every row.
     */
    fun addData(dataList: ArrayList<TLeaveSchool>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName = view.findViewById<TextView>(R.id.tvName)
        private val tvLeaves = view.findViewById<TextView>(R.id.tvLeaves)
        private val rgStatus = view.findViewById<LinearLayout>(R.id.rgStatus)
        private val seeDetail = view.findViewById<TextView>(R.id.seeDetail)
        private val isBacked = view.findViewById<TextView>(R.id.isBacked)
        private val notBacked = view.findViewById<TextView>(R.id.notBacked)
        private val ckItem = view.findViewById<CheckBox>(R.id.ckItem)

        @SuppressLint("SetTextI18n")
        fun setData(data: TLeaveSchool, listener: TLeaveRecordItemClickListener?, context: Context?) {

            tvName.text = "姓名：${data.studentName}"
            when (data.state) {
                1 -> {
                    // Uses the server's time when the application instance is available and falls
                    // back to the device clock otherwise.
                    val nowTime = MyApplication.getInstance()?.serverNowTime ?: System.currentTimeMillis()
                    // The status group appears only once the holiday has started and the student
                    // has no scan. For example, with holidayStartTime 0 every unscanned state-1
                    // row shows it.
                    rgStatus.visibility = if (holidayStartTime < nowTime && data.scanState != 1) View.VISIBLE else View.GONE

                    // For scanned rows, each line prefers the scan time and falls back to the
                    // planned time when the scan time is null or empty. Unscanned rows show only
                    // planned times and take their status from studentReturnConfirmationState.
                    tvLeaves.text = if (data.scanState == 1) {
                        val timeBuilder = StringBuilder()
                        if (data.leaveSchoolTime.isNullOrEmpty()) timeBuilder.append("计划离校时间：" + data.startTime + "\n") else timeBuilder.append("离校扫码时间：" + data.leaveSchoolTime + "\n")

                        if (data.backSchoolTime.isNullOrEmpty()) timeBuilder.append("计划返校时间：" + data.endTime + "\n") else timeBuilder.append("返校扫码时间：" + data.backSchoolTime + "\n")

                        // verifyingState 1 means returned and 2 means not returned; any other
                        // value is shown as not yet left.
                        val status = if (data.verifyingState == 1) {
                            "已归校"
                        } else if (data.verifyingState == 2) {
                            "未归校"
                        } else {
                            "未离校"
                        }
                        timeBuilder.append("返校状态：$status"
                        )
                    } else {
                        "计划离校时间：${data.startTime}\n" + "计划返校时间：${data.endTime}\n" + "返校状态：" + if ((data.studentReturnConfirmationState) == 1) {
                            "已归校"
                        } else if (data.studentReturnConfirmationState == 2) {
                            "未归校"
                        } else {
                            " -"
                        }
                    }

                    // Outside multi-select, this reports the opposite of the current state: 2 when
                    // verifyingState is 1, otherwise 1.
                    rgStatus.setOnClickListener {
                        if (isCheck) {
                            data.isSelected = !data.isSelected
                            // Rebinding this row makes the checkbox show the toggled flag.
                            notifyItemChanged(adapterPosition)
                        } else {
                            listener?.onItemClicked(if (data.verifyingState == 1) 2 else 1, data)
                        }
                    }

                    // Exactly one of the two controls is marked, and every verifyingState other
                    // than 1 marks notBacked.
                    if (data.verifyingState == 1) {
                        isBacked.isSelected = true
                        notBacked.isSelected = false
                    } else {
                        isBacked.isSelected = false
                        notBacked.isSelected = true
                    }
                }
                2 -> {
                    // State-2 rows have no return controls, so the group is hidden even if this
                    // view last showed a state-1 row.
                    rgStatus.visibility = View.GONE
                    tvLeaves.text = "宿舍号：${data.dormitory}\n留校时间：${data.retentionPeriod}"
                }
                else -> {
                    // Covers every state other than 1 and 2, and shows only the masked ID card
                    // number.
                    rgStatus.visibility = View.GONE
                    tvLeaves.text = "身份证号：${TextStyleUtils.maskIdCard(data.studentCard)}"
                }
            }
            //多选
            ckItem.visibility = if (isCheck) View.VISIBLE else View.GONE
            // drop the previous item's listener before restoring the state of this one
            ckItem.setOnCheckedChangeListener(null)
            ckItem.isChecked = data.isSelected
            // Writes straight into the record without a notify, because the checkbox already shows
            // the new value.
            ckItem.setOnCheckedChangeListener { _, isChecked ->
                data.isSelected = isChecked
            }

            // Details open only outside multi-select, with type 0.
            seeDetail.setOnClickListener { if (!isCheck) listener?.onItemClicked(0, data) }
            // Outside multi-select, tapping the row does nothing. Inside it, the tap toggles the
            // selection the same way as the status group.
            itemView.setOnClickListener {
                if (isCheck) {
                    data.isSelected = !data.isSelected
                    notifyItemChanged(adapterPosition)
                }
            }
        }
    }

    interface TLeaveRecordItemClickListener {
        fun onItemClicked(type: Int, data: TLeaveSchool)
    }
}
