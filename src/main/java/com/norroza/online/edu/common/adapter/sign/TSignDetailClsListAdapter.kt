/*
 * Binds a mutable list of SignClassInfo records to RecyclerView rows inflated from
 * item_sign_record_t, one row per list element. Each ViewHolder fills its text views from one
 * record. It also picks a colour band for the attendance value and highlights that value inside
 * the rate text. Callers change the data through clear and addData. Rows get the click listener
 * when they bind and report back with their adapter position.
 */
package com.norroza.online.edu.common.adapter.sign

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.sign.SignClassInfo

import unnamed.AppConfig
import unnamed.TextStyleUtils

/**
 * mDataList is held by reference, so clear and addData change the caller's list too, and
 * getItemCount reads its size directly.
 */
class TSignDetailClsListAdapter(private val mDataList: ArrayList<SignClassInfo>, private val context: Context) :
    RecyclerView.Adapter<TSignDetailClsListAdapter.ViewHolder>() {
    private var mListener: DetailItemClickListener? = null
    private var editable = 0

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The listener is read when the row binds, so one set through setOnItemClickListener
        // reaches only rows bound after that call.
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sign_record_t, parent, false))

    inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
        private val date = v.findViewById<TextView>(R.id.tvDate)
        private val cls = v.findViewById<TextView>(R.id.tvClass)
        private val rate = v.findViewById<TextView>(R.id.tvRate)
        private val num = v.findViewById<TextView>(R.id.tvNums)
        private val times = v.findViewById<TextView>(R.id.tvTime)
        private val tvLeave = v.findViewById<TextView>(R.id.tvLeaves)

        fun setData(data: SignClassInfo, listener: DetailItemClickListener?) {
            with(itemView.context) {
                date.text = data.signName
                cls.text = data.className
                // The %s placeholders accept any value type, while the %d ones in the sign-count
                // and time strings need integer arguments or String.format throws.
                tvLeave.text = String.format(getString(R.string.班级总人数) + "：%s人", data.studentNumber)
                tvLeave.append(String.format("\n${getString(R.string.请假人数)}：%s人", data.leave))
                val text = "${getString(R.string.签到情况)}：${getString(R.string.实签)}%d人/${
                    getString(R.string.应签)
                }%d人"
                num.text = String.format(text, data.studentSignNumber, data.shouldSignNumber)
                // Only signType 1 shows the time row; because views are recycled, the else branch
                // must hide it again for other types.
                if (data.signType == 1) {
                    times.text =
                        String.format("${getString(R.string.签到时间)}：%d/%d", data.studentSignNumber, data.studentNumber)
                    times.visibility = View.VISIBLE
                } else times.visibility = View.GONE
                val userCount = data.studentAttendance
                val color: String
                val st: String
                // Bands by attendance: 85 takes the first branch (green), 70 the second (orange)
                // and 30 the third (red); only a negative value reaches else, which prints the
                // integer part instead of the two-decimal form.
                when {
                    userCount >= 80 -> {
                        color = AppConfig.colorGreen
                        st = "${getString(R.string.出勤率)}：${
                            TextStyleUtils.formatFloatTwoDecimals(userCount)
                        }%"
                    }
                    userCount >= 60 -> {
                        color = AppConfig.colorOrange
                        st = "${getString(R.string.出勤率)}：${
                            TextStyleUtils.formatFloatTwoDecimals(userCount)
                        }%"
                    }
                    userCount >= 0 -> {
                        color = AppConfig.colorRed
                        st = "${getString(R.string.出勤率)}：${
                            TextStyleUtils.formatFloatTwoDecimals(userCount)
                        }%"
                    }
                    else -> {
                        color = AppConfig.colorRed
                        st = "${getString(R.string.出勤率)}：${userCount.toInt()}%"
                    }
                }
                // The highlight target uses the same two-decimal formatting as the first three
                // branches, so it matches the number embedded in st.
                rate.text = TextStyleUtils.highlightText(st, "${TextStyleUtils.formatFloatTwoDecimals(userCount)}%", color, 1.2F)

                if (listener != null) {
                    v.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(tv: View) {
                            // adapterPosition is read at click time rather than bind time, so it
                            // gives the row's current position.
                            listener.onItemClicked(adapterPosition, data)
                        }
                    })
                }
            }

        }
    }


    fun setOnItemClickListener(l: DetailItemClickListener?) {
        mListener = l
    }


    interface DetailItemClickListener {
        fun onItemClicked(pos: Int, data: SignClassInfo)
    }


    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }


    fun clear() {
        // Empties the list without notifying; the view refreshes only on a later notify, such as
        // the one addData issues.
        mDataList.clear()
    }


    fun addData(data: ArrayList<SignClassInfo>) {
        mDataList.addAll(data)
        notifyDataSetChanged()
    }


}
