/*
 * Binds a mutable list of TSignRecord.ListBean sign records to RecyclerView rows inflated from
 * item_sign_t. For each record, the ViewHolder writes a sign-mode label and the class size and
 * leave counts. It writes the lesson and time only when the sign type calls for them, followed by
 * the signed versus expected counts. The attendance value chooses one colour, which drives both a
 * DoubleRingChat and the percentage text beside it. Data arrives through clear and addData, and a
 * listener registered before binding gets each clicked row's position and record.
 */
package com.norroza.online.edu.common.adapter.sign

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.sign.TSignRecord
import com.norroza.online.edu.widget.DoubleRingChat

import unnamed.AppConfig
import unnamed.TextStyleUtils

/**
 * The list is kept by reference, so clear and addData change the caller's list as well.
 */
class TSignListAdapter(private val mDataListT: ArrayList<TSignRecord.ListBean>): RecyclerView.Adapter<TSignListAdapter.ViewHolder>() {
    private var mListener: ItemClickListener? = null
    private var editable = 0

    override fun getItemCount(): Int  = mDataListT.size


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.setData(mDataListT[position],mListener)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_sign_t,
                parent,
                false
            )
        )
    }

    inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {

        private val date = v.findViewById<TextView>(R.id.tvDate)
        private val type = v.findViewById<TextView>(R.id.tvType)
        private val lesson = v.findViewById<TextView>(R.id.tvLession)
        private val num = v.findViewById<TextView>(R.id.tvNums)
        private val times = v.findViewById<TextView>(R.id.tvTime)
        private val rotate = v.findViewById<TextView>(R.id.tvRotate)
        private val tvLeaves = v.findViewById<TextView>(R.id.tvLeaves)
        private val chat = v.findViewById<DoubleRingChat>(R.id.doubleRingChat)

        @SuppressLint("SetTextI18n")
        fun setData(data: TSignRecord.ListBean,  listener: ItemClickListener?) {
            date.text = data.signName
            with(itemView.context) {
                // Modes 1, 2 and 3 each pick a different label resource; any other mode skips the
                // assignment, so the row keeps whatever label it already had.
                when (data.signMode) {
                    1 -> {
                        type.text =
                            "${getString(R.string.签到方式)}：${getString(R.string.二维码签到)}"
                    }
                    2 -> {
                        type.text =
                            "${getString(R.string.签到方式)}：${getString(R.string.图形签到)}"
                    }
                    3 -> {
                        type.text =
                            "${getString(R.string.签到方式)}：${getString(R.string.一键签到)}"
                    }
                }

                // The two %s placeholders are filled with studentNumber and then leave, in that
                // order.
                val leaveFormat =
                    getString(R.string.班级总人数)+"：%s人\n${getString(R.string.请假人数)}：%s人"
                tvLeaves.text = String.format(leaveFormat, data.studentNumber, data.leave)

            }

            // Sign type 2 shows no lesson or time
            if (data.signType == 2){
                lesson.visibility = View.GONE
                times.visibility = View.GONE
            } else {
                // Both views are made visible again here because a recycled row may have been
                // hidden by an earlier type 2 record.
                times.text =
                    String.format("${itemView.context?.getString(R.string.签到时间)}：%s", data.courseTime)
                lesson.text =
                    String.format("${itemView.context?.getString(R.string.课程名称)}：%s", data.courseName)
                lesson.visibility = View.VISIBLE
                times.visibility = View.VISIBLE

            }

            // Both %d placeholders need integer values for studentSignNumber and shouldSignNumber,
            // or String.format throws.
            val stNumber =
                "${itemView.context?.getString(R.string.签到情况)}：${itemView.context?.getString(R.string.实签)}%d人/${itemView.context?.getString(R.string.应签)}%d人"
            num.text =
                String.format(stNumber, data.studentSignNumber, data.shouldSignNumber)

            val userCount = data.studentAttendance
            var color = AppConfig.colorRed
            // Here the lowest band starts above 0. A value of 0 falls to else and shows as "0%"
            // through toInt, while 0.5 stays in the red two-decimal branch; 90 is green and 65
            // orange.
            val st: String = when {
                userCount >= 80 -> {
                    color = AppConfig.colorGreen
                    "${TextStyleUtils.formatFloatTwoDecimals(userCount)}%"
                }
                userCount >= 60 -> {
                    color = AppConfig.colorOrange
                    "${TextStyleUtils.formatFloatTwoDecimals(userCount)}%"
                }
                userCount > 0   -> {
                    color = AppConfig.colorRed
                    "${TextStyleUtils.formatFloatTwoDecimals(userCount)}%"
                }
                else            -> {
                    color = AppConfig.colorRed
                    "${userCount.toInt()}%"
                }
            }
            // The chart's sector colour and the rotate text share the colour picked above;
            // Color.parseColor throws IllegalArgumentException if an AppConfig colour string is
            // not in a form it accepts.
            chat.setTextSize(11f)
            chat.setShowRotate(false)
            chat.setmSectorColor(
                Color.parseColor(
                    color
                )
            )
            // Passes the raw attendance value, with 100f as the second argument, not the formatted
            // string shown in rotate.
            chat.setProgress(data.studentAttendance, 100f)

            rotate.setTextColor(Color.parseColor(color))
            rotate.text = st

            if (listener != null) {
                v.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(tv: View) {
                        // adapterPosition is resolved when the click happens, so it reflects any
                        // moves since binding.
                        listener.onItemClicked(adapterPosition, data)
                    }
                })
            }
      }
    }


    fun setOnItemClickListener(l: ItemClickListener?) {
        // The listener is only stored; rows pick it up on their next bind, since this does not
        // call notifyDataSetChanged.
        mListener = l
    }


    interface ItemClickListener {
        fun onItemClicked(pos: Int, data: TSignRecord.ListBean)
    }

    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }
    fun clear() {
        mDataListT.clear()
    }

    fun addData(data:ArrayList<TSignRecord.ListBean>)
    {
        // Appends to the existing items rather than replacing them, then redraws every row with
        // notifyDataSetChanged.
        mDataListT.addAll(data)
        notifyDataSetChanged()
    }
}
