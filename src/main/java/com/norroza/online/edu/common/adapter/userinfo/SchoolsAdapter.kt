package com.norroza.online.edu.common.adapter.userinfo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.student_user_info.StuUserInfo

/**
 * Student school/class cards: school, department, major, class and student number. A tap
 * reports the card's position.
 */
class SchoolsAdapter(private val mDataList: ArrayList<StuUserInfo.UserClassInfoDTOBean>, private val context: Context) :
    RecyclerView.Adapter<SchoolsAdapter.ViewHolder>() {

    private var mListener: ItemClickListener? = null

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_stu_family_info, parent, false))
    }

    fun setOnItemClickListener(listener: ItemClickListener?) {
        this.mListener = listener
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val txt1: TextView = view.findViewById(R.id.tvTxt1)
        private val txt2: TextView = view.findViewById(R.id.tvTxt2)
        private val txt3: TextView = view.findViewById(R.id.tvTxt3)
        private val txt4: TextView = view.findViewById(R.id.tvTxt4)
        private val txt5: TextView = view.findViewById(R.id.tvTxt5)
        private val llBottom: LinearLayout = view.findViewById(R.id.llBottom)

        fun setData(data: StuUserInfo.UserClassInfoDTOBean) {
            txt1.text = "${context.getString(R.string.院校)}：${data.universityName ?: ""}"
            txt2.text = "${context.getString(R.string.系部)}：${data.facultyName ?: ""}"
            txt3.text = "${context.getString(R.string.major)}：${data.majorName ?: ""}"
            txt4.text = "${context.getString(R.string.Class)}：${data.className ?: ""}"
            txt5.text = "${context.getString(R.string.stuNum)}：${data.number ?: ""}"
            // School cards have no edit/delete bar.
            llBottom.visibility = View.GONE
            itemView.setOnClickListener { mListener?.onItemClicked(adapterPosition) }
        }
    }

    interface ItemClickListener {
        fun onItemClicked(i: Int)
    }
}
