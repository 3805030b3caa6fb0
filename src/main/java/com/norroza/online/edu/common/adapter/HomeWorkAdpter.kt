/*
 * Binds homework records into item_my_work rows: the title is rendered as HTML, a deadline or
 * commit-time line is shown, teacher and course details depend on workType, and the buttons and
 * click action depend on the checked state. Each click reports the row position and an action code
 * (SEE, REPEAT or ITEM) through one WorkItemClickListener. A score image is drawn at the left of
 * the title. It comes from studentTotalScore when present, otherwise from level 1 to 4. addData
 * appends to the list and refreshes the view, while clear only empties the list.
 */
package com.norroza.online.edu.common.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResHomeWorkList
import unnamed.AppConfig
import unnamed.BitmapUtils
import unnamed.TextStyleUtils

/**
 * 作业适配器
 */
class HomeWorkAdpter(private var mDataList: ArrayList<ResHomeWorkList.HomeWork>, private val context: Context?) : RecyclerView.Adapter<HomeWorkAdpter.ViewHolder>() {
    /**
     * Action codes passed to WorkItemClickListener.onItemClicked. SEE opens the work or its result
     * and REPEAT asks to redo it.
     */
    internal val SEE = 1
    internal val REPEAT = 2
    private val SEELAST = 3
    private val DELETE = -1

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivState = view.findViewById<ImageView>(R.id.ivState)
        private val ivStateOk = view.findViewById<ImageView>(R.id.ivStateOk)
        private val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        private val tvType = view.findViewById<TextView>(R.id.tvType)
        private val tvSubject = view.findViewById<TextView>(R.id.tvSubject)
        private val tvTime = view.findViewById<TextView>(R.id.tvTime)
        private val tv_delete = view.findViewById<TextView>(R.id.tv_delete)
        private val rlItem = view.findViewById<RelativeLayout>(R.id.rlItem)
        private val llBottom = view.findViewById<LinearLayout>(R.id.llBottom)
        private val btnReplay = view.findViewById<Button>(R.id.btnReplay)
        private val btnResult = view.findViewById<Button>(R.id.btnResult)
        private val vLine = view.findViewById<View>(R.id.vLine)
        @SuppressLint("SetTextI18n")
        fun setData(data: ResHomeWorkList.HomeWork, listener: WorkItemClickListener?, context: Context?) {
            setImgHtml(data.name, tvTitle)

            // With no commit time, the label shows the deadline with the deadline text highlighted
            // in AppConfig.colorRed. Once the work is committed, it shows the commit time instead.
            if (data.commitTime.isNullOrEmpty()) tvTime.text = TextStyleUtils.highlightText("${tvTime.context.getString(R.string.截止提交时间)}：${data.deadline}", data.deadline, AppConfig.colorRed, 1f)
            else tvTime.text = "${tvTime.context.getString(R.string.提交时间)}：${data.commitTime}"

            // workType 2 is a course assignment, which shows the course teacher, course name and
            // session. Any other value is treated as a class assignment, with the creator shown as
            // the teacher.
            if (data.workType == 2) {
                var workTypeText = tvType.context.getString(R.string.作业类型值, tvType.context.getString(R.string.课程作业))
                tvType.text = workTypeText + "\n" + tvType.context.getString(R.string.任课老师值, data.courseTeacherName)
                tvSubject.text = "${tvSubject.context.getString(R.string.课程名称)}：${data.courseName}"
                tvSubject.append("\n${tvSubject.context.getString(R.string.课程节次)}：${data.courseTimeData}")
            } else {
                tvType.text = tvType.context.getString(R.string.作业类型值, tvType.context.getString(R.string.班级作业))
                tvSubject.text = tvType.context.getString(R.string.任课老师值, data.createUserName)
            }
            // Holders are recycled, so the bottom bar, redo button and divider are hidden first
            // and then shown again only for checked "1". Otherwise a row bound earlier as "1"
            // would keep them.
            vLine.visibility = View.GONE
            btnReplay.visibility = View.GONE
            llBottom.visibility = View.GONE
            // checked "1" shows redo and result buttons, and the row and result button send SEE.
            // checked "0" makes the row send SEE. Any other value, null included, turns the time
            // text red and sends ITEM.
            when (data.checked) {
                "1" -> {
                    vLine.visibility = View.VISIBLE
                    llBottom.visibility = View.VISIBLE
                    btnReplay.visibility = View.VISIBLE

                    rlItem.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            listener?.onItemClicked(adapterPosition, SEE)
                        }
                    })
                    //重做
                    btnReplay.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            listener?.onItemClicked(adapterPosition, REPEAT)
                        }

                    })
                    btnResult.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            listener?.onItemClicked(adapterPosition, SEE)
                        }

                    })
                }
                "0" -> {
                    rlItem.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            listener?.onItemClicked(adapterPosition, SEE)
                        }
                    })

                }
                else -> {
                    tvTime.setTextColor(Color.parseColor(AppConfig.colorRed))
                    rlItem.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // 执行回调
                            listener?.onItemClicked(adapterPosition, ITEM)
                        }
                    })
                }
            }
            //添加分数
            var drawable: Drawable? = null
            // The run block runs only when studentTotalScore is null, because the let lambda ends
            // in an assignment and so returns Unit, not null. A score of 5.0 goes through
            // formatFloatMinDecimals and then into the 分值 string before it is drawn.
            data.studentTotalScore?.let { ss ->
                var drawableScoreStr = tvTitle.context.getString(R.string.分值, TextStyleUtils.formatFloatMinDecimals(ss))
                drawable = getScoreDrawable(drawableScoreStr)
            } ?: run {
                // Levels outside 1 to 4 leave drawable null, so the title shows no image.
                when (data.level) {
                    1 -> {
                        drawable = BitmapUtils().getDrawableWithBounds(context!!, R.drawable.work_level1)
                    }
                    2 -> {
                        drawable = BitmapUtils().getDrawableWithBounds(context!!, R.drawable.work_level2)
                    }
                    3 -> {
                        drawable = BitmapUtils().getDrawableWithBounds(context!!, R.drawable.work_level3)
                    }
                    4 -> {
                        drawable = BitmapUtils().getDrawableWithBounds(context!!, R.drawable.work_level4)
                    }
                    else -> { // 不处理
                    }
                }
            }
            // setCompoundDrawables uses the bounds already set on the drawable, which both sources
            // provide. Passing null clears an image left over from a recycled row.
            tvTitle.setCompoundDrawables(drawable, null, null, null)
        }
    }

    interface WorkItemClickListener {
        fun onItemClicked(pos: Int, type: Int)
    }

    /**
     * Action code sent for rows whose checked value is neither "1" nor "0".
     */
    internal var ITEM = 0

    private var mListener: WorkItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: HomeWorkAdpter.ViewHolder, position: Int) {
        // Passes the adapter's constructor context, which setData uses to load the level
        // drawables.
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeWorkAdpter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_work, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: WorkItemClickListener) {
        mListener = listener
    }

    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends rather than replaces. It then redraws every row, since notifyDataSetChanged gives no
     * finer change information.
     */
    fun addData(dataList: ArrayList<ResHomeWorkList.HomeWork>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setImgHtml(txt: String, view: TextView) {
        // Titles with an image tag go to TextStyleUtils.setHtmlText together with the context.
        // Other titles are parsed directly with Html.fromHtml.
        if (txt.contains("<img"))
            TextStyleUtils.setHtmlText(txt, view, context)
        else view.text = Html.fromHtml(txt)
    }

    /**
     * 获取分值Drawable
     */
    private fun getScoreDrawable(text: String): Drawable? {
        // Renders the text onto a bitmap that fits it exactly, so it can sit beside the title as a
        // compound drawable. It returns null when the context is null.
        context?.let { ctx ->
            // 创建一个Paint对象，用于设置文字的样式
            val textPaint = Paint().apply {
                color = ctx.resources.getColor(R.color.green_txt)
                // 13 is in sp. With scaledDensity 2.0 the text size becomes 26 px.
                textSize = 13f * ctx.resources.displayMetrics.scaledDensity
                isAntiAlias = true
                typeface = Typeface.DEFAULT_BOLD  // 设置为加粗字体
            }

            // 计算文字的宽度和高度
            val textWidth = textPaint.measureText(text).toInt()
            val fmi: Paint.FontMetrics = textPaint.fontMetrics
            // Ascent is negative, so the height covers the full span. For example, an ascent of
            // -24 and a descent of 6 give a height of 30.
            val textHeight = (fmi.descent - fmi.ascent).toInt()

            // 创建一个Bitmap对象，用于绘制文本图像
            val bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            // 在Canvas上绘制文本
            val x = 0f
            // Puts the baseline at -ascent, 24 in the example above, so the tops of the glyphs
            // start at row 0 and the descenders end at the bottom edge.
            val y = -fmi.ascent
            canvas.drawText(text, x, y, textPaint)

            // 创建一个Drawable对象，将Bitmap作为其内容
            return BitmapDrawable(ctx.resources, bitmap).apply {
                // 设置Drawable的边界为文本图像的大小
                setBounds(0, 0, textWidth, textHeight)
            }
        }
        return null
    }
}
