/*
 * Shows a list of audio entries as rows with a name, a duration and play, edit and delete icons.
 * Every row shares three adapter-wide settings: the edit flag, the delete flag and the background
 * resource. Each setter rebinds all rows so the change shows at once. All three icon taps go to
 * one listener callback with the row position and a type code. addData and clear change the same
 * ArrayList that was passed to the constructor.
 */
package com.norroza.online.edu.common.adapter.work

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.work.QuesAudios

/**
 * Description:答案音频列表 Adapter
 */
class OptionAudioAdapter(private var mDataList: ArrayList<QuesAudios>, private var context: Context) : RecyclerView.Adapter<OptionAudioAdapter.ViewHolder>() {
    private var mListener: OnAudioItemClickListener? = null
    // 是否显示删除图标
    private var deletable = false
    // 是否显示编辑图标
    private var editable = true
    // 默认文本框背景
    private var backRes = R.drawable.one_line_bg //view的背景id

    /**
     * Edit icons start visible because editable defaults to true; this rebinds every row so they
     * hide or show together.
     */
    fun setEditable(editable: Boolean) {
        this.editable = editable
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.name)
        private val times: TextView = view.findViewById(R.id.times)
        private val play: ImageView = view.findViewById(R.id.play)
        private val delete: ImageView = view.findViewById(R.id.delete)
        private val edt: ImageView = view.findViewById(R.id.edt)
        private val llContent: LinearLayout = view.findViewById(R.id.ll_content)
        /**
         * As an inner class, the holder reads the adapter's current backRes, editable and
         * deletable at bind time, so a change needs a rebind to appear.
         */
        fun setData(data: QuesAudios, listener: OnAudioItemClickListener?, context: Context?) {
            llContent.setBackgroundResource(backRes) // view的背景id
            name.text = data.name
            times.text = data.duration
            if (editable)edt.visibility = View.VISIBLE else edt.visibility = View.GONE
            if (deletable) delete.visibility = View.VISIBLE else delete.visibility = View.GONE
            delete.setOnClickListener {
                // Type codes: -1 delete, 1 edit, 0 play. adapterPosition is read at tap time, so
                // it matches the row's current place in the list.
                listener?.onItemClicked(this.adapterPosition, -1)
            }
            edt.setOnClickListener {
                listener?.onItemClicked(this.adapterPosition, 1)
            }
            play.setOnClickListener {
                listener?.onItemClicked(this.adapterPosition, 0)
            }
        }
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val ld = mDataList[position]
        // The listener is captured when the row binds, so a listener set later reaches already
        // bound rows only after they rebind.
        holder.setData(ld, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_audio_info, parent, false)
        return ViewHolder(view)
    }


    fun setOnItemClickListener(mListener: OnAudioItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * Only addData and the setters here call notifyDataSetChanged.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Despite the parameter name, this sets deletable, which controls the delete icon on every
     * row.
     */
    fun setDelete(editable: Boolean) {
        this.deletable = editable
        notifyDataSetChanged()
    }

    fun setBackRes(backRes: Int) {
        this.backRes = backRes
        notifyDataSetChanged()
    }

    interface OnAudioItemClickListener {
        fun onItemClicked(pos: Int, type: Int)
    }

    /**
     * Appends to the end of the list and redraws all rows, not only the new ones.
     */
    fun addData(dataList: ArrayList<QuesAudios>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
