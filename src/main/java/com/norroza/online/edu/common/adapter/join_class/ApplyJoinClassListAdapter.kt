/*
 * Shows join-class applications as a list, one row per JoinClassBean, each with a 1-based row
 * number and the applicant's user name. onCreateViewHolder inflates item_apply_join_class, and
 * onBindViewHolder passes the current listener into ViewHolder.setData, which fills the texts and
 * sets the row's click handler. A listener set with setOnItemClickListener reaches only rows bound
 * after that call, because each row keeps the listener it was bound with.
 */
package com.norroza.online.edu.common.adapter.join_class

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.join_class.JoinClassBean
import java.util.ArrayList

class ApplyJoinClassListAdapter(
    private var mDataList: ArrayList<JoinClassBean>
) : RecyclerView.Adapter<ApplyJoinClassListAdapter.ViewHolder>() {

    private var mListener: OnItemClickListener? = null
    private var color = -1

    /**
     * The count follows the list passed to the constructor; the adapter keeps that list, so later
     * changes to it show only after a notify call.
     */
    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_apply_join_class, parent, false)
        return ViewHolder(view)
    }


    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: JoinClassBean)
    }

    fun setTextColor(color:Int){
        this.color = color
        notifyDataSetChanged()
    }

    inner class ViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        private val tvIndex = view.findViewById<TextView>(R.id.tvIndex)
        private val name = view.findViewById<TextView>(R.id.name)
        fun setData(data: JoinClassBean, listener: OnItemClickListener?) {
            itemView.apply {
                // The number is computed when the row is bound, so the first row shows 1.
                tvIndex.text = "${context?.getString(R.string.序号)}：${adapterPosition + 1}"
                name.text = "${context?.getString(R.string.name)}：${data.userName}"
                setOnClickListener {
                    // adapterPosition is read when the row is clicked, so it gives the row's
                    // position at that moment rather than at bind time.
                    listener?.onItemClicked(adapterPosition, data)
                }
            }
        }
    }
}
