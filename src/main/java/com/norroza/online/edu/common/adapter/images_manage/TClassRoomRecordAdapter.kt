/*
 * Lists classroom image upload records in a RecyclerView, one row per TClassroomImage in the list
 * handed in. onCreateViewHolder inflates item_t_image_list, and onBindViewHolder passes the item,
 * the current listener and the context to ViewHolder.setData. setData fills three text fields and
 * sets the edit button from the record's age. Clicks go back through ItemClickListener as a type
 * code plus the record. The list is kept by reference, so clear() also empties the caller's list.
 */
package com.norroza.online.edu.common.adapter.images_manage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.images_manage.TClassroomImage
import com.norroza.online.edu.base.MyApplication

import unnamed.delayGone
import unnamed.show
import unnamed.DateUtils

class TClassRoomRecordAdapter(
    private var mDataList: ArrayList<TClassroomImage>,
    private val context: Context?,
) :
    RecyclerView.Adapter<TClassRoomRecordAdapter.ViewHolder>() {
    /**
     * Read on each bind, so a listener set later reaches a row only after that row is bound again.
     */
    private var mListener: ItemClickListener? = null


    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_t_image_list, parent, false)
        return ViewHolder(v)
    }

    fun setOnItemClickListener(mListener: ItemClickListener?) {
        this.mListener = mListener
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName = view.findViewById<TextView>(R.id.tvName)
        private val value = view.findViewById<TextView>(R.id.tvValue)
        private val value2 = view.findViewById<TextView>(R.id.tvValue2)
        private val btnEdit = view.findViewById<Button>(R.id.btnEdit)

        fun setData(data: TClassroomImage, listener: ItemClickListener?, context: Context?) {
            // When context is null, none of the three strings is built and each text is set to
            // null.
            tvName.text = context?.getString(R.string.上传时间值, DateUtils.formatDay(data.uploadDate))
            value.text = context?.getString(R.string.教室名称值, data.classroomName)
            value2.text = context?.getString(R.string.教室编号值, data.classroomNumber.toString())
            // Server time is preferred; the device clock is used when the application instance or
            // its serverNowTime is null.
            val svrTime = MyApplication.getInstance()?.serverNowTime?: System.currentTimeMillis()
            val delay = svrTime - data.createTime
            // The edit button stays available for 15 minutes after the record was created
            val delayTime = 900_000L
            // Example: a record made 10 minutes ago gives delay 600_000, so 300_000 ms goes to
            // delayGone. A record made 20 minutes ago takes the show(false) branch. A createTime
            // ahead of the clock makes delay negative, which lands here with more than 900_000.
            if (delay < delayTime) {
                btnEdit.delayGone(delayTime - delay)
            } else {
                btnEdit.show(false)
            }
            // Type 1 is sent for the edit button and type 0 for the whole row; these are the only
            // codes used.
            btnEdit.setOnClickListener {
                listener?.onItemClicked(1, data)
            }
            itemView.setOnClickListener {
                listener?.onItemClicked(0, data)
            }
        }
    }

    /**
     * Empties the list shared with the caller and sends no change notification, so the caller must
     * notify the adapter.
     */
    fun clear() {
        mDataList.clear()
    }

    interface ItemClickListener {
        fun onItemClicked(type: Int, data: TClassroomImage)
    }
}
