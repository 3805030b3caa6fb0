/*
 * Lists UniversityPerson entries as a tree level in which entries with a non-empty sub list act as
 * folders and leaves with a non-zero id can be checked. Row taps either toggle the checkbox or go
 * to the listener. Checkbox changes write isSelected back into the record and report through
 * onItemChecked. setSearchName stores a filter string that hides leaf rows while it is set. All
 * rows share one lazily built arrow drawable.
 */
package com.norroza.online.edu.common.adapter.source_disk

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.UniversityPerson
import unnamed.BitmapUtils

/**
 * This description:高校专家adapter
*/

class UniversityPersonAdapter(private var mDataList: ArrayList<UniversityPerson>, private var context: Context) :
    RecyclerView.Adapter<UniversityPersonAdapter.ViewHolder>() {

    /**
     * Built on the first bind and reused by every row afterwards.
     */
    private var dra: Drawable? = null
    private var mListener: ItemActionListener? = null
    /**
     * Only its emptiness is checked; its text never filters by name.
     */
    private var searchName = ""
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_disk_share_person, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData( mDataList[position],mListener)
    }

    fun setOnItemClickListener(mListener: ItemActionListener?){
        this.mListener = mListener
    }

    fun setSearchName(searchName: String) {
        this.searchName = searchName
        notifyDataSetChanged()
    }
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvName: TextView = view.findViewById(R.id.tvName)
        val ckItem: CheckBox =view.findViewById(R.id.ckItem)
        private val rlItem=view.findViewById<RelativeLayout>(R.id.rlItem)

        @SuppressLint("SetTextI18n")
        fun setData(data: UniversityPerson, listener: ItemActionListener?) {

            tvName.text = data.name

            // While a search name is set, leaf rows are hidden and only entries with children stay
            // visible. With an empty name, every row is shown.
            if (searchName.isNotEmpty()) {
                rlItem.visibility = if(data.sub.isNullOrEmpty()) View.GONE else View.VISIBLE
            } else {
                rlItem.visibility = View.VISIBLE
            }


            // BitmapUtils is asked only once, because the field stays set after the first bind.
            if (dra == null) {
                dra = BitmapUtils().getDrawableWithBounds(context,R.mipmap.btn_next)
            }
            // A row with children gets the arrow and no checkbox. A leaf with a non-zero id, for
            // example 12, gets a checkbox and no arrow. A leaf with id 0 is treated like a folder.
            if (!data.sub.isNullOrEmpty()) {
                ckItem.visibility=View.GONE
                tvName.setCompoundDrawables(null,null,dra,null)
            }else if(data.id != 0){
                ckItem.visibility=View.VISIBLE
                tvName.setCompoundDrawables(null,null,null,null)
            }else{
                ckItem.visibility=View.GONE
                tvName.setCompoundDrawables(null,null,dra,null)
            }
            ckItem.isEnabled = !data.disabled
            // The listener is attached before the checked state is restored, so if restoring
            // data.isSelected changes the box, this listener runs and reports it.
            ckItem.setOnCheckedChangeListener { _, isChecked ->
                if(!data.disabled){
                    data.isSelected = isChecked
                    listener?.onItemChecked(data)
                }

            }
            ckItem.setChecked(data.isSelected)
            itemView.run btn@{
                setOnClickListener {
                    // A tap on a selectable leaf only flips the box, which reaches the listener
                    // through onItemChecked. Folders, id 0 rows and disabled rows send
                    // onItemClicked with the current adapter position.
                    if (data.sub.isNullOrEmpty() && data.id != 0 && !data.disabled){
                        ckItem.setChecked(!ckItem.isChecked)
                    }else{
                        listener?.onItemClicked(adapterPosition,data)
                    }
                }
            }
        }
    }
    interface ItemActionListener {
        fun onItemClicked(pos: Int, data: UniversityPerson)
        fun onItemChecked(data: UniversityPerson)
    }
}
