/*
 * Binds each questionnaire problem into a QuestionnaireView and passes option taps on to an
 * optional listener. The editable flag is shared by all rows; setEditable changes it and rebinds
 * every row so that each view's enabled state matches. Binding also writes a display order into
 * each problem object, so it changes the caller's data.
 */
package com.norroza.online.edu.common.adapter.questionnaire

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.questionnaire.QuestionnaireProblemDTOS
import com.norroza.online.edu.widget.QuestionnaireView

class QuestionnaireAdapter(private var mDataList: ArrayList<QuestionnaireProblemDTOS>, private val context: Context?) : RecyclerView.Adapter<QuestionnaireAdapter.ViewHolder>() {
    private var mListener: OnQuestionnaireClickListener? = null

    /**
     * Starts as true, so rows accept input until setEditable(false) is called.
     */
    private var editable = true

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_questionnaire_ques, parent, false)
        return ViewHolder(v)
    }

    fun setOnItemClickListener(listener: OnQuestionnaireClickListener?) {
        mListener = listener
    }

    /**
     * notifyDataSetChanged is needed because rows that are already bound read editable only in
     * setData.
     */
    fun setEditable(editable: Boolean) {
        this.editable = editable
        notifyDataSetChanged()
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private var cvQues: QuestionnaireView = v.findViewById(R.id.cvQues)

        @SuppressLint("SetTextI18n")
        fun setData(data: QuestionnaireProblemDTOS, listener: OnQuestionnaireClickListener?, context: Context?) {
            // The order is 1-based: the row at adapter position 0 gets order 1, and position 4
            // gets order 5. It is set before initQues, so the view receives the updated value.
            data.order = adapterPosition+1
            cvQues.setEnable(editable)
            cvQues.initQues(data)
            // This handler reports the same data object the view was initialised with, along with
            // the row's position at tap time.
            cvQues.setOnOptionClick {
                data.userAnswer = data.userAnswer
                listener?.onItemClicked(adapterPosition, data)
                
            }
        }

    }

    interface OnQuestionnaireClickListener {
        fun onItemClicked(pos: Int, data: QuestionnaireProblemDTOS)
    }
}
