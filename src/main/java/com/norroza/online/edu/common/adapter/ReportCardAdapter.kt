/*
 * Draws an answer card with one numbered check box per question map, from item_test_card. Each map
 * is read through its "answer" and "sanswer" keys. An answer of "-" leaves the box unchecked, a
 * matching pair checks it, and any other pair paints it with a red circle and white text. The
 * holder saves the box's default background and text colors when it is created, so a recycled row
 * can be reset before each bind.
 */
package com.norroza.online.edu.common.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R

/**
 * 答题卡
 */
class ReportCardAdapter(private var mDataList: ArrayList<HashMap<String, Any?>>) :
    RecyclerView.Adapter<ReportCardAdapter.ViewHolder>() {

    private var mListener: OnCardItemClickListener? = null
    var focus = 0

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_test_card, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnCardItemClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<HashMap<String, Any?>>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setFocusItem(pos: Int) {
        focus = pos
    }

    inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
        private val rdItem: CheckBox = v.findViewById(R.id.rdItem)
        private val defaultBackground = rdItem.background
        private val defaultTextColors = rdItem.textColors

        fun setData(data: HashMap<String, Any?>, listener: OnCardItemClickListener?,position: Int) {
            // Numbers are 1-based, so position 0 shows "1".
            rdItem.text = (position+1).toString()
            // A recycled holder may still carry the red style from a wrong answer, so the defaults
            // go back on first.
            rdItem.background = defaultBackground
            rdItem.setTextColor(defaultTextColors)
            // Values are compared as strings, so an Int answer 3 matches an sanswer of "3". A
            // missing key turns into "null".
            if (data["answer"].toString()=="-"){
                rdItem.isChecked=false
            }else if (data["answer"].toString()==data["sanswer"].toString()){
                rdItem.isChecked=true
            }else{
                rdItem.isChecked=false
                rdItem.setBackgroundResource(R.drawable.circle_red_bg)
                rdItem.setTextColor(Color.WHITE)
            }
            listener?.let {
                // The position is captured at bind time, and the listener gets it together with
                // the same map.
                itemView.setOnClickListener { listener.onItemClicked(position, data) }
            }
        }
    }

    interface OnCardItemClickListener {
        fun onItemClicked(pos: Int, data: HashMap<String, Any?>)
    }
}
