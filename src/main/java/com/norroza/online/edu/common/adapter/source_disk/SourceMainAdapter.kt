/*
 * Binds a list of PublicSource records into swipeable rows of item_source_main. Each row shows the
 * name, author, download count, uploader or publisher, update date, a status label and a cover
 * image. Callers fill the list with addData and switch swipe-to-delete on or off for all rows with
 * setEditable. The inner ViewHolder reads the adapter's editable flag and listener on every bind.
 * Taps go out through ItemClickListener with type -1 from the delete button and 0 from the rlHot
 * area.
 */
package com.norroza.online.edu.common.adapter.source_disk

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.PublicSource
import com.norroza.online.edu.widget.SwipeMenuLayout
import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.glide
import unnamed.isPrivateSeverPath
import unnamed.txtRes
import unnamed.privateSign

/**
 * The adapter keeps and changes the list it is given, so the caller's ArrayList and the adapter's
 * rows stay the same object.
 */
class SourceMainAdapter(private var mDataList: ArrayList<PublicSource>, private var context: Context?) :
    RecyclerView.Adapter<SourceMainAdapter.ViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called; taps are then dropped, because setData
     * calls it with a safe call.
     */
    private var mListener: ItemClickListener? = null
    /**
     * Read by every ViewHolder at bind time, so changing it needs a full refresh, which
     * setEditable does.
     */
    private var editable: Boolean = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_source_main, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position],mListener)
    }

    /**
     * Marks every row whose id equals dId and clears all others. With ids 4, 7, 7 and dId 7, the
     * last two rows end up selected.
     */
    private fun selectedOne(dId: Int) {
        mDataList.forEach {
            it.isSelected = it.id == dId
        }
        notifyDataSetChanged()
    }
    fun setOnItemClickListener(mListener: ItemClickListener?) {
        this.mListener = mListener
    }
    fun setEditable(editable: Boolean) {
        this.editable = editable
        notifyDataSetChanged()
    }

    /**
     * Empties the list without notifying the view; a later addData call triggers the full refresh.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData( dataList:ArrayList<PublicSource>){
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val state: ImageView = view.findViewById(R.id.ivState)
        private val lesson: ImageView = view.findViewById(R.id.ivLesson)
        private val tvState: TextView = view.findViewById(R.id.tvState)
        private val tvLessonName: TextView = view.findViewById(R.id.tvLessonName)
        private val tvTeacher: TextView = view.findViewById(R.id.tvTeacher)
        private val tvDown: TextView = view.findViewById(R.id.tvDown)
        private val tvPress: TextView = view.findViewById(R.id.tvPress)
        private val tvDate: TextView = view.findViewById(R.id.tvDate)
        private val tv_delete:TextView=view.findViewById(R.id.tv_delete)
        private val swp= view.findViewById<SwipeMenuLayout>(R.id.swpLayout)
        private val rlHot=view.findViewById<RelativeLayout>(R.id.rlHot)

        @SuppressLint("SetTextI18n")
        fun setData(data: PublicSource,listener: ItemClickListener?) {
            // Rows can only be swiped open to reach the delete button while the adapter is
            // editable.
            swp.setSwipeEnable(editable)

            // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
            // between rows.
            state.visibility=if(data.great==1) View.VISIBLE else View.INVISIBLE
            tvLessonName.text=data.name
            tvTeacher.text = data.author
            tvDown.text = data.downloads.toString()
            // 有上传人时以高亮颜色显示上传人，否则显示发布人
            tvPress.text = if (!data.uploadUserName.isNullOrEmpty()) {
                tvPress.setTextColor(Color.parseColor(AppConfig.colorGreen))
                data.uploadUserName
            } else data.publisher
            // The prefix comes from resources, and DateUtils.formatDay formats the record's update
            // date.
            tvDate.text = tvDate.context.getString(R.string.updateDate) + "：" + DateUtils.formatDay(data.updateDate)
            // Only statuses 2 and 3 show a label, offlined or deleted; status 1 hides it.
            when (data.bookStatus) {
                1 -> {
                    tvState.text = ""
                    tvState.visibility = View.GONE
                }
                2 -> {
                    tvState.run {
                        this.txtRes(R.string.offlined)
                        visibility = View.VISIBLE
                    }
                }
                3 -> {
                    tvState.run {
                        this.txtRes(R.string.deleted)
                        visibility = View.VISIBLE
                    }
                }
            }

            // 未带签名的封面地址需先签名再加载
            if (data.frontCover.isPrivateSeverPath() && !data.frontCover.contains("Signature")){
                // The signed address is used only for loading and is not written back to the
                // record.
                val s = data.frontCover.privateSign()
                lesson.glide(s)
            }else {
                lesson.glide(data.frontCover)
            }
            //点击删除
            tv_delete.setOnClickListener {
                // The listener receives the type code and the record itself, not a position, so it
                // has to find the row by its data.
                listener?.onItemClicked(-1,data)
            }
            rlHot.setOnClickListener {
                listener?.onItemClicked(0,data)
            }

        }

    }

    interface ItemClickListener {
        fun onItemClicked(type: Int, data: PublicSource)
    }

}
