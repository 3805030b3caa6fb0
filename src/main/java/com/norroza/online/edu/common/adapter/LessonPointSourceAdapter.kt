/*
 * Displays lesson subjects as rows, each with a nested list of its course files. Every row is
 * filled by ViewHolder.setData, which builds a fresh PointSourceStringAdapter from the subject's
 * fileUrls. Subject and file clicks are sent to the OnSourceClickListener held when the row was
 * bound, and only when the subject's isFree equals 1. The data list is the caller's ArrayList
 * itself, so clear and addData change it in place.
 */
package com.norroza.online.edu.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.LessonFileUrl
import com.norroza.online.edu.api.bean.response.LessonSubject
import com.norroza.online.edu.utils.SpanStringUtils

import unnamed.BitmapUtils

class LessonPointSourceAdapter(private var mDataList: ArrayList<LessonSubject>) :
    RecyclerView.Adapter<LessonPointSourceAdapter.ViewHolder>() {

    /**
     * Passed to each holder at bind time, so replacing it affects only rows bound afterwards.
     */
    private var mListener: OnSourceClickListener? = null

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.setData(mDataList[position], mListener)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_lesson_source, parent, false)
        )

    fun setOnItemClickListener(mListener: OnSourceClickListener?) {
        this.mListener = mListener
    }

    /**
     * Empties the list without notifying RecyclerView, so stale rows stay on screen until a notify
     * such as the one in addData runs.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends without removing duplicates, then redraws every row.
     */
    fun addData(dataList: ArrayList<LessonSubject>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**item点击接口*/
    interface OnSourceClickListener {
        fun onItemClicked(data: LessonSubject)
        fun onFileClicked(name: String, path: String)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rvList: RecyclerView = view.findViewById(R.id.rvList)
        private val tvDo: TextView = view.findViewById(R.id.tvDo)
        private val tv_text: TextView = view.findViewById(R.id.tv_text)
        private val tvTxt: TextView = view.findViewById(R.id.tvTxt)

        fun setData(le: LessonSubject, listener: OnSourceClickListener?) {
            val context = itemView.context
            tvTxt.text = "  ${le.subjectName}"

            // Null and empty lists take the same branch, showing the 课件资料 label plus 暂无资料 in grey.
            if (le.fileUrls.isNullOrEmpty()) {
                val s = "  ${context.getString(R.string.课件资料)}\n  ${context.getString(R.string.暂无资料)}"
                tv_text.text = SpanStringUtils.setTextColor(
                    s,
                    context.getString(R.string.暂无资料),
                    "#999999"
                )
            } else {
                tv_text.text = "  ${context.getString(R.string.课件资料)}"
            }
            // Only the exact value 1 counts as free; 0 or any other value shows the lock icon.
            if (le.isFree == 1)
                tvTxt.setCompoundDrawables(null, null, null, null)
            else
                tvTxt.setCompoundDrawables(null, null, BitmapUtils().getDrawableWithBounds(
                    tvTxt.context, R.drawable.icon_item_lock
                ), null)

            if (le.fileUrls != null && le.fileUrls.isNotEmpty()) {
                rvList.visibility = View.VISIBLE
                // Copies the subject's isFree onto each LessonFileUrl, changing the shared data
                // objects themselves.
                le.fileUrls.forEach {
                    it.isFree = le.isFree
                }
                // A new child adapter is created on every bind, including when a recycled row is
                // rebound.
                val adapter = PointSourceStringAdapter(le.fileUrls)
                rvList.adapter = adapter
                adapter.setOnItemClickListener(object :
                    PointSourceStringAdapter.PointSourceItemClickListener {
                    override fun onItemClicked(pos: Int, data: LessonFileUrl) {
                        // Clicks on files of a non-free subject are dropped without any callback.
                        if (le.isFree == 1)
                            listener?.onFileClicked(data.dataName, data.dataUrl)
                    }
                })
            } else {
                rvList.visibility = View.GONE
            }
            // Enabled only when unitTesting has content; the click handler below is attached
            // either way.
            tvDo.isEnabled = !(le.unitTesting.isNullOrEmpty())
            tvDo.setOnClickListener {
                if (le.isFree == 1)
                    listener?.onItemClicked(le)
            }
        }
    }
}
