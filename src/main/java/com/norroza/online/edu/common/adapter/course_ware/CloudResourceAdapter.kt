/*
 * Lists the resources attached to a courseware, showing each file's name, its size in megabytes
 * and a type label with an icon chosen from its numeric type. The adapter owns one mutable list.
 * addData appends to it and redraws all rows, and clear only empties it until the next addData.
 * Each row picks its label and icon through a when on type and tints the icon background from the
 * adapter's seven-entry palette by type modulo seven, so the holder is inner. Clicks send the
 * row's click-time position and its resource to the listener captured at bind.
 */
package com.norroza.online.edu.common.adapter.course_ware

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.course_ware.CloudRadio

import unnamed.TextStyleUtils

class CloudResourceAdapter(
    private var mDataList: ArrayList<CloudRadio.TcourseWareResourceRelationsBean>,
    private val context: Context?
) :
    RecyclerView.Adapter<CloudResourceAdapter.ViewHolder>() {

    /**
     * Each row captures this in setData, so it only reaches rows bound after it is set.
     */
    private var mListener: OnItemClickListener? = null

    /**
     * Indexed by type % 7, so types seven apart share a color: type 3 takes index 3, the fourth
     * entry, and types 1 and 8 both take index 1.
     */
    private var colors = arrayListOf("#00A1FF", "#39B8DC", "#F55863", "#FF9A47", "#00C6AA", "#AE6FE4", "#2BBFD3")


    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_cloud_course_ware, parent, false)
        return ViewHolder(view)
    }


    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    /**
     * notifyDataSetChanged redraws all rows, including any left stale by an earlier clear.
     */
    fun addData(dataList: ArrayList<CloudRadio.TcourseWareResourceRelationsBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }


    /**
     * Inner so setData can read the adapter's colors palette.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tvName)
        private val ivType: ImageView = view.findViewById(R.id.ivType)
        private val tvType: TextView = view.findViewById(R.id.tvType)
        private val tvSize: TextView = view.findViewById(R.id.tvSize)

        /**
         * Suppresses the lint warning about display text built by concatenation, as in the size
         * line below.
         */
        @SuppressLint("SetTextI18n")
        fun setData(
            data: CloudRadio.TcourseWareResourceRelationsBean,
            listener: OnItemClickListener?,
            context: Context?
        ) {
            // Codes 6 and 8 share the word icon but differ in label, and code 4 shares the zip
            // icon with the else branch, which takes 7 and every other unlisted code.
            when (data.type) {
                1 -> {
                    tvType.text = context?.getString(R.string.video)
                    ivType.setImageResource(R.mipmap.cloud_icon_video)
                }
                2 -> {
                    tvType.text = context?.getString(R.string.audio)
                    ivType.setImageResource(R.mipmap.cloud_icon_audio)
                }
                3 -> {
                    tvType.text = context?.getString(R.string.picture)
                    ivType.setImageResource(R.mipmap.cloud_icon_pic)
                }
                4 -> {
                    tvType.text = context?.getString(R.string.试题)
                    ivType.setImageResource(R.mipmap.cloud_icon_zip)
                }
                5 -> {
                    tvType.text = context?.getString(R.string.教学视频)
                    ivType.setImageResource(R.mipmap.cloud_icon_video2)
                }
                8 -> {
                    tvType.text = context?.getString(R.string.教案)
                    ivType.setImageResource(R.mipmap.cloud_icon_word)
                }
                6 -> {
                    tvType.text = context?.getString(R.string.document)
                    ivType.setImageResource(R.mipmap.cloud_icon_word)
                }
                else -> {
                    tvType.text = context?.getString(R.string.教学课件)
                    ivType.setImageResource(R.mipmap.cloud_icon_zip)
                }
            }
            // Tint the icon background with a palette color chosen by resource type
            ivType.background.setColorFilter(
                Color.parseColor(colors[(data.type.toInt()) % (7)]),
                PorterDuff.Mode.SRC
            )
            tvName.text = data.fileName
            // Treats fileSize as bytes. For example, 5242880 / 1024 / 1024 gives 5.0 before
            // formatting, and the float division keeps fractions such as 1.5 for 1572864.
            tvSize.text =
                "${TextStyleUtils.formatFloatTwoDecimals(data.fileSize / 1024f / 1024f)}MB"
            itemView.setOnClickListener {
                // adapterPosition is read at click time, so it follows the row's current place in
                // the list.
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }


    interface OnItemClickListener {
        fun onItemClicked(
            pos: Int,
            data: CloudRadio.TcourseWareResourceRelationsBean
        )
    }
}
