/*
 * Shows CertLabel items as a flat list of text cells and tracks which label is selected. When a
 * row is bound, ViewHolder.setData copies the label's name and isSelected flag into the cell. A
 * tap first calls the adapter's selectedOne, which rewrites the selection flags across the shared
 * mDataList and redraws every row. Only then does it notify the registered
 * OnLabelItemClickListener. Selected cells use 14sp text and the others 12sp.
 */
package com.norroza.online.edu.common.adapter.cert

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.cert_train.CertLabel

class CertLabelAdapter(private val mDataList: ArrayList<CertLabel>, private val context: Context?) :
    RecyclerView.Adapter<CertLabelAdapter.ViewHolder>() {
    private var mListener: OnLabelItemClickListener? = null
    private var editable = 0


    /**
     * Sets isSelected to true for every item whose id equals dId and to false for all others, then
     * rebinds all rows. If two labels share an id, both end up selected.
     */
    private fun selectedOne(dId: Int) {
        mDataList.forEach { it.isSelected = it.id == dId }
        notifyDataSetChanged()
    }


    override fun getItemCount() =  mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.type_txt_item, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnLabelItemClickListener?) {
        this.mListener = mListener
    }

    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }


    fun clear() {
        mDataList.clear()
    }
    /**
     * Appends to the same ArrayList the constructor received, so the caller's list grows as well,
     * then redraws every row.
     */
    fun addData(dataList: ArrayList<CertLabel>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }


    /**
     * Declared inner so the click handler can call the adapter's selectedOne.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvText: TextView?

        init {
            tvText = view.findViewById(R.id.tv_text)
        }

        @SuppressLint("SetTextI18n")
        fun setData(data: CertLabel, listener: OnLabelItemClickListener?) {
            // The layout is expected to contain tv_text; if it does not, the !! throws on the
            // first bind.
            tvText!!.text = data.name
            // The view's selected state drives any state-list background or colour on this view,
            // so the cell's look follows the label's flag.
            tvText.isSelected = data.isSelected
            if (tvText.isSelected) {
                tvText.textSize = 14f
            } else {
                tvText.textSize = 12f
            }
            // The handler is replaced on every bind, so it always captures the label currently
            // shown. Selection is updated before the listener runs, so the listener already sees
            // the new flags. adapterPosition is read at click time and can be NO_POSITION if the
            // row is no longer bound.
            itemView.setOnClickListener {
                selectedOne(data.id)
                listener?.onItemClicked(adapterPosition, data)
            }
        }


    }

    interface OnLabelItemClickListener {
        fun onItemClicked(pos: Int, data: CertLabel)
    }


}
