/*
 * Shows book notes in a RecyclerView, each row with its text, creation time and a checkbox that is
 * visible only in check mode. All rows share the canCheck flag: setChecked changes it and rebinds
 * every row, and each row's handlers read it to either toggle the note's isSelected or report to
 * the listener. Selection is stored on the BookNote objects, and getCheckedArray filters the list
 * for them.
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

class BookNoteAdapter(private var mDataList: List<BookNote>) : RecyclerView.Adapter<BookNoteAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null
    private var canCheck = false



    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val tvName = view.findViewById<TextView>(R.id.tvValue)
        private val ckItem = view.findViewById<CheckBox>(R.id.ckItem)
        val tvMore = view.findViewById<TextView>(R.id.tvMore)
        private val tvTime = view.findViewById<TextView>(R.id.tvTime)

        fun setData(data: BookNote, listener: OnItemClickListener?) {
            tvName.text = data.content
            tvTime.visibility = View.VISIBLE
            tvTime.text = DateUtils.formatMinute(data.createTime)
            ckItem.visibility = if (canCheck) View.VISIBLE else View.GONE
            ckItem.isChecked = data.isSelected

            // A null hasMore means the text has not been measured yet. The result is cached on the
            // note, so a later bind sets tvMore directly and skips the post.
            if(data.hasMore == null){
                // Once laid out, check whether the last line is ellipsized to decide if "more" is shown
                tvName.post {
                    tvName.layout?.apply {
                        if(lineCount > 0){
                            if(tvName.layout.getEllipsisCount(lineCount - 1) > 0){
                                data.hasMore = true
                                tvMore.visibility = View.VISIBLE
                            }else{
                                data.hasMore = false
                                tvMore.visibility = View.GONE
                            }
                        }else{
                            // An empty layout is treated as having no overflow.
                            data.hasMore = false
                        }
                    }
                }
            }else{
                tvMore.visibility = if(data.hasMore!!) View.VISIBLE else View.GONE
            }

            // Click type -1 reports a tap on tvMore, and such taps are ignored in check mode.
            tvMore.setOnClickListener {
                if (!canCheck) { listener?.onItemClicked(-1, data) }
            }

            // Outside check mode, a long press reports type -2 and then turns check mode on for
            // all rows. Returning true consumes the press, so no normal click follows.
            itemView.setOnLongClickListener {
                if(!canCheck){
                    listener?.onItemClicked(-2, data)
                    setChecked(true)
                }
                true
            }

            // In check mode, a tap flips the selection and rebinds only this row so its checkbox
            // updates. Otherwise, the row's adapter position is passed as the click type.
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
        // Every row must rebind because checkbox visibility and click handling depend on this
        // flag.
        notifyDataSetChanged()
    }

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
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_book_note, parent, false)
        return ViewHolder(view)
    }

}
