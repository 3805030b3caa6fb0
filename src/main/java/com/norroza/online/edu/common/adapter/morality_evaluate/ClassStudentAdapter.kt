/*
 * Shows a class's students as rows with a checkbox, score and name, and keeps each row's selection
 * on its list bean rather than in the adapter. Binding wires the checkbox to the bean's isChecked,
 * so getChecked, getCheckedIds and getCheckedIdArr read the selection back by scanning mDataList.
 * setCheckMode switches which rows show a checkbox and rebinds them all; clear and addData change
 * the contents.
 */
package com.norroza.online.edu.common.adapter.morality_evaluate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.DataDir
import com.norroza.online.edu.api.bean.response.morality.StusMorality

import unnamed.TextStyleUtils

/**
 * @describe 班级学生人员列表适配器
 */
class ClassStudentAdapter(private var mDataList: ArrayList<StusMorality.ListBean>, private val context: Context?) : RecyclerView.Adapter<ClassStudentAdapter.ViewHolder>() {
    /**
     * Each row captures this value when it binds, so a listener set later reaches only rows bound
     * after that.
     */
    private var mListener: ClassStudentItemClickListener? = null

    //复选模式标志位
    private var check: Boolean = false

    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_class_student, parent, false))

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ckItem = view.findViewById<CheckBox>(R.id.ckItem)//checkbox
        private val tvScore = view.findViewById<TextView>(R.id.tvScore)//道德值
        private val tvName = view.findViewById<TextView>(R.id.tvName)//姓名
        private val tvPhone = view.findViewById<TextView>(R.id.tvPhone)//电话


        // INVISIBLE rather than GONE keeps the checkbox's space, so rows line up whether or not
        // they can be selected.
        fun setData(data: StusMorality.ListBean, listener: ClassStudentItemClickListener?) {

            // 复选模式下仅状态为1或4的学生可勾选
            ckItem.visibility = if (check && (data.studentStatusInformation == 1 || data.studentStatusInformation == 4)) View.VISIBLE else View.INVISIBLE

            // 解除复用时旧数据的监听，避免改动上一条数据的勾选状态
            ckItem.setOnCheckedChangeListener(null)
            // A row keeps its checked value even while its checkbox is hidden, so leaving check
            // mode does not clear the selection.
            ckItem.isChecked = data.isChecked

            tvScore.text = TextStyleUtils.formatDoubleTwoDecimals(data.score)
            tvName.text = data.userName
            tvPhone.text = ""

            // The lambda captures this row's bean, so a toggle updates only that item.
            ckItem.setOnCheckedChangeListener { _, isChecked -> data.isChecked = isChecked }

            // adapterPosition is read at click time, giving the row's current position, or
            // RecyclerView.NO_POSITION if it is being removed.
            itemView.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
        }
    }

    fun setOnItemClickListener(mListener: ClassStudentItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * 设置复选模式
     */
    fun setCheckMode(check: Boolean) {
        this.check = check
        // Every row must rebind because each checkbox's visibility depends on check.
        notifyDataSetChanged()
    }

    fun getChecked(): ArrayList<StusMorality.ListBean> {
        val list = arrayListOf<StusMorality.ListBean>()
        // Keeps list order and ignores studentStatusInformation; returns an empty list when
        // nothing is checked.
        mDataList.forEach { if (it.isChecked) list.add(it) }
        return list
    }

    /**
     * Example: checked userIds 3 and 7 give "3,7"; nothing checked gives "". Unlike
     * getCheckedIdArr, status is not filtered here.
     */
    fun getCheckedIds(): String {
        val buffer = StringBuffer()
        mDataList.forEach {
            if (it.isChecked) {
                // A comma goes before every id but the first, so there is no leading or trailing
                // separator.
                if (buffer.isNotEmpty()) buffer.append("," + it.userId)
                else buffer.append(it.userId)

            }
        }
        return buffer.toString()
    }

    fun getCheckedIdArr(): ArrayList<DataDir> {
        val list = arrayListOf<DataDir>()
        mDataList.forEach {
            // Only statuses 1 and 4 are returned, matching the rows whose checkbox can be shown,
            // even if other beans are still marked checked.
            if (it.isChecked&& (it.studentStatusInformation == 1 || it.studentStatusInformation == 4)) {
                list.add(DataDir(it.userId, it.userName))
            }
        }
        return list

    }

    fun clear() {
        // Notifies right away so the list shows as empty until addData runs.
        mDataList.clear()
        notifyDataSetChanged()
    }

    fun addData(dataList: ArrayList<StusMorality.ListBean>) {
        // Appends rather than replacing; call clear first to show a new list.
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    interface ClassStudentItemClickListener {
        fun onItemClicked(pos: Int, data: StusMorality.ListBean)
    }

}
