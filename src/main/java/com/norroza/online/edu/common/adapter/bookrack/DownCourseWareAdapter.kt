/*
 * Displays the downloadable course-ware list, where each row offers view for files already present
 * (isExit) or download otherwise, plus a checkbox for selection mode. Like the plain course-ware
 * list, it shares the caller's list and an isCheck flag, and it rebinds all rows when the flag
 * changes. Selection stays inside the adapter: checkbox and row taps write each bean's isChecked
 * without telling the listener, and the caller reads the result through getCheck. The listener
 * only hears open or download taps with the adapter position, and delete taps with -1.
 */
package com.norroza.online.edu.common.adapter.bookrack

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.BookCourseWare
import com.norroza.online.edu.widget.SwipeMenuLayout

import unnamed.txtRes

/**
 * 课件下载列表
 */
class DownCourseWareAdapter(private val mDataList: ArrayList<BookCourseWare.ListBean>) : RecyclerView.Adapter<DownCourseWareAdapter.ViewHolder>() {

    private var mListener: DownCourseWareItemClickListener? = null

    private var editable = 0


    /**
     * Selection mode flag, read at bind time and again inside each click handler, so a handler
     * follows the mode current at tap time.
     */
    private var isCheck: Boolean = false

    fun setEditable(editable: Int) {
        this.editable = editable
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
    fun getCheck(): ArrayList<BookCourseWare.ListBean> {
        // Returns the checked beans themselves in list order, or an empty list.
        val list = ArrayList<BookCourseWare.ListBean>()
        for (bean in mDataList) {
            if (bean.isChecked) {
                list.add(bean)
            }
        }
        return list
    }

    fun setChecked(isCheck: Boolean) {
        this.isCheck = isCheck
        notifyDataSetChanged()
    }


    /**
     * 清空列表
     */
    fun clear() {
        // Leaves the view unrefreshed; a following addData call sends notifyDataSetChanged.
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
        private val swp: SwipeMenuLayout = view.findViewById(R.id.swpLayout)
        private val v: View = view

        fun setData(data: BookCourseWare.ListBean, listener: DownCourseWareItemClickListener?) {
            // Swiping is enabled only for beans whose isExit is true; the others show the download
            // label and cannot be swiped.
            if (data.isExit) {
                btnDo.txtRes(R.string.see)
                swp.setSwipeEnable(true)
            } else {
                btnDo.txtRes(R.string.downLoad)
                swp.setSwipeEnable(false)
            }

            if (isCheck) {
                ckItem.visibility = View.VISIBLE
            } else ckItem.visibility = View.GONE

            // The checkbox mirrors data.isChecked, and a direct tap on it writes back to the bean.
            ckItem.isChecked = data.isChecked
            // A click listener, unlike a checked-change listener, does not fire when isChecked is
            // set on the line above, so rebinding never writes back to the bean.
            ckItem.setOnClickListener { data.isChecked = ckItem.isChecked }
            tvSize.text = ""
            tvName.text = data.name
            listener?.apply {
                // The whole row view takes taps; when no listener is set, row, button and delete
                // taps do nothing.
                v.setOnClickListener {
                    if (isCheck){
                        // Flips the bean, then notifyItemChanged rebinds this row so the checkbox
                        // shows the new value; adapterPosition is read at tap time.
                        data.isChecked = !data.isChecked
                        notifyItemChanged(adapterPosition)
                    }else {
                        listener.onItemClicked(adapterPosition, data)
                    }

                }
                btnDo.setOnClickListener {
                    if (isCheck) {
                        data.isChecked = !data.isChecked
                        notifyItemChanged(adapterPosition)
                    } else {
                        listener.onItemClicked(adapterPosition, data)
                    }
                }
                tv_delete.setOnClickListener {
                    listener.onItemClicked(-1, data)
                }

            }
        }
    }

    fun setOnItemClickListener(listener: DownCourseWareItemClickListener?) {
        mListener = listener
    }

    interface DownCourseWareItemClickListener {
        fun onItemClicked(pos: Int, data: BookCourseWare.ListBean)
    }
}
