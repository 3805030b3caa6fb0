/*
 * Shows SignInClass items in a list, with each row holding a name, a student count, a checkbox and
 * a sign-in button. Selection is stored on the data objects through isChecked, so getChecked,
 * getCheckedIds and getCheckedIdArr read it back from mDataList. The check flag switches clicks
 * from reporting the item to the listener into toggling its selection. setCheckMode and
 * setBtnVisible change adapter-wide state and then rebind every row. Rows bound while the listener
 * is null get no click handlers, so setOnItemClickListener should run before binding.
 */
package com.norroza.online.edu.common.adapter.sign

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.SignInClass

class SignClassAdapter(private val mDataList: MutableList<out SignInClass>) :
    RecyclerView.Adapter<SignClassAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null
    private var check = false
    /**
     * Holds a View visibility constant that is applied to every row's sign-in button. The starting
     * value 0 is View.VISIBLE, so the button shows until setBtnVisible changes it.
     */
    private var visible = 0

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: SignInClass)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_class_list_exam, parent, false))
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvClass = view.findViewById<TextView>(R.id.tvClass)
        private val tvSchool = view.findViewById<TextView>(R.id.tvSchool)
        private val tvNum = view.findViewById<TextView>(R.id.tvNum)
        val ckItem = view.findViewById<CheckBox>(R.id.ckItem)
        private val llClass = view.findViewById<LinearLayout>(R.id.llClass)
        private val btnSignIn = view.findViewById<TextView>(R.id.btnSignIn)
        fun setData(data: SignInClass, listener: OnItemClickListener?) {
            val context = itemView.context
            tvClass.text = data.name
            btnSignIn.text = " " + context?.getString(R.string.doSignIn) + " "
            if (check) {
                ckItem.visibility = View.VISIBLE
            } else {
                ckItem.visibility = View.GONE
            }
            // The old listener is cleared before isChecked is set, so a recycled row does not
            // write its new state back into the data item it showed before.
            ckItem.setOnCheckedChangeListener(null)
            ckItem.isChecked = data.isChecked
            tvNum.text = context?.getString(R.string.classPeopleNum,data.studentNumber.toString())
            tvNum.visibility = View.VISIBLE
            btnSignIn.visibility = visible
            ckItem.setOnCheckedChangeListener { _, isChecked -> data.isChecked = isChecked }
            if (listener != null) {
                llClass.setOnClickListener {
                    if (check) {
                        ckItem.isChecked = !ckItem.isChecked
                    } else {
                        listener.onItemClicked(
                            adapterPosition,
                            data
                        )
                    }
                }
                btnSignIn.setOnClickListener {
                    if (check) {
                        // Unlike the row click, this changes the data directly and then rebinds
                        // all rows, so the checkbox redraws from isChecked.
                        data.isChecked = !data.isChecked
                        notifyDataSetChanged()
                    } else {
                        listener.onItemClicked(
                            adapterPosition,
                            data
                        )
                    }
                }
            }
        }
    }

    fun setCheckMode(check: Boolean) {
        this.check = check
        notifyDataSetChanged()
    }

    fun setBtnVisible(visible: Int) {
        this.visible = visible
        notifyDataSetChanged()
    }

    fun getChecked(): ArrayList<SignInClass> {
        val list = ArrayList<SignInClass>()
        mDataList.filter { it.isChecked }.forEach {
            list.add(it)
        }
        return list
    }

    fun getCheckedIds(): String {
        val buffer = StringBuffer()
        mDataList.filter { it.isChecked }.forEach {
            if (buffer.isNotEmpty()) {
                // A comma goes before every id except the first, so checked ids 3, 7 and 9 give
                // "3,7,9". With nothing checked, the result is an empty string.
                buffer.append("," + it.id)
            } else {
                buffer.append(it.id)
            }
        }
        return buffer.toString()
    }

    fun getCheckedIdArr(): ArrayList<Int> {
        val list = ArrayList<Int>()
        mDataList.filter { it.isChecked }.forEach {
            list.add(it.id)
        }
        return list
    }
}
