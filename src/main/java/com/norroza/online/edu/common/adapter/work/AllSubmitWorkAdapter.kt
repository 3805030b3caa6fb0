/*
 * Shows a list of students in a RecyclerView, one row per entry, with each row giving the name,
 * the formatted total score and the avatar. The adapter keeps the caller's ArrayList by reference,
 * so clear and addData change that same list. addData appends and then rebinds every row. Row taps
 * go to whatever listener is set at the moment of the tap, because the click lambda reads
 * mListener when it runs.
 */
package com.norroza.online.edu.common.adapter.work

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.work.WorkStuRank
import de.hdodenhof.circleimageview.CircleImageView
import unnamed.TextStyleUtils
import unnamed.glide

class AllSubmitWorkAdapter(private var mDataList: ArrayList<WorkStuRank.StudentListBean>, private val context: Context?, private val mcqHalf: Int) : RecyclerView.Adapter<AllSubmitWorkAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_stu_work_info, parent, false))
    }

    private var mListener: ItemClickListener? = null

    fun setOnItemClickListener(mListener: ItemClickListener?) {
        this.mListener = mListener
    }

    interface ItemClickListener {
        fun onItemClicked(pos: Int, data: WorkStuRank.StudentListBean)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name = view.findViewById<TextView>(R.id.tvName)
        private val score = view.findViewById<TextView>(R.id.tvScore)
        private val rate = view.findViewById<TextView>(R.id.tvRate)
        private val detail =view.findViewById<TextView>(R.id.tvDetails)
        private val header = view.findViewById<CircleImageView>(R.id.icon)
        private var llBottom =view.findViewById<LinearLayout>(R.id.llBottom)

        fun setData(data: WorkStuRank.StudentListBean) {
            name.text = data.userName
            // totalScore is formatted by TextStyleUtils and put into a string resource. When
            // context is null the safe call gives null and the score view shows no text.
            score.text = context?.getString(R.string.分值, TextStyleUtils.formatFloatMinDecimals(data.totalScore))
            header.glide(data.avatar)
            // Every row in this list hides the bottom section of the shared row layout, whatever
            // the data holds.
            llBottom.visibility = View.GONE
            itemView.setOnClickListener {
                // adapterPosition is read when the tap happens, not at bind time, so it follows
                // later moves. It is RecyclerView.NO_POSITION (-1) while the row is being removed.
                mListener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    /**
     * Only the backing list is emptied here, and the RecyclerView is not told. A following addData
     * call, which does notify, makes the new contents show.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<WorkStuRank.StudentListBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
