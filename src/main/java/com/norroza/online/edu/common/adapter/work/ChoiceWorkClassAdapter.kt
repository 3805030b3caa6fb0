/*
 * Lists teaching classes for selection. Each row shows the class name, a label for whether the
 * class is taken or taught, and a checkbox that only appears in check mode. The selection is
 * stored in each TeachClass's isCheck field rather than in the adapter, so it survives view
 * recycling. The bulk check and the getters that collect checked items read and write that same
 * field. Row taps always reach the listener, and in check mode they also toggle the row.
 */
package com.norroza.online.edu.common.adapter.work

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResTeachClass

class ChoiceWorkClassAdapter(private var mDataList: ArrayList<ResTeachClass.TeachClass>, private val context: Context?) : RecyclerView.Adapter<ChoiceWorkClassAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_class_list_work, parent, false))

    }

    private var mListener: ItemClickListener? = null

    fun setOnItemClickListener(mListener: ItemClickListener?) {
        this.mListener = mListener
    }

    interface ItemClickListener {
        fun onItemClicked(pos: Int, data: ResTeachClass.TeachClass)
    }
    /**
     * When false, checkboxes are hidden and row taps only notify the listener. setCheckMode
     * changes it and rebinds all rows.
     */
    private var check = false
    fun setCheckMode(check:Boolean){
        this.check = check
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvType = view.findViewById<TextView>(R.id.tvType)
        private val tvClass = view.findViewById<TextView>(R.id.tvClass)
        private val rvList = view.findViewById<RecyclerView>(R.id.rvList)
        private val ivPull = view.findViewById<ImageView>(R.id.ivPull)
        val ckItem = view.findViewById<CheckBox>(R.id.ckItem)
        private val llClass = view.findViewById<LinearLayout>(R.id.llClass)

        fun setData(data: ResTeachClass.TeachClass, listener: ItemClickListener?) {
            tvClass.text = data.name
            // The listener from this view's previous binding must be removed before isChecked is
            // set. Otherwise setting it would write the new row's value into the old row's data
            // object.
            ckItem.setOnCheckedChangeListener(null)
            ckItem.isChecked = data.isCheck
            tvType.visibility = View.VISIBLE
            // isInstructor chooses between the takeClass and teaching string resources. The label
            // is made visible on every bind.
            tvType.text = (if (data.isInstructor) tvType.context.getString(R.string.takeClass) else tvType.context.getString(R.string.teaching))
            if (check){
                ckItem.visibility = View.VISIBLE
            }else{
                ckItem.visibility = View.GONE
            }
            // Keeps data.isCheck in step with user toggles. The getChecked, getCheckedIds and
            // getCheckedIdArr methods read that field.
            ckItem.setOnCheckedChangeListener { _, isChecked ->
                data.isCheck = isChecked
            }
            llClass.setOnClickListener {
                if(check){
                    // Flipping the checkbox fires the change listener set above, so a row tap in
                    // check mode updates data.isCheck as well.
                    ckItem.isChecked = !ckItem.isChecked
                }
                // This runs after any toggle, so the listener sees the updated isCheck.
                listener?.onItemClicked(adapterPosition,data)
            }
        }
    }

    /**
     * Sets each model flag directly rather than through the checkboxes, then rebinds all rows so
     * the visible checkboxes show the new state.
     */
    fun checkedAll(check:Boolean){
        for (item in mDataList){
            item.isCheck = check
        }
        notifyDataSetChanged()
    }

    fun getChecked(): ArrayList<ResTeachClass.TeachClass>{
        val checked = ArrayList<ResTeachClass.TeachClass>()
        for (item in mDataList){
            if (item.isCheck){
                checked.add(item)
            }
        }
        return checked
    }

    /**
     * Joins the checked ids in list order, putting commas only between them. For example, checked
     * ids 3 and 7 give "3,7", and a single checked id 5 gives "5".
     */
    fun getCheckedIds():String{
        val ids = StringBuffer()
        for (item in mDataList){
            if (item.isCheck){
                if (ids.isNotEmpty()) ids.append(","+item.id) else ids.append(item.id)
            }
        }
        return ids.toString()
    }
    fun getCheckedIdArr():ArrayList<Int>{
        val ids = ArrayList<Int>()
        for (item in mDataList){
            if (item.isCheck){
                ids.add(item.id)
            }
        }
        return ids
    }
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<ResTeachClass.TeachClass>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

}
