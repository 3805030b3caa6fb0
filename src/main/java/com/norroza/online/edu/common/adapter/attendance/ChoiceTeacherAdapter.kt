/*
 * Lists ResTeacher entries with the instructor name, class name and a checkbox, and stores the
 * selection on each entry's isSelected flag. The single flag decides what a name tap does: in
 * single mode it goes through selectOne, in multi mode it flips just that entry. setClassVisible
 * and setSingleChoice change shared flags and rebind every row, and getSelected returns the
 * selected entries in list order.
 */
package com.norroza.online.edu.common.adapter.attendance

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResTeacher

/**
 * 老师选择
 */

class ChoiceTeacherAdapter(private var mDataList: ArrayList<ResTeacher>,private val context: Context?) : RecyclerView.Adapter<ChoiceTeacherAdapter.ViewHolder>() {
    private var mListener: TeacherChoiceListener? = null
    private var single=false
    /**
     * The class name stays hidden until setClassVisible is called.
     */
    private var visible=View.GONE
    private var checkPos=-1

    fun setClassVisible(visible:Int){
        this.visible=visible
        notifyDataSetChanged()
    }


    fun setSingleChoice(single:Boolean) {
        this.single=single
        notifyDataSetChanged()
    }

    /**
     * Toggles the entries with this classesId and clears all others. For example, tapping an entry
     * that is already selected deselects it, so nothing stays selected. Entries that share a
     * classesId toggle together.
     */
    fun selectOne(classesId:Int) {
        for (t in mDataList){
            if (t.classesId==classesId){
                t.isSelected=t.isSelected.not()
            }else{
                t.isSelected=false
            }
        }
        notifyDataSetChanged()
    }

    fun clearSelect(){
        for (t in mDataList){
            t.isSelected=false
        }
        notifyDataSetChanged()
    }


    override fun getItemCount() = mDataList.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.setData(mDataList[position], mListener,context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_choice_teacher, parent, false))

    fun setOnItemClickListener(listener: TeacherChoiceListener?) {
        mListener = listener
    }

    /**
     * Clears the list without notifying, so the view is refreshed only by a later notify, such as
     * the one in addData.
     */
    fun clear() = mDataList.clear()

   fun getSelected(): ArrayList<ResTeacher> {
       val list = ArrayList<ResTeacher>()
       for (t in mDataList){
           if (t.isSelected) list.add(t)
       }
       return list
   }




    fun addData(dataList: ArrayList<ResTeacher>){
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name = view.findViewById<TextView>(R.id.tvTitle)
        private val cls = view.findViewById<TextView>(R.id.tvText)
        private val ck = view.findViewById<CheckBox>(R.id.checkBox)


        fun setData(data: ResTeacher, listener: TeacherChoiceListener?, context: Context?) {
            name.text=data.instructorName
            ck.isChecked=data.isSelected
            // Applied on every bind, so a setClassVisible call reaches all rows through its
            // notifyDataSetChanged.
            cls.visibility=visible
            cls.text=data.classesName

            // In multi-choice mode only this entry flips and only its row is rebound. In single
            // mode selectOne rebinds every row, because other entries may have been cleared.
            name.setOnClickListener {
                if (single)   selectOne(data.classesId)
                else {
                    data.isSelected = data.isSelected.not()
                    notifyItemChanged(adapterPosition)
                }
            }

        }


    }

    interface TeacherChoiceListener {

    }


}
