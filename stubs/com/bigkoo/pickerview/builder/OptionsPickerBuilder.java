// Stand-in for Android-PickerView's OptionsPickerBuilder (library not served): collects the settings of an OptionsPickerView.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {

    private final PickerOptions options;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        options = new PickerOptions(context);
        options.optionsSelectListener = listener;
    }

    public OptionsPickerBuilder setSelectOptions(int option1) { options.option1 = option1; return this; }
    public OptionsPickerBuilder isCenterLabel(boolean centerLabel) { options.isCenterLabel = centerLabel; return this; }
    public OptionsPickerBuilder isDialog(boolean dialog) { options.isDialog = dialog; return this; }
    public OptionsPickerBuilder setContentTextSize(int size) { options.textSizeContent = size; return this; }
    public OptionsPickerBuilder setTextColorCenter(int color) { options.textColorCenter = color; return this; }
    public OptionsPickerBuilder setTitleText(String text) { options.textContentTitle = text; return this; }
    public OptionsPickerBuilder setTitleSize(int size) { options.textSizeTitle = size; return this; }
    public OptionsPickerBuilder setTitleColor(int color) { options.textColorTitle = color; return this; }
    public OptionsPickerBuilder setSubCalSize(int size) { options.textSizeSubmitCancel = size; return this; }
    public OptionsPickerBuilder setSubmitColor(int color) { options.textColorConfirm = color; return this; }
    public OptionsPickerBuilder setCancelColor(int color) { options.textColorCancel = color; return this; }

    public OptionsPickerBuilder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        options.cyclic = cyclic1 || cyclic2 || cyclic3;
        return this;
    }

    @SuppressWarnings("rawtypes")
    public OptionsPickerView build() {
        OptionsPickerView view = new OptionsPickerView(options);
        view.setTitleText(options.textContentTitle);
        return view;
    }
}
