// Stand-in for Android-PickerView's TimePickerView (library not served): wheels for the enabled date/time fields;
// confirm hands the chosen date to the OnTimeSelectListener.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final int startYear;
    private final int endYear;

    public TimePickerView(PickerOptions options) {
        super(options);
        Calendar selected = options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance();
        int now = selected.get(Calendar.YEAR);
        startYear = options.startDate != null ? options.startDate.get(Calendar.YEAR) : Math.min(now, 1900);
        endYear = options.endDate != null ? Math.max(startYear, options.endDate.get(Calendar.YEAR)) : Math.max(now, 2100);
        for (int i = 0; i < 6; i++) {
            if (!options.type[i]) continue;
            wheels[i] = addWheel(new String[0], 0, options.labels[i]);
        }
        setDate(selected);
        NumberPicker.OnValueChangeListener refreshDays = (picker, oldVal, newVal) -> refreshDays();
        if (wheels[0] != null) wheels[0].setOnValueChangedListener(refreshDays);
        if (wheels[1] != null) wheels[1].setOnValueChangedListener(refreshDays);
    }

    /** Puts the wheels on the given date. */
    public void setDate(Calendar date) {
        int year = Math.max(startYear, Math.min(endYear, date.get(Calendar.YEAR)));
        if (wheels[0] != null) setItems(wheels[0], range(startYear, endYear), year - startYear);
        if (wheels[1] != null) setItems(wheels[1], range(1, 12), date.get(Calendar.MONTH));
        if (wheels[2] != null) setItems(wheels[2], range(1, date.getActualMaximum(Calendar.DAY_OF_MONTH)), date.get(Calendar.DAY_OF_MONTH) - 1);
        if (wheels[3] != null) setItems(wheels[3], range(0, 23), date.get(Calendar.HOUR_OF_DAY));
        if (wheels[4] != null) setItems(wheels[4], range(0, 59), date.get(Calendar.MINUTE));
        if (wheels[5] != null) setItems(wheels[5], range(0, 59), date.get(Calendar.SECOND));
        if (mPickerOptions.date == null) mPickerOptions.date = (Calendar) date.clone();
    }

    private void refreshDays() {
        if (wheels[2] == null) return;
        Calendar c = chosen(false);
        c.set(Calendar.DAY_OF_MONTH, 1);
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = Math.min(wheels[2].getValue(), max - 1);
        setItems(wheels[2], range(1, max), day);
    }

    private Calendar chosen(boolean withDay) {
        Calendar c = mPickerOptions.date != null ? (Calendar) mPickerOptions.date.clone() : Calendar.getInstance();
        if (wheels[0] != null) c.set(Calendar.YEAR, startYear + wheels[0].getValue());
        if (wheels[1] != null) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.MONTH, wheels[1].getValue());
        }
        if (withDay && wheels[2] != null) c.set(Calendar.DAY_OF_MONTH, wheels[2].getValue() + 1);
        for (int i = 3; i < 6; i++) {
            if (wheels[i] != null) c.set(FIELDS[i], wheels[i].getValue());
        }
        return c;
    }

    private static String[] range(int from, int to) {
        String[] out = new String[to - from + 1];
        for (int i = 0; i < out.length; i++) {
            int v = from + i;
            out[i] = v < 10 ? "0" + v : String.valueOf(v);
        }
        return out;
    }

    @Override
    protected void returnData(View v) {
        if (mPickerOptions.timeSelectListener == null) return;
        Calendar c = chosen(true);
        if (mPickerOptions.startDate != null && c.before(mPickerOptions.startDate)) c = (Calendar) mPickerOptions.startDate.clone();
        if (mPickerOptions.endDate != null && c.after(mPickerOptions.endDate)) c = (Calendar) mPickerOptions.endDate.clone();
        Date date = c.getTime();
        mPickerOptions.timeSelectListener.onTimeSelect(date, v);
    }
}
