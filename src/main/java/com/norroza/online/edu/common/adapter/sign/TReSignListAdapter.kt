/*
 * Shows re-sign applications as RecyclerView rows, each an item_re_sign_list view with avatar,
 * applicant name, time and class. onBindViewHolder passes each ListBean and the current listener
 * to ViewHolder.setData, which fills the row and wires the click. The list given to the
 * constructor is used directly, so clear and addData change the caller's list too.
 */
package com.norroza.online.edu.common.adapter.sign

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.sign.ResTReSignList
import unnamed.DateUtils
import unnamed.ImageLoader2

class TReSignListAdapter(private val mDataList: ArrayList<ResTReSignList.ListBean>, private val context: Context?) :
        RecyclerView.Adapter<TReSignListAdapter.ViewHolder>() {

    private var editable: Int = 0
    private var mListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_re_sign_list, parent, false)
        return ViewHolder(view)
    }

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: ResTReSignList.ListBean)
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * Stores the flag and rebinds every row through notifyDataSetChanged.
     */
    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    /**
     * Empties the list without notifying; rows refresh only on the next notify, such as the one in
     * addData.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends after existing rows and refreshes the whole list.
     */
    fun addData(dataList: ArrayList<ResTReSignList.ListBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val head = view.findViewById<ImageView>(R.id.ibHead)
        private val tvName = view.findViewById<TextView>(R.id.tvName)
        private val tvTime = view.findViewById<TextView>(R.id.tvSignInTime)
        private val tvClass = view.findViewById<TextView>(R.id.tvClass)
        private val rootView = view

        fun setData(data: ResTReSignList.ListBean, listener: OnItemClickListener?) {
            // The row's own context is used for strings and image loading, since the adapter's
            // constructor context may be null.
            val context = itemView.context

            // A null or empty avatar shows the delogo drawable; otherwise the avatar value is
            // handed to ImageLoader2.loadImageWithCache for this ImageView.
            if (data.avatar.isNullOrEmpty()) {
                head.setImageResource(R.drawable.delogo)
            } else {
                ImageLoader2.loadImageWithCache(context, head, data.avatar)
            }
            // Each line is a localized label joined to a full-width colon and the value, so
            // username abc gives the label followed by ：abc.
            tvName.text = String.format(context.getString(R.string.申请人) + "：%s", data.username)
            tvTime.text = String.format(context.getString(R.string.时间) + "：%s", DateUtils.formatTimestamp(data.createTime, "yyyy-MM-dd HH:mm"))
            tvClass.text = String.format(context.getString(R.string.Class) + "：%s", data.signClass)
            // With no listener this bind sets no click handler; when there is one, the position is
            // read at click time.
            if (listener != null) {
                rootView.setOnClickListener { listener.onItemClicked(adapterPosition, data) }
            }
        }
    }
}
