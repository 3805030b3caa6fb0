/*
 * Lists question types as single text rows in item_president_ques, showing each
 * PresidentQuesType's name and reporting row clicks with their position and item to one listener.
 * Items arrive through addData, which appends them and redraws. The listener is read when a row is
 * bound, so rows bound before setOnItemClickListener keep the old listener until they are rebound.
 */
package com.norroza.online.edu.common.adapter.president_ques

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.president_ques.PresidentQuesType

/**
 * The adapter mutates the caller's list directly, because mDataList is that same ArrayList.
 */
class PQuesTypeListAdapter(private var mDataList: ArrayList<PresidentQuesType>, private val context: Context?) :
    RecyclerView.Adapter<PQuesTypeListAdapter.ViewHolder>() {
    private var mListener: OnTypeItemClickListener? = null

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_president_ques, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnTypeItemClickListener?) {
        mListener = listener
    }

    /**
     * Does not notify, so pair it with addData to replace the contents.
     */
    fun clear(){
        mDataList.clear()
    }
    /**
     * Appends rather than replaces, so call clear first to show a fresh set.
     */
    fun addData(dataList:ArrayList<PresidentQuesType>){
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvType: TextView = view.findViewById(R.id.tv_type)

        fun setData(data: PresidentQuesType, listener: OnTypeItemClickListener?,context: Context?) {
            tvType.text = data.name
            // The click reads adapterPosition at click time, which gives -1 once the holder is
            // detached from the adapter.
            itemView.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    interface OnTypeItemClickListener{
        fun onItemClicked(pos: Int, data: PresidentQuesType)
    }

}
