/*
 * Lists the audio attachments of a careful task and plays each one inside its own row. The
 * caller's ArrayList is held by reference, and clear and addData edit it in place. Each nested
 * ViewHolder owns a CarefulPlayer: tapping the row shows the player and loads the entry into it,
 * and the player's callback hides it again when it reports state 0. The listener is stored and
 * passed to each holder at bind time.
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
import com.norroza.online.edu.widget.audio.CarefulPlayer

/**
 * 录音列表
 */
class CarefulAudioListAdapter constructor(
    private var mDataList: ArrayList<CarefulTask.AccessoryInfoListBean>,private val context: Context?
) : RecyclerView.Adapter<CarefulAudioListAdapter.ViewHolder>() {

    private var mListener: CarefulAudioItemListener? = null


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
                .inflate(R.layout.item_care_audio_list, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: CarefulAudioItemListener?) {
        this.mListener = mListener
    }

    /**
     * Empties the list without notifying the view; the refresh comes from a later addData.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<CarefulTask.AccessoryInfoListBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.tv_class)
        private val times: TextView = view.findViewById(R.id.item_audio_times)
        private val play: ImageView = view.findViewById(R.id.item_audio_play)
        private val player:CarefulPlayer = view.findViewById(R.id.item_audio_player)

        fun setData(data: CarefulTask.AccessoryInfoListBean, listener:CarefulAudioItemListener?, context: Context?) {
            if (data.name.isNullOrEmpty()){
                name.text = "录音 ${adapterPosition + 1}"
            }else{
                name.text = data.name
            }
            times.text = data.duration
            // The callback is set again on every bind because holders are recycled, so it refers
            // to this holder's player.
            player.setOnInfo(object :CarefulPlayer.PlayCallback{
                override fun callback(id: String, state: Int) {
                    if (state == 0) {
                        player.visibility = View.GONE
                    }
                }
            })
            itemView.setOnClickListener {
                // Overwrites the bean's name with the one-based position label before loading. For
                // example, a named entry at position 0 shows 录音 1 on later binds.
                data.name = "录音 ${adapterPosition + 1}"
                player.visibility = View.VISIBLE
                player.loadAccessory(data)
            }
        }
    }

    interface CarefulAudioItemListener {
        fun onDeleteVideo(pos: Int)
        fun onCopied(pos: Int)
    }

}
