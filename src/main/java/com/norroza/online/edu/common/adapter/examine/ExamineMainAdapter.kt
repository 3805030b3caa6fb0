/*
 * Shows assessment modules as rows with a signed, color-coded score and a name, and reports taps
 * to a listener. The adapter takes a read-only List and has no add or clear methods, so the list
 * can only be replaced or changed outside the adapter and then followed by a notify call. The
 * listener is read from the adapter field at tap time, so setting it takes effect without
 * rebinding.
 */
package com.norroza.online.edu.common.adapter.examine

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ExamineObj

import unnamed.AppConfig

class ExamineMainAdapter(private var mDataList: List<ExamineObj.AssessModuleBaseRespBean>) :
        RecyclerView.Adapter<ExamineMainAdapter.ViewHolder>() {

    private var isInstructor = false
    internal var mListener: MainClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_examine_main, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: MainClickListener?) {
        this.mListener = mListener
    }

    fun set(isInstructor: Boolean) {
        this.isInstructor = isInstructor
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvScore = view.findViewById<TextView>(R.id.tvTitle)
        private val tvType = view.findViewById<TextView>(R.id.tv_type)

        private val ivIcon = view.findViewById<ImageView>(R.id.ivIcon)

        fun setData(pos: Int) {

            val bean = mDataList[pos]
            // Only positive scores get a plus sign and the blue color: 5 shows "+5分" in blue,
            // while 0 shows "0分" and -3 shows "-3分" in red.
            if (bean.totalScore > 0) {
                tvScore.text = "+" + bean.totalScore + "分"
                // Color.parseColor throws IllegalArgumentException if the configured string is not
                // a valid color.
                tvScore.setTextColor(Color.parseColor(AppConfig.colorBlue))
            } else {
                tvScore.text = bean.totalScore.toString() + "分"
                tvScore.setTextColor(Color.parseColor(AppConfig.colorRed))
            }
            tvType.text = bean.name
            // pos is the position captured in the lambda at bind time, not adapterPosition read
            // when the tap happens.
            itemView.setOnClickListener { this@ExamineMainAdapter.mListener?.onItemClicked(pos, bean) }
        }
    }

    interface MainClickListener {
        fun onItemClicked(pos: Int, data: ExamineObj.AssessModuleBaseRespBean)
    }
}
