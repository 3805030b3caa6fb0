/*
 * Draws an answer-sheet grid with one checkable cell per question, numbered from 1. Each bind
 * first resets the cell to its inflated background. Unless the cell has focus, it then swaps in
 * the answered drawable when the answer counts as given, under a rule chosen by question type.
 * setFocusItem and setBackGround change state shared by all cells and redraw the whole grid.
 */
package com.norroza.online.edu.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.SingleQues
import com.norroza.online.edu.base.BaseOption
import com.norroza.online.edu.utils.GsonUtil

import org.json.JSONObject

/**
 * 答题卡 adapter
 *
 */
class TestCardAdapter(private val mDataList: ArrayList<SingleQues>) : RecyclerView.Adapter<TestCardAdapter.ViewHolder>() {

    private var mListener: OnCardItemClickListener? = null
    /**
     * For types in this array, the answer counts as given whenever the answer string is non-empty.
     */
    private val choiceType = arrayOf(1, 2, 3, 11)
    private var complementType: Int = 8
    private var background = R.drawable.circle_gray_bg
    /**
     * Starts at 0, so the first cell is the checked one until setFocusItem is called.
     */
    private var focus = 0

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val o = mDataList[position]
        holder.setData(o, mListener,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_test_card, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnCardItemClickListener?) {
        this.mListener = listener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(data: ArrayList<SingleQues>) {
        mDataList.addAll(data)
        notifyDataSetChanged()
    }

    fun setBackGround(i :Int){
        background = i
        notifyDataSetChanged()
    }

    fun setFocusItem(index : Int){
        focus = index
        notifyDataSetChanged()
    }

    inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
        private val rdItem: CheckBox = v.findViewById(R.id.rdItem)
        /**
         * Captured once per holder, so each bind can undo the answered background left on a
         * recycled view.
         */
        private val defaultBg = rdItem.background

        fun setData(data: SingleQues, listener: OnCardItemClickListener?,position: Int) {
            rdItem.text = (position + 1).toString()
            rdItem.background = defaultBg

            // The focused cell keeps the default background even when answered; only its checked
            // state marks it.
            if (focus != position){
                if (choiceType.contains(data.type)){ //选择类题型
                    if (data.answer.isNotEmpty()) rdItem.setBackgroundResource(background)
                }else if ( complementType == data.type){ // 填空

                    if ( data.answer.isNotEmpty()) {
                        // The answer is a JSON list of options, and a single option with a
                        // non-empty val is enough to mark the cell.
                        val parseList = GsonUtil.parseList(data.answer, BaseOption::class.java)
                        for (it: BaseOption in parseList) {
                            if (!it.`val`.isNullOrEmpty()) {
                                rdItem.setBackgroundResource(background)
                                break
                            }
                        }
                    }
                }else{  //问答
                    if (data.answer.isNotEmpty()){
                        // Other types expect answer to be a JSON object; the org.json constructor
                        // throws otherwise, and optString returns an empty string for a missing
                        // key.
                        val jsonObject = JSONObject(data.answer)
                        val txtAnswer = jsonObject.optString("content")
                        val imgs = jsonObject.optString("imgs")
                        if (txtAnswer.isNullOrEmpty() && imgs.isNullOrEmpty()){ //文本作答、图片作答为空
                            // With no text or images, the cell is marked only if the audio list's
                            // string form contains "type":2.
                            val answer = data.tworkQuestionAudioList.toString()
                            if (answer.contains("\"type\":2")) rdItem.setBackgroundResource(background)
                        }else { // 文本或图片作答不为空
                            rdItem.setBackgroundResource(background)
                        }
                    }
                }
            }

            if (listener != null) {
                // Reports the position at click time, which can differ from the bound position if
                // rows have shifted.
                v.setOnClickListener { listener.onItemClicked(adapterPosition, data) }
            }
            rdItem.isChecked = (focus == position)
        }
    }


    interface OnCardItemClickListener {
        fun onItemClicked(pos: Int ,data: SingleQues)
    }


}
