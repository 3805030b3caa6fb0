/*
 * Shows a single-selection list of Labels categories. Each row is a text that can expand into a
 * nested list of its children. Tapping a row marks it as the only selected label through checkOne
 * and then redraws all rows. The tap reaches the listener only when the row has no children. Once
 * redrawn, the selected row shows its children in a nested TypeRootAdapter, and taps there go to
 * the same listener. Selection is stored in each Labels' select flag, so it stays on the list
 * items themselves and survives rebinding.
 */
package com.norroza.online.edu.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.Labels

class Type2RootAdapter(private var mDataList: java.util.ArrayList<Labels>) :
    RecyclerView.Adapter<Type2RootAdapter.ViewHolder>() {
    private var mListener: Type2ItemClickListener? = null

    interface Type2ItemClickListener {

        fun onItemClicked(pos: Int, data: Labels)
    }

    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val tvText: TextView = view.findViewById(R.id.tvText)
        private val list: RecyclerView = view.findViewById(R.id.list)

        /**
         * Every visual state is set explicitly on both branches, because recycled holders keep
         * whatever the previous row set.
         */
        fun setData(data: Labels, listener: Type2ItemClickListener?) {
            tvText.text = data.name
            tvText.isSelected = data.select
            // A selected row shows 14sp text and any other row shows 12sp.
            if (tvText.isSelected) {
                tvText.textSize = 14f
            } else {
                tvText.textSize = 12f
            }
            val children = data.childCategoryList
            // The nested list appears only for the selected row, and only when that row's child
            // list is non-null.
            if (data.select && children != null) {
                list.visibility = View.VISIBLE
                // A new child adapter is built on every bind of a selected row with a child list. Child clicks reach
                // the same listener with the child's position, not this row's.
                val adapter = TypeRootAdapter(children)
                adapter.setOnItemClickListener(object : TypeRootAdapter.OnLabelClickListener {
                    override fun onItemClicked(pos: Int, data: Labels) {
                        listener?.onItemClicked(pos, data)
                    }
                })
                list.adapter = adapter
            } else {
                list.visibility = View.GONE
            }
            //点击事件处理
            view.setOnClickListener {
                checkOne(data)
                notifyDataSetChanged()
                // A row with a null or empty child list reports its own adapterPosition. A row
                // with children only expands.
                if (data.childCategoryList == null || data.childCategoryList!!.isEmpty())
                    listener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    private fun checkOne(data: Labels) {
        // Sets select on every item whose id equals the tapped id and clears it on all others.
        // Duplicate ids therefore select several rows at once.
        mDataList.forEach { i -> i.select = data.id == i.id }
    }

    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_layout, parent, false)
        return ViewHolder(itemView)
    }

    fun setOnItemClickListener(listener: Type2ItemClickListener?) {
        mListener = listener
    }

    /**
     * Empties the list without redrawing, so the view updates on the next addData call.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends the labels after the existing ones and redraws all rows.
     */
    fun addData(dataList: ArrayList<Labels>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

}
