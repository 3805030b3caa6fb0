/*
 * Lists UniversityPerson entries as rows with a name, a mark label and a checkbox, and collects
 * the selected ones. One adapter-wide flag, set through setChecked, switches every row between two
 * modes. In selection mode the checkboxes show and row taps toggle them. In display mode the mark
 * label shows a check for people already selected. Selection is kept on each UniversityPerson's
 * isSelected field, written by the checkbox listener, so getChecked reads it back from the data
 * list rather than from views.
 */
package com.norroza.online.edu.common.adapter.source_disk

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.UniversityPerson

import java.util.ArrayList

import unnamed.AppConfig

class OutLinkPersonAdapter(private var mDataList: ArrayList<UniversityPerson>) : RecyclerView.Adapter<OutLinkPersonAdapter.ViewHolder>() {

    private var mListener: OnItemClickListener? = null
    /**
     * Adapter-wide selection mode: when true, rows show checkboxes and taps toggle them; when
     * false, the mark label reflects isSelected.
     */
    private var checked = false

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_disk_shared_person, parent, false))
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    fun setChecked(checked: Boolean) {
        this.checked = checked
        notifyDataSetChanged()
    }

    /**
     * Builds a new list on each call holding the entries whose isSelected is true, in list order;
     * it is empty when none are selected.
     */
    fun getChecked(): ArrayList<UniversityPerson> {
        val dataList = arrayListOf<UniversityPerson>()
        mDataList.forEach {
            if (it.isSelected) {
                dataList.add(it)
            }
        }
        return dataList
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tvName)
        private val tvAuth: TextView = view.findViewById(R.id.tvAuth)
        val ckItem: CheckBox = view.findViewById(R.id.ck_item)

        @SuppressLint("SetTextI18n")
        fun setData(data: UniversityPerson, listener: OnItemClickListener?) {
            tvName.text = data.name

            ckItem.visibility = if (checked) View.VISIBLE else View.GONE

            tvAuth.setCompoundDrawables(null, null, null, null)

            tvAuth.setTextColor(Color.parseColor(AppConfig.colorGreen))
            if (checked) {
                tvAuth.text = ""
            } else {
                tvAuth.text = if (data.isSelected) "√" else ""
            }
            // The listener is replaced before isChecked is set below, so on a recycled row the
            // previous item's listener cannot fire; this one only writes data's own value back.
            this.ckItem.setOnCheckedChangeListener { _, z ->
                data.isSelected = z
            }
            ckItem.isChecked = data.isSelected

            // Taps do nothing outside selection mode. Inside it, flipping the checkbox updates
            // isSelected through the listener above before the caller is told.
            itemView.setOnClickListener {
                if (checked) {
                    ckItem.isChecked =!ckItem.isChecked
                    listener?.onItemClicked(adapterPosition, data)
                }
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: UniversityPerson)
    }
}
