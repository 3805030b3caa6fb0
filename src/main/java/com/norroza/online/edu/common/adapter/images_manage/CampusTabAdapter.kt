/*
 * Binds a list of SchoolCampus entries to tab rows, each showing the campus name, with a divider
 * after every row but the last. Selection lives in each item's isSelected flag. A row click first
 * reports to the listener, then checkOne marks only that id as selected, and the whole list is
 * redrawn. On that redraw only the selected row gets the scaled text size.
 */
package com.norroza.online.edu.common.adapter.images_manage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.patrol_manage.SchoolCampus

import unnamed.TextStyleUtils

/**
 * mDataList is held by reference and changed in place by clear and addData.
 */
class CampusTabAdapter(
    private var mDataList: ArrayList<SchoolCampus>
) : RecyclerView.Adapter<CampusTabAdapter.ViewHolder>() {
    private var mListener: CampusTabItemClickListener? = null
    /**
     * Scale passed to TextStyleUtils.scaleText for the selected row; at 1f every row uses scale 1.
     */
    private var txtSize = 1f
    private var layoutId: Int = R.layout.item_sign_detail_tab
    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val o = mDataList[position]
        holder.setData(o, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: CampusTabAdapter.CampusTabItemClickListener?) {
        this.mListener = mListener
    }

    interface CampusTabItemClickListener {
        fun onItemClicked(pos: Int, data: SchoolCampus)
    }

    //clear data
    fun clear() {
        // No notify call follows, so the RecyclerView keeps its old rows until something such as
        // addData redraws.
        mDataList.clear()
    }

    fun setCheckedTxtSize(txtSize: Float) {
        this.txtSize = txtSize
        notifyDataSetChanged()
    }

    fun addData(dataList: ArrayList<SchoolCampus>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun checkOne(id: Long) {
        for (campus in mDataList) {
            // Matching ids become true and all others false; with duplicate ids several rows end
            // up selected, and with no match none does. No redraw happens here, so the caller must
            // notify.
            campus.isSelected = campus.id == id
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvText: TextView = view.findViewById(R.id.tv_text)
        private val line: TextView = view.findViewById(R.id.v_line)
        fun setData(data: SchoolCampus, listener: CampusTabItemClickListener?) {
            // The view's selected state copies the item flag, and the branches below read it back
            // to pick the scale.
            tvText.isSelected = data.isSelected
            // only the selected tab is scaled by the checked text size
            if (txtSize != 1f) {
                if (tvText.isSelected) {
                    tvText.text = TextStyleUtils.scaleText(
                        data.campusName,
                        data.campusName, txtSize,
                    )
                } else {
                    tvText.text = TextStyleUtils.scaleText(
                        data.campusName,
                        data.campusName, 1f
                    )
                }
            } else {
                tvText.text = TextStyleUtils.scaleText(
                    data.campusName,
                    data.campusName, 1f
                )
            }
            // The divider is hidden only on the row bound at the last index, read at bind time.
            line.visibility = if (adapterPosition == mDataList.size - 1) View.GONE else View.VISIBLE
            // The click handler is attached only if a listener exists at bind time; otherwise a
            // recycled row keeps any handler from an earlier bind.
            listener?.let {
                itemView.setOnClickListener {
                    // The listener runs before checkOne, so inside onItemClicked the items still
                    // carry the previous selection.
                    listener.onItemClicked(adapterPosition, data)
                    checkOne(data.id)
                    // A full redraw rebinds both the old and the new selected rows so each gets
                    // the right text scale.
                    notifyDataSetChanged()
                }
            }

        }
    }

}
