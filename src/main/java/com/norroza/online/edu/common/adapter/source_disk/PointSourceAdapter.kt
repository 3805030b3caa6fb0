/*
 * Shows BookChapterResource files as rows with a name, a selection checkbox and a hidden action
 * panel, and reports row actions to one OnItemActionListener. An adapter-wide isChecked flag,
 * changed by setChecked, decides what a tap does. In selection mode a tap flips the row checkbox,
 * whose listener writes isSelected and calls onItemChecked. Otherwise a tap shows or hides the
 * action panel, whose two buttons call onItemClicked with type 0 or 1. Selection survives view
 * recycling because it is stored on each item and restored on every bind.
 */
package com.norroza.online.edu.common.adapter.source_disk

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.BookChapterResource

import java.util.ArrayList

/**
 * 资源文件adapter
 */
class PointSourceAdapter(private var mDataList: ArrayList<BookChapterResource>, private val context: Context?) :
    RecyclerView.Adapter<PointSourceAdapter.ViewHolder>() {
    private var mListener: OnItemActionListener? = null
    private var itemRes: Int = R.layout.item_disk_main_line //默认布局格式
    /**
     * This is the selection mode for all rows, not the state of one item; per-item state is
     * data.isSelected.
     */
    private var isChecked: Boolean = false
    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_source_file,
                parent,
                false
            )
        )
    }

    fun setOnItemClickListener(mListener: OnItemActionListener?) {
        this.mListener = mListener
    }

    fun setLayoutRes(resId: Int) {
        itemRes = resId
        notifyDataSetChanged()
    }

    fun clear() {
        mDataList.clear()
    }

    /**
     * Rebinding every row is what shows or hides all the checkboxes and switches the tap behaviour
     * at once.
     */
    fun setChecked(isChecked: Boolean) {
        this.isChecked = isChecked
        notifyDataSetChanged()
    }

    /**
     * Appends after the existing items and rebinds every row, so the current selection mode also
     * applies to the new rows.
     */
    fun addData(dataList: ArrayList<BookChapterResource>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvName: TextView = view.findViewById(R.id.tvName)
        val llContent: LinearLayout = view.findViewById(R.id.ll_content)
        private val tvSee: TextView = view.findViewById(R.id.tv_see)
        private val tvSave: TextView = view.findViewById(R.id.tv_save)
        val ck: CheckBox = view.findViewById(R.id.ck_item)

        fun setData(data: BookChapterResource, listener: OnItemActionListener?, context: Context?) {
            tvName.text = data.fileName
            // Detach the listener of a recycled item before restoring the state
            ck.setOnCheckedChangeListener(null)
            ck.isChecked = data.isSelected
            ck.visibility = if (isChecked) View.VISIBLE else View.GONE
            // Each user toggle both stores the value on the item and reports it, so the caller can
            // keep a running selection without scanning the list.
            ck.setOnCheckedChangeListener { _, b ->
                data.isSelected = b
                listener?.onItemChecked(data)
            }

            // Type 0 comes from tvSee and type 1 from tvSave; the listener tells the two buttons
            // apart only by this number.
            tvSee.setOnClickListener {
                listener?.onItemClicked(0, data)
            }
            tvSave.setOnClickListener {
                listener?.onItemClicked(1, data)
            }
            itemView.setOnClickListener {
                if (isChecked) {
                    val checked = data.isSelected
                    // Setting the checkbox fires the listener bound above, which stores the
                    // flipped value and calls onItemChecked.
                    ck.isChecked = !checked
                } else {
                    // The panel state belongs to the view holder and is toggled from its current
                    // visibility, not from the data item.
                    if (llContent.visibility == View.VISIBLE) {
                        llContent.visibility = View.GONE
                    } else {
                        llContent.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    interface OnItemActionListener {
        fun onItemClicked(type: Int, data: BookChapterResource)
        fun onItemChecked(data: BookChapterResource)
    }
}
