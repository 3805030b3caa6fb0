/*
 * Shows a list of QuesType entries by name, one item_manage_ques row each. A tapped row's position
 * and QuesType go to the listener set through setOnItemClickListener. The adapter keeps and
 * mutates the ArrayList passed in by the caller, so clear and addData change that same list.
 */
package com.norroza.online.edu.common.adapter.ques_manage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ques_manage.QuesType

class QuesTypeAdapter(private var mDataList: ArrayList<QuesType>, private val context: Context?) : RecyclerView.Adapter<QuesTypeAdapter.ViewHolder>() {

    private var mListener: QuesTypeClickListener? = null

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemData = mDataList[position]
        holder.setData(itemData, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_manage_ques, parent, false))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvType = view.findViewById<TextView>(R.id.tvType)
        fun setData(data: QuesType, listener: QuesTypeClickListener?, context: Context?) {
            tvType.text = data.name
            // The handler captures the listener given at bind time, so a listener set later
            // reaches only rows bound afterwards; adapterPosition is read when tapped.
            itemView.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }

        }

    }

    fun setOnItemClickListener(listener: QuesTypeClickListener?) {
        this.mListener = listener
    }

    /**
     * Does not notify the view; calling addData after it performs the redraw.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<QuesType>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    interface QuesTypeClickListener {
        fun onItemClicked(pos: Int, data: QuesType)
    }
}
