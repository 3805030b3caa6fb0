/*
 * Displays a list of course-ware beans in a RecyclerView. Each row shows the name, a view button
 * and a checkbox that appears only in selection mode. The adapter and its ViewHolder share the
 * caller's list and the isCheck and visivle flags, and each setter changes a flag and then rebinds
 * every row. Selection is stored on each bean's isChecked, so checkAll and getCheck act on the
 * beans themselves. Row events go to one CourseWareItemClickListener as a position code: the
 * adapter position to open an item, -1 to delete it and -2 when its selection changed.
 */
package com.norroza.online.edu.common.adapter.bookrack

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.BookCourseWare
import com.norroza.online.edu.widget.SwipeMenuLayout

import unnamed.txtRes

/**
 * 课件
 */
class CourseWareListAdapter(private val mDataList: ArrayList<BookCourseWare.ListBean>) : RecyclerView.Adapter<CourseWareListAdapter.ViewHolder>() {


    /**
     * Receives every row event and must be set before rows are bound, because setData wires the
     * row, button and delete taps only when it is non-null.
     */
    private var mListener: CourseWareItemClickListener? = null

    /**
     * Passed straight to the button's setVisibility, so it should be View.VISIBLE, INVISIBLE or
     * GONE; the default 0 is VISIBLE.
     */
    private var visivle = 0

    /**
     * True in selection mode, where checkboxes show and taps toggle selection instead of opening
     * the item.
     */
    private var isCheck: Boolean = false

    fun setButtonVisivle(visivle: Int) {
        this.visivle = visivle
        notifyDataSetChanged()
    }

    /**
     * 全选、取消全选
     */
    fun checkAll(check: Boolean) {
        for (bean in mDataList) {
            bean.isChecked = check
        }
        notifyDataSetChanged()
    }

    /**
     * 获取选中列表
     */
    fun getCheck(): ArrayList<BookCourseWare.ListBean>{
        // A new list holding the same bean objects in list order, or an empty list when nothing is
        // checked.
        val list = ArrayList<BookCourseWare.ListBean>()
        for (bean in mDataList){
            if (bean.isChecked){
                list.add(bean)
            }
        }
        return list
    }

    /**
     * 是否编辑状态
     */
    fun setChecked(isCheck: Boolean) {
        this.isCheck = isCheck
        notifyDataSetChanged()
    }

    /**
     * 清空列表
     */
    fun clear() {
        // Does not notify the RecyclerView, so rows stay stale until addData or another notify
        // call follows.
        mDataList.clear()
    }

    /**
     * 添加数据
     */
    fun addData(dataList: ArrayList<BookCourseWare.ListBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val t = mDataList[position]
        holder.setData(t, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_course_ware, parent, false)
        return ViewHolder(v)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val btnDo: TextView = view.findViewById(R.id.btnDo)
        private val tvName: TextView = view.findViewById(R.id.tvName)
        private val tvSize: TextView = view.findViewById(R.id.tvSize)
        private val ckItem: CheckBox = view.findViewById(R.id.ckItem)
        private val tv_delete: TextView = view.findViewById(R.id.tv_delete)
        private val rlItem:RelativeLayout = view.findViewById(R.id.rlItem)
        private val swp:SwipeMenuLayout = view.findViewById(R.id.swpLayout)

        fun setData(data: BookCourseWare.ListBean, listener: CourseWareItemClickListener?) {
            btnDo.txtRes(R.string.see)

            if (isCheck){
                ckItem.visibility = View.VISIBLE

            }else ckItem.visibility = View.GONE

            // detach the listener of a previously bound item before restoring the state
            ckItem.setOnCheckedChangeListener(null)
            ckItem.isChecked = data.isChecked
            // Fires for user taps and for the toggles made by the row and button handlers, keeping
            // the bean in step and reporting -2.
            ckItem.setOnCheckedChangeListener { _, b ->
                data.isChecked = b
                listener?.onItemClicked(-2,data)
            }
            tvSize.text = ""
            tvName.text = data.name
            btnDo.visibility = visivle
            listener?.apply {
                rlItem.setOnClickListener {
                    // In selection mode a tap flips the checkbox, and its change listener updates
                    // data.isChecked.
                    if (isCheck){
                        ckItem.isChecked = !ckItem.isChecked
                        listener.onItemClicked(-2,data)
                    }else {
                        listener.onItemClicked(adapterPosition, data)
                    }
                }
                btnDo.setOnClickListener {
                    if (isCheck){
                        ckItem.isChecked = !ckItem.isChecked
                        listener.onItemClicked(-2,data)
                    }else {
                        listener.onItemClicked(adapterPosition, data)
                    }
                }
                tv_delete.setOnClickListener{
                    listener.onItemClicked(-1, data)
                }

            }
        }
    }

    fun setOnItemClickListener(listener: CourseWareItemClickListener?) {
        mListener = listener
    }

    interface CourseWareItemClickListener {
        fun onItemClicked(pos: Int, data: BookCourseWare.ListBean)
    }
}
