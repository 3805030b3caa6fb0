/*
 * Shows one row of LibraryLabel tabs where only one can be selected. Once a listener is set,
 * tapping an item calls checkOne with that label's id, tells the listener, and redraws every item,
 * so each tab's selected state and divider stay in step with the data.
 */
package com.norroza.online.edu.common.adapter.online_library

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.online_library.LibraryLabel

class BookFilterAdapter2(private var mDataList: ArrayList<LibraryLabel>) :
    RecyclerView.Adapter<BookFilterAdapter2.ViewHolder>() {

    private var mListener: OnLabelItemClickListener? = null
    private var txtSize = 1f
    private var layoutId = R.layout.item_library_tab

    /**
     * Marks each label whose id equals id as selected and clears all others, so labels that share
     * an id are selected together.
     */
    internal fun checkOne(id: Long) {
        mDataList.forEach { it.isSelected = it.id == id }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val o = mDataList[position]
        holder.setData(o, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(layoutId, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnLabelItemClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    fun setCheckedTxtSize(txtSize: Float) {
        this.txtSize = txtSize
        notifyDataSetChanged()
    }

    fun addData(dataList: ArrayList<LibraryLabel>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvText: TextView = view.findViewById(R.id.tv_text)
        private val line: TextView = view.findViewById(R.id.line)

        fun setData(data: LibraryLabel, listener: OnLabelItemClickListener?) {
            tvText.isSelected = data.isSelected
            tvText.text = data.categoryName
            // Hides the divider after the last item only.
            line.visibility = if (adapterPosition == mDataList.size - 1) View.GONE else View.VISIBLE
            // The click handler is installed only when a listener exists at bind time.
            listener?.let { itemView.setOnClickListener {
                // Selection is updated before the listener runs, so the callback already sees
                // data.isSelected as true.
                checkOne(data.id)
                listener.onItemClicked(adapterPosition, data)
                notifyDataSetChanged()
            } }
        }
    }

    interface OnLabelItemClickListener {
        fun onItemClicked(pos: Int, data: LibraryLabel)
    }
}
