/*
 * Shows a list of CheckTabBean entries as menu cells, each with an icon from resId and a name,
 * inflated from item_home_menu. Clicks go to one optional MenuItemClickListener, which can be set
 * or replaced at any time because each bind reads the current mListener. The adapter keeps the
 * list it was given, so clear() empties the caller's list as well, and it calls no notify method.
 */
package com.norroza.online.edu.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.CheckTabBean

class HomeMenuAdapter(private var mDataList: ArrayList<CheckTabBean>) : RecyclerView.Adapter<HomeMenuAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvText = view.findViewById<TextView>(R.id.tvTxt)
        private val icon = view.findViewById<ImageView>(R.id.ivPic)
        fun setData(data: CheckTabBean, listener: MenuItemClickListener?) {
            icon.setImageResource(data.resId)
            tvText.text = data.name
            // Takes the height of the bound cell. This is 0 if the view has not been laid out yet,
            // so the value only means something after the first layout pass.
            itemHeight = itemView.height
            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // 执行回调
                    listener?.onItemClicked(adapterPosition, data)
                }
            })
        }
    }

    /**
     * Only this adapter can change it, through setData. It holds the height of whichever cell was
     * bound last.
     */
    var itemHeight = 0
        private set
    private var mListener: MenuItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: HomeMenuAdapter.ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeMenuAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_menu, parent, false)
        return ViewHolder(view)
    }

    interface MenuItemClickListener {
        fun onItemClicked(pos: Int, data:CheckTabBean)
    }

    fun setOnItemClickListener(listener: MenuItemClickListener?) {
        mListener = listener
    }

    fun clear() {
        mDataList.clear()
    }
}
