/*
 * Shows cloud course videos as one-line text rows, each with a video icon on the left and a
 * selected state taken from its item. The adapter owns one mutable list. addData appends to it and
 * redraws, while clear only empties it, so the screen changes at the next addData. Each row sends
 * clicks to the listener it captured at bind time, passing the row's position and its video item.
 */
package com.norroza.online.edu.common.adapter.course_ware

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.course_ware.CloudCourseDetails

import unnamed.BitmapUtils

class CloudCourseVideosAdapter(private var mDataList: ArrayList<CloudCourseDetails.SuffixesBean.VideosBean>, private val context: Context) :
    RecyclerView.Adapter<CloudCourseVideosAdapter.ViewHolder>() {

    /**
     * Each row captures this when it is bound, so set it before rows bind; rows bound earlier keep
     * whatever listener was set then.
     */
    private var mListener: OnItemClickListener? = null


    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_dir_item2, parent, false)
        return ViewHolder(view)
    }


    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<CloudCourseDetails.SuffixesBean.VideosBean>) {
        mDataList.addAll(dataList)
        // Redraws every row rather than only the appended range, which is also what makes an
        // earlier clear visible.
        notifyDataSetChanged()
    }


    /**
     * Declared inner, yet it uses nothing from the adapter, because the context arrives as a
     * parameter.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tvText)

        fun setData(
            data: CloudCourseDetails.SuffixesBean.VideosBean,
            listener: OnItemClickListener?,
            context: Context
        ) {
            tvName.text = data.videoName
            // Sets the view's selected state, so any state-based styling in the row layout follows
            // the item's isSelect flag.
            tvName.isSelected = data.isSelect
            // setCompoundDrawables uses the bounds already set on the drawable, unlike the
            // intrinsic-bounds variant, so the drawable must have bounds before this call.
            tvName.setCompoundDrawables(
                BitmapUtils().getDrawableWithBounds(context, R.mipmap.icon_cloud_video),
                null,
                null,
                null
            )
            itemView.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }


    interface OnItemClickListener {
        fun onItemClicked(
            pos: Int,
            data: CloudCourseDetails.SuffixesBean.VideosBean
        )
    }
}
