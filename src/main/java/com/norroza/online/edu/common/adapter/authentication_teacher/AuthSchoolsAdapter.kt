/*
 * Binds a list of class records into editable rows that show department, major and class names, a
 * number field, a delete button and an optional note naming a class's existing instructor. Each
 * row sends taps and text edits to one ItemActionListener as the row's current adapter position
 * plus an action code or the edited text. The listener handles selection and data updates. Two
 * adapter-wide settings, set through setDelete and setBackgroundRes, rebind every row. The delete
 * value is also the delete button's visibility and decides whether rows are editable.
 */
package com.norroza.online.edu.common.adapter.authentication_teacher

import android.text.Editable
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
import com.norroza.online.edu.api.bean.request.ClassDTOS

import unnamed.ToastUtils

/**
 * 学校(班级)列表
 */
class AuthSchoolsAdapter(private var mDataList: ArrayList<ClassDTOS>, private val instructorNames: Map<Int, String> = HashMap<Int, String>() ) : RecyclerView.Adapter<AuthSchoolsAdapter.ViewHolder>() {
    private var mListener: ItemActionListener? = null
    /**
     * Used directly as the delete button's visibility. 0 (View.VISIBLE) shows the button and keeps
     * rows editable, while any other value, such as View.GONE, hides the button and makes rows
     * read-only.
     */
    private var delete = 0
    /**
     * Layout resource for each row's content background. 0 means none has been set, and setData
     * then leaves the current background unchanged.
     */
    private var bgRes = 0

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_auth_school, parent, false))
    }

    fun setOnItemClickListener(mListener: ItemActionListener?) {
        this.mListener = mListener
    }

    fun setDelete(delete: Int) {
        this.delete = delete
        notifyDataSetChanged()
    }

    fun setBackgroundRes(bgRes: Int) {
        this.bgRes = bgRes
        notifyDataSetChanged()
    }

    /**
     * Empties, in place, the same list object the adapter was constructed with. No change
     * notification is sent from here.
     */
    fun clear() {
        mDataList.clear()
    }

    inner class ViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        private val tvDepartmentLabel: TextView
        private val tvMajorLabel: TextView
        private val tvDepartment: TextView
        private val tvMajor: TextView
        private val tvClass: TextView
        val edvNum: EditText
        private val btnDelete: Button
        private val rlNum: RelativeLayout
        private val rlClass: RelativeLayout
        private val llContent: LinearLayout
        private val llInstructorTip: LinearLayout
        private val tvInstructorTip: TextView

        init {
            tvDepartmentLabel = view.findViewById(R.id.tvDepartmentLabel)
            tvMajorLabel = view.findViewById(R.id.tvMajorLabel)
            tvDepartment = view.findViewById(R.id.tvDepartment)
            tvMajor = view.findViewById(R.id.tvMajor)
            tvClass = view.findViewById(R.id.tvClass)
            edvNum = view.findViewById(R.id.edvNum)
            btnDelete = view.findViewById(R.id.btnDelete)
            rlNum = view.findViewById(R.id.rlNum)
            rlClass = view.findViewById(R.id.rlClass)
            llContent = view.findViewById(R.id.llContent)
            llInstructorTip = view.findViewById(R.id.llInstructorTip)
            tvInstructorTip = view.findViewById(R.id.tvInstructorTip)
        }

        /**
         * Captured once, when the holder is built, from the drawables the layout defines, so that
         * editable mode can restore the icons that read-only mode removes.
         */
        private val departmentIcons = tvDepartment.compoundDrawablesRelative
        private val majorIcons = tvMajor.compoundDrawablesRelative
        private val classIcons = tvClass.compoundDrawablesRelative

        fun setData(data: ClassDTOS, listener: ItemActionListener?) {
            // Labels and the class row visibility are reset on every bind because recycled holders
            // may still show state from another record.
            tvDepartmentLabel.setText(R.string.管理院系)
            tvMajorLabel.setText(R.string.管理专业)
            rlClass.setVisibility(View.VISIBLE)
            tvMajor.setText(data.majorName)
            tvDepartment.setText(data.facultyName)
            tvClass.setText(data.classesName)
            
            // 显示辅导员提示
            val instructorName: String? = instructorNames[data.classesId]
            // Looked up by class id. With the default empty map, or no entry for this class, the
            // tip is hidden.
            if (instructorName.isNullOrEmpty()) {
                llInstructorTip.visibility = View.GONE
            } else {
                llInstructorTip.visibility = View.VISIBLE
                val context = itemView.context
                tvInstructorTip.text = context.getString(R.string.已有辅导员提示, instructorName)
            }
            
            btnDelete.visibility = delete
            if (bgRes > 0) {
                llContent.setBackgroundResource(bgRes)
            }

            // Read-only mode clears the icons and click handlers and disables the number field, so
            // none of the three name fields react to taps.
            if (delete != 0) {
                tvDepartment.setCompoundDrawables(null, null, null, null)
                tvMajor.setCompoundDrawables(null, null, null, null)
                tvClass.setCompoundDrawables(null, null, null, null)
                edvNum.setEnabled(false)
                tvDepartment.setOnClickListener(null)
                tvMajor.setOnClickListener(null)
                tvClass.setOnClickListener(null)
            } else {
                tvDepartment.setCompoundDrawablesRelative(departmentIcons[0], departmentIcons[1], departmentIcons[2], departmentIcons[3])
                tvMajor.setCompoundDrawablesRelative(majorIcons[0], majorIcons[1], majorIcons[2], majorIcons[3])
                tvClass.setCompoundDrawablesRelative(classIcons[0], classIcons[1], classIcons[2], classIcons[3])
                edvNum.setEnabled(true)
                // Action codes sent to the listener are 0 for department, 1 for major, 2 for class
                // and -1 for delete. The position is read when the tap happens, so it reflects any
                // moves since binding.
                tvDepartment.setOnClickListener(View.OnClickListener {
                    listener?.onItemClicked(getAdapterPosition(), 0)
                })
                // 选择专业前需先选择院系
                tvMajor.setOnClickListener {
                    // A negative departmentIndex means no department is chosen yet, so a toast is
                    // shown instead of opening the major choice. For example, -1 blocks and 0
                    // allows. The class field checks majorIndex the same way.
                    if (data.departmentIndex >= 0) {
                        listener?.onItemClicked(getAdapterPosition(), 1)
                    } else {
                        ToastUtils.showResToast(R.string.提示系部)
                    }
                }
                // 选择班级前需先选择专业
                tvClass.setOnClickListener { v: View? ->
                    if (data.majorIndex >= 0) {
                        listener?.onItemClicked(getAdapterPosition(), 2)
                    } else {
                        ToastUtils.showResToast(R.string.提示专业)
                    }
                }
            }
            btnDelete.setOnClickListener(View.OnClickListener { v: View? -> listener?.onItemClicked(getAdapterPosition(), -1) })
            edvNum.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Each edit reports the field's whole trimmed text, not just the change, so
                    // input " 12 " reaches the listener as "12".
                    listener?.onItemModify(getAdapterPosition(), edvNum.getText().toString().trim())
                }
            })
        }
    }

    interface ItemActionListener {
        fun onItemClicked(pos: Int, type: Int)
        fun onItemModify(pos: Int, txt: String)
    }
}
