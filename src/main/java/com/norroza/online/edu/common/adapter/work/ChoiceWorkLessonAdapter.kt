/*
 * Lists lessons, each row showing its class name and, on two lines, the course name and section. A
 * row is highlighted through the selected state of its layout. The selection lives in each
 * WorkPublishLesson's isChecked field, and the same field is read by the getters and written by
 * checkedAll. A tap does not change isChecked itself: it is only passed to the listener, which has
 * to update the model and notify for the highlight to change.
 */
package com.norroza.online.edu.common.adapter.work

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.work.WorkPublishClass
import com.norroza.online.edu.api.bean.response.work.WorkPublishLesson

class ChoiceWorkLessonAdapter(private var mDataList: ArrayList<WorkPublishLesson>, private val context: Context?) : RecyclerView.Adapter<ChoiceWorkLessonAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lesson_list_work, parent, false))

    }

    private var mListener: ItemClickListener? = null

    fun setOnItemClickListener(mListener: ItemClickListener?) {
        this.mListener = mListener
    }

    interface ItemClickListener {
        fun onItemClicked(pos: Int, data: WorkPublishLesson)
    }

    private var check = false
    fun setCheckMode(check:Boolean){
        this.check = check
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvClass = view.findViewById<TextView>(R.id.tvClass)
        private val tvLesson = view.findViewById<TextView>(R.id.tvLesson)
        private val llLesson = view.findViewById<LinearLayout>(R.id.llLesson)

        @SuppressLint("SetTextI18n")
        fun setData(data: WorkPublishLesson, listener: ItemClickListener?) {
            tvClass.text = data.classesName
            // Course name and section share one TextView with a line break. SetTextI18n is
            // suppressed because the text is built by concatenation.
            tvLesson.text =  data.courseOfflineName+"\n"+data.fullSection
            // The highlight comes only from data.isChecked, so each bind redraws it from the
            // model.
            llLesson.isSelected = data.isChecked

            llLesson.setOnClickListener {
                listener?.onItemClicked(adapterPosition,data)
            }
        }
    }

    /**
     * Gives the nested list a vertical LinearLayoutManager and a WorkClassAdapter over the given
     * classes, then makes it visible.
     */
    private fun setAdapter(rv:RecyclerView,list: List<WorkPublishClass>){
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = WorkClassAdapter(list,context)
        rv.visibility = View.VISIBLE
    }

    /**
     * Writes every item's isChecked flag, then rebinds all rows so their highlights match.
     */
    fun checkedAll(check:Boolean){
        for (item in mDataList){
            item.isChecked = check
        }
        notifyDataSetChanged()
    }

    fun getChecked(): ArrayList<WorkPublishLesson>{
        val checked = ArrayList<WorkPublishLesson>()
        for (item in mDataList){
            if (item.isChecked){
                checked.add(item)
            }
        }
        return checked
    }

    fun getCheckedIds():String{
        val ids = StringBuffer()
        for (item in mDataList){
            if (item.isChecked){
                // Ids here are Long. For example, checked ids 12 and 40 give "12,40", with no
                // leading or trailing comma.
                if (ids.isNotEmpty()) ids.append(","+item.id) else ids.append(item.id)
            }
        }
        return ids.toString()
    }
    /**
     * Keeps list order, and any duplicate ids in the data stay duplicated.
     */
    fun getCheckedIdArr():ArrayList<Long>{
        val ids = ArrayList<Long>()
        for (item in mDataList){
            if (item.isChecked){
                ids.add(item.id)
            }
        }
        return ids
    }
    /**
     * Empties the backing list without telling the RecyclerView. A following addData call rebinds
     * with the new contents.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<WorkPublishLesson>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

}
