/*
 * Lists wrong-work entries with their title, course and teacher, and forwards taps to a
 * WrongWorkItemListener as the SEE or REPEAT code. onBindViewHolder passes each entry and the
 * current listener to ViewHolder.setData, which fills the texts through setImgHtml and wires the
 * click handlers. addData appends entries and rebinds every row, while clear empties the list
 * without notifying.
 */
package com.norroza.online.edu.common.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.WrongWrok
import unnamed.TextStyleUtils

class WrongWorkAdpter(private var mDataList: ArrayList<WrongWrok.ListBean>, private val context: Context?) : RecyclerView.Adapter<WrongWorkAdpter.ViewHolder>() {

    private var mListener: WrongWorkItemListener? = null
    private var ITEM = 0
    /**
     * These are public action codes passed to the listener, so a caller can compare the type
     * argument against SEE and REPEAT.
     */
    val SEE = 1
    private val DELETE = -1
    val REPEAT = 2

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivState: ImageView = view.findViewById(R.id.ivState)
        private val ivStateOk: ImageView = view.findViewById(R.id.ivStateOk)
        private val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        private val tvType: TextView = view.findViewById(R.id.tvType)
        private val tvSubject: TextView = view.findViewById(R.id.tvSubject)
        private val tvTime: TextView = view.findViewById(R.id.tvTime)
        private val tv_delete: TextView = view.findViewById(R.id.tv_delete)
        private val rlItem: RelativeLayout = view.findViewById(R.id.rlItem)
        private val llBottom: LinearLayout = view.findViewById(R.id.llBottom)
        private val btnReplay: Button = view.findViewById(R.id.btnReplay)
        private val btnResult: Button = view.findViewById(R.id.btnResult)

        fun setData(data: WrongWrok.ListBean, listener: WrongWorkItemListener?, context: Context?) {

            // The title may hold HTML, so it goes through setImgHtml instead of being set as plain
            // text.
            setImgHtml(data.name, tvTitle)
            tvSubject.text = "${tvSubject.context.getString(R.string.course)}：${data.courseName}"
            // The teacher line is written into tvType, and it uses tvSubject's context to load the
            // label string.
            tvType.text = "${tvSubject.context.getString(R.string.老师)}：${data.teacherName}"
            // The time field stays hidden for every entry.
            tvTime.visibility = View.GONE
            if (listener != null) {
                // Tapping the row and tapping the result button both report SEE. Only the replay
                // button reports REPEAT.
                rlItem.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        listener.onItemClicked(adapterPosition, SEE)
                    }
                })

                btnReplay.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        listener.onItemClicked(adapterPosition, REPEAT)
                    }
                })
                btnResult.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        listener.onItemClicked(adapterPosition, SEE)
                    }
                })
            }
        }


    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_work, parent, false)
        return ViewHolder(view)
    }


    /**
     * The listener must be non-null here. It reaches only rows bound after this call, since
     * nothing is rebound.
     */
    fun setOnItemClickListener(listener: WrongWorkItemListener) {
        this.mListener = listener
    }

    interface WrongWorkItemListener {
        fun onItemClicked(pos: Int, type: Int)
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<WrongWrok.ListBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Text that contains an img tag goes to TextStyleUtils along with the adapter's possibly null
     * context. Any other text is converted with Html.fromHtml and set directly.
     */
    fun setImgHtml(txt: String, view: TextView) {
        if (txt.contains("<img")) {
            TextStyleUtils.setHtmlText(txt, view, context)
        } else {
            view.text = Html.fromHtml(txt)
        }
    }


}
