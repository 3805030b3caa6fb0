/*
 * Shows a read-only detail card for one re-sign request. Each constructor inflates the layout and
 * sets up a three-column image grid. initDetail then fills in the name, reason and status icon,
 * builds key/value strings and adds each as a row. When there are photos, initFiles splits them
 * into pic and setAdapter binds that list to the grid, and thumbnail taps go out through
 * onImgClick.
 */
package com.norroza.online.edu.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.sign.ResTReSignList
import com.norroza.online.edu.common.adapter.ImgAdapter
import unnamed.getRes
import unnamed.keyValue
import unnamed.resKeyValue

class ReSignDetail : LinearLayout {

    companion object {
        private var TAG = "ReSignDetail"
    }

    /**
     * Image URLs shown in the grid. initFiles clears and refills this list, and onImgClick
     * receives the same list instance.
     */
    private val pic = ArrayList<String>()
    /**
     * Receives the full URL list and the tapped index. While it is null, taps do nothing.
     */
    var onImgClick: ((ArrayList<String>, Int) -> Unit)? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.attendance_detail, this, true)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = GridLayoutManager(context, 3)
    }

    /**
     * 初始化补签申请详细信息展示
     */
    fun initDetail(detail: ResTReSignList.ListBean) {
        findViewById<TextView>(R.id.tvName).keyValue(R.string.申请人, detail.username)
        findViewById<TextView>(R.id.tvReason).keyValue(R.string.补卡原因, detail.description)
        when (detail.checkStatus) {
            1 -> findViewById<ImageView>(R.id.ivState).setImageDrawable(context.resources.getDrawable(R.mipmap.status_dsh))//待审核
            3 -> findViewById<ImageView>(R.id.ivState).setImageDrawable(context.resources.getDrawable(R.mipmap.status_wtg))//未通过
            else -> findViewById<ImageView>(R.id.ivState).setImageDrawable(context.resources.getDrawable(R.mipmap.status_ytg))//已通过和其他状态
        }
        // Only values longer than five characters show the file section. Shorter or empty values
        // leave llFile at its layout-defined visibility.
        if (detail.photoUrl.length > 5)
            initFiles(detail.photoUrl)
        val contents = ArrayList<String>()
        contents.add(context.keyValue(R.string.signInRecord, detail.signName))
        contents.add(context.keyValue(R.string.Class, detail.signClass))
        // If the content already contains the Class label, it is shown as the sign type. Otherwise
        // it is shown as a course name, with the lesson-sign-in type.
        if (detail.signContent.contains(context.getRes(R.string.Class)))
            contents.add(context.keyValue(R.string.signType, detail.signContent))
        else {
            contents.add(context.resKeyValue(R.string.signType, R.string.lessonSignIn))
            contents.add(context.keyValue(R.string.课程名称, detail.signContent))
            // The let returns weekNumber, so this block runs only when both times and weekNumber
            // are non-null.
            detail.times?.let { detail.weekNumber }?.run {
                val week = context.getString(R.string.周次值, detail.weekNumber)
                // Values 1 to 6 map to Monday through Saturday, and any other value, such as 0 or
                // 7, falls through to Sunday.
                val day = when (detail.dayWeek) {
                    1 -> context.getRes(R.string.周一)
                    2 -> context.getRes(R.string.周二)
                    3 -> context.getRes(R.string.周三)
                    4 -> context.getRes(R.string.周四)
                    5 -> context.getRes(R.string.周五)
                    6 -> context.getRes(R.string.周六)
                    else -> context.getRes(R.string.周日)
                }
                // For example, dayWeek 3 with times "3-4" gives the week text, 周三 and 3-4, joined
                // by two spaces each.
                val lessonTime = "${week}  ${day}  ${detail.times}"
                contents.add(context.keyValue(R.string.课程节次, lessonTime))
            }
        }
        contents.forEach {
            // Rows are appended in list order after whatever llContent already holds.
            findViewById<LinearLayout>(R.id.llContent).addView(initContent(it))
        }
    }

    private fun initContent(content: String): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_attendance, null, true)
        val tvK = view.findViewById<TextView>(R.id.tvKey)
        val tvV = view.findViewById<TextView>(R.id.tvValue)
        if (content.contains("："))
            // The text is split on the full-width colon. "A：B" sets key "A：" and value "B". "A："
            // drops its trailing empty piece, so only the key is set. Any third piece is ignored.
            content.split("：".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().let {
                tvK.text = it[0] + "："
                if (it.size > 1) tvV.text = it[1]
            }
        else tvK.text = content
        return view
    }

    private fun initFiles(imgs: String) {
        findViewById<LinearLayout>(R.id.llFile).visibility = View.VISIBLE
        pic.clear()
        // Trailing empty pieces are dropped, so "a,b," gives two URLs, but an empty piece between
        // two commas is kept.
        imgs.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().forEach {
            pic.add(it)
        }
        setAdapter()
    }

    /**
     *设置adapter
     */
    private fun setAdapter() {
        val adapter = ImgAdapter(pic, context)
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                onImgClick?.invoke(pic, pos)
            }
        })
        adapter.setEditable(View.GONE)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
    }
}
