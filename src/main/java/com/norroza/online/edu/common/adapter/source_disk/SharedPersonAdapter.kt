/*
 * Shows the people an item is shared with as a RecyclerView list, one row per SharedPerson with a
 * name and a permission label. onCreateViewHolder inflates the row layout, and onBindViewHolder
 * passes the item and the current listener to ViewHolder.setData, which fills the views and
 * attaches the row's click handler. The listener is read only at bind time, so it should be set
 * before rows are bound.
 */
package com.norroza.online.edu.common.adapter.source_disk

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.SharedPerson

/*
       共享的人员列表
 */
class SharedPersonAdapter(private var mDataList:ArrayList<SharedPerson>) :
    RecyclerView.Adapter<SharedPersonAdapter.ViewHolder>() {

    inner class ViewHolder(view: View):RecyclerView.ViewHolder(view){
        private val tvName:TextView=view.findViewById(R.id.tv_person_name)
        private val tvAuth:TextView=view.findViewById(R.id.tv_person_auth)
        private val ckItem:CheckBox=view.findViewById(R.id.ck_item)
        @SuppressLint("SetTextI18n")
        fun setData(data: SharedPerson, listener: SharedPersonClickListener?){
            // The checkbox is hidden on every bind, so no row in this list ever shows it, recycled
            // rows included.
            ckItem.visibility = View.GONE
            tvName.text=data.userName
            // Permission codes 1 to 4 each get a fixed label, and any other value, such as 0,
            // shows the access-refused label.
            tvAuth.text=when(data.sharePermission){
                1->"只读"
                2->"可编辑"
                3->"评论"
                4->"审阅"
                else->"拒绝访问"
            }
            // adapterPosition is read when the click happens, not at bind time, so it reflects
            // moves made since the row was bound.
            itemView.setOnClickListener {
                listener?.onItemClicked(adapterPosition,data) }
        }
    }

    private var type=1
    fun setType(type:Int){
        this.type=type
        notifyDataSetChanged()
    }
    private var mListener:SharedPersonClickListener?=null
    /**
     * This does not rebind, so rows already on screen keep the listener they were given at their
     * last bind.
     */
    fun setOnItemClickListener(mListener:SharedPersonClickListener?){
        this.mListener=mListener
    }
    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data,mListener)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v=LayoutInflater.from(parent.context).inflate(R.layout.item_disk_shared_person,parent,false)
        return ViewHolder(v)
    }

    interface  SharedPersonClickListener{
        fun onItemClicked(pos:Int,data: SharedPerson)
    }

}
