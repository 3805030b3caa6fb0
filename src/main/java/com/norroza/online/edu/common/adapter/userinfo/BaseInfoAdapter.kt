package com.norroza.online.edu.common.adapter.userinfo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.BaseData
import com.norroza.online.edu.utils.FileUtil

import unnamed.glide

/**
 * 基础信息列表: one "name: value" row per entry. A value that is an image path is shown as a
 * thumbnail instead of text; taps report the row position.
 */
class BaseInfoAdapter(private val mDataList: ArrayList<BaseData>, private val context: Context?) :
    RecyclerView.Adapter<BaseInfoAdapter.ViewHolder>() {

    private var mListener: ItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_base_info, parent, false))
    }

    fun setOnItemClickListener(listener: ItemClickListener?) {
        this.mListener = listener
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvKey: TextView = view.findViewById(R.id.tvKey)
        private val tvValue: TextView = view.findViewById(R.id.tvValue)
        private val ivValue: ImageView = view.findViewById(R.id.ivValue)

        fun setData(data: BaseData) {
            tvKey.text = data.name
            val value = data.value ?: ""
            // Both views are set on every bind because holders are recycled.
            if (value.isNotEmpty() && FileUtil().isImage(value)) {
                tvValue.visibility = View.GONE
                ivValue.visibility = View.VISIBLE
                ivValue.glide(value)
            } else {
                ivValue.visibility = View.GONE
                tvValue.visibility = View.VISIBLE
                tvValue.text = value
            }
            itemView.setOnClickListener { mListener?.onItemClicked(adapterPosition) }
        }
    }

    interface ItemClickListener {
        fun onItemClicked(position: Int)
    }
}
