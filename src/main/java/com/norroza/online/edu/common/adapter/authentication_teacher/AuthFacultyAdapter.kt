/*
 * Shows one editable row per entry of the caller's MajorDTOS list, with the faculty name, major
 * name and class size of each. Taps and count edits are not handled here; each row reports them to
 * one OnItemActionListener as a row position plus an action code or the trimmed count text. The
 * whole list shares the delete flag and the background resource. Changing either calls
 * notifyDataSetChanged, so every row is rebound with the new state.
 */
package com.norroza.online.edu.common.adapter.authentication_teacher

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.request.MajorDTOS

import unnamed.ToastUtils

/**
 * 学校认证信息适配器(显示系部专业 并支持一个班级人数修改)
 */
class AuthFacultyAdapter(private val mDataList: ArrayList<MajorDTOS>) :
    RecyclerView.Adapter<AuthFacultyAdapter.ViewHolder>() {
    /**
     * Set through setOnItemClickListener and passed to each row on bind, so only rows bound after
     * the call see a new listener.
     */
    private var mListener: OnItemActionListener? = null
    /**
     * Also used as the visibility of the delete button. 0 (View.VISIBLE) shows the button and
     * allows editing; View.GONE (8) or View.INVISIBLE (4) hides the button and locks the row.
     */
    private var delete = 0
    /**
     * 0 means the layout's own background is kept.
     */
    private var bgRes = 0 //背景资源
    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mDataList[position]
        holder.setData(item, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_auth_school, parent, false)
        return ViewHolder(itemView)
    }

    fun setOnItemClickListener(mListener: OnItemActionListener?) {
        this.mListener = mListener
    }

    /**
     * 可否删除
     */
    fun setDelete(delete: Int) {
        this.delete = delete
        notifyDataSetChanged()
    }

    /**
     * 设置循环item背景颜色
     */
    fun setBackgroundRes(bgRes: Int) {
        this.bgRes = bgRes
        notifyDataSetChanged()
    }

    fun clear() {
        // Empties the list the caller passed in, since the adapter holds that same list. No notify
        // call is made here.
        mDataList.clear()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvDepartment: TextView = itemView.findViewById(R.id.tvDepartment)
        private val tvMajor: TextView = itemView.findViewById(R.id.tvMajor)
        private val tvClass: TextView = itemView.findViewById(R.id.tvClass)
        internal val edvNum: EditText = itemView.findViewById(R.id.edvNum)
        private val btnDelete: Button = itemView.findViewById(R.id.btnDelete)
        private val rlNum: RelativeLayout =
            itemView.findViewById(R.id.rlNum)
        private val rlClass: RelativeLayout = itemView.findViewById(R.id.rlClass)
        private val llContent: LinearLayout = itemView.findViewById(R.id.llContent)
        /**
         * Captured once from the inflated layout so that an unlocked row can get back the
         * drawables that the locked branch removed.
         */
        private val departmentIcons = tvDepartment.compoundDrawablesRelative
        private val majorIcons = tvMajor.compoundDrawablesRelative
        private val classIcons = tvClass.compoundDrawablesRelative
        fun setData(data: MajorDTOS, listener: OnItemActionListener?) {
            rlNum.visibility = View.VISIBLE //修改班级人数
            tvMajor.text = data.majorName
            tvDepartment.text = data.facultyName
            // An empty or null number clears the field's text.
            if (!TextUtils.isEmpty(data.number)) {
                edvNum.setText(data.number)
            } else {
                edvNum.setText("")
            }
            // Any nonzero delete value locks the row: the drawables are removed, the click
            // listeners are cleared and the count field is disabled.
            if (delete != 0) {
                // 禁止修改和删除
                tvDepartment.setCompoundDrawables(null, null, null, null)
                tvMajor.setCompoundDrawables(null, null, null, null)
                tvClass.setCompoundDrawables(null, null, null, null)
                tvDepartment.setOnClickListener(null)
                tvMajor.setOnClickListener(null)
                tvClass.setOnClickListener(null)
                edvNum.isEnabled = false
            } else {
                // Restores the captured drawables in start, top, end, bottom order, matching
                // compoundDrawablesRelative.
                tvDepartment.setCompoundDrawablesRelative(departmentIcons[0], departmentIcons[1], departmentIcons[2], departmentIcons[3])
                tvMajor.setCompoundDrawablesRelative(majorIcons[0], majorIcons[1], majorIcons[2], majorIcons[3])
                tvClass.setCompoundDrawablesRelative(classIcons[0], classIcons[1], classIcons[2], classIcons[3])
                edvNum.isEnabled = true
                tvDepartment.setOnClickListener(View.OnClickListener {
                    // Action code 0 means the faculty field was tapped. adapterPosition is read at
                    // tap time, so it reflects the row's current position.
                    listener?.onItemClicked(adapterPosition, 0)
                })
                tvMajor.setOnClickListener(View.OnClickListener {
                    // Code 1 means the major field was tapped. It is sent only once a faculty is
                    // chosen (facultyIndex >= 0); otherwise a toast asks for the faculty first.
                    if (data.facultyIndex >= 0) listener?.onItemClicked(
                        adapterPosition,
                        1
                    ) else ToastUtils.showResToast(
                        R.string.提示系部
                    )
                })
                // Code 2 means the class field was tapped. It requires majorIndex >= 0; otherwise
                // a toast asks for the major first.
                tvClass.setOnClickListener(View.OnClickListener {
                    if (data.majorIndex >= 0) listener?.onItemClicked(
                        adapterPosition,
                        2
                    ) else ToastUtils.showResToast(
                        R.string.提示专业
                    )
                })
            }
            btnDelete.visibility = delete
            // Only positive resource ids are applied, so resetting bgRes to 0 does not clear a
            // background set earlier.
            if (bgRes > 0) { //设置item背景
                llContent.setBackgroundResource(bgRes)
            }
            // Code -1 means the delete button was tapped.
            btnDelete.setOnClickListener {
                listener?.onItemClicked(
                    adapterPosition,
                    -1
                )
            }
            // A new watcher is attached on each bind. Every watcher on the field forwards the
            // trimmed text for the holder's current position after each edit.
            edvNum.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    listener?.onItemModify(adapterPosition, edvNum.text.toString().trim())
                }
            })
        }
    }

    /**
     * onItemClicked gets the row position and code 0, 1, 2 or -1. onItemModify gets the position
     * and the trimmed class-size text, which may be empty.
     */
    interface OnItemActionListener {
        fun onItemClicked(pos: Int, type: Int)
        fun onItemModify(pos: Int, txt: String)
    }
}
