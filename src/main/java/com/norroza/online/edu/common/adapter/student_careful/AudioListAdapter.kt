/*
 * Shows the audio attachments of a careful task as a list, one row per entry with a name, a
 * duration and play, delete and edit icons. The caller's ArrayList is held by reference, so clear
 * and addData change it in place. onBindViewHolder hands each entry and the current listener to
 * the inner ViewHolder, which also reads the adapter's shared editable value. Taps are reported
 * through AudioItemClickListener as a position and an action type.
 */
package com.norroza.online.edu.common.adapter.student_careful

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.student_careful.CarefulTask

class AudioListAdapter constructor(
    private var mDataList: ArrayList<CarefulTask.AccessoryInfoListBean>,private val context: Context?
) : RecyclerView.Adapter<AudioListAdapter.ViewHolder>() {

    private var mListener: AudioItemClickListener? = null

    /**
     * Holds a View visibility constant that is applied to every row's edit icon; the default 0
     * equals View.VISIBLE.
     */
    private var editable: Int = 0

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener,context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_audio_info, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: AudioItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * Redraws all rows so holders that are already bound pick up the new edit icon visibility.
     */
    fun setEditVisible(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    /**
     * Empties the list without notifying the view, which refreshes only once addData or another
     * notify call follows.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<CarefulTask.AccessoryInfoListBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.tv_class)
        private val times: TextView = view.findViewById(R.id.item_audio_times)
        private val play: ImageView = view.findViewById(R.id.item_audio_play)
        private val delete: ImageView = view.findViewById(R.id.item_audio_delete)
        private val edt:ImageView = view.findViewById(R.id.item_audio_edt)

        fun setData(data: CarefulTask.AccessoryInfoListBean, listener: AudioItemClickListener?, context: Context?) {
            if (data.name.isNullOrEmpty()){
                // An entry without a name gets a one-based label, so the row at position 2 shows
                // 录音 3.
                name.text = "录音 ${adapterPosition + 1}"
            }else{
                name.text = data.name
            }
            times.text = data.duration
            edt.visibility = editable
            // Delete reports type -1 and play reports type 0. adapterPosition is read at tap time,
            // so it gives the row's current place.
            delete.setOnClickListener {
                listener?.onItemClicked(pos = adapterPosition, type = -1) }
            play.setOnClickListener { listener?.onItemClicked(pos = adapterPosition, type = 0) }
        }
    }

    interface AudioItemClickListener {
        fun onItemClicked(pos: Int, type: Int)
    }

}
