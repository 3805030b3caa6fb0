/*
 * Draws a drag-to-verify slider: an outlined box as wide as the view, a coloured outline and
 * translucent fill from the left edge to moveX, a thumb bitmap whose left edge sits at moveX, and
 * a status tip centred in the filled part. A drag that starts on the thumb moves moveX and streams
 * the raw pixel position to a SliderMoveListener, and lifting the finger calls stopMove. The
 * caller then sets SUCCESS or FAIL, which changes the icon, colours and text; NORMAL puts the
 * slider back at zero.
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
import unnamed.DensityUtil

class HorizontalSlider(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private var maxX = 0f
    private var moveX = 0f
    private var minX = 0f
    private var btnX = 0f
    private var mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var dPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var tPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var drawableLst: StateListDrawable? = null
    private var onTouchSpace = false
    private var onMoveListener: SliderMoveListener? = null
    private var bitWith = 0
    private var mStatus = STATUS.NORMAL

    enum class STATUS {
        SUCCESS, FAIL, NORMAL
    }

    interface SliderMoveListener {
        /**
         * 手势移动监听
         */
        fun onMove(moveX: Float)

        /**
         * 手势离开进度条
         */
        fun stopMove()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawPoint(canvas)
        drawProgressBar(canvas)
        drawTxt(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // maxX is taken from the current width at each press, because onMeasure leaves it
                // unset.
                maxX = width.toFloat()
                // The hit test covers the thumb's horizontal span; btnX equals moveX from the last
                // draw.
                onTouchSpace = (event.x >= btnX
                        && event.x <= btnX + bitWith)
                return true
            }
            MotionEvent.ACTION_MOVE ->                 //判断点击在小点不再移动
                if (onTouchSpace) {
                    // The clamp keeps the whole thumb inside the view: width 300 and thumb 40 stop
                    // moveX at 260, so the thumb spans 260 to 300.
                    moveX =
                        if (event.x < minX) minX else if (event.x > maxX - bitWith) maxX - bitWith else event.x
                    // The listener receives a pixel offset, not a percentage.
                    onMoveListener?.onMove(moveX)
                    invalidate()
                    return true
                }
            MotionEvent.ACTION_UP -> {
                // stopMove is sent on every release, even after a drag that did not start on the
                // thumb.
                onMoveListener?.stopMove()
                invalidate()
            }
        }
        return false
    }

    private fun drawPoint(canvas: Canvas) {
        btnX = moveX
        // The bitmap is rebuilt from the drawable on every draw, and bitWith follows the icon for
        // the current status, so the hit area and the clamp use the width of the icon drawn last.
        val bit: Bitmap = when (mStatus) {
            STATUS.SUCCESS -> BitmapUtils().toBitmap(resources.getDrawable(R.drawable.icon_slider_2))
            STATUS.FAIL -> BitmapUtils().toBitmap(resources.getDrawable(R.drawable.icon_slider_3))
            else -> BitmapUtils().toBitmap(resources.getDrawable(R.drawable.icon_slider_1))
        }
        bitWith = bit.width //小点宽度
        canvas.drawBitmap(bit, moveX, 0f, dPaint)
    }

    private fun drawProgressBar(canvas: Canvas) {
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = 1f
        val rectF = RectF(
            0f,
            0f,
            width.toFloat(), height.toFloat()
        )
        // First the full-size border in the base colour, then an outline from 0 to moveX in the
        // status colour.
        mPaint.color = resources.getColor(R.color.base_text_color3)
        canvas.drawRoundRect(rectF, 2f, 2f, mPaint)
        mPaint.color = when (mStatus) {
            STATUS.SUCCESS -> resources.getColor(R.color.green_txt)
            STATUS.FAIL -> resources.getColor(R.color.err)
            else -> resources.getColor(R.color.green_txt)
        }
        canvas.drawRoundRect(RectF(0f, 0f, moveX, height.toFloat()), 2f, 2f, mPaint)
        mPaint.color = when (mStatus) {
            STATUS.SUCCESS -> resources.getColor(R.color.alphaGreen)
            STATUS.FAIL -> resources.getColor(R.color.alphaRed)
            else -> resources.getColor(R.color.alphaGreen)
        }
        mPaint.style = Paint.Style.FILL
        // The fill is inset by 1 px on each side to sit inside the outline; at moveX 0 its right
        // edge is -1, left of its left edge.
        canvas.drawRoundRect(RectF(1f, 1f, moveX - 1, height - 1f), 2f, 2f, mPaint)
    }

    private fun drawTxt(canvas: Canvas) { //画文字
        tPaint.textSize = DensityUtil.spToPx(context, 12).toFloat()
        val tip = when (mStatus) {
            STATUS.SUCCESS -> {
                tPaint.color = resources.getColor(R.color.green_txt)
                context.getString(R.string.验证成功)
            }
            STATUS.FAIL -> {
                tPaint.color = resources.getColor(R.color.err)
                context.getString(R.string.验证失败)
            }
            else -> {
                tPaint.color = resources.getColor(R.color.green_txt)
                ""
            }
        }
        val picLength = tPaint.measureText(tip)
        // The tip is centred within 0 to moveX: with moveX 200 and text width 80, x is 60. The
        // baseline (height + textSize) / 2 roughly centres it vertically, and NORMAL draws empty
        // text.
        canvas.drawText(tip, (moveX - picLength) / 2, (height + tPaint.textSize) / 2, tPaint)
    }

    fun setOnMoveListener(onMoveListener: SliderMoveListener) {
        this.onMoveListener = onMoveListener
    }

    fun setStatus(status: STATUS) {
        mStatus = status
        // Only NORMAL moves the slider back to zero; SUCCESS and FAIL keep the thumb where the
        // user left it.
        if (mStatus == STATUS.NORMAL) {
            moveX = 0f
        }
        invalidate()
    }

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.HorizontalSlider
        )
        typedArray.getDrawable(0)
        val bit = BitmapUtils().toBitmap(resources.getDrawable(R.drawable.icon_slider_1))
        // This gives bitWith the NORMAL icon's width before the first draw replaces it.
        bitWith = bit.width //小点宽度
        typedArray.recycle()
    }
}
