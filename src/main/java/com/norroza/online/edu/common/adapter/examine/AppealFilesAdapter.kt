/*
 * Shows a list of appeal attachment files by name and reports taps to mListener: code 1 for a tap
 * on the row and -1 for a tap on its delete label. One adapter-wide visibility value, changed
 * through setEditable, controls the delete label on every row. The adapter works directly on the
 * list passed to its constructor, so clear and addData change that same list.
 */
package com.norroza.online.edu.common.adapter.examine

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.examine.AppealFiles

class AppealFilesAdapter(private val mDataList: ArrayList<AppealFiles>) : RecyclerView.Adapter<AppealFilesAdapter.ViewHolder>() {

    /**
     * Gets an action code (1 for open, -1 for delete) and the tapped file; while it is null, taps
     * do nothing.
     */
    var mListener: ((Int, AppealFiles) -> Unit)? = null
    /**
     * A View visibility constant applied to every row's delete label; VISIBLE by default, and a
     * caller can pass INVISIBLE to hide the label.
     */
    private var editable: Int = View.VISIBLE

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvName: TextView = view.findViewById(R.id.tvName)
        private val tvDelete: TextView = view.findViewById(R.id.tvDelete)

        @SuppressLint("SetTextI18n")
        fun setData(data: AppealFiles) {
            tvName.text = data.fileName
            tvDelete.visibility =editable
            tvDelete.setOnClickListener {
                mListener?.invoke(-1,data)
            }

            itemView.setOnClickListener {
                mListener?.invoke(1, data)
            }
        }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context).inflate(R.layout.appeal_file_item, parent, false)
        return ViewHolder(inflater)
    }

    fun setEditable(editable: Int) {
        this.editable = editable
        // Rebinds every row, so rows already on screen pick up the new delete-label visibility.
        notifyDataSetChanged()
    }

    fun clear() {
        // Nothing is notified here, so the view keeps the old rows until a later refresh, such as
        // the one in addData.
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<AppealFiles>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
