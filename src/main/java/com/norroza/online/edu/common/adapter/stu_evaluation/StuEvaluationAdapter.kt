/*
 * Lists student evaluation entries as cards showing title, teacher and times, and pulls in further
 * pages as the user nears the end of the list. addData takes each page from the caller: page 1
 * replaces the list and later pages append, and it records the server total and clears the loading
 * flag. An observer added on attach runs after each full data change, checks whether the last item
 * is on screen, and calls loadMore. loadMore invokes onPaging only while fewer items than total
 * are held and no request is pending. The caller must answer each onPaging with addData, or
 * loading stays true and paging stops.
 */
package com.norroza.online.edu.common.adapter.stu_evaluation

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.stu_evaluation.StuEvaluation
import com.norroza.online.edu.http.SimpleResList
import unnamed.show
import unnamed.toFullDateTime

class StuEvaluationAdapter(private var mDataList: ArrayList<StuEvaluation>) :
        RecyclerView.Adapter<StuEvaluationAdapter.ViewHolder>() {
    /**
     * Controls whether the write button shows on each row; the setter rebinds every row so the
     * change appears at once.
     */
    var editable: Boolean = false
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Both the row tap and the write button call this with 0 as the first argument and the item at
     * the bound position.
     */
    var mListener: ((Int, StuEvaluation) -> Unit)? = null
    var onPaging: (() -> Unit)? = null
    /**
     * Set from the latest page; it is 0 until the first addData, so loadMore does nothing before
     * the first page arrives.
     */
    private var total = 0
    private var loading: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater.inflate(R.layout.item_stu_evaluation, parent, false))
    }

    override fun getItemCount() = mDataList.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        val context = holder.itemView.context
        holder.tvName.text = data.title
        with(StringBuffer()) {
            append(context.getString(R.string.teacher) + "：" + data.teacherName)
            append("\n" + context.getString(R.string.发布时间) + '：' + data.startTime?.toFullDateTime())
            append("\n" + context.getString(R.string.截止时间) + '：' + data.endTime?.toFullDateTime())
            // The submit time line is added only once the entry has been submitted.
            if (data.submitTime != null) append("\n" + context.getString(R.string.提交时间) + '：' + data.submitTime?.toFullDateTime())
            holder.tvContent.text = toString()
        }
        holder.btnWrite.show(editable)
        holder.itemView.setOnClickListener { mListener?.invoke(0, mDataList[position]) }
        holder.btnWrite.setOnClickListener { mListener?.invoke(0, mDataList[position]) }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvName)
        val btnWrite: TextView = view.findViewById(R.id.btnWrite)
        val tvContent: TextView = view.findViewById(R.id.tvContent)
    }


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                // This cast throws if the RecyclerView uses a layout manager other than
                // LinearLayoutManager.
                val mgr: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                val childCount = mgr.childCount
                val totalItemCount = mgr.itemCount
                val firstVisibleItem = mgr.findFirstVisibleItemPosition()
                // Example: with 10 items, the first visible at 6 and 4 children on screen, 4 + 6
                // >= 10, so the next page is requested. A position of -1 means no rows are shown.
                if (childCount + firstVisibleItem >= totalItemCount && firstVisibleItem >= 0) loadMore()
            }
        })
    }

    fun loadMore() {
        if (itemCount < total && !loading) {
            loading = true
            onPaging?.invoke()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addData(lst: SimpleResList<StuEvaluation>?, pageNum: Int) {
        loading = false
        // A null page sets total to 0, which stops any further paging.
        total = lst?.total ?: 0
        if (pageNum == 1) {
            mDataList.clear()
        }
        mDataList.addAll(lst?.list ?: arrayListOf())
        notifyDataSetChanged()
    }
}
