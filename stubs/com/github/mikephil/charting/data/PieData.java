// Stand-in for MPAndroidChart's PieData (library not served): a pie data set with the style of its value labels.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class PieData {
    public final PieDataSet mDataSet;
    public boolean mDrawValues = true;
    public ValueFormatter mValueFormatter = new PercentFormatter();
    public float mValueTextSize = 10f;
    public int mValueTextColor = Color.BLACK;

    public PieData(PieDataSet dataSet) {
        mDataSet = dataSet;
    }

    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public void setValueFormatter(ValueFormatter f) { mValueFormatter = f; }
    public void setValueTextSize(float size) { mValueTextSize = size; }
    public void setValueTextColor(int color) { mValueTextColor = color; }

    public PieDataSet getDataSet() { return mDataSet; }
}
