/*
 * Binds BookNotes items into rows of the shared read-record layout, showing the title, the note
 * count and a cover, and passes row taps to an optional listener. onCreateViewHolder inflates a
 * row. onBindViewHolder hands the item and the listener held at that moment to ViewHolder.setData,
 * which fills the views and attaches the click handler.
 */
package com.norroza.online.edu.common.adapter.online_library

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.online_library.BookNotes
import java.net.URLDecoder
import unnamed.ImageLoader2
import unnamed.glideRound10
import unnamed.privateSign

class LibraryNotesAdapter(private var mDataList: MutableList<BookNotes>) :
    RecyclerView.Adapter<LibraryNotesAdapter.ViewHolder>() {

    /**
     * Handed to each row when it is bound, so a listener set after rows are bound reaches them
     * only once RecyclerView binds them again.
     */
    private var mListener: LibraryNotesItemClickListener? = null

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // There is no bounds check here because RecyclerView only asks for positions below
        // getItemCount, which reads the caller's list as it is now.
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_read_record, parent, false)
        return ViewHolder(itemView)
    }

    fun setOnItemClickListener(mListener: LibraryNotesItemClickListener?) {
        this.mListener = mListener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvLessonName = view.findViewById<TextView>(R.id.tvLessonName)
        private val tvAuthor = view.findViewById<TextView>(R.id.tvAuthor)
        private val ivLesson = view.findViewById<ImageView>(R.id.ivLesson)
        private val tvReadTime = view.findViewById<TextView>(R.id.tvReadTime)
        private val tvProgress = view.findViewById<TextView>(R.id.tvProgress)
        private val tvStatus = view.findViewById<TextView>(R.id.tvStatus)

        fun setData(data: BookNotes, listener: LibraryNotesItemClickListener?) {
            tvLessonName.text = data.title
            // The layout is shared with reading records, so progress and read time are set to
            // empty and notes rows show neither.
            tvProgress.text = ""
            tvAuthor.text = "${data.noteCount}个笔记"
            tvReadTime.text = ""
            // The status label is hidden only when bookStatus is exactly 1, and any other value, 0
            // included, shows it.
            tvStatus.visibility = if (data.bookStatus == 1) View.GONE else View.VISIBLE
            if (data.picUrl.isNullOrEmpty()) {
                ImageLoader2.loadResourceImage(R.drawable.lib_no_cover, ivLesson)
            } else {
                // The address is decoded before it is signed, so an escape such as %2F becomes a
                // slash first. A malformed percent escape makes URLDecoder throw.
                val url = URLDecoder.decode(data.picUrl, "utf-8").privateSign()
                ivLesson.glideRound10(url)
            }
            // adapterPosition is read when the row is tapped, not when it is bound, so it follows
            // later moves. It is NO_POSITION if the row has been removed.
            itemView.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
        }

    }


    interface LibraryNotesItemClickListener {
        fun onItemClicked(pos: Int, data: BookNotes)
    }
}
