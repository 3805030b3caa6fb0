/*
 * Lists SignInClass items as class rows in the item_class_list_ck layout. Each row shows only the
 * class name, while the checkbox, sign-in button and student count are filled in but hidden. Each
 * item's isChecked flag is the shared state: setData copies it into the checkbox, and
 * getCheckedIds joins the ids of checked items into one comma-separated string. Row clicks go to
 * the listener passed into setData, along with the holder's current position. clear and addData
 * change the backing list in place.
 */
package com.norroza.online.edu.common.adapter.work

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.SignInClass

class WorkIssueListAdapter(private var mDataList: ArrayList<SignInClass>, private val context: Context?) : RecyclerView.Adapter<WorkIssueListAdapter.ViewHolder>() {
    interface WorkIssueClickListener {
        fun onItemClicked(pos: Int, data: SignInClass)
    }

    private var check: Boolean = false
    private var mListener: WorkIssueClickListener? = null

    /**
     * Puts a comma before every id except the first. For example, ids 3, 7 and 9 with 3 and 9
     * checked give "3,9", and no checked items give an empty string.
     */
    fun getCheckedIds(): String {
        val sbIDs = StringBuffer()
        for (item in mDataList) {
            if (item.isChecked) {
                if (sbIDs.isNotEmpty()) {
                    sbIDs.append("," + item.id)
                } else {
                    sbIDs.append(item.id)
                }
            }
        }
        return sbIDs.toString()
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_class_list_ck, parent, false)
        return ViewHolder(itemView)
    }

    fun setOnItemClickListener(mListener: WorkIssueClickListener?) {
        this.mListener = mListener
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvClass: TextView = view.findViewById(R.id.tvClass)
        private val tvSchool: TextView = view.findViewById(R.id.tvSchool)
        private val tvNum: TextView = view.findViewById(R.id.tvNum)
        private val ckItem: CheckBox = view.findViewById(R.id.ckItem)
        private val llClass: LinearLayout = view.findViewById(R.id.llClass)
        private val btnSignIn: Button = view.findViewById(R.id.btnSignIn)

        fun setData(data: SignInClass, listener: WorkIssueClickListener?) {
            tvClass.text = data.name
            btnSignIn.text = " ${btnSignIn.context.getString(R.string.doSignIn)} "
            ckItem.visibility = View.GONE
            ckItem.isChecked = data.isChecked
            btnSignIn.visibility = View.GONE
            tvNum.visibility = View.GONE
            // Formats the classPeopleNum string resource with studentNumber, even though the view
            // is hidden two lines above.
            tvNum.text = tvNum.context.getString(R.string.classPeopleNum, data.studentNumber)
            ///item click
            itemView.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<SignInClass>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
