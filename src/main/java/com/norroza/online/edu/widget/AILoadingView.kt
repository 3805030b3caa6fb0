/*
 * Draws an animated loading indicator: a fading ripple ring, a rotating dashed orbit, a pulsing
 * four-point star and three dots whose brightness moves in a wave. startAnimating creates four
 * infinite linear animators. Each one writes a state field and invalidates on every tick. onDraw
 * reads those fields and scales all geometry from a 130-unit reference square. stopAnimating
 * cancels the animators and restores the rest values, and detaching from the window calls it.
 */
package com.norroza.online.edu.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * "ai loading" 加载动效：
 * 向外扩散并渐隐的波纹环、旋转的虚线轨道、
 * 缩放闪烁的四角星，以及下方依次明暗变化的三个圆点。
 */
class AILoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val tint = Color.rgb(0x10, 0xB9, 0x81)

    /**
     * Used only for the ripple ring, whose alpha is changed per frame and then set back.
     */
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = tint
        strokeWidth = 2f
    }

    private val orbitPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = tint
        strokeWidth = 2f
        alpha = 89 // 0.35 * 255 取整
    }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = tint
    }

    // 动画状态量
    private var orbitDegrees = 0f
    /**
     * These rest values match what stopAnimating restores, so a stopped view draws a static pose.
     */
    private var sparkleScale = 1f
    private var rippleScale = 0.75f
    private var rippleAlpha = 0.65f
    private val dotAlphas = floatArrayOf(0.25f, 0.25f, 0.25f)

    private var animators: List<ValueAnimator>? = null
    private var isAnimating = false

    fun isAnimating() = isAnimating

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Wants 130dp square. At density 2 that is 260px, which resolveSize may shrink to an
        // AT_MOST bound or replace with an EXACTLY size.
        val desired = (130 * resources.displayMetrics.density).toInt()
        setMeasuredDimension(resolveSize(desired, widthMeasureSpec), resolveSize(desired, heightMeasureSpec))
    }

    /**
     * Produces a 0→1 linear loop that never ends. It passes the fraction to onUpdate and then
     * redraws, so state is always updated before onDraw reads it.
     */
    private fun repeatAnimator(duration: Long, onUpdate: (Float) -> Unit): ValueAnimator {
        return ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                onUpdate(it.animatedValue as Float)
                invalidate()
            }
        }
    }

    private fun buildAnimators(): List<ValueAnimator> = listOf(
        // 轨道旋转：360° / 5s
        repeatAnimator(5000) { orbitDegrees = it * 360f },
        // 闪烁缩放：0.9 → 1.1 → 0.9，1.8s
        repeatAnimator(1800) {
            // Triangle wave: at it=0.25 the scale is 0.9+0.5*0.2=1.0, it peaks at 1.1 at 0.5, and
            // at 0.75 it is back to 1.0.
            sparkleScale = if (it <= 0.5f) 0.9f + (it / 0.5f) * 0.2f
            else 1.1f - ((it - 0.5f) / 0.5f) * 0.2f
        },
        // 波纹：0.75→1.65 扩散 + 0.65→0 渐隐，1.8s
        repeatAnimator(1800) {
            // At it=0.5 the ring is at scale 1.2 with alpha 0.325, and at it=1 it is invisible
            // before the loop restarts small.
            rippleScale = 0.75f + it * 0.9f
            rippleAlpha = 0.65f * (1f - it)
        },
        // 粒子波浪：每点相位偏移 0.25，0.25→1→0.25，1.2s
        repeatAnimator(1200) { t ->
            for (i in dotAlphas.indices) {
                // Each dot lags a quarter cycle. For t=0.9 and i=2, p=(0.9+0.5)%1=0.4, giving
                // alpha 0.25+0.8*0.75=0.85.
                val p = (t + i * 0.25f) % 1f
                dotAlphas[i] = if (p <= 0.5f) 0.25f + (p / 0.5f) * 0.75f
                else 1f - ((p - 0.5f) / 0.5f) * 0.75f
            }
        }
    )

    fun startAnimating() {
        // Guarding on the flag keeps a second call from starting duplicate animators that would
        // fight over the same fields.
        if (isAnimating) return
        isAnimating = true
        // A fresh list is built on each start because stopAnimating discards the old animators.
        animators = buildAnimators().also { list ->
            list.forEach { it.start() }
        }
    }

    fun stopAnimating() {
        if (!isAnimating) return
        isAnimating = false
        animators?.forEach { it.cancel() }
        animators = null
        // Resetting before invalidate makes the last frame show the rest pose instead of a frozen
        // mid-animation one.
        orbitDegrees = 0f
        sparkleScale = 1f
        rippleScale = 0.75f
        rippleAlpha = 0.65f
        dotAlphas.fill(0.25f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = width
        val h = height
        if (w <= 0 || h <= 0) return

        val cx = w / 2f
        val cy = h / 2f
        // 按 130x130 参考坐标系等比缩放
        val s = minOf(w, h) / 130f

        // The ripple radius runs from 22.5s to 49.5s, so it grows past the 44s orbit as it fades.
        val ballR = 30f * s * rippleScale
        val orbitR = 44f * s
        val sparkleR = 23f * s
        val dotR = 3.5f * s

        // 1. 波纹环（渐隐）
        if (rippleAlpha > 0f) {
            strokePaint.alpha = (rippleAlpha * 255).toInt()
            canvas.drawCircle(cx, cy, ballR, strokePaint)
            strokePaint.alpha = 255
        }

        // 2. 虚线轨道，随 orbitDegrees 旋转
        canvas.save()
        canvas.translate(cx, cy)
        // The rotation is applied after translating, so the dashed circle spins about the view
        // center.
        canvas.rotate(orbitDegrees)
        // The dash lengths depend on s, so the effect is rebuilt each frame to follow the current
        // size.
        orbitPaint.pathEffect = DashPathEffect(floatArrayOf(16f * s, 20f * s), 0f)
        canvas.drawCircle(0f, 0f, orbitR, orbitPaint)
        canvas.restore()

        // 3. 闪烁体（二次 Bezier 四角星）
        canvas.save()
        canvas.translate(cx, cy)
        // Scaling after the translate makes the star pulse about the center, not about the view's
        // corner.
        canvas.scale(sparkleScale, sparkleScale)
        canvas.drawPath(buildSparklePath(sparkleR), fillPaint)
        canvas.restore()

        // 4. 粒子波浪
        for (i in dotAlphas.indices) {
            fillPaint.alpha = (dotAlphas[i] * 255).toInt()
            // i-1 gives -1, 0 and 1, which spaces the dots at cx-28s, cx and cx+28s, 55s below the
            // center.
            val x = cx + (i - 1) * 28f * s
            canvas.drawCircle(x, cy + 55f * s, dotR, fillPaint)
        }
        // fillPaint is shared with the star, so its alpha is restored to opaque for the next
        // frame's star.
        fillPaint.alpha = 255
    }

    // (0,-r) (r,0) (0,r) (-r,0) 配 Bezier 控制点 (±0.42r,±0.42r)
    private fun buildSparklePath(r: Float): Path = Path().apply {
        val d = r
        // Control points at 0.42r lie inside the straight chord between tips, so each edge bows
        // inward and the tips stay sharp.
        val k = 0.42f * d
        moveTo(0f, -d)
        quadTo(k, -k, d, 0f)
        quadTo(k, k, 0f, d)
        quadTo(-k, k, -d, 0f)
        quadTo(-k, -k, 0f, -d)
        close()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isAnimating && animators == null) startAnimating()
    }

    override fun onDetachedFromWindow() {
        // Stopping on detach cancels the animators, so none keeps invalidating a view that is off
        // the window.
        stopAnimating()
        super.onDetachedFromWindow()
    }
}
