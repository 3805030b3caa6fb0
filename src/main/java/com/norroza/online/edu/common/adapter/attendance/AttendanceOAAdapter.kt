/*
 * Binds a list of AttendanceOa approval entries to RecyclerView rows showing the user, role, time,
 * approval status, rejection reason and phone. The adapter keeps the list and two flags, isRecord
 * and visible, that every ViewHolder reads while binding. setIsRecord and setAllVisible change
 * those flags and then rebind every row. Each row's call button passes its position and entry to
 * the listener that was registered when the row was bound.
 */
package com.norroza.online.edu.common.adapter.attendance

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.AttendanceOa
import com.norroza.online.edu.base.MyApplication

/**
 * 考勤审批
 */

class AttendanceOAAdapter(private var mDataList: MutableList<AttendanceOa>, private val context: Context) : RecyclerView.Adapter<AttendanceOAAdapter.ViewHolder>() {
    /**
     * Handed to each ViewHolder at bind time, so rows bound before setOnItemClickListener keep the
     * old listener until they are rebound.
     */
    private var mListener: AttendanceItemClickListener? = null
    /**
     * When false, the phone row is hidden for an entry whose phone matches the logged-in user's
     * phone; when true, it is left as set.
     */
    private var isRecord = false
    /**
     * A View visibility constant for the phone row of entries that have a phone; the default 0
     * equals View.VISIBLE.
     */
    private var visible = 0
    override fun getItemCount() = mDataList.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.setData(mDataList[position], mListener, context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_attendance_oa, parent, false))
    fun setOnItemClickListener(listener: AttendanceItemClickListener?) {
        mListener = listener
    }


    /**
     * Clears the list without notifying, so the RecyclerView is not refreshed until a later
     * notify, such as the one in addData.
     */
    fun clear() = mDataList.clear()
    fun setIsRecord(isrecord:Boolean){
        isRecord=isrecord
        notifyDataSetChanged()
    }
    fun setAllVisible(visible: Int) {
        this.visible = visible
        notifyDataSetChanged()
    }

    fun addData(dataList: ArrayList<AttendanceOa>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name = view.findViewById<TextView>(R.id.tvName)
        private val role = view.findViewById<TextView>(R.id.tvRole)
        private val time = view.findViewById<TextView>(R.id.tvTime)
        private val status = view.findViewById<TextView>(R.id.tvStatus)
        private val desc = view.findViewById<TextView>(R.id.tvDesc)
        private val line = view.findViewById<TextView>(R.id.tvLine)
        private val iStatus = view.findViewById<ImageView>(R.id.ivStatus)
        private val llPhone=view.findViewById<LinearLayout>(R.id.llPhone)
        private val phone=view.findViewById<TextView>(R.id.tvPhone)
        private val call=view.findViewById<TextView>(R.id.tvCall)


        fun setData(data: AttendanceOa, listener: AttendanceItemClickListener?,context: Context) {
            // Only position 1 shows the instructor string; every other position shows the entry's
            // organizationName.
            when (adapterPosition) {
                0 -> role.text=data.organizationName
                1 -> role.text = context.getString(R.string.instructor)
                else -> role.text = data.organizationName
            }
            name.text = data.userName
            if (data.rejectCause.isNullOrEmpty().not()){
                desc.visibility=View.VISIBLE
                desc.text=data.rejectCause
            } else desc.visibility=View.GONE

            // Sets empty text instead of skipping, so a recycled row never shows the previous
            // entry's time.
            if (data.approvalTime.isNullOrEmpty()) time.text =""
            else time.text = data.approvalTime
            // Visibility is reset before the when block because its else branch hides the status,
            // and recycled rows keep that state.
            status.visibility=View.VISIBLE
            // isConsent values 1, 2 and 0 each pick a status text, icon and color; any other value
            // hides the status text.
            when (data.isConsent) {
                1 -> {
                        status.text = context.getString(R.string.已同意)
                    iStatus.setImageResource(R.mipmap.icon_status1)
                    status.setTextColor(context.resources.getColor(R.color.blueBg))}
                2 -> {
                    status.text =context.getString(R.string.approve1)
                    iStatus.setImageResource(R.mipmap.icon_status2)
                    status.setTextColor(context.resources.getColor(R.color.warn))}
                0 -> {
                    status.text = context.getString(R.string.未通过)
                    iStatus.setImageResource(R.mipmap.icon_status3)
                    status.setTextColor(context.resources.getColor(R.color.err))}
                else -> status.visibility=View.GONE
            }

            // An entry with a phone takes the adapter-wide visible value, so
            // setAllVisible(View.GONE) hides every phone row.
            if (data.phone.isNullOrEmpty()) llPhone.visibility=View.GONE
            else { llPhone.visibility=visible
                phone.text=data.phone
                }
            // Runs after the visibility above and overrides it: for example, if the entry's phone
            // equals the user's own and isRecord is false, the row is hidden even when visible is
            // View.VISIBLE.
            val phone = MyApplication.getInstance()?.userInfo?.phone
            if (phone==data.phone &&!isRecord){
                llPhone.visibility=View.GONE
            }
            if (adapterPosition==mDataList.size-1){
                if (data.rejectCause.isNullOrEmpty()) desc.visibility=View.GONE
            }
            // Hides the divider on the last row only; every other row shows it.
            if (adapterPosition==mDataList.size-1) line.visibility=View.GONE
            else line.visibility=View.VISIBLE
            call.setOnClickListener{
               // adapterPosition is read when the click happens, so it matches the row's current
               // position.
               listener?.onItemClicked(adapterPosition,data)
            }
        }


    }

    interface AttendanceItemClickListener {
        fun onItemClicked(pos: Int, data: AttendanceOa)
    }

}
