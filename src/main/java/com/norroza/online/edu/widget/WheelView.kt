package com.norroza.online.edu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.Scroller
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Vertical picker wheel: shows a few items of its data with the chosen one in the middle between
 * two lines. Drag or fling to turn it; it always stops on an item. getCenterItem returns the item
 * in the middle.
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val items = ArrayList<Any?>()
    private val density = resources.displayMetrics.density
    private val itemHeight = 40 * density
    private val visibleCount = 5
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#E5E5E5")
        strokeWidth = density
    }
    private val scroller = Scroller(context)
    private val minFling = ViewConfiguration.get(context).scaledMinimumFlingVelocity
    private var velocityTracker: VelocityTracker? = null
    private var lastY = 0f

    // Scroll distance from the first item; item i is centred at offset i * itemHeight.
    private var offset = 0f

    fun setData(list: ArrayList<*>) {
        items.clear()
        items.addAll(list)
        offset = offset.coerceIn(0f, maxOffset())
        invalidate()
    }

    fun setCenterItem(index: Int) {
        scroller.forceFinished(true)
        offset = (index.coerceIn(0, (items.size - 1).coerceAtLeast(0)) * itemHeight)
        invalidate()
    }

    fun getCenterItem(): Any? {
        if (items.isEmpty()) return null
        return items[centerIndex()]
    }

    private fun centerIndex(): Int = (offset / itemHeight).roundToInt().coerceIn(0, items.size - 1)

    private fun maxOffset(): Float = ((items.size - 1).coerceAtLeast(0)) * itemHeight

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val h = resolveSize((itemHeight * visibleCount).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val cx = width / 2f
        for (i in items.indices) {
            val y = centerY + i * itemHeight - offset
            if (y < -itemHeight || y > height + itemHeight) continue
            // Items shrink and fade with their distance from the middle.
            val ratio = (1f - abs(y - centerY) / (itemHeight * (visibleCount / 2 + 1))).coerceIn(0f, 1f)
            textPaint.textSize = (14 + 4 * ratio) * density
            textPaint.color = if (abs(y - centerY) < itemHeight / 2) Color.parseColor("#333333") else Color.parseColor("#999999")
            textPaint.alpha = (80 + 175 * ratio).toInt()
            val fm = textPaint.fontMetrics
            canvas.drawText(items[i]?.toString() ?: "", cx, y - (fm.ascent + fm.descent) / 2f, textPaint)
        }
        canvas.drawLine(0f, centerY - itemHeight / 2, width.toFloat(), centerY - itemHeight / 2, linePaint)
        canvas.drawLine(0f, centerY + itemHeight / 2, width.toFloat(), centerY + itemHeight / 2, linePaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (items.isEmpty()) return false
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain()
        velocityTracker?.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                scroller.forceFinished(true)
                lastY = event.y
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                offset = (offset + lastY - event.y).coerceIn(0f, maxOffset())
                lastY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                velocityTracker?.computeCurrentVelocity(1000)
                val vy = velocityTracker?.yVelocity ?: 0f
                velocityTracker?.recycle()
                velocityTracker = null
                if (abs(vy) > minFling) {
                    scroller.fling(0, offset.toInt(), 0, -vy.toInt(), 0, 0, 0, maxOffset().toInt())
                    // Let the fling end on an item.
                    val target = ((scroller.finalY / itemHeight).roundToInt() * itemHeight).coerceIn(0f, maxOffset())
                    scroller.finalY = target.toInt()
                } else {
                    val target = centerIndex() * itemHeight
                    scroller.startScroll(0, offset.toInt(), 0, (target - offset).toInt(), 200)
                }
                postInvalidateOnAnimation()
            }
        }
        return true
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.currY.toFloat().coerceIn(0f, maxOffset())
            if (scroller.isFinished) offset = centerIndex() * itemHeight
            postInvalidateOnAnimation()
        }
    }
}
