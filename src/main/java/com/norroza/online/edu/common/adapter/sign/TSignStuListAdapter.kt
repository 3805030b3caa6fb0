/*
 * Shows student sign-in entries in a RecyclerView, each row with name, class and a status line.
 * onCreateViewHolder inflates the row layout, and onBindViewHolder passes the entry and the
 * current click listener to ViewHolder.setData, which builds the styled status text. The backing
 * list is changed in place by clear and addData, while setEditable and addData redraw every row.
 */
package com.norroza.online.edu.common.adapter.sign

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.sign.ResTSignStuList

import unnamed.AppConfig
import unnamed.TextStyleUtils

/**
 * The adapter keeps the passed list itself, so clear and addData also change the caller's list.
 */
class TSignStuListAdapter(private val mDataListT: ArrayList<ResTSignStuList.ListBean>, private var context: Context) : RecyclerView.Adapter<TSignStuListAdapter.ViewHolder>() {

    private var mListener: OnItemClickListener? = null
    private var editable = 0

    override fun getItemCount(): Int = mDataListT.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mDataListT[position]
        holder.setData(item, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sign_reslut, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * Stores the flag and rebinds all visible rows.
     */
    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: ResTSignStuList.ListBean)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val name: TextView = view.findViewById(R.id.tvName)
        private val cls: TextView = view.findViewById(R.id.tvCls)
        private val state: TextView = view.findViewById(R.id.state)
        private val rootView = view;

        fun setData(data: ResTSignStuList.ListBean, listener: OnItemClickListener?) {
            name.text = data.username
            cls.text = data.className

            // Both status fields are used as string resource ids: a studentStatusInformation of 1
            // picks the sign status, and any other value picks the student status text.
            val statusStr = cls.context.getString(
                if (data.studentStatusInformation == 1) data.signStatusStr
                else data.studentStatusInformationStr
            )

            // error types "1" and "3" mark the entry as abnormal
            var newStr = statusStr
            if (data.errorType.contains("1") || data.errorType.contains("3")) {
                newStr = "${statusStr}(${context.getString(R.string.异常)})"
            }

            // Orange highlights only the appended abnormal suffix. The test is on the whole
            // string, so a status text that already contains that word also takes this branch.
            if (newStr.contains(context.getString(R.string.异常))) {
                val input = "${newStr}"
                val subString = "(${context.getString(R.string.异常)})"
                val color = AppConfig.colorOrange
                val size = 1f
                state.text = TextStyleUtils.highlightText(input, subString, color, size)
            } else {
                if (statusStr == context.getString(R.string.已签)) {
                    // Unlike the substring checks above, this needs errorType to equal "2"
                    // exactly; the whole status then turns orange.
                    if (data.errorType == "2") {
                        state.text = TextStyleUtils.colorText(newStr, statusStr, AppConfig.colorOrange)
                    } else {
                        state.text = newStr
                    }
                } else state.text = newStr
            }

            if (listener != null) {
                rootView.setOnClickListener {
                    // adapterPosition is read at click time, so it reflects the row's current
                    // position rather than the one at bind time.
                    listener.onItemClicked(adapterPosition, data);
                }
            }
        }
    }

    /**
     * Does not notify the view; the display refreshes when addData calls notifyDataSetChanged.
     */
    fun clear() {
        mDataListT.clear()
    }

    fun addData(dataListT: ArrayList<ResTSignStuList.ListBean>) {
        mDataListT.addAll(dataListT)
        notifyDataSetChanged();
    }
}
