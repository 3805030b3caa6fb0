/*
 * Shows one row per ChangeClassList bean in a RecyclerView of a class's students, using the
 * item_discipline_stu layout. The adapter-wide flags isTeach and isInstructor are read in every
 * ViewHolder.setData, so their setters call notifyDataSetChanged to rebind the visible rows.
 * Clicks go to ClassStudentListItemClickListener with an integer type that tells the caller which
 * part was tapped. To replace the contents, call clear and then addData; only addData refreshes
 * the view.
 */
package com.norroza.online.edu.common.adapter.change_class

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.change_class.ChangeClassList
import com.norroza.online.edu.utils.SpanStringUtils

import unnamed.AppConfig
import unnamed.TextStyleUtils

/**
 * mDataList is kept by reference, and clear and addData change it in place, so the caller's list
 * changes as well.
 */
class ClassStudentListAdapter(
    private var mDataList: ArrayList<ChangeClassList>,
    private val context: Context
) :
    RecyclerView.Adapter<ClassStudentListAdapter.ViewHolder>() {

    /**
     * Passed into setData when a row is bound and captured by that row's click lambdas, so a
     * listener set later only reaches rows bound after that.
     */
    private var mListener: ClassStudentListItemClickListener? = null
    /**
     * When true, each row shows btnDoIt, and the button is enabled only for students whose status
     * code is 1.
     */
    private var isTeach = false
    /**
     * When true, each row shows the owed-amount line (tvCost).
     */
    private var isInstructor = false
    private var classType = 1

    fun setOnItemClickListener(mListener: ClassStudentListItemClickListener?) {
        this.mListener = mListener
    }

    override fun getItemCount() = mDataList.size

    fun setIsTeach(isTeach: Boolean) {
        this.isTeach = isTeach
        notifyDataSetChanged()
    }

    fun setIsInstructor(isInstructor: Boolean) {
        this.isInstructor = isInstructor
        notifyDataSetChanged()
    }

    fun setClassType(classType: Int) {
        this.classType = classType
        notifyDataSetChanged()
    }

    /**
     * Does not notify the RecyclerView; the display catches up at the notifyDataSetChanged in the
     * addData call that should follow.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<ChangeClassList>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = mDataList[position]
        holder.setData(bean, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_discipline_stu, parent, false)
        return ViewHolder(view)
    }

    /**
     * type is 0 for a tap on the row, 1 for btnDoIt, 3 for the detail button and 4 for the
     * owed-amount line.
     */
    interface ClassStudentListItemClickListener {
        fun onItemClicked(type: Int, data: ChangeClassList)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val name = view.findViewById<TextView>(R.id.tvName)
        private val status = view.findViewById<TextView>(R.id.tvStatus)
        private val readingStatus = view.findViewById<TextView>(R.id.tvReadingStatus)
        private val btnDoIt = view.findViewById<Button>(R.id.btnDoIt)
        private val detail = view.findViewById<Button>(R.id.btnDetail)
        private val llBtn = view.findViewById<LinearLayout>(R.id.llBtn)
        private val cost = view.findViewById<TextView>(R.id.tvCost)

        @SuppressLint("SetTextI18n")
        fun setData(
            data: ChangeClassList,
            l: ClassStudentListItemClickListener?, context: Context
        ) {
            cost.visibility = if (isInstructor) View.VISIBLE else View.GONE
            // Name, phone and application status are filled only when username is non-empty;
            // otherwise both fields show "-".
            if (!data.username.isNullOrEmpty()) {
                name.text =
                    data.username + "  " + TextStyleUtils.maskMiddleChars(data.userPhone)

                // Fills hadApply with the "not" string when there is no previous class info, or
                // with the "had" string plus spaces that separate it from the "see" link appended
                // below.
                var statusStr = String.format(
                    context.resources.getString(R.string.hadApply),
                    kotlin.run {
                        if (data.beforeClassInfo == null) {
                            context.resources.getString(R.string.not)
                        } else {
                            context.resources.getString(R.string.had) + "      "
                        }
                    })
                status.text = "$statusStr"
                // Appends a green "see" label only when previous class info exists, which matches
                // the only case where a row tap is reported.
                if (data.beforeClassInfo != null) {
                    status.append(
                        TextStyleUtils.highlightText(
                            context.resources.getString(R.string.see),
                            context.resources.getString(R.string.see),
                            AppConfig.colorGreen,
                            1.0f
                        )
                    )
                }
                // A tap on the row reports type 0 only when beforeClassInfo is set; other taps are
                // ignored.
                itemView.setOnClickListener {
                    if (data.beforeClassInfo != null) {
                        l?.onItemClicked(0, data)
                    }
                }
            } else {
                name.text = "-"
                status.text = "-"
                // Holders are reused, so the listener from a row bound earlier must be removed
                // here or it would still fire for this row.
                itemView.setOnClickListener(null)
            }
            //在读状态 (1.在读 2.离校 3.入伍 4.实习 5.留级 6.留学 7.辍学  8.开除 9.升学
            // 10.转校 11.毕业)
            val statusInfo = when (data.studentStatusInformation) {
                1 -> context.resources.getString(R.string.onReading)
                2 -> context.resources.getString(R.string.outOfSchool)
                3 -> context.resources.getString(R.string.joinTheArmy)
                4 -> context.resources.getString(R.string.internship)
                5 -> context.resources.getString(R.string.stayInSchoolRoll)
                6 -> context.resources.getString(R.string.leaveForSchool)
                7 -> context.resources.getString(R.string.dropOut)
                8 -> context.resources.getString(R.string.expel)
                9 -> context.resources.getString(R.string.升学)
                10 -> context.resources.getString(R.string.转学)
                11 -> context.resources.getString(R.string.毕业)
                else -> ""
            }
            // An unknown code gives an empty statusInfo, so the label shows with no status text
            // and there is nothing to color.
            var rs = String.format(
                context.resources.getString(R.string.schoolRollStatus),
                statusInfo
            )
            readingStatus.text =
                SpanStringUtils.setTextColor(rs, statusInfo, AppConfig.colorText)

            // The text is the formatted amount, four spaces, then the detail string and ">>". The
            // outer call colors the trailing "   detail>>" part (three spaces, which is a
            // substring of the four-space gap) green, and the inner call colors the amount red.
            val costStr = String.format(
                context.resources.getString(R.string.欠费金额),
                TextStyleUtils.formatFloatMinDecimals(data.owedMoney)
            ) + "    " + context.getString(R.string.detail) + ">>"
            cost.text = SpanStringUtils.setTextColor(
                SpanStringUtils.setTextColor(
                    costStr,
                    TextStyleUtils.formatFloatMinDecimals(data.owedMoney),
                    AppConfig.colorRed
                ),
                "   " + context.getString(R.string.detail) + ">>",
                AppConfig.colorGreen
            )
            // The detail button is shown on every row, whatever the flags are.
            detail.visibility = View.VISIBLE
            if (isTeach) {
                btnDoIt.isEnabled = data.studentStatusInformation == 1
                btnDoIt.visibility = View.VISIBLE
            } else {
                btnDoIt.visibility = View.GONE
            }
            // Click listeners are set on every bind, even when the view is hidden, so they always
            // carry this row's bean.
            cost.setOnClickListener {
                l?.onItemClicked(4, data)
            }

            detail.setOnClickListener {
                l?.onItemClicked(3, data)
            }
            btnDoIt.setOnClickListener {  // 操作
                l?.onItemClicked(1, data)
            }
        }
    }
}
