/*
 * Draws a horizontal progress bar as an optional rounded outline around a rounded fill whose width
 * is progress/max of the view width. Defaults are set in code and then replaced by the
 * MyProgressBar styleable attributes, which are read by index. setProgress, setMax and setHasBold
 * change this state and request a redraw. When warnMode equals warnLevel and progress passes 90%,
 * the fill turns red.
 */
package com.norroza.online.edu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norroza.online.edu.R;

/**
 * 自定义进度条
 */
public class MyHorizontalBar extends View {

    private int max;//最大值
    private int progress;//当前进度
    private int warnMode;//激进模式，超过90%强制提示。
    private int spacing;
    private int warnLevel;//warnMode 取此值时进入激进模式
    private boolean hasBold;//是否有边框，默认为有
    private int cornerRadius;	//矩形圆角半径
    private int strokeColor;//边框颜色
    private int fillColor;
    private Paint paint = null;

    public MyHorizontalBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        max = 100;
        progress = 0;

        spacing = 1;
        // With warnMode defaulting to 1, the red warning fill applies only when the XML attribute
        // sets warn mode to 2.
        warnLevel = 2;
        hasBold = true;
        cornerRadius = 10;
        strokeColor = Color.parseColor("#333333");
        fillColor = Color.parseColor("#09AD85");
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Attributes are read by position in R.styleable.MyProgressBar: 0 corner radius, 1 warn
        // mode, 2 stroke colour, 3 max, 4 fill colour, 5 progress. The fallbacks repeat the code
        // defaults, except that warnMode falls back to 1.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.MyProgressBar);

        // MyProgressBar 属性索引
        max = typedArray.getInteger(3,100);
        progress = typedArray.getInteger(5,0);
        strokeColor = typedArray.getColor(2, Color.parseColor("#333333"));
        fillColor = typedArray.getColor(4, Color.parseColor("#09AD85"));
        warnMode = typedArray.getInt(1, 1);
        cornerRadius = typedArray.getInt(0, 10);
        // The TypedArray must be recycled after reading so the framework can reuse it.
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double scale;
        scale = (double) progress / max;
        drawBar(canvas, new Point(0, 0), new Point(getWidth(), getHeight()), scale);
    }

    public void setProgress(int progress){
        this.progress = progress;
        invalidate();
    }
    /***
     * @desc画进度条和背景
     * @param canvas 画布
     * @param left_top 边框矩形左上角
     * @param right_bottom 边框矩形右下角
     * @param scale 进度条完成比例
     * */
    private void drawBar(Canvas canvas, Point left_top, Point right_bottom, double scale) {
        paint.setColor(strokeColor);
        // With hasBold false no outline is drawn, only the fill below.
        if (hasBold) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
        }
        RectF re1 = new RectF(left_top.x, left_top.y, right_bottom.x, right_bottom.y);
        if (hasBold) canvas.drawRoundRect(re1, cornerRadius, cornerRadius, paint);

        paint.setColor(fillColor);
        // Red takes over only strictly above 90%, so a scale of exactly 0.9 keeps fillColor.
        if (warnMode == warnLevel && scale > 0.9)
            paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        // Example: width 200, progress 45 and max 100 give a scale of 0.45 and an end of 90. The
        // fill then spans x 1 to 89, inset 1 px inside the outline on every side.
        int end = (int) (right_bottom.x * scale);
        RectF re2 = new RectF(left_top.x + 1, left_top.y + 1, end - 1, right_bottom.y - 1);
        canvas.drawRoundRect(re2, cornerRadius, cornerRadius, paint);
    }
    public void setHasBold(Boolean flag){
        hasBold=flag;
        invalidate();
    }
    public int getProgress() {
        return progress;
    }
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }
    public int getMax(){return max;}

}
