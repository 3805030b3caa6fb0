// Stand-in for MPAndroidChart's PieDataSet (library not served): the slices of a pie chart and how they are drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    public final List<PieEntry> mValues;
    public final String mLabel;
    public List<Integer> mColors = new ArrayList<>();
    public float mSliceSpace = 0f;
    public ValuePosition mYValuePosition = ValuePosition.INSIDE_SLICE;
    public float mValueLinePart1OffsetPercentage = 75f;
    public float mValueLinePart1Length = 0.3f;
    public float mValueLinePart2Length = 0.4f;
    public boolean mUsingSliceColorAsValueLineColor = false;

    public PieDataSet(List<PieEntry> yVals, String label) {
        mValues = yVals != null ? yVals : new ArrayList<>();
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public void setColors(List<Integer> colors) { mColors = colors; }
    public void setSliceSpace(float spaceDp) { mSliceSpace = Math.max(0f, Math.min(20f, spaceDp)); }
    public void setYValuePosition(ValuePosition pos) { mYValuePosition = pos; }
    public void setValueLinePart1OffsetPercentage(float percent) { mValueLinePart1OffsetPercentage = percent; }
    public void setValueLinePart1Length(float length) { mValueLinePart1Length = length; }
    public void setValueLinePart2Length(float length) { mValueLinePart2Length = length; }
    public void setUsingSliceColorAsValueLineColor(boolean enabled) { mUsingSliceColorAsValueLineColor = enabled; }

    public int getColor(int index) {
        return mColors.isEmpty() ? Color.GRAY : mColors.get(index % mColors.size());
    }

    public List<PieEntry> getValues() { return mValues; }
}
