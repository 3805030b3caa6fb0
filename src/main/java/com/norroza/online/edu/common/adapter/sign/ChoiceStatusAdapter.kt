/*
 * Shows a list of ModifyStatus entries as rows with a checkbox and lets the user pick at most one
 * entry by tapping its value text. The selection is kept in each entry's isSelect flag inside the
 * list the caller passed in. selectedOne and clearSelect rewrite those flags and redraw every row.
 * getSelected and getSelectedPosition read the flags back, and addData appends more entries.
 */
package com.norroza.online.edu.common.adapter.sign

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.sign.ModifyStatus

class ChoiceStatusAdapter(private val mDataList: ArrayList<ModifyStatus>) : RecyclerView.Adapter<ChoiceStatusAdapter.ViewHolder>() {

    private var mListener: ChoiceItemClickListener? = null
    private var visible = View.GONE

    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_base_string_choice, parent, false)
        return ViewHolder(itemView)
    }

    fun setOnItemClickListener(mListener: ChoiceItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * Sets isSelect on each entry whose code equals uId and clears it on all others, so a code
     * that matches nothing leaves no entry selected.
     */
    fun selectedOne(uId: Int){
        mDataList.forEach {
            it.isSelect = it.code==uId
        }
        notifyDataSetChanged()
    }

    fun clearSelect() {
        mDataList.forEach {
            it.isSelect=false
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the selected entries in list order, or an empty list when none is selected.
     */
    fun getSelected():ArrayList<ModifyStatus>{
        val list=ArrayList<ModifyStatus>()
        mDataList.forEach {
            if (it.isSelect){
                list.add(it)
            }
        }
        return list
    }
    /**
     * Returns the index of the first selected entry, or -1 when none is selected; for example,
     * flags [false, true, false] give 1.
     */
    fun getSelectedPosition():Int{
        mDataList.forEach {
            if (it.isSelect){
                return mDataList.indexOf(it)
            }
        }
        return -1
    }

    /**
     * Appends to the shared backing list and redraws every row.
     */
    fun addData(dataList: ArrayList<ModifyStatus>){
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name = view.findViewById<TextView>(R.id.tv_name)
        private val cls = view.findViewById<TextView>(R.id.tvValue)
        private val ck = view.findViewById<CheckBox>(R.id.cb_choice)
        /**
         * Sets the value text and checkbox from the entry. A tap calls the adapter's selection
         * methods, which trigger a rebind, so the checkbox shows the new flag.
         */
        fun setData(data: ModifyStatus, listener: ChoiceItemClickListener?) {
            cls.text=data.name
            ck.isChecked=data.isSelect
            // Clicking a selected item clears the selection, otherwise selects only this one
            cls.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    if (data.isSelect){
                        clearSelect()
                    }else{
                        selectedOne(data.code)
                    }
                }

            })
        }
    }

    interface ChoiceItemClickListener {
    }
}
