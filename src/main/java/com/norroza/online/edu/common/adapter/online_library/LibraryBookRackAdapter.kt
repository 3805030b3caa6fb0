/*
 * Shows BaseData entries as shelf rows in the item_library layout, each with a two-line label and
 * a cover image. The rows reuse BaseData fields: key forms the first line, dataId the count on the
 * second, and value the cover URL. Clicks are passed to a LibraryRackItemClickListener with the
 * row's position and item. The listener is read at bind time, so set it before rows are bound.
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
import com.norroza.online.edu.api.bean.response.BaseData
import java.net.URLDecoder
import unnamed.ImageLoader2
import unnamed.TextStyleUtils
import unnamed.glideRound10
import unnamed.privateSign

class LibraryBookRackAdapter(private var mDataList: List<BaseData>) :
    RecyclerView.Adapter<LibraryBookRackAdapter.ViewHolder>() {

    private var mListener: LibraryRackItemClickListener? = null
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


    fun setOnItemClickListener(listener: LibraryRackItemClickListener?) {
        mListener = listener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvLessonName1: TextView = itemView.findViewById(R.id.tvLessonName1)
        private val tvLessonStatus: TextView = itemView.findViewById(R.id.tvLessonStatus)
        private val ivLesson1: ImageView = itemView.findViewById(R.id.ivLesson1)
        private val ckItem : CheckBox = itemView.findViewById(R.id.ckItem)

        fun setData(data: BaseData, listener: LibraryRackItemClickListener?) {
            // Example: key "Novels" and dataId 3 give "Novels\n3本书", and the "3本书" part is passed
            // to highlightText as the text to style.
            tvLessonName1.text = TextStyleUtils.highlightText(
                "${data.key}\n${data.dataId}本书",
                "${data.dataId}本书",
                "#999999",
                0.8f
            )
            // Same cover rule as the other adapters: a null or empty value shows the no-cover
            // drawable; otherwise it is percent-decoded as UTF-8 and signed before loading.
            if (data.value.isNullOrEmpty()) {
                ImageLoader2.loadResourceImage(R.drawable.lib_no_cover, ivLesson1)
            } else {
                val url = URLDecoder.decode(data.value, "utf-8")
                ivLesson1.glideRound10(url.privateSign())
            }
            ckItem.visibility = if (checked) View.VISIBLE else View.GONE
            // Replaced on every bind because holders are recycled and the lambda must capture this
            // row's data.
            itemView.setOnClickListener {
                if(checked){
                    notifyItemChanged(adapterPosition)
                }else{
                    // adapterPosition is read when the click happens, so it reflects any moves
                    // since binding.
                    listener?.onItemClicked(adapterPosition, data)
                }
            }
        }
    }

    interface LibraryRackItemClickListener{
        fun onItemClicked(pos : Int, data: BaseData)
    }
}
