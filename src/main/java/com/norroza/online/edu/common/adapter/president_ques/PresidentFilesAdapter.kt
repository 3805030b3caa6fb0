/*
 * Shows attached files as text rows in simple_edt_txt_item, each row with a delete icon. Text
 * color, background drawable and delete-icon visibility are adapter-wide fields applied to every
 * row during binding. Each setter calls notifyDataSetChanged so rows already shown pick up the
 * change. Row and icon clicks go to one listener together with a type code.
 */
package com.norroza.online.edu.common.adapter.president_ques

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.request.president_ques.IssuesFileReq
import unnamed.AppConfig

class  PresidentFilesAdapter(private var mDataList: ArrayList<IssuesFileReq>) : RecyclerView.Adapter<PresidentFilesAdapter.ViewHolder>() {
    private var mListener: OnFileItemClickListener? = null
    /**
     * Color.parseColor throws IllegalArgumentException if AppConfig.colorGreen is not a parseable
     * color string.
     */
    private var color: Int = Color.parseColor(AppConfig.colorGreen)
    private var backRes: Int = R.drawable.round_view_bg
    /**
     * The default GONE keeps the delete icon hidden until setEditable is called with View.VISIBLE.
     */
    private var visible: Int = View.GONE

    override fun getItemCount(): Int = mDataList.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.simple_edt_txt_item, parent, false)
        return ViewHolder(view)
    }
    fun setOnItemClickListener(listener: OnFileItemClickListener?) {
        mListener = listener
    }
    /**
     * Expects a resolved ARGB color int, not a color resource id.
     */
    fun setTextColor(color: Int) {
        this.color = color
        notifyDataSetChanged()
    }
    fun setBackResource(res: Int) {
        this.backRes = res
        notifyDataSetChanged()
    }
    /**
     * visible must be one of View.VISIBLE, View.INVISIBLE or View.GONE, because it is assigned
     * straight to the icon's visibility.
     */
    fun setEditable(visible: Int) {
        this.visible =visible
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvText: TextView = view.findViewById(R.id.tv_text)
        private val delete: ImageView = view.findViewById(R.id.imv_delete_icon)

        fun setData(data: IssuesFileReq, listener: OnFileItemClickListener?) {
            // Every style field is reapplied on each bind, so recycled holders never keep a
            // previous setting.
            tvText.setBackgroundResource(backRes)
            tvText.text = data.fileName
            // setTextSize(float) uses sp units, so the size follows the user's font scale.
            tvText.textSize=13F
            tvText.setTextColor(color)
            delete.visibility = visible
            // type 1: item clicked, -1: delete icon clicked
            itemView.setOnClickListener {
                listener?.onItemClicked(1, data)
            }
            delete.setOnClickListener{
                listener?.onItemClicked(-1, data)
            }
        }
    }

    interface OnFileItemClickListener{
        fun onItemClicked(type: Int, data: IssuesFileReq)
    }

}
