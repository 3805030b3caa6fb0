/*
 * Lists the classes of a psychological test as RecyclerView rows built from item_class_list_test,
 * showing the class name and creation time. One row at a time can be marked: setNewId stores an id
 * and redraws, and each bind shows the state icon only on rows whose id matches it. Taps on a row
 * go to OnClassClickListener with the row's current position and its item.
 */
package com.norroza.online.edu.common.adapter.psychological_test

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.psychological_test.ResClassPsychological_Test

class PsychologicalClassListAdapter(private var mDataList: ArrayList<ResClassPsychological_Test.TestList>,private val context:Context?) :
    RecyclerView.Adapter<PsychologicalClassListAdapter.ViewHolder>() {
    private var mListener: OnClassClickListener? = null
    /**
     * With -1, no row shows the icon until setNewId is called, unless some item has the id -1.
     */
    private var newId=-1
    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener,context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_class_list_test, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnClassClickListener?) {
        mListener = listener
    }

    fun setNewId(newId:Int){
        this.newId=newId
        // All rows are redrawn so the mark can move; after setNewId(7), only rows whose id is 7
        // show the icon.
        notifyDataSetChanged()
    }

    fun clear() {
        this.mDataList.clear()
    }

    fun addData(dataList: ArrayList<ResClassPsychological_Test.TestList>) {
        this.mDataList.addAll(dataList)
        this.notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvClass: TextView
        private val tvTime: TextView
        private val tvState:ImageView
        private val ckItem: CheckBox
        fun setData(data: ResClassPsychological_Test.TestList, listener: OnClassClickListener?, context:Context?) {
            // Both branches set visibility because a recycled holder may still show the icon from
            // an earlier item.
            if (newId==data.id){
                tvState.visibility=View.VISIBLE
            } else {
                tvState.visibility=View.GONE
            }
            tvClass.text = data.classesName
            // The handler is installed on every bind even without a listener; the position is read
            // at tap time and passed as the type argument.
            this.itemView.setOnClickListener {
               listener?.onItemClicked (adapterPosition,data)
            }
            tvTime.text=data.createTime
        }

        init {
            tvClass = view.findViewById(R.id.tvClass)
            tvTime = view.findViewById(R.id.tvTime)
            ckItem = view.findViewById(R.id.ckItem)
            tvState=view.findViewById(R.id.tvState)
        }
    }

    interface OnClassClickListener {
        /**
         * type receives the adapter position of the tapped row.
         */
        fun onItemClicked(type:Int,data: ResClassPsychological_Test.TestList)
    }
}
