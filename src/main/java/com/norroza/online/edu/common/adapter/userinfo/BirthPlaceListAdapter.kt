/*
 * Lists place names as single-line text rows and reports which one the user taps. Two adapter-wide
 * settings, an optional text colour and a focus string, are applied while each row binds, and
 * changing either redraws the whole list. A row gets a radio icon on its right when its name
 * occurs inside the focus string; otherwise any icon is cleared.
 */
package com.norroza.online.edu.common.adapter.userinfo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.user_info.PlaceBean
import unnamed.BitmapUtils

class BirthPlaceListAdapter(
    private var mDataList: ArrayList<PlaceBean>,
    private val context: Context
) :
    RecyclerView.Adapter<BirthPlaceListAdapter.ViewHolder>() {

    private var mListener: OnPlaceClickListener? = null
    /**
     * -1 means keep the text colour defined by the layout.
     */
    private var color = -1
    /**
     * Empty means no row is marked with the radio icon.
     */
    private var focus = ""
    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.simple_txt_item, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvText: TextView = view.findViewById(R.id.tv_text)

        fun setData(data: PlaceBean, listener: OnPlaceClickListener?) {
            tvText.text = data.value

            if (color != -1) {
                tvText.setTextColor(color)
            }

            // Mark the item with a radio icon when it matches the focused text
            if (focus.isNotEmpty()) {
                // This is a substring test, so one focus string can mark several rows; with focus
                // "Beijing Haidian", rows "Beijing" and "Haidian" both get the icon.
                if (focus.contains(data.value)) {
                    val bitmapUtils = BitmapUtils()
                    val radioDrawable = context.getDrawable(R.mipmap.radio_2)!!
                    val drawable = bitmapUtils.setDrawableBounds(radioDrawable)
                    tvText.setCompoundDrawables(null, null, drawable, null)
                } else {
                    // Clearing is needed because a recycled view may still carry the icon from the
                    // row it showed before.
                    tvText.apply {
                        setCompoundDrawables(null, null, null, null)
                    }
                }
            } else {
                tvText.apply {
                    setCompoundDrawables(null, null, null, null)
                }
            }

            itemView.setOnClickListener {
                // Reads adapterPosition when the tap happens, so the reported index matches the
                // row's current place in the adapter.
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    fun setOnItemClickListener(mListener: OnPlaceClickListener?) {
        this.mListener = mListener
    }

    interface OnPlaceClickListener {
        fun onItemClicked(pos: Int, data: PlaceBean)
    }

    /**
     * Rebinds every row so the new colour reaches views that are already on screen.
     */
    fun setTextColor(color: Int) {
        this.color = color
        notifyDataSetChanged()
    }

    /**
     * Rebinds every row so each one is checked against the new focus string.
     */
    fun setFocusTxt(focus: String) {
        this.focus = focus
        notifyDataSetChanged()
    }
}
