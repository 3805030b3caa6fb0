/*
 * Shows a list of file versions, each row giving the version number, the creator with an action
 * label, the creation time and a readable size. The list passed in is kept and changed in place.
 * Selection lives in each FileVersion's isSelected flag, so getChecked reads back whatever
 * selectedOne last set. setChecked switches a selection mode on or off. While it is on, tapping a
 * row selects that row instead of calling the listener, and each switch rebinds every row so the
 * checkbox visibility follows.
 */
package com.norroza.online.edu.common.adapter.source_disk

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.FileVersion
import unnamed.DateUtils
import unnamed.TextStyleUtils

class FileVersionAdapter(private var mDataList: ArrayList<FileVersion>) : RecyclerView.Adapter<FileVersionAdapter.ViewHolder>() {
    private var mListener: FileVersionItemClickListener? = null
    private var canChecked = false

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvVersionName = view.findViewById<TextView>(R.id.tvVersionName)
        private val ckItem = view.findViewById<CheckBox>(R.id.ckItem)
        private val tvNameStatus = view.findViewById<TextView>(R.id.tvNameStatus)
        private val tvTimeSize = view.findViewById<TextView>(R.id.tvTimeSize)

        @SuppressLint("SetTextI18n")
        fun setData(data: FileVersion, listener: FileVersionItemClickListener?) {
            // The ranges are inclusive at 1048576, so exactly 1 MiB still shows as K. For example,
            // 1536 bytes gives unit K and 1536/1024 = 1.5 on the next line, while 3145728 bytes
            // gives unit M and 3145728/1024/1024 = 3.
            val dw = if (data.fileLength < 1024) "B" else if (1024 <= data.fileLength && 1048576 >= data.fileLength) "K" else "M"
            val sw = if (data.fileLength < 1024) "${data.fileLength}" else if (1024 <= data.fileLength && 1048576 >= data.fileLength) TextStyleUtils.formatFloatTwoDecimals(data.fileLength.toFloat() / 1024) else TextStyleUtils.formatFloatTwoDecimals(data.fileLength.toFloat() / 1024 / 1024)
            tvVersionName.text = "ver.${data.hisVersion}"
            // Codes 1, 2 and 3 each get their own label, and any other value, including 0, falls
            // through to the last label.
            val s = when (data.createType) {
                1 -> "创建"
                2 -> "上传"
                3 -> "编辑"
                else -> "版本回退"
            }
            tvNameStatus.text = "${data.createUserName}   $s"
            tvTimeSize.text = "${DateUtils.formatDateTime(data.createTime)}   $sw $dw"

            ckItem.visibility = if (canChecked) View.VISIBLE else View.GONE
            ckItem.isChecked = data.isSelected

            // The handler is set again on every bind so it captures this row's current data.
            // adapterPosition is read when the click happens and can be RecyclerView.NO_POSITION
            // if the row is being removed.
            itemView.setOnClickListener {
                if (canChecked) {
                    selectedOne(data)
                } else {
                    listener?.onItemClicked(adapterPosition, data)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_file_version, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: FileVersionItemClickListener?) {
        mListener = listener
    }

    /**
     * 选中某一个item
     */
    internal fun selectedOne(data: FileVersion) {
        mDataList.forEach {
            it.isSelected = data.id == it.id
        }
        notifyDataSetChanged()
    }

    fun setChecked(isChecked: Boolean) {
        this.canChecked = isChecked
        notifyDataSetChanged()
    }

    /**
     * Builds a new list on each call, in list order, and it is empty if nothing has been selected.
     */
    fun getChecked(): List<FileVersion> {
        return mDataList.filter { it.isSelected }
    }

    interface FileVersionItemClickListener {
        fun onItemClicked(pos: Int, data: FileVersion)
    }
}
