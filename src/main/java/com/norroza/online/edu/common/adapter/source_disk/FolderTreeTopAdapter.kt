/*
 * Shows a destination path for a copy or move as a row of folder names. The first entry is
 * labelled with the operation, and each later entry gets a slash prefix. Every row reports its
 * position and entry through the listener. setType rebinds all rows so the label changes at once.
 */
package com.norroza.online.edu.common.adapter.source_disk

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.FolderTree
import unnamed.AppConfig
import unnamed.TextStyleUtils

class FolderTreeTopAdapter(private var mDataList: ArrayList<FolderTree>) : RecyclerView.Adapter<FolderTreeTopAdapter.ViewHolder>() {
    private var mListener: FolderTreeItemClickListener? = null
    private var type = 1 //1复制 2移动

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName = view.findViewById<TextView>(R.id.tvName)

        @SuppressLint("SetTextI18n")
        fun setData(data: FolderTree, listener: FolderTreeItemClickListener?) {
            // The label depends on the holder's position when it is bound, so only the row at
            // index 0 carries the operation prefix. Any type other than 1 uses the move label.
            if (adapterPosition == 0) {
                val s = if (type == 1) "复制到：" else "移动到："
                val sw = "$s${data.fileName}"
                // colorText receives the full text plus the folder name and AppConfig.colorGreen,
                // so the name can be styled apart from the prefix.
                tvName.text = TextStyleUtils.colorText(sw, data.fileName, AppConfig.colorGreen)
            } else {
                tvName.text = TextStyleUtils.colorText("/${data.fileName}", data.fileName, AppConfig.colorGreen)
            }
            itemView.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
        }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_folder_top, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: FolderTreeItemClickListener?) {
        mListener = listener
    }

    /**
     * A full rebind is needed, even though only row 0's text depends on type, because the change
     * is not tied to one position.
     */
    fun setType(type: Int) {
        this.type = type
        notifyDataSetChanged()
    }

    interface FolderTreeItemClickListener {
        fun onItemClicked(pos: Int, data: FolderTree)
    }


}
