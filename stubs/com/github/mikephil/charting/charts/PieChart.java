// Stand-in for MPAndroidChart's PieChart (library not served): draws its data as a ring of slices with the centre text, value labels
// (inside or outside the slices) and a legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends Chart {

    private PieData mData;
    private String mCenterText = "";
    private boolean mRotateEnabled = true;
    private boolean mDrawEntryLabels = true;
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(mDensity);
    }

    public void setData(PieData data) { mData = data; invalidate(); }
    public PieData getData() { return mData; }
    public void setCenterText(CharSequence text) { mCenterText = text == null ? "" : text.toString(); }
    public void setRotationEnabled(boolean enabled) { mRotateEnabled = enabled; }
    public void setDrawEntryLabels(boolean enabled) { mDrawEntryLabels = enabled; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0f;
        List<PieEntry> entries = mData == null ? null : mData.mDataSet.mValues;
        if (entries != null) for (PieEntry e : entries) total += Math.max(0f, e.getValue());
        if (entries == null || entries.isEmpty()) {
            drawNoData(canvas);
            return;
        }
        PieDataSet set = mData.mDataSet;
        boolean outside = set.mYValuePosition == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float legendHeight = mLegend.isEnabled() ? 20 * mDensity * ((entries.size() + 1) / 2) : 0f;
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight;
        float radius = Math.min(w, h) / 2f * (outside ? 0.65f : 0.95f);
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float gapDeg = total > 0 ? (float) Math.toDegrees(set.mSliceSpace * mDensity / radius) : 0f;
        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            float value = Math.max(0f, entries.get(i).getValue());
            float sweep = total > 0 ? value / total * 360f : 0f;
            if (sweep > 0f) {
                mSlicePaint.setColor(set.getColor(i));
                canvas.drawArc(mOval, angle + gapDeg / 2f, Math.max(0f, sweep - gapDeg), true, mSlicePaint);
                if (mData.mDrawValues) drawValue(canvas, set, i, value, angle + sweep / 2f, cx, cy, radius, outside);
            }
            angle += sweep;
        }
        // hole with the centre text
        mSlicePaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * 0.5f, mSlicePaint);
        Paint.Align old = mTextPaint.getTextAlign();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.BLACK);
        canvas.drawText(mCenterText, cx, cy + mTextPaint.getTextSize() / 3f, mTextPaint);
        mTextPaint.setTextAlign(old);
        if (mLegend.isEnabled()) drawLegend(canvas, entries, set, getHeight() - getPaddingBottom() - legendHeight);
        drawDescription(canvas);
    }

    private void drawValue(Canvas canvas, PieDataSet set, int i, float value, float midAngle,
                           float cx, float cy, float radius, boolean outside) {
        String text = mData.mValueFormatter.getFormattedValue(value);
        if (mDrawEntryLabels && entryLabel(i) != null) text = entryLabel(i) + " " + text;
        double rad = Math.toRadians(midAngle);
        Paint p = new Paint(mTextPaint);
        p.setTextSize(mData.mValueTextSize * mDensity);
        p.setColor(mData.mValueTextColor);
        if (!outside) {
            p.setTextAlign(Paint.Align.CENTER);
            float r = radius * 0.75f;
            canvas.drawText(text, cx + (float) Math.cos(rad) * r, cy + (float) Math.sin(rad) * r, p);
            return;
        }
        float r1 = radius * set.mValueLinePart1OffsetPercentage / 100f;
        float r2 = radius * (1f + set.mValueLinePart1Length);
        float x1 = cx + (float) Math.cos(rad) * r1, y1 = cy + (float) Math.sin(rad) * r1;
        float x2 = cx + (float) Math.cos(rad) * r2, y2 = cy + (float) Math.sin(rad) * r2;
        boolean right = Math.cos(rad) >= 0;
        float x3 = x2 + (right ? 1 : -1) * radius * set.mValueLinePart2Length;
        mLinePaint.setColor(set.mUsingSliceColorAsValueLineColor ? set.getColor(i) : Color.BLACK);
        canvas.drawLine(x1, y1, x2, y2, mLinePaint);
        canvas.drawLine(x2, y2, x3, y2, mLinePaint);
        p.setTextAlign(right ? Paint.Align.LEFT : Paint.Align.RIGHT);
        canvas.drawText(text, x3 + (right ? 2 : -2) * mDensity, y2 + p.getTextSize() / 3f, p);
    }

    private String entryLabel(int i) {
        return mData.mDataSet.mValues.get(i).getLabel();
    }

    private void drawLegend(Canvas canvas, List<PieEntry> entries, PieDataSet set, float top) {
        float box = 10 * mDensity;
        float colW = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.Align old = mTextPaint.getTextAlign();
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setColor(Color.DKGRAY);
        for (int i = 0; i < entries.size(); i++) {
            float x = getPaddingLeft() + (i % 2) * colW;
            float y = top + (i / 2) * 20 * mDensity + 5 * mDensity;
            mSlicePaint.setColor(set.getColor(i));
            canvas.drawRect(x, y, x + box, y + box, mSlicePaint);
            String label = entries.get(i).getLabel();
            canvas.drawText(label == null ? "" : label, x + box * 1.5f, y + box, mTextPaint);
        }
        mTextPaint.setTextAlign(old);
    }
}
