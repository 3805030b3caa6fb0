/*
 * Lists question banks with their name and question count, and loads more pages on demand. addData
 * takes in each page and records the server total; its notifyDataSetChanged fires the observer
 * registered in onAttachedToRecyclerView, which calls loadMore when the last item is on screen.
 * loadMore asks the owner for the next page through onPaging only while fewer items are held than
 * total and no request is pending.
 */
package com.norroza.online.edu.view.activity.online_ques_bank.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.http.SimpleResList
import com.norroza.online.edu.view.activity.online_ques_bank.model.ResQuesBankList

import unnamed.format1

class QuestionBankListAdapter(private var mDataList: ArrayList<ResQuesBankList>) :
    RecyclerView.Adapter<QuestionBankListAdapter.ViewHolder>() {

    var mListener: ((item: ResQuesBankList) -> Unit)? = null
    /**
     * Total item count reported by the last page; it stays 0 until addData runs, which keeps
     * loadMore idle.
     */
    private var total = 0
    private var loading = false
    var onPaging: (() -> Unit)? = null
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                // The layout manager must be a LinearLayoutManager, or this cast throws.
                val llManager: LinearLayoutManager =
                    recyclerView.layoutManager as LinearLayoutManager
                val visibleItemCount = llManager.childCount
                val totalItemCount = llManager.itemCount
                val pastVisibleItem = llManager.findFirstVisibleItemPosition()
                // Example: with 10 items and all 10 on screen from position 0, 10 + 0 >= 10, so
                // loadMore runs. A first-visible result of -1, when no child is on screen, is
                // excluded.
                if (visibleItemCount + pastVisibleItem >= totalItemCount && pastVisibleItem >= 0) {  //到底部
                    loadMore()
                }
            }
        })
    }

    fun loadMore() {
        // Example: with total 25, holding 10 items lets the request through, while holding 25
        // returns early. A set loading flag also blocks duplicate requests.
        if (itemCount >= total || loading) {
            return
        }
        loading = true
        onPaging?.invoke()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addData(lst: SimpleResList<ResQuesBankList>?, pageNum: Int) {
        loading = false
        // A null page sets total to 0 and adds nothing, which stops further paging. Page 1
        // replaces the list and later pages append to it.
        total = lst?.total ?: 0
        if (pageNum == 1) {
            this.mDataList.clear()
        }
        this.mDataList.addAll(lst?.list ?: arrayListOf())
        notifyDataSetChanged()
    }

    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mDataList[position]
        holder.tvName.text = item.questionBankName
        holder.tvCount.format1(
            R.string.题目数v,
            item.questionNum
        )
        holder.itemView.setOnClickListener {
            mListener?.invoke(mDataList[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_ques_bank, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: AppCompatTextView = view.findViewById(R.id.tvName)
        val tvCount: AppCompatTextView = view.findViewById(R.id.tvCount)
    }
}
