/*
 * Shows SignInClass entries as rows of item_class_list_exam and lets the user either open a class
 * or, in check mode, mark several classes. Selection lives on each item's isChecked flag rather
 * than in the adapter, so getChecked, getCheckedIds and getCheckedIdArr just scan mDataList in
 * order. setCheckMode switches whether rows show a checkbox and whether taps toggle selection or
 * go to the OnItemClickListener. No click handlers are attached while the listener is null. clear
 * empties the list without a refresh; addData appends and refreshes.
 */
package com.norroza.online.edu.common.adapter.exam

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

import unnamed.txtRes

class ChoiceExamClassAdapter(private var mDataList: ArrayList<SignInClass>, private val context: Context?) : RecyclerView.Adapter<ChoiceExamClassAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null

    /**
     * 是否是多选模式，启用后每一项点击后进行选中操作
     */
    private var check = false

    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val o: SignInClass = mDataList[position]
        holder.setData(o, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_class_list_exam, parent, false)
        return ViewHolder(view)
    }

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: SignInClass)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    fun setCheckMode(check: Boolean) {
        this.check = check
        notifyDataSetChanged()
    }

    fun getChecked(): ArrayList<SignInClass> {
        val list = ArrayList<SignInClass>()
        for (sic in mDataList) {
            if (sic.isChecked) list.add(sic)
        }
        return list
    }

    /**
     * Builds a comma-separated id string in list order with no trailing comma. Checked ids 3 and 7
     * give "3,7", a single id gives "3", and nothing checked gives an empty string.
     */
    fun getCheckedIds(): String {
        val buffer = StringBuffer()
        for (sic in mDataList) {
            if (sic.isChecked) {
                if (buffer.isNotEmpty())
                    buffer.append("," + sic.id)
                else buffer.append(sic.id)
            }
        }
        return buffer.toString()
    }

    /**
     * Returns the same selection as getCheckedIds but as a list, for example [3, 7].
     */
    fun getCheckedIdArr(): ArrayList<Int> {
        val list = ArrayList<Int>()
        for (sic in mDataList) {
            if (sic.isChecked) list.add(sic.id)
        }
        return list
    }


    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<SignInClass>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvClass: TextView = view.findViewById(R.id.tvClass)
        private val tvSchool: TextView = view.findViewById(R.id.tvSchool)
        private val tvNum: TextView = view.findViewById(R.id.tvNum)
        val ckItem: CheckBox = view.findViewById(R.id.ckItem)
        private val llClass: LinearLayout = view.findViewById(R.id.llClass)
        private val btnSignIn: TextView = view.findViewById(R.id.btnSignIn)

        fun setData(data: SignInClass, listener: OnItemClickListener?) {
            tvClass.text = data.name
            // The checkbox shows only in check mode. setCheckMode rebinds every row, so this line
            // runs again after a mode change.
            ckItem.visibility = if (check) View.VISIBLE
            else View.GONE
            // detach the previously bound item's listener before restoring this item's state
            ckItem.setOnCheckedChangeListener(null)
            ckItem.isChecked = data.isChecked
            // Writes the user's toggle straight into the item, which is the only selection state
            // that getChecked and the id getters read.
            ckItem.setOnCheckedChangeListener { buttonView, isChecked ->
                data.isChecked = isChecked
            }

            // The button text mirrors the stored flag as of this bind. It changes only when the
            // click handlers below call notifyDataSetChanged and the row is rebound.
            if (data.isChecked) btnSignIn.txtRes(R.string.已选择)
            else btnSignIn.txtRes(R.string.选择)

            if (listener == null) return
            llClass.setOnClickListener {
                if (check) {
                    // Flipping the checkbox fires the listener set above, which updates
                    // data.isChecked. notifyDataSetChanged then rebinds the row so btnSignIn's
                    // text follows.
                    ckItem.isChecked = !ckItem.isChecked
                    notifyDataSetChanged()
                } else {
                    listener.onItemClicked(adapterPosition, data)
                }
            }

            btnSignIn.setOnClickListener {
                if (check) {
                    // Here the flag is flipped directly. The rebind that follows sets
                    // ckItem.isChecked from it while the checkbox listener is detached.
                    data.isChecked = !data.isChecked
                    notifyDataSetChanged()
                } else {
                    listener.onItemClicked(adapterPosition, data)
                }
            }
        }
    }
}
