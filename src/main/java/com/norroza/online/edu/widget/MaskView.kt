/*
 * Draws a half-transparent black overlay with a hole cut out to highlight one region. The target
 * is kept in mLocation as left, top, right, bottom, and onDraw picks the hole shape from type.
 * Every shape is drawn with the CLEAR transfer mode, which clears the pixels it covers. The list
 * setter redraws at once, while the RectF setter waits one second on a Timer and then calls
 * postInvalidate, which may be called off the UI thread. mWidth and mHeight hold the screen size
 * read at construction and are used only by the shapes centered on the screen.
 */
package com.norroza.online.edu.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import unnamed.DensityUtil
import java.util.Timer
import java.util.TimerTask

/*
* 高亮显示ui
*/
class MaskView : ImageView {
    /**
     * Shared by all shapes; each draw method sets the transfer mode before drawing.
     */
    private var paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var type: MaskType = MaskType.RECTANGLE

    enum class MaskType {
        CIRCLE, //圆形
        RECTANGLE,  //矩形
        D_CIRCLE,   //填充圆
        D_RECTANGLE,  //填充矩形
        ROUND   //圆角矩形
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }


    /**
     * Draw methods read indexes 0 to 3 whenever the list is not empty.
     */
    private val mLocation = arrayListOf<Float>()
    private var mWidth = 0
    private var mHeight = 0
    private var timer = Timer()

    private fun init(context: Context) {
        // Screen size, not view size, so centered shapes line up only when the view fills the
        // screen.
        mWidth = DensityUtil.getScreenSize(context)[0]
        mHeight = DensityUtil.getScreenSize(context)[1]
        // Alpha 0x7f is 127 of 255, about half opacity.
        setBackgroundColor(Color.parseColor("#7f000000"))

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }


    //设置需要高亮显示的位置,注意要按照 左，上，右，下的顺序传入位置数据，否则效果不理想
    fun setLocation(mLocation: ArrayList<Float>) {
        this.mLocation.clear()
        this.mLocation.addAll(mLocation)
        invalidate()    //不需要延迟
    }

    //设置需要高亮显示的位置
    fun setLocation(rect: RectF) {
        mLocation.clear()
        mLocation.add(rect.left)
        mLocation.add(rect.top)
        mLocation.add(rect.right)
        mLocation.add(rect.bottom)
        reDraw()
    }

    private fun reDraw() {
        timer = Timer()
        // Runs once after 1000 ms on the timer's own thread, hence postInvalidate rather than
        // invalidate.
        timer.schedule(object : TimerTask() {
            override fun run() {
                postInvalidate()
            }
        }, 1000)
    }

    fun setMaskType(type: MaskType) {
        this.type = type
        // Works from any thread, and the new shape appears on the next frame.
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        when (type) {
            MaskType.CIRCLE -> {
                drawCircle(canvas)
            }
            MaskType.RECTANGLE -> {
                drawRect(canvas)
            }
            MaskType.D_CIRCLE -> {
                drawCircle2(canvas)
            }
            MaskType.D_RECTANGLE -> {
                drawRect2(canvas)
            }
            MaskType.ROUND -> {
                drawRoudRect(canvas)
            }
        }


    }

    private fun drawRoudRect(canvas: Canvas) {
        // Without a location nothing is cleared and the whole overlay stays.
        if (mLocation.isEmpty()) return
        val xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        paint.xfermode = xfermode
        paint.isAntiAlias = true
        paint.strokeWidth = 5f
        val rect = RectF()
        rect.left = mLocation[0]
        rect.top = mLocation[1]
        rect.right = mLocation[2]
        rect.bottom = mLocation[3]
        // Corner radius is 10 in canvas pixels on both axes.
        canvas.drawRoundRect(rect, 10f, 10f, paint)
    }

    //填充透明矩形
    private fun drawRect(canvas: Canvas) {
        val xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        paint.xfermode = xfermode
        paint.isAntiAlias = true
        paint.strokeWidth = 5f
        if (mLocation.isNotEmpty()) canvas.drawRect(mLocation[0], mLocation[1], mLocation[2], mLocation[3], paint)
    }

    //有位置时填充透明圆形，否则在屏幕中间填充透明矩形
    private fun drawRect2(canvas: Canvas) {
        val xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        paint.xfermode = xfermode
        paint.isAntiAlias = true
        paint.strokeWidth = 5f
        if (mLocation.isNotEmpty()) {
            val rectF = RectF(mLocation[0], mLocation[1], mLocation[2], mLocation[3])
            // A 360° sweep with useCenter fills the ellipse inscribed in the rect, which is a
            // circle only when the rect is square.
            canvas.drawArc(rectF, 0f, 360f, true, paint)
        } else canvas.drawRect(
            (mWidth / 4).toFloat(), (mHeight / 4).toFloat(),
            (mWidth / 4 * 3).toFloat(), (mHeight / 4 * 3).toFloat(), paint
        )
    }

    //圆形，填充透明圆形
    private fun drawCircle(canvas: Canvas) {
        val xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        paint.xfermode = xfermode
        paint.isAntiAlias = true
        if (mLocation.isNotEmpty()) {
            val rectF = RectF(mLocation[0], mLocation[1], mLocation[2], mLocation[3])
            canvas.drawArc(rectF, 0f, 360f, true, paint)
        }
    }

    //圆形，在屏幕中间填充透明圆形
    private fun drawCircle2(canvas: Canvas) {
        val xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        paint.xfermode = xfermode
        paint.isAntiAlias = true
        // Ignores mLocation: on a 1080-wide screen the radius is 540, so the circle reaches both
        // side edges.
        canvas.drawCircle(
            (mWidth / 2).toFloat(), (mHeight / 2).toFloat(),
            (mWidth / 2).toFloat(), paint
        )
    }
}
