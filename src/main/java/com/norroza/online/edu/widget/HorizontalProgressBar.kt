/*
 * Draws a horizontal seek bar with three parts: a thin track between minX and maxX, a filled
 * segment from minX up to moveX, and a thumb bitmap centred on moveX. onMeasure turns the view
 * width and thumb width into the two track ends. moveX is the one position shared by touch
 * handling, setProgress and drawing. While dragging and on release, a percentage derived from
 * moveX goes to a ProgressMoveListener. STATUS picks the colours and hides the thumb for NONE;
 * outside ENABLE, a drag follows the finger only at or left of where it went down.
 */
package com.norroza.online.edu.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.norroza.online.edu.R
import unnamed.BitmapUtils
import unnamed.LogUtil

class HorizontalProgressBar(context: Context, attrs: AttributeSet) : View(context, attrs) {
    
    private var mStatus = STATUS.ENABLE
    private var maxX = 0f
    private var minX = 0f
    private var moveX = 0f
    private var btnX = 0f
    private var mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var dPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var drawableLst: StateListDrawable? = null
    private val thumbPic: Bitmap?
    private var bitWith = 0
    private var onTouchSpace = false
    private var onMoveListener: ProgressMoveListener? = null
    private var isOnTouch = false
    private var touchX = 0f
    /**
     * The track is drawn first, then the filled segment over it, then the thumb on top.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawAllBar(canvas)
        drawProgressBar(canvas)
        if (mStatus != STATUS.NONE) {//无状态
            drawPoint(canvas)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Both ends are inset by half the thumb width so a thumb centred at either end stays
        // inside the view; for example, width 220 and thumb 20 give minX 10 and maxX 210.
        maxX = measuredWidth - (bitWith / 2).toFloat()
        minX = (bitWith / 2).toFloat()
        //设置默认值
        if (moveX == 0f) {
            moveX = (bitWith / 2).toFloat()
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isOnTouch = true
                touchX = event.x
                // The hit test covers only the thumb's horizontal span, using the btnX from the
                // last drawPoint, and ignores the vertical position.
                onTouchSpace = (event.x >= btnX
                        && event.x <= btnX + bitWith)
                // Returning true claims the gesture so later MOVE and UP events keep arriving.
                return true
            }
            MotionEvent.ACTION_MOVE ->                 //判断点击在小点不再移动
                if (onTouchSpace) {
                    if (mStatus === STATUS.ENABLE) {
                        // The finger position is clamped, then mapped to a percentage: with minX
                        // 10, maxX 210, thumb 20 and finger at 110, (110 - 10) / 200 * 100 gives
                        // 50. bitWith / 2 is integer division, so an odd thumb width rounds its
                        // half down.
                        moveX = if (event.x < minX) minX else if (event.x > maxX) maxX else event.x
                        onMoveListener?.onMove(((moveX - bitWith / 2) / (maxX - minX) * 100).toInt())
                        invalidate()
                    } else {
                        // only follow the finger when it moves back towards the start
                        if (!(touchX < event.x)) {
                            moveX = if (event.x < minX) minX else if (event.x > maxX) maxX else event.x
                            onMoveListener?.onMove(((moveX - bitWith / 2) / (maxX - minX) * 100).toInt())
                            invalidate()
                        }
                    }
                    return true
                }
            MotionEvent.ACTION_CANCEL -> isOnTouch = false
            MotionEvent.ACTION_UP -> {
                isOnTouch = false
                if (mStatus === STATUS.ENABLE) {
                    // Release reports the final percentage by the same formula; when not ENABLE,
                    // it is reported only if the finger lifts at or left of the down point.
                    onMoveListener?.stopMove(((moveX - bitWith / 2) / (maxX - minX) * 100).toInt())
                    invalidate()
                } else {
                    if (!(touchX < event.x)) {
                        onMoveListener?.stopMove(((moveX - bitWith / 2) / (maxX - minX) * 100).toInt())
                        invalidate()
                    }
                }
            }
        }
        // A MOVE that did not start on the thumb, CANCEL and UP all end here unconsumed.
        return false
    }

    private fun drawPoint(canvas: Canvas) {
        // btnX is the thumb's left edge, computed with the bitWith from before this draw, and the
        // next ACTION_DOWN hit test uses it.
        btnX = moveX - bitWith / 2
        bitWith = thumbPic!!.width
        canvas.drawBitmap(thumbPic, btnX, (height.toFloat() - thumbPic.height) / 2, dPaint)
    }

    private fun drawAllBar(canvas: Canvas) {
        mPaint.style = Paint.Style.FILL
        mPaint.strokeWidth = 1f
        mPaint.color = when (mStatus) {
            STATUS.ENABLE -> resources.getColor(R.color.alphaGreen)
            STATUS.DISABLE -> resources.getColor(R.color.lineColor)
            else -> resources.getColor(R.color.alphaGreen)
        }
        // The track is a 2 px band centred vertically, in the status colour; NONE uses the same
        // colour as ENABLE.
        canvas.drawRoundRect(
            RectF(minX, (height / 2 - 1).toFloat(), maxX, (height / 2 + 1).toFloat()),
            2f, 2f, mPaint
        )
    }

    private fun drawProgressBar(canvas: Canvas) {
        mPaint.color = when (mStatus) {
            STATUS.ENABLE -> resources.getColor(R.color.green_txt)
            STATUS.DISABLE -> resources.getColor(R.color.white)
            else -> resources.getColor(R.color.green_txt)
        }
        mPaint.style = Paint.Style.FILL
        mPaint.strokeWidth = 1f
        // The same 2 px band, running only from minX to the thumb centre.
        canvas.drawRoundRect(
            RectF(minX, (height / 2 - 1).toFloat(), moveX, (height / 2 + 1).toFloat()),
            2f, 2f, mPaint
        )
    }

    fun setOnMoveListener(onMoveListener: ProgressMoveListener) {
        this.onMoveListener = onMoveListener
    }

    fun setStatus(status: STATUS) {
        mStatus = status
        invalidate()
    }

    /**
     * 设置进度条
     */
    fun setProgress(pro: Int) { //判断拖动时不移动进度条
        LogUtil.error("video progress===$pro")
        // Updates that arrive while a finger is down are dropped, so outside progress cannot pull
        // the thumb away during a drag.
        if (isOnTouch) return
        if (pro < 0 || 100 < pro) {
            LogUtil.error("progress should in 0 to 100")
        } else {
            // 100 and 0 snap exactly to the two ends; 0 goes through reset, which also redraws.
            if (pro == 100) {
                moveX = maxX
            } else if (pro == 0) {
                reset()
            } else {
                // This is the inverse of the touch formula: with thumb 20 and track 10 to 210,
                // progress 25 puts moveX at 10 + 200 * 0.25 = 60.
                moveX = bitWith / 2 + (maxX - minX) * (pro / 100f)
            }
            invalidate()
        }
    }

    fun reset() {
        // Puts the thumb centre back at the left end, the same spot as minX.
        moveX = bitWith / 2.toFloat()
        btnX = 0f
        invalidate()
    }

    enum class STATUS {
        DISABLE,
        ENABLE, NONE
    }

    interface ProgressMoveListener {
        /**
         * 手势移动监听
         */
        fun onMove(progress: Int)

        /**
         * 手势离开进度条
         */
        fun stopMove(progress: Int)
    }

    /**
     * The thumb bitmap is loaded once here, so its width is known before onMeasure derives minX
     * and maxX.
     */
    init {
        val bitmapUtils = BitmapUtils()
        val drawable = resources.getDrawable(R.mipmap.icon_status1)
        thumbPic = bitmapUtils.toBitmap(drawable)
        bitWith = thumbPic!!.width
    }
}
