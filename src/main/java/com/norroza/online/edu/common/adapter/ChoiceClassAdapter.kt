/*
 * Shows a list of SignInClass rows in a RecyclerView and keeps track of which rows are ticked. In
 * normal mode, a tap on the row or on its button is passed to the OnClassItemClickListener with
 * the adapter position and the item. After setCheckMode(true), the checkbox appears and the same
 * taps toggle the item's isChecked flag instead. The ticked state lives on the data objects
 * themselves, so getChecked, getCheckedIds and getCheckedIdArr read it straight from the list.
 * Click handlers are attached only when a listener is set at bind time.
 */
package com.norroza.online.edu.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.SignInClass

/**
 * description ：班级选择适配器
 */

class ChoiceClassAdapter(private var mDataList: ArrayList<SignInClass>, private val context: Context?) : RecyclerView.Adapter<ChoiceClassAdapter.ViewHolder>() {
    private var mListener: OnClassItemClickListener? = null
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_class_list_exam, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    inner class ViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {

        private val tvClass: TextView = view.findViewById(R.id.tvClass) // 班级名称
        private val tvSchool: TextView = view.findViewById(R.id.tvSchool) // 学校名称
        private val tvNum: TextView = view.findViewById(R.id.tvNum) // 班级人数
        val ckItem: CheckBox = view.findViewById(R.id.ckItem)
        private val llClass: LinearLayout = view.findViewById(R.id.llClass)
        private val btnSignIn: TextView = view.findViewById(R.id.btnSignIn) // 发起签到
        /**
         * 设置数据
         *
         * @param data 数据对象
         * @param listener 监听器
         */
        fun setData(data: SignInClass, listener: OnClassItemClickListener?) {
            tvClass.text = data.name
            btnSignIn.text = " 发起签到 "
            // check is the adapter-wide mode flag and is read only at bind time, so a mode change
            // takes effect only after a rebind.
            if (check) ckItem.visibility = View.VISIBLE else ckItem.visibility = View.GONE
            // The old listener is removed first so that setting isChecked for the newly bound item
            // does not write into the item this recycled holder showed before.
            ckItem.setOnCheckedChangeListener(null)
            ckItem.isChecked = data.isChecked
            tvNum.text = "班级人数：${data.studentNumber}人"
            tvNum.visibility = View.VISIBLE
            // Every tick change is written back to the bound item, and that is what the getChecked
            // methods later read.
            ckItem.setOnCheckedChangeListener { _, b -> data.isChecked = b }
            if (listener != null) {
                llClass.setOnClickListener {
                    if (check) {
                        // Toggling the checkbox fires the listener set above, so the item's flag
                        // follows the box.
                        ckItem.isChecked = !ckItem.isChecked
                    } else {
                        listener.onItemClick(adapterPosition, data)
                    }
                }
                btnSignIn.setOnClickListener {
                    if (check) {
                        // Here the flag is flipped on the data directly, and the whole list is
                        // rebound so the checkbox redraws.
                        data.isChecked = !data.isChecked
                        notifyDataSetChanged()
                    } else {
                        listener.onItemClick(adapterPosition, data)
                    }
                }
            }
        }
    }

    // 设置Item的监听事件的接口
    interface OnClassItemClickListener {
        fun onItemClick(position: Int, data: SignInClass)
    }

    fun setOnItemClickListener(l: OnClassItemClickListener?) {
        mListener = l
    }

    private var check = false
    /**
     * Rebinds every row so checkbox visibility and click behaviour match the new mode; the items'
     * ticked flags are kept across the switch.
     */
    fun setCheckMode(check: Boolean) {
        this.check = check
        notifyDataSetChanged()
    }

    fun getChecked(): java.util.ArrayList<SignInClass> {
        val list = ArrayList<SignInClass>()
        mDataList.forEach {
            if (it.isChecked) list.add(it)
        }
        return list
    }

    /**
     * Joins the ids of ticked items with commas in list order. For example, ids 3 and 7 ticked
     * give "3,7", and nothing ticked gives an empty string.
     */
    fun getCheckedIds(): String {
        val buffer = StringBuffer()
        mDataList.forEach {
            if (it.isChecked) {
                if (buffer.isNotEmpty()) buffer.append("," + it.id)
                else buffer.append(it.id)
            }
        }
        return buffer.toString()
    }

    fun getCheckedIdArr(): java.util.ArrayList<Int> {
        val list = ArrayList<Int>()
        mDataList.forEach {
            if (it.isChecked) list.add(it.id)
        }
        return list
    }

    /**
     * 清理列表
     */
    fun clear() {
        // Sends no notify, so the view is refreshed only by a later addData or another notify
        // call.
        mDataList.clear()
    }

    /**
     * 添加数据
     */
    fun addData(dataList: ArrayList<SignInClass>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
