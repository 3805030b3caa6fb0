package com.norroza.online.edu.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Vertical progress line beside a list of nodeNum rows: one node per row, centred in its slot of
 * height / nodeNum. The first progressNodeNum nodes and the line between them are drawn as
 * reached, the rest in grey.
 */
class VerticalSeek @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val reachedColor = Color.parseColor("#09AD85")
    private var normalColor = Color.parseColor("#E5E5E5")
    private var nodeNum = 0
    private var progressNodeNum = 0

    fun setNodeNum(num: Int) {
        nodeNum = num
        invalidate()
    }

    fun setProgressNodeNum(num: Int) {
        progressNodeNum = num
        invalidate()
    }

    /**
     * Colour of the nodes not reached yet.
     */
    fun setNormalPointColor(color: Int) {
        normalColor = color
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize((16 * density).toInt(), widthMeasureSpec), getDefaultSize(suggestedMinimumHeight, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (nodeNum <= 0) return
        val cx = width / 2f
        val slot = height.toFloat() / nodeNum
        val radius = 4 * density
        val reached = progressNodeNum.coerceIn(0, nodeNum)
        paint.strokeWidth = 2 * density
        // The line runs from the first node to the last one.
        val firstY = slot / 2
        val lastY = height - slot / 2
        paint.color = normalColor
        canvas.drawLine(cx, firstY, cx, lastY, paint)
        if (reached > 1) {
            paint.color = reachedColor
            canvas.drawLine(cx, firstY, cx, firstY + (reached - 1) * slot, paint)
        }
        for (i in 0 until nodeNum) {
            paint.color = if (i < reached) reachedColor else normalColor
            canvas.drawCircle(cx, firstY + i * slot, radius, paint)
        }
    }
}
