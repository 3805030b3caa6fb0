/*
 * Shows LibraryList books as item_library rows with a title, a cover and a checkbox, and lets the
 * caller switch on multi-selection with setChecked. Outside that mode a click reports the row's
 * position and item to the listener. Inside it, a click flips the item's own isSelected flag and
 * redraws only that row. getChecked and getCheckedIds read the selection back by filtering the
 * list, so it survives rebinding.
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
import com.norroza.online.edu.api.bean.response.online_library.LibraryList
import java.net.URLDecoder
import unnamed.ImageLoader2
import unnamed.glideRound10
import unnamed.privateSign

class LibraryBookAdapter(private var mDataList: List<LibraryList>) :
    RecyclerView.Adapter<LibraryBookAdapter.ViewHolder>() {

    private var mListener: LibraryItemClickListener? = null
    /**
     * Selection mode flag; only setChecked changes it, since this adapter has no long-click entry.
     */
    private var checked : Boolean = false

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_library, parent, false)
        return ViewHolder(root)
    }


    fun setOnItemClickListener(listener: LibraryItemClickListener?) {
        mListener = listener
    }

    fun setChecked(canChecked : Boolean){
        checked = canChecked
        // Redraws all rows so checkbox visibility matches the mode.
        notifyDataSetChanged()
    }

    fun getChecked() : List<LibraryList>{
        return mDataList.filter { it.isSelected }
    }

    fun getCheckedIds() : ArrayList<Long>{
        val ids = ArrayList<Long>()
        // Collects the id field of selected items in list order; empty when nothing is selected.
        mDataList.filter { it.isSelected }.forEach { ids.add(it.id) }
        return ids
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvLessonName1: TextView = itemView.findViewById(R.id.tvLessonName1)
        private val tvLessonStatus: TextView = itemView.findViewById(R.id.tvLessonStatus)
        private val ivLesson1: ImageView = itemView.findViewById(R.id.ivLesson1)
        private val ckItem : CheckBox = itemView.findViewById(R.id.ckItem)

        fun setData(data: LibraryList, listener: LibraryItemClickListener?) {
            tvLessonName1.text = data.title
            // A null or empty pic shows the bundled no-cover drawable; otherwise the URL is
            // percent-decoded as UTF-8 and passed through privateSign before loading.
            if (data.pic.isNullOrEmpty()) {
                ImageLoader2.loadResourceImage(R.drawable.lib_no_cover, ivLesson1)
            } else {
                val url = URLDecoder.decode(data.pic, "utf-8")
                ivLesson1.glideRound10(url.privateSign())
            }
            ckItem.isChecked = data.isSelected
            ckItem.visibility = if (checked) View.VISIBLE else View.GONE
            // Replaced on every bind because holders are recycled and each listener must capture
            // this row's data.
            itemView.setOnClickListener {
                if(checked){
                    data.isSelected = !data.isSelected
                    notifyItemChanged(adapterPosition)
                }else{
                    listener?.onItemClicked(adapterPosition, data)
                }
            }
        }
    }

    interface LibraryItemClickListener{
        fun onItemClicked(pos : Int, data: LibraryList)
    }
}
