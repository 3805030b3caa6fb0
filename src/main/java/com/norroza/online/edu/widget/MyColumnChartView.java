/*
 * Draws a bar chart of percentage values on a five-band grid, with a column of axis labels, and
 * reports which bar was tapped. setChartData supplies the values and their x-axis labels and
 * triggers a redraw. onSizeChanged sets the plot area to 70% of the view size. onDraw draws the
 * grid, then the bars, and records each bar's horizontal span in f_list. onTouchEvent tests a
 * touch against those spans, so hit testing reflects the last draw; the tapped index becomes the
 * highlighted bar and is passed to the OnChartClickListener.
 */
package com.norroza.online.edu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class MyColumnChartView extends View {
    private Paint gridPaint, barPaint, textPaint;
    private ArrayList<Float> values;
    private ArrayList<String> labels;
    private float height, width;
    private float density;
    /**
     * Entry 0 is drawn at the top as the heading; each later entry labels the grid line one cell
     * further down.
     */
    private String[] y_lables = {"正确率", "100%", "75%", "50%", "25%", "0%"};
    private OnChartClickListener listener;
    private Context context;
    /**
     * Holds the left and right x of each bar from the last onDraw, in value order, so a position
     * in this list is also the value index.
     */
    private ArrayList<float[]> f_list = new ArrayList<>();
    /**
     * Index of the bar marked with a vertical line; the first bar is marked until a tap changes
     * it.
     */
    private int selected = 0;

    public MyColumnChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        gridPaint = new Paint();
        barPaint = new Paint();
        textPaint = new Paint();
        gridPaint.setARGB(255, 223, 233, 231);
        barPaint.setARGB(255, 9, 173, 133);
        textPaint.setARGB(255, 153, 153, 153);
        barPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        barPaint.setAntiAlias(true);
        gridPaint.setAntiAlias(true);

        density = context.getResources().getDisplayMetrics().density;
        values = new ArrayList<Float>();
        labels = new ArrayList<String>();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 1000×600 view plots in a 700×420 area, placed after the 70dp left margin.
        width = w * 0.7f;
        height = h * 0.7f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x, y, x2, y2;
        // Five cells span the plot height and the top line sits 30dp down. With a height of 420,
        // lines are 84 px apart and the bottom line is at 420 px + 30dp.
        float YcellHeight = height / 5;
        float topLineY = YcellHeight * 0 + 30 * density;
        float bottomLineY = YcellHeight * 5 + 30 * density;
        int gridWidth = 70;
        float leftLineX = gridWidth * density;
        float rightLineX = width + leftLineX;
        f_list.clear();
        for (int i = y_lables.length - 1; i >= 0; i--) {
            float lineY = topLineY + i * YcellHeight;

            // The grid line whose index equals labels.size() + 1 is drawn in the darker grey; all
            // others use the light colour.
            if (i == labels.size() + 1) {
                gridPaint.setARGB(255, 131, 148, 144);
            } else {
                gridPaint.setARGB(255, 223, 233, 231);
            }
            // Index 0 gets no line, only its label text.
            if (i != 0) {// 横线
                canvas.drawLine(density * 40, lineY, rightLineX, lineY, gridPaint);
            }
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setTextSize(density * 10);
            canvas.drawText(y_lables[i], topLineY, density * 32 + i * YcellHeight, textPaint);

        }
        // A value of 100 reaches four cells up, level with the line labelled by entry 1. With 84
        // px cells, a value of 50 gives a 168 px bar.
        float max = YcellHeight * 4;// Y轴的最大值
        // Each value gets an equal slot of the plot width and its bar fills the left three
        // quarters of it. For example, 700 px for 7 values gives 100 px slots and 75 px bars.
        float barWidth = width / values.size();
        float real_width = barWidth * 3 / 4;
        textPaint.setTextAlign(Paint.Align.CENTER);

        for (int i = 0; i < values.size(); i++) {
            x = (int) (i * barWidth + leftLineX);
            x2 = x + (int) real_width;
            float[] f_item = new float[2];
            f_item[0] = x;
            f_item[1] = x2;
            f_list.add(f_item);
            y2 = (int) bottomLineY;
            y = y2 - (int) (max / 100 * values.get(i));
            canvas.drawRoundRect(new RectF(x, y, x2, y2), 3, 3, barPaint);
            if (selected == i) {
                int ff = x2 - x;
                ff = ff / 2;
                int temp = x + ff;
                // The highlight runs from the top of the selected bar up to the top grid line, at
                // the bar's centre.
                canvas.drawLine(temp, y, temp, topLineY, barPaint);
            }

            textPaint.setARGB(255, 153, 153, 153);
            // labels must have at least as many entries as values, because each bar reads the
            // label at its own index.
            canvas.drawText(labels.get(i), x + (x2 - x) / 2, y2 + density * 20, textPaint);

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            int select = 0;
            for (float[] list : f_list) {
                // A touch in the gap to the right of a bar matches no span and leaves the
                // selection unchanged. The first matching span wins.
                if (list[0] <= x && list[1] >= x) {
                    selected = select;
                    invalidate();
                    if (listener != null) {
                        listener.onClick(select);
                    }
                    break;
                }
                select++;
            }
        }
        // Only ACTION_DOWN is examined; the return value comes from View's default handling.
        return super.onTouchEvent(event);
    }

    public void setChartData(ArrayList<Float> values, ArrayList<String> labels) {
        // The lists are kept by reference, so later changes to them appear on the next redraw.
        this.values = values;
        this.labels = labels;
        invalidate();
    }

    public void setY_title(String[] y_title) {
        this.y_lables = y_title;
        invalidate();
    }

    public void setOnChartClick(OnChartClickListener listener) {
        this.listener = listener;
    }

    public interface OnChartClickListener {
        void onClick(int position);
    }
}
