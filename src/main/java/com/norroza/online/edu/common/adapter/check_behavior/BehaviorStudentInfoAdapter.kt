/*
 * Shows a list of BehaviorStudentInfo entries as text rows with a radio button, keeping selection
 * in each item's own isSelect flag instead of in the adapter. Tapping a row's text calls
 * clearSelect or selectedOne, which rewrite the flags across the whole list and refresh every row.
 * getSelected and getSelectedPosition read those flags back. setSelectable changes the radio
 * buttons' visibility, which also turns tap selection on or off. Whole-row taps go to the listener
 * from setOnItemClickListener.
 */
package com.norroza.online.edu.common.adapter.check_behavior

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.check_behavior.BehaviorStudentInfo

/**
 * mDataList is the caller's list, held by reference, so addData and the selection methods change
 * that same list and its items.
 */
class BehaviorStudentInfoAdapter(private var mDataList: ArrayList<BehaviorStudentInfo>) :
    RecyclerView.Adapter<BehaviorStudentInfoAdapter.ViewHolder>() {
    /**
     * Read only in onBindViewHolder, so setting it does not affect rows already bound until they
     * are bound again.
     */
    private var mListener: OnStudentClickListener? = null
    /**
     * Holds a View visibility constant that is applied to every row's radio button. Tapping a name
     * changes the selection only while it is View.VISIBLE.
     */
    private var visible = View.VISIBLE
    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_choice_code_school, parent, false)
        )
        return holder
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.tvTitle)
        private val ck: RadioButton = view.findViewById(R.id.cb_bind)
        @SuppressLint("SetTextI18n")
        fun setData(data: BehaviorStudentInfo, listener: OnStudentClickListener?) {
            val context = itemView.context
            // Only a single entry also shows the student's name
            if (mDataList.size ==1){
                // With one entry the text has five labelled lines, starting with username. With
                // two or more, the username line is left out and four lines remain.
                name.text=(context?.getString(R.string.学生))+"："+ data.username+"\n"+
                        context?.getString(R.string.年级)+"："+ data.gradeName+"\n"+
                        context?.getString(R.string.系部)+"："+ data.facultyName+"\n"+
                        context?.getString(R.string.major)+"："+data.majorName+"\n"+
                        context?.getString(R.string.Class)+"："+data.className
            }else {
                name.text=context?.getString(R.string.年级)+"："+ data.gradeName+"\n"+
                        context?.getString(R.string.系部)+"："+ data.facultyName+"\n"+
                        context?.getString(R.string.major)+"："+data.majorName+"\n"+
                        context?.getString(R.string.Class)+"："+data.className
            }
            // Set again on every bind because holders are recycled and would otherwise keep the
            // previous row's check state.
            ck.isChecked = data.isSelect
            name.setOnClickListener {
                // Toggles the selection: tapping a selected row clears every flag, and tapping any
                // other row selects by its classId.
                if (visible==View.VISIBLE) {
                    if (data.isSelect) {
                        clearSelect()
                    } else {
                        selectedOne(data.classId)
                    }
                }
            }
            ck.visibility=visible
            listener?.let {
                itemView.setOnClickListener {
                    // adapterPosition is read when the tap happens, so it reflects the row's
                    // current position rather than the position at bind time.
                    listener.onItemClick(adapterPosition, data)
                }
            }
        }

    }

    interface OnStudentClickListener {
        fun onItemClick(position: Int, data: BehaviorStudentInfo)
    }

    fun setOnItemClickListener(mListener: OnStudentClickListener?) {
        this.mListener = mListener
    }
    /**
     * Each item whose classId equals uId is selected and every other item is cleared. For example,
     * classIds [3, 5, 3] with uId 3 select rows 0 and 2.
     */
    fun selectedOne(uId: Int) {
        for (data in mDataList) {
            data.isSelect = data.classId==uId
        }
        notifyDataSetChanged()
    }

    fun clearSelect() {
        for (data in mDataList) {
            data.isSelect = false
        }
        notifyDataSetChanged()
    }

    /**
     * Returns a new list holding the selected item objects in list order. It is empty if none are
     * selected.
     */
    fun getSelected(): ArrayList<BehaviorStudentInfo> {
        val arr: ArrayList<BehaviorStudentInfo> = ArrayList()
        for (data in mDataList) {
            if (data.isSelect) {
                arr.add(data)
            }
        }
        return arr
    }
    /**
     * Takes a View visibility constant and rebinds all rows so the new value reaches every radio
     * button.
     */
    fun setSelectable(visible: Int) {
        this.visible = visible
        notifyDataSetChanged()
    }

    /**
     * Returns the index of the first selected item, found with indexOf, or -1 when nothing is
     * selected.
     */
    fun getSelectedPosition(): Int {
        for (data in mDataList) {
            if (data.isSelect) {
                return mDataList.indexOf(data)
            }
        }
        return -1;
    }

    fun addData(arr: ArrayList<BehaviorStudentInfo>) {
        mDataList.addAll(arr)
        notifyDataSetChanged()
    }

}
