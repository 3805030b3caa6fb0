/*
 * Binds folder-tree entries into rows whose layout can be swapped at runtime, with an optional
 * checkbox column. Entries with fileType 0 get the folder icon and show their file name in the
 * tvTime view, and the more-options icon is hidden on every row. The backing list is owned here
 * and changed by addData and clear. setLayoutRes and setChecked each trigger a full rebind so the
 * new setting reaches every row.
 */
package com.norroza.online.edu.common.adapter.source_disk

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.FolderTree

class FolderTreeAdapter(private var mDataList: ArrayList<FolderTree>, private val context: Context?)
    : RecyclerView.Adapter<FolderTreeAdapter.ViewHolder>() {
    private var mListener: FolderTreeItemClickListener? = null
    /**
     * This resource id is inflated in onCreateViewHolder. Any layout passed to setLayoutRes must
     * contain all six view ids looked up in ViewHolder, or those lookups return null and binding
     * fails.
     */
    private var itemRes = R.layout.item_disk_main_line
    private var isChecked = false

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName = view.findViewById<TextView>(R.id.tvName)
        private val ivIcon = view.findViewById<ImageView>(R.id.ivIcon)
        private val tvTime = view.findViewById<TextView>(R.id.tvTime)
        private val tvBind = view.findViewById<TextView>(R.id.tvBind)
        private val ivMore = view.findViewById<ImageView>(R.id.ivMore)
        private val ckAll = view.findViewById<CheckBox>(R.id.ckAll)

        @SuppressLint("SetTextI18n")
        fun setData(data: FolderTree, listener: FolderTreeItemClickListener?, context: Context?) {
            // Visibility is reset on each bind because holders are recycled between rows, and a
            // checkbox left visible from an earlier row would otherwise persist.
            ivMore.visibility = View.GONE
            ckAll.visibility = if (isChecked) View.VISIBLE else View.GONE
            if (data.fileType == 0) {//文件夹

                ivIcon.setImageResource(R.drawable.icon_disk_floder)
                tvName.text = ""
                tvTime.text = data.fileName
                tvBind.text = ""
            }
            // Every entry, whatever its fileType, reports clicks with the position it has at click
            // time, not the position it had at bind time.
            itemView.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
        }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(itemRes, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: FolderTreeItemClickListener?) {
        mListener = listener
    }

    fun setLayoutRes(type: Int) {
        this.itemRes = type
        notifyDataSetChanged()
    }

    /**
     * Empties the shared backing list in place.
     */
    fun clear() {
        mDataList.clear()
    }

    fun setChecked(isChecked: Boolean) {
        this.isChecked = isChecked
        notifyDataSetChanged()
    }

    /**
     * Appends to the current entries rather than replacing them, so clear must come first to swap
     * the contents.
     */
    fun addData(dataList: ArrayList<FolderTree>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    interface FolderTreeItemClickListener {
        fun onItemClicked(pos: Int, data: FolderTree)
    }


}
