/*
 * Shows a list of audio files (QuesFile), one row each with the file name, a blank duration text,
 * a play button and optional edit and delete buttons. The adapter keeps the caller's list, the
 * listener, the editable and deletable flags and the row background; ViewHolder.setData reads all
 * of them on every bind. Changing a flag or the background rebinds every row. Each button reports
 * the row's current position together with a type code: 0 for play, 1 for edit, -1 for delete.
 */
package com.norroza.online.edu.common.adapter.examine

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.work.QuesFile

/**
 * 考核弹窗->评价音频
 */

class ExamineAudioAdapter(private var mDataList: ArrayList<QuesFile>,
                          private var context: Context) :
    RecyclerView.Adapter<ExamineAudioAdapter.ViewHolder>() {

    /**
     * When null, taps on play, edit and delete do nothing, because every click goes through a
     * null-safe call.
     */
    private var mListener: OnAudioItemClickListener? = null
    /**
     * By default the edit icon shows and the delete icon is hidden until setEditable or setDelete
     * changes this.
     */
    private var editable = true
    private var deletable = false
    private var backRes = R.drawable.one_line_bg

    interface OnAudioItemClickListener {
        fun onItemClicked(pos: Int, type: Int)
    }

    /**
     * Rebinds all rows so that each row's edit icon picks up the new flag.
     */
    fun setEditable(editable: Boolean) {
        this.editable = editable
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_audio_info, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnAudioItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * Only empties the backing list; the rows on screen change on the next notifyDataSetChanged,
     * for example from addData.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Despite the parameter name, this controls the delete icon: true shows it on every row after
     * the rebind.
     */
    fun setDelete(editable: Boolean) {
        this.deletable = editable
        notifyDataSetChanged()
    }

    fun setBackRes(backRes: Int) {
        this.backRes = backRes
        notifyDataSetChanged()
    }

    /**
     * Appends to the same list object passed to the constructor, so the caller's list grows too.
     */
    fun addData(dataList: ArrayList<QuesFile>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val name = view.findViewById<TextView>(R.id.name)
        private val times = view.findViewById<TextView>(R.id.times)
        private val play = view.findViewById<ImageView>(R.id.play)
        private val delete = view.findViewById<ImageView>(R.id.delete)
        private val edt = view.findViewById<ImageView>(R.id.edt)
        private val llContent = view.findViewById<LinearLayout>(R.id.llContent)

        /**
         * The background and both icon visibilities come from adapter-wide state, so every row
         * looks the same apart from its name.
         */
        fun setData(data: QuesFile, listener: OnAudioItemClickListener?, context: Context?) {
            llContent.setBackgroundResource(backRes)
            name.text = data.name
            times.text = ""
            if (editable) {
                edt.visibility = View.VISIBLE
            } else {
                edt.visibility = View.GONE
            }
            if (deletable) {
                delete.visibility = View.VISIBLE
            } else {
                delete.visibility = View.GONE
            }
            // adapterPosition is read at tap time, not at bind time, so the reported index matches
            // the list even after rows have moved.
            delete.setOnClickListener {
                listener?.onItemClicked(adapterPosition, -1)
            }
            edt.setOnClickListener {
                listener?.onItemClicked(adapterPosition, 1)
            }
            play.setOnClickListener {
                listener?.onItemClicked(adapterPosition, 0)
            }
        }

    }
}
