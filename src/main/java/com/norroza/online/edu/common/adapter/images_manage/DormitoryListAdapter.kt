/*
 * Shows dormitory places in a RecyclerView, one row per TeachPlace entry in the list the caller
 * passes in. The adapter runs in two modes. With isChecked off, a row tap goes to the registered
 * listener, gated by the entry's passableWriteTime against the server clock. With it on, row taps
 * and the checkbox flip each entry's checked flag, which getCheckedList and getCheckedIdList read
 * back later. Selection state lives on the data objects rather than the views, so it survives
 * recycling, and mode switches call notifyDataSetChanged so visible rows rebind.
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
import com.norroza.online.edu.api.bean.response.images_manage.ResTeachDormitory
import com.norroza.online.edu.base.MyApplication
import unnamed.ToastUtils
import unnamed.keyValue
import unnamed.toDateHourMinute

class DormitoryListAdapter(private val mDataList: ArrayList<ResTeachDormitory.TeachPlace>) :
    RecyclerView.Adapter<DormitoryListAdapter.ViewHolder>() {
    private var mListener: DormitoryItemClickListener? = null

    /**
     * Selection mode flag read on every bind and every click; change it through isChecked(Boolean)
     * so the visible rows rebind to show or hide their checkboxes.
     */
    internal var isChecked = false

    private var hasNext = false

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_place_list, parent, false)
        return ViewHolder(v)
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val tvName: TextView = v.findViewById(R.id.header)
        private val num: TextView = v.findViewById(R.id.tvValue)
        private val value2: TextView = v.findViewById(R.id.tvValue2)
        private val value3: TextView = v.findViewById(R.id.tvValue3)
        private val ivNext: ImageView = v.findViewById(R.id.ivNext)
        private val check: CheckBox = v.findViewById(R.id.checkBox)

        @SuppressLint("SetTextI18n")
        fun setData(data: ResTeachDormitory.TeachPlace, listener: DormitoryItemClickListener?) {
            val context = tvName.context
            val place =
                "${context.getString(R.string.宿舍名称)}：${data.dormitoryName} ${data.name}"

            // A non-empty campus shifts the text down one slot: campus goes in the header, the
            // place in the first value line and the number in value2. Otherwise the place is the
            // header, the number takes the first value line and value2 is hidden.
            val campusName = data.campusName
            if (!campusName.isNullOrEmpty()) {
                tvName.keyValue(R.string.campus, campusName)
                num.text = place
                value2.visibility = View.VISIBLE
                value2.text = context.getString(R.string.宿舍编号值, "${data.dormitoryNumber}")
            } else {
                tvName.text = place
                num.text = context.getString(R.string.宿舍编号值, "${data.dormitoryNumber}")
                value2.visibility = View.GONE
            }
            if (hasNext) {
                ivNext.visibility = View.VISIBLE
            }

            val passableWriteTime = data.passableWriteTime
            // Null or zero means the item is not time-gated; a positive time shows the
            // opening-time hint and hides the next arrow.
            if (null != passableWriteTime && passableWriteTime > 0L) {
                ivNext.visibility = View.GONE
                value3.visibility = View.VISIBLE
                value3.text = "\n${context.getString(R.string.填报提示, passableWriteTime.toDateHourMinute())}"
            } else {
                ivNext.visibility = View.VISIBLE
                value3.visibility = View.GONE
            }
            // Detach the old listener first, because a recycled holder still carries the previous
            // item's lambda, and setting isChecked would otherwise write this item's state into
            // that earlier item.
            check.setOnCheckedChangeListener(null)
            check.isChecked = data.checked
            check.setOnCheckedChangeListener { _, b -> data.checked = b }
            if (isChecked) {
                check.visibility = View.VISIBLE
            } else {
                check.visibility = View.GONE
            }

            itemView.setOnClickListener {
                val writeTime = data.passableWriteTime
                if (isChecked) {
                    // Toggle the flag on the data, then rebind only this row so the checkbox
                    // redraws from data.checked.
                    data.checked = !data.checked
                    notifyItemChanged(adapterPosition)
                } else {
                    if (null != writeTime && writeTime > 0L) {
                        //判断填写权限
                        val now = MyApplication.getInstance()?.serverNowTime ?: System.currentTimeMillis()
                        if (now > writeTime) {
                            listener?.onItemClicked(adapterPosition, data)
                        } else {
                            val string = context.getString(R.string.管控时段)
                            ToastUtils.showFormattedToast("$string，${context.getString(R.string.填报提示, writeTime.toDateHourMinute())}")
                        }
                    } else {
                        listener?.onItemClicked(adapterPosition, data)
                    }
                }
            }

        }
    }


    fun setOnItemClickListener(listener: DormitoryItemClickListener?) {
        mListener = listener
    }

    interface DormitoryItemClickListener {
        fun onItemClicked(pos: Int, data: ResTeachDormitory.TeachPlace)
    }

    fun clear() {
        mDataList.clear()
    }

    fun isChecked(checked: Boolean) {
        isChecked = checked
        notifyDataSetChanged()
    }

    fun setHasNext(next: Boolean) {
        hasNext = next
        notifyDataSetChanged()
    }

    /**
     * Scans the whole list and returns the checked entries in list order, or an empty list when
     * none are checked.
     */
    fun getCheckedList(): ArrayList<ResTeachDormitory.TeachPlace> {
        val list = arrayListOf<ResTeachDormitory.TeachPlace>()
        for (place in mDataList) {
            if (place.checked) {
                list.add(place)
            }
        }
        return list
    }

    /**
     * Same scan as getCheckedList but collects dormitoryId, so two checked places in the same
     * dormitory yield that id twice.
     */
    fun getCheckedIdList(): ArrayList<Int> {
        val list = arrayListOf<Int>()
        for (place in mDataList) {
            if (place.checked) {
                list.add(place.dormitoryId)
            }
        }
        return list
    }

    fun addData(dataList: ArrayList<ResTeachDormitory.TeachPlace>) {
        this.mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
