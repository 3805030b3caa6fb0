/*
 * Renders filter rows, each of which shows a list of LibraryLabel in its own horizontal
 * RecyclerView backed by a new BookFilterAdapter2. When a label is tapped, the inner adapter marks
 * it selected, and the callback here then records the row in checkRow and forwards the row, the
 * label position and the label to OnRowItemClickListener. Selection lives on the LibraryLabel
 * objects, so it carries over when a row is rebound.
 */
package com.norroza.online.edu.common.adapter.online_library

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.Labels
import com.norroza.online.edu.api.bean.response.online_library.LibraryLabel
import com.norroza.online.edu.utils.LayoutManager

class BookFilterAdapter1(private val mDataList: ArrayList<ArrayList<LibraryLabel>>, private var context: Context?) :
    RecyclerView.Adapter<BookFilterAdapter1.ViewHolder>() {

    private var mListener: OnRowItemClickListener? = null
    /**
     * -1 means no row has been marked; otherwise it holds the adapter position of the row where a
     * label was last selected.
     */
    internal var checkRow: Int = -1

    /**
     * Clears select on each label and, recursively, on its child categories.
     */
    private fun clearSelected(lst: ArrayList<Labels>) {
        lst.forEach {
            it.select = false
            if (!it.childCategoryList.isNullOrEmpty()) {
                clearSelected(it.childCategoryList)
            }
        }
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
            LayoutInflater.from(parent.context).inflate(R.layout.item_top1_recycler_layout, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnRowItemClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        private val rvList: RecyclerView = view.findViewById(R.id.rvList)

        fun setData(data: ArrayList<LibraryLabel>, listener: OnRowItemClickListener?) {
            tvTitle.visibility = View.GONE
            // A new layout manager and a new inner adapter are made on every bind, so the inner
            // list always shows this row's current data.
            rvList.layoutManager = LayoutManager().createHorizontalLayoutManager(context)
            val adapter = BookFilterAdapter2(data)
            rvList.adapter = adapter
            // Scrolls to the first selected label, and a row with no selection (-1) is not
            // scrolled.
            var index = data.indexOfFirst { it.isSelected }
            if (index >= 0) {
                index = data.indexOfFirst { it.isSelected }
                rvList.scrollToPosition(index)
            }
            adapter.setOnItemClickListener(object : BookFilterAdapter2.OnLabelItemClickListener {
                override fun onItemClicked(pos: Int, data: LibraryLabel) {
                    tvTitle.gravity = Gravity.CENTER
                    // BookFilterAdapter2 runs checkOne before calling back, so the tapped label is
                    // already selected here and checkRow becomes this row.
                    checkRow = if (data.isSelected) adapterPosition else -1
                    listener?.onItemClicked(adapterPosition, pos, data)
                }
            })
        }
    }

    /**
     * rows is the outer row position, and pos is the label's position inside that row.
     */
    interface OnRowItemClickListener {
        fun onItemClicked(rows: Int, pos: Int, data: LibraryLabel)
    }
}
