/*
 * Shows live-stream chat comments in a RecyclerView. Each message goes into the left slot
 * (name1/content1) or the right slot (name2/content2), depending on whether its sender matches the
 * logged-in user. The adapter keeps the caller's list and appends to it through addData, which
 * redraws every row. setAnchorId also redraws, so the anchor icon follows the latest id. Binding
 * hands the shared click listener to each ViewHolder, which reports the clicked position and
 * comment.
 */
package com.norroza.online.edu.common.adapter.live

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.dingpaas.interaction.InteractionCommentModel
import com.norroza.online.edu.R
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.utils.SpanStringUtils
import unnamed.BitmapUtils
import unnamed.DateUtils

/**
 * @describe 直播聊天适配器
 *
 */
class ChatListAdapter(private val mDataList: ArrayList<InteractionCommentModel>, private val context: Context?) : RecyclerView.Adapter<ChatListAdapter.ViewHolder>() {


    /**
     * One layout holds both slots, and the unused slot is blanked on every bind because recycled
     * views keep the text and drawables of the comment bound before.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name1: TextView = view.findViewById(R.id.tvName1)
        private val name2: TextView = view.findViewById(R.id.tvName2)
        private val content1 = view.findViewById<TextView>(R.id.tvContent1)
        private val content2 = view.findViewById<TextView>(R.id.tvContent2)

        @SuppressLint("SetTextI18n")
        fun setData(data: InteractionCommentModel, listener: OnItemClickListener?) {
            // The sender id is read as a string from the comment's extension map. If there is no
            // app instance or user info, the right side becomes the string "null", so nearly every
            // comment lands in the left slot.
            if (data.extension["userId"] != MyApplication.getInstance()?.userInfo?.id.toString()) {
                val start = DateUtils.formatTimestamp(data.createTimeMillis, "HH:mm:ss")
                // Other users' rows put the nick first and the HH:mm:ss time after three spaces.
                // The time string is also passed on its own, together with a grey colour and a 0.8
                // factor.
                name1.text = SpanStringUtils.setColorSizeText(data.nick + "   " + DateUtils.formatTimestamp(data.createTimeMillis, "HH:mm:ss"), start, "#999999", 0.8f)
                if (data.extension["userId"] == anchorId.toString())
                    // setCompoundDrawables draws with the drawable's existing bounds, so the icon
                    // comes from a helper that returns it with bounds. Here it sits left of the
                    // name; for own messages it sits right of it.
                    name1.setCompoundDrawables(BitmapUtils().getDrawableWithBounds(itemView.context, R.drawable.ic_anchor), null, null, null)
                else
                    name1.setCompoundDrawables(null, null, null, null)
                name2.setCompoundDrawables(null, null, null, null)
                content1.text = data.content
                name2.text = ""
                content2.text = ""
            } else {
                val start = DateUtils.formatTimestamp(data.createTimeMillis, "HH:mm:ss")
                // Own messages reverse the order: time, three spaces, then nick.
                name2.text = SpanStringUtils.setColorSizeText(DateUtils.formatTimestamp(data.createTimeMillis, "HH:mm:ss") + "   " + data.nick, start, "#999999", 0.8f)
                if (data.extension["userId"] == anchorId.toString())
                    name2.setCompoundDrawables(null, null, BitmapUtils().getDrawableWithBounds(itemView.context, R.drawable.ic_anchor), null)
                else
                    name2.setCompoundDrawables(null, null, null, null)
                name1.setCompoundDrawables(null, null, null, null)
                content2.text = data.content
                name1.text = ""
                content1.text = ""
            }
            // adapterPosition is read when the click happens, so it reflects the row's current
            // place and can be RecyclerView.NO_POSITION if the row is gone.
            itemView.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
        }

    }

    /**
     * Stays -1 until setAnchorId is called, so until then only a comment whose userId is "-1"
     * shows the anchor icon. After setAnchorId(42), rows with userId "42" get it.
     */
    private var anchorId = -1L

    fun setAnchorId(userId: Long) {
        anchorId = userId
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }


    interface OnItemClickListener {
        fun onItemClicked(position: Int, data: InteractionCommentModel)
    }

    private var mListener: OnItemClickListener? = null
    private var editable: Int = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_live_chat, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    fun setEditable(i: Int) {
        editable = i
        notifyDataSetChanged()
    }

    /**
     * Empties the shared list without notifying, so the rows on screen change only at the next
     * notify, such as the one in addData.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends one comment at the end and redraws the whole list.
     */
    fun addData(data: InteractionCommentModel) {
        mDataList.add(data)
        notifyDataSetChanged()
    }
}
