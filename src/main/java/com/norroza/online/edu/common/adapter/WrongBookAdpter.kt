/*
 * Lists papers that have wrong answers as cards showing the paper name, start time and error
 * count, and reports taps to a WrongBookItemListener with a code for what was tapped.
 * onBindViewHolder passes each entry and the current listener to ViewHolder.setData, which styles
 * the card and wires its click handlers. addData appends entries and rebinds every row, while
 * clear empties the list without notifying.
 */
package com.norroza.online.edu.common.adapter

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResPaper

class WrongBookAdpter(private var mDataList: java.util.ArrayList<ResPaper.ListBean>, private val context: Context?) : RecyclerView.Adapter<WrongBookAdpter.ViewHolder>() {


    private var mListener: WrongBookItemListener? = null


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvPaperName: TextView = view.findViewById(R.id.tvPaperName)
        private val tvTestDate: TextView = view.findViewById(R.id.tvTestDate)
        private val tvErrNum: TextView = view.findViewById(R.id.tvErrNum)
        private val tvSeeNote: TextView = view.findViewById(R.id.tvSeeNote)
        private val tvSeeErr: TextView = view.findViewById(R.id.tvSeeErr)

        fun setData(data: ResPaper.ListBean, listener: WrongBookItemListener?, context: Context?) {
            // Backgrounds rotate through four drawables by position, so position 5 gives 5 % 4 = 1
            // and uses wrong_item2.
            when(adapterPosition % 4){
                0->itemView.setBackgroundResource(R.drawable.wrong_item1)
                1->itemView.setBackgroundResource(R.drawable.wrong_item2)
                2->itemView.setBackgroundResource(R.drawable.wrong_item3)
                3->itemView.setBackgroundResource(R.drawable.wrong_item4)
            }

            tvPaperName.text = data.paperName
            tvTestDate.text = data.startTime
            val string = SpannableString("错题数量：" + "${data.errorCount}")
            // The 1.5x size span runs from index 4 to the end of the text. For errorCount 12 the
            // text has seven characters, so indices 4 to 7 cover the prefix's closing colon and
            // the two digits.
            string.setSpan(RelativeSizeSpan(1.5f), 4, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvErrNum.text =string
            // Click handlers are set only when a listener exists. The codes sent are 1 for the
            // error view, 2 for the note view and 0 for a tap elsewhere on the card.
            if (listener != null) {
                tvSeeErr.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // adapterPosition is read at tap time, so the reported index follows later
                        // insertions or removals.
                        listener.onItemClicked(adapterPosition, 1)
                    }
                })
                tvSeeNote.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        listener.onItemClicked(adapterPosition, 2)
                    }
                })
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        listener.onItemClicked(adapterPosition, 0)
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
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_wrong_book, parent, false)
        return ViewHolder(view)
    }


    /**
     * Takes effect only for rows bound after this call, because no rebind is triggered.
     */
    fun setOnItemClickListener(listener: WrongBookItemListener?) {
        this.mListener = listener
    }

    interface WrongBookItemListener {
        fun onItemClicked(pos: Int, type: Int)
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: java.util.ArrayList<ResPaper.ListBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

}
