/*
 * Draws a progress ring in three layers: a full disc in noneColor, a wedge in circleColor that
 * sweeps progress degrees clockwise from the top, and a white inner disc that hollows both into a
 * ring. onDraw recomputes the center and radii from the view size on every pass. drawLabel then
 * places a dot, a two-segment leader line and a percentage caption at the middle angle of the
 * completed part and of the remaining part. The setters change the width, the colors or the label
 * display and request a redraw.
 */
package com.norroza.online.edu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.NumberFormat;

/** 环形图*/
public class SimpleRingChart extends View {
    private Paint paint, textPaint;
    /**
     * Shared by the two full circles in onDraw and reset after each one, so shapes do not pile up
     * across frames.
     */
    private Path path;
    private int noneColor = Color.parseColor("#E8E8E8");
    private int circleColor = Color.parseColor("#41B2D5");
    /**
     * Angles are canvas degrees, where 0 points right and positive values turn clockwise, so -90
     * is the top; progress is the completed sweep in degrees, from 0 to 360.
     */
    private float radius, innerRadius, centerX, centerY, startAngle = -90f, progress = 0;
    private float circleWidth = 0;
    private float dotRadius = 6,textSize=23.5f,labelOffsetX = 20,labelOffsetY = 20,lineEndX=150,lineEndY=20,dotOffset=10;
    private String remainingText="剩余",completedText="已完成";
    private boolean textShow = true;

    //环形图
    public SimpleRingChart(Context context) {
        super(context);
        initPaints(context);
    }

    public SimpleRingChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    //初始化
    private void initPaints(Context ctx) {
        //画笔
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        //文字画笔
        textPaint = new Paint();
        textPaint.setStrokeWidth(2);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        //路径
        path = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        centerX = this.getWidth() / 2f;
        centerY = this.getHeight() / 2f;

        //内外圆半径
        if (centerX < centerY) {
            // The ring takes half of the smaller half-size and leaves the rest for labels; a 400
            // by 300 view gives center (200, 150) and radius 75.
            radius = centerX / 2;
        }else {
            radius = centerY / 2;
        }
        // A width that is unset, negative or wider than the radius falls back to a half-radius
        // hole; with radius 75, width 0 gives inner radius 37.5 and width 20 gives 55.
        if (circleWidth <= 0 || circleWidth > radius){
            innerRadius = radius / 2;
        }else {
            innerRadius = radius - circleWidth;
        }

        paint.setColor(noneColor);
        path.addCircle(centerX, centerY, radius, Path.Direction.CCW);
        path.close();
        canvas.drawPath(path, paint);
        path.reset();
        
        //绘制已完成部分
        drawArc(canvas, startAngle + progress);
        //绘制内圆
        paint.setColor(Color.WHITE);
        // Painted after the wedge so the middle turns white and only the band between the two
        // radii remains.
        path.addCircle(centerX, centerY, innerRadius, Path.Direction.CCW);
        path.close();
        canvas.drawPath(path, paint);
        path.reset();

        //已完成+百分比
        float degreeOne = (progress / 2) - 90;
        // degreeOne is the middle of the completed wedge, and the dot sits on the outer edge at
        // that angle; for progress 90 it is -45, up and to the right of the center.
        float dotXone = (float) (centerX + (radius * Math.cos(degreeOne * Math.PI / 180)));
        float dotYone = (float) (centerY + (radius * Math.sin(degreeOne * Math.PI / 180)));
        textPaint.setColor(circleColor);
        drawLabel(canvas,completedText+formatPercent(progress,360f),dotXone,dotYone,textPaint);

        //剩余+百分比
        float degreeTwo = (progress-360) / 2 - 90;
        // degreeTwo measures back from the top to the middle of the remaining part; for progress
        // 90 it is -225, the same direction as 135, down and to the left.
        float dotXtwo = (float) (centerX + (radius * Math.cos(degreeTwo * Math.PI / 180)));
        float dotYtwo = (float) (centerY + (radius * Math.sin(degreeTwo * Math.PI / 180)));
        textPaint.setColor(noneColor);
        // Each caption takes its part's color; progress 120 gives 33.33% completed and 66.67%
        // remaining.
        drawLabel(canvas,remainingText+formatPercent(360-progress,360f),dotXtwo,dotYtwo,textPaint);
    }

    /**
     * Builds the wedge from two pieces: a triangle from the center to the end and start points,
     * and an arc that sweeps from the end angle back to the start. For progress 90, ang is 0, so
     * the triangle runs center, right edge, top, and the arc sweeps -90 degrees back to the top.
     */
    private void drawArc(Canvas canvas, float ang) {
        paint.setColor(circleColor);
        Path path = new Path();
        path.moveTo(centerX, centerY);
        path.lineTo((float) (centerX + (radius * Math.cos(ang * Math.PI / 180))),
                (float) (centerY + (radius * Math.sin(ang * Math.PI / 180))));
        path.lineTo((float) (centerX + (radius * Math.cos(startAngle * Math.PI / 180))),
                (float) (centerY + (radius * Math.sin(startAngle * Math.PI / 180))));
        path.close();
        path.addArc(new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius), ang, startAngle - ang);
        canvas.drawPath(path, paint);
    }

    private String formatPercent(float proportion,float total){
        // Uses the default locale's number format, so separators follow the device settings; 90 of
        // 360 gives 25%.
        NumberFormat numberFormat = NumberFormat.getInstance();
        // 设置精确到小数点后2位
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(proportion/total * 100)+"%";
    }

    /**
     * Sets the ring's band width in pixels, which takes effect only when it is positive and no
     * larger than the radius.
     */
    public void setCircleWidth(int circleWidth) {
        this.circleWidth = circleWidth;
        invalidate();
    }

    public void setCircleColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        this.circleColor = Color.parseColor(color);
        invalidate();
    }

    public void setNoneColor(String color) {
        this.noneColor = Color.parseColor(color);
        invalidate();
    }

    private void drawLabel(Canvas canvas, String text, float x, float y, Paint paint) {
        // With labels turned off, only the ring is drawn.
        if (!textShow)return;
        float midx=0,midy=0,endx=0,endy=0,textX=0,textY=0;
        //第二象限
        if (x <= centerX && y <= centerY) {
            // On the upper-left side the dot is pushed 10 pixels further out on each axis, the
            // elbow sits 20 beyond that, and the line ends 150 to the left, with the text starting
            // at the line end 10 pixels above it.
            x = x - dotOffset;
            y = y - dotOffset;

            midx = x - labelOffsetX;
            midy = y - labelOffsetY;

            endx = x - lineEndX;
            endy = y - lineEndY;

            textX = endx;
            textY = endy - 10;
        }
        //第三象限
        if (x < centerX && y > centerY) {
            x = x - dotOffset;
            y = y + dotOffset;

            midx = x - labelOffsetX;
            midy = y + labelOffsetY;

            endx = x - lineEndX;
            endy = y + lineEndY;

            textX = endx;
            // Captions below the center sit 30 pixels under the line end, and those above it sit
            // 10 pixels over it, so the text stays clear of the line either way.
            textY = endy + 30;
        }
        //第一象限
        if (x > centerX && y < centerY) {
            // On the right side the text starts at the elbow rather than the line end. For a dot
            // at (253, 97) around center (200, 150), the dot moves to (263, 87), the elbow to
            // (283, 67), the line end to (413, 67) and the text baseline to 57.
            x = x + dotOffset;
            y = y - dotOffset;

            midx = x + labelOffsetX;
            midy = y - labelOffsetY;

            endx = x + lineEndX;
            endy = y - lineEndY;

            textX = midx;
            textY = endy - 10;
        }
        //第四象限
        if (x >= centerX && y >= centerY) {
            x = x + dotOffset;
            y = y + dotOffset;

            midx = x + labelOffsetX;
            midy = y + labelOffsetY;

            endx = x + lineEndX;
            endy = y + lineEndY;

            textX = midx;
            textY = endy + 30;
        }
        // The dot, both segments and the caption all use the given paint, so each label is drawn
        // entirely in its part's color.
        canvas.drawCircle(x, y, dotRadius, paint);
        canvas.drawLine(x, y, midx, midy, paint);
        canvas.drawLine(midx, midy, endx, endy, paint);
        canvas.drawText(text, textX, textY, paint);
    }

    public void setTextShow(boolean show) {
        this.textShow = show;
        // Uses postInvalidate instead of invalidate, so this setter may be called from a non-UI
        // thread.
        postInvalidate();
    }
}
