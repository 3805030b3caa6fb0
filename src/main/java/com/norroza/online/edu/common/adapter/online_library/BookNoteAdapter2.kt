/*
 * Shows book notes in a RecyclerView, each row with its text, creation time and a checkbox that is
 * visible only in check mode. setChecked sets the shared canCheck flag and rebinds every row. A
 * row tap then either toggles the note's isSelected or reports its position to the listener, and
 * getCheckedArray returns the notes whose isSelected is set.
 */
package com.norroza.online.edu.common.adapter.online_library

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.online_library.BookNote

import unnamed.DateUtils

class BookNoteAdapter2(private var mDataList: List<BookNote>) : RecyclerView.Adapter<BookNoteAdapter2.ViewHolder>() {
    private var mListener: OnItemClickListener? = null

    /**
     * Check mode starts off and changes only through setChecked, because no row handler here turns
     * it on.
     */
    private var canCheck = false


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view){
        private val tvName = view.findViewById<TextView>(R.id.tvValue)
        private val ckItem = view.findViewById<CheckBox>(R.id.ckItem)
        private val tvMore = view.findViewById<TextView>(R.id.tvMore)
        private val tvTime = view.findViewById<TextView>(R.id.tvTime)

        fun setData(data: BookNote, listener: OnItemClickListener?) {
            tvTime.visibility = View.VISIBLE
            tvTime.text = DateUtils.formatMinute(data.createTime)
            tvName.text = data.content
            ckItem.visibility = if(canCheck) View.VISIBLE else View.GONE
            ckItem.isChecked = data.isSelected

            // Click type -1 marks a tap on tvMore, and such taps are dropped in check mode.
            tvMore.setOnClickListener {
                if (!canCheck) { listener?.onItemClicked(-1, data) }
            }

            // A toggle rebinds only this row so its checkbox shows the flipped isSelected. Outside
            // check mode, the adapter position is passed as the click type.
            itemView.setOnClickListener {
                if(canCheck){
                    data.isSelected = !data.isSelected
                    notifyItemChanged(adapterPosition)
                }else{
                    listener?.onItemClicked(adapterPosition, data)
                }
            }

        }
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    fun setChecked(canCheck: Boolean) {
        this.canCheck = canCheck
        notifyDataSetChanged()
    }

    /**
     * Filters the list the adapter was given, so the result includes every toggle made on those
     * notes.
     */
    fun getCheckedArray() : List<BookNote>{
        return mDataList.filter { it.isSelected }
    }

    interface OnItemClickListener {
        fun onItemClicked(clickType : Int, data : BookNote)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_book_note2, parent, false)
        return ViewHolder(view)
    }

}
