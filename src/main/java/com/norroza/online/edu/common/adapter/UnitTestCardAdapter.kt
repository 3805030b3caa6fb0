/*
 * Shows one numbered CheckBox cell per UnitTesting entry, marks answered entries with a swappable
 * background drawable, and checks the single cell at the focus position. onBindViewHolder hands
 * each entry, the current listener and its position to ViewHolder.setData, which reads the
 * adapter's background, focus and type fields directly. setBackGround and setFocusItem change that
 * shared state and rebind every row, and addData appends entries and rebinds. clear empties the
 * list without notifying, so a call to addData is expected afterwards to refresh the view.
 */
package com.norroza.online.edu.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.UnitTestOption
import com.norroza.online.edu.api.bean.response.UnitTesting
import com.norroza.online.edu.utils.GsonUtil

class UnitTestCardAdapter(private var mDataList: java.util.ArrayList<UnitTesting>) : RecyclerView.Adapter<UnitTestCardAdapter.ViewHolder>() {

    private var mListener: UnitTestCardItemListener? = null
    private var background: Int = R.drawable.circle_gray_bg
    /**
     * Entry types treated as choices, where any non-empty userAnswer marks the entry as answered.
     */
    private val choiceType = arrayOf(1, 2, 3, 11)

    /**
     * Entry type whose userAnswer is parsed as an option list before it counts as answered.
     */
    private var complementType = 8
    /**
     * Zero-based position of the checked cell, so the first entry starts out focused.
     */
    private var focus=0
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rdItem: CheckBox = view.findViewById(R.id.rdItem)
        private val defaultBackground = rdItem.background
        private val rootView: View = view

        fun setData(data: UnitTesting, listener: UnitTestCardItemListener?, position: Int) {
            rdItem.text="${position+1}"
            // A recycled view may still carry the answered drawable, so the default is restored
            // before the answered state is decided again.
            rdItem.background = defaultBackground
            // The focused cell keeps the default background even when it is answered, and is shown
            // only through its checked state.
            if (focus!=position){
                if (choiceType.contains(data.type)) {
                    if (userAnswerIsNotEmpty(data)) {
                        rdItem.setBackgroundResource(background)
                    }
                } else if (complementType == data.type) {
                    if (userAnswerIsNotEmpty(data)) {
                        // The answer is a JSON list of options; it counts as answered once any option has a key
                        val options = GsonUtil.parseList(data.userAnswer, UnitTestOption::class.java)
                        loop@ for (opt in options) {
                            if (opt.key.isNullOrEmpty()) {
                                continue
                            } else {
                                rdItem.setBackgroundResource(background)
                                break@loop
                            }
                        }
                    }
                }
            }

			if (listener != null) {
                rootView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // adapterPosition is read at click time, so the reported index stays
                        // current if rows shift after binding.
                        listener.onItemClicked(adapterPosition, data)
                    }
                })
            }
            rdItem.isChecked=focus==position
        }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener,position)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_test_card, parent, false)
        return ViewHolder(view)
    }


    /**
     * Only rows bound after this call receive the new listener, since no rebind is triggered here.
     */
    fun setOnItemClickListener(listener: UnitTestCardItemListener?) {
        this.mListener = listener
    }

    interface UnitTestCardItemListener {
        fun onItemClicked(pos: Int, data: UnitTesting)
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: java.util.ArrayList<UnitTesting>) {
        mDataList.addAll(dataList)
       notifyDataSetChanged()
    }

    private fun userAnswerIsNotEmpty(data: UnitTesting): Boolean {
        if (data.userAnswer.isNullOrEmpty()) {
            return false
        }
        return true
    }

    fun setBackGround(background: Int) {
        this.background = background
        notifyDataSetChanged()
    }
    fun setFocusItem(pos:Int){
        this.focus=pos
        notifyDataSetChanged()
    }
}
