/*
 * A RecyclerView adapter that shows ResTeachClass.TeachClass items as cards with name, department,
 * student count, class type and teaching role. The text comes from string resources looked up
 * through the Context given to the constructor. Rows bind from mDataList by position. addData
 * appends and refreshes, clear empties the list, and getCheckedIds joins the ids of items whose
 * isCheck flag is set into a comma-separated string. Row taps are passed to a
 * ClassItemClickListener along with the tapped item.
 */
package com.norroza.online.edu.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResTeachClass

import unnamed.BitmapUtils

class ClassListAdapter(
    private var mDataList: ArrayList<ResTeachClass.TeachClass>,
    private val context: Context
) :
    RecyclerView.Adapter<ClassListAdapter.ViewHolder>() {

    //点击事件的监听
    private var mListener: ClassItemClickListener? = null
    /**
     * Holds the value last passed to setAuthVisible; it starts at 8.
     */
    private var auth :Int= 8


    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The adapter's own context is handed to each bind so the holder can look up resources.
        holder.setData(mDataList[position], mListener,context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        //绘制页面
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_class_list, parent, false
            )
        )
    }

    //设置事件监听
    fun setOnItemClickListener(mListener: ClassItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * 清空数据
     */
    fun clear() {
        // Empties the list without a notify call, so the RecyclerView refreshes only on a later
        // notify, such as the one in addData.
        mDataList.clear()
    }
    /**
     * 根据权限设置是否可见
     */
    fun setAuthVisible( auth:Int){
        this.auth = auth
        // Stores the value, then rebinds every visible row.
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvClass = view.findViewById<TextView>(R.id.tvClass)
        private val tvClassType = view.findViewById<TextView>(R.id.tvClassType)
        private val tvSchool = view.findViewById<TextView>(R.id.tvSchool)
        private val tvNum = view.findViewById<TextView>(R.id.tvNum)
        private val tvReadingNum = view.findViewById<TextView>(R.id.tvReadingNum)
        private val llBottom = view.findViewById<LinearLayout>(R.id.llBottom)
        private val tvTeachType = view.findViewById<TextView>(R.id.tvTeachType)
        //绘制页面
        fun setData(data: ResTeachClass.TeachClass, listener: ClassItemClickListener?,context: Context) {

            tvClass.text = data.name
            // String.format fills the placeholder in the resource template with schoolName; the
            // student count and reading count below use the same pattern.
            tvSchool.text = String.format(context.resources.getString(R.string.departmentName), data.schoolName)
            tvNum.text = String.format(context.resources.getString(R.string.classPeopleNum), data.classStudentCount)

                llBottom.visibility= View.VISIBLE
                // The reading count is shown only for classType 1. Every other type sets empty
                // text, so a recycled row does not keep the previous item's count.
                if (data.classType == 1){//行政班才有
                    tvReadingNum.text = String.format(context.resources.getString(R.string.inSchoolPeopleNum), data.readingCount)

                }else tvReadingNum.text = ""
            // isInstructor true selects the takeClass string; false selects teaching.
            tvTeachType.text = context.resources.getString(if (data.isInstructor) R.string.takeClass else R.string.teaching)

            val drawable = BitmapUtils().getDrawableWithBounds(context,R.mipmap.icon_class_manage)
            // setCompoundDrawables draws the drawable at its existing bounds rather than its
            // intrinsic size; the third argument places it on the right of the department text.
            tvSchool.setCompoundDrawables(null,null,drawable,null)

            // Maps type codes 1 to 4 to labels. Any other code sets no text, so the label keeps
            // whatever it held before.
            when(data.classType){
                1-> tvClassType.text = context.resources.getString(R.string.adminClass)
                2-> tvClassType.text = context.resources.getString(R.string.mergeClass)
                3-> tvClassType.text = context.resources.getString(R.string.electiveClass)
                4-> tvClassType.text = context.resources.getString(R.string.teachClass)
            }
            itemView.setOnClickListener {
                // The type argument is always 0 here, so listeners tell rows apart by the item
                // they receive.
                listener?.onItemClicked(0, data)
            }
        }

    }

    /**
     * 添加数据
     */
    fun addData(dataList: ArrayList<ResTeachClass.TeachClass>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }


    fun getCheckedIds():String {
        var buffer = StringBuffer()
        mDataList.forEach {
            if (it.isCheck){
                // A comma goes before every id except the first; for example, checked ids 3 and 7
                // give "3,7", and no checked items give an empty string.
                if (buffer.isNotEmpty()){
                    buffer.append(",${it.id}")
                }else buffer.append("${it.id}")
            }
        }
        return buffer.toString()
    }

    interface ClassItemClickListener {
        fun onItemClicked(type: Int, data: ResTeachClass.TeachClass)
    }
}
