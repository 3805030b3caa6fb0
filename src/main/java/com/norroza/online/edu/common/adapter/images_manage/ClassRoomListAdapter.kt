/*
 * Shows teaching places as rows and sends each tap either to a per-item checked flag or to the
 * registered listener. The adapter keeps the list passed to its constructor and changes it in
 * place through addData and clear. Because ViewHolder is an inner class, every row reads the
 * adapter-wide isChecked and hasNext values both when it binds and when it is tapped. The setters
 * call notifyDataSetChanged so that rows already on screen rebind with the new state. When a row
 * has a positive passableWriteTime, a tap is checked against server time, or against device time
 * if server time is unavailable.
 */
package com.norroza.online.edu.common.adapter.images_manage

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.images_manage.ResTeachClassRoom
import com.norroza.online.edu.base.MyApplication
import unnamed.keyValue
import unnamed.ToastUtils
import unnamed.toDateHourMinute

/**
 * 教室列表适配器
 */
class ClassRoomListAdapter(private val mDataList: ArrayList<ResTeachClassRoom.TeachPlace>) :
        RecyclerView.Adapter<ClassRoomListAdapter.ViewHolder>() {
    /**
     * Stays null until setOnItemClickListener is called. Each holder receives it during binding,
     * so a listener set later only reaches a row once that row binds again.
     */
    private var mListener: OnItemClickListener? = null
    private var hasNext = false
    /**
     * Selection mode: while this is true, every row shows its check box and a tap flips
     * data.checked instead of calling the listener.
     */
    internal var isChecked = false


    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: ResTeachClassRoom.TeachPlace)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_place_list, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    fun isChecked(isChecked: Boolean) {
        this.isChecked = isChecked
        notifyDataSetChanged()
    }

    fun setHasNext(hasNext: Boolean) {
        this.hasNext = hasNext
        notifyDataSetChanged()
    }

    /**
     * Adds the new items after the existing ones, so existing items keep their positions, and then
     * rebinds every row.
     */
    fun addData(dataList: ArrayList<ResTeachClassRoom.TeachPlace>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tvName)
        private val num: TextView = view.findViewById(R.id.tvValue)
        private val value2: TextView = view.findViewById(R.id.tvValue2)
        private val value3: TextView = view.findViewById(R.id.tvValue3)
        private val ivNext: ImageView = view.findViewById(R.id.ivNext)
        private val check: CheckBox = view.findViewById(R.id.checkBox)

        @SuppressLint("SetTextI18n")
        fun setData(data: ResTeachClassRoom.TeachPlace, listener: OnItemClickListener?) {
            val context = tvName.context
            val n = context.getString(R.string.教室名称) + "：${data.teachingBuilding} ${data.number}"
            if (data.campusName.isNullOrEmpty()) {
                tvName.text = n
                num.text = context.getString(R.string.教室编号值, data.placeNumber.toString())
                value2.visibility = View.GONE
            } else {
                tvName.keyValue(R.string.campus, data.campusName)
                num.text = n
                value2.visibility = View.VISIBLE
                value2.text = context.getString(R.string.教室编号值, data.placeNumber.toString())
            }
            // Every view's state is set explicitly on each bind because holders are recycled, and
            // a previous item's check box or hint would otherwise remain visible.
            check.isChecked = data.checked
            if (hasNext) {
                ivNext.visibility = View.VISIBLE
            }
            if (isChecked) {
                check.visibility = View.VISIBLE
            } else {
                check.visibility = View.GONE
            }
            // A positive passableWriteTime hides ivNext and shows the hint with the time formatted
            // by toDateHourMinute. A null, zero or negative value shows ivNext and hides value3.
            if (data.passableWriteTime != null && data.passableWriteTime > 0) {
                ivNext.visibility = View.GONE
                value3.visibility = View.VISIBLE
                value3.text = "\n" + context.getString(R.string.填报提示, data.passableWriteTime.toDateHourMinute())
            } else {
                ivNext.visibility = View.VISIBLE
                value3.visibility = View.GONE
            }

            // A new click listener is set on every bind, so the closure always refers to the item
            // currently bound. Selection mode is checked first, then the time gate, and only then
            // is the listener called.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (isChecked) {
                        // The flag is changed on the item object itself, so it survives later
                        // rebinds. notifyItemChanged reruns setData for this one row to update its
                        // check box.
                        data.checked = !data.checked
                        notifyItemChanged(adapterPosition)
                    } else if (data.passableWriteTime != null && data.passableWriteTime > 0) {
                        // Device time is used when the application instance or its server time is
                        // null.
                        val serverNowTime = MyApplication.getInstance()?.serverNowTime ?: System.currentTimeMillis()
                        // For example, with passableWriteTime 1000, a server time of 1500 calls
                        // the listener, while 900 shows the toast with the allowed time and does
                        // not call the listener.
                        if (serverNowTime > data.passableWriteTime) {
                            // adapterPosition is read when the tap happens, so it gives the row's
                            // current position.
                            listener?.onItemClicked(adapterPosition, data)
                        } else {
                            val t = context.getString(R.string.管控时段)+"，"+context.getString(R.string.填报提示, data.passableWriteTime.toDateHourMinute())
                            ToastUtils.showFormattedToast(t)
                        }
                    } else {
                        listener?.onItemClicked(adapterPosition, data)
                    }
                }
            })

        }
    }
}
