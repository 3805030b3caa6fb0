/*
 * Binds a list of CarefulTask records into item_stu_careful rows for a RecyclerView. The adapter
 * owns a mutable list: addData appends and refreshes the whole view, while clear empties it
 * without notifying. onBindViewHolder hands each record and the one shared listener to
 * ViewHolder.setData. setData fills the labelled texts, the status icon, the risk badge and a
 * time-limited edit button. It reports taps through OnItemClickListener as a type code plus the
 * record.
 */
package com.norroza.online.edu.common.adapter.student_careful

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.student_careful.CarefulTask
import com.norroza.online.edu.base.MyApplication
import unnamed.AppConfig
import unnamed.delayInVisible
import unnamed.keyValue
import unnamed.txtRes
import unnamed.visible
import unnamed.format2Long

class TStuCarefuleListAdapter(private var mDataList: ArrayList<CarefulTask>, private val context: Context?) :
    RecyclerView.Adapter<TStuCarefuleListAdapter.ViewHolder>() {
    /**
     * Shared by every holder on each bind; while it is null, the taps set up in setData do
     * nothing.
     */
    private var mListener: OnItemClickListener? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every field and click listener is rewritten on each bind, so a recycled row never keeps
        // values from an earlier record.
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_stu_careful, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {      //开放一个借口，让外界可以传入
        mListener = listener
    }

    /**
     * No notify call follows, so the RecyclerView keeps showing old rows until a refresh, such as
     * the one addData makes.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends rather than replacing, so a full reload needs clear first; notifyDataSetChanged then
     * rebinds every visible row.
     */
    fun addData(dataList: ArrayList<CarefulTask>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView
        private val tvPhone: TextView
        private val tvClass: TextView
        private val tvCall: TextView
        private val tvType: TextView
        private val tvReason: TextView
        private val tvStart: TextView
        private val tvEnd: TextView
        private val tvStatus: TextView
        private val ivStatus: ImageView
        private val toDo: Button
        private val toEdit: Button

        init {
            tvName = view.findViewById(R.id.tvName)
            tvPhone = view.findViewById(R.id.tvPhone)
            tvClass = view.findViewById(R.id.tvClass)
            tvCall = view.findViewById(R.id.tvCall)
            tvType = view.findViewById(R.id.tvType)
            tvReason = view.findViewById(R.id.tvReason)
            tvStart = view.findViewById(R.id.tvStart)
            tvEnd = view.findViewById(R.id.tvEnd)
            tvStatus = view.findViewById(R.id.tvStatus)
            ivStatus = view.findViewById(R.id.ivStatus)
            toDo = view.findViewById(R.id.toDo)
            toEdit = view.findViewById(R.id.toEdit)
        }

        fun setData(data: CarefulTask, listener: OnItemClickListener?, context: Context?) {
            tvName.keyValue(R.string.name, data.studentName)
            tvPhone.keyValue(R.string.Tel, data.studentPhone)
            tvClass.keyValue(R.string.Class, data.className)
            tvReason.keyValue(R.string.沟通原因, data.communicateReason)
            tvStart.keyValue(R.string.沟通开始时间, data.startTime)
            // A null or empty end time shows "-" instead of a blank value.
            tvEnd.keyValue(R.string.沟通完成时间, if (data.endTime.isNullOrEmpty()) "-" else data.endTime!!)

            ivStatus.visibility =
                if (data.communicationType == 4 || data.communicationType == 5) View.VISIBLE else View.INVISIBLE
            ivStatus.setImageResource(
                when (data.communicationState) {
                    0 -> R.drawable.careful_in
                    1 -> R.drawable.careful_end
                    else -> R.drawable.careful_cancel
                }
            )
            // This second assignment is the one that takes effect: communication types 4 and 5
            // show the icon, and any other type collapses it to GONE.
            ivStatus.visibility =
                if (data.communicationType == 4 || data.communicationType == 5) View.VISIBLE else View.GONE
            // The risk badge has four outcomes. A null riskType shows the "none" badge, except for
            // types 4 or 5 whose state is not 1, which get a blank white badge. A riskType of 0
            // shows low (orange), and any other non-null value shows high (red).
            when {
                data.riskType == null -> when (data.communicationType == 4 || data.communicationType == 5) {
                    true -> when (data.communicationState) {
                        1 -> {
                            tvStatus.setBackgroundResource(R.drawable.selector_choice_not_risk_bg)
                            tvStatus.txtRes(R.string.无)
                            tvStatus.setTextColor(Color.parseColor(AppConfig.colorGreen))
                        }
                        else -> {
                            tvStatus.setBackgroundResource(R.drawable.white_bg)
                            tvStatus.text = ""
                            tvStatus.setTextColor(Color.parseColor(AppConfig.colorGreen))
                        }
                    }
                    else -> {
                        tvStatus.setBackgroundResource(R.drawable.selector_choice_not_risk_bg)
                        tvStatus.txtRes(R.string.无)
                        tvStatus.setTextColor(Color.parseColor(AppConfig.colorGreen))
                    }
                }
                data.riskType == 0 -> {
                    tvStatus.setBackgroundResource(R.drawable.selector_choice_low_risk_bg)
                    tvStatus.txtRes(R.string.低)
                    tvStatus.setTextColor(Color.parseColor(AppConfig.colorOrange))
                }
                else -> {
                    tvStatus.setBackgroundResource(R.drawable.selector_choice_high_risk_bg)
                    tvStatus.txtRes(R.string.高)
                    tvStatus.setTextColor(Color.parseColor(AppConfig.colorRed))
                }
            }
            // Sets the selected state on every row, so the selector backgrounds above draw that
            // state.
            tvStatus.isSelected = true

            // The text is blanked in the else branch so a recycled row never keeps the label.
            if (data.taskSource == 0) tvType.txtRes(R.string.系统派单) else tvType.text = ""
            toDo.txtRes(R.string.seeDetail)

            // The server time is preferred, so device clock drift does not change the edit window;
            // the device clock is used only when the server time is null.
            val todayTime = MyApplication.getInstance()?.serverNowTime ?: System.currentTimeMillis()
            val difTime = todayTime - data.createTime.format2Long("yyyy-MM-dd HH:mm:ss")
            // The edit window is 15 minutes (900000 ms). For example, a task created 10 minutes
            // ago gives difTime 600000, so 300000 ms is passed to delayInVisible. A null state or
            // state 1 qualifies; any other state hides the button at once.
            if (difTime < 15 * 60 * 1000) {
                if ((data.communicationState != null && data.communicationState == 1) || data.communicationState == null) {
                    toEdit.delayInVisible(15 * 60 * 1000 - difTime)
                } else {
                    toEdit.visible(false)
                }
            } else {
                toEdit.visible(false)
            }

            // Codes: 2 is edit, 0 is the call view, 1 is the detail button.
            toEdit.setOnClickListener { listener?.onItemClicked(2, data) }
            tvCall.setOnClickListener { listener?.onItemClicked(0, data) }
            toDo.setOnClickListener { listener?.onItemClicked(1, data) }
        }
    }

    /**
     * The type argument is 0, 1 or 2, as set in ViewHolder.setData.
     */
    interface OnItemClickListener {
        fun onItemClicked(type: Int, data: CarefulTask)
    }
}
