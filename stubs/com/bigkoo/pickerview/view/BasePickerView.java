// Stand-in for Android-PickerView's BasePickerView (library not served): a bottom dialog with cancel, title and
// confirm above the wheels its subclasses add.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnDismissListener;

public abstract class BasePickerView {

    protected final PickerOptions mPickerOptions;
    protected final LinearLayout wheelsLayout;
    private final LinearLayout rootView;
    private final TextView tvTitle;
    private Dialog dialog;
    private OnDismissListener onDismissListener;
    private View clickView;

    protected BasePickerView(PickerOptions options) {
        mPickerOptions = options;
        rootView = new LinearLayout(options.context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(options.bgColorWheel);

        LinearLayout bar = new LinearLayout(options.context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText(options.textContentCancel, options.textColorCancel, options.textSizeSubmitCancel);
        cancel.setOnClickListener(v -> dismiss());
        tvTitle = barText(options.textContentTitle, options.textColorTitle, options.textSizeTitle);
        tvTitle.setGravity(Gravity.CENTER);
        TextView submit = barText(options.textContentConfirm, options.textColorConfirm, options.textSizeSubmitCancel);
        submit.setOnClickListener(v -> {
            returnData(clickView != null ? clickView : v);
            dismiss();
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.addView(bar);

        wheelsLayout = new LinearLayout(options.context);
        wheelsLayout.setOrientation(LinearLayout.HORIZONTAL);
        wheelsLayout.setGravity(Gravity.CENTER);
        rootView.addView(wheelsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView barText(String text, int color, int sizeSp) {
        TextView tv = new TextView(mPickerOptions.context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        int pad = (int) (12 * mPickerOptions.context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    /** A wheel with the given items, starting at the given position. */
    protected NumberPicker addWheel(String[] items, int selected, String label) {
        LinearLayout column = new LinearLayout(mPickerOptions.context);
        column.setOrientation(LinearLayout.HORIZONTAL);
        column.setGravity(Gravity.CENTER_VERTICAL);
        NumberPicker picker = new NumberPicker(mPickerOptions.context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setItems(picker, items, selected);
        column.addView(picker);
        if (label != null && !label.isEmpty()) {
            TextView tv = new TextView(mPickerOptions.context);
            tv.setText(label);
            tv.setTextColor(mPickerOptions.textColorCenter);
            column.addView(tv);
        }
        wheelsLayout.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    protected void setItems(NumberPicker picker, String[] items, int selected) {
        String[] shown = items.length == 0 ? new String[]{""} : items;
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(shown.length - 1);
        picker.setDisplayedValues(shown);
        picker.setWrapSelectorWheel(mPickerOptions.cyclic);
        picker.setValue(Math.max(0, Math.min(selected, shown.length - 1)));
    }

    /** Reports the current choice to the listener. */
    protected abstract void returnData(View v);

    public void setTitleText(String text) {
        tvTitle.setText(text);
    }

    /** Shows the picker; the given view is the one handed to the listener with the choice. */
    public void show(View v) {
        clickView = v;
        show();
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(mPickerOptions.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(rootView);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(mPickerOptions.isDialog ? Gravity.CENTER : Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setOnDismissListener(d -> {
                if (onDismissListener != null) onDismissListener.onDismiss(BasePickerView.this);
            });
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public BasePickerView setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }
}
