/*
 * Shows question details as numbered PaperQuesView rows, using the same paging scheme. addData
 * stores the total and appends the page, or replaces the list on page 1. Its notifyDataSetChanged
 * triggers the observer, which calls loadMore once the last row is visible. loadMore invokes
 * onPaging only while fewer rows are held than total and no request is pending. Taps reported by a
 * row's view are forwarded to mListener with that row's item.
 */
package com.norroza.online.edu.view.activity.online_ques_bank.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.http.SimpleResList
import com.norroza.online.edu.view.activity.online_ques_bank.model.QuesBankDetails
import com.norroza.online.edu.widget.ques_bank.PaperQuesView

class QuestionViewAdapter(private var mDataList: ArrayList<QuesBankDetails>) :
    RecyclerView.Adapter<QuestionViewAdapter.ViewHolder>() {

    var mListener: ((item: QuesBankDetails) -> Unit)? = null
    private var total = 0
    private var loading = false
    var onPaging: (() -> Unit)? = null
    private var editable = true

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                val llManager: LinearLayoutManager =
                    recyclerView.layoutManager as LinearLayoutManager
                val visibleItemCount = llManager.childCount
                val totalItemCount = llManager.itemCount
                val pastVisibleItem = llManager.findFirstVisibleItemPosition()
                // Example: with total 25 and 20 rows held, rows 12 to 19 visible gives 8 + 12 >=
                // 20, so loadMore runs and 20 < 25 asks for another page. Once 25 rows are held,
                // paging stops.
                if (visibleItemCount + pastVisibleItem >= totalItemCount && pastVisibleItem >= 0) {  //到底部
                    loadMore()
                }
            }
        })
    }

    fun loadMore() {
        if (itemCount >= total || loading) {
            return
        }
        loading = true
        onPaging?.invoke()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addData(lst: SimpleResList<QuesBankDetails>?, pageNum: Int) {
        // loading is reset only here, so loadMore stays blocked until the owner delivers a page
        // through addData.
        loading = false
        total = lst?.total ?: 0
        if (pageNum == 1) {
            this.mDataList.clear()
        }
        this.mDataList.addAll(lst?.list ?: arrayListOf())
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mDataList[position]
        // Rows are numbered from 1, so position 0 shows as question 1.
        holder.cvQues.initQuesView(item, position + 1)
        holder.cvQues.onCallBack = {
            mListener?.invoke(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_ques_linear, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val llParent: LinearLayoutCompat = view.findViewById(R.id.llParent)
        val cvQues: PaperQuesView = view.findViewById(R.id.cvQues)
    }
}
