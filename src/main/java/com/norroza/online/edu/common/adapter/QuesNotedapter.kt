/*
 * Lists SingleQues entries in the same row layout as the question record list. Only the title is
 * filled in; every other view keeps its inflated state. Row taps and delete taps go to an optional
 * listener as a position plus a type code: 0 for the row and -1 for delete. These match the ITEM
 * and DELETE values used by the collect adapter.
 */
package com.norroza.online.edu.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.SingleQues

class QuesNotedapter(private var mDataList: ArrayList<SingleQues>, private val context: Context?) : RecyclerView.Adapter<QuesNotedapter.ViewHolder>() {

    /**
     * Passed to each row in onBindViewHolder, so set it before the data is bound or rows will have
     * no click handlers.
     */
    private var mListener: QuesNoteItemClickListener? = null

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener,context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_test_record, parent, false))
    }

    fun setOnItemClickListener(mListener: QuesNoteItemClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        // Empties the list without notifying. The rows on screen change only when addData or
        // another notify runs.
        mDataList.clear()
    }

    /**
     * Appends the new entries and rebinds every row.
     */
    fun addData(dataList: ArrayList<SingleQues>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * A nested class rather than an inner one, so it cannot reach adapter fields. The listener and
     * context arrive through setData.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle = view.findViewById<TextView>(R.id.TvTitle)

        private val tvType = view.findViewById<TextView>(R.id.TvType)

        private val tvSubject = view.findViewById<TextView>(R.id.TvSubject)

        private val tvTime = view.findViewById<TextView>(R.id.TvTime)

        private val tv_delete = view.findViewById<TextView>(R.id.tv_delete)

        private val btnReplay = view.findViewById<Button>(R.id.btnReplay)

        private val ckItem = view.findViewById<CheckBox>(R.id.ckItem)


        fun setData(data: SingleQues, listener: QuesNoteItemClickListener?, context: Context?) {
            tvTitle.text = data.title
            // Click handlers are attached only when a listener exists at bind time.
            if (listener != null) {
                tv_delete.setOnClickListener {
                    // Code -1 marks a delete request. The row tap below sends 0.
                    listener.onItemClicked(adapterPosition, -1)
                }
                itemView.setOnClickListener {
                    listener.onItemClicked(adapterPosition, 0)
                }
            }
            ckItem.setOnCheckedChangeListener { buttonView, isChecked ->
            }
        }

    }

    interface QuesNoteItemClickListener {
        fun onItemClicked(pos: Int,type: Int)
    }

}
