/*
 * Shows an answer card as one checkbox per question, using item_test_card_big. Each box is
 * labelled with the question's order, or with its 1-based position when order is empty. The
 * question whose id equals focus is checked. Answered questions that are not focused get a grey
 * circle, and all others keep the layout's own background. setFocusItem only stores the id, so a
 * changed check state appears only when rows are bound again.
 */
package com.norroza.online.edu.common.adapter.exam

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.SingleQues

class ExamTestCardAdapter(private val mDataList: ArrayList<SingleQues>) :
    RecyclerView.Adapter<ExamTestCardAdapter.ViewHolder>() {
    private var mListener: TestCardItemClickListener? = null
    /**
     * Holds a question id, not a position; -1 checks no row unless some question has id -1.
     */
    var focus : Long = -1L

    interface TestCardItemClickListener {
        fun onItemClicked(pos: Int, data: SingleQues)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_test_card_big, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: TestCardItemClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<SingleQues>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setFocusItem(pos : Long){
        focus = pos
    }

    inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
        private val rdItem: CheckBox = v.findViewById(R.id.rdItem)
        /**
         * Taken from the freshly inflated view so a reused holder can switch back from the grey
         * circle.
         */
        private val defaultBg = rdItem.background

        fun setData(data: SingleQues, listener: TestCardItemClickListener?,i : Int) {
            // For example, the first row with no order reads "1".
            if (!data.order.isNullOrEmpty()) {
                rdItem.text = data.order.toString()
            }else {
                rdItem.text = (i + 1).toString()
            }
            // With a null listener no handler is set on this bind, so a handler set on an earlier
            // bind stays on the view.
            if(listener != null){
                v.setOnClickListener {
                    listener.onItemClicked(adapterPosition,data)
                }
            }
            rdItem.isChecked = focus == data.id
            val text = data.answer
            // Grey only when an answer exists and the row is not focused; an empty answer or the
            // focused row gets the default background.
            if (text.isNotEmpty() && !rdItem.isChecked) {
                rdItem.setBackgroundResource(R.drawable.circle_gray_bg)
            } else {
                rdItem.background = defaultBg
            }
        }
    }
}
