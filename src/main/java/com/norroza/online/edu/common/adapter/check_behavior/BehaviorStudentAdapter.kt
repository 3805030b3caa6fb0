/*
 * Lists BehaviorStudentInfo rows, each showing the name with a masked phone and a checkbox, and
 * keeps a single selection in the isSelect flag of the list items themselves. Tapping a name
 * toggles it: a selected row clears every flag, and an unselected one selects only its userId.
 * Each change rebinds all rows so the checkboxes match the flags. getSelected and
 * getSelectedPosition read those same flags, so they reflect whatever the last tap or call left.
 */
package com.norroza.online.edu.common.adapter.check_behavior

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.check_behavior.BehaviorStudentInfo
import kotlinx.android.synthetic.main.item_choice_code_school.view.*
import unnamed.TextStyleUtils

class BehaviorStudentAdapter(private var mDataList: ArrayList<BehaviorStudentInfo>) :
        RecyclerView.Adapter<BehaviorStudentAdapter.ViewHolder>() {

    private var mListener: OnStudentItemClickListener? = null
    private var visible: Int = View.VISIBLE


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name = view.student_name
        private val ck = view.student_ck

        @SuppressLint("SetTextI18n")
        fun setData(data: BehaviorStudentInfo, listener: OnStudentItemClickListener?) {
            // The phone number goes through TextStyleUtils.maskMiddleChars before display, and
            // fixed spaces separate it from the name.
            name.text = data.studentName + "      " + TextStyleUtils.maskMiddleChars(data.phone)
            ck.isChecked = data.isSelect
            name.setOnClickListener {
                // Reads isSelect as it was when this row was bound, so the toggle depends on the
                // data and not on the checkbox's visual state.
                if (data.isSelect) clearSelect() else selectedOne(data.userId)
            }
            ck.visibility = visible
            // The row click handler is attached only when a listener exists at bind time.
            if (listener != null)
                itemView.setOnClickListener {
                    listener.onStudentClicked(adapterPosition, data)
                }

        }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_choice_code_school, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(l: OnStudentItemClickListener?) {
        this.mListener = l
    }

    interface OnStudentItemClickListener {
        fun onStudentClicked(position: Int, info: BehaviorStudentInfo)
    }

    /**
     * Every item whose userId equals uId becomes selected and all others are cleared. Duplicate
     * userIds would therefore select more than one row.
     */
    fun selectedOne(uId: Long) {
        mDataList.forEach {
            it.isSelect = it.userId == uId
        }
        notifyDataSetChanged()
    }

    fun clearSelect() {
        mDataList.forEach {
            it.isSelect = false
        }
        notifyDataSetChanged()
    }

    /**
     * Returns a new ArrayList that holds the same item objects, so changing their flags later also
     * changes what the caller holds.
     */
    fun getSelected(): ArrayList<BehaviorStudentInfo> {
        return ArrayList(mDataList.filter { it.isSelect })
    }

    /**
     * Only hides or shows the checkboxes, and name taps still change the selection.
     */
    fun setSelectable(visible: Int) {
        this.visible = visible
        notifyDataSetChanged()
    }

    /**
     * Returns the index of the first selected item, or -1 when nothing is selected.
     */
    fun getSelectedPosition(): Int {
        mDataList.forEach {
            if (it.isSelect) return mDataList.indexOf(it)
        }
        return -1
    }
}
