/*
 * Shows sign-in records in a RecyclerView, one row per SignListBean with the student name, sign
 * time and a status line. The adapter wraps the caller's list directly, so addData appends to it
 * in place and refreshes every row, while clear only empties it. On bind, each record goes to
 * ViewHolder.setData along with the current listener and context, and setData picks the text and
 * colour from errorType. Context must be non-null whenever a record is bound.
 */
package com.norroza.online.edu.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.SignRecordInfo
import unnamed.BitmapUtils
import unnamed.DateUtils

/*签到成员列表适配 SignInListAdapter*/
class SignInListAdapter(private val mDataList: ArrayList<SignRecordInfo.SignListBean>, private val context: Context?) : RecyclerView.Adapter<SignInListAdapter.ViewHolder>() {
    /**
     * Read at bind time, so a listener set after rows are bound only reaches rows bound later.
     */
    private var mListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sign_reslut, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<SignRecordInfo.SignListBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: SignRecordInfo.SignListBean)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tv_name)
        private val tvTime: TextView = view.findViewById(R.id.tv_time)
        private val tvDesc: TextView = view.findViewById(R.id.tv_desc)

        fun setData(data: SignRecordInfo.SignListBean, listener: OnItemClickListener?, context: Context?) {
            tvName.text = data.studentName
            // Cleared first because the "1" branch sets no time, so an unsigned row shows an empty
            // time instead of a value left on a recycled view.
            tvTime.text = ""
            when (data.errorType) {
                //正常签到
                "0" -> {
                    tvDesc.text = "签到设备:${data.phoneMark}"
                    tvTime.text = DateUtils.formatTimestamp(data.signTime, "MM-dd HH:mm")
                    tvDesc.setTextColor(context!!.resources.getColor(R.color.base_text_color3))
                }
                "1" -> {//未签到
                    tvDesc.text = "暂未签到"
                    tvDesc.setTextColor(context!!.resources.getColor(R.color.alivc_red))
                }
                //异常签到
                else -> {
                    tvTime.text = DateUtils.formatTimestamp(data.signTime, "MM-dd HH:mm")
                    // errorType may hold several codes separated by commas. For example, "2,3"
                    // becomes "2,不在有效的签到范围内", then "2\n不在有效的签到范围内", and then the "2" is expanded
                    // with phoneMark.
                    var errorSign = data.errorType
                    if (errorSign.contains("3")) {//不在有效的签到范围内
                        val d = BitmapUtils().setDrawableBounds(context!!.resources.getDrawable(R.mipmap.btn_next2))
                        tvDesc.setCompoundDrawables(null, null, d, null)
                        errorSign = errorSign.replace("3", "不在有效的签到范围内")
                    }
                    if (errorSign.contains(",")) {//将,转换为换行显示
                        errorSign = errorSign.replace(",", "\n")
                    }
                    // Runs after the "3" step and the comma step, so any "3" or comma inside
                    // phoneMark is left as it is.
                    if (errorSign.contains("2")) {//涉嫌使用相同设备签到
                        errorSign = errorSign.replace("2", "涉嫌使用相同设备签到:${data.phoneMark}")
                    }
                    tvDesc.text = errorSign
                    tvDesc.setTextColor(context!!.resources.getColor(R.color.alivc_orange))
                }
            }
            // With no listener, no click handler is set here. adapterPosition is read at click
            // time, so it gives the row's current place.
            if (listener != null) itemView.setOnClickListener { listener.onItemClicked(adapterPosition, data) }
        }
    }
}
