/*
 * Lists Approver entries with a checkbox and stores each entry's selection on its isSelect flag,
 * so the selection survives rebinding. Tapping a name selects that approver alone, or clears every
 * selection if it was already selected. getSelected and getSelectedPosition read the flags back,
 * and selectedOne, clearSelect and addData rebind every row.
 */
package com.norroza.online.edu.common.adapter.attendance

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.Approver

/**
 * 审批人选择
 */

class ChoiceApproverAdapter(private var mDataList: ArrayList<Approver>,private val context: Context?) : RecyclerView.Adapter<ChoiceApproverAdapter.ViewHolder>() {
    private var mListener: ApproverClickListener? = null
    override fun getItemCount() = mDataList.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.setData(mDataList[position], mListener,context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_choice_teacher, parent, false))




    fun setOnItemClickListener(listener: ApproverClickListener?) {
        mListener = listener
    }


    /**
     * Matches by id: with ids [3, 5, 7], selectedOne(5) leaves only the second entry selected. An
     * unknown id clears all entries, and duplicate ids all become selected.
     */
    fun selectedOne(uId:Int) {
        for (approver in mDataList){
            approver.isSelect=approver.id==uId
        }
        notifyDataSetChanged()
    }



    fun clearSelect(){
        for (approver in mDataList){
            approver.isSelect=false
        }
        notifyDataSetChanged()
    }


   fun getSelected(): ArrayList<Approver> {
       val list = ArrayList<Approver>()
       for (approver in mDataList){
           if (approver.isSelect) list.add(approver)
       }
       return list
   }

    /**
     * Returns the index of the first selected entry, or -1 when none is selected.
     */
    fun getSelectedPosition(): Int {
        for (approver in mDataList){
            if (approver.isSelect) return mDataList.indexOf(approver)
        }
        return -1
    }




    fun addData(dataList: ArrayList<Approver>){
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name = view.findViewById<TextView>(R.id.tvTitle)
        private val ck = view.findViewById<CheckBox>(R.id.checkBox)


        fun setData(data: Approver, listener: ApproverClickListener?, context: Context?) {
            name.text=data.userName
            ck.isChecked=data.isSelect



            // Toggles this approver through the adapter methods above rather than changing the
            // checkbox directly; the rebind then updates every checkbox.
            name.setOnClickListener {
                if (data.isSelect) clearSelect()
                else  selectedOne(data.id)
            }

            // The row click handler is attached only when a listener is present at bind time.
            if (listener!=null){
                itemView.setOnClickListener{listener.onApproverClicked(adapterPosition,data)}
            }

        }


    }

    interface ApproverClickListener{
        fun onApproverClicked(position: Int,approver: Approver)
    }
}
