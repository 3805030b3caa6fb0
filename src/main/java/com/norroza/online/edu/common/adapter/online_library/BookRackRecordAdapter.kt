/*
 * Shows ReadRecord entries as item_library rows with a title, a cover, read and book status labels
 * and a checkbox for multi-selection. The checked flag drives selection mode, and either
 * setChecked or a permitted long click turns it on. In that mode a click flips the record's own
 * isSelected flag instead of calling the listener. Selection lives on the records, so getChecked
 * and getCheckedIds read it back by filtering the list.
 */
package com.norroza.online.edu.common.adapter.online_library

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.online_library.ReadRecord
import java.net.URLDecoder
import unnamed.ImageLoader2
import unnamed.glideRound10
import unnamed.privateSign

class BookRackRecordAdapter(private var mDataList: List<ReadRecord>) :
    RecyclerView.Adapter<BookRackRecordAdapter.ViewHolder>() {

    private var mListener: RecordItemClickListener? = null
    /**
     * True while in selection mode, when checkboxes are shown and clicks toggle selection.
     */
    private var checked : Boolean = false
    /**
     * Must be true for a long click to enter selection mode; it has no effect on plain clicks.
     */
    private var enableCheck : Boolean = false

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The listener is handed over at bind time, so one set later reaches only rows bound
        // afterwards.
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_library, parent, false)
        return ViewHolder(root)
    }


    fun setOnItemClickListener(listener: RecordItemClickListener?) {
        mListener = listener
    }

    fun setChecked(canChecked : Boolean){
        checked = canChecked
        // Rebinds every row so each checkbox's visibility follows the new mode; selection flags
        // stay as they are.
        notifyDataSetChanged()
    }

    fun setEnableChecked(canChecked: Boolean){
        enableCheck = canChecked
        notifyDataSetChanged()
    }

    fun getChecked() : List<ReadRecord>{
        return mDataList.filter { it.isSelected }
    }

    /**
     * Collects bookId of selected records in list order; empty when nothing is selected.
     */
    fun getCheckedIds() : ArrayList<Long>{
        val ids = ArrayList<Long>()
        mDataList.filter { it.isSelected }.forEach { ids.add(it.bookId) }
        return ids
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvLessonName1: TextView = itemView.findViewById(R.id.tvLessonName1)
        private val tvLessonStatus: TextView = itemView.findViewById(R.id.tvLessonStatus)
        private val ivLesson1: ImageView = itemView.findViewById(R.id.ivLesson1)
        private val ckItem : CheckBox = itemView.findViewById(R.id.ckItem)
        private val tvReadStatus: TextView = itemView.findViewById(R.id.tvReadStatus)

        fun setData(data: ReadRecord, listener: RecordItemClickListener?) {
            tvLessonName1.text = data.title
            // Only readStatus 1 shows this label, while bookStatus below works the other way: 1
            // hides tvLessonStatus and any other value shows it.
            tvReadStatus.visibility = if (data.readStatus == 1) View.VISIBLE else View.GONE
            if (data.picUrl.isNullOrEmpty()) {
                ImageLoader2.loadResourceImage(R.drawable.lib_no_cover, ivLesson1)
            } else {
                // Undoes percent-encoding before signing, so "a%20b" becomes "a b"; a malformed %
                // escape makes decode throw.
                val url = URLDecoder.decode(data.picUrl, "utf-8")
                ivLesson1.glideRound10(url.privateSign())
            }

            ckItem.isChecked = data.isSelected
            tvLessonStatus.visibility = if (data.bookStatus == 1) View.GONE else View.VISIBLE
            ckItem.visibility = if (checked) View.VISIBLE else View.GONE
            // A long click switches into selection mode and reports it with position -1
            itemView.setOnLongClickListener{
                if(enableCheck && !checked){
                    setChecked(true)
                    listener?.onItemClicked(-1, data)
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                true
            }
            itemView.setOnClickListener {
                if(checked){
                    data.isSelected = !data.isSelected
                    // adapterPosition is read at click time, so the redrawn row is where the item
                    // sits now.
                    notifyItemChanged(adapterPosition)
                }else{
                    listener?.onItemClicked(adapterPosition, data)
                }
            }
        }
    }

    interface RecordItemClickListener{
        fun onItemClicked(type : Int, data: ReadRecord)
    }
}
