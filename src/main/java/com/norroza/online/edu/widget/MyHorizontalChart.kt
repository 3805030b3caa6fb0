package com.norroza.online.edu.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Horizontal bar chart: one row per BarItem with its label on the left, a bar in the row's colour
 * and the value with its unit after the bar. Bars of "%" items are measured against 100, the others
 * against the largest value.
 */
class MyHorizontalChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    class BarItem(val label: String, val value: Float, val unit: String)

    private val density = resources.displayMetrics.density
    private val items = ArrayList<BarItem>()
    private var colors = IntArray(0)
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#666666")
        textSize = 12 * density
    }
    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#333333")
        textSize = 12 * density
    }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private val rowHeight = 44 * density

    fun setData(data: List<BarItem>, colorArray: IntArray) {
        items.clear()
        items.addAll(data)
        colors = colorArray
        requestLayout()
        invalidate()
    }

    private fun valueOf(item: BarItem): Float = if (item.value.isNaN()) 0f else item.value

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val h = resolveSize((rowHeight * items.size).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (items.isEmpty()) return
        // The label column is as wide as the widest label line.
        var labelWidth = 0f
        items.forEach { it.label.split("\n").forEach { line -> labelWidth = maxOf(labelWidth, labelPaint.measureText(line)) } }
        val gap = 8 * density
        val valueWidth = items.maxOf { valuePaint.measureText(text(it)) } + gap
        val barLeft = paddingLeft + labelWidth + gap
        val barSpace = (width - paddingRight - barLeft - valueWidth).coerceAtLeast(0f)
        val maxCount = items.filter { it.unit != "%" }.maxOfOrNull { valueOf(it) } ?: 0f
        val barHeight = 12 * density
        items.forEachIndexed { i, item ->
            val cy = paddingTop + rowHeight * i + rowHeight / 2
            val lines = item.label.split("\n")
            val lineH = labelPaint.fontSpacing
            var y = cy - lineH * (lines.size - 1) / 2 - (labelPaint.ascent() + labelPaint.descent()) / 2
            lines.forEach { line ->
                canvas.drawText(line, paddingLeft.toFloat(), y, labelPaint)
                y += lineH
            }
            val max = if (item.unit == "%") 100f else maxCount
            val ratio = if (max > 0) (valueOf(item) / max).coerceIn(0f, 1f) else 0f
            rect.set(barLeft, cy - barHeight / 2, barLeft + barSpace * ratio, cy + barHeight / 2)
            barPaint.color = if (colors.isNotEmpty()) colors[i % colors.size] else Color.parseColor("#09AD85")
            canvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, barPaint)
            canvas.drawText(text(item), rect.right + gap, cy - (valuePaint.ascent() + valuePaint.descent()) / 2, valuePaint)
        }
    }

    private fun text(item: BarItem): String {
        val v = valueOf(item)
        val s = if (v == v.toInt().toFloat()) v.toInt().toString() else String.format("%.1f", v)
        return s + item.unit
    }
}
