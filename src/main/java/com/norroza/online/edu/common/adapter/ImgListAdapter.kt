/*
 * Shows a list of image URL strings from item_img_list, each loaded through
 * ImageLoader2.loadImageScaledToWidth. The list is the caller's own, so clear and addData change
 * it directly, and only addData triggers a redraw. A listener set before binding is handed to each
 * ViewHolder.
 */
package com.norroza.online.edu.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import unnamed.ImageLoader2

class ImgListAdapter(private var mDataList: ArrayList<String>, private val context: Context?) :
    RecyclerView.Adapter<ImgListAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_img_list, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val img = view.findViewById<ImageView>(R.id.img)
        fun setData(data: String, listener: OnItemClickListener?, context: Context?) {
            ImageLoader2.loadImageScaledToWidth(context, img, data)
            // Only the image view takes the click, not the whole row, and it is wired only when a
            // listener exists; it reports adapterPosition with the URL string.
            listener?.let { img.setOnClickListener { listener.onItemClicked(adapterPosition, data) } }
        }

    }

    /**
     * Not a fun interface, so callers implement it with an object expression rather than a lambda.
     */
    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: String)
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<String>) {
        mDataList.addAll(dataList)
        this.notifyDataSetChanged()
    }
}
