/*
 * Draws a progress ring: a light full circle, a wider coloured arc over it whose sweep is
 * progress/maxProgress of 360 degrees, and a centred label. The label is either the percentage
 * with one decimal or custom text. Colours, ring width and text size come from XML attributes or
 * setters. onDraw recomputes the centre and radius from the current view size, then draws the
 * ring, then the arc, then the label. The three drawing steps share one Paint, so each resets
 * style, colour and stroke width before use.
 */
package com.norroza.online.edu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.norroza.online.edu.R;

import unnamed.DensityUtil;

public class DoubleRingChat extends View {
    // 1.圆环颜色(底部圆环,默认浅灰色)
    private int ringColor = Color.parseColor("#E8E8E8");
    // 2.扇形颜色(覆盖在底部圆环之上的覆盖部分,默认蓝色)
    private int sectorColor = Color.parseColor("#41B2D5");
    // 3.百分比字体颜色
    private int textColor = Color.parseColor("#666666");
    // 4.圆环宽度(像素)
    private float circleWidth = 35;
    // 5.圆环半径(像素)
    private float circleRadius = 0;
    // 6.画笔
    private Paint paint;
    // 7.当前进度
    private float progress = 0;
    // 8.最大进度
    private float maxProgress = 100;
    // X轴坐标
    private float centerX;
    // Y轴坐标
    private float centerY;
    // 9.百分字体(默认18)
    private float textSize = 18;
    private Context context;
    private String txt = "";
    //是否显示百分比
    private boolean showRotate = true;

    /**
     * Code-only construction keeps the field defaults: a 35 px ring and 18 sp text.
     */
    public DoubleRingChat(Context context) {
        super(context);
        init(context);
    }

    public DoubleRingChat(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // 首先从xml中获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DoubleRingChat);

        // 从xml中获取宽度
        circleWidth = typedArray.getInteger(2, 35);

        // 从xml中获取圆环颜色，默认为灰色
        ringColor = typedArray.getColor(1, Color.parseColor("#E8E8E8"));

        // 从xml中获取覆盖圆环颜色，默认为蓝色
        sectorColor = typedArray.getColor(0, Color.parseColor("#41B2D5"));

        // 从xml中获取字体大小，默认18
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // The size arrives as a pixel dimension and is divided back to sp, since drawText converts
        // it to pixels again; e.g. 54 px at scaledDensity 3 gives 18, and the default 18 *
        // scaledDensity also yields 18.
        textSize = typedArray.getDimension(3, 18 * scaledDensity) / scaledDensity;

        init(context);
    }

    /**
     * Shared by both constructors; creates the single anti-aliased Paint that every drawing step
     * reuses.
     */
    private void init(Context context){
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Defers entirely to View, so the size comes from the layout parameters and the ring is fitted
     * into whatever size results.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画布中心点
        centerX = getWidth() / 2.0f;
        // Centre and radius are recomputed on every draw from the current size, so any radius
        // stored earlier is replaced here.
        centerY = getHeight() / 2.0f;

        //就取宽高最小的那个
        if (centerX < centerY){//假如宽度比高度小
            // The smaller half-size minus twice the ring width leaves room for the strokes; e.g. a
            // 400x300 view with width 35 gives centre (200,150) and radius 150 - 70 = 80.
            circleRadius = centerX - circleWidth * 2;
        }else {//假如高度比宽度小
            circleRadius = centerY - circleWidth * 2;
        }

        //①先画底部圆环
        drawRing(canvas);
        //②再画扇形图
        drawSector(canvas);
    }

    /**
     * 先画底部圆环
     */
    private void drawRing(Canvas canvas) {
        // The style is reset to STROKE because drawText leaves the shared Paint in FILL from the
        // previous frame.
        paint.setStyle(Paint.Style.STROKE);
        //1.设置画笔颜色
        paint.setColor(ringColor);
        //2.设置画笔宽度
        paint.setStrokeWidth(circleWidth);
        //画一个圆环,不是实心圆
        canvas.drawCircle(centerX, centerY, circleRadius, paint);
    }

    /**
     * 再画扇形区
     */
    private void drawSector(Canvas canvas) {
        // The arc stroke is 1.5 times the ring width: 35 gives 52.5, so the arc overlaps each ring
        // edge by 8.75 px. It starts at 0 degrees (three o'clock on an Android canvas) and sweeps
        // clockwise; progress 25 of 100 gives 90 degrees and the label "25.0%".
        paint.setStyle(Paint.Style.STROKE);
        //1.设置画笔颜色
        paint.setColor(sectorColor);
        //2.设置画笔的边框宽度,在上面的上色基础上再加一点边框宽度
        paint.setStrokeWidth(circleWidth + circleWidth / 2);
        //3.使用RectF绘制扇形范围
        RectF oval = new RectF(centerX - circleRadius, centerY - circleRadius, centerX + circleRadius, centerY + circleRadius);
        //4.计算进度
        float mStarAngle = 0;
        // 按进度比例计算扫过的角度
        float mSweepAngle = progress / maxProgress * 360;
        // 设置进度的百分比
        float mPercent = progress / maxProgress * 100;

        // 绘制扇形
        canvas.drawArc(oval, mStarAngle, mSweepAngle, false, paint);

        //5.绘制文字
        if(txt.isEmpty()){
            // An empty txt shows the percentage with one decimal; any other text replaces it.
            drawText(String.format("%.1f", mPercent) + "%", canvas);
        }else{
            drawText(txt, canvas);
        }

    }

    /**
     * 绘制文字
     *
     * @param text:文字
     * @param canvas:画板
     */
    private void drawText(String text, Canvas canvas) {
        // When showRotate is false, only the label is skipped; the ring and arc still draw.
        if(!showRotate){
            return;
        }

        //1.设置文字颜色和大小、位置
        paint.setColor(sectorColor);

        // 设置画笔宽度为1
        paint.setStrokeWidth(1.0f);
        // FILL with stroke width 1 draws solid glyphs instead of outlines.
        paint.setStyle(Paint.Style.FILL);
        //sp转换为像素
        paint.setTextSize(DensityUtil.spToPx(context, textSize));
        //画的位置
        float textXPosition = centerX - text.length() * textSize / 2;
        // Placement is estimated from the character count and the sp size, not measured: "25.0%"
        // at size 18 starts 45 left of the centre, with the baseline 9 below it.
        float textyPosition = centerY + textSize / 2;
        //2.在画布中间绘制文字
        canvas.drawText(text, textXPosition, textyPosition, paint);
    }

    /**
     * 刷新进度
     *
     * @param progress:当前进度
     * @param maxProgress:最大进度
     */
    public void setProgress(float progress, float maxProgress) {
        // Both values are stored before invalidate, so the next draw uses the new pair; a
        // maxProgress of zero makes the float divisions yield an infinite or NaN sweep.
        this.progress = progress;
        this.maxProgress = maxProgress;
        invalidate();//重新绘制
    }

    public void setShowRotate(boolean showRotate) {
        // Takes effect on the next redraw, since no invalidate is made here.
        this.showRotate = showRotate;
    }

    public void setTxt(String txt) {
        // Like the flag above, this shows only on the next redraw.
        this.txt = txt;
    }

    /**
     * 设置底部圆环颜色
     *
     * @param mRingColor:颜色
     */
    public void setmRingColor(int mRingColor) {
        // Colour setters here do not invalidate; the new colour appears on the next draw.
        this.ringColor = mRingColor;
    }

    /**
     * 设置扇形圆环颜色
     *
     * @param mSectorColor:颜色
     */
    public void setmSectorColor(int mSectorColor) {
        this.sectorColor = mSectorColor;
    }

    /**
     * 设置百分比字体颜色
     *
     * @param mTextColor:颜色
     */
    public void setTextColor(int mTextColor) {
        this.textColor = mTextColor;
    }

    /**
     * 设置圆环宽度
     *
     * @param mCircleWidth:宽度(像素)
     */
    public void setmCircleWidth(float mCircleWidth) {
        // Unlike most setters here, this one redraws at once.
        this.circleWidth = mCircleWidth;
        invalidate();
    }

    /**
     * 设置圆环半径
     *
     * @param mCircleRadius:半径(像素)
     */
    public void setmCircleRadius(float mCircleRadius) {
        this.circleRadius = mCircleRadius;
    }

    /**
     * 设置百分比字体大小
     *
     * @param mTextSize:字体大小
     */
    public void setTextSize(float mTextSize) {
        this.textSize = mTextSize;
    }
}
