/*
 * Shows a list of TeachPlace rows whose number and name fields depend on the current PlaceType,
 * with labels coloured #333333 through SpanStringUtils. When hasTime is on, each row compares
 * passableWriteTime with the server's current time (or the device clock if that is missing). If
 * that time is still ahead, the add button is hidden and clicks show a wait message. Otherwise,
 * clicks on the add button or the row go to the listener. Every setter redraws the whole list, so
 * a type or hasTime change applies to all rows at once.
 */
package com.norroza.online.edu.common.adapter.images_manage

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.images_manage.ChoicePlaceBean
import com.norroza.online.edu.base.CustomClickListener
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.utils.SpanStringUtils

import unnamed.DateUtils
import unnamed.ToastUtils

class ChoicePlaceListAdapter(
    private var mDataList: ArrayList<ChoicePlaceBean.TeachPlace>, private val context: Context?
) : RecyclerView.Adapter<ChoicePlaceListAdapter.ViewHolder>() {
    private var mListener: ChoicePlaceListAdapter.ChoicePlaceItemClickListener? = null
    private var isChecked: Boolean = false

    /**
     * Starts as AREA until setType is called.
     */
    private var type: PlaceType = PlaceType.AREA
    private var hasTime: Boolean = false
    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val o = mDataList[position]
        holder.setData(o, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_choice_place_list, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: ChoicePlaceItemClickListener?) {
        this.mListener = mListener
    }

    interface ChoicePlaceItemClickListener {
        fun onItemClicked(pos: Int, data: ChoicePlaceBean.TeachPlace)
    }

    //clear data
    fun clear() {
        mDataList.clear()
    }

    fun isChecked(isChecked: Boolean) {
        this.isChecked = isChecked
        notifyDataSetChanged()
    }

    fun addData(dataList: ArrayList<ChoicePlaceBean.TeachPlace>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setType(type: PlaceType) {
        this.type = type
        notifyDataSetChanged()
    }

    fun hasTime(hasTime: Boolean) {
        this.hasTime = hasTime
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tv_name)
        private val num: TextView = view.findViewById(R.id.tv_class_num)
        private val tvPlace = view.findViewById<TextView>(R.id.tv_num)
        private val add = view.findViewById<TextView>(R.id.tv_add)
        private val tvTime = view.findViewById<TextView>(R.id.tv_time)
        @SuppressLint("SetTextI18n")
        fun setData(data: ChoicePlaceBean.TeachPlace, listener: ChoicePlaceItemClickListener?, context: Context?) {
            // With a campus name the prefix ends in a newline, so the place name goes on the next
            // line; with a null or empty name the prefix is empty.
            val campus = if (data.campusName.isNullOrEmpty()) {
                ""
            } else {
                "${context?.getString(R.string.campus)}：${data.campusName}\n"
            }
            // The else branch covers DORMITORY and any type other than AREA and CLASSROOM.
            val place = when (type) {
                PlaceType.AREA -> {
                    num.text =
                        (SpanStringUtils.setTextColor("${context?.getString(R.string.编号)}：${data.areaNumber}", "${context?.getString(R.string.编号)}", "#333333"))
                    campus + "${context?.getString(R.string.公区名称)}：" + data.name
                }

                PlaceType.CLASSROOM -> {
                    num.text =
                        (SpanStringUtils.setTextColor("${context?.getString(R.string.编号)}：${data.placeNumber}", "${context?.getString(R.string.编号)}", "#333333"))
                    // Building and number are joined with a space, e.g. "A" and "101" give "A
                    // 101", before being formatted into the string resource.
                    campus + (context?.getString(R.string.教室名称值, data.teachingBuilding + " " + data.number))
                }

                else -> {
                    num.text =
                        (SpanStringUtils.setTextColor("${context?.getString(R.string.编号)}：${data.dormitoryNumber}", "${context?.getString(R.string.编号)}", "#333333"))
                    campus + (context?.getString(R.string.宿舍名称值, data.dormitoryName + " " + data.name))
                }
            }

            // The campus label is coloured first, and that result is passed again to colour the
            // name label that matches the type.
            val string = SpanStringUtils.setTextColor(place, "${context?.getString(R.string.campus)}", "#333333")
            tvPlace.text = (SpanStringUtils.setTextColor(
                string,
                if (type == PlaceType.AREA) {
                    "${context?.getString(R.string.公区名称)}"
                } else if (type == PlaceType.CLASSROOM) {
                    "${context?.getString(R.string.教室名称)}"
                } else {
                    "${context?.getString(R.string.宿舍名称)}"
                }, "#333333"
            )
                    )
            tvName.text =
                (SpanStringUtils.setTextColor("${context?.getString(R.string.instructor)}：${data.username}", "${context?.getString(R.string.instructor)}", "#333333"))
            // the add button stays hidden until the passable write time is reached
            if (hasTime) {
                // A null or non-positive time means no wait, so the button shows and the hint is
                // cleared.
                if (data.passableWriteTime == null || data.passableWriteTime!! <= 0) {
                    add.visibility = View.VISIBLE
                    tvTime.text = ""
                } else if (data.passableWriteTime!! > (MyApplication.getInstance()?.serverNowTime
                        ?: System.currentTimeMillis())
                ) {
                    // INVISIBLE rather than GONE keeps the button's space while the hint gives the
                    // time when filing opens.
                    add.visibility = View.INVISIBLE
                    tvTime.text = "请于" + DateUtils.formatMinute(data.passableWriteTime!!) + "后再填报"
                } else {
                    add.visibility = View.VISIBLE
                    tvTime.text = ""
                }
            }
            // The add button and the whole row run the same time check when clicked.
            add.setOnClickListener(object : CustomClickListener() {
                override fun onNoDoubleClick(v: View) {
                    if (hasTime) {
                        // The time is checked again at click time because it may have passed since
                        // bind. It uses >=, so when passableWriteTime equals now (both 1000), the
                        // row shows the button (1000 > 1000 is false) but the click still shows
                        // the toast.
                        if (data.passableWriteTime != null && data.passableWriteTime!! >= (MyApplication.getInstance()?.serverNowTime
                                ?: System.currentTimeMillis())
                        ) {
                            ToastUtils.showFormattedToast("请于" + DateUtils.formatMinute(data.passableWriteTime!!) + "后再填报")
                        } else {
                            listener?.onItemClicked(adapterPosition, data)
                        }
                    } else {
                        // Without hasTime every click goes straight to the listener; with no
                        // listener the click does nothing.
                        listener?.onItemClicked(adapterPosition, data)
                    }
                }
            })
            // The handler is attached on every bind, so a recycled row always closes over its
            // current data.
            itemView.setOnClickListener(object : CustomClickListener() {
                override fun onNoDoubleClick(v: View) {
                    if (hasTime) {
                        if (data.passableWriteTime != null && data.passableWriteTime!! >= (MyApplication.getInstance()?.serverNowTime
                                ?: System.currentTimeMillis())
                        ) {
                            ToastUtils.showFormattedToast("请于" + DateUtils.formatMinute(data.passableWriteTime!!) + "后再填报")
                        } else {
                            listener?.onItemClicked(adapterPosition, data)
                        }
                    } else {
                        listener?.onItemClicked(adapterPosition, data)
                    }
                }
            })
        }

    }

    /**
     * Only AREA and CLASSROOM are checked by name; DORMITORY uses the fallback branches for its
     * fields and labels.
     */
    enum class PlaceType {
        AREA, DORMITORY, CLASSROOM
    }
}
